package com.dradetor.mobile.library.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dradetor.mobile.hospital.ArmedForceZYSD.R;

/**
 * AppCompatActivity base of the screens: share and context are set in onCreate, the callbacks do
 * nothing until a screen overrides them, and showCover/hideCover put a waiting cover over the
 * content.
 */
public class CommonFunctionCallBackActivity extends AppCompatActivity implements CommonFunctionCallBack {

    protected ApplicationShare share;
    protected Context context;
    private FrameLayout cover;
    private TextView coverText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share = (ApplicationShare) getApplication();
        context = this;
    }

    @Override
    public void callBackFunction(int functionCode) {

    }

    @Override
    public void callBackFunction(int functionCode, String msg) {

    }

    @Override
    public void callBackFunctionReturn() {

    }

    /**
     * Covers the content with a progress indicator and the message (the loading text when the
     * message is empty) and takes the touches until hideCover. Call on the UI thread.
     */
    public void showCover(String title, String message) {
        if (cover == null) {
            cover = new FrameLayout(this);
            cover.setBackgroundColor(Color.argb(160, 0, 0, 0));
            cover.setClickable(true);
            LinearLayout box = new LinearLayout(this);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            box.addView(new ProgressBar(this));
            coverText = new TextView(this);
            coverText.setTextColor(Color.WHITE);
            coverText.setGravity(Gravity.CENTER);
            box.addView(coverText);
            cover.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (message == null || message.length() == 0) {
            message = getString(R.string.data_loading_msg);
        }
        coverText.setText(title == null || title.length() == 0 ? message : title + "\n" + message);
        if (cover.getParent() == null) {
            addContentView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        cover.bringToFront();
        cover.setVisibility(View.VISIBLE);
    }

    public void hideCover() {
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
    }
}
