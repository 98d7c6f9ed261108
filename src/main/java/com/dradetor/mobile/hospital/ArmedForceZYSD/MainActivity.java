/*
 * Runs the first-launch screen. On create it moves a stored legacy password to a new key and
 * unpacks the bundled doctor assets if they are missing. It then either shows the disclaimer and
 * ID form or goes straight to MainMenu when the "privacy" preference in "common" is "1". Form
 * buttons reach allFunctionkButtonlistener through their numeric view tags, which check the ID,
 * ROC-era birth year, month and day in that order and fill newUserInfo; startCheckUserInfo then
 * sends them to AuthPatient. On success it saves the user info and password and asks whether to
 * show this page again before moving on.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.common.UnzipAssets;
import com.dradetor.mobile.library.data.UserInfo;
import com.dradetor.mobile.library.his.data.AuthPatientItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.request.AuthPatient;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends CommonFunctionCallBackActivity {
    /**
     * Current value of the date picker. It starts 40 years before today, and every date the user
     * picks overwrites it, so the picker reopens at the last choice.
     */
    private Calendar birthday;
    /**
     * Root of the form; it is assigned only when the main layout is shown and stays null when the
     * page is skipped.
     */
    private FrameLayout base;
    /**
     * Text typed into the tag 1005 dialog; it stays null until the user enters a password there.
     */
    private String password;
    /**
     * Receives the ID and birth date piece by piece as the checks pass, and later the name,
     * password and legal flag.
     */
    private UserInfo newUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before anything else reads the "setup" store, so "enString" is already migrated
        // when it is used.
        checkPasswordForOld();
        share.changeParent(this.getClass().getSimpleName(), this.context);
        share.cf.startLog("YOUR_LOG_KEY");

        checkTeamFile();
        newUserInfo = new UserInfo();
        // Skip this page when the user chose not to show it again
        if (!getSharedPreferences("common", MODE_PRIVATE).getString("privacy", "0").equals("1")) {
            // Only this branch finds base, so tag handlers that search base rely on this layout
            // being shown.
            setContentView(R.layout.main);
            base = findViewById(R.id.base);
        } else {
            // The image layout is shown only briefly, because gotoNextPage starts MainMenu and
            // finishes this activity.
            setContentView(R.layout.main_image);
            gotoNextPage();
        }
        // With today in year Y, the picker first opens on today's month and day in year Y-40.
        birthday = Calendar.getInstance();
        birthday.setTime(new Date());
        birthday.add(Calendar.YEAR, -40);
    }

    @Override
    protected void onResume() {
        super.onResume();
        share.restart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // gotoNextPage sets this flag before finishing, so the shared helper stays open when
        // moving to the menu and is closed on any other pause.
        if (!share.isGotoNextPage()) {
            share.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are rewritten to KEYCODE_0 before reaching super, so they never close this
        // screen; after the first run they move on to the menu instead.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (!share.isFirstTime()) {
                gotoNextPage();
            }
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void allFunctionkButtonlistener(View view) {
        String errorMsg = "";
        int vTag;
        // Every view wired to this handler must carry an integer tag string, or parseInt throws.
        vTag = Integer.parseInt(view.getTag().toString());
        switch (vTag) {
            case 1006:
                // Tag 1006 hides the privaceView overlay, revealing the form behind it.
                RelativeLayout privaceView = findViewById(R.id.privaceView);
                privaceView.setVisibility(View.GONE);
                break;
            case 1007:
                showNotSureMessage();
                break;
            case 1011: // Validate the entered ID and birthday
                // The checks form a cascade: the first failure sets errorMsg and skips the later
                // checks, while fields already stored in newUserInfo stay set. An ID shorter than
                // 10 characters is rejected.
                Button btnUserID = base.findViewWithTag("1001");
                if (btnUserID.getText().length() < 10) {
                    errorMsg = "身分證不正確，請再確認一次";
                } else {
                    newUserInfo.setUserID(btnUserID.getText().toString().toUpperCase());
                    Button theButton = base.findViewWithTag("1002");
                    // -1 marks empty text; it falls outside every range below, so empty input
                    // fails with its own "blank" message.
                    int number = -1;
                    if (theButton.getText().toString().length() > 0) {
                        number = share.cf.isNumeric(theButton.getText().toString());
                    }
                    // The year must be a ROC-era year from 0 to 200. For example, 1984 typed as a
                    // Western year is rejected, while 73 passes and later becomes 1984.
                    if (number > 200 || number < 0) {
                        if (theButton.getText().length() > 0)
                            errorMsg = String.format("您所輸入的年為%s,請輸入國曆年份，勿使用西元年或是空白", theButton.getText());
                        else
                            errorMsg = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
                    } else {
                        newUserInfo.setBirthday_Year(number);
                        theButton = base.findViewWithTag("1003");
                        number = -1;
                        if (theButton.getText().toString().length() > 0) {
                            number = share.cf.isNumeric(theButton.getText().toString());
                        }
                        // Month must be 1 to 12.
                        if (number > 12 || number < 1) {
                            if (theButton.getText().length() > 0)
                                errorMsg = String.format("您所輸入的月份為%s,月份輸入不正確", theButton.getText());
                            else
                                errorMsg = "請輸入出生月份";
                        } else {
                            newUserInfo.setBirthday_Month(number);
                            theButton = base.findViewWithTag("1004");
                            number = -1;
                            if (theButton.getText().toString().length() > 0) {
                                number = share.cf.isNumeric(theButton.getText().toString());
                            }
                            // Only the 1 to 31 range is checked here, whatever the month.
                            if (number > 31 || number < 1) {
                                if (theButton.getText().length() > 0)
                                    errorMsg = String.format("您所輸入的出生日為%s,日期輸入不正確", theButton.getText());
                                else
                                    errorMsg = "請輸入出生日";
                            } else {
                                newUserInfo.setBirthday_Day(number);
                            }
                        }
                    }
                }
                // With all checks passed, an empty password field leads to the reminder dialog
                // first; otherwise authentication starts at once.
                if (errorMsg.length() > 0)
                    CommonFunction.showAlertDialog(context, "驗證錯誤", errorMsg);
                else {
                    Button passwordButton = base.findViewWithTag("1005");
                    if (passwordButton.getText().toString().length() == 0)
                        askForInputPassword();
                    else
                        startCheckUserInfo();
                }
                break;
            case 1012:
                showThisPageNextTime();
                break;
            default:
                share.cf.nslog(String.valueOf(vTag));
                break;
        }

    }


    private void startCheckUserInfo() {
        showCover("驗證", "等待驗證使用者資訊");
        RegPatientItem item = new RegPatientItem();
        item.setIDno(newUserInfo.getUserID());
        // Converts the ROC year to Gregorian by adding 1911. For example, year 73, month 5, day 9
        // gives "1984-05-09".
        item.setBirth(String.format(Locale.TAIWAN, "%d-%02d-%02d",
                newUserInfo.getBirthday_Year() + 1911,
                newUserInfo.getBirthday_Month(),
                newUserInfo.getBirthday_Day()));
        // The callback handles both outcomes, and hideCover at its end runs on every path,
        // removing the cover shown above.
        AuthPatient.auth(item, new AuthPatient.Callback() {
            @Override
            public void result(boolean isSucceed, AuthPatientItem item) {
                if (isSucceed) {
                    // A message id of "0" is the success case; any other id shows the server's
                    // Cmsg text.
                    if (item.getMsgId().equals("0")) {
                        String userName = item.getPtName();
                        // Masks the name to its first and last characters joined by ◎, so a
                        // three-character name ABC becomes "A◎C".
                        userName = String.format("%s◎%s", userName.charAt(0), userName.substring(userName.length() - 1));
                        newUserInfo.setUserName(userName);
                        // The password is attached only when the user actually entered one.
                        if (password != null && password.length() > 0) {
                            newUserInfo.setPassword(password);
                            newUserInfo.setHavePassword(true);
                        }
                        newUserInfo.setLegal(true);
                        // The serialized user info goes into the "setup" store under
                        // "userInfoString".
                        SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(context, "setup");
                        sharedPerferenceHelper.saveItTo("userInfoString", newUserInfo.toWriteString());
                        // The password is passed through enDES and stored under "enString", the
                        // same key checkPasswordForOld writes.
                        password = CommonFunction.enDES(password);
                        sharedPerferenceHelper.saveItTo("enString", password);
                        share.cf.writeUserInfo(newUserInfo);
                        // The next dialog records the show-again choice and performs the
                        // navigation.
                        askShowThisPageNextTime();
                    } else {
                        CommonFunction.showAlertDialog(context, "", item.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context, "",
                            "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                }
                hideCover();
            }
        });
    }

    private void showNotSureMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請注意");
        builder.setMessage("很抱歉，若是不同意本院的免責聲明將無法使用本App。請關閉App或是選擇同意");
        // The button has no listener, so it only closes the dialog and the user stays on the
        // disclaimer.
        builder.setNeutralButton("我再看一下免責聲明", null);
        builder.show();
    }

    public void inputDataDialog(View view) {

        // Shared input dialog for the ID button (tag 1001) and the password button (tag 1005); the
        // tapped button receives the result.
        View theView = LayoutInflater.from(context).inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(theView);
        TextView title = theView.findViewById(R.id.textView1);
        final EditText userInput = theView.findViewById(R.id.editTextDialogUserInput);
        final int vTag;
        vTag = Integer.parseInt(view.getTag().toString());
        switch (vTag) {
            case 1001:
                title.setText("請輸入身分證字號");
                // Limits ID input to 10 characters, matching the minimum length that case 1011
                // requires.
                InputFilter filter = new InputFilter.LengthFilter(10);
                userInput.setFilters(new InputFilter[]{filter});
                break;
            case 1005:
                title.setText("請輸入帳號驗證密碼");
                break;
        }

        builder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The text is upper-cased for both tags, so a password is kept in
                                // upper case as well.
                                String theText = userInput.getText().toString().toUpperCase();
                                // An ID that fails isValidTWPID leaves the button text unchanged,
                                // so case 1011 still sees the old value.
                                if ((vTag == 1001) && !CommonFunction.isValidTWPID(theText)) {
                                    CommonFunction.showAlertDialog(context, "", "輸入的身分證字號格式不正確");
                                } else {
                                    // The button's own text holds the value; case 1011 later reads
                                    // it back by tag.
                                    if (vTag == 1005) password = theText;
                                    ((Button) view).setText(theText);
                                }
                            }
                        })
                .setNegativeButton("",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }

    public void getBirthday(View view) {
        int year = birthday.get(Calendar.YEAR);
        int month = birthday.get(Calendar.MONTH);
        int day = birthday.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                birthday.set(year, month, dayOfMonth);
                final Button showYear = findViewById(R.id.year);
                final Button showMonth = findViewById(R.id.month);
                final Button showDay = findViewById(R.id.day);
                // The year is shown in the ROC era (minus 1911), and the month is shown as +1
                // because Calendar months start at 0. For example, 1984-05-09 shows as 73, 5, 9.
                showYear.setText(String.valueOf(birthday.get(Calendar.YEAR) - 1911));
                showMonth.setText(String.valueOf(birthday.get(Calendar.MONTH) + 1));
                showDay.setText(String.valueOf(birthday.get(Calendar.DAY_OF_MONTH)));
            }
        };
        new DatePickerDialog(context, onDateSetListener, year, month, day).show();
    }

    private void askForInputPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("再次提醒");
        builder.setMessage("設定密碼可以讓您的資訊受到較佳的保護，請問要設定嗎？");
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only "不需要" proceeds without a password. "設定" just closes the dialog so the user
                // can fill in the password button first.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    newUserInfo.setHavePassword(false);
                    startCheckUserInfo();
                }
            }
        };
        builder.setNeutralButton("設定", null);
        builder.setNegativeButton("不需要", onClickListener);
        builder.show();
    }

    private void askShowThisPageNextTime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("再次提醒");
        builder.setMessage(String.format("%s 您好，歡迎使用本系統\n請問下次開啟App時是否還要顯示本頁？", newUserInfo.getUserName()));
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("common", MODE_PRIVATE);
                // The negative button stores "0", so the form shows on the next launch; the
                // neutral button stores "1", which onCreate reads to skip the form.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    sharedPreferences.edit().putString("privacy", "0").apply();
                } else {
                    sharedPreferences.edit().putString("privacy", "1").apply();
                }
                gotoNextPage();
            }
        };
        builder.setNeutralButton("不再顯示", onClickListener);
        builder.setNegativeButton("再次顯示", onClickListener);
        builder.show();
    }

    /**
     * Same choice as askShowThisPageNextTime, but reached through tag 1012 without any
     * authentication.
     */
    private void showThisPageNextTime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("再次提醒");
        builder.setMessage("下次是否還需要顯示本設定頁?");
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("common", MODE_PRIVATE);
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    sharedPreferences.edit().putString("privacy", "0").apply();
                } else {
                    sharedPreferences.edit().putString("privacy", "1").apply();
                }
                gotoNextPage();
            }
        };
        builder.setNeutralButton("不再顯示", onClickListener);
        builder.setNegativeButton("再次顯示", onClickListener);
        builder.show();
    }

    private void gotoNextPage() {
        // Set before finish so that onPause does not close the shared helper.
        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(context, MainMenu.class);
        startActivity(intent);
        finish();
    }

    private void checkTeamFile() {
        // The presence of memo.txt marks the assets as already unpacked. Otherwise doctor.zip is
        // unzipped into the files directory, and an IOException is only printed.
        String teamFilePath = context.getFilesDir() + "/doctor/memo.txt";
        File teamFile = new File(teamFilePath);
        if (!teamFile.exists()) {
            try {
                UnzipAssets.unZip(context, "doctor.zip", context.getFilesDir().toString(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkPasswordForOld() {
        SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(this, "setup");
        // A value under "passwordString" is passed through enDES, saved as "enString" and removed,
        // so this migration happens at most once per stored value.
        String oldPassword = sharedPerferenceHelper.getData("passwordString");
        if (oldPassword != null) {
            oldPassword = CommonFunction.enDES(oldPassword);
            sharedPerferenceHelper.saveItTo("enString", oldPassword);
            sharedPerferenceHelper.remove("passwordString");
        }
    }
}
