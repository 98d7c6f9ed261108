/*
 * Drives the first-start screen with Robolectric: agreeing to or refusing the disclaimer, entering
 * an ID and a birthday through dialogs, checking the patient against the stub server, and what
 * ends up in the setup preferences. tap() clicks a tagged view under the base layout and idles the
 * main looper so that any dialog opens. input(), birthday() and press() then act on whatever
 * ShadowDialog reports as the latest dialog, so each must follow the tap that opened it. started()
 * pops the next started activity. The last two tests check how the downloaded memo is unpacked,
 * validated and stored.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private MainActivity first;

    private void tap(String tag) {
        first.findViewById(R.id.base).findViewWithTag(tag).performClick();
        // Idling runs the work posted by the click, so the dialog it opens becomes the latest one
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the dialog that the button opens and presses 確定. */
    private void input(String tag, String value) {
        tap(tag);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(value);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void birthday(int year, int month, int day) {
        tap("1002");
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(year, month - 1, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the latest dialog. */
    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog may be an androidx or a platform AlertDialog, so both are handled. Any other
        // dialog type fails on the cast.
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(MainActivity activity) {
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        // Consumes one queued start. A second call for the same activity gives the following
        // start, or null.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartSavesTheCheckedUserAndNextStartGoesToMenu() {
        first = start(MainActivity.class, null);
        tap("1006");
        assertEquals(View.GONE, first.findViewById(R.id.privaceView).getVisibility());
        input("1001", "a123456789");
        birthday(1991, 5, 7);
        tap("1011");
        press(DialogInterface.BUTTON_NEGATIVE); // no password: 不需要
        // The patient lookup answers asynchronously, hence the wait. String.valueOf turns a
        // missing message into "null", so startsWith cannot throw.
        assertTrue(waitFor(() -> String.valueOf(dialogMessage()).startsWith("王◎明 您好")));
        press(DialogInterface.BUTTON_NEUTRAL); // 不再顯示
        assertEquals(MainMenu.class.getName(), started(first));
        // The ID comes back upper-cased, and the year 1991 is stored as 80, that is 1991 minus
        // 1911, followed by month 5 and day 7.
        assertEquals("A123456789,80,5,7,王◎明,0,1",
                ((ApplicationShare) app()).cf.reloadUserInfo().toWriteString());
        // A second start with a saved user goes straight to MainMenu.
        assertEquals(MainMenu.class.getName(), started(start(MainActivity.class, null)));
    }

    @Test
    public void refusalWrongInputAndUnknownPatientAreExplainedAndNothingSaved() {
        first = start(MainActivity.class, null);
        tap("1007");
        assertEquals("很抱歉，若是不同意本院的免責聲明將無法使用本App。請關閉App或是選擇同意", dialogMessage());
        assertEquals(View.VISIBLE, first.findViewById(R.id.privaceView).getVisibility());
        tap("1006");
        // Checking with no ID entered is refused with a message.
        tap("1011");
        assertEquals("身分證不正確，請再確認一次", dialogMessage());
        input("1001", "A12345678X");
        assertEquals("輸入的身分證字號格式不正確", dialogMessage());
        // The badly formed ID is not kept on the button.
        assertEquals("", ((Button) first.findViewById(R.id.base).findViewWithTag("1001")).getText().toString());
        input("1001", "Z123456789");
        tap("1011");
        assertTrue(dialogMessage().startsWith("您所輸入的出生年為空白"));
        birthday(1990, 1, 2);
        tap("1011");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(waitFor(() -> "查無病患資料，請確認身分證字號；初診病患請以初診身分掛號。".equals(dialogMessage())));
        // The refused lookup leaves userInfoString unset, and no screen is started.
        assertNull(new SharedPerferenceHelper(app(), "setup").getData("userInfoString"));
        assertNull(started(first));
    }

    @Test
    public void passwordIsKeptEncryptedAndShowAgainKeepsTheForm() {
        first = start(MainActivity.class, null);
        tap("1006");
        input("1001", "F223456786");
        birthday(1978, 11, 20);
        input("1005", "pw12");
        tap("1011"); // with a password there is no reminder to set one
        assertTrue(waitFor(() -> String.valueOf(dialogMessage()).startsWith("林◎華 您好")));
        // 再次顯示 keeps the disclaimer, so the next start shows the privacy view again and starts
        // nothing.
        press(DialogInterface.BUTTON_NEGATIVE); // 再次顯示
        assertEquals(MainMenu.class.getName(), started(first));
        SharedPerferenceHelper setup = new SharedPerferenceHelper(app(), "setup");
        // As in the first test, 1978 is stored as 1978 minus 1911, which is 67.
        assertEquals("F223456786,67,11,20,林◎華,1,1", setup.getData("userInfoString"));
        // The password is stored DES-encrypted under enString and upper-cased, so 'pw12' decrypts
        // to 'PW12'.
        assertEquals("PW12", CommonFunction.deDES(setup.getData("enString")));
        MainActivity next = start(MainActivity.class, null);
        assertEquals(View.VISIBLE, next.findViewById(R.id.privaceView).getVisibility());
        assertNull(started(next));
    }

    @Test
    public void firstStartUnpacksTheMemoThenSavesTheServersAndMovesAnOldPassword() {
        // A plain value under passwordString must end up moved: the test expects that key to be
        // cleared and the value to be encrypted under enString.
        new SharedPerferenceHelper(app(), "setup").saveItTo("passwordString", "1234");
        // Puts a line at the front of the registerOn memo. After loading, '#' has become a newline
        // ahead of the existing text.
        server.memo = server.memo.replace("registerOn@", "registerOn@今日加開夜診。#");
        first = start(MainActivity.class, null);
        // the download can only be saved into the folder that doctor.zip made
        assertTrue(new File(app().getFilesDir(), "doctor/memo.txt").exists());
        GetMemoList memo = ((ApplicationShare) app()).getMemoList;
        assertTrue(waitFor(() -> String.valueOf(memo.getMemo("registerOn")).startsWith("今日加開夜診。\n以上為")));
        SharedPerferenceHelper setup = new SharedPerferenceHelper(app(), "setup");
        assertNull(setup.getData("passwordString"));
        assertEquals("1234", CommonFunction.deDES(setup.getData("enString")));
    }

    @Test
    public void memoMissingAKeyOrWithAStrayLineIsNotSaved() {
        // A distinct operator number shows which memo was saved last.
        server.memo = server.memo.replace("operator@071234567", "operator@072222222");
        first = start(MainActivity.class, null);
        GetMemoList memo = ((ApplicationShare) app()).getMemoList;
        assertTrue(waitFor(() -> "072222222".equals(memo.getMemo("operator"))));
        String good = server.memo;
        // Drops the floor line and changes the operator number. Without that key the write must be
        // refused.
        memo.ckeckMemoAndWrite(good.replace("floor@floor1.jpg,floor2.jpg\n", "").replace("072222222", "073333333"));
        // Turns the bookingphone line into one with no '@'. This stray line must also make the
        // write fail.
        memo.ckeckMemoAndWrite(good.replace("bookingphone@", "bookingphone ").replace("072222222", "074444444"));
        memo.readMemoAndTeam();
        // After reloading from storage the operator is still 072222222, so neither bad memo
        // replaced the saved one.
        assertEquals("072222222", memo.getMemo("operator"));
    }
}
