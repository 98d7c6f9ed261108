/*
 * Checks MainMenu's runtime permission flow for phone calls and notifications, and its back-key
 * handling, under Robolectric. grant() sets permissions on the shadow application, and each new
 * MainMenu is inspected for the last permission request it made or the rationale dialog it showed.
 * The request shrinks as permissions are granted and disappears once both are held. When rationale
 * is wanted, a themed dialog naming only what is missing comes first, and the request follows once
 * it is confirmed.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD;

import android.Manifest;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuPermissionTest extends AppTestBase {

    private static final String PHONE = Manifest.permission.CALL_PHONE;
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;

    /** The prompt, after the hospital list, asks only for what is missing; no store, so no update offer. */
    @Test
    public void promptAsksOnlyForMissingPermissions() {
        MainMenu menu = openMenu();
        // The request comes only after the hospital list loads, so the test waits for it rather
        // than checking at once.
        assertTrue(waitFor(() -> shadowOf(menu).getLastRequestedPermission() != null));
        assertArrayEquals(new String[]{PHONE, NOTIFY}, shadowOf(menu).getLastRequestedPermission().requestedPermissions);

        grant(PHONE);
        MainMenu second = start(MainMenu.class, null);
        assertTrue(waitFor(() -> shadowOf(second).getLastRequestedPermission() != null));
        assertArrayEquals(new String[]{NOTIFY}, shadowOf(second).getLastRequestedPermission().requestedPermissions);

        grant(NOTIFY);
        while (shadowOf(second).getNextStartedActivity() != null) {
            // the earlier prompts' requests
        }
        // Clearing the hospital list lets the test wait until the third menu has reloaded it, the
        // point after which a prompt would otherwise appear.
        share().hospitalInfoItemByCode = null;
        MainMenu third = start(MainMenu.class, null);
        assertTrue(waitFor(() -> share().hospitalInfoItemByCode != null));
        settle();
        // With both permissions held there is no request, no dialog and no started activity.
        assertNull(shadowOf(third).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(third).getNextStartedActivity());
    }

    /** Where Android wants a reason first, it comes in ThemePermission with the text for what is missing. */
    @Test
    public void rationaleNamesWhatIsMissing() {
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFY, true);
        // Only PHONE is missing, so both the rationale and the later request name just that
        // permission.
        grant(NOTIFY);
        MainMenu menu = openMenu();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogMessage().startsWith("請授權App內撥打電話"));
        TypedValue accent = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        // The dialog's accent resolves to R.color.button, which shows the dialog is built with the
        // app's own theme.
        assertEquals(app().getColor(R.color.button), accent.data);
        // Confirming the rationale is what triggers the actual request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(menu).getLastRequestedPermission() != null));
        assertArrayEquals(new String[]{PHONE}, shadowOf(menu).getLastRequestedPermission().requestedPermissions);
    }

    private static ApplicationShare share() {
        return (ApplicationShare) app();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void backClosesTheSubListThenAsksBeforeLeaving() {
        grant(PHONE, NOTIFY);
        MainMenu menu = openMenu();
        // The wait's result is not asserted here; it only gives the hospital list time to arrive
        // before the tile is tapped.
        waitFor(() -> share().hospitalInfoItemByCode != null);
        View subList = menu.findViewById(R.id.secondListView);
        tapTile(menu, 1010);
        assertTrue(waitFor(() -> subList.getVisibility() == View.VISIBLE));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back only hides the open sublist and shows no dialog.
        assertEquals(View.INVISIBLE, subList.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // With no sublist open, back asks with a 離開？ dialog whose neutral button finishes the
        // menu.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("離開？", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(waitFor(menu::isFinishing));
    }
}
