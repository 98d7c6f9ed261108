/*
 * App-wide Application object that holds shared state and runs a periodic refresh of register
 * data. onCreate records the instance for the static getContext and builds the FCM helper.
 * changeParent must run first to create cf, which the logging in restart, onTerminate and
 * callBackFunction relies on. restart loads memo and team data, builds the register fetcher once,
 * fetches at once and posts syncData. syncData repeats every 60 seconds while isContinue holds;
 * close clears the flag so the chain stops at its next tick.
 */
package com.dradetor.mobile.library.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.dradetor.mobile.library.SubFunction.FCMHelper;
import com.dradetor.mobile.library.SubFunction.GetClinicHourList;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.SubFunction.GetNewsList;
import com.dradetor.mobile.library.SubFunction.GetRegisterTable;
import com.dradetor.mobile.library.SubFunction.GetStopList;
import com.dradetor.mobile.library.data.UserDefaultDeptItem;
import com.dradetor.mobile.library.his.data.HospitalInfoItem;

import java.util.ArrayList;
import java.util.Map;

public class ApplicationShare extends Application implements CommonFunctionCallBack {

    public CommonFunction cf;
    public Map<String, HospitalInfoItem> hospitalInfoItemByCode;
    private boolean isFirstTime;
    private boolean isGotoNextPage;
    private ArrayList<UserDefaultDeptItem> userDeptList;
    private String userDeptString;
    private Handler mHandlerTime;
    private boolean isContinue;
    private FCMHelper fcmHelper;
    public GetClinicHourList getClinicHourList;
    public GetNewsList getNewsList;
    public GetRegisterTable getRegisterTable;
    public GetMemoList getMemoList;
    public GetStopList getStopList;
    /**
     * Set in onCreate; calling getContext before then throws NullPointerException.
     */
    private static Application sApplication;

    public static Context getContext() {
        return sApplication.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        isFirstTime = true;
        isGotoNextPage = true;
        fcmHelper = new FCMHelper(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        cf.nslog("on terminate");
    }


    /**
     * When isContinue is false, this clears every callback and message on the handler, not only
     * itself, and posts nothing more, which ends the loop.
     */
    private final Runnable syncData = new Runnable() {
        @Override
        public void run() {
            if (isContinue) {
                mHandlerTime.postDelayed(this, 60000);
                getRegisterTable.startToGetRegisterData();
            } else {
                mHandlerTime.removeCallbacksAndMessages(null);
            }

        }
    };

    public void restart() {
        cf.nslog("Share is restart");
        // Pending ticks are cleared first so that repeated restart calls leave a single syncData
        // chain instead of stacking a new one each time.
        if (mHandlerTime != null) {
            mHandlerTime.removeCallbacksAndMessages(null);
        }
        isContinue = true;
        if (mHandlerTime == null) {
            // new Handler() binds to the calling thread's Looper, so restart must be called from a
            // thread that has one, such as the main thread.
            mHandlerTime = new Handler();
        }
        if (getMemoList == null) {
            getMemoList = new GetMemoList(this);
        }
        getMemoList.readMemoAndTeam();
        getMemoList.startToGetTeamList(false);
        // Built only on the first restart, from the lists getDocList and getDocListByDept return
        // at that moment; later restarts reuse it.
        if (getRegisterTable == null) {
            getRegisterTable = new GetRegisterTable(this, getMemoList.getDocList(), getMemoList.getDocListByDept());
        }
        getRegisterTable.startToGetRegisterData();
        mHandlerTime.postDelayed(syncData, 60000);
        reloadUserDeptList();
    }

    public void close() {
        isContinue = false;
    }

    @Override
    public void callBackFunction(int code) {

        // Only codes 10042 and 99013 are handled, and both just log; any other code is ignored.
        switch (code) {
            case 10042:
                cf.nslog("Get register list");
                break;
            case 99013:
                cf.nslog("AD is Ready");
                break;
        }
    }

    @Override
    public void callBackFunction(int code, String msg) {

    }

    @Override
    public void callBackFunctionReturn() {

    }

    public void changeParent(String tag, Context context) {
        if (cf == null) {
            cf = new CommonFunction(tag, context);
        } else {
            cf.changeParentFunction(tag, context);
        }
    }


    /**
     * Removes only syncData, and throws NullPointerException if restart has never created the
     * handler.
     */
    public void removeHandle() {
        mHandlerTime.removeCallbacks(syncData);
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }

    public boolean isGotoNextPage() {
        return isGotoNextPage;
    }

    public void setGotoNextPage(boolean mode) {
        isGotoNextPage = mode;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean mode) {
        isContinue = mode;
    }


    public String getUserDeptString() {
        return userDeptString;
    }


    public ArrayList<UserDefaultDeptItem> getUserDeptList() {
        return userDeptList;
    }

    public void reloadUserDeptList() {
        // Reads the newline-separated "deptInfoString" from the "setup" store; a missing value
        // becomes "", which yields an empty list. Blank rows are skipped, rows whose parsed item
        // has a null name are dropped, and each call replaces the list.
        SharedPerferenceHelper sp = new SharedPerferenceHelper(this, "setup");
        userDeptString = sp.getData("deptInfoString");
        if (userDeptString == null) {
            userDeptString = "";
        }
        userDeptList = new ArrayList<>();
        if (userDeptString != null) {
            String[] deptString = userDeptString.split("\n");

            for (String row : deptString) {
                if (row.length() > 0) {
                    UserDefaultDeptItem tmpItem = new UserDefaultDeptItem(row);
                    if (tmpItem.getName() != null) {
                        userDeptList.add(tmpItem);
                    }
                }
            }
        }
    }
}
