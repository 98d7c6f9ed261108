/*
 * Books clinics through MainMenu's tile 1002. openSetup waits for the department chooser, choose
 * picks a department or doctor, and the rows are compared with bookable. pick taps a row and
 * confirms the offered number, and enter fills the ID and birthday before the submit tile 1011 is
 * tapped. Each test expects the offered number to be the slot's taken count plus one. After a
 * success it checks the server's last booking and the slot's count. The helpers act on the latest
 * dialog, so each step relies on the step before having opened it.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Booking;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class OnLineBookingSetupTest extends AppTestBase {

    private final LocalDate today = LocalDate.now(ZoneId.of("Asia/Taipei"));

    @Test
    public void bookingTileBooksATypedPatientAndKeepsAReminder() {
        OnLineBookingSetup setup = openSetup();
        choose("外科");
        ListView base = layout(setup.findViewById(R.id.base));
        List<StubServer.Slot> bookable = bookable("外科", null);
        assertEquals(bookable.size(), base.getAdapter().getCount());
        StubServer.Slot slot = bookable.get(0);
        // bookable drops today's slots, so the first bookable surgery slot here is dated tomorrow.
        assertEquals(today.plusDays(1), slot.date); // not today
        // text() joins a row's text views with newlines. The row starts with the ROC date and a
        // space, and ends with the shift, then the department and doctor, as in 上午 followed by 外科
        // 黃冠宇醫師.
        assertTrue(text(base.getChildAt(0)).startsWith((slot.date.getYear() - 1911) + "年" + slot.date.getMonthValue()
                + "月" + slot.date.getDayOfMonth() + "日 "));
        assertTrue(text(base.getChildAt(0)).endsWith("上午\n外科 黃冠宇醫師\n"));

        // The HIS offers the number after those already taken: with 3 taken it offers 4.
        int number = slot.taken + 1;
        OnLineBookingSetupDataInput input = pick(setup, base, 0, number);
        enter(input, "a123456789", 1991, 5, 7);
        assertEquals("A123456789", text(input.findViewById(R.id.base).findViewWithTag("1001")).trim());
        // The year button shows the ROC year, 1991 - 1911 = 80.
        assertEquals("80", ((Button) input.findViewById(R.id.birthday_Year)).getText().toString());
        input.findViewById(R.id.base).findViewWithTag("1011").performClick();
        assertTrue(waitFor(() -> ("預約成功，您所預約的號碼為" + number).equals(dialogMessage())));

        StubServer.Booking kept = server.bookings.get(server.bookings.size() - 1);
        assertEquals("A123456789", kept.patient.idNo);
        // The identity comparison shows that the server booked this very slot object. taken rising
        // to the number shows that the number was used up.
        assertTrue(kept.slot == slot && kept.no == number && slot.taken == number);
        String reminders = app().getSharedPreferences("RemindPlst", Context.MODE_PRIVATE).getString("remindList", "");
        // The reminder kept in the app's preferences holds the department, doctor and number
        // between '#' signs.
        assertTrue(reminders.contains("#0#外科#黃冠宇#" + number + "#"));
        // Date digits followed by a 0, so a slot on 1991-05-07 would give 199105070.
        String key = String.format("%04d%02d%02d0", slot.date.getYear(), slot.date.getMonthValue(), slot.date.getDayOfMonth());
        // The reminder reaches the server through a later request, so this polls, reading the map
        // while holding the server's monitor.
        assertTrue(waitFor(() -> {
            synchronized (server) {
                return server.reminders.values().stream().anyMatch(keys -> keys.contains(key));
            }
        }));
    }

    @Test
    public void unknownPatientIsBookedAsFirstVisitOnceAShift() {
        OnLineBookingSetup setup = openSetup();
        choose("小兒科");
        ListView base = layout(setup.findViewById(R.id.base));
        StubServer.Slot slot = bookable("小兒科", null).get(0);
        OnLineBookingSetupDataInput input = pick(setup, base, 0, slot.taken + 1);
        enter(input, "B123456780", 1999, 3, 15);
        View submit = input.findViewById(R.id.base).findViewWithTag("1011");
        submit.performClick();
        // For an ID the HIS doesn't know, the answer is a dialog that offers a first-visit
        // booking.
        assertTrue(waitFor(() -> dialogMessage().contains("(B123456780)在本院查無資料")));
        press(DialogInterface.BUTTON_NEUTRAL); // 我要初診掛號
        // A blank name is refused with a message, so the test submits again and types a real name.
        type("");
        assertEquals("姓名不可空白", dialogMessage());

        submit.performClick();
        assertTrue(waitFor(() -> dialogMessage().contains("(B123456780)在本院查無資料")));
        press(DialogInterface.BUTTON_NEUTRAL);
        type("陳小華");
        assertTrue(waitFor(() -> dialogMessage().startsWith("預約成功")));
        StubServer.Booking kept = server.bookings.get(server.bookings.size() - 1);
        assertEquals("陳小華", kept.patient.name);
        // The birthday picked as 1999-03-15 in the picker reaches the server in yyyy-MM-dd form.
        assertEquals("1999-03-15", kept.patient.birth);
        assertTrue(kept.slot == slot);

        // the HIS knows the patient now, and books one clinic a shift
        submit.performClick();
        // The third submit reuses the same slot. The patient is known now, so no first-visit
        // dialog comes, and the HIS refuses a second booking in that shift.
        assertTrue(waitFor(() -> "您已預約同一日同一時段的門診，請勿重複掛號。".equals(dialogMessage())));
        // The last booking is still the one made above, so the refused submit added none.
        assertEquals(kept, server.bookings.get(server.bookings.size() - 1));
    }

    @Test
    public void doctorChoiceListsTheDoctorsSlotsAndSavedUserBooks() {
        // A saved default user whose birth-year field reads 67, which the year button shows once
        // the default is accepted.
        app().getSharedPreferences("setup", Context.MODE_PRIVATE).edit()
                .putString("userInfoString", "F223456786,67,11,20,林◎華,0,1\n").commit();
        OnLineBookingSetup setup = openSetup();
        setup.findViewById(R.id.doctorButton).performClick();
        choose("家醫科 張雅婷 醫師");
        assertEquals("科別：家醫科", ((Button) setup.findViewById(R.id.deptButton)).getText().toString());
        ListView base = layout(setup.findViewById(R.id.base));
        List<StubServer.Slot> bookable = bookable("家醫科", "張雅婷");
        assertEquals(bookable.size(), base.getAdapter().getCount());
        for (int i = 0; i < base.getChildCount(); i++) {
            assertTrue(text(base.getChildAt(i)).endsWith("家醫科 張雅婷醫師\n"));
        }

        int number = bookable.get(1).taken + 1;
        OnLineBookingSetupDataInput input = pick(setup, base, 1, number);
        // With a saved user, the input screen first asks whether to book as that user, and the
        // neutral button accepts.
        assertEquals("請問是否以預設使用者身份掛號?", dialogMessage());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("67", ((Button) input.findViewById(R.id.birthday_Year)).getText().toString());
        input.findViewById(R.id.base).findViewWithTag("1011").performClick();
        assertTrue(waitFor(() -> ("預約成功，您所預約的號碼為" + number).equals(dialogMessage())));
        StubServer.Booking kept = server.bookings.get(server.bookings.size() - 1);
        assertTrue(kept.patient.idNo.equals("F223456786") && kept.slot == bookable.get(1));
    }

    /** MainMenu's tile 1002, up to the department chooser that opens once the timetable is loaded. */
    private OnLineBookingSetup openSetup() {
        // Granted before the menu opens, as if the user had already allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.POST_NOTIFICATIONS);
        MainMenu menu = openMenu();
        // The tile is tapped only after the hospital info has loaded.
        assertTrue(waitFor(() -> ((ApplicationShare) app()).hospitalInfoItemByCode != null));
        Intent it = tapTile(menu, 1002);
        assertEquals(OnLineBookingSetup.class.getName(), it.getComponent().getClassName());
        OnLineBookingSetup setup = start(OnLineBookingSetup.class, it);
        // Waiting for an AlertDialog makes sure choose finds the chooser as the latest dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return setup;
    }

    /** The stand-in's clinics that take bookings, in date and shift order. */
    private List<StubServer.Slot> bookable(String dept, String doctor) {
        // A null doctor matches any doctor. Only slots after today, with a number left and a board
        // other than "S", count, in the server's list order.
        return server.slots.stream().filter(s -> s.deptName.equals(dept) && (doctor == null || s.docName.equals(doctor))
                && s.date.isAfter(today) && s.taken < s.limit && !"S".equals(s.board)).collect(Collectors.toList());
    }

    /** Taps a slot, checks the number the HIS offers and confirms: the data input screen. */
    private static OnLineBookingSetupDataInput pick(OnLineBookingSetup setup, ListView base, int row, int number) {
        base.performItemClick(base.getChildAt(row), row, row);
        // The null check comes first, because no dialog exists until the number request answers.
        assertTrue(waitFor(() -> dialogMessage() != null && dialogMessage().contains("您的看診號碼為" + number + "號")));
        assertTrue(dialogMessage().startsWith("範例醫院\n"));
        press(DialogInterface.BUTTON_NEUTRAL); // 確定掛號
        return start(OnLineBookingSetupDataInput.class, shadowOf(setup).getNextStartedActivity());
    }

    /** Types the ID in its dialog and picks the birthday in the date picker. */
    private static void enter(OnLineBookingSetupDataInput input, String id, int year, int month, int day) {
        input.findViewById(R.id.base).findViewWithTag("1001").performClick();
        type(id);
        input.findViewById(R.id.birthday_Year).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month counts from zero, so March is passed as 2.
        picker.getDatePicker().updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(String item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by their string form, so a label such as "家醫科 張雅婷 醫師" must match
            // exactly.
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no " + item);
    }

    private static void type(String value) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).setText(value);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets the button's handler, and anything it posts, run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
