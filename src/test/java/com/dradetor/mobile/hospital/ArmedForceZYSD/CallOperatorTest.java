/*
 * Robolectric test of the menu's contact tile 1008, using the shared AppTestBase helpers. It first
 * taps without CALL_PHONE and expects the explanatory dialog. It then grants the permission, taps
 * again and confirms the prompt. Finally it checks that exactly one ACTION_CALL intent to the
 * operator number was started.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CallOperatorTest extends AppTestBase {

    @Test
    public void contactUsCallsTheOperatorOnlyWithThePhonePermission() {
        MainMenu menu = openMenu();
        settle();

        // without CALL_PHONE the app explains instead of asking to call
        tapTile(menu, 1008);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("權限不足", shadowOf(denied).getTitle().toString());
        assertEquals("很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"示範醫療中心\"->權限，開啟電話權限即可使用本功能",
                dialogMessage());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapTile(menu, 1008);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否要撥打電話到左營醫院總機?", dialogMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the call intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:071234567", call.getDataString());
        // A second poll returning null shows that the confirmation started only one activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
