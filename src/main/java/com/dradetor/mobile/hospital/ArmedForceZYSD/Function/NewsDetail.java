/*
 * Shows one news page in a WebView, loading the URL passed in the "Target Url String" extra and
 * keeping every followed link inside the same view. A progress dialog covers the first load and is
 * dismissed when a page finishes; cancelling it leaves the page with result 1003. Like the other
 * pages, it uses ApplicationShare's gotoNextPage and continue flags. Deliberate exits keep the
 * shared session open, while leaving the app closes it and finishes the page with 1002.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;

public class NewsDetail extends CommonFunctionCallBackActivity {

    private ProgressDialog progressDialog;

    final Context context = this;

    private ApplicationShare share;

    /**
     * Routes page events back to this activity: navigation stays in the WebView, and the first
     * finished page hides the loading dialog.
     */
    private class MyWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps links inside this WebView instead of
            // handing them to another app.
            view.loadUrl(url);
            share.cf.nslog( String.valueOf(view.getSettings().getTextZoom()));
            share.cf.nslog("shouldOverrideUrlLoading");
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            share.cf.nslog("page Start");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The dialog is shown only once, in onCreate, so later pages find it already hidden.
            if (progressDialog.isShowing())
                progressDialog.dismiss(); // dismiss dialog when page is finished
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors are only logged.
            share.cf.nslog(error.toString());
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.webview);

        share = (ApplicationShare) this.getApplication();

        share.setGotoNextPage(false);

        Intent intent = getIntent();

        // Cancelling the dialog during loading runs cancel, which leaves the page with result
        // 1003.
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });

        progressDialog.setCanceledOnTouchOutside(false);

        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A wide viewport with overview mode makes the page open zoomed out to fit the screen
        // width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Every load goes to the network, ignoring the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new MyWebViewClient());

        // Requires the caller to pass the "Target Url String" extra, as NewsList does.
        webView.loadUrl(intent.getExtras().getString("Target Url String"));

    }

    /**
     * The flag is ignored; this is the exit taken when the loading dialog is cancelled.
     */
    protected void cancel(boolean canceled) {

        progressDialog.dismiss();
        returnSelectPage();
    }


    @Override
    protected void onResume() {
        share.cf.nslog("on resume");
        super.onResume();

        // A false continue flag, set by onUserLeaveHint, means the session was torn down when the
        // user left, so it is started again.
        if (share.isContinue() == false) {
            share.restart();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Unlike the map page, logging is not stopped here; only the shared session is closed, and
        // only when the exit was not a page change.
        if (share.isGotoNextPage() == false) {
            share.close();
        }
    }


    public void returnToMenu(View v) {
        backToMenu();
    }

    private void backToMenu() {
        share.setGotoNextPage(true);
        // RESULT_OK here is what lets NewsList register itself with the news loader again on
        // return.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setGotoNextPage(true);
            backToMenu();
            // hand a neutral key to the default handling, the page is already closing
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();
        // Unless a page change is under way, leaving the app marks the session for restart, drops
        // the handler and finishes with result 1002.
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
        // A child page that closed normally, or because the user left the app, makes this page
        // finish too and pass on result 1002.
        if (resultCode == Activity.RESULT_OK || resultCode == 1002) {
            share.setGotoNextPage(true);
            setResult(1002);
            finish();

        }
    }


    @Override
    public void callBackFunctionReturn() {
        // When the base class's callback return fires, the page closes with RESULT_OK, as on back.
        super.callBackFunctionReturn();

        share.setGotoNextPage(true);
        backToMenu();

    }

    public void returnSelectPage() {
        share.setGotoNextPage(true);
        // 1003 marks a cancelled load, distinct from back (RESULT_OK) and from leaving the app
        // (1002).
        setResult(1003);
        finish();
    }

}
