/*
 * Shows the list of doctors' stopped or substituted clinic sessions, filtered by one department or
 * one doctor. onCreate shows a cancellable progress dialog and starts the shared GetStopList
 * loading with this activity as its callback target. callBackFunction then receives a status code,
 * and on 10073 draws the list for the current filter, which starts as department "所有科別". The two
 * filter buttons open a picker whose choice sets byDept and keyName and redraws the list.
 * Cancelling the progress dialog returns to the menu with result 1001.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.SubFunction.GetStopList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.StopDataItem;

import java.util.ArrayList;

/*
快速查詢已經停代診醫生的畫面
 */

public class StopList
        extends CommonFunctionCallBackActivity {
    /**
     * Progress dialog shown while the stop list loads; dismissed by cancel or by callBackFunction.
     */
    private ProgressDialog statusShower;
    private ArrayList<StopDataItem> list;
    private ApplicationShare share;
    private Context context;
    /**
     * True selects the by-department map in showSelectData, false the by-doctor map.
     */
    private boolean byDept;
    /**
     * Department or doctor name used as the lookup key into the chosen map.
     */
    private String keyName;
    private ListView base;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, since window features must be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stoplist);
        share = (ApplicationShare) getApplication();
        share.setGotoNextPage(false);
        context = this;
        byDept = true;
        keyName = "所有科別";
        base = findViewById(R.id.base);
        // Cancelable with a cancel listener, so dismissing it with back calls cancel() and leaves
        // the screen.
        statusShower = ProgressDialog.show(
                this,
                "",
                "停代診資訊載入中...",
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        statusShower.setCanceledOnTouchOutside(false);
        // Reuses the loader held by the application if one already exists, and creates it
        // otherwise.
        if (share.getStopList == null) {
            share.getStopList = new GetStopList();
        }
        share.getStopList.startGetStopList(this);
    }

    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();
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
        // Leaving without a planned page change stops logging and closes the shared session.
        if (!share.isGotoNextPage()) {
            share.cf.stopLog();
            share.close();
        }
    }

    // 返回首頁
    public void returnToMenu(View v) {
        backToMenu();
    }

    private void backToMenu() {
        share.setGotoNextPage(true);
        // Result 1001 is set on every return to the menu, including after the load is cancelled.
        setResult(1001);
        finish();
    }

    /**
     * Run when the progress dialog is cancelled; closes it and returns to the menu.
     */
    protected void cancel(boolean mayInterrupt) {
        statusShower.dismiss();
        backToMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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


    public void callBackFunction(int action) {
        super.callBackFunction(action);
        // The progress dialog is closed before any result code is handled.
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
        switch (action) {
            case 10071:  // NETWORK_BROKEN:
                share.cf.showAlertDialog(context, "網路問題", "請檢查網路連線是否可以使用並離開程式重新再試!!", 999);
                break;
            case 10073:  // NETWORKCONDITION_GOOD:
                if (statusShower != null
                        && statusShower.isShowing()) {
                    statusShower.dismiss();
                }
                // showSelectData changes buttons and the list adapter, so it runs on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showSelectData();
                    }
                });
                break;
            // Any code other than 10071 and 10073 shows a generic error alert.
            default:
                share.cf.showAlertDialog(context, "錯誤", "發生異常，請稍候再試!!", 999);
                break;
        }

    }

    public void changeButtonlistener(View v) {
        // The department picker is used when the department button was pressed; any other view
        // opens the doctor picker.
        if (v.getId() == R.id.byDept) {
            byDept = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("請選擇要查詢的停代診科別名稱");
            builder.setItems(
                    share.getStopList.getDeptNameList(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The chosen index is mapped back through getDeptNameList(), which
                            // must return names in the order the picker shows.
                            keyName = share.getStopList.getDeptNameList()[item];
                            showSelectData();
                        }
                    });
            AlertDialog sdDialog = builder.create();
            sdDialog.show();
        } else {
            byDept = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("請選擇要查詢的停代診醫師姓名");
            builder.setItems(
                    share.getStopList.getDoctorNameList(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            // The chosen index is mapped back through getDoctorNameList() in the
                            // order the picker shows.
                            keyName = share.getStopList.getDoctorNameList()[item];
                            showSelectData();
                        }
                    });
            AlertDialog sdDialog = builder.create();
            sdDialog.show();
        }
    }

    public void showSelectData() {
        // The chosen filter's button shows keyName, and the other button is reset to its "all"
        // label.
        if (byDept) {
            ((Button) findViewById(R.id.byDept)).setText(keyName);
            ((Button) findViewById(R.id.byDoctor)).setText("所有醫師");
            list = share.getStopList.getStopListByDept().get(keyName);
        } else {
            ((Button) findViewById(R.id.byDept)).setText("所有科別");
            ((Button) findViewById(R.id.byDoctor)).setText(keyName);
            list = share.getStopList.getStopListByDoctor().get(keyName);
        }
        base.setAdapter(new MyCustomAdapter(this, R.layout.stopitem, list));
    }

    public class MyCustomAdapter
            extends ArrayAdapter<StopDataItem> {

        /**
         * The same list passed to the superclass, read by position in getView.
         */
        ArrayList<StopDataItem> list;

        public MyCustomAdapter(StopList context, int textViewResourceId,
                               ArrayList<StopDataItem> objects) {
            super(context, textViewResourceId, objects);
            list = objects;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater layoutInflater = getLayoutInflater();
            // A new row is inflated on every call, so convertView is never reused.
            convertView = layoutInflater.inflate(R.layout.stopitem, parent, false);
            StopDataItem stopItem = list.get(position);
            // The stopitem layout's fields are found by the string tags "2001" to "2005", holding
            // department, date, time, name and memo.
            TextView tv = convertView.findViewWithTag("2001");
            tv.setText(stopItem.getDept());
            tv = convertView.findViewWithTag("2002");
            tv.setText(stopItem.getDate());
            tv = convertView.findViewWithTag("2003");
            tv.setText(stopItem.getTime());
            tv = convertView.findViewWithTag("2004");
            tv.setText(stopItem.getName());
            tv = convertView.findViewWithTag("2005");
            tv.setText(stopItem.getMemo());
            return convertView;

        }

    }

}
