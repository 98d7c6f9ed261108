/*
 * Asks the HIS about a patient in two steps on one new worker thread. request builds one
 * HospitalReqItem and gets a token for it through GetToken, which calls back on that same thread.
 * It then sends the patient lookup as a GET that carries that item's key and timestamp beside the
 * token. Both the token failure and the lookup end in requestCallback, which posts the flag and
 * the item to the main looper.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.data.AuthPatientItem;
import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Asks the HIS whether it knows a patient (ID number and birth date) and posts its answer to the
 * main thread.
 */
public class AuthPatient {
    /**
     * isSuccess is true only when the lookup answered 200 with a body whose msgId is set, and
     * resultData is then that parsed item.
     */
    public interface Callback {
        void result(boolean isSuccess, AuthPatientItem resultData);
    }

    /**
     * Returns at once, and the answer comes later on the main thread. A null callback is allowed,
     * and the result is then dropped.
     */
    public static void auth(final RegPatientItem patient, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthPatient.request(patient, callback);
            }
        }).start();
    }

    private static void request(final RegPatientItem patient, final Callback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        // One hospitalReqItem serves both the token and the lookup, so the token and the lookup
        // URL carry the same key and timestamp.
        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isReqSuccess, String token) {
                // A token failure gives null, while an HTTP or parse failure gives an empty item.
                if (isReqSuccess == false) {
                    requestCallback(callback, false, null);
                    return;
                }
                // These defaults describe failure, and only a parsed answer with a msgId changes
                // them. Any exception in the try therefore reports false with the empty item,
                // including one from URLEncoder on a null ID or birth.
                boolean isRequestSuccess = false;
                AuthPatientItem resultData = new AuthPatientItem();
                try {
                    // Key, token and timestamp are path segments; the patient goes in the query.
                    String baseUrl = String.format(Locale.TAIWAN,
                            "%s/patientsAPI/%s/%s/%s/?IDno=%s&Birth=%s",
                            "https://booking.hospital.example/api",
                            hospitalReqItem.getEncKey(),
                            token,
                            hospitalReqItem.getTimestamp(),
                            URLEncoder.encode(patient.getIDno(), "UTF-8"),
                            URLEncoder.encode(patient.getBirth(), "UTF-8"));

                    TaskParams params = new TaskParams();
                    params.setUrlString(baseUrl);

                    TaskReturn networkReturn = NetworkHelper.get(params, "");
                    if (networkReturn.getResponseCode() == 200) {
                        AuthPatientItem item = new Gson().fromJson(networkReturn.getResponseMessage(), AuthPatientItem.class);
                        // An empty body parses to null, which is reported as a failure.
                        if (item != null && item.getMsgId() != null) {
                            resultData = item;
                            isRequestSuccess = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a normal end or an exception alike, so this path answers the
                    // caller exactly once.
                    requestCallback(callback, isRequestSuccess, resultData);
                }
            }
        });
    }

    private static void requestCallback(
            final Callback callback,
            final boolean isRequestSuccess,
            final AuthPatientItem resultData) {
        // The Handler is built on the main looper from this worker thread, so the callback runs on
        // the main thread and not here.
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
