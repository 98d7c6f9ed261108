/*
 * Fetches the board list. getData starts a worker thread, and request obtains a token through
 * GetToken.getData. Inside the token callback it sends a GET whose path carries the encryption
 * key, the token and the timestamp of a fresh HospitalReqItem. The reply is parsed into BoardItem
 * objects, and requestCallback posts the outcome to the main looper. The caller's Callback
 * therefore runs on the UI thread.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.data.BoardItem;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetBoards {
    public interface Callback {
        void result(boolean isRequestSuccess, List<BoardItem> resultData);
    }

    /**
     * Returns at once. Each call starts a new Thread, and the result arrives later on the main
     * thread.
     */
    public static void getData(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetBoards.request(callback);
            }
        }).start();
    }

    /**
     * Public, so it can be called directly. Doing that skips the worker thread getData creates,
     * and the work before the token callback runs on the caller's thread.
     */
    public static void request(final Callback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isReqSuccess, String token) {
                if (isReqSuccess == false) {
                    // A token failure reports null. Later failures report the empty list created
                    // below.
                    requestCallback(callback, false, null);
                    return;
                }
                boolean isRequestSuccess = false;
                List<BoardItem> resultData = new ArrayList<>();
                try {
                    String baseUrl = String.format(Locale.TAIWAN,
                            "%s/boardsAPI/%s/%s/%s",
                            "https://booking.hospital.example/api",
                            hospitalReqItem.getEncKey(),
                            token,
                            hospitalReqItem.getTimestamp()
                    );

                    TaskParams params = new TaskParams();
                    params.setUrlString(baseUrl);

                    Gson gson = new Gson();
                    String credential = "";

                    TaskReturn networkReturn = NetworkHelper.get(params, credential);
                    if (networkReturn.getResponseCode() == 200) {
                        // The TypeToken keeps the generic element type, so Gson builds BoardItem
                        // objects.
                        Type type = new TypeToken<List<BoardItem>>() {
                        }.getType();
                        resultData = gson.fromJson(networkReturn.getResponseMessage(), type);

                        isRequestSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success, on a non-200 code and on any caught exception alike, so
                    // each token callback posts one result.
                    requestCallback(callback, isRequestSuccess, resultData);
                }
            }
        });
    }

    private static void requestCallback(
            final Callback callback,
            final boolean isRequestSuccess,
            final List<BoardItem> resultData) {
        // Posting to the main looper makes result run on the UI thread. With a null callback the
        // result is dropped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.result(isRequestSuccess, resultData);
                }
            }
        });
    }
}
