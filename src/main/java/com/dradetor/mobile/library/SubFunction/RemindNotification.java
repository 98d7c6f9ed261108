/*
 * Turns a fired reminder alarm into a status-bar notification and closes without showing a screen.
 * It reads the text that RemindHelper put under the notification content extra. It then builds a
 * notification with a custom layout, sound and vibration, and tapping it opens MainActivity in a
 * new task. The fixed notification ID 10 means a later reminder replaces an earlier one that is
 * still shown.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dradetor.mobile.hospital.ArmedForceZYSD.MainActivity;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;

public class RemindNotification extends Activity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        Bundle extras=this.getIntent().getExtras();
        // Expects the extra set by RemindHelper; an intent without extras makes getExtras return
        // null.
        String notificationContent=extras.getString("notification content");
        
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Every reminder uses request code 0, since a tap only opens the main screen and
            // carries no reminder data.
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_MUTABLE);
        }else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
        }
        
        // From Android 8 on, a notification is shown only in a channel: the reminders share the
        // push messages' one.
        String channelId = getString(R.string.default_notification_channel_id);
        Notification notification= new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_name).setTicker(notificationContent).build();
        notification.defaults|=Notification.DEFAULT_SOUND;
        notification.defaults|=Notification.DEFAULT_VIBRATE;
        // The custom layout replaces the builder's default content, and its text view is addressed
        // through the library resource ID below.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentView.setTextViewText(androidx.loader.R.id.text, notificationContent);
        notification.contentView=contentView;
        notification.contentIntent=pendingIntent;
        NotificationManager manager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists leaves the user's settings for it unchanged, so
        // repeating this on every reminder is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId, "提醒訊息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(10, notification);
        // Finishing inside onCreate ends the activity before anything is drawn.
        this.finish();
        super.onCreate(savedInstanceState);
    }   
}
