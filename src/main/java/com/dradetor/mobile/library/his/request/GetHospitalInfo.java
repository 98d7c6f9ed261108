/*
 * Fetches hospital information and returns it keyed by hospital code. getData starts a worker
 * thread, and request gets a token through GetToken.getData. It then sends a GET built from the
 * token and a fresh HospitalReqItem, and parses the reply as a list. The list is folded into a map
 * by gethCode, and requestCallback posts the map to the main looper so the caller's Callback runs
 * on the UI thread.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.data.HospitalInfoItem;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GetHospitalInfo {
    public interface Callback {
        void result(boolean isRequestSuccess, Map<String, HospitalInfoItem> resultData);
    }

    /**
     * Returns at once. A new Thread runs each request.
     */
    public static void getData(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetHospitalInfo.request(callback);
            }
        }).start();
    }

    private static void request(final Callback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isReqSuccess, String token) {
                if (isReqSuccess == false) {
                    // A token failure reports null. Later failures report the map created below.
                    requestCallback(callback, false, null);
                    return;
                }
                boolean isRequestSuccess = false;
                // Starts empty, so a non-200 reply delivers an empty map with isRequestSuccess
                // false.
                Map<String, HospitalInfoItem> resultData = new HashMap<>();
                try {
                    String baseUrl = String.format(Locale.TAIWAN,
                            "%s/hospitalsAPI/%s/%s/%s",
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
                        Type type = new TypeToken<List<HospitalInfoItem>>() {
                        }.getType();
                        // If Gson yields null here, the loop below throws. The catch absorbs it,
                        // and the callback gets false with an empty map.
                        List<HospitalInfoItem> list = gson.fromJson(networkReturn.getResponseMessage(), type);
                        for (HospitalInfoItem item: list) {
                            // Items with the same hospital code overwrite each other, so the last
                            // one in the reply wins. For example, two items with code "A" leave
                            // only the second under "A".
                            resultData.put(item.gethCode(), item);
                        }

                        // Reached only after every item is in the map, so a throw midway keeps the
                        // flag false.
                        isRequestSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    requestCallback(callback, isRequestSuccess, resultData);
                }
            }
        });
    }

    private static void requestCallback(
            final Callback callback,
            final boolean isRequestSuccess,
            final Map<String, HospitalInfoItem> resultData) {
        // Posting to the main looper makes result run on the UI thread. A null callback discards
        // the map.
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
