/*
 * Tests the intranet dashboard's events and contacts tabs against the fake server, whose tables a
 * test edits beforehand or reads afterwards. Each test starts from enter() and switches tabs with
 * tab(). The events test dates the fixture event to today, so it shows in the list, in today's
 * calendar cell, and in the detail screen's calendar insert. The contacts test moves between my
 * contacts, all contacts and a server search, and checks both the list and the rows of the
 * server's IntranetUpdateContact table after an add and after a remove.
 */
package com.pribedor.placeapp.fragments.intranet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.intranet.EventDetailsActivity;
import com.pribedor.placeapp.activities.intranet.EventListActivity;
import com.pribedor.placeapp.adapters.IntranetEventDateAdapter;
import com.pribedor.placeapp.objects.IntranetContact;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class IntranetEventsContactsTest extends IntranetTestCase {

    /** Events list under "Today"; a second tap shows the month with a day's events; the detail adds to the calendar. */
    @Test
    public void eventsListCalendarAndDetail() throws Exception {
        // Without IntraIsEvent set to true, the events tab stays hidden, as the login test
        // asserts.
        server.table("IntranetGetConfig").get(0).put("IntraIsEvent", "true");
        // Only yyyy-MM-dd is a pattern; the quoted 'T'18:00:00Z and 'T'23:00:00Z are literal text,
        // so the event spans the evening of whatever day the test runs on, with the date part
        // taken in the local time zone.
        server.table("IntranetGetEvent").get(0).put("IntraEventDateBegin", new SimpleDateFormat("yyyy-MM-dd'T'18:00:00Z").format(new Date()))
                .put("IntraEventDateEnd", new SimpleDateFormat("yyyy-MM-dd'T'23:00:00Z").format(new Date()));
        DashboardFragmentActivity dashboard = enter();
        IntranetEventFragment events = tab(dashboard, R.id.tab_event, IntranetEventFragment.class);
        ExpandableListView list = (ExpandableListView) events.getView().findViewById(R.id.list_event);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        // The list is expected to hold two groups, one of them the "Today" group that the event's
        // date puts it in.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // Tapping the tab that is already selected switches the events page to the calendar view
        // instead of reloading the list.
        tap(page(dashboard).getView().findViewById(R.id.tab_event));
        assertEquals(View.VISIBLE, events.getView().findViewById(R.id.layout_calendar).getVisibility());
        GridView calendar = (GridView) events.getView().findViewById(R.id.gr_calendar);
        waitUntil(() -> calendar.getAdapter() != null);
        IntranetEventDateAdapter days = (IntranetEventDateAdapter) calendar.getAdapter();
        int today = 0;
        // The grid also holds cells from the neighbouring months, so the loop skips every cell
        // that isDayOfMonth rejects and stops at the one whose day number equals today's; for
        // example, with three leading cells from the previous month, on the 2nd it stops at index
        // 4.
        while (!days.isDayOfMonth(days.getItem(today)) || days.getItem(today).getDate() != Calendar.getInstance().get(Calendar.DATE)) {
            today++;
        }
        calendar.performItemClick(null, today, today);
        Intent day = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), day.getComponent().getClassName());
        // Today's cell starts the day list with a serializable list holding exactly the one event
        // dated today.
        assertEquals(1, ((java.util.List<?>) day.getSerializableExtra("items")).size());

        // Flat position 3 counts group headers and expanded children together; the click is
        // expected to start the event detail, whose intent is then given to a built activity.
        list.performItemClick(null, 3, 0);
        EventDetailsActivity detail = Robolectric.buildActivity(EventDetailsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
        tap(pager.findViewById(R.id.btn_add_to_calendar));
        Intent insert = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // This is the calendar provider's events URI, so the insert intent asks the device
        // calendar to create the event named in the title extra.
        assertEquals("content://com.android.calendar/events", insert.getDataString());
        assertEquals("Party", insert.getStringExtra("title"));
    }

    /** My contacts, all contacts searched on the server, add one, then remove it from my contacts. */
    @Test
    public void contactsAddAndRemove() throws Exception {
        DashboardFragmentActivity dashboard = enter();
        IntranetContactFragment contacts = tab(dashboard, R.id.tab_contact, IntranetContactFragment.class);
        ListView list = (ListView) contacts.getView().findViewById(R.id.list);
        // My contacts is the default view and holds one contact in the fixture.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        tap(contacts.getView().findViewById(R.id.tab_all_contact));
        // All contacts comes from the server and holds two entries before any search.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        ((EditText) contacts.getView().findViewById(R.id.edt_search)).setText("moss");
        tap(contacts.getView().findViewById(R.id.btn_search));
        // The search runs on the server, and the one match, "moss", is the contact with id 44.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("44", ((IntranetContact) list.getAdapter().getItem(0)).getId());
        // shown() gives the row as displayed, so the tap hits the add button the adapter bound for
        // that contact.
        tap(shown(list, 0).findViewById(R.id.btn_add));
        // The add must both show in the list and write a second row to the server's contact table
        // before the test goes on.
        waitUntil(() -> list.getAdapter().getCount() == 2 && server.table("IntranetUpdateContact").size() == 2);

        tap(shown(list, 1).findViewById(R.id.btn_remove));
        // The server update and the list refresh are waited on separately because they may finish
        // in either order.
        waitUntil(() -> server.table("IntranetUpdateContact").size() == 1);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Only the contact the fixture had before, 43, is left after the remove.
        assertEquals("43", ((IntranetContact) list.getAdapter().getItem(0)).getId());
    }
}
