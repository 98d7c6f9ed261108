/*
 * Checks StopList, tile 1006, which lists the slots the stub server marks with a board type. An
 * "S" slot's row reads 停診, and another row names a substitute doctor after 代診醫師:. Two chooser
 * buttons filter the list by department and by doctor, and picking a doctor resets the department
 * button to 所有科別. Each chooser offers an "all" entry followed by each name once. The last test
 * stops the server to get the network error dialog.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.widget.Button;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StopListTest extends AppTestBase {

    private static StopList open(MainMenu menu) {
        return start(StopList.class, tapTile(menu, 1006));
    }

    private static String rows(StopList page) {
        ListView base = page.findViewById(R.id.base);
        assertTrue(waitFor(() -> base.getAdapter() != null));
        // Rows are read only after the adapter is set and the list laid out, so the text reflects
        // the current filter.
        return text(layout(base));
    }

    /** Taps a filter button and picks the name; returns the names the chooser offered. */
    private static String choose(StopList page, int button, String name) {
        page.findViewById(button).performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        String offered = Arrays.toString(chooser.getItems());
        // The item is picked by its index among the offered names; a name that is not offered
        // gives index -1.
        chooser.clickOnItem(Arrays.asList(chooser.getItems()).indexOf(name));
        return offered;
    }

    private StubServer.Slot board(String type) {
        // Returns the first slot with that board type; get() throws if there is none.
        return server.slots.stream().filter(s -> type.equals(s.board)).findFirst().get();
    }

    @Test
    public void boardsListedThenFilteredByDepartmentAndDoctor() {
        StopList page = open(openMenu());
        String all = rows(page);
        StubServer.Slot stop = board("S");
        // Shift numbers 1 to 3 map to 上午, 下午 and 夜間, so shift 3 gives 夜間; index 0 is an unused
        // placeholder.
        assertTrue(all, all.contains("內科\n" + stop.date + "\n" + new String[]{"", "上午", "下午", "夜間"}[stop.shift]
                + "\n陳建宏\n停診"));
        assertTrue(all, all.contains("林志明\n代診醫師:張雅婷"));

        choose(page, R.id.byDept, "內科");
        String dept = rows(page);
        assertTrue(dept, dept.contains("陳建宏\n停診"));
        assertFalse(dept, dept.contains("林志明"));
        assertEquals("內科", ((Button) page.findViewById(R.id.byDept)).getText().toString());

        choose(page, R.id.byDoctor, "林志明");
        String doctor = rows(page);
        assertTrue(doctor, doctor.contains("家醫科") && doctor.contains("代診醫師:張雅婷"));
        assertFalse(doctor, doctor.contains("陳建宏"));
        assertEquals("所有科別", ((Button) page.findViewById(R.id.byDept)).getText().toString());
    }

    @Test
    public void doctorWithTwoBoardsIsOfferedOnceAndSubstituteWithoutNameHasNoNote() {
        StubServer.Slot night = server.slots.stream()
                .filter(s -> s.docCode.equals("D001") && s.shift == 3 && s.board == null).reduce((a, b) -> b).get();
        night.board = "R";
        StopList page = open(openMenu());
        rows(page);
        assertEquals("[所有醫師, 林志明, 陳建宏]", choose(page, R.id.byDoctor, "林志明"));
        String doctor = rows(page);
        assertTrue(doctor, doctor.contains("代診醫師:張雅婷"));
        // An "R" row whose substitute has no name ends with an empty line instead of a 代診醫師 note.
        assertTrue(doctor, doctor.endsWith(night.date + "\n夜間\n林志明\n\n"));
        // The department chooser offers 所有科別 first and then each department once.
        assertEquals("[所有科別, 家醫科, 內科]", choose(page, R.id.byDept, "所有科別"));
    }

    @Test
    public void unreachableServerShowsNetworkProblem() {
        MainMenu menu = openMenu();
        // The server is stopped only after the menu has opened, so the list's own request is the
        // one that fails.
        server.stop();
        open(menu);
        assertTrue(waitFor(() -> "請檢查網路連線是否可以使用並離開程式重新再試!!".equals(dialogMessage())));
    }
}
