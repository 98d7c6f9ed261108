/*
 * Builds the timestamp and signing key that a single HIS request carries, at the moment the object
 * is made. Both are final, so a request made at a later time needs a new object. The key is
 * derived only from the fixed app key and the timestamp.
 */
package com.dradetor.mobile.library.his.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Made per HIS request: the time of the request (Timestamp, "yyyyMMddHHmmss", Taipei time) and
 * the key that goes with it (EncKey: lowercase hex SHA-256 of APP_KEY + Timestamp).
 */
public class HospitalReqItem {
    /**
     * Hashed first, with the timestamp after it; the order matters for the result.
     */
    public static final String APP_KEY = "AFZY-APP";

    private final String Timestamp;
    private final String EncKey;

    public HospitalReqItem() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        // Fixing the zone makes the text independent of the device's time-zone setting; the
        // instant itself still comes from the device clock.
        format.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        Timestamp = format.format(new Date());
        EncKey = encKey(Timestamp);
    }

    private static String encKey(String timestamp) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((APP_KEY + timestamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two hex digits, and Formatter treats a negative byte as
                // unsigned (-1 prints "ff"), so 32 bytes give 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public String getEncKey() {
        return EncKey;
    }

    public String getTimestamp() {
        return Timestamp;
    }
}
