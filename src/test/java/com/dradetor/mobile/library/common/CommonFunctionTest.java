/*
 * Robolectric checks of CommonFunction: ID and resident-number validation against a check digit
 * computed here, phone and number parsing, gzip decompression, DES round trips, and the stored
 * user record. Static checks are called on the class; the rest go through the app's shared
 * CommonFunction, which the test takes after changeParent in @Before.
 */
package com.dradetor.mobile.library.common;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.library.data.UserInfo;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class CommonFunctionTest extends AppTestBase {

    private CommonFunction cf;

    /** The app's helper, as its first screen sets it up. */
    @Before
    public void appHelper() {
        ((ApplicationShare) app()).changeParent("CommonFunctionTest", app());
        cf = ((ApplicationShare) app()).cf;
    }

    /** Letter codes 10..35 of the Taiwanese ID rule. */
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVXYWZIO";

    /** The check digit by the published rule, for an ID (2nd char 1/2) or a resident number (2nd char A-D). */
    private static int checkDigit(String first9) {
        // The letter code's tens digit weighs 1 and its units digit 9. Worked through for
        // A123456789: A is 10, giving 1; the second digit 1 weighs 8, making 9; digits 2 to 8
        // weigh 7 down to 1 and add 112; the sum is 121, so the check digit is (10 - 1) % 10 = 9.
        int code = LETTERS.indexOf(first9.charAt(0)) + 10;
        int sum = code / 10 + code % 10 * 9;
        char second = first9.charAt(1);
        // A second letter counts by the units digit of its code: B (11) counts as 1.
        sum += (Character.isDigit(second) ? second - '0' : (LETTERS.indexOf(second) + 10) % 10) * 8;
        for (int i = 2; i < 9; i++) {
            sum += (first9.charAt(i) - '0') * (9 - i);
        }
        return (10 - sum % 10) % 10;
    }

    @Test
    public void idAndResidentNumbersFollowTheCheckDigitRule() {
        int n = 0;
        // 26 letters times 6 second characters give 156 numbers; stepping the tail by 7919 keeps
        // it varied and within seven digits (the largest is 2462012).
        for (char letter = 'A'; letter <= 'Z'; letter++) {
            for (String second : new String[]{"1", "2", "A", "B", "C", "D"}) {
                String body = letter + second + String.format("%07d", 1234567 + 7919 * n++);
                int check = checkDigit(body);
                assertTrue(body + check, CommonFunction.isValidIDorRCNumber(body + check));
                // Lower case is accepted.
                assertTrue(CommonFunction.isValidIDorRCNumber((body + check).toLowerCase()));
                // Any other last digit is rejected.
                assertFalse(body, CommonFunction.isValidIDorRCNumber(body + (check + 1) % 10));
            }
        }
        // Rejected: null, empty, a second digit other than 1 or 2, a second letter after D, nine
        // or eleven characters, and a leading digit.
        for (String bad : new String[]{null, "", "A323456789", "AE12345678", "A12345678", "A1234567890", "1123456789"}) {
            assertFalse(bad, CommonFunction.isValidIDorRCNumber(bad));
        }
    }

    @Test
    public void phoneAndNumberChecks() {
        // Hyphens and a +886 prefix pass; spaces, parentheses, thirteen digits and letters fail.
        for (String ok : new String[]{"0912345678", "0912-345-678", "+886912345678", "07-1234567-12"}) {
            assertTrue(ok, cf.isValidMSISDN(ok));
        }
        for (String bad : new String[]{"091234567", "0912 345 678", "(07)1234567", "0912345678901", "09123456ab"}) {
            assertFalse(bad, cf.isValidMSISDN(bad));
        }
        assertEquals(73, cf.isNumeric("73"));
        // isNumeric trims surrounding whitespace and returns the parsed int; blank input, trailing
        // text or a decimal point gives -1.
        assertEquals(5, cf.isNumeric(" 5\n"));
        assertEquals(-1, cf.isNumeric("1911年"));
        assertEquals(-1, cf.isNumeric("abc"));
        assertEquals(-1, cf.isNumeric(" "));
        assertEquals(-1, cf.isNumeric("1.5"));
    }

    @Test
    public void decompressDesAndStoredUser() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("門診表\r\nline2".getBytes(StandardCharsets.UTF_8));
        }
        // Every line comes back ending in \n: the CRLF is reduced, and the last line gets a \n as
        // well.
        assertEquals("門診表\nline2\n", CommonFunction.decompress(Base64.getEncoder().encodeToString(bytes.toByteArray())));
        // Base64 of text that is not gzip fails with IOException.
        assertThrows(IOException.class, () -> CommonFunction.decompress(Base64.getEncoder().encodeToString("plain".getBytes())));

        String secret = CommonFunction.enDES("pass密碼1");
        assertNotEquals("", secret);
        assertFalse(secret.contains("pass"));
        assertEquals("pass密碼1", CommonFunction.deDES(secret));
        // Empty or null plain text gives ""; deDES also gives "" for input it cannot decrypt.
        assertEquals("", CommonFunction.enDES(""));
        assertEquals("", CommonFunction.enDES(null));
        assertEquals("", CommonFunction.deDES("bm90IERFUw=="));

        // With nothing stored, the record reads as empty or zero fields.
        assertEquals(",0,0,0,,0,0", cf.reloadUserInfo().toWriteString());
        UserInfo user = new UserInfo("F223456786,67,11,20,林◎華,1,1");
        cf.writeUserInfo(user);
        // A CommonFunction made under another name reads the same record, so the stored user is
        // not kept per instance.
        assertEquals("F223456786,67,11,20,林◎華,1,1", new CommonFunction("other", app()).reloadUserInfo().toWriteString());
    }
}
