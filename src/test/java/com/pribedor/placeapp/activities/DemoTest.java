/*
 * Runs the demo-code page, opened from the dashboard, against the "surveys.json" data set. An
 * empty code is refused with a toast, and a code the server answers with an empty result gets
 * "Unknown code". A known code asks for confirmation, then stores the new app code and language in
 * the session and starts SplashActivity.
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DemoTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        // The demo codes this test sends are answered from this data set instead of launch.json.
        return "surveys.json";
    }

    /** An empty code, or one the server answers with an empty result, is refused; a known one, once confirmed, switches the app code and language and restarts. */
    @Test
    public void demoCodeSwitchesTheApp() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.DEMO));
        View page = page(dashboard).getView();
        EditText code = (EditText) page.findViewById(R.id.edt_entercode);
        tap(page.findViewById(R.id.btn_connect));
        // No wait is needed here: the empty-code toast appears before any request is made.
        assertEquals("Enter the code", ShadowToast.getTextOfLatestToast());
        code.setText("OLD");
        tap(page.findViewById(R.id.btn_connect));
        // The unknown code is checked by the server on another thread, so the toast is polled for.
        waitUntil(() -> "Unknown code".equals(ShadowToast.getTextOfLatestToast()));

        code.setText("SHOW1");
        tap(page.findViewById(R.id.btn_connect));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs the work posted by the confirm button before the session values are read.
        idle();
        SessionManager session = new SessionManager(app);
        assertEquals("DEMO_APP", session.getAppCode());
        assertEquals("en", session.getLanguage());
        assertEquals(SplashActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
