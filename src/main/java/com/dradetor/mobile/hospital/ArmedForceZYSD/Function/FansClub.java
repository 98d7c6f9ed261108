/*
 * Opens a fixed web page inside a WebView with JavaScript enabled, under a spinner dialog that
 * closes once the page finishes loading. Cancelling the dialog dismisses it and leaves with result
 * 1003. The lifecycle follows the same shared-flag rule as the other screens. The flag is false
 * while the page is in view, and the exits the code starts set it true. onPause and
 * onUserLeaveHint tear down shared state only while it is still false.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class FansClub extends CommonFunctionCallBackActivity {
	final Context context = this;		
	private ApplicationShare share;
	
	private ProgressDialog progressDialog;    	   

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);	
		share = (ApplicationShare)this.getApplication();
		share.setGotoNextPage(false);
		// The dialog is indeterminate and cancellable, so the back key fires onCancel, which
		// routes to cancel(true). Touches outside the dialog are switched off on the next line.
		progressDialog = ProgressDialog.show(context, "", "載入中...", true,true,new DialogInterface.OnCancelListener() {			
			 @Override
			 public void onCancel(DialogInterface dialog) {	                
				 cancel(true);
			 }
		});
		progressDialog.setCanceledOnTouchOutside(false);			
		
		WebView webView = findViewById(R.id.webView);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);		
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl("https://www.facebook.com/examplehospital/");
	}    
	private class MyWebViewClient extends WebViewClient{		
		@Override
	   	public void onPageStarted(WebView view, String url, Bitmap favicon) {	   		
	   		super.onPageStarted(view, url, favicon);
	   	}
		@Override
	   	public void onPageFinished(WebView view,String url){
	   		super.onPageFinished(view, url);	   		
	   		// onPageFinished can run more than once, for example after following a link, so the
	   		// dialog is dismissed only while it is still showing.
	   		if (progressDialog.isShowing() == true) {
	   			progressDialog.dismiss();
	   		}
	   	}
	   	
		@Override
	   	public boolean shouldOverrideUrlLoading(WebView view,String url){
	   		// Returning false lets the WebView load each link itself, so navigation stays on this
	   		// screen.
	   		return false;
	   	}    	
	}
	protected void cancel(boolean selection) {
    	progressDialog.dismiss();
    	// The leave goes through returnSelectPage, so it ends with result 1003 rather than the
    	// plain finish of backToMenu.
    	returnSelectPage();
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
		// A child ending with RESULT_OK or 1002 closes this screen as well and passes 1002 to its
		// own caller.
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
		setResult(1003);
		finish();
	}
	

	
}
