/*
 * Exercises the clinic progress screen reached from the menu's 1001 tile, using the stub server's
 * slots. chooser() reads the department names from the menu's second list, and tapDept() clicks
 * the button of a freshly built row. opened() and next() take the Register intent out of the
 * menu's start queue, skipping other starts such as the permission request, and build the activity
 * from it. rows() builds each adapter row anew rather than reading laid-out children, so every row
 * exists even if the list would not show it.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Register;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.hospital.ArmedForceZYSD.Setup.Setup;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    private static final String REGISTER_ON = "以上為目前各診間看診進度，實際叫號以診間燈號為準。\n看診進度每60秒自動更新。";

    private MainMenu menu;

    private ApplicationShare share() {
        return (ApplicationShare) app();
    }

    private List<String> chooser() {
        ListAdapter a = ((ListView) menu.findViewById(R.id.secondListView)).getAdapter();
        List<String> names = new ArrayList<>();
        // Assumes every chooser item is a String; any other item type throws here.
        for (int i = 0; i < a.getCount(); i++) names.add((String) a.getItem(i));
        return names;
    }

    /** Taps a department in MainMenu's chooser; returns the Register it opens, if any. */
    private Register tapDept(String name) {
        ListView list = menu.findViewById(R.id.secondListView);
        int i = chooser().indexOf(name);
        // getView with no view to reuse gives a new row, whose btm button is clicked.
        list.getAdapter().getView(i, null, list).findViewById(R.id.btm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return opened();
    }

    /** The intent the menu last started for this screen (the queue also holds the permission request). */
    private Intent next(Class<?> screen) {
        // Pops queued starts until it finds one for this screen. Every start skipped on the way is
        // discarded, and null is returned when none matches.
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    private Register opened() {
        Intent intent = next(Register.class);
        return intent == null ? null : Robolectric.buildActivity(Register.class, intent).setup().get();
    }

    private static List<View> rows(Register register) {
        ListView base = register.findViewById(R.id.base);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < base.getAdapter().getCount(); i++) rows.add(base.getAdapter().getView(i, null, base));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void progressTileShowsTheRoomsOfADepartment() {
        menu = openMenu();
        assertTrue(waitFor(() -> share().getRegisterTable.isGetInternetData()));
        tapTile(menu, 1001);
        // The chooser lists 我的科別 and 所有科別 first, then the departments, then 藥局.
        assertEquals(Arrays.asList("我的科別", "所有科別", "家醫科", "內科", "外科", "小兒科", "藥局"), chooser());
        List<View> rows = rows(tapDept("內科"));
        assertEquals(3, rows.size());
        int n = 0;
        for (StubServer.Slot s : server.slots) {
            if (s.called == 0 || !s.deptName.equals("內科")) continue; // today's clinics are the called ones
            View row = rows.get(n++);
            assertEquals(s.roomName, text(row, R.id.roomName));
            assertEquals(s.docName, text(row, R.id.doctorName));
            assertEquals(s.docName.equals("陳建宏") ? "主任" : "主治醫師", text(row, R.id.titleName));
            assertEquals(String.valueOf(s.called), text(row, R.id.registerNo));
            // A shift of 1 to 3 shows 上午, 下午 or 夜間; the empty entry at index 0 is never expected.
            assertEquals(new String[]{"", "上午", "下午", "夜間"}[s.shift], text(row, R.id.dayTime));
            ImageView picture = row.findViewById(R.id.picture);
            // Waits until the doctor's photo file exists and the row shows an image 120 wide.
            assertTrue(waitFor(() -> new File(app().getFilesDir(), "doctor/" + s.docCode + ".jpg").exists()
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120));
        }
        // Two 內科 rooms are in progress, and the third row is the note row holding REGISTER_ON.
        assertEquals(2, n);
        assertEquals(REGISTER_ON, text(rows.get(2), R.id.part2Text));
    }

    @Test
    public void myDepartmentsKeepOnlyTheUsersRooms() {
        menu = openMenu();
        assertTrue(waitFor(() -> share().getRegisterTable.isGetInternetData()));
        tapTile(menu, 1001);
        // none set yet: the user is offered Setup
        tapDept("我的科別");
        assertEquals("您目前沒有設定常用看診項目，是否切換到系統設定功能內設定經常看診科別？", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing Setup passes 1001 as the Intent.Flag extra.
        assertEquals(1001, next(Setup.class).getIntExtra("Intent.Flag", 0));

        SharedPerferenceHelper sp = new SharedPerferenceHelper(app(), "setup");
        // Two departments, one per 'dept@' line; reloadUserDeptList makes the shared object read
        // them.
        sp.saveItTo("deptInfoString", "dept@內科\ndept@小兒科");
        share().reloadUserDeptList();
        List<View> rows = rows(tapDept("我的科別"));
        // Four matching rooms plus the note row make 5.
        assertEquals(5, rows.size());
        for (View row : rows.subList(0, 4))
            assertTrue(text(row, R.id.roomName).matches("[24]\\d\\d診")); // rooms of the 2nd and 4th departments

        // none of the user's departments is open: every room, and a note why
        sp.saveItTo("deptInfoString", "dept@眼科");
        share().reloadUserDeptList();
        int all = share().getRegisterTable.getRegisterByDept().get("所有科別").size();
        // None of the user's departments is open, so the list equals the 所有科別 rooms plus the note
        // row.
        assertEquals(all + 1, rows(tapDept("我的科別")).size());
        assertEquals("目前沒有您所設定的科別，因此顯示所有目前正在看診中的診間看診資訊。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableProgressIsToldAndAnEmptyDayShowsRegisterOff() throws Exception {
        server.stop();
        menu = openMenu();
        settle();
        tapTile(menu, 1001);
        // Tapping the tile with no data explains the failure.
        assertEquals("讀取看診進度失敗，可能是網路問題，請稍候再試。", dialogMessage());
        server = StubServer.start();
        for (StubServer.Slot s : server.slots) s.board = s.called > 0 ? "S" : s.board; // every clinic of today suspended
        tapTile(menu, 1001); // told again, and fetched again
        assertTrue(waitFor(() -> share().getRegisterTable.isGetInternetData()));
        // three or fewer entries: no chooser, all departments at once
        next(Register.class); // drains the queue: the tile returns what it starts
        List<View> rows = rows(Robolectric.buildActivity(Register.class, tapTile(menu, 1001)).setup().get());
        // Only the note row remains, with its room part hidden.
        assertEquals(1, rows.size());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.part1).getVisibility());
        assertEquals("目前沒有診間看診中。\n門診時間：上午08:00-12:00，下午13:30-17:00，夜間18:00-21:00。",
                text(rows.get(0), R.id.part2Text));
    }
}
