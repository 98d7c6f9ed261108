/*
 * Robolectric tests of the user and department setup screens, driven through their views instead
 * of by calling the screens' methods. Helpers find widgets by shown text or tag, answer dialogs by
 * pressing a button and idling the main looper, and move results between activities by hand with
 * the shadows' started-intent and receiveResult calls, because Robolectric records a started
 * activity without switching to it. addUser chains these steps: it opens the input screen from
 * Setup, fills in the ID and birthday, confirms, and hands the input screen's result code back to
 * Setup. Stored users and departments are read back from the "setup" preferences.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Setup;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainActivity;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Register.Register;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.RegisterItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetupTest extends AppTestBase {

    private ApplicationShare share() {
        // The application object is the shared ApplicationShare; the tests reach its register
        // table and helper through it.
        return (ApplicationShare) app();
    }

    private SharedPerferenceHelper setupPrefs() {
        // The setup screens keep the user list here under userInfoString and the chosen
        // departments under deptInfoString.
        return new SharedPerferenceHelper(app(), "setup");
    }

    /** MainMenu with the clinic progress loaded. */
    private MainMenu menu() {
        MainMenu menu = openMenu();
        // The assert fails the test when waitFor reports that the clinic progress never arrived,
        // so later steps never run against an empty table.
        assertTrue(waitFor(() -> share().getRegisterTable.isGetInternetData()));
        return menu;
    }

    private static void click(View root, String label) {
        // Searches the whole view tree; the label is also the failure message, so a missing button
        // names itself.
        View found = find(root, label);
        assertTrue(label, found != null);
        found.performClick();
    }

    private static View find(View view, String label) {
        // Depth-first with each view checked before its children, so the first matching TextView
        // wins; a Button counts because it is a subclass. contentEquals compares characters, so
        // styled text with the same characters still matches.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static AlertDialog latest() {
        // Throws ClassCastException when the newest dialog is not an androidx AlertDialog, for
        // example a DatePickerDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Dialog buttons answer through the main looper. */
    private static void press(android.widget.Button button) {
        button.performClick();
        // Idling runs everything queued on the main looper, so the listener and anything it posted
        // have finished before the test reads dialogs, preferences or results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into SetupAddNewDataInput's ID field through its input dialog. */
    private static void typeId(SetupAddNewDataInput input, String id) {
        // The view tagged "1001" opens the input dialog; the positive button accepts the typed ID.
        input.findViewById(R.id.base).findViewWithTag("1001").performClick();
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(id);
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void pickBirthday(SetupAddNewDataInput input, int year, int month, int day) {
        input.findViewById(R.id.year).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so May passed as 5 becomes updateDate(year, 4, day).
        picker.updateDate(year, month - 1, day);
        press(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Adds a user the way Setup's "新增使用者" does; true when the screen answered 1. */
    private boolean addUser(Setup setup, String id, int year, int month, int day) {
        click(setup.findViewById(android.R.id.content), "新增使用者");
        // Robolectric only records the request; starting SetupAddNewDataInput with the same intent
        // gives it the extras Setup sent.
        ShadowActivity.IntentForResult request = shadowOf(setup).getNextStartedActivityForResult();
        SetupAddNewDataInput input = start(SetupAddNewDataInput.class, request.intent);
        typeId(input, id);
        pickBirthday(input, year, month, day);
        // Tag "1011" is the confirm button, the same one addUserChecksInputAndMergesByID uses.
        input.findViewById(R.id.base).findViewWithTag("1011").performClick();
        waitFor(input::isFinishing);
        // The result of waitFor is ignored; this check turns a screen that never finished into
        // false.
        if (!input.isFinishing()) {
            return false;
        }
        // Setup gets whatever result code the input screen set, before the test checks for 1.
        shadowOf(setup).receiveResult(request.intent, shadowOf(input).getResultCode(), null);
        return shadowOf(input).getResultCode() == 1;
    }

    private static String row(Setup setup, int i) {
        // Reads the adapter item, not the drawn row, through String.valueOf, so a null item reads
        // as "null".
        return String.valueOf(((ListView) setup.findViewById(R.id.base)).getAdapter().getItem(i));
    }

    @Test
    public void setupFromMenuAddsUserAndReturnsToMenu() {
        // The 1014 tile leads to Setup; the returned intent is what the menu started.
        Intent intent = tapTile(menu(), 1014);
        assertEquals(Setup.class.getName(), intent.getComponent().getClassName());
        Setup setup = start(Setup.class, intent);
        // With no stored user, Setup shows this placeholder.
        assertTrue(text(setup.findViewById(android.R.id.content)).contains("尚未新增使用者"));

        assertTrue(addUser(setup, "a123456789", 1991, 5, 7));
        // Worked through: the lower-case ID is shown in upper case with only its first three and
        // last three characters kept, and 1991 becomes Republic year 80 (1991 - 1911) with the day
        // hidden.
        assertEquals("王◎明  A12****789  80年5月**日", row(setup, 0));
        assertEquals(1, ((ListView) setup.findViewById(R.id.base)).getAdapter().getCount());

        click(setup.findViewById(android.R.id.content), "返回");
        assertTrue(setup.isFinishing());
        // Leaving through "返回" finishes Setup with result code 1001 for its caller.
        assertEquals(1001, shadowOf(setup).getResultCode());
    }

    @Test
    public void clinicPromptOpensDeptChooserAndMyDeptsShowsOnlyThose() {
        MainMenu menu = menu();
        tapTile(menu, 1001);
        ListView depts = menu.findViewById(R.id.secondListView);
        // Row 0 of the department list is "我的科別"; its btm view opens that list.
        assertEquals("我的科別", depts.getAdapter().getItem(0));
        View myDepts = depts.getAdapter().getView(0, null, depts).findViewById(R.id.btm);
        myDepts.performClick();
        // no usual departments yet: the prompt offers the setup
        press(latest().getButton(DialogInterface.BUTTON_NEUTRAL));
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Setup.class.getName(), request.intent.getComponent().getClassName());
        // With this extra, Setup opens the department chooser as soon as it starts, as the next
        // lines check.
        assertEquals(1001, request.intent.getIntExtra("Intent.Flag", 0));
        Setup setup = start(Setup.class, request.intent);

        // the chooser is up at once, offering the departments the app holds
        AlertDialog chooser = latest();
        ListView names = chooser.getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            offered.add(String.valueOf(names.getAdapter().getItem(i)));
        }
        assertTrue(offered.toString(), offered.containsAll(Arrays.asList("家醫科", "內科", "外科", "小兒科")));
        // The two list headings are not departments and must not be offered.
        assertFalse(offered.contains("我的科別") || offered.contains("所有科別"));
        int index = offered.indexOf("內科");
        // A click on the row selects it; the index serves as both position and id.
        names.performItemClick(null, index, index);
        press(chooser.getButton(DialogInterface.BUTTON_POSITIVE));
        // The choice is stored as "dept@" plus the department name and a newline.
        assertEquals("dept@內科\n", setupPrefs().getData("deptInfoString"));
        assertEquals("內科", ((TextView) setup.findViewById(R.id.deptText)).getText().toString());

        click(setup.findViewById(android.R.id.content), "返回");
        assertEquals(1001, shadowOf(setup).getResultCode());
        // Robolectric does not deliver results by itself, so the result is handed to the menu by
        // hand.
        shadowOf(menu).receiveResult(request.intent, 1001, null);

        // "我的科別" now opens the clinic progress of 內科 only
        myDepts.performClick();
        Intent shown = shadowOf(menu).getNextStartedActivity();
        assertEquals("我的科別", shown.getStringExtra("type"));
        Register register = start(Register.class, shown);
        ListAdapter rows = ((ListView) register.findViewById(R.id.base)).getAdapter();
        List<RegisterItem> internal = share().getRegisterTable.getRegisterByDept().get("內科");
        assertTrue(internal.size() > 0);
        // Register lists every 內科 item from the register table plus one more row, which the loop
        // leaves out.
        assertEquals(internal.size() + 1, rows.getCount());
        for (int i = 0; i < rows.getCount() - 1; i++) {
            // getView needs only some parent; the menu's ListView serves.
            String doctor = ((TextView) rows.getView(i, null, depts).findViewById(R.id.doctorName)).getText().toString();
            assertTrue(doctor, doctor.equals("陳建宏") || doctor.equals("劉怡君"));
        }
    }

    @Test
    public void addUserChecksInputAndMergesByID() {
        start(MainActivity.class, null);
        SetupAddNewDataInput input = start(SetupAddNewDataInput.class, null);
        View confirm = input.findViewById(R.id.base).findViewWithTag("1011");
        confirm.performClick();
        // With an empty ID, the length check answers first.
        assertEquals("身分證長度不正確，請再確認一次", dialogMessage());
        typeId(input, "F223456786");
        confirm.performClick();
        // With a valid ID but no birthday, the birth year check comes next.
        assertEquals("您所輸入的出生年為空白,請輸入國曆年份，勿使用西元年或是空白", dialogMessage());
        // the HIS refuses a birthday that is not the patient's: its message shows, nothing is saved
        pickBirthday(input, 1978, 11, 21);
        confirm.performClick();
        // The answer arrives asynchronously, so the message is polled for instead of read at once.
        assertTrue(waitFor(() -> "出生日期與病歷資料不符，請重新輸入。".equals(dialogMessage())));
        assertFalse(input.isFinishing());
        assertEquals(null, setupPrefs().getData("userInfoString"));

        // one stored user, as the first start saves it: a new ID is added, a known one is not
        setupPrefs().saveItTo("userInfoString", "A123456789,80,5,7,王◎明,0,1");
        Setup setup = start(Setup.class, null);
        // 1978 becomes Republic year 67, and the new user is listed after the stored one, as row
        // 1.
        assertTrue(addUser(setup, "F223456786", 1978, 11, 20));
        assertEquals("林◎華  F22****786  67年11月**日", row(setup, 1));
        // An ID that is already stored still gives result code 1, but the list stays at two rows.
        assertTrue(addUser(setup, "A123456789", 1991, 5, 7));
        assertEquals(2, ((ListView) setup.findViewById(R.id.base)).getAdapter().getCount());
        // The first stored user remains the one reloadUserInfo returns.
        assertEquals("A123456789", share().cf.reloadUserInfo().getUserID());
    }
}
