package com.dradetor.mobile.library.his.request;

import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.util.Locale;

/**
 * Gets a HIS token for the key and timestamp of a HospitalReqItem. Unlike the other requests it
 * starts no thread and calls back on the calling thread, so the caller can send its own request
 * with the same item right away.
 */
public class GetToken {
    public interface Callback {
        void result(boolean isReqSuccess, String token);
    }

    /**
     * The token is the body of the answer; a status other than 200, an empty body or any exception
     * gives false with a null token.
     */
    public static void getData(HospitalReqItem hospitalReqItem, Callback callback) {
        String token = null;
        try {
            String baseUrl = String.format(Locale.TAIWAN,
                    "%s/tokenAPI/%s/%s",
                    "https://booking.hospital.example/api",
                    hospitalReqItem.getEncKey(),
                    hospitalReqItem.getTimestamp()
            );

            TaskParams params = new TaskParams();
            params.setUrlString(baseUrl);

            TaskReturn networkReturn = NetworkHelper.get(params, "");
            if (networkReturn.getResponseCode() == 200) {
                // A token sent as a JSON string loses its quotes.
                token = networkReturn.getResponseMessage().trim().replace("\"", "");
                if (token.length() == 0) {
                    token = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.result(token != null, token);
        }
    }
}
