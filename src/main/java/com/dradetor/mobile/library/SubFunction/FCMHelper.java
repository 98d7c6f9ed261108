/*
 * Receives Firebase Cloud Messaging events for the app. It obtains the device's messaging token,
 * stores it in private preferences when a Context is given, and posts it with fixed app
 * identifiers to a registration server on a background task. Tokens from both logToken's success
 * listener and onNewToken go through register, which sends them with no check for repeats. Each
 * incoming message with a data payload becomes one local notification that opens MainActivity.
 * When the payload has a title, the message is also saved to the UserInfo.ini preferences before
 * the notification is posted.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradetor.mobile.hospital.ArmedForceZYSD.MainActivity;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;


public class FCMHelper extends FirebaseMessagingService {

    private static final String TAG = "FCMHelper";
    /**
     * Last token seen by this instance, set by the token listener, onNewToken or setDeviceToken.
     * Only logToken also writes it to preferences.
     */
    private String deviceToken;

    /**
     * No-argument constructor for when the class is created as a service; it fetches nothing, so
     * registration then happens only through onNewToken.
     */
    public FCMHelper() {

    }

    /**
     * Starts an asynchronous token fetch, so the token is not yet available when the constructor
     * returns.
     */
    public FCMHelper(Context context) {
        logToken(context);

    }

    /**
     * Only a success listener is attached, so a failed fetch leaves deviceToken unchanged and
     * registers nothing.
     */
    public void logToken(final Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        deviceToken = token;
                        if (deviceToken != null) {
                            // A null context skips only the preferences write; the token is still
                            // registered with the server.
                            if (context != null) {
                                // Stored under key "token" in the "RemindPlst" file; apply writes
                                // asynchronously.
                                SharedPreferences sharedPreferences = context.getSharedPreferences("RemindPlst", MODE_PRIVATE);
                                sharedPreferences.edit().putString("token", deviceToken).apply();
                            }
                            register(deviceToken);
                            Log.d("token", deviceToken);
                        }
                    }
                });
    }

    @Override
    public void onNewToken(String token) {
        // Called when Firebase issues or rotates the token; the new token is registered at once
        // but not saved to preferences.
        super.onNewToken(token);

        Log.d(TAG, "Refreshed token: " + token);
        deviceToken = token;
        register(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message carrying only a notification payload and no data entries produces nothing
        // here.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            {
                SharedPerferenceHelper userInfo = new SharedPerferenceHelper(this, "UserInfo.ini");
                // Minute-precision timestamp formatted with the Taiwan locale, used as the first
                // field of the saved record.
                String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(new Date());
                String bodyString = remoteMessage.getData().get("message");
                String titleString = remoteMessage.getData().get("title");
                if (titleString != null) {
                    // Saved as one '#'-joined string of timestamp, body and title; the
                    // notification then shows the title rather than the body.
                    userInfo.saveItTo("notification", dateString + "#" + bodyString + "#" + titleString);
                    sendNotification(titleString);
                } else {
                    // Without a title the body is shown and nothing is saved; the body is null if
                    // the payload has no "message" entry.
                    sendNotification(bodyString);
                }
            }
        }

    }

    /**
     * Builds and posts one notification with messageBody as its text under a fixed title. The
     * fixed id 0 means each new message replaces the one shown before.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Android 12 and later require a PendingIntent to declare its mutability, so FLAG_MUTABLE
        // is chosen there; older versions use FLAG_ONE_SHOT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0 , intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("提醒您")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android 8.0 on; creating a channel with an id that
        // already exists does not make a second one, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "提醒訊息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 , notificationBuilder.build());
    }

    /**
     * Posts the token parameters in the background. The outcome is only logged, never reported to
     * callers, and a failed post is not retried.
     */
    private class PostTokenToServer extends AsyncTask<HashMap<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(HashMap<String, String>... params) {
            HashMap<String, String> realParams = params[0];
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString("http://push.notify.example:11905/APNSupporter/GetToken");
            taskParams.setTag(101);
            taskParams.setParams(realParams);
            try {
                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                // Any status other than 200, or an exception, logs a failure message instead of
                // the response.
                if (taskReturn.getResponseCode() == 200) {
                    nslog(taskReturn.getResponseMessage());
                } else {
                    nslog("token register false");
                }
            } catch (Exception e) {
                nslog("token register false " + e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the token with the fixed name "afzy" and type "3"; each call starts its own background
     * post.
     */
    public void register(String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("name", "afzy");
        params.put("type", "3");
        new PostTokenToServer().execute(params);
    }

    /**
     * Logs under the runtime class's simple name and ignores null strings.
     */
    public void nslog(String logString) {
        if (logString != null)
            Log.d(getClass().getSimpleName(), logString);
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
