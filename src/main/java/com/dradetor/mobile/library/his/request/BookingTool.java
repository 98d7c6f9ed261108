/*
 * Sends hospital booking requests: book a visit slot, list a patient's bookings, cancel one, and
 * look up the number for a slot. Each public method starts its own worker thread. That thread
 * fetches a token through GetToken.getData and then sends one HTTP request built from the token
 * and a fresh HospitalReqItem. The JSON reply is parsed, and a matching *RequestCallback method
 * posts the outcome to the main looper. The caller's BookingToolCallback therefore always receives
 * results on the UI thread, through the one hook that belongs to the operation it started.
 */
package com.dradetor.mobile.library.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.his.data.HospitalReqItem;
import com.dradetor.mobile.library.his.data.RegBookingItem;
import com.dradetor.mobile.library.his.data.RegCancelBookingItem;
import com.dradetor.mobile.library.his.data.RegNoItem;
import com.dradetor.mobile.library.his.data.RegPatientItem;
import com.dradetor.mobile.library.his.data.RegQueryBookingItem;
import com.dradetor.mobile.library.his.data.ScheduleItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class BookingTool {

    /**
     * Declares one result hook per operation. It is private, so outside code supplies hooks by
     * extending BookingToolCallback.
     */
    private interface Callback {

        public void queryRegNoResult(boolean isRequestSuccess, RegNoItem resultData);

        public void bookingResult(boolean isRequestSuccess, RegBookingItem resultData);

        public void queryBookingResult(boolean isRequestSuccess, List<RegQueryBookingItem> resultData);

        public void cancelBookingResult(boolean isRequestSuccess, RegCancelBookingItem resultData);
    }

    /**
     * Gives every hook an empty body, so a caller overrides only the hook for the operation it
     * starts. A hook that is not overridden drops its result without any sign.
     */
    abstract public static class BookingToolCallback implements Callback {

        @Override
        public void queryRegNoResult(boolean isRequestSuccess, RegNoItem resultData) {
        }

        @Override
        public void bookingResult(boolean isRequestSuccess, RegBookingItem resultData) {
        }

        @Override
        public void queryBookingResult(boolean isRequestSuccess, List<RegQueryBookingItem> resultData) {
        }

        @Override
        public void cancelBookingResult(boolean isRequestSuccess, RegCancelBookingItem resultData) {
        }
    }

    /**
     * Returns at once, and each call starts a new Thread. The outcome arrives later through
     * bookingResult on the main thread.
     */
    public static void booking(RegPatientItem patient, ScheduleItem schedule, final BookingToolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookingTool.bookingRequest(patient, schedule, callback);
            }
        }).start();
    }

    /**
     * Needs only the patient. The hospital code, ID and birth date come from it.
     */
    public static void queryBooking(RegPatientItem patient, final BookingToolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookingTool.queryBookingRequest(patient, callback);
            }
        }).start();
    }

    /**
     * The booking to remove is identified by the hospital code, date and sequence read from a
     * RegQueryBookingItem, the type that queryBooking returns.
     */
    public static void cancelBooking(RegPatientItem patient, RegQueryBookingItem booking, final BookingToolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookingTool.cancelBookingRequest(patient, booking, callback);
            }
        }).start();
    }

    /**
     * Needs no patient data. The request names only the schedule slot.
     */
    public static void queryRegNo(ScheduleItem schedule, final BookingToolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookingTool.queryRegNoRequest(schedule, callback);
            }
        }).start();
    }

    //<editor-fold desc="Request">
    private static void bookingRequest(RegPatientItem regPatientItem, ScheduleItem scheduleItem, final BookingToolCallback callback) {
        // A new instance is made for each request. The same object is handed to GetToken.getData
        // and later supplies the Key and DT fields, so the token and those values come from one
        // item.
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isReqSuccess, String token) {
                // A token failure reports a null result. Later failures report the empty
                // RegBookingItem created below, so callers can get either on failure.
                if (isReqSuccess == false) {
                    bookingRequestCallback(callback, false, null);
                    return;
                }
                boolean isRequestSuccess = false;
                // Starts as an empty item, so a non-200 reply or an exception still delivers a
                // non-null object together with isRequestSuccess false.
                RegBookingItem resultData = new RegBookingItem();
                try {
                    // Only the base address goes into the URL. Every identifier travels in the
                    // POST body instead, unlike queryBooking.
                    String baseUrl = String.format(Locale.TAIWAN,
                            "%s/hisregAPI",
                            "https://booking.hospital.example/api");

                    TaskParams params = new TaskParams();
                    params.setUrlString(baseUrl);

                    // The hospital code and slot fields come from the schedule, and the identity
                    // and contact fields come from the patient. The token, key and timestamp are
                    // added last, and the whole map is serialized to one JSON object.
                    Map<String, String> postData = new HashMap<String, String>();
                    postData.put("Hcode", scheduleItem.getsHcode());
                    postData.put("IDtype", regPatientItem.getIDtype());
                    postData.put("IDno", regPatientItem.getIDno());
                    postData.put("Birth", regPatientItem.getBirth());
                    postData.put("VisitDate", scheduleItem.getsDate());
                    postData.put("ShiftNo", scheduleItem.getsShift());
                    postData.put("DeptCode", scheduleItem.getsDcode());
                    postData.put("RoomCode", scheduleItem.getsRoomCode());
                    postData.put("DocCode", scheduleItem.getsDocCode());
                    postData.put("PtName", regPatientItem.getPtName());
                    postData.put("PtSex", regPatientItem.getPtSex());
                    postData.put("PtPhone", regPatientItem.getPtPhone());
                    postData.put("PtMobile", regPatientItem.getPtMobile());
                    postData.put("RegAddr", regPatientItem.getRegAddr());
                    postData.put("ConAddr", regPatientItem.getConAddr());
                    postData.put("ConName", regPatientItem.getConName());
                    postData.put("ConPhone", regPatientItem.getConPhone());
                    postData.put("ConRelation", regPatientItem.getConRelation());
                    postData.put("Token", token);
                    postData.put("Key", hospitalReqItem.getEncKey());
                    postData.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(postData);
                    String credential = "";

                    TaskReturn networkReturn = NetworkHelper.postJson(params, jsonString, credential);
                    // Only exactly 200 counts as success. Any other code leaves the flag false
                    // without throwing.
                    if (networkReturn.getResponseCode() == 200) {
                        // Unwraps a reply whose array was sent as a quoted string. For example,
                        // "[{\"a\":1}]" becomes [{"a":1}] once the escaped quotes and the outer
                        // quotes around the brackets are removed.
                        String jsonResult = networkReturn.getResponseMessage().
                                replace("\\\"", "\"").
                                replace("\"[", "[").
                                replace("]\"", "]").
                                replaceAll("\\\\\"", "'");

                        // Throws if the unwrapped text is not a JSON array, which the catch below
                        // absorbs. Only element 0 is read, and an empty array throws at
                        // getString(0).
                        JSONArray jArray = new JSONArray(jsonResult);

                        String jsonData = jArray.getString(0);
                        resultData = gson.fromJson(jsonData, RegBookingItem.class);

                        // Set as the last step, so an exception anywhere above leaves the flag
                        // false.
                        isRequestSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded or threw, so each call of this token callback
                    // posts exactly one result.
                    bookingRequestCallback(callback, isRequestSuccess, resultData);
                }
            }
        });
    }

    /**
     * Posts through a new Handler on the main looper, so bookingResult runs on the UI thread
     * whichever thread finished the request.
     */
    private static void bookingRequestCallback(
            final BookingToolCallback callback,
            final boolean isRequestSuccess,
            final RegBookingItem resultData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With a null callback the request is still sent, and its result is discarded
                // here.
                if (callback != null) {
                    callback.bookingResult(isRequestSuccess, resultData);
                }
            }
        });
    }

    private static void queryBookingRequest(RegPatientItem regPatientItem, final BookingToolCallback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isReqSuccess, String token) {
                if (isReqSuccess == false) {
                    queryBookingRequestCallback(callback, false, null);
                    return;
                }
                boolean isRequestSuccess = false;
                // Starts as an empty list, so a failure after the token arrives delivers an empty
                // list, not null.
                List<RegQueryBookingItem> resultData = new ArrayList<>();
                try {
                    // Uses a GET request with the key, token and timestamp as path segments and
                    // the patient identity in the query string. Hcode comes from the patient here,
                    // while booking takes it from the schedule.
                    String baseUrl = String.format(Locale.TAIWAN,
                            "%s/hisregAPI/%s/%s/%s/?Hcode=%s&IDtype=%s&IDno=%s&Birth=%s",
                            "https://booking.hospital.example/api",
                            hospitalReqItem.getEncKey(),
                            token,
                            hospitalReqItem.getTimestamp(),
                            regPatientItem.getHcode(),
                            regPatientItem.getIDtype(),
                            regPatientItem.getIDno(),
                            regPatientItem.getBirth());

                    TaskParams params = new TaskParams();
                    params.setUrlString(baseUrl);

                    Gson gson = new Gson();
                    String credential = "";

                    TaskReturn networkReturn = NetworkHelper.get(params, credential);
                    if (networkReturn.getResponseCode() == 200) {
                        // The anonymous TypeToken subclass keeps the element type that erasure
                        // would drop, so Gson builds RegQueryBookingItem objects rather than
                        // generic maps.
                        Type type = new TypeToken<List<RegQueryBookingItem>>() {
                        }.getType();
                        // Unlike the other three operations, the body is parsed directly. There is
                        // no unwrapping and no first-element step, and the whole array becomes the
                        // list.
                        resultData = gson.fromJson(networkReturn.getResponseMessage(), type);

                        isRequestSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    queryBookingRequestCallback(callback, isRequestSuccess, resultData);
                }
            }
        });
    }

    private static void queryBookingRequestCallback(
            final BookingToolCallback callback,
            final boolean isRequestSuccess,
            final List<RegQueryBookingItem> resultData) {
        // Mirrors bookingRequestCallback, but delivers through queryBookingResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.queryBookingResult(isRequestSuccess, resultData);
                }
            }
        });
    }

    private static void cancelBookingRequest(RegPatientItem regPatientItem, RegQueryBookingItem regQueryBookingItem, final BookingToolCallback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isReqSuccess, String token) {
                if (isReqSuccess == false) {
                    cancelBookingRequestCallback(callback, false, null);
                    return;
                }
                boolean isRequestSuccess = false;
                // An empty item for the same reason as in bookingRequest: failures after the token
                // still deliver a non-null object.
                RegCancelBookingItem resultData = new RegCancelBookingItem();
                try {
                    String baseUrl = String.format(Locale.TAIWAN,
                            "%s/hisregAPI/del",
                            "https://booking.hospital.example/api");

                    TaskParams params = new TaskParams();
                    params.setUrlString(baseUrl);

                    Map<String, String> postData = new HashMap<String, String>();
                    // Hospital code and visit date come from the stored booking, not from the
                    // patient.
                    postData.put("Hcode", regQueryBookingItem.getdHcode());
                    postData.put("IDtype", regPatientItem.getIDtype());
                    postData.put("IDno", regPatientItem.getIDno());
                    postData.put("Birth", regPatientItem.getBirth());
                    postData.put("VisitDate", regQueryBookingItem.getdDate());
                    // String.valueOf keeps the body a map of strings. A sequence of 12, for
                    // example, is sent as "12".
                    postData.put("Seq", String.valueOf(regQueryBookingItem.getdSeq()));
                    postData.put("Token", token);
                    postData.put("Key", hospitalReqItem.getEncKey());
                    postData.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(postData);
                    String credential = "";

                    TaskReturn networkReturn = NetworkHelper.postJson(params, jsonString, credential);
                    if (networkReturn.getResponseCode() == 200) {
                        // Uses the same unwrapping as bookingRequest without the final apostrophe
                        // replacement, and likewise reads only element 0.
                        String jsonResult = networkReturn.getResponseMessage().
                                replace("\\\"", "\"").
                                replace("\"[", "[").
                                replace("]\"", "]");

                        JSONArray jArray = new JSONArray(jsonResult);

                        String jsonData = jArray.getString(0);
                        resultData = gson.fromJson(jsonData, RegCancelBookingItem.class);

                        isRequestSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cancelBookingRequestCallback(callback, isRequestSuccess, resultData);
                }
            }
        });
    }

    private static void cancelBookingRequestCallback(
            final BookingToolCallback callback,
            final boolean isRequestSuccess,
            final RegCancelBookingItem resultData) {
        // Mirrors bookingRequestCallback, but delivers through cancelBookingResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.cancelBookingResult(isRequestSuccess, resultData);
                }
            }
        });
    }

    private static void queryRegNoRequest(ScheduleItem scheduleItem, final BookingToolCallback callback) {
        final HospitalReqItem hospitalReqItem = new HospitalReqItem();

        GetToken.getData(hospitalReqItem, new GetToken.Callback() {
            @Override
            public void result(boolean isReqSuccess, String token) {
                if (isReqSuccess == false) {
                    queryRegNoRequestCallback(callback, false, null);
                    return;
                }
                boolean isRequestSuccess = false;
                RegNoItem resultData = new RegNoItem();
                try {
                    String baseUrl = String.format(Locale.TAIWAN,
                            "%s/hisregAPI/dno",
                            "https://booking.hospital.example/api");

                    TaskParams params = new TaskParams();
                    params.setUrlString(baseUrl);

                    // Only the hospital, date, shift, department, room and doctor of the slot are
                    // sent, plus the token, key and timestamp.
                    Map<String, String> postData = new HashMap<String, String>();
                    postData.put("Hcode", scheduleItem.getsHcode());
                    postData.put("VisitDate", scheduleItem.getsDate());
                    postData.put("ShiftNo", scheduleItem.getsShift());
                    postData.put("DeptCode", scheduleItem.getsDcode());
                    postData.put("RoomCode", scheduleItem.getsRoomCode());
                    postData.put("DocCode", scheduleItem.getsDocCode());
                    postData.put("Token", token);
                    postData.put("Key", hospitalReqItem.getEncKey());
                    postData.put("DT", hospitalReqItem.getTimestamp());

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(postData);
                    String credential = "";

                    TaskReturn networkReturn = NetworkHelper.postJson(params, jsonString, credential);
                    if (networkReturn.getResponseCode() == 200) {
                        // Uses the same unwrap-and-take-first-element steps as
                        // cancelBookingRequest, parsed into RegNoItem.
                        String jsonResult = networkReturn.getResponseMessage().
                                replace("\\\"", "\"").
                                replace("\"[", "[").
                                replace("]\"", "]");

                        JSONArray jArray = new JSONArray(jsonResult);

                        String jsonData = jArray.getString(0);
                        resultData = gson.fromJson(jsonData, RegNoItem.class);

                        isRequestSuccess = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    queryRegNoRequestCallback(callback, isRequestSuccess, resultData);
                }
            }
        });
    }

    /**
     * Takes the private Callback type. Any BookingToolCallback fits, since it implements Callback.
     */
    private static void queryRegNoRequestCallback(
            final Callback callback,
            final boolean isRequestSuccess,
            final RegNoItem resultData) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.queryRegNoResult(isRequestSuccess, resultData);
                }
            }
        });
    }
    //</editor-fold>

}
