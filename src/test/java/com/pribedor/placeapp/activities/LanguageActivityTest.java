/*
 * Checks the language screen. The dashboard first shows home tile 0 as "Bons". The screen then
 * lists two languages, and picking row 0 raises no dialog. Picking row 1 asks for confirmation;
 * once confirmed, it sets the language to "en", clears the configs and the stored version, returns
 * RESULT_OK, finishes and starts SplashActivity. A new dashboard then shows the same tile as
 * "Coupons".
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest extends DashboardTestCase {

    /** Choosing another language clears the data (cached home tiles and store versions too) and restarts; the home then speaks it. */
    @Test
    public void choosingALanguageClearsTheDataAndRestarts() throws Exception {
        assertEquals("Bons", text(tile(grid(openDashboard(), 2), 0)));
        SessionManager session = new SessionManager(app);
        session.setDeviceID("device-1");
        // A nonzero store version is set so the test can later see it reset to 0.
        session.setStoreVersion(10, 1);
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lstv);
        // The languages arrive asynchronously, so the test waits for both rows.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        // With no dialog after row 0, the dialog read next can only come from row 1.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        list.performItemClick(null, 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change the language?", shadowOf(dialog).getMessage().toString());
        // Pending main-looper tasks run before the tap, so the dialog's button is ready.
        idle();
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
        assertEquals("en", session.getLanguage());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(0, ConfigsDataHelper.getInstance(app).getCount());
        assertEquals(0, session.getStoreVersion(10));

        // The tile text changes from "Bons" to "Coupons", which shows the home was loaded again
        // after the change.
        assertEquals("Coupons", text(tile(grid(openDashboard(), 2), 0)));
    }
}
