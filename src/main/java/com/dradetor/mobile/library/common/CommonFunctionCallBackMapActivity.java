/*
 * FragmentActivity base that satisfies CommonFunctionCallBack with empty handlers, so map screens
 * override only the callbacks they need; the Bundle overload and isRouteDisplayed, which returns
 * false, are extra hooks that do nothing here.
 */
package com.dradetor.mobile.library.common;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class CommonFunctionCallBackMapActivity extends FragmentActivity implements CommonFunctionCallBack{


    public  void callBackFunction(int functionCode) {

    }

    @Override
    public void callBackFunction(int functionCode, String msg) {

    }

    @Override
    public void callBackFunctionReturn() {

    }

    public void callBackFunction(Bundle bundle) {

    }

    protected boolean isRouteDisplayed() {
        return false;
    }

}
