/*
 * Fetches information entries and merges them by type. getData starts a worker thread, and request
 * obtains a token through GetToken.getData. It then sends a GET whose path carries the key, the
 * token and the timestamp of a fresh HospitalReqItem. The reply is parsed as a list and folded
 * into a map keyed by getiType, joining the contents of entries that share a type. requestCallback
 * posts the map to the main looper for the caller's Callback.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.his.data.InformationItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GetInformation {
    public interface Callback {
        void result(boolean isRequestSuccess, HashMap<String, InformationItem> resultData);
    }

    /**
     * Returns at once. Each call starts a new Thread, and the result comes back on the main
     * thread.
     */
    public static void getData(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetInformation.request(callback);
            }
        }).start();
    }

    private static void request(final Callback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isReqSuccess, String token) {
                if (isReqSuccess == false) {
                    // A token failure reports null. Later failures report the possibly empty map
                    // created below.
                    requestCallback(callback, false, null);
                    return;
                }
                boolean isRequestSuccess = false;
                // Starts empty and is filled in reply order, because merging depends on which
                // entry of a type came first.
                HashMap<String, InformationItem> resultData = new HashMap<>();
                try {
                    String baseUrl = String.format(Locale.TAIWAN,
                            "%s/informationAPI/%s/%s/%s",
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
                        Type type = new TypeToken<List<InformationItem>>() {
                        }.getType();
                        List<InformationItem> items = gson.fromJson(networkReturn.getResponseMessage(), type);
                        // Folds entries in order. For example, the entries (A,"x"), (A,"y"),
                        // (B,"z") leave A holding the second entry with content "xy", and B
                        // holding "z".
                        for (InformationItem item: items) {
                            String key = item.getiType();
                            InformationItem firstItem = resultData.get(key);
                            if (firstItem != null) {
                                // A null content adds nothing: the text so far is kept, and two
                                // null contents give an empty string.
                                String earlier = firstItem.getiContent() == null ? "" : firstItem.getiContent();
                                if (item.getiContent() != null) {
                                    item.setiContent(earlier + item.getiContent());
                                } else {
                                    item.setiContent(earlier);
                                }
                            }
                            // Stores the latest entry for its type, carrying the joined text. The
                            // earlier entry objects are dropped from the map. A null type is
                            // stored under the null key.
                            resultData.put(key, item);
                        }

                        // Set only after the whole list is folded, so an exception while folding
                        // leaves it false, and the map may then be partly filled.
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
            final HashMap<String, InformationItem> resultData) {
        // Delivers on the UI thread through the main looper. A null callback drops the result.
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
