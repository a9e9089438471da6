/*
 * Robolectric tests of the news and events sections: listing and opening news, sharing and keeping
 * favourites, the empty state when the server is down, event categories, the month calendar, day
 * grouping and the detail page's actions. The private share helper drives the detail page's
 * right-hand menu: it opens the popup, picks its first entry, then picks a choice in the resulting
 * list dialog. Favourites are checked straight in their database tables, scoped by the session's
 * app code.
 */
package com.pribedor.placeapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventDetailActivity;
import com.pribedor.placeapp.activities.EventsActivity;
import com.pribedor.placeapp.activities.NewsDetailActivity;
import com.pribedor.placeapp.adapters.EventDateAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.db.NewsFavTableAdapter;
import com.pribedor.placeapp.fragments.NewsFragment;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NewsEventsTest extends ContentTestCase {

    /** The news section lists GET_NEWS of the app's article id; a row opens the detail pager on that news. */
    @Test
    public void newsListOpensDetail() throws Exception {
        DashboardFragmentActivity dashboard = openSection(MenuItem.NEWS);
        assertTrue(page(dashboard) instanceof NewsFragment);
        assertEquals("News", title(dashboard));
        ListView list = list(dashboard, 2);
        // Opening row 1 must land the pager on page 1, not the first news.
        NewsDetailActivity detail = tapAndFollow(dashboard, list, 1, NewsDetailActivity.class);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(pager, R.id.tv_news_title).contains("Road works"));
    }

    /** News detail: the share menu's SMS carries the title; "Add to Favorite" stores the news as a favourite. */
    @Test
    public void newsDetailSharesAndKeepsFavourite() throws Exception {
        DashboardFragmentActivity dashboard = openSection(MenuItem.NEWS);
        NewsDetailActivity detail = tapAndFollow(dashboard, list(dashboard, 2), 0, NewsDetailActivity.class);
        // Share choice 0 starts the SMS intent, whose body begins with the news title.
        share(detail, 0);
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("sms_body").startsWith("Market opens"));
        // Choice 4 is "Add to Favorite" in the same dialog.
        share(detail, 4);
        assertEquals("Market opens", new NewsFavTableAdapter(app).getAll(new SessionManager(app).getAppCode()).get(0).getTitle());
    }

    /** With the server out of reach the news section shows its empty text. */
    @Test
    public void newsWithoutServerShowsNoData() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        // Stopped only after the dashboard is open, so the app itself started normally and just
        // the news request fails.
        server.stop();
        dashboard.openSection(String.valueOf(MenuItem.NEWS));
        TextView empty = (TextView) page(dashboard).getView().findViewById(R.id.tv_nodata);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No news", empty.getText().toString());
    }

    /** Events kept from two categories: clearing the first category's favourites removes its event alone. */
    @Test
    public void favouriteEventsClearByCategory() throws Exception {
        DashboardFragmentActivity dashboard = openSection(MenuItem.EVENT);
        ExpandableListView categories = (ExpandableListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> categories.getExpandableListAdapter() != null);
        // Favourites one event from each of the first two categories, through the same menu path a
        // user takes.
        for (int category = 0; category < 2; category++) {
            tap(child(categories, category));
            EventsActivity events = follow(dashboard, EventsActivity.class);
            share(tapAndFollow(events, list(events, 1), 0, EventDetailActivity.class), 4); // Add to Favorite
        }
        EventsFavTableAdapter favourites = new EventsFavTableAdapter(app);
        // Clears category 1's favourites and must report success.
        assertTrue(favourites.clearEvents(1));
        String code = new SessionManager(app).getAppCode();
        // One favourite is left, the second category's event.
        assertEquals(1, favourites.getAll(code).size());
        assertEquals("City run", favourites.getAll(code).get(0).getTitle());
    }

    /** Child {@code position} of the first group, as shown. */
    private static View child(ExpandableListView list, int position) {
        // Packs child position in group 0, converts it to the list's flat index (group rows
        // included), and takes the view shown there.
        return shown(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, position)));
    }

    private static void share(Activity detail, int choice) {
        tap(detail.findViewById(R.id.nav_btn_right));
        // The menu lives in a popup window owned by the application, so it is found through the
        // application shadow and not the activity.
        ListView menu = (ListView) shadowOf((android.app.Application) detail.getApplicationContext()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        menu.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choice, choice);
        // Runs the work the choice posted before the caller asserts.
        idle();
    }

    /**
     * The events section lists GET_EVENT_CATEGORY plus "All"; a category opens its events
     * (GET_EVENT_LANGUAGE); in the month calendar a day opens that day's event.
     */
    @Test
    public void eventCategoriesListAndCalendar() throws Exception {
        DashboardFragmentActivity dashboard = openSection(MenuItem.EVENT);
        ExpandableListView categories = (ExpandableListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> categories.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = categories.getExpandableListAdapter();
        // Two categories plus the "All" row, which is child 2.
        assertEquals(3, adapter.getChildrenCount(0));
        tap(child(categories, 0));
        EventsActivity concerts = follow(dashboard, EventsActivity.class);
        assertEquals("Concerts", ((TextView) concerts.findViewById(R.id.nav_title)).getText().toString());
        tapAndFollow(concerts, list(concerts, 1), 0, EventDetailActivity.class);
        // Opening a detail fills the static EVENTS list the detail pager reads from.
        assertEquals("Jazz night", EventsFragment.EVENTS.get(0).getTitle());

        tap(child(categories, 2)); // All
        EventsActivity all = follow(dashboard, EventsActivity.class);
        list(all, 2);
        tap(all.findViewById(R.id.nav_btn_right)); // calendar
        GridView grid = (GridView) all.findViewById(R.id.gr_calendar);
        Calendar now = Calendar.getInstance();
        // Same month stepping as in the planning test, here to December 2026.
        for (int m = (2026 - now.get(Calendar.YEAR)) * 12 + Calendar.DECEMBER - now.get(Calendar.MONTH); m != 0; m -= Integer.signum(m))
            tap(all.findViewById(m > 0 ? R.id.btn_next : R.id.btn_previous));
        // Cell 20 falls mid-grid, so its month shows which month is displayed even when the
        // leading cells belong to November.
        waitUntil(() -> grid.getAdapter() != null && ((EventDateAdapter) grid.getAdapter()).getItem(20).getMonth() == Calendar.DECEMBER);
        EventDateAdapter days = (EventDateAdapter) grid.getAdapter();
        int day = 0;
        // Skips cells from the neighbouring months that also show a 10, stopping on 10 December.
        while (!(days.isDayOfMonth(days.getItem(day)) && days.getItem(day).getDate() == 10))
            day++;
        grid.performItemClick(null, day, day);
        Intent intent = shadowOf(all).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The "position" extra indexes the shared EVENTS list.
        assertEquals("Jazz night", EventsFragment.EVENTS.get(intent.getIntExtra("position", -1)).getTitle());
    }

    /** Without a nav colour in the configs the events' month calendar still shows. */
    @Test
    public void eventCalendarWithoutNavColour() throws Exception {
        // Drops the nav colour key so the calendar is built without it.
        server.table("configs").get(0).remove("color_nav");
        DashboardFragmentActivity dashboard = openSection(MenuItem.EVENT);
        ExpandableListView categories = (ExpandableListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> categories.getExpandableListAdapter() != null);
        tap(child(categories, 2)); // All
        EventsActivity all = follow(dashboard, EventsActivity.class);
        list(all, 2);
        tap(all.findViewById(R.id.nav_btn_right)); // calendar
        GridView grid = (GridView) all.findViewById(R.id.gr_calendar);
        // Passes once the calendar adapter is installed with no colour set.
        waitUntil(() -> grid.getAdapter() instanceof EventDateAdapter);
    }

    /** With "PlaceAppIsAppEvent" the events are also grouped by day; a day opens its events under its label. */
    @Test
    public void eventDaysOpenTheirEvents() throws Exception {
        // Turns on day grouping in addition to categories.
        server.table("configs").get(0).put("PlaceAppIsAppEvent", "true");
        DashboardFragmentActivity dashboard = openSection(MenuItem.EVENT);
        ExpandableListView groups = (ExpandableListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> groups.getExpandableListAdapter() != null);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        tap(child(groups, 0));
        EventsActivity day = follow(dashboard, EventsActivity.class);
        // A day's screen is titled with its date in day-month-year form.
        assertEquals("05-12-2026", ((TextView) day.findViewById(R.id.nav_title)).getText().toString());
        assertEquals("City run", ((Event) list(day, 1).getItemAtPosition(0)).getTitle());
    }

    /** Event detail: bigger text from the menu, add to the device calendar, open the event's URL in the browser. */
    @Test
    public void eventDetailActions() throws Exception {
        DashboardFragmentActivity dashboard = openSection(MenuItem.EVENT);
        ExpandableListView categories = (ExpandableListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> categories.getExpandableListAdapter() != null);
        tap(child(categories, 0));
        EventsActivity concerts = follow(dashboard, EventsActivity.class);
        EventDetailActivity detail = tapAndFollow(concerts, list(concerts, 1), 0, EventDetailActivity.class);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        // Text size before the menu action, to compare with afterwards.
        float size = ((TextView) pager.getChildAt(0).findViewById(R.id.tv_event_title)).getTextSize();
        tap(detail.findViewById(R.id.nav_btn_right));
        ListView menu = (ListView) shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        // Menu entry 1 enlarges the text.
        menu.performItemClick(null, 1, 1);
        // Applies the resize before the size is read again.
        idle();
        assertTrue(((TextView) pager.getChildAt(0).findViewById(R.id.tv_event_title)).getTextSize() > size);

        // Adds to calendar through an intent whose title extra is the event title.
        tap(pager.getChildAt(0).findViewById(R.id.btn_add_to_calendar));
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals("Jazz night", calendar.getStringExtra(CalendarContract.Events.TITLE));
        tap(pager.getChildAt(0).findViewById(R.id.btn_more_info));
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The browser receives the event's URL in the "_url" extra.
        assertEquals("http://example.org/jazz", browser.getStringExtra("_url"));
    }
}
