/*
 * Helper bound to a caller's Context for logging, analytics, dialogs, phone calls and stored user
 * data, plus static utilities that decompress, encrypt and validate strings. Instance methods use
 * the Context set in the constructor or in changeParentFunction, and some dialog paths cast it to
 * CommonFunctionCallBackActivity. User info round-trips through the private "UserInfo" preferences
 * under the key "user". The validators check mobile numbers and ID or resident-certificate
 * numbers; the latter also verifies the trailing check digit.
 */
package com.dradetor.mobile.library.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dradetor.mobile.library.data.UserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class CommonFunction {

    private Context context;
    private String tagName;
    /**
     * The letter class lists all 26 letters, so only case is restricted; when used through
     * matches, the whole string must be one uppercase letter, a 1 or 2, and eight digits.
     */
    public static final Pattern TWPID_PATTERN = Pattern.compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12]\\d{8}");

    public CommonFunction(String tag, Context context) {
        this.context = context;
        tagName = tag;
    }

    /**
     * Rebinds the helper so that the shared instance logs and shows dialogs against the current
     * screen's Context.
     */
    public void changeParentFunction(String tag, Context context) {
        this.context = context;
        tagName = tag;
    }

    public void nslog(String msg) {

        // Null messages are dropped. The log tag is "afzy+" plus the Context's simple class name,
        // or "unknow" when no Context is set.
        if (msg != null) {
            if (context == null) {
                Log.d("unknow", msg);
            } else {
                Log.d("afzy+" + context.getClass().getSimpleName(), msg);
            }
        }
    }

    public void startLog(String tag) {
        FlurryHelper.startLoging(context, tag);
    }

    public void stopLog() {
        FlurryHelper.stopLoging(context);
    }



    /**
     * This method will decompress contents of given compressed String. Algorithm used for compression is GZIP.
     *
     * @param compressedStr The String to be decompressed.
     * @return The decompressed String in plain-text.
     * @throws java.io.IOException
     */
    public static String decompress(String compressedStr) throws IOException {
        // The input is Base64 (DEFAULT flags) wrapping GZIP bytes read as UTF-8. Bad Base64 raises
        // IllegalArgumentException, and a bad GZIP header raises IOException.
        byte[] data = android.util.Base64.decode(compressedStr, android.util.Base64.DEFAULT);
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        GZIPInputStream gis = new GZIPInputStream(bis);
        BufferedReader br = new BufferedReader(new InputStreamReader(gis, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine strips "\n", "\r" or "\r\n", and "\n" is appended after every line, so all line
        // endings come back as "\n" and non-empty output always ends with one.
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append("\n");
        }
        br.close();
        gis.close();
        bis.close();
        return sb.toString();
    }

    public void callThePhone(final String telphone, final String name) {

        // Permission is checked before asking the user. When it is granted, confirming dials
        // straight away through ACTION_CALL instead of opening the dialer.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("是否要撥打電話到" + name + "?");
            builder.setCancelable(false);
            builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + telphone));
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                    context.startActivity(intent);
                }
            });

            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.create().show();
        } else {
            // Tag 0 means the OK button triggers no callback. This path still needs context to be
            // a CommonFunctionCallBackActivity.
            showAlertDialog(context, "權限不足", "很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"示範醫療中心\"->權限，開啟電話權限即可使用本功能",0);
        }
    }

    public UserInfo reloadUserInfo() {
        SharedPreferences sharedPref = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A single space is the "nothing stored" default; in that case an empty UserInfo is
        // returned instead of parsing.
        String userInfoStr = sharedPref.getString("user", " ");
        UserInfo aUser;
        if (!userInfoStr.equals(" ")) {
            aUser = new UserInfo(userInfoStr);
        } else {
            aUser = new UserInfo();
        }
        return aUser;
    }

    public void writeUserInfo(UserInfo aUser) {
        SharedPreferences sharedPref = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reloadUserInfo sees the new value immediately.
        editor.putString("user", aUser.toWriteString()).apply();
    }





    public void showAlertDialog(final Context context, final String title, final String message, final int tag) {

        // The cast throws ClassCastException unless context is a CommonFunctionCallBackActivity.
        // Posting to its UI thread lets this method be called from background threads.
        final CommonFunctionCallBackActivity activity = (CommonFunctionCallBackActivity) context;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only tag 999 reports the button press back through
                        // callBackFunctionReturn; with any other tag the dialog just closes.
                        if(tag == 999) {
                            activity.callBackFunctionReturn();
                        }
                    }
                });
                builder.show();
            }
        });

    }


    /**
     * check are the number format
     *
     * @param StrNum
     * @return -1 is error
     */
    public int isNumeric(String StrNum) {
        // -1 is also returned for the input "-1" itself. The locale formatter can accept "1,234"
        // or "1.5", and an empty string passes the length check: Integer.parseInt rejects them,
        // and they give -1 too.
        int nResult = -1;
        // trim removes outer whitespace, and the replaceAll calls also remove tabs and line breaks
        // inside, so "12\n3" is read as 123. The ParsePosition check then requires the formatter
        // to consume the whole string before parseInt is tried.
        String str = StrNum.trim().replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(str, pos);
        if (str.length() == pos.getIndex()) {
            try {
                nResult = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                nResult = -1;
            }
        }
        return nResult;
    }

    public boolean isValidMSISDN(String userMobile) {

        // Dashes are removed first. Then an optional leading + or - and 10 to 12 digits must make
        // up the whole string, so a ten-digit number grouped 4-3-3 with dashes passes, while
        // spaces or brackets fail. Null input throws.
        String Mobile = userMobile.replaceAll("-", "");
        Pattern pattern = Pattern.compile("[+-]?\\d{10,12}");
        Matcher matcher = pattern.matcher(Mobile);
        if (matcher.matches())
            return true;
        else
            return false;
    }

    /********************************************************
     * 驗證身分證字號或居留證號碼
     *
     * @param value 身分證字號或居留證號碼
     * @return true:正確 false:錯誤
     */
    public static boolean isValidIDorRCNumber(String value) {
        if ((null == value) || ("".equals(value))) {
            return false;
        }
        // validCodeMap is sorted A–Z, so Arrays.binarySearch returns each letter's alphabet index,
        // which selects the matching entry in the letter-value tables below.
        final char[] validCodeMap = {
                'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
                'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
        };
        final int[] validCodeCharMap = {
                1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11, 20, 48, 29, 38, 47, 56, 65,
                74, 83, 21, 3, 12, 30
        };
        final int[] rcCodeCharMap = {
                1, 10, 9, 8, 7, 6, 5, 4, 9, 3, 2, 2, 11, 10, 8, 9, 8, 7, 6, 5,
                4, 3, 11, 3, 12, 10
        };
        // weightArray[i] is the weight of the digit at position i; index 0 is unused because
        // position 0 holds a letter.
        final int[] weightArray = {0, 8, 7, 6, 5, 4, 3, 2, 1};
        final int[] alphabetArray = {
                0, 8, 6, 4, 2, 0, 8, 6, 2, 4, 2, 0, 8, 6, 0, 4, 2, 0, 8, 6,
                4, 2, 6, 0, 8, 4
        };
        String VALIDATE_ID_PATTERN = "[A-Z]{1}[1-2]{1}[0-9]{8}";
        String VALIDATE_RC_PATTERN = "[A-Z]{1}[A-D]{1}[0-9]{8}";
        final String stringData = value.toUpperCase();
        final char[] charArray = stringData.toCharArray();
        // The regexes match the whole string, so any value that passes is exactly 10 characters
        // and every index below is in range. Lowercase input passes because of the toUpperCase
        // above.
        if (stringData.matches(VALIDATE_ID_PATTERN)) {
            int patternSum = validCodeCharMap[Arrays.binarySearch(validCodeMap, charArray[0])];
            // Positions 1 to 8 are weighted 8 down to 1; the last character is the check digit and
            // is left out of the sum.
            for (int i = 1; i < charArray.length - 1; i++) {
                patternSum = patternSum + Character.digit(charArray[i], 10) * weightArray[i];
            }

            // The outer % 10 maps a sum ending in 0 to check digit 0: a sum of 130 gives 10 - 0 =
            // 10, and 10 % 10 = 0.
            final int checkNum = 10 - (patternSum % 10);                            //驗證碼計算
            return (checkNum % 10) == Character.digit(charArray[charArray.length - 1], 10); //驗證碼=驗證碼判斷

        } else if (stringData.matches(VALIDATE_RC_PATTERN)) {
            // For resident certificates the second character, A to D, also adds a table value, and
            // weighting starts at position 2 with weights 7 down to 1.
            int patternSum = rcCodeCharMap[Arrays.binarySearch(validCodeMap, charArray[0])]
                    + alphabetArray[Arrays.binarySearch(validCodeMap, charArray[1])];
            for (int i = 2; i < charArray.length - 1; i++) {
                //反轉換 ,將本次計算的數值 * 相對應的權數
                patternSum = patternSum + Character.digit(charArray[i], 10) * weightArray[i];
            }

            final int checkNum = 10 - (patternSum % 10);                            //驗證碼計算
            return (checkNum % 10) == Character.digit(charArray[charArray.length - 1], 10); //驗證碼=驗證碼判斷

        } else {
            return false;
        }
    }// End isValidIDOrRCNumber()

    /**
     * Unlike the instance overload, this one neither posts to the UI thread nor offers a callback,
     * so callers must already be on the main thread.
     */
    public static void showAlertDialog(final Context context, final String title, final String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNeutralButton("確定", null);
        builder.show();
    }

    public static String enDES(String orgStr) {
        String result = "";
        // Null or empty input and a null result from Des3Util both yield "", so callers cannot
        // tell a failed encryption from empty input.
        if (orgStr != null && orgStr.length() != 0) {
            Des3Util des3 = Des3Util.getInstance();
            String encStr = des3.encrypt(orgStr);
            if (encStr != null) {
                result = encStr;
            }
        }
        return result;
    }

    public static String deDES(String enStr) {
        String result = "";
        // Null, empty or undecryptable input falls back to "", as in enDES.
        if (enStr != null && enStr.length() != 0) {
            Des3Util des3 = Des3Util.getInstance();
            String destring = des3.decrypt(enStr);
            if (destring != null) {
                result = destring;
            }
        }
        return result;
    }

    /**
     * 身分證字號格式檢查：整個字串須符合 TWPID_PATTERN
     *
     * @param IdentifyString 身分證字號
     * @return true:格式正確 false:格式錯誤或為 null
     */
    public static boolean isValidTWPID(String IdentifyString) {
        // Lowercase letters fail here, whereas isValidIDorRCNumber uppercases its input first.
        return IdentifyString != null && TWPID_PATTERN.matcher(IdentifyString).matches();
    }

}
