/*
 * Lists the booking reminders held by a RemindHelper built on the "RemindPlst" preferences, and
 * lets the user delete or add them. showList reads getAllremind each time, and a tapped row
 * indexes that same list. Rows and taps therefore stay aligned only while showList reruns after
 * every change. addRemind opens the booking query page in reminder mode for a result; when that
 * page returns, onActivityResult rereads the stored list and redraws it. A confirmed delete goes
 * through remindListRemove and then redraws.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Remind;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.BookingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 掛號提醒: the stored reminders; the bookings a query finds are added, a tapped one is deleted.
 */
public class RemindDataList extends CommonFunctionCallBackActivity {

    private RemindHelper remindHelper;
    private ListView base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reminddatalist);
        share.setGotoNextPage(false);
        // The token is read with the string "null" as its default, so RemindHelper always receives
        // a non-null value.
        String token = context.getSharedPreferences("RemindPlst", MODE_PRIVATE).getString("token", "null");
        remindHelper = new RemindHelper(token, context, "RemindPlst");
        base = findViewById(R.id.base);
        base.setEmptyView(findViewById(R.id.empty));
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes getAllremind directly; this holds because showList built
                // the rows from that list in the same order.
                askForRemove(remindHelper.getAllremind().get(position));
            }
        });
        showList();
    }

    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
        // onUserLeaveHint sets continue to false, so coming back after that restarts share.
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
            // The superclass then sees an ordinary key rather than back or home, so it does not
            // act on the press again.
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
     * Opens the booking query; the bookings it finds are stored by its own RemindHelper.
     */
    public void addRemind(View v) {
        Intent intent = new Intent();
        intent.setClass(this, OnLineBookingReaderDataInput.class);
        intent.putExtra(OnLineBookingReaderDataInput.IS_FROM_REMIND, true);
        share.setGotoNextPage(true);
        // Request code 1005 is not checked on return; onActivityResult acts on every result.
        startActivityForResult(intent, 1005);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back on this page, the flag returns to false so that later pauses close share again.
        share.setGotoNextPage(false);
        // Whatever the query page answers, the list is read again from the preferences it wrote.
        remindHelper.remindListReader();
        showList();
    }

    private void showList() {
        List<String> rows = new ArrayList<>();
        for (BookingItem item : remindHelper.getAllremind()) {
            // Same row layout as the booking list: the row text, then the register number on a
            // second line.
            rows.add(item.toRowString() + "\n就診號：" + item.getRegisterNo());
        }
        base.setAdapter(new ArrayAdapter<>(this, R.layout.screenlistitem, R.id.rowText, rows));
    }

    private void askForRemove(final BookingItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("刪除提醒");
        builder.setMessage(item.toRowString() + "\n\n是否要刪除這筆掛號提醒？");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removal goes through the helper, and the rows are then rebuilt so positions
                // match the shorter list.
                remindHelper.remindListRemove(item);
                showList();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
