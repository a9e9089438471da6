/*
 * Covers the near-me section and the location map. Most tests grant location access and set a last
 * known fix with locate() before the section opens, and the near-me search runs around that fix.
 * One test instead delivers the fix after opening, through simulateLocation. Map state is read by
 * reflection with field() through the fragment's map object, and waitUntil polls because the map
 * and its markers are filled later.
 */
package com.pribedor.placeapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.CameraPosition;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.MyContact;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearMeMapTest extends ContentTestCase {

    /** Near me searches around the device's fix (NEAR_ME, list "NearMeListId1"); a contact's map button routes to its address. */
    @Test
    public void nearMeListsContactsAndRoutes() throws Exception {
        locate(45.75, 4.85);
        DashboardFragmentActivity dashboard = openSection(MenuItem.NEAR_ME1);
        // One contact is found, at position 0, with no header row before it.
        ListView list = list(dashboard, 1);
        assertEquals("Bakery", ((MyContact) list.getItemAtPosition(0)).getTitle());
        tap(dashboard.findViewById(R.id.nav_btn_right)); // list
        // shown() lays out the screen so that row 0 has a real child view whose map button can be
        // tapped.
        tap(shown(list, 0).findViewById(R.id.btn_map));
        // idle() runs pending work so that the confirm dialog exists before its positive button is
        // tapped, and again so that the route activity has been started before follow() reads it.
        idle();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        MapDirectionFragmentActivity route = follow(dashboard, MapDirectionFragmentActivity.class);
        // The route screen gets the contact's address as the "address" extra.
        assertEquals("2 main street", route.getIntent().getStringExtra("address"));
    }

    /** A contact found without coordinates is listed, and the map centres on the device's fix. */
    @Test
    public void nearMeContactWithoutCoordinates() throws Exception {
        // Every near-me result gets empty coordinate strings, so the contact has no position of
        // its own.
        for (JSONObject contact : server.table("PlaceAppNearMeSearch"))
            contact.put("ContactLatitude", "").put("ContactLongitude", "");
        locate(45.75, 4.85);
        DashboardFragmentActivity dashboard = openSection(MenuItem.NEAR_ME1);
        assertEquals("Bakery", ((MyContact) list(dashboard, 1).getItemAtPosition(0)).getTitle());
        Object fragment = page(dashboard);
        // Exactly one marker is expected even without the contact's coordinates. The camera target
        // must then equal the device latitude 45.75 to within 1e-9.
        waitUntil(() -> field(fragment, "googleMap") != null && ((List<?>) field(field(fragment, "googleMap"), "mMarkers")).size() == 1);
        assertEquals(45.75, ((CameraPosition) field(field(fragment, "googleMap"), "mCamera")).target.latitude, 1e-9);
    }

    /** With no location known yet, near me shows its empty text; the first fix then starts the search. */
    @Test
    public void nearMeWaitsForALocation() throws Exception {
        // Permission and an enabled provider are set up without a last known fix, unlike locate(),
        // so the section opens with no location.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DashboardFragmentActivity dashboard = openSection(MenuItem.NEAR_ME1);
        idle();
        // The visible no-data text shows that no search has run yet.
        assertEquals(View.VISIBLE, page(dashboard).getView().findViewById(R.id.tv_nodata).getVisibility());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.75);
        fix.setLongitude(4.85);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered listeners. That starts the search, and
        // list() waits for its single result.
        shadowOf(manager).simulateLocation(fix);
        assertEquals("Bakery", ((MyContact) list(dashboard, 1).getItemAtPosition(0)).getTitle());
    }

    /** The location map (menu LOCATION) marks the app's own address. */
    @Test
    public void locationMapMarksTheAddress() throws Exception {
        DashboardFragmentActivity dashboard = openSection(MenuItem.LOCATION);
        Object fragment = page(dashboard);
        // The map field is read by reflection. One marker or more is enough, because the test only
        // checks that the address is marked.
        waitUntil(() -> field(fragment, "mMap") != null);
        List<?> markers = (List<?>) field(field(fragment, "mMap"), "mMarkers");
        assertTrue(markers.size() >= 1);
    }
}
