/*
 * Lets the user pick a clinic slot and carries it to the data-entry page. onCreate loads the
 * timetable through a new GetClinicHourList stored on share, then opens the department chooser.
 * selectDept and selectDoctor narrow the choice, and showSlots fills deptItems, sorted by day and
 * shift; deptItems backs both the rows and the tap positions. A tapped slot goes to
 * targetBookingItem. checkBooking then asks BookingTool for its number, confirmBooking shows the
 * message, and gotoDataInputPage sends slot and number as JSON extras. deptName carries the chosen
 * department between the choosers and showSlots.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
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
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * 線上掛號: the bookable slots (not full, not today) of one department or doctor; a tapped slot goes
 * the way OnLineClinicHourList's does: its number, the confirmation, then OnLineBookingSetupDataInput.
 */
public class OnLineBookingSetup extends CommonFunctionCallBackActivity {

    private ListView base;
    private Button deptButton, doctorButton;
    /**
     * Null until a department or doctor is chosen; while it is null, selectDoctor offers doctors
     * from every department.
     */
    private String deptName;
    /**
     * Final and refilled in place, in the same order as base's rows, so a tap's position picks the
     * slot directly.
     */
    private final List<BookingItem> deptItems = new ArrayList<>();
    private BookingItem targetBookingItem;
    /**
     * Set only by a successful number query, and read with targetBookingItem when the data-entry
     * page opens.
     */
    private RegNoItem targetRegNoItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookingsetup);
        share.setGotoNextPage(false);
        deptButton = findViewById(R.id.deptButton);
        doctorButton = findViewById(R.id.doctorButton);
        base = findViewById(R.id.base);
        base.setEmptyView(findViewById(R.id.empty));
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the query so that the callback and the later confirm step can
                // reach the chosen slot.
                targetBookingItem = deptItems.get(position);
                checkBooking();
            }
        });

        showCover("門診資訊", "等待最新門診表資訊");
        // A fresh GetClinicHourList replaces any earlier one on share, so every list read below
        // comes from this load.
        share.getClinicHourList = new GetClinicHourList();
        share.getClinicHourList.getData(new GetClinicHourList.Callback() {
            @Override
            public void result(boolean isSuccess) {
                // The cover comes down first whatever the result; on success the department
                // chooser opens straight away.
                hideCover();
                if (isSuccess) {
                    selectDept(null);
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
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
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    public void returnToMenu(View v) {
        backToMenu();
    }

    private void backToMenu() {
        share.setGotoNextPage(true);
        setResult(1001);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    /**
     * Offers the departments that have bookable slots.
     */
    public void selectDept(View v) {
        // Returns at once until the timetable has loaded, so the buttons do nothing before then.
        List<BookingItem> all = share.getClinicHourList.getBookingItemListForOnlineBooking();
        // null until the timetable has been loaded
        if (all == null) {
            return;
        }
        // A TreeSet drops repeated departments and sorts the names, so each department is listed
        // once, in sorted order.
        TreeSet<String> names = new TreeSet<>();
        for (BookingItem item : all) {
            names.add(item.getDeptName());
        }
        final String[] deptNames = names.toArray(new String[0]);
        // With no department at all, the empty view's text says so and no dialog opens.
        if (deptNames.length == 0) {
            ((TextView) base.getEmptyView()).setText("目前沒有可以線上掛號的門診");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("請選擇掛號科別");
        builder.setItems(deptNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Picking a department resets the doctor button and passes null, so showSlots
                // lists the whole department.
                deptName = deptNames[which];
                doctorButton.setText("請選擇醫師");
                showSlots(null);
            }
        });
        builder.show();
    }

    /**
     * Offers the doctors (of the chosen department, if any) that have bookable slots.
     */
    public void selectDoctor(View v) {
        final List<BookingItem> all = share.getClinicHourList.getBookingItemListForOnlineBooking();
        if (all == null) {
            return;
        }
        List<String> doctors = new ArrayList<>();
        // Doctors keep the order of GetClinicHourList's doctor list. Each is offered only if at
        // least one bookable slot matches, within deptName when one is set; break adds each doctor
        // once.
        for (String doctor : share.getClinicHourList.getDoctorList()) {
            for (BookingItem item : all) {
                if (doctor.equals(doctorName(item)) && (deptName == null || deptName.equals(item.getDeptName()))) {
                    doctors.add(doctor);
                    break;
                }
            }
        }
        final String[] doctorNames = doctors.toArray(new String[0]);
        if (doctorNames.length == 0) {
            ((TextView) base.getEmptyView()).setText("目前沒有可以線上掛號的門診");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("請選擇醫師");
        builder.setItems(doctorNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The department is taken from the slots whose formatted name matches, so choosing
                // a doctor first also sets deptName before showSlots runs.
                for (BookingItem item : all) {
                    if (doctorNames[which].equals(doctorName(item))) {
                        deptName = item.getDeptName();
                    }
                }
                doctorButton.setText(doctorNames[which]);
                showSlots(doctorNames[which]);
            }
        });
        builder.show();
    }

    // as GetClinicHourList's doctor list names them
    private static String doctorName(BookingItem item) {
        // Department A and doctor B give "A B 醫師"; because the department is part of the name,
        // doctors with one name in two departments stay apart.
        return String.format("%s %s 醫師", item.getDeptName(), item.getDocName());
    }

    /**
     * Lists the chosen department's slots, only the doctor's when one is given, in date and shift
     * order.
     */
    private void showSlots(String doctor) {
        // deptName is set by now, whichever chooser led here.
        deptButton.setText("科別：" + deptName);
        deptItems.clear();
        for (BookingItem item : share.getClinicHourList.getBookingItemListForOnlineBooking()) {
            if (item.getDeptName().equals(deptName) && (doctor == null || doctor.equals(doctorName(item)))) {
                deptItems.add(item);
            }
        }
        // Sorts by day index, then by time within a day: slots (day 2, time 1), (day 1, time 3),
        // (day 1, time 1) come out as (1,1), (1,3), (2,1).
        Collections.sort(deptItems, new Comparator<BookingItem>() {
            @Override
            public int compare(BookingItem a, BookingItem b) {
                int byDay = Integer.compare(a.getDayIndex(), b.getDayIndex());
                return byDay != 0 ? byDay : Integer.compare(a.getTime(), b.getTime());
            }
        });
        List<String> rows = new ArrayList<>();
        for (BookingItem item : deptItems) {
            rows.add(item.toRowString());
        }
        // A new adapter over rows built in deptItems order keeps each row position equal to its
        // slot's index.
        base.setAdapter(new ArrayAdapter<>(this, R.layout.screenlistitem, R.id.rowText, rows));
    }

    // As OnLineClinicHourList: the number the slot would get, then "掛號回覆".
    private void checkBooking() {
        showCover("讀取中", "等待該門診掛號資訊");
        final ScheduleItem scheduleItem = targetBookingItem.getScheduleItem();
        BookingTool.queryRegNo(scheduleItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryRegNoResult(boolean isSuccess, RegNoItem item) {
                if (isSuccess) {
                    // Id "0" means a number was given; any other id shows the answer's own message
                    // and leaves the user on the list.
                    if (item.getMsgId().equals("0")) {
                        targetRegNoItem = item;
                        // The hospital name for the message is looked up in share by the slot's
                        // hospital code.
                        HospitalInfoItem hInfoItem = share.hospitalInfoItemByCode.get(scheduleItem.getsHcode());
                        confirmBooking(scheduleItem.getBookingMsg(hInfoItem.gethCname(), item.getdNo()));
                    } else {
                        CommonFunction.showAlertDialog(context, "", item.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                }
                hideCover();
            }
        });
    }

    private void confirmBooking(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("掛號回覆");
        builder.setMessage(message);
        // Only this button goes on; the negative one just closes the dialog and leaves the slot
        // unbooked.
        builder.setNeutralButton("確定掛號", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoDataInputPage();
            }
        });
        builder.setNegativeButton("放棄掛號", null);
        builder.show();
    }

    private void gotoDataInputPage() {
        Intent it = new Intent();
        Gson gson = new Gson();
        it.setClass(context, OnLineBookingSetupDataInput.class);
        // Slot and number travel as JSON strings under the data-entry page's own extra keys.
        it.putExtra(OnLineBookingSetupDataInput.BOOKING_ITEM, gson.toJson(targetBookingItem));
        it.putExtra(OnLineBookingSetupDataInput.REG_NO_ITEM, gson.toJson(targetRegNoItem));
        // Set before startActivity so that the pause this causes does not close share.
        share.setGotoNextPage(true);
        startActivity(it);
    }
}
