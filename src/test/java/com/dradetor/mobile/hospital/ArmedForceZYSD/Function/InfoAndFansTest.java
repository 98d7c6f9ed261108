/*
 * Checks two menu screens. Info, tile 1015, shows the version and opens an https page with
 * ACTION_VIEW from its 開發者專頁 link. FansClub, tile 1013, loads a fixed page in a WebView behind a
 * loading dialog. The test calls the WebViewClient's onPageFinished by hand, because Robolectric's
 * WebView does not load pages itself.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoAndFansTest extends AppTestBase {

    @Test
    public void infoShowsVersionAndLinksOut() {
        Info info = start(Info.class, tapTile(openMenu(), 1015));
        assertEquals("Ver:3.1", ((TextView) info.findViewById(R.id.verText)).getText().toString());
        ArrayList<View> link = new ArrayList<>();
        info.getWindow().getDecorView().findViewsWithText(link, "開發者專頁", View.FIND_VIEWS_WITH_TEXT);
        link.get(0).performClick();
        Intent out = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        // Only the https scheme of the link is checked, not where it points.
        assertTrue(out.getDataString().startsWith("https://"));
    }

    @Test
    public void fansClubLoadsItsPage() {
        FansClub fans = start(FansClub.class, tapTile(openMenu(), 1013));
        WebView web = fans.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.facebook.com/examplehospital/", url);
        // the loading dialog stays until the page has loaded
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertFalse(loading.isShowing());
        assertFalse(fans.isFinishing());
    }

    @Test
    public void cancellingFansClubLoadingLeavesThePage() {
        FansClub fans = start(FansClub.class, tapTile(openMenu(), 1013));
        ShadowDialog.getLatestDialog().cancel();
        // Cancelling the dialog finishes the screen with result code 1003; waitFor allows the
        // finish to be posted rather than immediate.
        assertTrue(waitFor(fans::isFinishing));
        assertEquals(1003, shadowOf(fans).getResultCode());
    }
}
