/*
 * Drives the doctor team screen through the menu against the stub server and checks its rows, the
 * detail toggles that show one memo at a time, and how doctor photos are fetched into a doctor
 * folder under the app's files. open() taps the tile, checks the department chooser, clicks a
 * department by tag and starts the Team activity that the click requested. row(), toggle() and
 * photoHeight() then read from the laid-out list. The later tests append a doctor line to the stub
 * server's memo before opening the menu, so they first wait until the shared application object
 * has loaded that doctor.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TeamTest extends AppTestBase {

    /** Tile 1010, then the department's button in the menu's chooser. */
    private static Team open(MainMenu menu, String dept) {
        tapTile(menu, 1010);
        ListView depts = layout(menu.findViewById(R.id.secondListView));
        assertEquals("家醫科\n內科\n外科\n小兒科\n", text(depts));
        // The chooser's buttons are tagged 2000 plus the department's position, so 內科 at index 1
        // is clicked through tag 2001. A name not in the list gives index -1 and so tag 1999.
        int index = Arrays.asList("家醫科", "內科", "外科", "小兒科").indexOf(dept);
        depts.findViewWithTag(String.valueOf(2000 + index)).performClick();
        // The click only queues the start, so the activity is built from what started(Team.class)
        // returns.
        return start(Team.class, started(Team.class));
    }

    private static View row(Team team, int index) {
        return layout((ListView) team.findViewById(R.id.base)).getChildAt(index);
    }

    /** Taps a toggle (331 education, 332 experience, 333 speciality); returns the memo shown, or null. */
    private static String toggle(Team team, int index, int tag) {
        row(team, index).findViewWithTag(String.valueOf(tag)).performClick();
        // The row is fetched again after the click, so the memo is read from the list as laid out
        // after the click, not from the view held before it.
        TextView memo = row(team, index).findViewById(R.id.memo);
        // A hidden memo gives null, which is how the tests show that a second tap on an open
        // toggle closes it.
        return memo.getVisibility() == View.VISIBLE ? memo.getText().toString() : null;
    }

    private static int photoHeight(Team team, int index) {
        ImageView picture = row(team, index).findViewById(R.id.picture);
        // The cast assumes the picture holds a BitmapDrawable; any other drawable throws
        // ClassCastException here.
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void departmentRowsShowPhotoTitleNameAndOneDetailAtATime() {
        Team team = open(openMenu(), "內科");
        assertEquals("主任\n陳建宏\n學歷\n經歷\n專長\n", text(row(team, 0)));
        assertEquals("主治醫師\n劉怡君\n學歷\n經歷\n專長\n", text(row(team, 1)));
        File photo = new File(app().getFilesDir(), "doctor/D003.jpg");
        // Waits for both the photo file to be written and row 0's image to be 160 high, so the
        // check covers the download and the display.
        assertTrue(waitFor(() -> photo.length() > 0 && photoHeight(team, 0) == 160));

        assertEquals("範例大學醫學系\n範例大學臨床醫學研究所碩士", toggle(team, 0, 331));
        assertEquals("範例醫院內科主任\n範例大學附設醫院總醫師", toggle(team, 0, 332));
        // Opening experience clears the selection of education, so only one detail shows at a
        // time.
        assertFalse(row(team, 0).findViewWithTag("331").isSelected());
        assertEquals("高血壓\n糖尿病\n胃腸疾病", toggle(team, 0, 333));
        // Tapping the open speciality toggle again hides the memo, so toggle returns null.
        assertNull(toggle(team, 0, 333));
    }

    @Test
    public void aRecycledRowKeepsThePhotoOfTheDoctorItNowShows() throws Exception {
        // Adds a second 小兒科 doctor to the memo the stub server serves. The memo must be loaded
        // before the adapter below is built from it.
        server.memo += "D007,D007,PE,王大同,主治醫師,男,1,小兒科,範例醫院小兒科主治醫師,範例大學醫學系,兒童過敏\n";
        MainMenu menu = openMenu();
        ApplicationShare share = (ApplicationShare) app();
        assertTrue(waitFor(() -> share.getMemoList.getTeam("小兒科").size() == 2));
        // D006's photo is cached (7 x 3), D007's is not
        try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), "doctor/D006.jpg"))) {
            // Writes a 7 x 3 PNG under D006's name. The width 7 is what tells this image apart
            // from the photo fetched for D007.
            Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        Team team = open(menu, "內科");
        // The adapter is built by hand so that getView can be given a chosen row to reuse.
        TeamListAdapter adapter = new TeamListAdapter(team, R.layout.teamitem, share.getMemoList.getTeam("小兒科"));
        adapter.setParentFuction(team);
        View row = adapter.getView(1, null, null); // D007's photo is fetched
        // Reuses that row for position 0 while D007's download may still be running. The final
        // assert checks that the late download does not replace the photo the row now shows.
        adapter.getView(0, row, null); // the row now shows D006
        File photo = new File(app().getFilesDir(), "doctor/D007.jpg");
        assertTrue(waitFor(() -> photo.length() > 0));
        settle();
        ImageView picture = row.findViewById(R.id.picture);
        assertEquals(7, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void memoTextIsCleanedMissingSpecialityShowsNothingAndPhotoFailureKeepsPlaceholder() {
        // The experience field ends in '#null', the education field is 'null#' plus text, and no
        // speciality field follows.
        server.memo += "D007,D007,PE,王大同,主治醫師,男,1,小兒科,範例醫院小兒科主治醫師#null,null#範例大學醫學系\n";
        MainMenu menu = openMenu();
        ApplicationShare share = (ApplicationShare) app();
        assertTrue(waitFor(() -> share.getMemoList.getTeam("小兒科").size() == 2));
        // Stopping the server after the memo has loaded makes the photo download fail.
        server.stop();
        Team team = open(menu, "小兒科");
        assertEquals("主治醫師\n王大同\n學歷\n經歷\n專長\n", text(row(team, 1)));
        // '#' becomes a line break and 'null' is dropped, so '範例醫院小兒科主治醫師#null' shows as that text
        // followed by a single newline.
        assertEquals("範例醫院小兒科主治醫師\n", toggle(team, 1, 332));
        assertEquals("\n範例大學醫學系", toggle(team, 1, 331));
        // With no speciality, the toggle turns selected but no memo shows.
        assertNull(toggle(team, 1, 333));
        assertTrue(row(team, 1).findViewWithTag("333").isSelected());
        settle();
        assertFalse(new File(app().getFilesDir(), "doctor/D007.jpg").exists());
        // 75 is the height the image keeps when no photo file was written.
        assertEquals(75, photoHeight(team, 1));
    }
}
