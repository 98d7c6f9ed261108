/*
 * Shows the installed version name of the app, plus a button that opens a fixed web page in
 * whatever app handles a view intent. Its lifecycle matches the other screens. The shared flag is
 * false while the screen is up, and each exit the code starts sets it true first. onPause and
 * onUserLeaveHint close shared state only while the flag is still false.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class Info extends CommonFunctionCallBackActivity {		
	private ApplicationShare share;		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setContentView(R.layout.info);				
		share = (ApplicationShare)this.getApplication();		
		share.setGotoNextPage(false);		
		try {
			// This reads the app's own package info. If it cannot be found, the exception is
			// printed and the version text keeps its layout value.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);			
			TextView verText = findViewById(R.id.verText);
			// The text reads as "Ver:" followed by the version name; for a version name of 2.1 it
			// shows Ver:2.1.
			verText.setText("Ver:" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {			
			e.printStackTrace();
		}
	}	
	@Override
	protected void onResume() {	
		share.cf.nslog("on resume");			
		super.onResume();
		if (share.isContinue() == false) {			
			share.restart();
		}
	}
   @Override
	protected void onPause() {		
		super.onPause();
		share.cf.nslog("pause");				
		if (share.isGotoNextPage() == false) {						
			share.close();
		}
	}
    public void returnToMenu(View view) {	    	
		backToMenu();		
	}  
    private void backToMenu() {    	
		share.setGotoNextPage(true);    	
		finish();
	}  
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			share.setGotoNextPage(true);
    		backToMenu();
    		// pass a neutral key code on to the default handling
    		keyCode = KeyEvent.KEYCODE_0;
		}
		
		return super.onKeyDown(keyCode, event);
	}
    @SuppressWarnings("deprecation")
	@Override
	protected void onUserLeaveHint() {		
		super.onUserLeaveHint();
		// When the user leaves without a planned move, continuation is switched off and the screen
		// closes with result 1002.
		if (share.isGotoNextPage() == false) {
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
		// A child that ends with RESULT_OK or 1002 closes this screen as well and passes 1002 to
		// its own caller.
		if (resultCode == RESULT_OK || resultCode == 1002) {
			share.setGotoNextPage(true);
			setResult(1002);
			finish();
		}		
	}
    @Override
	public void callBackFunctionReturn() {		
		super.callBackFunctionReturn();
		share.setGotoNextPage(true);
		backToMenu();
	}	
    
    public void returnSelectPage() {
		share.setGotoNextPage(true);
		// Result 1003 marks this exit apart from the 1002 of an unplanned leave.
		setResult(1003);
		finish();
	}	
	public void  gototFacebook(View v) {		
		
		// ACTION_VIEW with an https URI lets the system pick a browser or another app that handles
		// the link. This screen stays open underneath.
		Intent  i = new Intent (Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplemaker"));
		startActivity(i); 				
	}
}
