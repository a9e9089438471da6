/*
 * Covers the places section from groups to places, the detail pager, each place's agenda and
 * coupons, and map routes. The tests follow a fixed chain: the section lists groups, tapping a
 * group starts PlacesActivity, tapping a place starts PlaceDetailActivity with a pager of the
 * group's places, and buttons on a page open dialogs or start activities. Configs flags switch on
 * the agenda and coupon buttons. dialogList() taps such a button and waits until the new dialog's
 * list holds one entry.
 */
package com.pribedor.placeapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.activities.PlaceDetailActivity;
import com.pribedor.placeapp.activities.PlacesActivity;
import com.pribedor.placeapp.activities.PlacesMapFragmentActivity;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.Place;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends ContentTestCase {

    /** The places section lists the groups of GET_PLACE; a group lists its places, nearest first, also on a map. */
    @Test
    public void groupPlacesSortedByDistance() throws Exception {
        // The device fix is what the nearest-first order checked below is measured from.
        locate(45.75, 4.85);
        DashboardFragmentActivity dashboard = openSection(MenuItem.PLACE);
        ListView groups = list(dashboard, 2);
        assertEquals("Museums", ((Place) groups.getItemAtPosition(0)).getGroupTitle());
        PlacesActivity places = tapAndFollow(dashboard, groups, 0, PlacesActivity.class);
        ListView list = list(places, 2);
        // History museum must come first, so in this data it lies nearer to 45.75, 4.85 than Art
        // museum does.
        assertEquals("History museum", ((Place) list.getItemAtPosition(0)).getTitle());
        assertEquals("Art museum", ((Place) list.getItemAtPosition(1)).getTitle());
        // Row 1 opens the detail, and the pager starts at page 1, the same index as the tapped
        // row.
        PlaceDetailActivity detail = tapAndFollow(places, list, 1, PlaceDetailActivity.class);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vpg)).getCurrentItem());
        // The map button on the places screen opens a map that must show at least two markers, one
        // per listed place.
        tap(places.findViewById(R.id.btn_map));
        PlacesMapFragmentActivity map = follow(places, PlacesMapFragmentActivity.class);
        waitUntil(() -> field(map, "googleMap") != null && ((List<?>) field(field(map, "googleMap"), "mMarkers")).size() >= 2);
    }

    /** Place detail: call, mail, each place's own agenda (GET_EVENT) and coupons (GET_COUPON), and the route (directions) from here. */
    @Test
    public void placeDetailActions() throws Exception {
        // Both flags are set to the string "true" before the dashboard opens, so the detail pages
        // offer agenda and coupon buttons.
        server.table("configs").get(0).put("PlacePlaceIsEvent", "true").put("PlacePlaceIsDeal", "true");
        locate(45.75, 4.85);
        DashboardFragmentActivity dashboard = openSection(MenuItem.PLACE);
        PlacesActivity places = tapAndFollow(dashboard, list(dashboard, 2), 0, PlacesActivity.class);
        PlaceDetailActivity detail = tapAndFollow(places, list(places, 2), 0, PlaceDetailActivity.class);
        View page = ((ViewPager) detail.findViewById(R.id.vpg)).getChildAt(0);
        tap(page.findViewById(R.id.btn_call));
        // The call button starts an intent whose data is a tel: URI of the place's number.
        assertEquals("tel:0478000000", shadowOf(detail).getNextStartedActivity().getDataString());
        tap(page.findViewById(R.id.btn_contact));
        // The contact button wraps its intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

        assertEquals("History walk", ((Event) dialogList(page, R.id.btn_agenda).getItem(0)).getTitle());
        assertEquals("-20%", ((Coupon) dialogList(page, R.id.btn_coupon).getItem(0)).getTitle());
        ViewPager pager = (ViewPager) detail.findViewById(R.id.vpg);
        // Page 1's view is taken before the swipe. Once it is current, its agenda must show the
        // second place's event, so each page asks for its own place's events.
        View other = pager.getChildAt(1);
        pager.setCurrentItem(1, false); // swiped to the next place
        assertEquals("Art talk", ((Event) dialogList(other, R.id.btn_agenda).getItem(0)).getTitle());

        // Back on page 0, the map button asks for confirmation. Its positive button starts the
        // route screen, whose map must receive at least one polyline.
        pager.setCurrentItem(0, false);
        tap(page.findViewById(R.id.btn_map));
        idle();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        MapDirectionFragmentActivity map = follow(detail, MapDirectionFragmentActivity.class);
        waitUntil(() -> field(map, "googleMap") != null && !((List<?>) field(field(map, "googleMap"), "mPolylines")).isEmpty());
    }

    /** A place event with no coordinates or address type is still listed in the place's agenda. */
    @Test
    public void agendaKeepsEventWithoutCoordinates() throws Exception {
        server.table("configs").get(0).put("PlacePlaceIsEvent", "true");
        // Every place event gets empty strings for latitude, longitude and address type.
        for (JSONObject event : server.table("PlaceApplicationGetPlaceEvent"))
            event.put("latitude", "").put("longitude", "").put("typeadress", "");
        DashboardFragmentActivity dashboard = openSection(MenuItem.PLACE);
        PlacesActivity places = tapAndFollow(dashboard, list(dashboard, 2), 0, PlacesActivity.class);
        PlaceDetailActivity detail = tapAndFollow(places, list(places, 2), 0, PlaceDetailActivity.class);
        View page = ((ViewPager) detail.findViewById(R.id.vpg)).getChildAt(0);
        // The event must still be listed in the agenda even though its location fields are empty.
        assertEquals("Art talk", ((Event) dialogList(page, R.id.btn_agenda).getItem(0)).getTitle());
    }

    /** The agenda or coupons dialog's list (GET_EVENT, GET_COUPON of the place's article id). */
    private static ListAdapter dialogList(View page, int button) throws Exception {
        tap(page.findViewById(button));
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Each call reads the newest dialog, so calls must come one after another. The wait is for
        // exactly one item, the count each place's agenda or coupons holds here.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list.getAdapter();
    }
}
