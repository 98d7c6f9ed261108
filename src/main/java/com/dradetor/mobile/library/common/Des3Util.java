/*
 * Encrypts and decrypts text with Triple DES under one key, held by a single shared instance that
 * is made on first use. encrypt turns UTF-8 bytes into Base64 text without line breaks, and
 * decrypt reverses that. Neither throws: any exception along the way becomes a null result.
 */
package com.dradetor.mobile.library.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede) with the app's fixed key: UTF-8 text in, Base64 text out, and back.
 * Both directions give null on failure.
 */
public class Des3Util {

    /**
     * ECB takes no IV, so the two directions share nothing but the key; PKCS5 padding rounds each
     * ciphertext up to the next multiple of 8 bytes.
     */
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    /**
     * The 24 ASCII bytes form a three-key DESede key; changing this text leaves text encrypted
     * earlier unreadable.
     */
    private static final byte[] KEY = "AFZYmobileDesKey20240601".getBytes(StandardCharsets.US_ASCII);
    private static Des3Util instance;

    private final SecretKeySpec key;

    private Des3Util() {
        key = new SecretKeySpec(KEY, "DESede");
    }

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized Des3Util getInstance() {
        if (instance == null) {
            instance = new Des3Util();
        }
        return instance;
    }

    public String encrypt(String plainText) {
        try {
            // A new Cipher per call, because a Cipher holds state between init and doFinal.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // A null plainText throws here and so comes back as null.
            byte[] enc = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String encText) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] dec = cipher.doFinal(Base64.decode(encText, Base64.DEFAULT));
            return new String(dec, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
