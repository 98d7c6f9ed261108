/*
 * Checks that MainMenu loads the hospital list and shows a push message stored in UserInfo.ini as
 * a dialog, recognised by its dissmiss view, only once. A stored message holds three '#'-separated
 * parts that fill the date, body and title fields; a value with two parts shows nothing.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTestBase {

    private static SharedPerferenceHelper userInfo() {
        return new SharedPerferenceHelper(app(), "UserInfo.ini");
    }

    /** The push message dialogs shown so far. */
    private static long messages() {
        // Counts every dialog shown so far in the test that has a dissmiss view, so showing the
        // message again would raise the count.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dissmiss) != null).count();
    }

    private static String field(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void hospitalListLoadsAndAStoredMessageShowsOnce() {
        userInfo().saveItTo("notification", "2024/05/01#本週六門診照常看診#門診公告");
        openMenu();
        ApplicationShare share = (ApplicationShare) app();
        assertTrue(waitFor(() -> share.hospitalInfoItemByCode != null));
        assertEquals("範例醫院", share.hospitalInfoItemByCode.get("01").gethCname());
        assertEquals(1, messages());
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dissmiss) != null)
                .findFirst().get();
        assertEquals("門診公告", field(dialog, R.id.title));
        assertEquals("發佈日期:2024/05/01", field(dialog, R.id.date));
        assertEquals("本週六門診照常看診", field(dialog, R.id.memo));
        dialog.findViewById(R.id.dissmiss).performClick();
        start(MainMenu.class, null);
        // After dismissing, a new MainMenu does not show the message again, and the count stays 1.
        assertEquals(1, messages());
    }

    @Test
    public void backMarksTheMessageSeenAndABadOneOrAFailedListShowNone() throws Exception {
        userInfo().saveItTo("notification", "2024/05/01#只有兩段");
        // With the server stopped, the hospital list fails with an error dialog and stays null.
        server.stop();
        openMenu();
        assertTrue(waitFor(() -> "發生不明錯誤，可能是網路問題，請稍後在試或是更新App。".equals(dialogMessage())));
        assertNull(((ApplicationShare) app()).hospitalInfoItemByCode);
        assertEquals(0, messages());
        server = StubServer.start();
        userInfo().saveItTo("notification", "2024/05/02#請攜帶健保卡#提醒");
        start(MainMenu.class, null);
        assertEquals(1, messages());
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the message dialog stores the string "null" as the notification, which keeps it
        // from showing again.
        assertEquals("null", userInfo().getData("notification"));
    }
}
