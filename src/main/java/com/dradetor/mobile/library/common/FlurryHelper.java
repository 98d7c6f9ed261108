package com.dradetor.mobile.library.common;

import android.content.Context;
import android.util.Log;

/**
 * Session logging. There is no analytics service here, so the start and stop of a session are
 * only written to the log.
 */
public class FlurryHelper {

    private static final String TAG = "FlurryHelper";

    public static void startLoging(Context context, String key) {
        Log.d(TAG, "session start: " + name(context) + " (" + key + ")");
    }

    public static void stopLoging(Context context) {
        Log.d(TAG, "session stop: " + name(context));
    }

    private static String name(Context context) {
        return context == null ? "unknown" : context.getClass().getSimpleName();
    }
}
