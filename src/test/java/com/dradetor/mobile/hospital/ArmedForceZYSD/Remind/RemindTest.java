/*
 * Checks visit reminders end to end: adding a queried booking from the reminder list and deleting
 * it, the alarm and notification for a reminder, and how RemindHelper cleans up stored reminders.
 * Reminders are lines under remindList in the RemindPlst preferences. The stub server mirrors them
 * in server.reminders as a set per push token, keyed by date and shift. remote() copies a token's
 * set while holding the server's lock, the same lock the last test takes when writing. Dates use
 * the Asia/Taipei zone, in which the alarm test expects its times.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Remind;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Booking.BookingQueryTest;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.SubFunction.RemindNotification;
import com.dradetor.mobile.library.data.BookingItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemindTest extends AppTestBase {

    private static final ZoneId TAIPEI = ZoneId.of("Asia/Taipei");

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
    }

    /** The push token FCMHelper stores when the app starts. */
    private static String token() {
        // Waits for the token the app stores at start, since the reminder helpers key everything
        // by it.
        assertTrue(waitFor(() -> prefs().getString("token", null) != null));
        return prefs().getString("token", null);
    }

    private Set<String> remote(String token) {
        synchronized (server) {
            // Returns a copy, so later server changes do not alter the set a caller is checking.
            return new HashSet<>(server.reminders.getOrDefault(token, Collections.emptySet()));
        }
    }

    /** A reminder line (toRemindString form) for the day, shift and number. */
    private static String line(LocalDate day, int time, int no, String token) {
        // The fields are the year minus 1911, month, day and shift index, then fixed department
        // and doctor, the number, a 0, the room and the token.
        return String.format(Locale.TAIWAN, "%d#%d#%d#%d#外科#黃冠宇#%d#0#501診#%s", day.getYear() - 1911,
                day.getMonthValue(), day.getDayOfMonth(), time, no, token);
    }

    private static String key(LocalDate day, int time) {
        // The eight-digit date is followed by the shift index, so shift 1 adds a trailing 1.
        return day.format(DateTimeFormatter.BASIC_ISO_DATE) + time;
    }

    @Test
    public void addsTheQueriedBookingAndDeletesIt() {
        String token = token();
        MainMenu menu = openMenu();
        tapTile(menu, 1005);
        // The tile starts the list for a result, so it is found in that queue.
        Intent open = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(RemindDataList.class.getName(), open.getComponent().getClassName());
        RemindDataList list = start(RemindDataList.class, open);
        ListView rows = list.findViewById(R.id.base);
        assertEquals(0, rows.getAdapter().getCount());

        ArrayList<View> found = new ArrayList<>();
        list.getWindow().getDecorView().findViewsWithText(found, "新增", View.FIND_VIEWS_WITH_TEXT);
        // Clicks each Button found with the text 新增, which opens the booking reader in reminder
        // mode.
        for (View v : found) {
            if (v instanceof Button) {
                v.performClick();
            }
        }
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertTrue(add.intent.getBooleanExtra(OnLineBookingReaderDataInput.IS_FROM_REMIND, false));
        OnLineBookingReaderDataInput reader = start(OnLineBookingReaderDataInput.class, add.intent);
        BookingQueryTest.query(reader, "A123456789", 1991, 5, 7);
        assertTrue(waitFor(reader::isFinishing));
        // The list is handed RESULT_CANCELED, yet it shows the new reminder afterwards, so the
        // added row does not depend on RESULT_OK.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_CANCELED, null);

        StubServer.Booking booked = server.bookings.get(0);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(0).toString().endsWith("就診號：" + booked.no));
        // The server key uses the slot's shift minus one, so a booking in shift 1 is keyed with 0.
        String key = key(booked.slot.date, booked.slot.shift - 1);
        assertTrue(waitFor(() -> remote(token).contains(key)));

        // Tapping the row asks for confirmation, and the positive button deletes the reminder.
        rows.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getCount());
        // No '#' left in remindList means no reminder line remains stored.
        assertFalse(prefs().getString("remindList", "").contains("#"));
        assertTrue(waitFor(() -> !remote(token).contains(key)));
    }

    @Test
    public void alarmAtTheShiftHourPostsTheNotification() {
        LocalDate day = LocalDate.now(TAIPEI).plusDays(3);
        openMenu();
        RemindHelper helper = new RemindHelper(token(), app(), "RemindPlst");
        helper.remindListAdd(new BookingItem(line(day, 0, 7, ""), true));
        // Two reminders three days ahead, in shifts 0 and 2, each of which should schedule its own
        // alarm.
        helper.remindListAdd(new BookingItem(line(day, 2, 9, ""), true));

        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm night = null;
        // Shift 0 is expected at 8:00 and shift 2 at 17:00 Taipei time, within one second. night
        // keeps the last match, the 17:00 alarm.
        for (int[] timeHour : new int[][]{{0, 8}, {2, 17}}) {
            long at = day.atTime(timeHour[1], 0).atZone(TAIPEI).toInstant().toEpochMilli();
            ShadowAlarmManager.ScheduledAlarm match = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
                if (Math.abs(alarm.getTriggerAtMs() - at) < 1000) {
                    match = alarm;
                }
            }
            assertTrue("no alarm at " + timeHour[1] + ":00", match != null);
            night = match;
        }

        // The alarm's saved intent opens RemindNotification; creating that activity posts
        // notification 10.
        Intent fired = shadowOf(night.operation).getSavedIntent();
        assertEquals(RemindNotification.class.getName(), fired.getComponent().getClassName());
        Robolectric.buildActivity(RemindNotification.class, fired).create();
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // The number 9 shows this is the shift-2 reminder the 17:00 alarm belongs to.
        assertEquals(String.format(Locale.TAIWAN, "提醒您今日(%d/%d)預約掛號的資訊為外科黃冠宇醫生，就診號為9",
                day.getMonthValue(), day.getDayOfMonth()), shadowOf(manager).getNotification(10).tickerText.toString());
        // in a channel, without which Android 8 and later show nothing
        assertNotNull(manager.getNotificationChannel(shadowOf(manager).getNotification(10).getChannelId()));
    }

    @Test
    public void readerDropsPastRemindersAndMovesOthersToTheNewToken() {
        openMenu();
        String token = token();
        LocalDate past = LocalDate.now(TAIPEI).minusDays(2), ahead = LocalDate.now(TAIPEI).plusDays(4);
        synchronized (server) {
            // The server already holds the future reminder under the token 'old'.
            server.reminders.computeIfAbsent("old", t -> new LinkedHashSet<>()).add(key(ahead, 1));
        }
        // One past and one future line, both under 'old'. commit writes them before the helper
        // reads.
        prefs().edit().putString("remindList", line(past, 0, 3, "old") + "\n" + line(ahead, 1, 4, "old") + "\n").commit();

        RemindHelper helper = new RemindHelper(token, app(), "RemindPlst");
        assertEquals(1, helper.getAllremind().size());
        assertEquals(token, helper.getAllremind().get(0).getTokenString());
        // Reading drops the past line and rewrites the future one with the current token.
        assertEquals(line(ahead, 1, 4, token) + "\n", prefs().getString("remindList", ""));
        // The server entry moves from 'old' to the current token.
        assertTrue(waitFor(() -> remote(token).contains(key(ahead, 1)) && remote("old").isEmpty()));

        // the same booking found again is not added twice
        helper.addToRemindList(Collections.singletonList(new BookingItem(line(ahead, 1, 4, ""), true)));
        // The count stays at one after adding the same booking again.
        assertEquals(1, helper.getAllremind().size());
    }
}
