/*
 * Drives the RSS section through the served data: each test writes a PlaceRssType1 value into the
 * server's first config row, then opens the RSS1 menu section and waits for the feed's two item
 * rows below the list's headers. rssFeedsOpenTheirDetails taps the first item and checks which
 * activity the dashboard starts, then launches that activity with the same intent. The other two
 * tests first rewrite the served /rss.xml through editFeed. In every test, config and feed edits
 * happen before openSection is called.
 */
package com.pribedor.placeapp.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.objects.RSS4Item;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RssTest extends ContentTestCase {

    /** Each "PlaceRssType" lists the served feed; a row opens that type's detail screen (RSS8 the browser). */
    @Test
    public void rssFeedsOpenTheirDetails() throws Exception {
        String[][] types = {{"1", "RSS1Details"}, {"2", "RSS2Details"}, {"3", "RSS3Details"}, {"4", "RSS4Details"},
                {"5", "RSS5Details"}, {"6", "RSS6Details"}, {"7", "RSS1Details"}, {"8", "Browser"}, {"9", "RSS9Details"},
                {"1V", "RSS1VerticalDetails"}, {"2V", "RSS2VerticalDetails"}, {"3V", "RSS3VerticalDetails"},
                {"4V", "RSS4VerticalDetails"}};
        for (String[] type : types) {
            // The type is changed in place on the shared server row before each opening, so each
            // pass sees only its own value.
            server.table("configs").get(0).put("PlaceRssType1", type[0]);
            DashboardFragmentActivity dashboard = openSection(MenuItem.RSS1);
            ListView list = (ListView) page(dashboard).getView().findViewById(R.id.list);
            // The adapter count includes header views, so "two feed items" means headers + 2.
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
            // Item positions start after the headers; with one header the first feed row is
            // position 1.
            int first = list.getHeaderViewsCount();
            View row = shown(list, first);
            if (row.hasOnClickListeners()) // the vertical rows handle their own taps
                tap(row);
            else
                list.performItemClick(row, first, first);
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            String name = "com.pribedor.placeapp.activities." + type[1] + "Activity";
            // The type code is the assertion message, so a failure names the feed type that went
            // to the wrong screen.
            assertEquals(type[0], name, intent.getComponent().getClassName());
            // Setting up the started activity with the dashboard's intent checks that it accepts
            // the extras it is given.
            Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            // Only the 3V case checks the serialized item's link and picture.
            if (type[0].equals("3V")) {
                RSS3Item item = (RSS3Item) intent.getSerializableExtra("item");
                assertEquals("http://example.org/1", item.getLink());
                assertEquals("http://example.org/1.png", item.getImageUrl());
            }
        }
    }

    /** Serves /rss.xml with each {@code regex} of the pairs replaced by the text after it. */
    private void editFeed(String... pairs) throws Exception {
        // Every file row named "/rss.xml" is rewritten in its "#text" field; other files are left
        // as served.
        for (JSONObject file : server.table("files")) {
            if (file.optString("@name").equals("/rss.xml")) {
                String text = file.getString("#text");
                // Pairs are read two at a time, so an odd count throws on pairs[i + 1]. Each is a
                // regex for replaceAll, and "$" or "\" in a replacement are special.
                for (int i = 0; i < pairs.length; i += 2)
                    text = text.replaceAll(pairs[i], pairs[i + 1]);
                file.put("#text", text);
            }
        }
    }

    /** The section's list once the feed's two items are in it. */
    private ListView feedList(DashboardFragmentActivity dashboard) throws Exception {
        ListView list = (ListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        return list;
    }

    /** A standard RSS 2 pubDate in the noon hour, on a French phone, is kept as written by each pubDate feed type. */
    @Test
    public void pubDatesKeepTheirTime() throws Exception {
        // The first pair deletes every publishDate element so only pubDate is read; the second
        // sets every pubDate to 12:30 UTC.
        editFeed("<publishDate>[^<]*</publishDate>", "", "<pubDate>[^<]*</pubDate>", "<pubDate>Mon, 14 Dec 2026 12:30:00 +0000</pubDate>");
        long written = Instant.parse("2026-12-14T12:30:00Z").toEpochMilli();
        Locale locale = Locale.getDefault();
        // The French default locale is restored in finally, so a failing pass does not leak it
        // into later tests.
        Locale.setDefault(Locale.FRANCE);
        try {
            for (String type : new String[]{"2", "4", "6", "4V"}) {
                server.table("configs").get(0).put("PlaceRssType1", type);
                DashboardFragmentActivity dashboard = openSection(MenuItem.RSS1);
                feedList(dashboard);
                // Item classes differ by feed type, so the private mItems list is read by
                // reflection and getPublishDate is called by name.
                Object item = ((List<?>) field(page(dashboard), "mItems")).get(0);
                // The invoked result is boxed, so it equals written only if the getter returns
                // that exact long.
                assertEquals(type, written, item.getClass().getMethod("getPublishDate").invoke(item));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The vertical feeds show items that have no description; 4V takes an item's picture from its enclosure. */
    @Test
    public void verticalFeedsShowItemsWithoutDescription() throws Exception {
        // Removes every description element from the feed before each vertical type loads it.
        editFeed("<description>[^<]*</description>", "");
        for (String type : new String[]{"1V", "2V", "3V", "4V"}) {
            server.table("configs").get(0).put("PlaceRssType1", type);
            DashboardFragmentActivity dashboard = openSection(MenuItem.RSS1);
            ListView list = feedList(dashboard);
            // Headers come first, so the first feed row is at the header count.
            assertEquals(type, View.VISIBLE, shown(list, list.getHeaderViewsCount()).getVisibility());
            if (type.equals("4V"))
                assertEquals("http://example.org/1.jpg", ((RSS4Item) list.getItemAtPosition(list.getHeaderViewsCount())).getImageUrl());
        }
    }
}
