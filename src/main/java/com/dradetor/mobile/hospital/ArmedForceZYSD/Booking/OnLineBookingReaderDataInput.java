/*
 * Screen where a patient enters an ID number and a birth date to look up their online hospital
 * bookings. onCreate loads saved user profiles from the "setup" preferences. If any exist, it
 * offers to prefill the fields from one of them, behind a stored password when one is set. The
 * search button checks the four tag-numbered input buttons, builds a RegPatientItem with a
 * Gregorian birth date and calls BookingTool.queryBooking. Results are either added to the
 * reminder list (when launched with IS_FROM_REMIND) or sent as Gson JSON to OnLineBookingList. The
 * shared `share` object's gotoNextPage flag decides whether onPause closes the session, so each
 * deliberate navigation sets it to true first.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Booking;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.data.UserInfo;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.data.RegQueryBookingItem;
import com.dradetor.mobile.library.his.request.BookingTool;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity {

    /**
     * Root layout; the four input buttons are looked up in it by their tags "1001" to "1004" (ID,
     * year, month, day).
     */
    private RelativeLayout base;
    /**
     * Backs the date picker's starting value. It begins 40 years before today and is replaced when
     * a date is picked or a stored profile is applied.
     */
    private Calendar birthday;
    /**
     * Profiles parsed from a newline-separated preference string; a line of 10 characters or fewer
     * is skipped.
     */
    private ArrayList<UserInfo> allUserList;
    private RemindHelper remindHelper;

    /**
     * Intent extra key; when true, found bookings go to the reminder list instead of the booking
     * list screen.
     */
    public final static String IS_FROM_REMIND = "is from remind";
    private boolean isFromRemind;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookingreaderdatainput);
        // Cleared on entry so that leaving this page closes the shared session unless a navigation
        // method sets the flag again.
        share.setGotoNextPage(false);
        base = this.findViewById(R.id.base);

        isFromRemind = getIntent().getBooleanExtra(IS_FROM_REMIND, false);
        // If no token is stored, the literal text "null" is passed on as the token.
        String token = context.getSharedPreferences("RemindPlst", MODE_PRIVATE).getString("token", "null");
        remindHelper = new RemindHelper(token, context, "RemindPlst");

        SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(context, "setup");
        allUserList = new ArrayList<>();
        if (sharedPerferenceHelper.getData("userInfoString") != null) {
            String[] userInfoStrings = sharedPerferenceHelper.getData("userInfoString").split("\n");
            for (String userInfoString : userInfoStrings) {
                if (userInfoString.length() > 10) {
                    UserInfo info = new UserInfo(userInfoString);
                    allUserList.add(info);
                    // The first valid profile becomes the default; later lines are only added to
                    // the list.
                    if (newUserInfo == null) {
                        newUserInfo = info;
                    }
                }
            }
        }

        // the stored password is DES encrypted
        password = sharedPerferenceHelper.getData("enString");
        // A non-empty decrypted result replaces the stored value; otherwise the stored value is
        // kept.
        String decodedPassword = CommonFunction.deDES(password);
        if (decodedPassword.length() != 0) {
            password = decodedPassword;
        }
        // Null becomes an empty string so the length check in askUserName treats it as "no
        // password".
        if (password == null) {
            password = "";
        }

        // The prefill prompt only appears when at least one profile was parsed.
        if (allUserList.size() > 0) {
            askUserName();
        }

        birthday = Calendar.getInstance();
        birthday.setTime(new Date());
        birthday.add(Calendar.YEAR, -40);
    }


    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // A session that is not marked to continue is restarted when the page comes back.
        if (!share.isContinue()) {
            share.restart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        share.cf.startLog("YOUR_LOG_API_KEY");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Logging stops and the session closes only when the page is not being left for another
        // page of this flow.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View v) {
        backToMenu();
    }

    /**
     * The flag is set before finish() so the onPause that follows keeps the session open; the
     * caller gets RESULT_OK.
     */
    private void backToMenu() {
        share.setGotoNextPage(true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // a handled back/home key is passed on to super as KEYCODE_0
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            share.setGotoNextPage(true);
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Reached when the user leaves the app rather than navigating inside it: the session is
        // marked not to continue, its handlers are removed, and the page finishes with result code
        // 1002.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    /**
     * Closes this page without setting a result, keeping the session open because the flag is set
     * first.
     */
    public void returnSelectPage() {
        share.setGotoNextPage(true);
        OnLineBookingReaderDataInput.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When OnLineBookingList returns RESULT_OK this page closes too, so the chain of pages
        // unwinds; other result codes keep it open.
        switch (resultCode) {
            case RESULT_OK:
                returnSelectPage();
                break;
            default:
                break;
        }
    }

    /**
     * The picker opens on the current birthday value. The chosen date is written back to it and
     * shown on the three birth-date buttons.
     */
    public void getBirthday(View v) {

        int y = birthday.get(Calendar.YEAR);
        int m = birthday.get(Calendar.MONTH);
        int d = birthday.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                birthday.set(year, monthOfYear, dayOfMonth);
                // The year is shown minus 1911, the local (non-Western) year the search expects.
                // Calendar months are zero-based, so one is added. Picking 1980-03-05 shows 69, 3
                // and 5.
                String str = String.valueOf(birthday.get(Calendar.YEAR) - 1911);
                ((Button) findViewById(R.id.birthday_Year)).setText(str);
                str = String.valueOf(birthday.get(Calendar.MONTH) + 1);
                ((Button) findViewById(R.id.birthday_Month)).setText(str);
                str = String.valueOf(birthday.get(Calendar.DAY_OF_MONTH));
                ((Button) findViewById(R.id.birthday_Day)).setText(str);
            }
        }, y, m, d).show();
    }

    public void inputDataDialog(View v) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View textEntryView = inflater.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        final TextView title = textEntryView.findViewById(R.id.textView1);
        final EditText userInput = textEntryView.findViewById(R.id.editTextDialogUserInput);

        // Button tags start at 1001, so the ID button (tag "1001") maps to case 0 and gets a
        // 10-character limit. Other tags get the dialog without a limit or a check.
        int vTag = Integer.parseInt(v.getTag().toString()) - 1001;
        switch (vTag) {
            case 0:
                title.setText("   請輸入身分證字號   ");
                int maxLength = 10;  // 设置最大长度
                InputFilter[] filters = new InputFilter[1];
                filters[0] = new InputFilter.LengthFilter(maxLength);
                userInput.setFilters(filters);
                break;
        }

        builder.setCancelable(false).setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Input is uppercased before use. An ID that fails isValidTWPID shows an
                        // alert and returns, leaving the button's text unchanged; any other input
                        // becomes the button's text.
                        String inputString = userInput.getText().toString().toUpperCase();
                        switch (vTag) {
                            case 0:
                                if (!CommonFunction.isValidTWPID(inputString)) {
                                    CommonFunction.showAlertDialog(context, "", "輸入的身分證字號格式不正確");
                                    return;
                                }
                                break;
                        }
                        ((Button) v).setText(inputString);

                    }
                })
                .setNegativeButton("",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The button's tag picks the action: 1 searches, 2 clears the four fields, and any other value
     * leaves this page.
     */
    public void allFunctionkButtonlistener(View v) {

        int nextPage = Integer.parseInt(v.getTag().toString());
        switch (nextPage) {
            case 1:  //快速搜寻
                // Each field is checked only if the one before it passed, so the first failing
                // field sets errorString. Valid values are appended as "ID:year-MM-dd".
                StringBuilder searchString = new StringBuilder();
                String errorString = "";
                Button inputButton = base.findViewWithTag("1001");
                if (inputButton.getText().length() < 10) {
                    if (inputButton.getText().length() < 10) {
                        errorString = "身分證長度不正確，請再確認一次";
                    } else {
                        errorString = "身分證驗證不正確，請檢查後再重新試一次";
                    }

                } else {
                    searchString.append(inputButton.getText().toString());
                    searchString.append(":");
                    inputButton = base.findViewWithTag("1002");
                    int numberInput;
                    // An empty field becomes -1, so it always falls into the out-of-range error
                    // below.
                    if (inputButton.getText().toString().length() > 0) {
                        numberInput = share.cf.isNumeric(inputButton.getText().toString());
                    } else {
                        numberInput = -1;
                    }
                    // The year must be 0 to 200 in the local count. A Western year such as 1980 is
                    // over 200 and is rejected with a message naming the value.
                    if (numberInput > 200 || numberInput < 0) {
                        if (inputButton.getText().length() > 0) {
                            errorString = String.format("您所輸入的年為%s,請輸入國曆年份，勿使用西元年或是空白", inputButton.getText());
                        } else {
                            errorString = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
                        }
                    } else {
                        searchString.append(numberInput);
                        inputButton = base.findViewWithTag("1003");
                        if (inputButton.getText().toString().length() > 0) {
                            numberInput = share.cf.isNumeric(inputButton.getText().toString());
                        } else {
                            numberInput = -1;
                        }
                        if (numberInput > 12 || numberInput < 1) {
                            if (inputButton.getText().length() > 0) {
                                errorString = String.format("您所輸入的月份為%s,月份輸入不正確", inputButton.getText());
                            } else {
                                errorString = "請輸入出生月份";
                            }


                        } else {
                            // The month is zero-padded between dashes, so 3 becomes "-03-".
                            searchString.append(String.format(Locale.TAIWAN, "-%02d-", numberInput));
                            inputButton = base.findViewWithTag("1004");
                            if (inputButton.getText().toString().length() > 0) {
                                numberInput = share.cf.isNumeric(inputButton.getText().toString());
                            } else {
                                numberInput = -1;
                            }

                            // Only the 1 to 31 range is checked here; the month is not taken into
                            // account.
                            if (numberInput > 31 || numberInput < 1) {
                                if (inputButton.getText().length() > 0) {
                                    errorString = String.format("您所輸入的出生日為%s,日期輸入不正確", inputButton.getText());
                                } else {
                                    errorString = "請輸入出生日";
                                }
                            } else {
                                searchString.append(String.format(Locale.TAIWAN, "%02d", numberInput));


                            }
                        }
                    }
                }
                if (errorString.length() > 0) {
                    CommonFunction.showAlertDialog(context, "驗證錯誤", errorString);
                } else {
                    // The built string is split back apart. For "A123456789:69-03-05" the ID is
                    // A123456789, and 69 + 1911 gives the birth date "1980-03-05".
                    String[] segString = searchString.toString().split(":");
                    RegPatientItem regPatientItem = new RegPatientItem();
                    regPatientItem.setIDno(segString[0]);
                    segString = segString[1].split("-");
                    regPatientItem.setBirth(String.format(Locale.TAIWAN, "%d-%s-%s", Integer.parseInt(segString[0]) + 1911, segString[1], segString[2]));
                    queryBooking(regPatientItem);
                }
                break;
            case 2: //清除
                // Empties the ID, year, month and day buttons in tag order 1001 to 1004.
                for (int i = 0; i < 4; i++) {
                    Button fieldButton = base.findViewWithTag(String.valueOf(1001 + i));
                    fieldButton.setText("");
                }
                break;
            default:
                returnSelectPage();
                break;
        }
    }

    private void queryBooking(RegPatientItem regPatientItem) {
        // The cover stays up until the callback, which hides it on both success and failure.
        showCover("查詢掛號", "掛號查詢進行中，請稍候。");
        BookingTool.queryBooking(regPatientItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryBookingResult(boolean isSucess, List<RegQueryBookingItem> regQueryBookingItemList) {
                if (isSucess) {
                    successFlow(regPatientItem, regQueryBookingItemList);
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                }
                hideCover();

            }


        });


    }

    private void successFlow(RegPatientItem regPatientItem, List<RegQueryBookingItem> regQueryBookingItemList) {

        // An empty result only shows a message telling the user that non-online bookings must be
        // checked by phone; the page stays open.
        if (regQueryBookingItemList.size() == 0) {
            CommonFunction.showAlertDialog(context, "查詢掛號回覆", "查無掛號資訊\n" +
                    "這裡僅會列出經由網路掛號處理的資料，\n您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。");
            return;
        }
        List<BookingItem> bookingItemList = new ArrayList<BookingItem>();
        for (RegQueryBookingItem regQueryBookingItem : regQueryBookingItemList) {
            bookingItemList.add(new BookingItem(regQueryBookingItem));
        }
        // From the reminder screen, bookings are added to the reminder list and the page closes.
        // Otherwise the patient and the bookings go to OnLineBookingList as JSON. Request code 0
        // leads back to onActivityResult.
        if (isFromRemind) {
            remindHelper.addToRemindList(bookingItemList);
            returnSelectPage();
        } else {
            Intent intent = new Intent();
            Gson gson = new Gson();
            intent.setClass(context, OnLineBookingList.class);
            intent.putExtra("reg patient item", gson.toJson(regPatientItem));
            intent.putExtra("booking list", gson.toJson(bookingItemList));
            // Set before starting the next screen so the onPause that follows does not close the
            // session.
            share.setGotoNextPage(true);
            startActivityForResult(intent, 0);
        }


    }

    // ============================================ new user part =========================================================================

    private UserInfo newUserInfo;
    /**
     * Decrypted default password, or empty when none is stored. The dialog's uppercased input is
     * compared to it exactly.
     */
    private String password;

    /**
     * Confirming goes through the password prompt when a password is set. Otherwise a single
     * profile fills the fields directly and several are offered for choice. Cancel leaves the
     * fields empty.
     */
    private void askUserName() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("訊息提示");
        builder.setMessage("請問是否以預設身份查詢掛號?");
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (password.length() > 0) {
                    askForPassword();
                } else {
                    if (allUserList.size() == 1) {
                        newUserInfo = allUserList.get(0);
                        initUserInfo();
                    } else {
                        selectUserInfo();
                    }
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();

    }

    /**
     * Profiles are listed through their hiding string methods, followed by one extra entry for
     * manual input. Picking that last entry (index equal to the list size) fills nothing.
     */
    private void selectUserInfo() {
        String[] userString = new String[allUserList.size() + 1];
        int index = 0;
        for (UserInfo userInfo : allUserList) {
            userString[index] = userInfo.toHideUserIDString() + " " + userInfo.toHideBirthdayString();
            index++;
        }
        userString[index] = "沒有我需要的資訊，我要自己輸入";
        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingReaderDataInput.this);
        builder.setTitle("請選擇預設使用者資訊");
        builder.setItems(userString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != allUserList.size()) {
                    newUserInfo = allUserList.get(which);
                    initUserInfo();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Only input matching the stored password after uppercasing goes on to fill the fields. Any
     * other input closes the dialog with the fields unchanged.
     */
    public void askForPassword() {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View textEntryView = inflater.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        final TextView title = textEntryView.findViewById(R.id.textView1);
        final EditText userInput = textEntryView.findViewById(R.id.editTextDialogUserInput);
        title.setText("   請輸入預設密碼   ");
        builder.setCancelable(false).setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String password = userInput.getText().toString().toUpperCase();

                        if (password.equals(OnLineBookingReaderDataInput.this.password)) {
                            if (allUserList.size() == 1) {
                                newUserInfo = allUserList.get(0);
                                initUserInfo();
                            } else {
                                selectUserInfo();
                            }
                        }
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fills the ID and the local-year birth-date buttons from newUserInfo, then moves the birthday
     * calendar to the same date so the picker opens there.
     */
    private void initUserInfo() {
        ((Button) findViewById(R.id.idNO)).setText(newUserInfo.getUserID());
        ((Button) findViewById(R.id.birthday_Year)).setText(String.valueOf(newUserInfo.getBirthday_Year()));
        ((Button) findViewById(R.id.birthday_Month)).setText(String.valueOf(newUserInfo.getBirthday_Month()));
        ((Button) findViewById(R.id.birthday_Day)).setText(String.valueOf(newUserInfo.getBirthday_Day()));
        // The stored year is in the local count, so 1911 is added. Year 69, month 3, day 5 becomes
        // "1980/03/05", parsed in the Asia/Taipei time zone.
        String birStr = String.format(Locale.TAIWAN, "%04d/%02d/%02d", newUserInfo.getBirthday_Year() + 1911, newUserInfo.getBirthday_Month(), newUserInfo.getBirthday_Day());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            birthday.setTime(simpleDateFormat.parse(birStr));
        } catch (ParseException e) {
            // A parse failure leaves the birthday calendar at its previous value while the buttons
            // already show the profile.
            e.printStackTrace();
        }
    }


}
