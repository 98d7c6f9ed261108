/*
 * Drives the online timetable against the in-process StubServer. Tile 1004 loads the booking
 * notices, a department is picked in MainMenu's chooser, and OnLineClinicHourList shows fourteen
 * day buttons plus a list of shift headers, doctor rows and a footer. One test books a slot
 * through to OnLineBookingSetupDataInput. Another checks that same-day, header, footer and full
 * rows start nothing, and a third that notices all marked "N" skip the notice dialog. Expected
 * names and numbers are read from, or written into, server.slots rather than fixed.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClinicHourListTest extends AppTestBase {

    /**
     * The date is fixed to the Asia/Taipei zone, so the expected labels and day offsets do not
     * depend on the machine's default time zone.
     */
    private final LocalDate today = LocalDate.now(ZoneId.of("Asia/Taipei"));

    @Test
    public void timetableTileShowsNoticeDaysAndBooksASlot() {
        MainMenu menu = tapTimetableTile();
        // The notice arrives from the stub server asynchronously, so the test polls; the null
        // check covers the time before any dialog exists.
        assertTrue(waitFor(() -> dialogMessage() != null && dialogMessage().contains("網路掛號須知")));
        assertTrue(dialogMessage().contains("初診病患請攜帶健保卡")); // both "Creg" items, joined
        press(DialogInterface.BUTTON_NEGATIVE);
        OnLineClinicHourList list = openDept(menu, "內科");

        LinearLayout dates = list.findViewById(R.id.functionLayout);
        assertEquals(2 * 14, dates.getChildCount()); // a button and a spacer a day
        // The first day label starts with the Minguo year, the Gregorian year minus 1911 (2024
        // gives 113年), then month and day without leading zeros.
        assertTrue(text(dates).startsWith((today.getYear() - 1911) + "年\n" + today.getMonthValue() + "月"
                + today.getDayOfMonth() + "日\n"));
        // Day buttons are tagged 1000 plus their offset from today, so tag 1001 is the second
        // button.
        dates.findViewWithTag(1001).performClick(); // tomorrow
        StubServer.Slot[] slots = slots(today.plusDays(1), "內科");
        ListView base = layout(list.findViewById(R.id.base));
        assertEquals(5, base.getChildCount()); // header, doctor, header, doctor, footer
        // The first header is matched against shift 1's picture, and the second header against the
        // shift of that day's second slot.
        assertEquals(header(list, 1), shadowOf(((ImageView) base.getChildAt(0).findViewById(R.id.weekday))
                .getDrawable()).getCreatedFromResId());
        assertEquals(header(list, slots[1].shift), shadowOf(((ImageView) base.getChildAt(2).findViewById(R.id.weekday))
                .getDrawable()).getCreatedFromResId());
        assertEquals(slots[1].docName + "\n內科\n" + slots[1].roomName + "\n", text(base.getChildAt(3)));
        assertTrue(text(base.getChildAt(4)).contains("掛號諮詢專線")); // "Cinfo"

        // Position 1 is the first doctor row, directly under the first header.
        base.performItemClick(base.getChildAt(1), 1, 0);
        assertTrue(dialogMessage().contains(slots[0].docName + "醫師"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The expected queue number is one past the slot's taken count; for example, 7 already
        // taken gives number 8.
        int number = slots[0].taken + 1;
        assertTrue(waitFor(() -> dialogMessage().contains("您的看診號碼為" + number + "號")));
        assertTrue(dialogMessage().startsWith("範例醫院\n"));
        press(DialogInterface.BUTTON_NEUTRAL); // 確定掛號
        // The neutral button must start the data-input screen, which then shows the same number.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OnLineBookingSetupDataInput.class.getName(), next.getComponent().getClassName());
        OnLineBookingSetupDataInput input = start(OnLineBookingSetupDataInput.class, next);
        assertEquals(String.valueOf(number), ((TextView) input.findViewById(R.id.registerNOTextView)).getText().toString());
    }

    @Test
    public void sameDayFullAndRefusedSlotsDoNotBook() {
        MainMenu menu = tapTimetableTile();
        assertTrue(waitFor(() -> dialogMessage() != null));
        press(DialogInterface.BUTTON_NEGATIVE);
        OnLineClinicHourList list = openDept(menu, "內科");
        LinearLayout dates = list.findViewById(R.id.functionLayout);
        ListView base = layout(list.findViewById(R.id.base));

        // Same-day booking is refused locally, with a dialog, before any request is sent.
        base.performItemClick(base.getChildAt(1), 1, 0); // today
        assertEquals("不接受當日門診掛號，請重新選擇", dialogMessage());
        // The footer is the last adapter position, hence getCount() - 1.
        int footer = base.getCount() - 1;
        base.performItemClick(base.getChildAt(footer), footer, 0); // the footer: nothing, no crash
        Dialog shown = ShadowDialog.getLatestDialog();
        // The latest dialog and the HIS request count are recorded so the header tap can be shown
        // to change neither.
        int requests = server.hisRequests;
        base.performItemClick(base.getChildAt(0), 0, 0); // a header row: nothing to book
        settle();
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(requests, server.hisRequests);

        // The last full 內科 slot in server.slots is used; if the seed had none, full stays null and
        // the lookup below throws.
        StubServer.Slot full = null;
        for (StubServer.Slot s : server.slots) {
            if (s.deptName.equals("內科") && s.taken >= s.limit) full = s;
        }
        // The tag is 1000 plus the days from today to the slot; a slot three days out taps tag
        // 1003.
        dates.findViewWithTag(1000 + (int) ChronoUnit.DAYS.between(today, full.date)).performClick();
        layout(base);
        // A day's two doctor rows sit at positions 1 and 3 with a header between them, so the full
        // slot is whichever row starts with its doctor's name.
        int row = text(base.getChildAt(1)).startsWith(full.docName + "\n") ? 1 : 3;
        assertTrue(text(base.getChildAt(row)).startsWith(full.docName + "\n"));
        Dialog before = ShadowDialog.getLatestDialog();
        base.performItemClick(base.getChildAt(row), row, 0);
        assertSame(before, ShadowDialog.getLatestDialog()); // a full slot does nothing

        // filled up since the timetable was loaded: the HIS says why
        dates.findViewWithTag(1001).performClick();
        StubServer.Slot tomorrow = slots(today.plusDays(1), "內科")[0];
        // Filling the stub's slot after the list has loaded leaves the row looking bookable, so
        // only the server's reply can refuse it.
        tomorrow.taken = tomorrow.limit;
        base.performItemClick(layout(base).getChildAt(1), 1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> "此門診已額滿。".equals(dialogMessage())));
        // Once the booking is refused, no activity may have started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void inactiveNoticesGoStraightToDeptsAndFooterShowsMemo() {
        // Index 2 of each seeded notice is its active flag, set to "N" here for every notice.
        for (String[] notice : server.notices) {
            notice[2] = "N";
        }
        MainMenu menu = tapTimetableTile();
        // With no active notice the department chooser appears directly, so the test waits for it
        // and then checks that no dialog was ever shown.
        assertTrue(waitFor(() -> menu.findViewById(R.id.secondListView).getVisibility() == View.VISIBLE));
        assertNull(ShadowDialog.getLatestDialog());
        ListView base = layout(openDept(menu, "外科").findViewById(R.id.base));
        // The footer must read the memo stored under "timetable", followed by a newline.
        String memo = ((ApplicationShare) app()).getMemoList.getMemo("timetable");
        assertTrue(memo.startsWith("門診表如有異動"));
        assertEquals(memo + "\n", text(base.getChildAt(base.getChildCount() - 1)));
    }

    /** A fresh start (disclaimer accepted) to MainMenu, then its tile 1004. */
    private MainMenu tapTimetableTile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        MainMenu menu = openMenu();
        // The tile is tapped only after the hospital info has arrived on ApplicationShare.
        assertTrue(waitFor(() -> ((ApplicationShare) app()).hospitalInfoItemByCode != null));
        tapTile(menu, 1004);
        return menu;
    }

    /** Taps the department in MainMenu's chooser and opens the timetable MainMenu asks for. */
    private static OnLineClinicHourList openDept(MainMenu menu, String dept) {
        ListView depts = layout(menu.findViewById(R.id.secondListView));
        for (int i = 0; i < depts.getChildCount(); i++) {
            View row = depts.getChildAt(i);
            // Each row's btmText is compared with the name; if nothing matches, nothing is clicked
            // and the next started intent read below may be null.
            if (dept.equals(((TextView) row.findViewById(R.id.btmText)).getText().toString())) {
                row.findViewById(R.id.btm).performClick();
            }
        }
        return start(OnLineClinicHourList.class, shadowOf(menu).getNextStartedActivity());
    }

    /** The stand-in's clinics of the department that day, by shift. */
    private StubServer.Slot[] slots(LocalDate date, String dept) {
        // The stream keeps the order of server.slots, and the callers treat that order as shift
        // order.
        return server.slots.stream().filter(s -> s.date.equals(date) && s.deptName.equals(dept))
                .toArray(StubServer.Slot[]::new);
    }

    private static int header(OnLineClinicHourList list, int shift) {
        // Resolves the header picture by name, so shift 2 gives mipmap timetable0402; a name that
        // does not exist resolves to 0.
        return list.getResources().getIdentifier("timetable040" + shift, "mipmap", list.getPackageName());
    }

    /**
     * Clicks a button of the latest dialog as an AndroidX AlertDialog, then idles the main looper
     * so the work the click posts has run.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
