/*
 * Robolectric tests of the guide-type sections: an itinerary map that redraws its route per tab, a
 * planning calendar that marks a street's service days, an app chooser that switches app code and
 * restarts, and site sections backed by a web page. Each test first edits the fake server's
 * tables, then opens the section from the dashboard and follows started activities, waiting on
 * activity fields until background loading settles before asserting.
 */
package com.pribedor.placeapp.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.ItinaryActivity;
import com.pribedor.placeapp.activities.PlanningDetailActivity;
import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.activities.ThemesActivity;
import com.pribedor.placeapp.activities.ThemesMapFragmentActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.Theme;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GuidesTest extends ContentTestCase {

    /**
     * An itinerary (GET_ITINARY) opens its places (GET_ITINARY_PLACES) on a map; each tab draws its
     * own route in place of the previous one, "from me" from the map's location fix.
     */
    @Test
    public void itineraryRoutesInThreeOrders() throws Exception {
        locate(45.75, 4.85);
        DashboardFragmentActivity dashboard = openSection(MenuItem.ITINARY);
        ListView list = (ListView) page(dashboard).getView().findViewById(R.id.list);
        // Proceeds only once the adapter holds exactly one row beyond its headers, so the tapped
        // row is the single itinerary and not a still-empty list.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        // The first data row sits right after the headers; with one header it is position 1.
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, row);
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        ItinaryActivity map = follow(dashboard, ItinaryActivity.class);
        // Besides the map and the first route, the loading dialog must be hidden, or the tab taps
        // below would race the initial load.
        waitUntil(() -> field(map, "mMap") != null && field(map, "mPolyline") != null && !((LoadingDialog) field(map, "mDialog")).isShowing());
        // A fresh GPS fix near the itinerary gives the "from me" tab a location to route from.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.74);
        fix.setLongitude(4.84);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        for (int tab : new int[]{R.id.btn_or, R.id.btn_po, R.id.btn_mo}) {
            // Kept by reference so the wait below sees a new polyline object rather than the same
            // route reused.
            Object previous = field(map, "mPolyline");
            tap(map.findViewById(tab));
            waitUntil(() -> field(map, "mPolyline") != previous && !((LoadingDialog) field(map, "mDialog")).isShowing());
            // The map keeps exactly the current polyline, which shows that the previous route was
            // removed and not just hidden.
            assertEquals(Collections.singletonList(field(map, "mPolyline")), field(field(map, "mMap"), "mPolylines"));
        }
        // All three itinerary places end up in the marker map.
        assertEquals(3, ((Map<?, ?>) field(map, "mPlacesMap")).size());
    }

    /**
     * Planning: picking a street opens the month of its service days (its own span only), from a
     * morning begin through an afternoon end, not the day after.
     */
    @Test
    public void planningStreetShowsItsDays() throws Exception {
        // Moves the first planning entry's begin to 14 December 2026, 9:00 at +01:00, so the test
        // can reach a fixed month.
        server.table("PlaceAppPlanningPlanningList").get(0).put("PlanningPlanningBeginDate", "2026-12-14T09:00:00+0100");
        DashboardFragmentActivity dashboard = openSection(MenuItem.PLANNING);
        AutoCompleteTextView street = (AutoCompleteTextView) page(dashboard).getView().findViewById(R.id.edt_street);
        waitUntil(() -> street.getAdapter() != null);
        street.getOnItemClickListener().onItemClick(null, null, 0, 0);
        PlanningDetailActivity detail = follow(dashboard, PlanningDetailActivity.class);
        Calendar now = Calendar.getInstance();
        // Month distance from today to December 2026; from March 2025 (month 2) it is 12 + 11 - 2
        // = 21 taps on next. Signum steps m toward zero, and a negative count taps previous
        // instead.
        for (int m = (2026 - now.get(Calendar.YEAR)) * 12 + Calendar.DECEMBER - now.get(Calendar.MONTH); m != 0; m -= Integer.signum(m))
            tap(detail.findViewById(m > 0 ? R.id.btn_next : R.id.btn_previous));
        // Day 16 is the last marked day, so waiting for it means the month's marks are loaded.
        waitUntil(() -> ((Map<?, ?>) field(detail, "mMaps")).containsKey(16));
        // Exactly these keys: day 17 missing shows the span ends on its end day.
        assertEquals(new HashSet<>(Arrays.asList(14, 15, 16)), ((Map<?, ?>) field(detail, "mMaps")).keySet());
    }

    /** Choosing an app (list or map of a category): the current one asks nothing; another resets the app code and restarts the launcher. */
    @Test
    public void choosingAnAppRestartsWithIt() throws Exception {
        // Enables the map view of the category's apps, reached below through btn_map.
        server.table("configs").get(0).put("PlaceIsChildMap", "true");
        DashboardFragmentActivity dashboard = openSection(MenuItem.THEME);
        ListView categories = list(dashboard, 2);
        ThemesActivity themes = tapAndFollow(dashboard, categories, 0, ThemesActivity.class);
        ListView apps = list(themes, 2);
        tap(themes.findViewById(R.id.btn_map));
        ThemesMapFragmentActivity map = follow(themes, ThemesMapFragmentActivity.class);
        // Two entries in haspMap mean both apps are placed on the map before any row is tapped.
        waitUntil(() -> field(map, "googleMap") != null && ((Map<?, ?>) field(map, "haspMap")).size() == 2);
        apps.performItemClick(null, 0, 0); // this app
        // Tapping the current app shows no confirmation at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Town B", ((Theme) apps.getItemAtPosition(1)).getTitle());
        apps.performItemClick(null, 1, 1);
        // Lets the confirmation dialog for the other app appear before its button is looked up.
        idle();
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        // Confirming stores the chosen app's code in the session.
        assertEquals("B", new SessionManager(app).getAppCode());
        assertEquals(SplashActivity.class.getName(), shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
        assertTrue(themes.isFinishing());
    }

    /** A site section shows its "PlaceAppSiteUrl" page; one without an address shows its empty text. */
    @Test
    public void siteShowsItsPage() throws Exception {
        // Site 1 has an address while site 2 is enabled without one, which covers both branches.
        server.table("configs").get(0).put("PlaceIsSite1", "true").put("PlaceAppSiteUrl1", "http://site.example/town.html")
                .put("PlaceIsSite2", "true");
        DashboardFragmentActivity dashboard = openSection(MenuItem.SITE);
        WebView web = (WebView) page(dashboard).getView().findViewById(R.id.webview);
        assertEquals("http://site.example/town.html", shadowOf(web).getLastLoadedUrl());
        // Switches sections by the string form of the menu item, the same call the news test uses
        // after the server is stopped.
        dashboard.openSection(String.valueOf(MenuItem.SITE2));
        assertEquals(View.VISIBLE, page(dashboard).getView().findViewById(R.id.tv_nodata).getVisibility());
    }
}
