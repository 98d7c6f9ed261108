/*
 * Shows one department's team as a list of doctor rows and keeps the shared session state in step
 * with this screen's lifecycle. onCreate reads the department from the "type" extra and takes that
 * department's TeamItem list from the shared application object. It clears each item's three
 * section flags and hands the list to a TeamListAdapter wired back to this activity. backToMenu,
 * callBackFunctionReturn and a RESULT_OK child result set gotoNextPage before finishing, so
 * onPause leaves the shared session open for them and closes it on any other pause.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.TeamItem;

import java.util.ArrayList;

public class Team extends CommonFunctionCallBackActivity
{
    final Context context = this;
    private ApplicationShare share;
    private ListView base;
    private ArrayList<TeamItem> doclist;
    private ProgressDialog progressDialog;
    private String deptString;
    private TeamListAdapter teamAdapter;
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        Intent i = getIntent();
        deptString = i.getStringExtra("type");
        share = (ApplicationShare)getApplication();
        // Cleared on entry so that a pause not caused by one of this screen's own exits closes the
        // shared session in onPause.
        share.setGotoNextPage(false);

        base = findViewById(R.id.base);
        doclist = new ArrayList<TeamItem>();
        // Every item starts with all three sections hidden, so each row opens collapsed whatever
        // flags the item arrived with.
        ArrayList<TeamItem> rawList = share.getMemoList.getTeam(deptString);
        for (TeamItem item : rawList)
        {
            item.setEducationShown(false);
            item.setExperienceShown(false);
            item.setSpecialityShown(false);
            doclist.add(item);
        }

        teamAdapter = new TeamListAdapter(this, R.layout.teamitem,doclist);
        // Must be set before any row is clicked or any photo download ends, because the adapter
        // calls back through this activity for both.
        teamAdapter.setParentFuction(this);
        base.setAdapter(teamAdapter);
        teamAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() 
    {
        share.cf.nslog("on resume");
        super.onResume();
        if(!share.isContinue())
            share.restart();
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
        share.cf.nslog("pause");
        if(!share.isGotoNextPage())
        {
            share.close();
        }
    }
    public void returnToMenu(View view)
    {
        backToMenu();
    }

    private void backToMenu()
    {
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_HOME:
            share.setGotoNextPage(true);
            backToMenu();
            // the key has been handled; pass a different code on to the default handling
            keyCode = KeyEvent.KEYCODE_0;
            break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs only when the user leaves by some way other than this screen's own exits; it sets
        // result 1002, the same code onActivityResult below answers by finishing.
        if(!share.isGotoNextPage())
        {
            share.setContinue(false);
            share.removeHandle();
            setResult(1002);
            finish();
            share.cf.nslog("onUserLeaveHint");
        }
    }
    @Override
    public void callBackFunctionReturn() {
        super.callBackFunctionReturn();
        share.setGotoNextPage(true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from a child screen finishes this one with the flag set, keeping the session
        // open; 1002 finishes it without the flag, so onPause closes the session.
        if (resultCode == RESULT_OK) {
            share.setGotoNextPage(true);
            finish();
        }
        if (resultCode == 1002) {
            this.finish();
        }
    }
    @Override
    public void callBackFunction(int functionCode)
    {
        super.callBackFunction(functionCode);
        // 1003 is the code the adapter sends after a section toggle; notifyDataSetChanged makes
        // getView redraw every visible row from the changed flags.
        if(functionCode == 1003)
            teamAdapter.notifyDataSetChanged();
    }
}
