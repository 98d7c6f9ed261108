/*
 * Robolectric tests of push messaging: the token MainActivity registers with the test server, and
 * how FCMHelper stores and posts an incoming message. The first test polls the server's token map
 * until registration lands, then matches it against the token kept in the "RemindPlst"
 * preferences. The second test hands RemoteMessages straight to the service, then reads back the
 * "notification" entry of "UserInfo.ini" and the notifications held by the manager's shadow.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainActivity;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    @Test
    public void startKeepsTokenAndRegistersIt() {
        start(MainActivity.class, null);
        // Registration runs in the background, so the test waits until the server has a token.
        assertTrue(waitFor(() -> !server.pushTokens.isEmpty()));
        String token = app().getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).getString("token", null);
        assertNotNull(token);
        // The server maps the stored token to "afzy".
        assertEquals("afzy", server.pushTokens.get(token));
    }

    @Test
    public void messageIsStoredAndPosted() {
        start(MainActivity.class, null);
        // setupService creates the service and runs its onCreate, so onMessageReceived can be
        // called directly.
        FCMHelper service = Robolectric.setupService(FCMHelper.class);
        SharedPerferenceHelper userInfo = new SharedPerferenceHelper(app(), "UserInfo.ini");
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "門診異動");
        data.put("message", "明日上午內科停診");
        service.onMessageReceived(new RemoteMessage(data));

        String stored = userInfo.getData("notification");
        // Stored as time, message and title joined by '#', with the time written as yyyy/MM/dd
        // HH:mm.
        assertTrue(stored, stored.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d#明日上午內科停診#門診異動"));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        String channel = app().getString(R.string.default_notification_channel_id);
        assertEquals(channel, posted.get(0).getChannelId());
        assertNotNull(manager.getNotificationChannel(channel));
        // The notification's text is the title, not the message.
        assertEquals("門診異動", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // without a title: posted with its body, not stored for MainMenu; no data: nothing
        data.remove("title");
        data.put("message", "健檢優惠");
        service.onMessageReceived(new RemoteMessage(data));
        service.onMessageReceived(new RemoteMessage(new HashMap<>()));
        // Neither the untitled message nor the empty one changed the stored entry.
        assertEquals(stored, userInfo.getData("notification"));
        posted = shadowOf(manager).getAllNotifications();
        // Still one notification: the untitled message's notification replaced the first one, and
        // the empty message posted nothing.
        assertEquals(1, posted.size());
        assertEquals("健檢優惠", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
