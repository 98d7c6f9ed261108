/*
 * Shows the clinic timetable for one department type, taken from the shared clinic-hour data by
 * the "type" extra: a row of date buttons, one per date key, and a list of the chosen date's
 * clinics. The list has a morning, afternoon and evening header row before each period's first
 * clinic, plus a memo footer. nowShowListItemByType is rebuilt by showItemDetail and read by both
 * the click listener and the adapter, so list positions mean the same row in both. Tapping a
 * clinic row that is not today and not full runs a dialog chain: askForBooking, then
 * checkBooking's remote query, then confirmBooking, then gotoDataInputPage. That chain first
 * stores targetBookingItem and, after a successful query, targetRegNoItem. The shared gotoNextPage
 * flag decides whether onPause closes the shared session.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.AboutTimeClass;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.his.data.HospitalInfoItem;
import com.dradetor.mobile.library.his.data.RegNoItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;
import com.dradetor.mobile.library.his.request.BookingTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 顯示門診時刻表
 */
public class OnLineClinicHourList
        extends CommonFunctionCallBackActivity {

    /**
     * Date keys of nowShowClinicList in sorted order; a date button's tag minus 1000 is its index
     * here.
     */
    private ArrayList<String> itemKeys;
    /**
     * Maps each date key to that date's clinics for the selected type.
     */
    private java.util.Map<String, List<BookingItem>> nowShowClinicList;
    /**
     * Rows shown for the selected date: real clinics plus inserted header items whose time is 41,
     * 42 or 43.
     */
    private List<BookingItem> nowShowListItemByType;
    /**
     * Index into itemKeys of the highlighted date button, used to un-highlight it on the next
     * click.
     */
    private int nowSelect;
    /**
     * HTML memo for the list footer, replaced in onCreate by the "Cinfo" extra; when empty the
     * footer uses the shared "timetable" memo instead.
     */
    private String memoString = "";
    private ListView base;
    /**
     * Clinic chosen for booking, read later by checkBooking and serialized by gotoDataInputPage.
     */
    private BookingItem targetBookingItem;
    /**
     * Registration data from a successful queryRegNo, sent to the data input screen with
     * targetBookingItem.
     */
    private RegNoItem targetRegNoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookinglist);
        // Cleared so that onPause closes the shared session unless a later navigation sets the
        // flag again.
        share.setGotoNextPage(false);

        nowShowListItemByType = new ArrayList<>();
        itemKeys = new ArrayList<>();
        Intent it = getIntent();
        String type = it.getStringExtra("type");
        //    對應的所有掛號醫生的所有掛號資料。
        nowShowClinicList = share.getClinicHourList.getBookingItemByDateByDept().get(type);
        memoString = it.getStringExtra("Cinfo");

        base = findViewById(R.id.base);
        base.setOnItemClickListener(baseOnItemClickListener);

        // Builds the date buttons and shows the first date's list.
        showDateSelectItem();
    }

    private final AdapterView.OnItemClickListener baseOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            // pos indexes nowShowListItemByType, which includes the inserted morning, afternoon
            // and evening header rows; the footer after them has no item.
            if (pos == nowShowListItemByType.size()) {
                return;
            }
            BookingItem item = nowShowListItemByType.get(pos);
            // Same-day clinics are refused with an alert before any booking step.
            boolean isToday = AboutTimeClass.isToday(item.getYear(), item.getMonth(), item.getDay());
            if (isToday) {
                CommonFunction.showAlertDialog(context, "日期錯誤", "不接受當日門診掛號，請重新選擇");
                return;
            } else if (!item.isFull()) {
                // Kept in a field because the remote query callback and the next screen need it
                // after the dialogs return.
                targetBookingItem = item;
                askForBooking(item);
            }
        }
    };

    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // Restarts the shared session when it was marked not to continue, for example by
        // onUserLeaveHint.
        if (!share.isContinue()) {
            share.restart();
        }
    }

    protected void onStart() {
        super.onStart();
        share.cf.startLog("YOUR_ANALYTICS_API_KEY");
    }

    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Leaving without a planned page change closes the shared session.
        if (!share.isGotoNextPage()) {
            share.close();
        }
    }

    // 返回首頁
    public void returnToMenu(View v) {
        backToMenu();
    }

    private void backToMenu() {
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            share.setGotoNextPage(true);
            backToMenu();
            // Replaced with KEYCODE_0 so the superclass does not apply its own back or home
            // handling after finish().
            keyCode = KeyEvent.KEYCODE_0;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // When the user leaves the app rather than opening another page, marks the session as not
        // continuing and finishes with result 1002.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    private void showDateSelectItem() {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        flp.setMargins(0, 0, 10, 0);
        FrameLayout.LayoutParams spacerParams = new FrameLayout.LayoutParams(4, ViewGroup.LayoutParams.WRAP_CONTENT);
        spacerParams.gravity = Gravity.CENTER;
        Drawable drawable = getResources().getDrawable(R.mipmap.timetable02);
        // The date background image's width sizes every text column, so the year, date and weekday
        // labels line up with the button.
        int widthOfDate = drawable.getIntrinsicWidth();
        LinearLayout.LayoutParams dateTextParams = new LinearLayout.LayoutParams(widthOfDate, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateTextParams.topMargin = 2;
        dateTextParams.bottomMargin = 2;
        dateTextParams.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(widthOfDate, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(widthOfDate, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        LinearLayout functionLayout = findViewById(R.id.functionLayout);

        // Keys are sorted as strings; the button order and every index into itemKeys follow this
        // order.
        itemKeys = new ArrayList<>(nowShowClinicList.keySet());
        Collections.sort(itemKeys);
        // Only the first button gets the highlighted background, matching nowSelect = 0.
        boolean autoSelect = true;
        // Tags run from 1000, so the button for itemKeys index i has tag 1000 + i; the third key's
        // button gets tag 1002.
        int nowTag = 1000;
        for (String key : itemKeys) {
            // The date's first clinic supplies the year, month, day and weekday labels for its
            // button.
            BookingItem clinicItem = nowShowClinicList.get(key).get(0);
            RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(flp);
            functionLayout.addView(rl);
            ImageButton ib = new ImageButton(this);
            if (autoSelect) {
                ib.setBackgroundResource(R.mipmap.timetable020001);
                autoSelect = false;
                nowSelect = 0;
            } else {
                ib.setBackgroundResource(R.mipmap.timetable02);
            }
            rl.addView(ib);
            ib.setTag(nowTag++);
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout lay = findViewById(R.id.functionLayout);
                    // Un-highlights the old button before nowSelect is overwritten.
                    ImageButton b = lay.findViewWithTag(nowSelect + 1000);
                    b.setBackgroundResource(R.mipmap.timetable02);
                    // A tag of 1002 gives nowSelect 2, the third date.
                    nowSelect = Integer.parseInt(v.getTag().toString()) - 1000;
                    b = lay.findViewWithTag(nowSelect + 1000);
                    b.setBackgroundResource(R.mipmap.timetable020001);
                    showItemDetail(nowSelect);
                }
            });
            LinearLayout ll = new LinearLayout(this);
            ll.setLayoutParams(rlp);
            ll.setOrientation(LinearLayout.VERTICAL);
            rl.setPadding(0, 4, 4, 0);
            rl.addView(ll);
            TextView tv = new TextView(this);
            tv.setLayoutParams(textParams);
            tv.setText(String.format(Locale.TAIWAN, "%d年", clinicItem.getYear()));
            tv.setTextColor(Color.WHITE);

            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(14);
            ll.addView(tv);
            tv = new TextView(this);
            tv.setLayoutParams(dateTextParams);
            tv.setText(String.format(
                    Locale.TAIWAN,
                    "%d月%d日",
                    clinicItem.getMonth(),
                    clinicItem.getDay()
            ));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(14);
            ll.addView(tv);
            tv = new TextView(this);
            tv.setLayoutParams(textParams);
            tv.setText(clinicItem.getWeekDayName());
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(14);

            tv.setGravity(Gravity.CENTER);

            ll.addView(tv);

            // A 4-pixel-wide spacer follows each date button.
            FrameLayout spacer = new FrameLayout(this);
            spacer.setLayoutParams(spacerParams);

            functionLayout.addView(spacer);
        }

        // Shows the list for the highlighted first date.
        showItemDetail(nowSelect);
    }

    /*
    顯示所選日期的門診列表
     */
    private void showItemDetail(int dateIndex) {
        String key = itemKeys.get(dateIndex);
        List<BookingItem> list = nowShowClinicList.get(key);
//        固定產生一個特殊項目，插在上午、下午、晚上的第一個資料前。
//        這個有一定的資料格式，如果有大於40以上的代碼，就被視為特殊代號
        nowShowListItemByType.clear();
        BookingItem bookingItem;
        // Holds the first list index of each period 0, 1 and 2; 999 means that period has no
        // clinic. Periods 0,0,1,2,2 give {0, 2, 3}.
        int[] timeIndex = {999, 999, 999};
        int i = 0;
        for (BookingItem item : list) {
            // getTime() indexes this three-slot array, so clinic times must be 0, 1 or 2.
            if ((i < timeIndex[item.getTime()])) {
                timeIndex[item.getTime()] = i;
            }
            i++;
        }
        int timeSet = 0;
        for (i = 0; i < list.size(); ++i) {
            bookingItem = list.get(i);
            // Skips periods that have no clinics, so their headers are never added.
            while ((timeSet < 3) && (timeIndex[timeSet] == 999)) {
                ++timeSet;
            }
            // Adds a header item with time 41, 42 or 43 before the first clinic of each period.
            // Periods 0,0,1,2,2 give rows H41, c0, c1, H42, c2, H43, c3, c4.
            if ((timeSet < 3) && (timeIndex[timeSet] == i)) {
                BookingItem item = new BookingItem();
                item.setTime(timeSet + 41);
                nowShowListItemByType.add(item);
                ++timeSet;
            }
            nowShowListItemByType.add(bookingItem);
        }

        if (nowShowListItemByType.size() > 0) {
            // The array holds only nulls; its length sets the row count, and the extra slot is the
            // memo footer. getView reads the rows from nowShowListItemByType.
            base.setAdapter(new MyCustomAdapter(
                    this,
                    R.layout.onlineclinichourlistitem1,
                    new String[nowShowListItemByType.size() + 1]
            ));
        }
    }

    /**
     * Builds each row from nowShowListItemByType by position, with the position equal to that
     * list's size drawing the memo footer.
     */
    public class MyCustomAdapter
            extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = getLayoutInflater();

            // The footer row has no item in nowShowListItemByType.
            if (position == nowShowListItemByType.size()) {
                convertView = layoutInflater.inflate(R.layout.onlineclinichourlistitem, parent, false);
                Drawable drawable = convertView.getResources().getDrawable(R.mipmap.timetable0401);
                TextView tv = convertView.findViewById(R.id.memo);
                // Sized to the footer image's width.
                tv.setWidth(drawable.getIntrinsicWidth());
                if (memoString.length() != 0) {
                    // From API 24 the flag-taking fromHtml overload is used; the one-argument form
                    // is used on older systems.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tv.setText(Html.fromHtml(memoString, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        tv.setText(Html.fromHtml(memoString));
                    }
                } else {
                    tv.setText(share.getMemoList.getMemo("timetable"));
                }

            } else {
                BookingItem bookingItem = nowShowListItemByType.get(position);

                // Header rows are recognised by time values above 40.
                if (bookingItem.getTime() > 40) {
                    convertView = layoutInflater.inflate(R.layout.onlineclinichourlistitem1, parent, false);
                    ImageView iv = convertView.findViewById(R.id.weekday);
                    // Time 42 yields the resource name "timetable0402".
                    String resName = String.format(Locale.getDefault(), "timetable04%02d", bookingItem.getTime() - 40);
                    int resId = getResources().getIdentifier(resName, "mipmap", getPackageName());
                    // getIdentifier returns 0 when no such mipmap exists, and the image is then
                    // left unset.
                    if (resId > 0) {
//                        當有定義正確的圖檔位置時就顯示。
                        iv.setImageResource(resId);
                    }
                } else {
                    convertView = layoutInflater.inflate(R.layout.onlineclinichourlistitem2, parent, false);
                    TextView tv = convertView.findViewById(R.id.docName);
                    tv.setText(bookingItem.getDocName());
                    tv = convertView.findViewById(R.id.memo);
                    // %n inserts the platform line separator, putting the department name and the
                    // memo on separate lines.
                    String memo = String.format(
                            "%s%n%s",
                            bookingItem.getDeptName(),
                            bookingItem.getMemo()
                    );
                    tv.setText(memo);
                }
            }

            return convertView;

        }
    }

    /**
     * Shows the clinic's summary; only the positive button goes on to checkBooking.
     */
    private void askForBooking(BookingItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("掛號確認");
        builder.setMessage(item.toAskBookingString());
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkBooking();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void checkBooking() {
        // The cover stays up during the remote query and is hidden at the end of the callback in
        // every branch.
        showCover("讀取中", "等待該門診掛號資訊");
        final ScheduleItem scheduleItem = targetBookingItem.getScheduleItem();
        BookingTool.queryRegNo(scheduleItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryRegNoResult(boolean isSuccess, RegNoItem item) {
                if (isSuccess) {
                    // A msgId of "0" means a number was issued; any other id shows the server's
                    // message and stops there.
                    if (item.getMsgId().equals("0")) {
                        targetRegNoItem = item;
                        // Finds the hospital by the schedule's hospital code to put its name in
                        // the reply text.
                        HospitalInfoItem hInfoItem = share.hospitalInfoItemByCode.get(scheduleItem.getsHcode());
                        String message = scheduleItem.getBookingMsg(hInfoItem.gethCname(), item.getdNo());
                        confirmBooking(message);
                    } else {
                        CommonFunction.showAlertDialog(OnLineClinicHourList.this.context, "", item.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(OnLineClinicHourList.this.context, "", "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                }
                hideCover();
            }
        });

    }

    /**
     * Choosing "確定掛號" opens the data input page; "放棄掛號" just closes the dialog.
     */
    private void confirmBooking(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("掛號回覆");
        builder.setMessage(message);
        builder.setNeutralButton("確定掛號", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnLineClinicHourList.this.gotoDataInputPage();
            }
        });
        builder.setNegativeButton("放棄掛號", null);

        builder.show();
    }

    /**
     * Both items travel as JSON under keys containing spaces, which the data input screen must
     * read with the same names.
     */
    private void gotoDataInputPage() {
        Intent it = new Intent();
        Gson gson = new Gson();
        it.setClass(context, OnLineBookingSetupDataInput.class);
        it.putExtra("booking item", gson.toJson(targetBookingItem));
        it.putExtra("reg no item", gson.toJson(targetRegNoItem));
        // Set before startActivity so that the onPause which follows does not close the shared
        // session.
        share.setGotoNextPage(true);
        startActivity(it);
    }

}
