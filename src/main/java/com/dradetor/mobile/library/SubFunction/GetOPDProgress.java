/*
 * Queries the outpatient call-number service with a SOAP request built from a template with empty
 * department and time filters, and passes the parsed progress items to a callback. The request
 * runs on a background task, and onPostExecute hands over the success flag and list. The list
 * stays empty unless the service reports success and its result list parses.
 */
package com.dradetor.mobile.library.SubFunction;

import com.dradetor.mobile.library.data.OPDProgressItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GetOPDProgress {

    public interface Callback {
        void result(boolean isSuccess, List<OPDProgressItem> resultData);
    }

    private static class GetData extends AsyncTask<Void, Void, Void> {
        private final Callback callback;

        /**
         * Both fields are written in doInBackground and read in onPostExecute; they start as false
         * and an empty list.
         */
        private boolean isSuccessful;
        private List<OPDProgressItem> resultData;

        public GetData(Callback callback) {
            this.callback = callback;
            this.isSuccessful = false;
            this.resultData = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... param) {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("https://clinicno.medical.example/ClinicWebService/ClinicCallNo.asmx");
            try {
                HashMap<String, String> map = new HashMap<>();
                // Both filter values are sent as empty strings.
                map.put("deptID", "");
                map.put("opdTimeID", "");
                TaskReturn taskReturn = NetworkHelper.postSOAP(taskParams, SOAPTool.getXMLString("SOAP/GetOPDProgress.xml", map));
                if (taskReturn.getResponseCode() == 200) {
                    String responseString = taskReturn.getResponseMessage();
                    // The JSON payload precedes the SOAP XML envelope in the response.
                    responseString = responseString.split("<\\?xml version=")[0];
                    JSONObject object = new JSONObject(responseString);
                    // Success needs the field to be exactly "Y"; a missing field throws
                    // JSONException and leaves the defaults in place.
                    isSuccessful = object.getString("isSuccess").equals("Y");
                    if (isSuccessful) {
                        // Gson reads the resultList string as JSON and builds a typed
                        // OPDProgressItem list through the TypeToken.
                        resultData = new Gson().fromJson(object.getString("resultList"), new TypeToken<List<OPDProgressItem>>() {
                        }.getType());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (callback != null)
                callback.result(isSuccessful, resultData);
        }
    }

    /**
     * Each call creates its own task, so calls made at the same time do not share result fields.
     */
    public static void getData(Callback callback) {
        new GetData(callback).execute();
    }
}
