/*
 * Checks the Map screen, tile 1012. The Google map must get exactly one marker with the hospital's
 * name, address and icon, with the camera centred on it at zoom 15. The bus tab shows a list whose
 * rows fetch memo images into files/doctor. The showMap and showBus buttons toggle the list's
 * visibility and swap their selected state as a pair. The second test plants an empty cached file
 * and a non-image answer and expects neither to be shown nor the bad download to be saved.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.MainMenu;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// real decoding: a file or answer that is no picture gives no bitmap
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTestBase {

    @Test
    public void mapShowsHospitalAndBusTabShowsMemoImages() {
        Map map = start(Map.class, tapTile(openMenu(), 1012));

        // getMapAsync hands the map to a callback, so a one-slot array carries it out of the
        // lambda, and the test polls until it is set.
        GoogleMap[] shown = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        assertTrue(waitFor(() -> shown[0] != null));
        assertEquals(1, shown[0].getMarkers().size());
        MarkerOptions marker = shown[0].getMarkers().get(0);
        assertEquals("範例醫院", marker.getTitle());
        assertEquals("100範例市範例區範例路1號", marker.getSnippet());
        assertEquals(R.mipmap.map, marker.getIcon().getResourceId());
        // A tolerance of zero means the camera must target exactly the marker's position.
        assertEquals(marker.getPosition().latitude, shown[0].getCamera().getTarget().latitude, 0);
        assertEquals(marker.getPosition().longitude, shown[0].getCamera().getTarget().longitude, 0);
        assertEquals(15f, shown[0].getCamera().getZoom(), 0);

        ListView list = map.findViewById(R.id.base);
        ImageButton showMap = map.findViewById(R.id.showMap);
        ImageButton showBus = map.findViewById(R.id.showBus);
        // The list stays hidden until the bus tab is chosen.
        assertEquals(View.GONE, list.getVisibility());
        showBus.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(showBus.isSelected());
        assertFalse(showMap.isSelected());
        // memo "map@map1.jpg,map2.jpg": both rows fetch their image into files/doctor, then show it
        assertEquals(2, list.getAdapter().getCount());
        // Laying the list out creates its rows, and the file wait below depends on those rows
        // fetching their images.
        layout(list);
        File dir = new File(map.getFilesDir(), "doctor");
        assertTrue(waitFor(() -> new File(dir, "map1.jpg").length() > 0 && new File(dir, "map2.jpg").length() > 0));
        // settle gives the saved files time to be decoded and bound to their rows.
        settle();
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) layout(list).getChildAt(i).findViewById(R.id.imageMemo)).getDrawable());
        }

        showMap.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(showMap.isSelected());
        assertFalse(showBus.isSelected());

        // Back returns to the menu with 1001
        map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(map.isFinishing());
        assertEquals(1001, shadowOf(map).getResultCode());
    }

    @Test
    public void imagesThatDoNotDecodeAreNeitherShownNorKept() throws Exception {
        MainMenu menu = openMenu();
        File dir = new File(app().getFilesDir(), "doctor");
        assertTrue(new File(dir, "map1.jpg").createNewFile()); // left by an earlier download
        server.notImages.add("map2.jpg");
        Map map = start(Map.class, tapTile(menu, 1012));
        map.findViewById(R.id.showBus).performClick();
        ListView list = layout((ListView) map.findViewById(R.id.base));
        // The empty cached map1.jpg counts as present but cannot decode, so row 0 shows no
        // drawable.
        assertNull(((ImageView) list.getChildAt(0).findViewById(R.id.imageMemo)).getDrawable());
        settle();
        // After settling, the non-image answer for map2.jpg must not have been written to disk.
        assertFalse(new File(dir, "map2.jpg").exists());
    }
}
