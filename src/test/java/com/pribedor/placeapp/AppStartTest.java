/*
 * Robolectric test of a first launch. It starts SplashActivity, waits for it to finish, then
 * checks what it stored: a translation, a config value, the app version and the navigation colour.
 * It then builds the dashboard from the intent the splash started and compares its title, side
 * menu and home grid with expected lists. titles reads row texts by asking each adapter for its
 * views directly.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start (README): SplashActivity, the launcher, downloads translations and configs from the
 * stand-in server on a first launch and opens the dashboard; prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTestCase {

    @Test
    public void firstLaunchOpensTheDashboard() throws Exception {
        // setup() drives the activity through its start-up lifecycle.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash: splash image, downloading translations and configs from " + server.getUrl());
        // waitUntil comes from ServerTestCase; the splash finishing marks the end of its start-up
        // work.
        waitUntil(splash::isFinishing);
        SessionManager session = new SessionManager(splash);
        System.out.println("Splash: stored " + TranslationsDataHelper.getInstance(splash).getTranslationCount()
                + " translations, " + ConfigsDataHelper.getInstance(splash).getCount() + " configs, app version "
                + session.getAppVersion());
        assertEquals("OK", TranslationsDataHelper.getInstance(splash).getTranslation("ok").getValue());
        assertEquals("SP", ConfigsDataHelper.getInstance(splash).getConfig("PlaceHomeTypeId"));
        assertEquals(1, session.getAppVersion());
        // Compared with the parsed hex value, so the check is on the int colour the activity
        // holds.
        assertEquals(Color.parseColor("#1565C0"), splash.getColorNav()); // the new configs' colours

        // Robolectric records started intents instead of launching them, so the splash's next
        // screen is read from its shadow.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardFragmentActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent so that any extras the splash added reach the dashboard.
        DashboardFragmentActivity dashboard = Robolectric.buildActivity(DashboardFragmentActivity.class, next).setup().get();
        AdapterView<?> tiles = dashboard.findViewById(R.id.gridView);
        // The grid gets its adapter later, so the test waits for it before reading the tiles.
        waitUntil(() -> tiles.getAdapter() != null);
        List<String> menu = titles(dashboard.findViewById(R.id.lstv_menu)), home = titles(tiles);
        System.out.println("Dashboard: title \"" + dashboard.getNavTitle() + "\", menu " + menu + ", home tiles " + home);
        assertEquals("Home", dashboard.getNavTitle());
        assertEquals(Arrays.asList("Home", "Coupons", "Events", "News", "Settings"), menu);
        assertEquals(Arrays.asList("News", "Events"), home);
    }

    /** The texts of the rows (tv_title) that a list or grid shows. */
    public static List<String> titles(AdapterView<?> view) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view; every row layout must contain a
            // TextView with id tv_title.
            titles.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
