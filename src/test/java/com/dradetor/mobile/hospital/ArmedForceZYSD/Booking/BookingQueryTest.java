/*
 * Drives the booking query screen as a user does: from MainMenu's tile 1003, through the ID dialog
 * and the birthday picker, to the list screen the query starts. A booking is then cancelled from
 * that list. Each test reads or changes the per-test server's bookings directly, so the assertions
 * compare the app's rows and dialogs with that server's state. The main looper is idled after each
 * tap, and waitFor polls wherever a request runs on its own thread.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Booking;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingQueryTest extends AppTestBase {

    /**
     * Runs the tasks queued on the main looper, such as dialog button handlers and results posted
     * by requests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the ID in its dialog, picks the birthday (year 0: none) and taps 查詢, as a user does. */
    public static void query(Activity reader, String id, int year, int month, int day) {
        reader.findViewById(R.id.idNO).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editTextDialogUserInput)).setText(id);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        if (year > 0) {
            reader.findViewById(R.id.birthday_Year).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePickerDialog months count from zero, so May is passed as 4.
            picker.updateDate(year, month - 1, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        reader.findViewById(R.id.base).findViewWithTag("1").performClick();
        idle();
    }

    /** The query screen, opened from MainMenu's tile 1003. */
    private static OnLineBookingReaderDataInput openReader() {
        MainMenu menu = openMenu();
        tapTile(menu, 1003);
        // The tile starts the reader for a result, so its intent comes from the for-result queue
        // and not from getNextStartedActivity.
        Intent open = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(OnLineBookingReaderDataInput.class.getName(), open.getComponent().getClassName());
        // drop what the menu started besides (its permission request), so the next one is the reader's
        while (shadowOf(menu).getNextStartedActivityForResult() != null) {
        }
        return start(OnLineBookingReaderDataInput.class, open);
    }

    /** Queries A123456789 (1991-05-07) and opens the list the query starts. */
    private static ListView queryAndList(OnLineBookingReaderDataInput reader) {
        // The ID is typed in lower case. inputRulesAndNoBookingFound shows that the screen stores
        // it upper-cased.
        query(reader, "a123456789", 1991, 5, 7);
        // peek waits without consuming the intent, so the following get still returns the list
        // screen's intent.
        assertTrue(waitFor(() -> shadowOf(reader).peekNextStartedActivityForResult() != null));
        Intent next = shadowOf(reader).getNextStartedActivityForResult().intent;
        return start(OnLineBookingList.class, next).findViewById(R.id.base);
    }

    private static void tapRowAndConfirm(ListView rows, int position) {
        // No row view is passed: the click goes by position, with the position also used as the
        // row id.
        rows.performItemClick(null, position, position);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void queryListsTheBookingAndCancelsIt() {
        // After the cancel, server.bookings.isEmpty() requires this to be the server's only
        // booking.
        StubServer.Booking booked = server.bookings.get(0);
        ListView rows = queryAndList(openReader());

        assertEquals(1, rows.getAdapter().getCount());
        String row = rows.getAdapter().getItem(0).toString();
        LocalDate date = booked.slot.date;
        // Rows start with the ROC date with no zero padding. For example, 1991-05-07 reads 80年5月7日
        // because 1991 - 1911 = 80.
        assertTrue(row, row.startsWith((date.getYear() - 1911) + "年" + date.getMonthValue() + "月" + date.getDayOfMonth() + "日"));
        assertTrue(row, row.contains(booked.slot.deptName + " " + booked.slot.docName) && row.endsWith("就診號：" + booked.no));

        tapRowAndConfirm(rows, 0);
        assertTrue(waitFor(() -> "取消掛號成功。".equals(dialogMessage())));
        // The cancelled row leaves the list as well as the server.
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(server.bookings.isEmpty());
    }

    @Test
    public void inputRulesAndNoBookingFound() {
        OnLineBookingReaderDataInput reader = openReader();
        Button id = reader.findViewById(R.id.idNO);

        // a malformed ID is refused in its dialog, so the length check answers
        query(reader, "A12345678", 0, 0, 0);
        assertEquals("", id.getText().toString());
        assertEquals("身分證長度不正確，請再確認一次", dialogMessage());

        // A valid ID with no birth year passes the ID check but stops at the year check, and the
        // button shows the ID upper-cased.
        query(reader, "f223456786", 0, 0, 0);
        assertEquals("F223456786", id.getText().toString());
        assertEquals("您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白", dialogMessage());

        // a known patient without bookings
        query(reader, "F223456786", 1978, 11, 20);
        // String.valueOf turns a missing dialog into "null", so startsWith doesn't throw while the
        // answer is still pending.
        assertTrue(waitFor(() -> String.valueOf(dialogMessage()).startsWith("查無掛號資訊")));
        assertNull(shadowOf(reader).peekNextStartedActivityForResult());
    }

    @Test
    public void refusedCancelKeepsTheRow() {
        // a booking for today, which the HIS does not cancel online
        StubServer.Booking today = new StubServer.Booking();
        today.seq = 99;
        today.no = 5;
        // Sharing the seeded booking's patient makes the query return both bookings as rows.
        today.patient = server.bookings.get(0).patient;
        // Picks a slot dated today in the Asia/Taipei zone; if several slots match, the last one
        // wins.
        for (StubServer.Slot s : server.slots) {
            if (s.date.equals(LocalDate.now(ZoneId.of("Asia/Taipei")))) {
                today.slot = s;
            }
        }
        server.bookings.add(today);
        ListView rows = queryAndList(openReader());
        assertEquals(2, rows.getAdapter().getCount());

        tapRowAndConfirm(rows, 1);
        assertTrue(waitFor(() -> "看診當日及已過期的掛號無法於網路取消。".equals(dialogMessage())));
        // A refused cancel leaves both the list and the server's bookings as they were.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(2, server.bookings.size());
    }
}
