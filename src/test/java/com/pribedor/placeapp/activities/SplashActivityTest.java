/*
 * Checks the splash's start paths with the launch data set. Offline with nothing cached, it shows
 * "Network DisConnected" with Try Again and Exit. Once the network is restored and Try Again is
 * tapped, it downloads and starts the dashboard, and a later offline launch goes straight to the
 * dashboard. Online, a splash left with Back and destroyed starts nothing, even after its delay
 * has passed.
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pribedor.placeapp.ServerTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTestCase {

    /**
     * Offline with nothing cached: "Network DisConnected" with Try Again, which downloads once the
     * network is back; a later offline start continues to the dashboard with the cached data.
     */
    @Test
    public void offlineStartNeedsCachedData() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // The current network info is kept so it can be restored after the offline start.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A null active network makes the connectivity manager report no connection.
        network.setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network DisConnected", shadowOf(dialog).getMessage().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        network.setActiveNetworkInfo(online);
        // Pending main-looper tasks run before the tap, so the dialog is ready to handle it.
        shadowOf(Looper.getMainLooper()).idle();
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The download runs on another thread, so the test polls until the splash finishes.
        waitUntil(splash::isFinishing);
        assertDashboardNext(splash);

        network.setActiveNetworkInfo(null);
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No wait here: with cached data, the offline splash has already finished by the end of
        // setup.
        assertTrue(again.isFinishing());
        assertDashboardNext(again);
    }

    /** Online with the data loaded, a splash left with Back within its two seconds opens nothing afterwards. */
    @Test
    public void leftSplashOpensNothing() throws Exception {
        // This first launch loads and caches the data, so the second launch starts with it.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(first::isFinishing);
        assertDashboardNext(first);

        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
        again.get().onBackPressed();
        // The splash is paused, stopped and destroyed, so any start it posted with a delay finds
        // it gone.
        again.pause().stop().destroy();
        // Three seconds covers the two-second wait named in the test's description, so any pending
        // start would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    private static void assertDashboardNext(SplashActivity splash) {
        assertEquals(DashboardFragmentActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
