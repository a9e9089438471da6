/*
 * Works through the dashboard's settings list row by row. Row 1 starts AlertActivity. Row 2 starts
 * LanguageActivity, and the dashboard finishes only when that screen returns RESULT_OK. Row 0 asks
 * to reload, then clears the configs and restarts with SplashActivity. Row 3 downloads everything
 * behind a progress dialog, which must close even though some operations answer a fault. The
 * helpers open the settings page directly and take the last started intent.
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.AlertsTableAdapter;
import com.pribedor.placeapp.controls.db.CouponsTableAdapter;
import com.pribedor.placeapp.controls.db.LanguagesTableAdapter;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends DashboardTestCase {

    /** Alerts and language rows open their screens (a language change closes the dashboard); reboot clears the data and restarts. */
    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        ListView rows = settings(dashboard);
        // Rows are clicked by position, so no layout is needed; the row order is what the
        // assertions below rely on.
        rows.performItemClick(null, 1, 1);
        assertEquals(AlertActivity.class.getName(), next(dashboard).getComponent().getClassName());
        rows.performItemClick(null, 2, 2);
        Intent language = next(dashboard);
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        // A canceled result stands for no language change, so the dashboard must stay open.
        shadowOf(dashboard).receiveResult(language, Activity.RESULT_CANCELED, null);
        assertFalse(dashboard.isFinishing());

        rows.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reload", shadowOf(dialog).getMessage().toString());
        idle();
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
        // Each earlier start was already taken by next(), which removes it, so the intent seen
        // here is the one the reload started.
        assertEquals(SplashActivity.class.getName(), next(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        assertEquals(0, ConfigsDataHelper.getInstance(app).getCount());

        // A new dashboard is opened because the previous one has finished.
        dashboard = openDashboard();
        settings(dashboard).performItemClick(null, 2, 2);
        // Here the language screen reports RESULT_OK, and that result alone closes the dashboard.
        shadowOf(dashboard).receiveResult(next(dashboard), Activity.RESULT_OK, null);
        assertTrue(dashboard.isFinishing());
    }

    /** "Download all" stores what the declared operations answer and ends, though some operations answer a fault. */
    @Test
    public void downloadAllFinishesDespiteFaults() throws Exception {
        // The device id is set in the session before the download is started.
        new SessionManager(app).setDeviceID("device-1");
        DashboardFragmentActivity dashboard = openDashboard();
        settings(dashboard).performItemClick(null, 3, 3);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog closing marks the end of the download; waitUntil fails the test if that takes
        // over 15 seconds.
        waitUntil(() -> !dialog.isShowing());
        // These counts are what the data set's operations answer and the download stores locally.
        assertEquals(2, new LanguagesTableAdapter(app).getLanguages().size());
        assertEquals(3, new AlertsTableAdapter(app).getAlerts().size());
        assertEquals(1, new CouponsTableAdapter(app).getCoupons(100).size());
    }

    private static ListView settings(DashboardFragmentActivity dashboard) throws Exception {
        // onSettingsSelected is called directly rather than through a menu, then the list on the
        // shown page is read.
        dashboard.onSettingsSelected();
        return (ListView) page(dashboard).getView().findViewById(R.id.lstv);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
