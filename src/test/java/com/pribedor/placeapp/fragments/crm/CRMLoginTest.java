/*
 * Robolectric tests of staff sign-in to the dashboard's CRM section and of the password reminder.
 * The login test follows one path: empty email, wrong password, right password, the home page, the
 * first sync started by Update, and the main screen that sync opens. The reminder test tries an
 * unknown address, then a known one. Both start from openDashboard() and read the toast or alert
 * after each tap.
 */
package com.pribedor.placeapp.fragments.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.activities.crm.ForgotPasswordActivity;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.utils.CRMConfigsHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CRMLoginTest extends CRMTestCase {

    /** The template comes first; a wrong password is refused; the first sync fills the tables and opens the main screen with its drawer. */
    @Test
    public void logInSyncsAndOpensTheMainScreen() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        LoginFragment login = (LoginFragment) open(dashboard, MenuItem.CRM);
        // The dashboard's title must read CRM while the login page is shown.
        assertEquals("CRM", title(dashboard));
        tap(login.getView().findViewById(R.id.btn_connect));
        // With no email typed, connecting is refused with a toast rather than an alert.
        assertEquals("Please input email!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_email, "eve@example.org");
        type(login, R.id.edt_password, "wrong");
        tap(login.getView().findViewById(R.id.btn_connect));
        waitUntil(() -> "Wrong username or password".equals(alert()));
        // Even after the refused password, the configuration helper must report itself loaded.
        assertTrue(CRMConfigsHelper.getInstance(app).isLoaded());

        type(login, R.id.edt_password, "secret");
        tap(login.getView().findViewById(R.id.btn_connect));
        waitUntil(() -> page(dashboard) instanceof HomeFragment);
        // A good login stores user id 7 and shows the home page. Its Update button is polled until
        // enabled, while the access button stays disabled.
        assertEquals("7", SharedPreferenceHelper.getInstance(app).getCRMUserId());
        HomeFragment home = (HomeFragment) page(dashboard);
        waitUntil(() -> home.getView().findViewById(R.id.btn_update).isEnabled());
        assertTrue(!home.getView().findViewById(R.id.btn_access).isEnabled());
        // Update runs the first sync. Once it starts an activity, project 30 and the data set's
        // single task must be in the local tables.
        tap(home.getView().findViewById(R.id.btn_update));
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        assertEquals("Website", ProjectTableAdapter.getInstance(app).getProjectById(30).getName());
        assertEquals(1, TaskTableAdapter.getInstance(app).getAll().size());

        CRMMainActivity main = follow(dashboard, CRMMainActivity.class);
        ListView menu = (ListView) main.findViewById(R.id.list_menu);
        // The main screen's drawer has 7 entries, and it opens on the task page.
        assertEquals(7, menu.getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof TasksFragment);
    }

    /** "password lost" sends the mail for a known address and tells an unknown one. */
    @Test
    public void forgottenPasswordIsSent() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        tap(open(dashboard, MenuItem.CRM).getView().findViewById(R.id.tv_forgot_password));
        ForgotPasswordActivity forgot = follow(dashboard, ForgotPasswordActivity.class);
        // An address absent from the data set gets the wrong-email alert, and the staff address
        // gets the sent one.
        type(forgot, R.id.edt_email, "zoe@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        waitUntil(() -> "Wrong email".equals(alert()));
        type(forgot, R.id.edt_email, "eve@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        waitUntil(() -> "Password sent".equals(alert()));
    }
}
