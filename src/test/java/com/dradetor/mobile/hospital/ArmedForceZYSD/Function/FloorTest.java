/*
 * Checks the floor-plan screen, tile 1011, where each name in the memo's floor entry becomes a
 * list row. Each row's picture is downloaded once into files/doctor and then shown. The first test
 * proves a cached file is not fetched again by stamping its modified time and checking that the
 * time survives a second visit. The second test rewrites the memo to mix a png name, a missing
 * file, a non-image answer and an empty cached file.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// real decoding: a file or answer that is no picture gives no bitmap
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloorTest extends AppTestBase {

    private static ListView open(MainMenu menu) {
        // Starts Floor from the intent the menu tile produced and lays out its list so the rows
        // exist.
        return layout((ListView) start(Floor.class, tapTile(menu, 1011)).findViewById(R.id.base));
    }

    private static File plan(String name) {
        // Saved plans live under files/doctor, named as in the memo.
        return new File(app().getFilesDir(), "doctor/" + name);
    }

    @Test
    public void floorPlansDownloadedOnceIntoDoctorFolderAndShown() throws Exception {
        MainMenu menu = openMenu();
        ListView first = open(menu);
        assertEquals(2, first.getChildCount());
        assertTrue(waitFor(() -> plan("floor1.jpg").length() > 0 && plan("floor2.jpg").length() > 0));
        settle();
        // the first visit shows them as soon as they are saved
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) layout(first).getChildAt(i).findViewById(R.id.imageMemo)).getDrawable());
        }
        // The file is stamped with an arbitrary old time; a new download on the second visit would
        // change lastModified.
        assertTrue(plan("floor1.jpg").setLastModified(1000000000000L));

        ListView again = open(menu);
        settle();
        assertEquals(1000000000000L, plan("floor1.jpg").lastModified());
        for (int i = 0; i < 2; i++) {
            ImageView picture = again.getChildAt(i).findViewById(R.id.imageMemo);
            assertNotNull(picture.getDrawable());
            // 400 x 300 scaled to the list's width less 20
            assertEquals(700, picture.getLayoutParams().width);
            // 700 divided by 400 times 300 gives 525, keeping the picture's 4:3 ratio.
            assertEquals(525, picture.getLayoutParams().height);
        }
    }

    @Test
    public void pngNamesAreSavedAsPngAndFailedDownloadsSaveNothing() throws Exception {
        // The floor entry becomes five names, so the list should show five rows.
        server.memo = server.memo.replace("floor@floor1.jpg,floor2.jpg", "floor@floor1.jpg,plan.png,missing.gif,page.jpg,empty.jpg");
        server.notImages.add("page.jpg");
        MainMenu menu = openMenu();
        ApplicationShare share = (ApplicationShare) app();
        // The screen is opened only after the app has loaded the rewritten memo.
        assertTrue(waitFor(() -> share.getMemoList.getMemo("floor").endsWith("missing.gif,page.jpg,empty.jpg")));
        // a cached file that does not decode leaves its row empty
        assertTrue(plan("empty.jpg").createNewFile());
        ListView list = open(menu);
        assertEquals(5, list.getChildCount());
        assertNull(((ImageView) list.getChildAt(4).findViewById(R.id.imageMemo)).getDrawable());
        assertTrue(waitFor(() -> plan("floor1.jpg").length() > 0 && plan("plan.png").length() > 0));
        settle();
        // The first byte shows the saved format: 0xFF begins JPEG data and 0x89 begins PNG data.
        assertEquals((byte) 0xFF, Files.readAllBytes(plan("floor1.jpg").toPath())[0]);
        assertEquals((byte) 0x89, Files.readAllBytes(plan("plan.png").toPath())[0]);
        // A name the server does not have leaves no file behind.
        assertFalse(plan("missing.gif").exists());
        // a page instead of the picture leaves no file to be taken for it later
        assertFalse(plan("page.jpg").exists());
    }
}
