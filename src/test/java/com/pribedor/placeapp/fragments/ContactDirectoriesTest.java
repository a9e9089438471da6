/*
 * Tests the contact directory sections against the server's GetContactV3 table, and the
 * UpdateService that refreshes the stored contact lists. The section tests open a directory, wait
 * for the expandable list to fill, then drive the search box and the map button. The service tests
 * build UpdateService, send it ACTION_UPDATE broadcasts in a set order and wait on the contact
 * tables. markers uses reflection to reach the page's googleMap field and that map's marker list,
 * and counts the markers placed.
 */
package com.pribedor.placeapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.controls.db.MyContacts4TableAdapter;
import com.pribedor.placeapp.controls.db.MyContactsTableAdapter;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.services.UpdateService;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDirectoriesTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "content2_i10.json";
    }

    /**
     * Directory 1 asks GetContactV3 for its configured list, groups the contacts by category,
     * filters them as the search text changes (no match: the no-data text) and shows the located
     * ones on the map.
     */
    @Test
    public void directoryListsSearchesAndMapsItsContacts() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.MY_CONTACT));
        assertEquals("Directory", title(dashboard));
        View page = page(dashboard).getView();
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.list);
        // The adapter is null until the list is bound, hence the null check before counting. Two
        // groups means the contacts fall into two categories.
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        EditText search = (EditText) page.findViewById(R.id.edt_search);
        // The filter also drops groups left with no matching child, so one group with one child
        // remains.
        search.setText("BAKERY.example");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // A search with no match shows the no-data view with its text, instead of leaving an empty
        // list.
        search.setText("nobody");
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals("Nothing", ((TextView) page.findViewById(R.id.tv_nodata)).getText().toString());
        // The search is cleared before switching to the map.
        search.setText("");

        // The right navigation button hides the list layout and shows the map, as the two
        // visibility checks below confirm.
        tap(dashboard.findViewById(R.id.nav_btn_right));
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.map).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_content).getVisibility());
        // Two markers, one for each of the two located contacts listed above.
        assertEquals(2, markers(page(dashboard)).size());
    }

    /** A contact with no position is listed but left off the map, where the located ones are marked. */
    @Test
    public void contactWithoutPositionIsLeftOffTheMap() throws Exception {
        // Parsing the first row from its string form makes a separate copy, so changing it leaves
        // the original row untouched. The copy gets a new id and title and empty coordinates.
        JSONObject market = new JSONObject(server.table("PlaceApplicationGetContactV3").get(0).toString());
        server.table("PlaceApplicationGetContactV3").add(market.put("ContactId", "10").put("ContactTitle", "Market")
                .put("ContactLatitude", "").put("ContactLongitude", ""));
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.MY_CONTACT));
        ExpandableListView list = (ExpandableListView) page(dashboard).getView().findViewById(R.id.list);
        // Three children in the first group shows the added contact is listed, in the same
        // category as the row it was copied from.
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) == 3);

        tap(dashboard.findViewById(R.id.nav_btn_right));
        idle();
        // The count stays at two: the contact with empty coordinates is listed but gets no marker.
        assertEquals(2, markers(page(dashboard)).size());
    }

    /** Directories 3 and 4 read their own lists (ContactsListId3, ContactsListId4). */
    @Test
    public void directories3And4ReadTheirOwnLists() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.MY_CONTACT_3));
        ExpandableListView list3 = (ExpandableListView) page(dashboard).getView().findViewById(R.id.list);
        // Directory 3's first group holds one contact and directory 4's holds two, so the counts
        // tell the two lists apart.
        waitUntil(() -> list3.getExpandableListAdapter() != null && list3.getExpandableListAdapter().getChildrenCount(0) == 1);
        dashboard.openSection(String.valueOf(MenuItem.MY_CONTACT_4));
        ExpandableListView list4 = (ExpandableListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> list4.getExpandableListAdapter() != null && list4.getExpandableListAdapter().getChildrenCount(0) == 2);
    }

    /** UpdateService refreshes directory 1 with its list id (it sent the language code before). */
    @Test
    public void updateServiceRefreshesTheConfiguredList() throws Exception {
        loadConfigs();
        // Only create() is run; the test relies on that alone for the service to handle the
        // broadcasts sent next.
        Robolectric.buildService(UpdateService.class).create();
        app.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", UpdateService.UpdateType.UPDATE_MYCONTACTS));
        // A new table adapter is built on each check, so every check reads the stored rows afresh.
        waitUntil(() -> new MyContactsTableAdapter(app).getAll().size() == 3);
    }

    /** A reload while directory 4 is being fetched drops that request: its list is not stored, nothing crashes, later requests run. */
    @Test
    public void reloadDropsTheDirectory4RequestInFlight() throws Exception {
        loadConfigs();
        Robolectric.buildService(UpdateService.class).create();
        // Order matters here: the directory 4 fetch starts, the reload drops it, and the directory
        // 1 update sent after it shows that later requests still run.
        app.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", UpdateService.UpdateType.UPDATE_MYCONTACTS4));
        app.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", UpdateService.UpdateType.RELOAD));
        app.sendBroadcast(new Intent(UpdateService.ACTION_UPDATE).putExtra("type", UpdateService.UpdateType.UPDATE_MYCONTACTS));
        waitUntil(() -> new MyContactsTableAdapter(app).getAll().size() == 3);
        // After directory 1 is stored, another half second is allowed, so a directory 4 response
        // that had not been dropped would have had time to be written.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        // An empty directory 4 table confirms the dropped response was never stored.
        assertTrue(new MyContacts4TableAdapter(app).getAll().isEmpty());
    }

    private static List<?> markers(Object fragment) throws Exception {
        // getDeclaredField looks only at the fragment's own class, so googleMap must be declared
        // there, not inherited.
        Field map = fragment.getClass().getDeclaredField("googleMap");
        map.setAccessible(true);
        // The map's private mMarkers list is read by reflection to count markers without a drawn
        // map.
        Field markers = GoogleMap.class.getDeclaredField("mMarkers");
        markers.setAccessible(true);
        // If googleMap is still null, reading the instance field mMarkers from it throws
        // NullPointerException.
        return (List<?>) markers.get(map.get(fragment));
    }
}
