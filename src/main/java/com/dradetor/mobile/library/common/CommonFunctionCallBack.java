package com.dradetor.mobile.library.common;

/**
 * Callbacks through which the data fetchers report back to the screen (or the application) that
 * started them.
 */
public interface CommonFunctionCallBack {

    void callBackFunction(int functionCode);

    void callBackFunction(int functionCode, String msg);

    void callBackFunctionReturn();
}
