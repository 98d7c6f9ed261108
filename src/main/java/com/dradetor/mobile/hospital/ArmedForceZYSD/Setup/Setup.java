/*
 * Manages the saved users and the usual departments stored in the "setup" preferences.
 * showUserList parses the "userInfoString" entry line by line into masked rows, and showDeptText
 * joins the names in share's department list. Both run on create, and the user list runs again
 * when SetupAddNewDataInput returns 1. selectDept merges the team memo's departments with the
 * progress table's and pre-checks those already saved. On confirm it writes the checked ones back,
 * has share reload them and refreshes the text. share's next-page flag decides whether a pause
 * closes share.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.UserDefaultDeptItem;
import com.dradetor.mobile.library.data.UserInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 系統設定: the saved users (added through SetupAddNewDataInput) and the usual departments, kept
 * as "deptInfoString" rows in the "setup" preferences.
 */
public class Setup extends CommonFunctionCallBackActivity {

    private ListView userListView;
    private TextView deptText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Here the feature is requested even before super.onCreate; what matters is that it comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
        share.setGotoNextPage(false);
        userListView = findViewById(R.id.base);
        userListView.setEmptyView(findViewById(R.id.empty));
        deptText = findViewById(R.id.deptText);
        showUserList();
        showDeptText();
        // Opened from the clinic progress prompt, the department chooser comes up at once.
        if (getIntent().getIntExtra("Intent.Flag", 0) == MainMenu.MainMenuTypeRegister) {
            selectDept(null);
        }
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
        share.cf.startLog("YOUR_FLURRY_API_KEY");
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

    public void returnToMenu(View view) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        share.setGotoNextPage(false);
        // SetupAddNewDataInput answers 1 when it saved a verified user.
        if (resultCode == 1) {
            // Any other result code leaves the shown list as it is.
            showUserList();
        }
    }

    public void addUser(View view) {
        Intent intent = new Intent();
        intent.setClass(this, SetupAddNewDataInput.class);
        share.setGotoNextPage(true);
        // Request code 1 is not read back; only the result code decides whether the list
        // refreshes.
        startActivityForResult(intent, 1);
    }

    private void showUserList() {
        List<String> rows = new ArrayList<>();
        String userInfoString = new SharedPerferenceHelper(context, "setup").getData("userInfoString");
        if (userInfoString != null) {
            // Entries are separated by newlines; lines of ten characters or fewer, such as an
            // empty tail after a final newline, are skipped rather than parsed.
            for (String line : userInfoString.split("\n")) {
                if (line.length() > 10) {
                    UserInfo info = new UserInfo(line);
                    // Only the name appears in full; the ID and birthday go through UserInfo's
                    // hiding formatters.
                    rows.add(info.getUserName() + "  " + info.toHideUserIDString() + "  " + info.toHideBirthdayString());
                }
            }
        }
        userListView.setAdapter(new ArrayAdapter<>(this, R.layout.screenlistitem, R.id.rowText, rows));
    }

    private void showDeptText() {
        StringBuilder builder = new StringBuilder();
        for (UserDefaultDeptItem item : share.getUserDeptList()) {
            // A separator goes before every name but the first, so A, B and C become "A、B、C".
            builder.append(builder.length() > 0 ? "、" : "").append(item.getName());
        }
        deptText.setText(builder.length() > 0 ? builder.toString() : "尚未設定");
    }

    /**
     * Offers the department names of the team memo and of the clinic progress table; the checked
     * ones are saved and read back by share.reloadUserDeptList.
     */
    public void selectDept(View view) {
        // The LinkedHashSet keeps the memo's names first and ignores progress-table names already
        // present, so each department is offered once.
        LinkedHashSet<String> names = new LinkedHashSet<>(share.getMemoList.getDeptList());
        List<String> registerDepts = share.getRegisterTable.getDeptList();
        // The first two entries of the progress table are "我的科別" and "所有科別".
        if (registerDepts.size() > 2) {
            // subList(2, size) skips those two; a table of five entries adds three departments.
            names.addAll(registerDepts.subList(2, registerDepts.size()));
        }
        final String[] deptNames = names.toArray(new String[0]);
        // Starts from the saved list and is updated on every tick, so the confirm handler sees the
        // final state.
        final boolean[] checked = new boolean[deptNames.length];
        for (int i = 0; i < deptNames.length; i++) {
            for (UserDefaultDeptItem item : share.getUserDeptList()) {
                if (item.getName().equals(deptNames[i])) {
                    checked[i] = true;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("請選擇經常看診科別");
        builder.setMultiChoiceItems(deptNames, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuilder rows = new StringBuilder();
                for (int i = 0; i < deptNames.length; i++) {
                    if (checked[i]) {
                        // Each checked name becomes one UserDefaultDeptItem row ending in a
                        // newline; with nothing checked, an empty string is saved.
                        rows.append(UserDefaultDeptItem.toRow(deptNames[i])).append("\n");
                    }
                }
                // The save comes before the reload so that share reads the new rows, and
                // showDeptText then shows them.
                new SharedPerferenceHelper(context, "setup").saveItTo("deptInfoString", rows.toString());
                share.reloadUserDeptList();
                showDeptText();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
