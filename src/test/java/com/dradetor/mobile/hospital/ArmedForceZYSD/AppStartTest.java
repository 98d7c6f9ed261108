/*
 * Checks the app's first screens. With no stored privacy flag, MainActivity shows the disclaimer
 * view. With the flag "1" in the "common" preferences, it starts MainMenu, whose list must hold
 * fifteen tiles tagged 1001 to 1015 while the hospital info loads in the background.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstStartShowsDisclaimer() {
        MainActivity activity = start(MainActivity.class, null);
        View disclaimer = activity.findViewById(R.id.privaceView);
        assertNotNull(disclaimer);
        assertEquals(View.VISIBLE, disclaimer.getVisibility());
    }

    @Test
    public void privacyAcceptedOpensMainMenuWithFifteenTiles() {
        // commit writes synchronously, so the flag is stored before MainActivity reads it.
        app().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("privacy", "1").commit();
        MainActivity first = start(MainActivity.class, null);
        assertEquals(MainMenu.class.getName(),
                org.robolectric.Shadows.shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        MainMenu menu = start(MainMenu.class, null);
        ListView tiles = menu.findViewById(R.id.functionList);
        // A ListView builds no rows until it is measured and laid out, so without this step
        // findViewWithTag would find no tile.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 720, 4000);
        int count = 0;
        for (int code = 1001; code <= 1015; code++) {
            if (tiles.findViewWithTag(code) != null) {
                count++;
            }
        }
        assertEquals(15, count);
        assertTrue(waitFor(() -> ((ApplicationShare) app()).hospitalInfoItemByCode != null));
    }
}
