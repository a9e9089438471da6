/*
 * Covers the dashboard home screen for each home type set in the server's configs row: the default
 * tiles, news and event feeds, the social header, the slider with its retry, and the vertical
 * feeds. Most tests set PlaceHomeTypeId through home() and then open a dashboard. They read the
 * page fragment, wait for its list or pager to fill, and tap a row or page to follow the activity
 * it starts. Feed lists count a header row, which is why the first feed item sits at position 1.
 */
package com.pribedor.placeapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventVerticalDetailsActivity;
import com.pribedor.placeapp.activities.NewsVerticalDetailsActivity;
import com.pribedor.placeapp.activities.SliderDetailActivity;
import com.pribedor.placeapp.activities.SliderVerticalDetailsActivity;
import com.pribedor.placeapp.fragments.NewsFragment;
import com.pribedor.placeapp.fragments.events.EventCategoriesFragment;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedsTest extends ContentTestCase {

    /**
     * Writes the home type into the configs row and then opens a new dashboard, so a second call
     * with another type gives a second dashboard built for that type.
     */
    private DashboardFragmentActivity home(String type) throws Exception {
        server.table("configs").get(0).put("PlaceHomeTypeId", type);
        return openDashboard();
    }

    /** The home tiles "News" and "Events" open their sections. */
    @Test
    public void homeTilesOpenNewsAndEvents() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        // With the default configs the home is a grid of two tiles. shown() lays it out so that
        // tile 0 has a child view to tap.
        tap(shown(grid(dashboard, 2), 0));
        assertTrue(page(dashboard) instanceof NewsFragment);
        // Returns to the home grid so that the second tile can be tapped on a fresh layout.
        dashboard.showHome();
        tap(shown(grid(dashboard, 2), 1));
        assertTrue(page(dashboard) instanceof EventCategoriesFragment);
        assertEquals("Events", title(dashboard));
    }

    /** Home NW lists GET_NEWS_HOME and EV GET_EVENT_HOME, each under the social header. */
    @Test
    public void newsAndEventHomes() throws Exception {
        DashboardFragmentActivity dashboard = home("NW");
        assertTrue(page(dashboard) instanceof NewsFragment);
        // Two rows: the header at 0 and the feed's first item at 1.
        assertEquals("Welcome", ((News) list(dashboard, 2).getItemAtPosition(1)).getTitle());
        dashboard = home("EV");
        assertTrue(page(dashboard) instanceof EventsFragment);
        assertEquals("Christmas fair", ((Event) list(dashboard, 2).getItemAtPosition(1)).getTitle());
    }

    /** The social header of a home feed: a configured link opens the browser, others (and the language button) are hidden. */
    @Test
    public void socialHeaderOpensBrowser() throws Exception {
        // Only the PlaceAppFB link is configured, so its icon is tapped while the twitter icon
        // must be gone.
        server.table("configs").get(0).put("PlaceAppFB", "https://facebook.example/town");
        DashboardFragmentActivity dashboard = home("NW");
        list(dashboard, 2);
        View header = page(dashboard).getView().findViewById(R.id.imv_facebook);
        assertEquals(View.GONE, page(dashboard).getView().findViewById(R.id.imv_twitter).getVisibility());
        tap(header);
        Intent browser = shadowOf(dashboard).getNextStartedActivity();
        // The tap starts BrowserActivity with the configured link in the "_url" extra.
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://facebook.example/town", browser.getStringExtra("_url"));
        assertEquals(View.GONE, page(dashboard).getView().findViewById(R.id.imv_setting_language).getVisibility());
    }

    /** Home SL: the home title over a pager of GET_EVENT_NEWS_HOME; a page opens the slider detail. */
    @Test
    public void homeSliderOpensDetail() throws Exception {
        DashboardFragmentActivity dashboard = home("SL");
        // tv_message is expected to show the home title "Home" above the slider.
        TextView message = (TextView) page(dashboard).getView().findViewById(R.id.tv_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Home", message.getText().toString());
        ViewPager pager = (ViewPager) page(dashboard).getView().findViewById(R.id.viewpager);
        // The pager fills after loading, so the test waits for an adapter and at least one built
        // page before tapping the title in child 0.
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        tap(pager.getChildAt(0).findViewById(R.id.tv_title));
        SliderDetailActivity detail = follow(dashboard, SliderDetailActivity.class);
        // The slider detail gets all slides as the "items" extra, two in this data.
        assertEquals(2, ((java.util.List<?>) detail.getIntent().getSerializableExtra("items")).size());
    }

    /** Home SL with the server out of reach shows the error on the no-data text; tapping it once the server is back shows the slides. */
    @Test
    public void homeSliderRetryShowsSlides() throws Exception {
        server.table("configs").get(0).put("PlaceHomeTypeId", "SL");
        // The configs are loaded while the server is still running. The server is then stopped, so
        // the dashboard built next has its configs but cannot reach the slider's content.
        loadConfigs();
        server.stop();
        DashboardFragmentActivity dashboard = Robolectric.buildActivity(DashboardFragmentActivity.class).setup().get();
        TextView empty = (TextView) page(dashboard).getView().findViewById(R.id.tv_nodata);
        // The failure appears as an error set on the no-data text, so the wait is for getError to
        // return non-null.
        waitUntil(() -> empty.getError() != null);
        startServer();
        // With the server restarted, a tap on the no-data text loads again and the pager fills.
        tap(empty);
        ViewPager pager = (ViewPager) page(dashboard).getView().findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        tap(pager.getChildAt(0).findViewById(R.id.tv_title));
        follow(dashboard, SliderDetailActivity.class);
    }

    /** Home E2: a row of GET_EVENT_HOME opens the event's vertical detail. */
    @Test
    public void verticalHomeEventOpensEventDetail() throws Exception {
        DashboardFragmentActivity dashboard = home("E2");
        // Row 1 is the event after the header. Its vertical detail lists two rows, one of which
        // carries its title.
        EventVerticalDetailsActivity detail = tapAndFollow(dashboard, list(dashboard, 2), 1, EventVerticalDetailsActivity.class);
        assertTrue(texts(list(detail, 2), R.id.tv_title).contains("Christmas fair"));
    }

    /** Home N2: a row of GET_NEWS_HOME opens the news' vertical detail. */
    @Test
    public void verticalHomeNewsOpensNewsDetail() throws Exception {
        DashboardFragmentActivity dashboard = home("N2");
        NewsVerticalDetailsActivity detail = tapAndFollow(dashboard, list(dashboard, 2), 1, NewsVerticalDetailsActivity.class);
        assertTrue(texts(list(detail, 2), R.id.tv_title).contains("Welcome"));
    }

    /** Home S2: GET_EVENT_NEWS_HOME's events and news; a row opens its vertical detail. */
    @Test
    public void verticalSliderOpensDetail() throws Exception {
        DashboardFragmentActivity dashboard = home("S2");
        // S2 shows three rows counting the header. Row 2 opens a vertical detail whose two rows
        // include "Welcome".
        SliderVerticalDetailsActivity detail = tapAndFollow(dashboard, list(dashboard, 3), 2, SliderVerticalDetailsActivity.class);
        assertTrue(texts(list(detail, 2), R.id.tv_title).contains("Welcome"));
    }
}
