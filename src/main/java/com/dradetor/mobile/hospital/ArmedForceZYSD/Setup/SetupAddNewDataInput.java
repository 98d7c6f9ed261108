/*
 * Collects a patient's ID number and birth date (year, month and day, each shown on a button
 * tagged "1001" to "1004"), checks them locally, then sends them to AuthPatient for verification.
 * On success the user is saved through share.cf and merged into a newline-separated list stored
 * under "userInfoString" in the "setup" preferences, and the activity finishes with result 1. The
 * share object's flags link the lifecycle methods. Setting gotoNextPage before finishing stops
 * onPause from stopping logging and closing share. Leaving through the home hint clears the
 * continue flag, so onResume calls share.restart().
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Setup;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.UserInfo;
import com.dradetor.mobile.library.his.data.AuthPatientItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.request.AuthPatient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SetupAddNewDataInput extends CommonFunctionCallBackActivity {
    /**
     * Backs the date picker's start date and keeps the last picked date, so reopening the picker
     * starts where the user left off.
     */
    private Calendar birthday;
    private RelativeLayout base;




    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window feature is requested before super.onCreate and setContentView, since a
        // feature has to be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_addnew);
        base = findViewById(R.id.base);
        birthday = Calendar.getInstance();
        birthday.setTime(new Date());
        // The picker starts 40 years before today on the same month and day.
        birthday.add(Calendar.YEAR, -40);   // age  = 40

    }

    @Override
    protected void onResume() {

        share.cf.nslog("on resume");
        super.onResume();
        // The continue flag is cleared in onUserLeaveHint, so coming back after leaving the app
        // restarts the shared session rather than carrying on.
        if (!share.isContinue()) {
            share.restart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        share.cf.startLog("YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Every exit that finishes through backToMenu has already set gotoNextPage, so logging is
        // stopped and share closed only when the activity is paused any other way.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }

    }

    public void returnToMenu(View view) {
        backToMenu();


    }

    private void backToMenu() {

        share.setGotoNextPage(true);
        // Result 1001 tells the caller the user went back without saving; success uses 1 and
        // leaving the app uses 1002.
        setResult(1001);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home sets gotoNextPage and finishes with result 1001. The key code is then
        // swapped for KEYCODE_0, so super.onKeyDown does not also handle it as back.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            share.setGotoNextPage(true);
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs only when the user leaves without a navigation already under way. It ends the
        // session state, removes share's handle and finishes with result 1002.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    public void allFunctionkButtonlistener(View view) {
        Button button;
        // Tag 1011 validates and submits the form, and tag 1012 clears it. Any other tag does
        // nothing.
        int tag = Integer.parseInt(view.getTag().toString());
        switch (tag) {
            case 1011:
                // Default message. It is still set when the ID, year and month checks pass but the
                // month field is empty, so an empty month is reported through this text.
                String message = "\u8acb\u8f38\u5165\u51fa\u751f\u6708\u4efd";
                button = base.findViewWithTag("1001");

                UserInfo newUserInfo = new UserInfo();

                // IDs shorter than 10 characters stop all further checks. The ID dialog caps input
                // at 10 characters, so only exactly 10 passes.
                if (button.getText().length() < 10) {
                    if (button.getText().length() < 10) {
                        message = "\u8eab\u5206\u8b49\u9577\u5ea6\u4e0d\u6b63\u78ba\uff0c\u8acb\u518d\u78ba\u8a8d\u4e00\u6b21";
                    } else {
                        message = "\u8eab\u5206\u8b49\u9a57\u8b49\u4e0d\u6b63\u78ba\uff0c\u8acb\u6aa2\u67e5\u5f8c\u518d\u91cd\u65b0\u8a66\u4e00\u6b21";
                    }
                } else {
                    newUserInfo.setUserID(button.getText().toString().toUpperCase());
                    button = base.findViewWithTag("1002");


                    // Stays -1 when the year field is empty, which the range check below turns
                    // into the empty-year message.
                    int birthday_Year = -1;
                    if (button.getText().toString().length() > 0) {
                        birthday_Year = share.cf.isNumeric(button.getText().toString());
                    }

                    // The year is taken as a 0 to 200 value, not a four-digit year; for example,
                    // 1985 is rejected here, while 74 passes.
                    if (birthday_Year > 200 || birthday_Year < 0) {
                        if (button.getText().length() > 0) {
                            message = "\u60a8\u6240\u8f38\u5165\u7684\u5e74\u70ba" + button.getText() + ",\u8acb\u8f38\u5165\u570b\u66c6\u5e74\u4efd\uff0c\u52ff\u4f7f\u7528\u897f\u5143\u5e74\u6216\u662f\u7a7a\u767d";
                        } else {
                            message = "\u60a8\u6240\u8f38\u5165\u7684\u51fa\u751f\u5e74\u70ba\u7a7a\u767d,\u8acb\u8f38\u5165\u570b\u66c6\u5e74\u4efd\uff0c\u52ff\u4f7f\u7528\u897f\u5143\u5e74\u6216\u662f\u7a7a\u767d";
                        }
                    } else {
                        newUserInfo.setBirthday_Year(birthday_Year);

                        button = base.findViewWithTag("1003");
                        if (button.getText().toString().length() > 0) {
                            int legalMonth = share.cf.isNumeric(button.getText().toString());
                            // Months 1 to 12 and days 1 to 31 pass. No check compares the day with
                            // the month's length.
                            if (legalMonth > 12 || legalMonth < 1) {
                                if (button.getText().length() > 0) {
                                    message = "\u60a8\u6240\u8f38\u5165\u7684\u6708\u4efd\u70ba" + button.getText() + ",\u6708\u4efd\u8f38\u5165\u4e0d\u6b63\u78ba";

                                }
                            } else {
                                newUserInfo.setBirthday_Month(legalMonth);
                                // Cleared only once the month is valid, so the day checks below
                                // alone decide whether the form is sent.
                                message = "";

                                button = base.findViewWithTag("1004");
                                if (button.getText().toString().length() > 0) {
                                    int legalDay = share.cf.isNumeric(button.getText().toString());
                                    if (legalDay > 31 || legalDay < 1) {
                                        if (button.getText().length() > 0) {
                                            message = String.format("\u60a8\u6240\u8f38\u5165\u7684\u51fa\u751f\u65e5\u70ba%s,\u65e5\u671f\u8f38\u5165\u4e0d\u6b63\u78ba", button.getText());
                                        } else {
                                            message = "\u8acb\u8f38\u5165\u51fa\u751f\u65e5";
                                        }
                                    } else {
                                        newUserInfo.setBirthday_Day(legalDay);
                                    }
                                } else {
                                    message = "\u8acb\u8f38\u5165\u51fa\u751f\u65e5";
                                }
                            }
                        }
                    }
                }
                // Any remaining message stops submission and is shown in an alert. Otherwise the
                // collected UserInfo goes to the server check.
                if (message.length() > 0) {
                    CommonFunction.showAlertDialog(context, "\u9a57\u8b49\u932f\u8aa4", message);
                } else {
                    startCheckUserInfo(newUserInfo);
                }
                break;



            case 1012:
                for (int i = 0; i < 4; i++) {
                    button = base.findViewWithTag(String.valueOf(i + 1001));
                    button.setText("");
                }
                break;
        }

    }

    private void startCheckUserInfo(final UserInfo newUserInfo) {


        // The cover stays up until hideCover at the end of the callback, which runs on every
        // outcome.
        showCover("\u9a57\u8b49", "\u7b49\u5f85\u9a57\u8b49\u4f7f\u7528\u8005\u8cc7\u8a0a");
        RegPatientItem request = new RegPatientItem();
        request.setIDno(newUserInfo.getUserID());
        // birthday year is entered as ROC year; convert to Gregorian
        request.setBirth(String.format(Locale.TAIWAN, "%d-%02d-%02d", newUserInfo.getBirthday_Year() + 1911, newUserInfo.getBirthday_Month(), newUserInfo.getBirthday_Day()));
        AuthPatient.auth(request, new AuthPatient.Callback() {
            @Override
            public void result(boolean isSuccess, AuthPatientItem item) {
                if (isSuccess) {


                    // msgId "0" is the only accepted answer. Any other id shows the server's own
                    // message from getCmsg.
                    if (item.getMsgId().equals("0")) {
                        String patientName = item.getPtName();

                        // The stored name keeps only the first and last characters of the patient
                        // name, joined by a fixed separator; for example, "ABC" becomes A,
                        // separator, C.
                        String shortString = String.format("%s\u25ce%s", patientName.charAt(0), patientName.substring(patientName.length() - 1));
                        newUserInfo.setUserName(shortString);


                        newUserInfo.setLegal(true);
                        share.cf.writeUserInfo(newUserInfo);

                        // merge into the stored user list, adding the user only if the ID is new
                        SharedPerferenceHelper helper = new SharedPerferenceHelper(context, "setup");
                        ArrayList<UserInfo> list = new ArrayList<>();
                        boolean isExist = false;
                        if (helper.getData("userInfoString") != null) {
                            String[] lines = helper.getData("userInfoString").split("\n");
                            for (String line : lines) {
                                // Lines of 10 characters or fewer are skipped, which drops blank
                                // trailing lines left by the split.
                                if (line.length() > 10) {
                                    UserInfo info = new UserInfo(line);
                                    list.add(info);
                                    // A matching ID only marks the user as present. The stored
                                    // entry keeps its old data, while writeUserInfo above has
                                    // already saved the new one.
                                    if (info.getUserID().equals(newUserInfo.getUserID())) {
                                        isExist = true;
                                    }
                                }
                            }
                        }
                        if (!isExist) {
                            list.add(newUserInfo);
                        }
                        StringBuilder builder = new StringBuilder();
                        for (UserInfo info : list) {
                            builder.append(info.toWriteString());
                            // A newline follows every entry, including the last, whenever the list
                            // holds two or more users. A single user is written with no newline.
                            if (list.size() - 1 > 0) {
                                builder.append("\n");
                            }
                        }
                        helper.saveItTo("userInfoString", builder.toString());

                        // Result 1 tells the caller a verified user was added or already known.
                        SetupAddNewDataInput.this.setResult(1);
                        finish();
                    } else {
                        CommonFunction.showAlertDialog(SetupAddNewDataInput.this.context, "", item.getCmsg());
                    }


                } else {
                    // Covers the case where the request itself failed, as opposed to a server
                    // refusal.
                    CommonFunction.showAlertDialog(SetupAddNewDataInput.this.context, "", "\u767c\u751f\u4e0d\u660e\u932f\u8aa4\uff0c\u53ef\u80fd\u662f\u7db2\u8def\u554f\u984c\uff0c\u8acb\u7a0d\u5f8c\u5728\u8a66\u6216\u662f\u66f4\u65b0App\u3002");
                }
                hideCover();
            }
        });
    }

    public void inputDataDialog(final View v) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);
        final TextView showTextView = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView
                .findViewById(R.id.editTextDialogUserInput);
        // Tags start at 1001, so the ID button maps to case 0. The other field buttons get a plain
        // dialog with no prompt text or length limit.
        int tagValue = Integer.parseInt(v.getTag().toString()) - 1001;
        switch (tagValue) {
            case 0:
                showTextView.setText("   \u8acb\u8f38\u5165\u8eab\u5206\u8b49\u5b57\u865f   ");
                userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                break;
        }
        // set dialog buttons
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("\u78ba\u5b9a",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                String message = "";
                                // Input is uppercased before checking, so a lowercase leading
                                // letter is accepted and shown in uppercase.
                                String inputString = userInput.getText().toString().toUpperCase();
                                switch (tagValue) {

                                    case 0:
                                        if (!CommonFunction.isValidTWPID(inputString)) {

                                            message = "\u8f38\u5165\u7684\u8eab\u5206\u8b49\u5b57\u865f\u683c\u5f0f\u4e0d\u6b63\u78ba";
                                        }
                                        break;

                                }
                                // Failed input leaves the button's previous text in place and
                                // shows an alert. Valid input replaces the button text, which
                                // allFunctionkButtonlistener reads later.
                                if (message.length() > 0) {

                                    CommonFunction.showAlertDialog(context, "", message);


                                } else {

                                    ((Button) v).setText(inputString);

                                }


                            }
                        })
                .setNegativeButton("",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();


        // show it
        alertDialog.show();
    }


    public void getBirthday(View view) {
        // Calendar.MONTH is zero-based here and in the callback, which is why one is added when
        // the month is shown.
        int myBirthYear = birthday.get(Calendar.YEAR);
        int myBirthMonth = birthday.get(Calendar.MONTH);
        int myBirthDayOfMonth = birthday.get(Calendar.DATE);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // Example: picking 1985, month index 2 and day 9 shows 74, 3 and 9 on the year,
                // month and day buttons, the same form typed input uses.
                birthday.set(year, monthOfYear, dayOfMonth);
                ((Button) findViewById(R.id.year)).setText(String.valueOf(birthday.get(Calendar.YEAR) - 1911));
                ((Button) findViewById(R.id.month)).setText(String.valueOf(birthday.get(Calendar.MONTH) + 1));
                ((Button) findViewById(R.id.day)).setText(String.valueOf(birthday.get(Calendar.DATE)));
            }
        }, myBirthYear, myBirthMonth, myBirthDayOfMonth).show();
    }
}
