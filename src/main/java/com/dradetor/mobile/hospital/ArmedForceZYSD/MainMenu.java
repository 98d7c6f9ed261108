/*
 * Runs the hospital app's main menu: a list of five image-button rows whose numeric tags pick
 * either a feature screen to launch or a department overlay list shown on top of the menu.
 * `onCreate` loads hospital info behind a loading cover, then asks for permissions, and checks for
 * a flexible in-app update at most once a day. `onStart` shows any stored notification once. The
 * inherited `share` object holds session flags: `setGotoNextPage` decides whether `onPause` calls
 * `share.close()`, and `setContinue` decides whether `onResume` calls `share.restart()`.
 * `nowSelectFunction` records the last tapped menu code and decides which click listener the
 * overlay rows get.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Booking.OnLineBookingSetup;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Function.About;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Function.FansClub;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Function.Floor;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Function.Info;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Function.NewsList;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Function.OnLineClinicHourList;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Function.StopList;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Function.Team;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Register.Register;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Remind.RemindDataList;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Setup.Setup;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.his.data.HospitalInfoItem;
import com.dradetor.mobile.library.his.data.InformationItem;
import com.dradetor.mobile.library.his.request.GetHospitalInfo;
import com.dradetor.mobile.library.his.request.GetInformation;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainMenu extends CommonFunctionCallBackActivity {

    /**
     * Content of the "Cinfo" information item, filled by `loadInformation` and passed to the
     * clinic-hour screen as an extra; empty when the item is missing, its status is not "Y" or its
     * content is null.
     */
    private String Cinfo = "";
    /**
     * Tag code of the last tapped menu button; 0 means none. `ShowSubTable` reads it to choose the
     * row listener, and `callBackFunction` reads it to ignore results for other functions.
     */
    private int nowSelectFunction;
    /**
     * These codes double as button tags, as request codes for launched screens and as result codes
     * checked in `onActivityResult`.
     */
    public static final int MainMenuTypeRegister = 1001; //看診進度
    public static final int MainMenuTypeTimetable = 1004; //門診表
    public static final int MainMenuTypeTeam = 1010; //團隊特色

    /**
     * The department overlay; while it is visible, the back key hides it instead of asking to
     * leave.
     */
    private ListView subFunctionList;
    private ImageButton cancelSecondListViewBtn;
    private ImageView secondListViewTitleIV;
    /**
     * Department names shown in the overlay; a row's position indexes straight into this array, so
     * it must be set before rows are tapped.
     */
    private String[] deptList;

    /**
     * Row tags are the position plus 2000, so subtracting 2000 gives the array index: tag "2003"
     * gives index 3.
     */
    private final View.OnClickListener showLiveDataByDept = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            share.cf.nslog(v.getTag().toString());
            int index = Integer.parseInt(v.getTag().toString()) - 2000;
            // Tapping the first row while the user's department string has fewer than 3 characters
            // offers to open Setup instead of the register screen.
            if (index == 0 && share.getUserDeptString().length() < 3) {
                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                ab.setTitle("訊息提示");
                ab.setMessage("您目前沒有設定常用看診項目，是否切換到系統設定功能內設定經常看診科別？");
                ab.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Setup gets `MainMenuTypeRegister` as its flag and request code 1000.
                        intent.putExtra("Intent.Flag", MainMenuTypeRegister);
                        intent.setClass(MainMenu.this, Setup.class);
                        // Marking a page change before launching keeps `onPause` from closing the
                        // shared session.
                        share.setGotoNextPage(true);
                        share.cf.nslog("Goto next page");
                        startActivityForResult(intent, 1000);
                    }
                });
                ab.setNegativeButton("取消", null);
                ab.show();
            } else {
                showDeptList(index);
            }
        }
    };

    /**
     * Same tag-to-index mapping as above, but opens the clinic timetable for that department.
     */
    private final View.OnClickListener showTimetableByDept = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            share.cf.nslog(v.getTag().toString());
            int index = Integer.parseInt(v.getTag().toString()) - 2000;
            showTimetable(index);
        }
    };

    /**
     * Same tag-to-index mapping, opening the team screen for that department.
     */
    private final View.OnClickListener showTeamByDept = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            share.cf.nslog(v.getTag().toString());
            int index = Integer.parseInt(v.getTag().toString()) - 2000;
            showTeam(index);
        }
    };

    /**
     * Request code for the flexible update flow; `checkPermission` also uses it as its permission
     * request code.
     */
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;

    /**
     * Drawable IDs per menu row, three per row; row i, column j becomes button tag i*3+1001+j.
     */
    private int[][] menuResItems;

    @Override
    protected void onResume() {
        share.cf.nslog(getClass().getSimpleName() + " on resume");
        super.onResume();
        // The continue flag is set before opening department screens, so returning from them skips
        // the restart.
        if (!share.isContinue()) {
            share.restart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Only a launch that set the next-page flag keeps the session open; any other pause, such
        // as leaving the app, closes it.
        if (!share.isGotoNextPage()) {
            share.close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the install listener registered in `onCreate`, so it is not left registered
        // after the activity is gone.
        removeInstallStateUpdateListener();
        share.cf.nslog("destory");
    }

    /**
     * Back and Home both hide the overlay if it is showing; otherwise they ask before leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (subFunctionList.getVisibility() == View.VISIBLE) {
                secondListViewTitleIV.setVisibility(View.INVISIBLE);
                subFunctionList.setVisibility(View.INVISIBLE);
            } else {
                AlertDialog.Builder ab = new AlertDialog.Builder(MainMenu.this);
                ab.setTitle("離開？");
                ab.setMessage("請問是否離開左營總醫院?");
                ab.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears the continue flag and the selection before finishing.
                        share.setContinue(false);
                        nowSelectFunction = 0;
                        finish();
                    }
                });
                ab.setNegativeButton("取消", null);
                ab.show();
            }
            // Replacing the key code keeps the superclass from treating this as a back press and
            // finishing the activity, so leaving happens only through the dialog.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunction(int function) {
        Intent intent = new Intent();
        switch (function) {
            case 10041:
                CommonFunction.showAlertDialog(context, "看診進度", "讀取看診進度失敗，可能是網路問題，請稍候再試。");
                break;
            case 10042:
                if (nowSelectFunction == MainMenuTypeRegister) {
                    if (share.getRegisterTable.getDeptList() != null) {
                        // With more than 3 departments the overlay is shown; with 1 to 3, the
                        // first department opens directly.
                        if (share.getRegisterTable.getDeptList().size() > 3) {
                            share.getRegisterTable.changeParent(this);
                            showDeptListByLife();
                        } else {
                            deptList = share.getRegisterTable.getDeptList().toArray(new String[0]);
                            showDeptList(0);
                        }
                    } else {
                        // With no list, `deptList` is cleared so `showDeptList` sends "no data" to
                        // the register screen.
                        deptList = null;
                        showDeptList(0);
                    }
                }
                break;
            default:
                CommonFunction.showAlertDialog(context, "網路延誤", "目前尚未取得門診相關資訊，請稍候再試!!");
                break;
        }
    }

    private void showDeptListByLife() {
        // `runOnUiThread` makes the overlay updates run on the main thread whichever thread calls
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deptList = share.getRegisterTable.getDeptList().toArray(new String[0]);
                secondListViewTitleIV.setBackgroundResource(R.mipmap.home1401);
                // Rows are built by `ShowSubTable`, which wires each row to the listener for
                // `nowSelectFunction`.
                subFunctionList.setAdapter(new ShowSubTable(context, R.layout.sub_menu_item, deptList));
                cancelSecondListViewBtn.setVisibility(View.VISIBLE);
                secondListViewTitleIV.setVisibility(View.VISIBLE);
                subFunctionList.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showDeptListByTimeTable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the cover shown when the timetable button was tapped.
                hideCover();
                // Department names come from the clinic-hour list replaced on each timetable tap,
                // so the overlay reflects the latest fetch.
                deptList = share.getClinicHourList.getDeptList().toArray(new String[0]);
                secondListViewTitleIV.setBackgroundResource(R.mipmap.home1401);
                subFunctionList.setAdapter(new ShowSubTable(context, R.layout.sub_menu_item, deptList));
                cancelSecondListViewBtn.setVisibility(View.VISIBLE);
                secondListViewTitleIV.setVisibility(View.VISIBLE);
                subFunctionList.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showDeptListByTeam() {
        share.cf.nslog(String.valueOf(share.getMemoList.getDeptList().size()));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCover();
                // Team departments come from the memo list already held by `share`, so no network
                // wait happens here.
                deptList = share.getMemoList.getDeptList().toArray(new String[0]);
                secondListViewTitleIV.setBackgroundResource(R.mipmap.home1401);
                subFunctionList.setAdapter(new ShowSubTable(context, R.layout.sub_menu_item, deptList));
                cancelSecondListViewBtn.setVisibility(View.VISIBLE);
                secondListViewTitleIV.setVisibility(View.VISIBLE);
                subFunctionList.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Points the common helper back at this activity's context after returning from another
        // screen.
        share.cf.changeParentFunction(getPackageName(), context);
        share.cf.nslog("Get at mainmenu");
        switch (resultCode) {
            case MainMenuTypeRegister:
                share.getRegisterTable.changeParent(this);
                nowSelectFunction = 0;
                break;
            case 1002:
                cancelSecondListViewBtn.setVisibility(View.INVISIBLE);
                secondListViewTitleIV.setVisibility(View.INVISIBLE);
                subFunctionList.setVisibility(View.INVISIBLE);
                share.setContinue(false);
                nowSelectFunction = 0;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before `setContentView`; Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainmenu);

        // Starting with the flag cleared means pausing the menu closes the session unless a launch
        // sets the flag.
        share.setGotoNextPage(false);
        nowSelectFunction = 0;

        // 子功能列表
        subFunctionList = findViewById(R.id.secondListView);
        secondListViewTitleIV = findViewById(R.id.secondListViewTitleIV);
        cancelSecondListViewBtn = findViewById(R.id.cancelSecondListViewBtn);

        // Five rows of three buttons, so tags run 1001 to 1015.
        menuResItems = new int[][]{
                //第一列
                {R.drawable.home0100, R.drawable.home0200, R.drawable.home0300},
                //第二列
                {R.drawable.home0400, R.drawable.home0500, R.drawable.home1500},
                //第三列
                {R.drawable.home0600, R.drawable.home0700, R.drawable.home1600},
                //第四列
                {R.drawable.home0800, R.drawable.home0900, R.drawable.home1000},
                //第五列
                {R.drawable.home1100, R.drawable.home1200, R.drawable.home1300},
        };

        ListView functionList = findViewById(R.id.functionList);

        MainMenuListAdapter adapter = new MainMenuListAdapter();
        functionList.setAdapter(adapter);

        // The cover stays until the hospital info request returns.
        showCover("", getString(R.string.data_loading_msg));

        //取得醫院的重要資訊列表
        GetHospitalInfo.getData(new GetHospitalInfo.Callback() {
            @Override
            public void result(boolean isSuccess, Map<String, HospitalInfoItem> itemMap) {
                // On both success and failure, the cover is hidden and the permission check runs,
                // so the permission prompt never overlaps the loading cover.
                hideCover();
                if (isSuccess) {
                    share.hospitalInfoItemByCode = itemMap;
                } else {
                    CommonFunction.showAlertDialog(context, "發生問題", "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                }
                checkPermission();
            }
        });

        //目前只有彈性更新支援
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        // DOWNLOADED offers to install and INSTALLED unregisters the listener. DOWNLOADING shows
        // progress: 2,500,000 of 10,000,000 bytes gives 0.25*100, shown as "25.00". Because the
        // division is in float, a total of 0 gives NaN or Infinity rather than an exception.
        installStateUpdatedListener = state -> {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                removeInstallStateUpdateListener();
            } else if (state.installStatus() == InstallStatus.DOWNLOADING) {
                long bytesDownloaded = state.bytesDownloaded();
                long totalBytesToDownload = state.totalBytesToDownload();
                Toast.makeText(getApplicationContext(), String.format("更新版本下載中 %.2f", (((float) bytesDownloaded) / totalBytesToDownload) * 100.0), Toast.LENGTH_LONG).show();
            }
        };
        appUpdateManager.registerListener(installStateUpdatedListener);

        SharedPreferences settings = context.getSharedPreferences("Update", Activity.MODE_PRIVATE);
        // A missing timestamp reads as 0, so the first run always checks.
        long NoThinkTime = settings.getLong("NoThinkTime", 0);
        // 1000*60*60*24 = 86,400,000 ms; an update check runs only if more than this has passed
        // since the stored time.
        long checkStep = 1000 * 60 * 60 * 24; //檢查間隔1天
        if (System.currentTimeMillis() - NoThinkTime > checkStep) {
            checkUpdate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the helper's logging, then points the helper at this activity.
        share.cf.startLog("MHKCK85FQQX8VRXBNWZN");
        share.cf.changeParentFunction(getPackageName(), this);

        final SharedPerferenceHelper userList = new SharedPerferenceHelper(this, "UserInfo.ini");
        share.cf.nslog(userList.getData("notification"));
        // The stored notification is "date#memo#title". The literal string "null" marks it as
        // already shown, and only a value with exactly 3 parts is displayed.
        String mes = userList.getData("notification");
        if (mes != null && !mes.equals("null")) {
            String[] info = mes.split("#");
            if (info.length == 3) {
                // The parts map in order to the date, memo and title views; only the date gets a
                // label prefix.
                info[0] = "發佈日期:" + info[0];
                final Dialog notificationDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
                notificationDialog.setContentView(R.layout.notification_view);
                // The transparent window background lets the layout's own shape show over the
                // full-screen, no-title theme.
                notificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                int[] ResId = {R.id.date, R.id.memo, R.id.title};
                for (int i = 0; i < 3; i++) {
                    TextView tmp = notificationDialog.findViewById(ResId[i]);
                    tmp.setText(info[i]);
                }
                Button dissmiss = notificationDialog.findViewById(R.id.dissmiss);
                dissmiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Storing "null" keeps the same notification from showing on the next
                        // start.
                        userList.saveItTo("notification", "null");
                        notificationDialog.dismiss();
                    }
                });

                notificationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Also clears the notification when the dialog is dismissed by the back
                        // key rather than the button.
                        userList.saveItTo("notification", "null");
                    }
                });

                notificationDialog.show();
            }
        }
    }

    //所有功能按鈕監聽
    public void allFunctionkButtonlistener(View v) {
        Log.d("sam", String.valueOf(v.getTag()));
        Intent intent = new Intent();
        nowSelectFunction = Integer.parseInt(String.valueOf(v.getTag()));
        // Detaches this activity from the register table first; only the register case re-attaches
        // it.
        share.getRegisterTable.changeParent(null);
        boolean changePage = true;
        switch (nowSelectFunction) {
            case MainMenuTypeRegister: //看診進度
                // With progress data already loaded, more than 3 departments show the overlay and
                // fewer open the register screen directly.
                if (share.getRegisterTable.isGetInternetData()) {
                    if (share.getRegisterTable.getDeptList().size() > 3) {
                        share.getRegisterTable.changeParent(this);
                        showDeptListByLife();
                    } else {
                        deptList = share.getRegisterTable.getDeptList().toArray(new String[0]);
                        showDeptList(1);
                    }
                } else {
                    // Without data, reports the failure and starts a new fetch.
                    CommonFunction.showAlertDialog(MainMenu.this, "看診進度", "讀取看診進度失敗，可能是網路問題，請稍候再試。");
                    share.getRegisterTable.startToGetRegisterData();
                }
                changePage = false;
                break;
            case 1002: //線上掛號
                intent.setClass(this, OnLineBookingSetup.class);
                break;
            case 1003:
                intent.setClass(this, OnLineBookingReaderDataInput.class);
                break;
            case MainMenuTypeTimetable://看診資訊
                showCover("門診資訊", "等待最新門診表資訊");
                // A fresh clinic-hour fetch replaces the shared list on every tap. Success chains
                // into `loadInformation`, and failure alerts and hides the cover.
                share.getClinicHourList = new GetClinicHourList();
                share.getClinicHourList.getData(new GetClinicHourList.Callback() {
                    @Override
                    public void result(boolean isSuccess) {
                        if (isSuccess) {
                            loadInformation();
                        } else {
                            CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。");
                            hideCover();
                        }
                    }
                });
                changePage = false;
                break;
            case 1005:
                intent.setClass(this, RemindDataList.class);
                break;
            case 1006://停診公告
                intent.setClass(this, StopList.class);
                break;
            case 1007://醫院最新消息
                intent.setClass(this, NewsList.class);
                break;
            case 1008: //聯絡我們
                // Dials the operator number from the memo list; no screen is launched.
                share.cf.callThePhone(share.getMemoList.getMemo("operator"), "左營醫院總機");
                changePage = false;
                break;
            case 1009://關於 App
                intent.setClass(this, About.class);
                break;
            case MainMenuTypeTeam://團隊特色
                showDeptListByTeam();
                changePage = false;
                break;
            case 1011://院內地圖
                intent.setClass(this, Floor.class);
                break;
            case 1012://院外地圖
                intent.setClass(this, com.dradetor.mobile.hospital.ArmedForceZYSD.Function.Map.class);
                break;
            case 1013:
                intent.setClass(this, FansClub.class);
                break;
            case 1014:
                intent.setClass(this, Setup.class);
                break;
            // Code 2005 only hides the overlay.
            case 2005:
                cancelSecondListViewBtn.setVisibility(View.INVISIBLE);
                secondListViewTitleIV.setVisibility(View.INVISIBLE);
                subFunctionList.setVisibility(View.INVISIBLE);
                changePage = false;
                break;
            default:
                intent.setClass(this, Info.class);
                break;
        }
        // Only cases that set a target class launch a screen, using the button tag as the request
        // code.
        if (changePage) {
            share.setGotoNextPage(true);
            share.cf.nslog("Goto next page");
            startActivityForResult(intent, nowSelectFunction);
        }
    }

    public void showDeptList(int index) {
        // Setting the continue flag keeps `onResume` from restarting the session when this screen
        // returns.
        share.setContinue(true);
        Intent intent = new Intent();
        intent.setClass(this, Register.class);
        if (deptList == null) {
            intent.putExtra("type", "no data");
        } else {
            // Sends the selected department name; a null list sends "no data" instead.
            intent.putExtra("type", deptList[index]);
        }
        startActivityForResult(intent, 0);
    }

    public void showTimetable(int index) {
        share.cf.nslog(deptList[index]);
        share.setContinue(true);
        Intent intent = new Intent();
        intent.setClass(this, OnLineClinicHourList.class);
        intent.putExtra("type", deptList[index]);
        // The timetable screen gets the department and the latest `Cinfo` text read in
        // `loadInformation`.
        intent.putExtra("Cinfo", Cinfo);
        startActivityForResult(intent, 0);
    }

    public void showTeam(int index) {
        share.cf.nslog(deptList[index]);
        share.setContinue(true);
        Intent intent = new Intent();
        intent.setClass(this, Team.class);
        intent.putExtra("type", deptList[index]);
        startActivityForResult(intent, 0);
    }

    private void loadInformation() {
        // If "Creg" has status "Y", its memo dialog is shown first and the department list only
        // after OK. Otherwise the list shows at once. `Cinfo` is updated after the list is posted,
        // which works because it is read only when a row is tapped.
        GetInformation.getData(new GetInformation.Callback() {
            @Override
            public void result(boolean isSuccess, HashMap<String, InformationItem> itemMap) {
                if (isSuccess) {
                    InformationItem Creg = itemMap.get("Creg");
                    if (Creg != null) {
                        if (Creg.getApiStatus().equals("Y")) {
                            showBookingMemo(Creg);
                        } else {
                            showDeptListByTimeTable();
                        }
                    } else {
                        showDeptListByTimeTable();
                    }
                    Cinfo = "";
                    InformationItem cInfo = itemMap.get("Cinfo");
                    if (cInfo != null && cInfo.getApiStatus().equals("Y")) {
                        if (cInfo.getiContent() != null) {
                            Cinfo = cInfo.getiContent();
                        }
                    }
                } else {
                    showDeptListByTimeTable();
                }
                // Runs after the list or memo is posted, so the cover is hidden on every path,
                // including failure.
                hideCover();
            }
        });
    }

    private void showBookingMemo(InformationItem item) {
        // The dialog cannot be cancelled, so the list appears only through its button; the content
        // is rendered as HTML.
        new AlertDialog.Builder(context).setTitle("")
                .setMessage(Html.fromHtml(item.getiContent()))
                .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showDeptListByTimeTable();
                    }
                }).setCancelable(false).show();
    }

    private void checkUpdate() {
        // Starts a flexible update when one is available and allowed. If an update was already
        // downloaded, it offers the install instead.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                startUpdateFlow(appUpdateInfo);
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate();
            }
        });
    }

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, FLEXIBLE_APP_UPDATE_REQ_CODE);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch of the update flow is only printed; nothing retries until the next
            // daily check.
            e.printStackTrace();
        }
    }

    private void popupSnackBarForCompleteUpdate() {
        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(this);
        b.setMessage("新版本App已經下載完成，請更新");
        b.setNeutralButton("我要安裝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (appUpdateManager != null) {
                    // Marks a page change so the pause caused by installing skips `share.close()`.
                    share.setGotoNextPage(true);
                    appUpdateManager.completeUpdate();
                }
            }
        });
        // The second button only closes the prompt; the listener prompts again on a later
        // DOWNLOADED state.
        b.setPositiveButton("不用了", null);
        b.show();
    }

    private void removeInstallStateUpdateListener() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    /**
     * On Android 13 and later, asks for both calling and notification permissions. If both are
     * missing, both are requested with a combined rationale. If one is missing, the request
     * narrows to that one. Earlier versions ask only for calling. When everything needed is
     * granted, it returns without a request.
     */
    private void checkPermission() {
        String[] perms = null;
        String rationale = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
            if (EasyPermissions.hasPermissions(this, perms)) {
                return;
            } else {
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) && !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    rationale = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    rationale = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                    perms = new String[]{Manifest.permission.CALL_PHONE};
                } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    rationale = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                    perms = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                }
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, FLEXIBLE_APP_UPDATE_REQ_CODE, perms)
                                .setRationale(rationale)
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build());
            }
        } else {
            perms = new String[]{Manifest.permission.CALL_PHONE};
            if (EasyPermissions.hasPermissions(this, perms)) {
                return;
            } else {
                rationale = "App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, FLEXIBLE_APP_UPDATE_REQ_CODE, perms)
                                .setRationale(rationale)
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build());
            }
        }
    }

    /**
     * One list row per row of `menuResItems`; all item IDs are 0.
     */
    public class MainMenuListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuResItems.length;
        }

        @Override
        public Object getItem(int i) {
            return menuResItems[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh view is inflated each time, because buttons are found by the string tags
            // "1001" to "1003" and then re-tagged with integers, so a reused view would no longer
            // match.
            View v = getLayoutInflater().inflate(R.layout.mainmenu_item, viewGroup, false);
            int[] list = menuResItems[i];
            for (int j = 0; j < list.length; j++) {
                ImageButton imageButton = v.findViewWithTag(String.valueOf(j + 1001));
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setBackgroundResource(list[j]);
                // Stores the integer menu code; `allFunctionkButtonlistener` reads it back through
                // `String.valueOf`.
                imageButton.setTag(i * 3 + 1001 + j);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allFunctionkButtonlistener(v);
                    }
                });
            }

            return v;
        }
    }

    /**
     * Overlay rows, one department name each.
     */
    public class ShowSubTable extends ArrayAdapter<String> {
        public ShowSubTable(Context context, int id, String[] data) {
            super(context, id, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.sub_menu_item, parent, false);
            ImageButton btm = v.findViewById(R.id.btm);
            // The row listener follows the selected function; any other value leaves the row
            // without a click listener.
            switch (nowSelectFunction) {
                case MainMenuTypeRegister:
                    btm.setOnClickListener(showLiveDataByDept);
                    break;
                case MainMenuTypeTimetable:
                    btm.setOnClickListener(showTimetableByDept);
                    break;
                case MainMenuTypeTeam:
                    btm.setOnClickListener(showTeamByDept);
                    break;
                default:
                    break;
            }
            // The position plus 2000 is what the row listeners subtract to recover the index.
            btm.setTag(String.valueOf(position + 2000));

            TextView btmTextTV = v.findViewById(R.id.btmText);
            // Longer names get smaller text: more than 8 characters uses 14sp, 6 to 8 uses 16sp,
            // and 5 or fewer uses 18sp, so a 6-character name gets 16sp.
            if (getItem(position).length() > 8) {
                btmTextTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (getItem(position).length() > 5) {
                btmTextTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                btmTextTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            btmTextTV.setTypeface(null, Typeface.BOLD);
            SpannableString ss = SpannableString.valueOf(getItem(position));
            // A bold span is applied over the whole text in addition to the bold typeface.
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
            btmTextTV.setText(ss);
            return v;
        }
    }
}
