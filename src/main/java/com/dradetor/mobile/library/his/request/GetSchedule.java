/*
 * Fetches doctor schedules and keeps only the entries whose sDC flag is "N". getData starts a
 * worker thread, and request obtains a token through GetToken.getData. It then sends a GET built
 * from the token and a fresh HospitalReqItem, parses the reply into ScheduleItem objects and
 * filters them. requestCallback posts the filtered list to the main looper, where the caller's
 * Callback runs.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetSchedule {
    public interface Callback {
        void result(boolean isRequestSuccess, List<ScheduleItem> resultData);
    }

    /**
     * Returns at once. Each call starts a new Thread for the request.
     */
    public static void getData(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetSchedule.request(callback);
            }
        }).start();
    }

    /**
     * Public, so a direct call skips the worker thread that getData creates. The work before the
     * token callback then runs on the caller's thread.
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
                // Starts empty. Only filtered items are added, so its size can be smaller than the
                // reply: for example, 5 entries of which 2 have "N" give a list of 2.
                List<ScheduleItem> resultData = new ArrayList<>();
                try {
                    String baseUrl = String.format(Locale.TAIWAN,
                            "%s/schedulesAPI/%s/%s/%s",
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
                        Type type = new TypeToken<List<ScheduleItem>>() {
                        }.getType();
                        // If the reply parses to null, the loop throws. The catch absorbs it, and
                        // the callback gets false with an empty list.
                        List<ScheduleItem> list = gson.fromJson(networkReturn.getResponseMessage(), type);
                        // only schedule entries not marked as discontinued
                        for (ScheduleItem item : list) {
                            // The match ignores case, so "n" counts too. An item without sDC is
                            // left out, and the others are kept.
                            if ("N".equalsIgnoreCase(item.getsDC())) {
                                resultData.add(item);
                            }
                        }

                        // Set after filtering, so a reply in which no entry matches still counts
                        // as success with an empty list.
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
            final List<ScheduleItem> resultData) {
        // Posting to the main looper makes result run on the UI thread. A null callback discards
        // the list.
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
