/*
 * Collects a patient's ID and birth date (in ROC calendar form), checks them, and books the
 * appointment slot passed in from the previous screen. onCreate decodes the slot and its number
 * from intent JSON and loads saved users from preferences. If any saved users exist, it offers to
 * prefill the form from one of them. The confirm button builds an "ID:year-MM-dd" string and turns
 * it into a RegPatientItem with a Gregorian birth year, then sends that item to AuthPatient. A
 * known patient goes straight to BookingTool, and an unknown one is asked for a name first; a
 * successful booking stores a reminder and ends the screen with RESULT_OK. targetRegPatientItem
 * carries the patient across these asynchronous callbacks.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Booking;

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
import com.dradetor.mobile.library.his.data.AuthPatientItem;
import com.dradetor.mobile.library.his.data.RegBookingItem;
import com.dradetor.mobile.library.his.data.RegNoItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.request.AuthPatient;
import com.dradetor.mobile.library.his.request.BookingTool;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OnLineBookingSetupDataInput extends CommonFunctionCallBackActivity {
    /**
     * Intent extra keys. Each value is a JSON string decoded with Gson in onCreate. The
     * REG_NO_ITEM value must be present because its number is read at once.
     */
    public static final String BOOKING_ITEM = "booking item", REG_NO_ITEM = "reg no item";
    private RemindHelper remindHelper;
    /**
     * password holds the default password, or "" when none is stored. pushID is the stored push
     * token, or the literal text "null" when there is none.
     */
    private String password, pushID;
    /**
     * The slot chosen on the previous screen. Its schedule item is what gets booked, and on
     * success this same object receives the register and remind numbers before it is stored as a
     * reminder.
     */
    private BookingItem nowSelectItem;
    /**
     * The saved user whose ID and birth date initUserInfo copies into the form. It starts as the
     * first parsed entry and is replaced by whatever the user picks.
     */
    private UserInfo newUserInfo;
    private ArrayList<UserInfo> allUserList;
    private RelativeLayout base;
    /**
     * Backs the date picker. It starts forty years before the current year and is moved by the
     * picker and by initUserInfo.
     */
    private Calendar birthday;
    /**
     * Set by the confirm handler before authentication, and read later by askForNewUserName and
     * bookingFlow.
     */
    private RegPatientItem targetRegPatientItem;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookingsetupdatainput);
        Intent it = getIntent();
        Gson gson = new Gson();
        // Both extras are decoded with a new Gson instance straight into the library data classes.
        nowSelectItem = gson.fromJson(it.getStringExtra(BOOKING_ITEM),BookingItem.class);
        RegNoItem regNoItem = gson.fromJson(it.getStringExtra(REG_NO_ITEM),RegNoItem.class);

        base = findViewById(R.id.base);
        SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(context,"setup");
        allUserList = new ArrayList<UserInfo>();
        // Saved users are kept as one string with one user per line.
        if (sharedPerferenceHelper.getData("userInfoString") != null) {
            String allUserString = sharedPerferenceHelper.getData("userInfoString");
            for (String userString : allUserString.split("\n")) {
                // Lines of ten characters or fewer are skipped, which also drops blank lines left
                // by a trailing newline.
                if (userString.length() > 10) {
                    UserInfo newUserInfo = new UserInfo(userString);
                    allUserList.add(newUserInfo);
                    // Only the first valid entry becomes the default. Later entries are reachable
                    // only through selectUserInfo.
                    if (this.newUserInfo == null)
                        this.newUserInfo = newUserInfo;
                }
            }
        }
        password = sharedPerferenceHelper.getData("enString");
        // The stored text is passed through deDES. A non-empty result replaces it; otherwise the
        // stored text is kept as it is.
        String decodedPassword = CommonFunction.deDES(password);
        if (decodedPassword.length() != 0)
            password = decodedPassword;
        // A missing value ends up as "", which askUserName reads as "no password, skip the
        // prompt".
        password = (password == null) ? "" : password;

        SharedPreferences myPrefs = context.getSharedPreferences("RemindPlst", MODE_PRIVATE);
        // The token is also handed to RemindHelper and copied onto each booked item in
        // bookingSuccessFlow.
        pushID = myPrefs.getString("token", "null");
        remindHelper = new RemindHelper(pushID,context,"RemindPlst");
        TextView remindTextView = findViewById(R.id.registerNOTextView);
        // Shows the number carried in the REG_NO_ITEM extra.
        remindTextView.setText(String.valueOf(regNoItem.getdNo()));
        // The prompt only appears when at least one saved user was parsed. It is asynchronous, so
        // the birthday setup below runs before the user answers.
        if (allUserList.size() > 0)
            askUserName();
        // Default picker position: today's date moved back forty years. initUserInfo overwrites it
        // if a saved user is chosen.
        birthday = Calendar.getInstance();
        birthday.setTime(new Date());
        birthday.add(Calendar.YEAR, -40);
    }

    @Override
    protected void onResume() {
        // If the shared session is no longer marked to continue, it is restarted when the screen
        // comes back.
        share.cf.nslog("on resume");
        super.onResume();
        if (!share.isContinue()) {
            share.restart();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the log session, which onPause stops unless the screen is moving to another page.
        share.cf.startLog("ANALYTICS_API_KEY_PLACEHOLDER");
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Navigation methods set the next-page flag before finishing, so an in-app move keeps the
        // log and the session open while any other pause closes them.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    /**
     * Takes a View so it can act as a click handler; it only forwards to backToMenu.
     */
    public void returnToMenu(View view) {
        backToMenu();
    }
    private void backToMenu() {
        share.setGotoNextPage(true);
        // Result 1001 marks a return to the menu, unlike 1002 from onUserLeaveHint and RESULT_OK
        // after a booking.
        setResult(1001);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both leave through backToMenu.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // keyCode is rewritten before the super call, so the base class does not also run its
            // own Back handling on an activity that is already finishing.
            keyCode = KeyEvent.KEYCODE_0;
            share.setGotoNextPage(true);
            backToMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs when the user leaves the app. Unless a navigation method already set the next-page
        // flag, it stops the session, drops its handler and finishes with result 1002.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    /**
     * Sets the next-page flag so onPause keeps the session, then finishes without changing the
     * result. showBookingResult sets RESULT_OK first.
     */
    private void returnSelectPage() {
        share.setGotoNextPage(true);
        finish();
    }
    /**
     * Generic text-entry dialog for a form button. The text the user confirms is written back onto
     * the tapped button.
     */
    public void inputDataDialog(final View view) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        TextView message = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        // The button tag, minus 1001, picks the field. Tag "1001" gives 0, the ID field, which is
        // the only case with its own prompt and a 10-character limit.
        final int vTag = Integer.parseInt(view.getTag().toString()) - 1001;
        switch (vTag) {
            case 0:
                message.setText("   請輸入身分證字號   ");
                userInput.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(10)
                });
                break;
            default: break;
        }
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                // get user input and set it to result
                                // edit text
                                String inputString = userInput.getText().toString().toUpperCase();
                                switch (vTag) {
                                    case 0:
                                        // An invalid ID shows an alert and returns before the
                                        // button is updated. The dialog still closes, so the old
                                        // text stays.
                                        if (!CommonFunction.isValidTWPID(inputString)) {
                                            CommonFunction.showAlertDialog(context,
                                                    "",
                                                    "輸入的身分證字號格式不正確");
                                            return;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                ((Button)view).setText(inputString);
                            }
                        })
                .setNegativeButton("",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    /**
     * Opens a date picker at the current birthday value and writes the chosen date onto the three
     * birth buttons.
     */
    public void getBirthday(View view) {
        int mYear = birthday.get(Calendar.YEAR);
        int mMonth = birthday.get(Calendar.MONTH);
        int mDay = birthday.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The year is shown minus 1911 (ROC form), so 1980 displays as 69. The
                        // month gets +1 because Calendar months start at 0.
                        birthday.set(year, monthOfYear, dayOfMonth);
                        ((Button)findViewById(R.id.birthday_Year)).setText(String.valueOf(birthday.get(Calendar.YEAR) - 1911));
                        ((Button)findViewById(R.id.birthday_Month)).setText(String.valueOf(birthday.get(Calendar.MONTH) + 1));
                        ((Button)findViewById(R.id.birthday_Day)).setText(String.valueOf(birthday.get(Calendar.DAY_OF_MONTH)));
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Dispatches on the button tag. 1013 goes back, 1011 checks and submits, and 1012 clears the
     * four fields tagged 1001 to 1004.
     */
    public void allFunctionkButtonlistener(View v) {
        switch (Integer.parseInt(v.getTag().toString())) {
            case 1013:
                returnSelectPage();
                break;
            case 1011:
                // stays as the prompt when the year is valid but no month was entered
                String inputBirth = "", message = "請輸入出生月份";
                StringBuilder patientIDandBirth = new StringBuilder();
                Button idButton = base.findViewWithTag("1001");
                // Here the ID is checked only by length. The format check happens when it is typed
                // in inputDataDialog, so any ID shorter than 10 characters gets the length
                // message.
                if (idButton.getText().length() < 10) {
                    if (idButton.getText().length() < 10)
                        message = "身分證長度不正確，請再確認一次";
                    else {
                        message = "身分證驗證不正確，請檢查後再重新試一次";
                    }
                } else {
                    // Builds "ID:" first. Each later part is appended only after the part before
                    // it passes, so the string is complete only when message ends up empty.
                    patientIDandBirth.append(idButton.getText().toString());
                    patientIDandBirth.append(":");
                    Button yearButton = base.findViewWithTag("1002");
                    // An empty year button gives -1, which fails the range test below.
                    int year = yearButton.getText().toString().length() > 0 ? share.cf.isNumeric(yearButton.getText().toString()) : -1;
                    // Accepts ROC years 0 to 200 only, so a Gregorian year such as 1980 is
                    // rejected with a message asking for the ROC year.
                    if (year <= 200 && year >= 0) {
                        patientIDandBirth.append(year);
                        Button monthButton = base.findViewWithTag("1003");
                        // If the month is empty, message keeps its preset prompt asking for a
                        // month.
                        if (monthButton.getText().toString().length() > 0) {
                            int month = share.cf.isNumeric(monthButton.getText().toString());
                            if (month <= 12 && month >= 1) {
                                // Month 5 is appended as "-05-". message is cleared only here, so
                                // any later day failure sets it again.
                                patientIDandBirth.append(String.format(Locale.TAIWAN, "-%02d-", month));
                                message = "";
                                Button dayButton = base.findViewWithTag("1004");
                                if (dayButton.getText().toString().length() > 0) {
                                    int day = share.cf.isNumeric(dayButton.getText().toString());
                                    // The day must be 1 to 31, whatever the month. Day 7 is
                                    // appended as "07".
                                    if (day <= 31 && day >= 1)
                                        patientIDandBirth.append(String.format(Locale.TAIWAN, "%02d", day));
                                    else {
                                        if (dayButton.getText().length() > 0)
                                            message = String.format("您所輸入的出生日為%s,日期輸入不正確", dayButton.getText());
                                        else
                                            message = "請輸入出生日";
                                    }
                                } else
                                    message = "請輸入出生日";
                            } else if (monthButton.getText().length() > 0)
                                message = String.format("您所輸入的月份為%s,月份輸入不正確", monthButton.getText());
                        }
                    } else {
                        if (yearButton.getText().length() > 0)
                            message = String.format("您所輸入的年為%s,請輸入國曆年份，勿使用西元年或是空白", yearButton.getText());
                        else
                            message = "您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白";
                    }
                }
                // Any non-empty message means a check failed. The alert is shown and break leaves
                // the switch without contacting the server.
                if (message.length() > 0) {
                    CommonFunction.showAlertDialog(context, "驗證錯誤", message);
                    break;
                }
                inputBirth = patientIDandBirth.toString();
                RegPatientItem item = new RegPatientItem();
                // The builder holds "ID:year-MM-dd". parts[0] is the ID and parts[1] is the ROC
                // date.
                String parts [] = inputBirth.split(":");
                item.setIDno(parts[0]);
                // The ROC year becomes Gregorian by adding 1911, so "69" turns into 1980 and the
                // birth is sent as "1980-05-07".
                String [] twBirthday = parts[1].split("-");
                item.setBirth(
                        String.format(Locale.TAIWAN, "%d-%s-%s",
                                Integer.parseInt(twBirthday[0]) + 1911,
                                twBirthday[1],
                                twBirthday[2]));
                // Must be stored before authPatient, because the auth callback can lead to
                // askForNewUserName and bookingFlow, which both read it.
                targetRegPatientItem = item;
                authPatient(item);
                break;
            case 1012:
                for (int i = 0; i < 4; i++)
                    ((Button)base.findViewWithTag(String.valueOf(1001 + i))).setText("");
                break;
        }
    }

    private void authPatient(RegPatientItem regPatientItem) {
        // The cover blocks the screen while the request runs.
        showCover("", getString(R.string.data_loading_msg));
        AuthPatient.auth(regPatientItem, new AuthPatient.Callback() {
            @Override
            public void result(boolean isSuccess, AuthPatientItem patientItem) {
                // The cover is hidden whatever the auth result was, before bookingFlow shows its own.
                hideCover();
                if (isSuccess) {
                    // msgId "0" means the patient is already known, so booking goes ahead. Any
                    // other id is treated as a first visit. A failed request shows a generic
                    // network alert.
                    if (patientItem.getMsgId().equals("0")) {
                        bookingFlow();
                    } else {
                        //Need to check if new user:
                        showCreateNewAccount();
                    }
                } else {
                    CommonFunction.showAlertDialog(context,
                            "",
                            "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                }
            }
        });
    }

    /**
     * Books targetRegPatientItem into the chosen slot's schedule item. The cover is hidden only
     * after the result is handled, on every branch.
     */
    private void bookingFlow() {
        showCover("",getString(R.string.data_loading_msg));
        BookingTool.booking(targetRegPatientItem, nowSelectItem.getScheduleItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void bookingResult(boolean isSuccess, RegBookingItem regBookingItem) {
                if (isSuccess) {
                    // msgId "0" is success. Otherwise the server's cmsg text is shown as is, and
                    // the form stays open for another try.
                    if (regBookingItem.getMsgId().equals("0")) {
                        bookingSuccessFlow(regBookingItem);
                    } else {
                        CommonFunction.showAlertDialog(context,
                                "",
                                regBookingItem.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context,
                            "",
                            "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                }
                hideCover();
            }
        });
    }
    /**
     * newItem is the same object as nowSelectItem, so the number fields set here also change that
     * field.
     */
    private void bookingSuccessFlow(RegBookingItem regBookingItem) {
        BookingItem newItem = nowSelectItem;
        newItem.setRegisterNo(regBookingItem.getdNo());
        // The reminder is set five numbers ahead of the booked one, but never below 1. Number 3
        // gives 1 and number 12 gives 7.
        if (newItem.getRegisterNo() < 6)
            newItem.setRemindNo(1);
        else
            newItem.setRemindNo(newItem.getRegisterNo() - 5);
        newItem.setTokenString(pushID);
        // The item carries the push token before RemindHelper adds it to its reminder list.
        remindHelper.remindListAdd(newItem);
        //Show the information of updatemsg
        showBookingResult("預約成功，您所預約的號碼為" + regBookingItem.getdNo());
    }
    /**
     * Shows the booked number. Its only button sets RESULT_OK and leaves through returnSelectPage.
     */
    private void showBookingResult(String updatemsg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("掛號回覆");
        alert.setMessage(updatemsg);
        alert.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setResult(RESULT_OK);
                        returnSelectPage();
                    }
                });
        alert.show();
    }
    /**
     * Offers to prefill from a saved user. Confirming goes through the password prompt when a
     * password is stored; otherwise a single saved user is used at once and several are listed.
     * Cancelling leaves the form empty.
     */
    private void askUserName() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("訊息提示");
        alert.setMessage("請問是否以預設使用者身份掛號?");
        alert.setNeutralButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (password.length() > 0)
                            askForPassword();
                        else {
                            if (allUserList.size() == 1) {
                                newUserInfo = allUserList.get(0);
                                initUserInfo();
                            } else {
                                selectUserInfo();
                            }
                        }
                    }
                });
        alert.setNegativeButton("取消",null);
        alert.show();
    }
    /**
     * Lists each saved user from toHideUserIDString and toHideBirthdayString, plus one last entry
     * for entering data by hand.
     */
    private void selectUserInfo() {
        // One slot more than the users, for the manual-entry entry.
        String [] userListString = new String [allUserList.size() + 1];
        int i = 0;
        for (UserInfo userInfo : allUserList) {
            userListString[i] = userInfo.toHideUserIDString() + " " + userInfo.toHideBirthdayString();
            i++;
        }
        userListString[i] = "沒有我需要的資訊，我要自己輸入";
        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingSetupDataInput.this);
        builder.setTitle("請選擇預設使用者資訊");
        builder.setItems(userListString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                if (which != allUserList.size()) {
                    //normal case
                    newUserInfo = allUserList.get(which);
                    initUserInfo();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Password gate before saved users are offered. It uses the same layout as inputDataDialog.
     */
    public void askForPassword() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        TextView message = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        message.setText("   請輸入預設密碼   ");
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                // get user input and set it to result
                                // edit text
                                String inputString = userInput.getText().toString().toUpperCase();
                                // The uppercased input must equal the stored password exactly. On
                                // a mismatch the dialog just closes and no user is applied.
                                if (inputString.equals(password))
                                    if (allUserList.size() == 1) {
                                        newUserInfo = allUserList.get(0);
                                        initUserInfo();
                                    } else {
                                        selectUserInfo();
                                    }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
    /**
     * Copies newUserInfo into the form and moves the picker's calendar to the same birth date.
     */
    private void initUserInfo() {
        SimpleDateFormat fmt;
        StringBuilder sb = new StringBuilder();
        ((Button)base.findViewWithTag("1001")).setText(newUserInfo.getUserID());
        ((Button)findViewById(R.id.birthday_Year)).setText(String.valueOf(newUserInfo.getBirthday_Year()));
        // The stored year is treated as ROC. It is shown as is but has 1911 added for parsing, so
        // 69 becomes "1980/5/7" once month and day are added.
        sb.append((newUserInfo.getBirthday_Year() + 1911)).append("/");
        ((Button)findViewById(R.id.birthday_Month)).setText(String.valueOf(newUserInfo.getBirthday_Month()));
        sb.append(newUserInfo.getBirthday_Month()).append("/");
        ((Button)findViewById(R.id.birthday_Day)).setText(String.valueOf(newUserInfo.getBirthday_Day()));
        sb.append(newUserInfo.getBirthday_Day());
        // The pattern parses unpadded month and day such as "5" and "7". The Asia/Taipei zone
        // fixes the day boundary no matter what the device zone is.
        fmt = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
        fmt.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            birthday.setTime(fmt.parse(sb.toString()));
        } catch (ParseException e) {
            // On a parse failure the trace is printed and birthday keeps its old value, while the
            // buttons already show the new data.
            e.printStackTrace();
        }
    }
    /**
     * Shown when the server does not know the entered ID. It offers first-visit booking, and the
     * other button only closes the dialog so the ID can be corrected.
     */
    private void showCreateNewAccount() {
        Button idButton = base.findViewWithTag("1001");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("掛號回覆");
        alert.setMessage(String.format(Locale.getDefault(), "您輸入的身份證字號(%s)在本院查無資料，請問是否為初診掛號？", idButton.getText()));
        alert.setNeutralButton("我要初診掛號",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        askForNewUserName();
                    }
                });
        alert.setNegativeButton("我的身分證號碼錯了",null);
        alert.show();
    }
    /**
     * Asks a first-visit patient for a name of up to five characters before booking.
     */
    public void askForNewUserName() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        TextView message = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        message.setText("請輸入姓名");
        userInput.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(5)
        });
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                // get user input and set it to result
                                // edit text
                                if (!userInput.getText().toString().equals("")) {
                                    targetRegPatientItem.setPtName(userInput.getText().toString());
                                    bookingFlow();
                                }
                                else
                                    CommonFunction.showAlertDialog(context,
                                            "輸入錯誤",
                                            "姓名不可空白");

                            }
                        })
                .setNegativeButton("取消",
                        null);

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }
}
