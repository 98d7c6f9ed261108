/*
 * Checks NewsList, tile 1007, and NewsDetail against the stub news feed. Rows list title and date,
 * newest first, and tapping a row starts NewsDetail with the item's text and page URL. When a feed
 * item has no text, the app fetches its page and keeps that text on the item. With the server
 * stopped, items that already have text still open, while a row needing a fetch shows the error
 * dialog and starts no detail screen.
 */
package com.dradetor.mobile.hospital.ArmedForceZYSD.Function;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dradetor.mobile.hospital.ArmedForceZYSD.AppTestBase;
import com.dradetor.mobile.hospital.ArmedForceZYSD.R;

import org.junit.Test;

import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestBase {

    private NewsList open() {
        NewsList list = start(NewsList.class, tapTile(openMenu(), 1007));
        ListView base = list.findViewById(R.id.base);
        // The adapter appears once the feed has arrived, so the test waits for it before laying
        // the list out.
        assertTrue(waitFor(() -> base.getAdapter() != null));
        layout(base);
        return list;
    }

    /** Taps the row and waits for the detail screen it starts. */
    private static Intent tap(NewsList list, int row) {
        ListView base = list.findViewById(R.id.base);
        base.performItemClick(base.getChildAt(row), row, row);
        return started(NewsDetail.class);
    }

    /** The date of the seeded news item with this id, as the feed gives it. */
    private String day(int id) {
        // Seeded ids start at 1 and are stored in order, so id 2 is index 1; dates use the
        // yyyy/MM/dd form the rows show.
        return server.news.get(id - 1).date.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    @Test
    public void feedListedNewestFirstAndItemWithoutTextOpensAfterItsPageIsFetched() {
        NewsList list = open();
        // The expected order is id 2, then 3, then 1, each title followed by its date.
        assertEquals("流感疫苗開始接種\n" + day(2) + "\n院內停車場整修通知\n" + day(3) + "\n門診時間調整公告\n" + day(1) + "\n",
                text(list.findViewById(R.id.base)));

        Intent detail = tap(list, 0);
        // the text comes from the big5 detail page, since the feed item has none
        assertTrue(detail.getStringExtra("Target News String"),
                detail.getStringExtra("Target News String").startsWith("本院即日起提供公費流感疫苗接種，請攜帶健保卡至家醫科門診。"));
        assertEquals("https://news.hospital.example/news/2/", detail.getStringExtra("Target Url String"));
        NewsDetail page = start(NewsDetail.class, detail);
        assertEquals("https://news.hospital.example/news/2/",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void itemsWithTextOpenWithoutRequestAndFailedPageShowsError() {
        server.addNews("健檢中心搬遷", "", "健檢中心遷至二樓。", 10);
        NewsList list = open();
        String fetched = tap(list, 0).getStringExtra("Target News String");
        // Stopping the server makes any further page fetch fail, so later taps succeed only on
        // text already held.
        server.stop();
        // the fetched text is kept on the item; the feed's own text needs no page
        assertEquals(fetched, tap(list, 0).getStringExtra("Target News String"));
        assertEquals("停車場將分區整修，請改停第二停車場。", tap(list, 1).getStringExtra("Target News String"));
        ListView base = list.findViewById(R.id.base);
        base.performItemClick(base.getChildAt(3), 3, 3);
        assertTrue(waitFor(() -> "發生異常，請稍候再試!!".equals(dialogMessage())));
        Intent last = shadowOf(list).peekNextStartedActivity();
        // The next unread started activity, if there is one, must not be NewsDetail.
        assertNotEquals(NewsDetail.class.getName(), last == null ? null : last.getComponent().getClassName());
    }
}
