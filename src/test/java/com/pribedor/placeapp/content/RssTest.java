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
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RssTest extends ContentTestCase {

    /** Each "PlaceRssType" lists the served feed; a row opens that type's detail screen (RSS8 the browser). */
    @Test
    public void rssFeedsOpenTheirDetails() throws Exception {
        // Each pair is a config value and the activity name stem it must open. 7 reuses the RSS1
        // screen and 8 opens the Browser activity.
        String[][] types = {{"1", "RSS1Details"}, {"2", "RSS2Details"}, {"3", "RSS3Details"}, {"4", "RSS4Details"},
                {"5", "RSS5Details"}, {"6", "RSS6Details"}, {"7", "RSS1Details"}, {"8", "Browser"}, {"9", "RSS9Details"},
                {"1V", "RSS1VerticalDetails"}, {"2V", "RSS2VerticalDetails"}, {"3V", "RSS3VerticalDetails"},
                {"4V", "RSS4VerticalDetails"}};
        for (String[] type : types) {
            // The type is rewritten before each pass, so every pass opens a fresh dashboard with
            // that type.
            server.table("configs").get(0).put("PlaceRssType1", type[0]);
            DashboardFragmentActivity dashboard = openSection(MenuItem.RSS1);
            ListView list = (ListView) page(dashboard).getView().findViewById(R.id.list);
            // Rows come after any header views; the served feed has two items.
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
            int first = list.getHeaderViewsCount();
            View row = shown(list, first);
            if (row.hasOnClickListeners()) // the vertical rows handle their own taps
                tap(row);
            else
                list.performItemClick(row, first, first);
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            String name = "com.pribedor.placeapp.activities." + type[1] + "Activity";
            // The type is the assertion message, so a failure names the type that broke.
            assertEquals(type[0], name, intent.getComponent().getClassName());
            // Launching the detail with the same intent checks that it starts without throwing.
            Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            // Only the 3V screen's intent is checked for the item's link and picture.
            if (type[0].equals("3V")) {
                RSS3Item item = (RSS3Item) intent.getSerializableExtra("item");
                assertEquals("http://example.org/1", item.getLink());
                assertEquals("http://example.org/1.png", item.getImageUrl());
            }
        }
    }
}
