/*
 * Shows one patient's bookings, passed in as JSON extras, and lets the user cancel them one at a
 * time. onCreate decodes the patient and the list, and showList turns the list into rows. A tap
 * opens askForCancel, whose confirm button calls cancelBooking; it asks BookingTool to cancel and,
 * on message id "0", drops the item from bookingList and rebuilds the rows. Rows and tap positions
 * are both read from bookingList, so they stay aligned because showList reruns after each change.
 * Lifecycle hooks use share's next-page flag to decide whether leaving the page closes share.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Booking;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingItem;
import com.dradetor.mobile.library.his.data.RegCancelBookingItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.request.BookingTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookings OnLineBookingReaderDataInput found; tapping one offers to cancel it.
 */
public class OnLineBookingList extends CommonFunctionCallBackActivity {

    /**
     * Decoded from the "reg patient item" extra and sent with every cancel request.
     */
    private RegPatientItem regPatientItem;
    /**
     * Kept in the same order as base's rows, so a tapped row's position indexes straight into it.
     */
    private List<BookingItem> bookingList;
    private ListView base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookinglistview);
        // Starts false, so a pause that no navigation handler has flagged stops logging and closes
        // share.
        share.setGotoNextPage(false);
        Gson gson = new Gson();
        // Both extras must hold JSON; showList iterates the decoded list without a null check.
        regPatientItem = gson.fromJson(getIntent().getStringExtra("reg patient item"), RegPatientItem.class);
        // The TypeToken carries the generic element type, so Gson builds BookingItem objects
        // rather than plain maps.
        bookingList = gson.fromJson(getIntent().getStringExtra("booking list"),
                new TypeToken<List<BookingItem>>() {
                }.getType());
        base = findViewById(R.id.base);
        base.setEmptyView(findViewById(R.id.empty));
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askForCancel(bookingList.get(position));
            }
        });
        showList();
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // onUserLeaveHint sets continue to false, so coming back to this page after that restarts
        // share.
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
        // Navigation away sets the flag first, so only an unflagged pause stops logging and closes
        // share.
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
        // RESULT_OK makes OnLineBookingReaderDataInput close as well, back to the menu.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home both leave through backToMenu, which finishes with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            // The superclass is then handed an ordinary key, not back or home, so it does not act
            // on the press a second time.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs only when no navigation set the flag, for example when home was pressed; the page
        // finishes with result 1002, and share is marked not to continue.
        if (!share.isGotoNextPage()) {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }

    private void showList() {
        List<String> rows = new ArrayList<>();
        for (BookingItem item : bookingList) {
            // Each row is the booking's own row text, with its register number on a second line.
            rows.add(item.toRowString() + "\n就診號：" + item.getRegisterNo());
        }
        base.setAdapter(new ArrayAdapter<>(this, R.layout.screenlistitem, R.id.rowText, rows));
    }

    private void askForCancel(final BookingItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("取消掛號");
        builder.setMessage(item.toRowString() + "\n\n是否要取消這筆掛號？");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelBooking(item);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void cancelBooking(final BookingItem item) {
        // The cover stays up until the callback's last step hides it, whether the request
        // succeeded or not.
        showCover("取消掛號", "取消掛號進行中，請稍候。");
        BookingTool.cancelBooking(regPatientItem, item.getRegQueryBookingItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void cancelBookingResult(boolean isSuccess, RegCancelBookingItem result) {
                if (isSuccess) {
                    // MsgId "0" means cancelled; the HIS answer is shown either way.
                    if (result.getMsgId().equals("0")) {
                        // Only a "0" answer drops the item; any other id leaves the list unchanged
                        // while its message is still shown.
                        bookingList.remove(item);
                        showList();
                    }
                    CommonFunction.showAlertDialog(context, "取消掛號回覆", result.getCmsg());
                } else {
                    // Reached when the request itself failed, so there is no answer object to
                    // read.
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                }
                hideCover();
            }
        });
    }
}
