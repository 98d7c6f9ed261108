/*
 * Checks two screens against the same tab layout: About, reached from menu tile 1009, and AboutV2,
 * started directly. TABS and PICTURES are parallel arrays, so row i of PICTURES lists, in order,
 * the mipmap ids that tab i's list must hold. Both tests share checkTabs. AboutV2 must also finish
 * when its view labelled 返回 is clicked.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AboutTest extends AppTestBase {

    private static final int[] TABS = {R.id.about01, R.id.about02, R.id.about03};
    private static final int[][] PICTURES = {
            {R.mipmap.about000101, R.mipmap.about000102, R.mipmap.about000103},
            {R.mipmap.about000201, R.mipmap.about000202},
            {R.mipmap.about000301}};

    @Test
    public void aboutTabsShowTheirPictures() {
        checkTabs(start(About.class, tapTile(openMenu(), 1009)));
    }

    @Test
    public void aboutV2ShowsTheSameTabsAndItsBackButtonCloses() {
        openMenu();
        AboutV2 about = start(AboutV2.class, null);
        checkTabs(about);
        ArrayList<View> back = new ArrayList<>();
        // The back control is found by its visible text, so the test needs no view id for it.
        about.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_TEXT);
        back.get(0).performClick();
        assertTrue(about.isFinishing());
    }

    /** Tabs 1, 2, 3, then 1 again: only the tapped tab is marked, the list holds its pictures. */
    private static void checkTabs(Activity about) {
        ListView list = about.findViewById(R.id.base);
        // Ending on tab 0 again checks that reselecting a tab replaces the list's contents rather
        // than adding to them.
        for (int tab : new int[]{0, 1, 2, 0}) {
            about.findViewById(TABS[tab]).performClick();
            for (int i = 0; i < TABS.length; i++) {
                assertEquals(i == tab, about.findViewById(TABS[i]).isSelected());
            }
            assertEquals(PICTURES[tab].length, list.getAdapter().getCount());
            for (int p = 0; p < PICTURES[tab].length; p++) {
                // Each adapter item is a map whose "pic" entry holds the mipmap id of the picture
                // shown in that row.
                assertEquals(PICTURES[tab][p], ((java.util.Map<?, ?>) list.getAdapter().getItem(p)).get("pic"));
            }
        }
    }
}
