/*
 * Tests the intranet login and account screens against the fake server. They cover checks that
 * fail locally and are reported by toast at once, refusals from the server that the test waits
 * for, and the member id that SessionManager stores: 42 after login and 0 when no one is signed
 * in. One test points ServerSetting.PROPERTY at a closed local port to make requests fail. Another
 * builds a second dashboard to check a stored session the server does not know. The password
 * change ends with a logout, whose result is handed back to the dashboard page by hand.
 */
package com.pribedor.placeapp.fragments.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.intranet.ConfigActivity;
import com.pribedor.placeapp.activities.intranet.ForgotPasswordActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.utils.ServerSetting;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntranetLoginTest extends IntranetTestCase {

    /** A wrong password is refused; the right one stores the member and opens the dashboard with the tabs the config shows. */
    @Test
    public void logInOpensTheDashboard() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        ListView menu = (ListView) dashboard.findViewById(R.id.lstv_menu);
        // Menu position 1 is expected to open the Intranet section, which the bar title confirms.
        menu.performItemClick(null, 1, 1);
        assertEquals("Intranet", title(dashboard));
        LoginFragment login = (LoginFragment) page(dashboard);
        ((EditText) login.getView().findViewById(R.id.edt_email)).setText("ann@example.org");
        tap(login.getView().findViewById(R.id.btn_connect));
        // This refusal is asserted right after the tap, with no wait, so it happens locally before
        // any request is sent.
        assertEquals("Please input email!", ShadowToast.getTextOfLatestToast());
        ((EditText) login.getView().findViewById(R.id.edt_pass)).setText("wrong");
        tap(login.getView().findViewById(R.id.btn_connect));
        // The wrong password reaches the server, which refuses it, so this toast only appears once
        // the reply arrives.
        waitUntil(() -> "Cannot login".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.getView().findViewById(R.id.edt_pass)).setText("secret");
        tap(login.getView().findViewById(R.id.btn_connect));
        waitUntil(() -> page(dashboard) instanceof IntranetDashboardFragment);
        // The fixture's member for these credentials has id 42, and it is stored once the
        // dashboard page replaces the login.
        assertEquals(42, new SessionManager(app).getIntranetMemberID());
        // 8 is View.GONE and 0 is View.VISIBLE, so the default config hides the events tab and
        // shows the messages tab.
        assertEquals(8, page(dashboard).getView().findViewById(R.id.tab_event).getVisibility());
        assertEquals(0, page(dashboard).getView().findViewById(R.id.tab_message).getVisibility());
        assertTrue(tab(dashboard, R.id.tab_home, IntranetHomeFragment.class) != null);
    }

    /** Without a connection the login's wait dialog closes and the form stays. */
    @Test
    public void logInWithoutNetworkKeepsTheForm() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.INTRANET));
        // The property is set after the section opens but before the tap, so only the login
        // request goes to port 1 on loopback, where the connection fails.
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
        LoginFragment login = (LoginFragment) page(dashboard);
        ((EditText) login.getView().findViewById(R.id.edt_email)).setText("ann@example.org");
        ((EditText) login.getView().findViewById(R.id.edt_pass)).setText("secret");
        tap(login.getView().findViewById(R.id.btn_connect));
        // The wait needs a dialog that exists but no longer shows, meaning the wait dialog was
        // opened and then closed after the failure.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(page(dashboard) instanceof LoginFragment);
        // A member id of 0 means that the failed login stored nothing.
        assertEquals(0, new SessionManager(app).getIntranetMemberID());
    }

    /** A stored member is verified and goes straight to the dashboard; an unknown one sees "Session expired". */
    @Test
    public void storedSessionResumesOrExpires() throws Exception {
        enter();
        // The valid session from enter() is overwritten with id 9, a member the server does not
        // know.
        new SessionManager(app).setIntranetMemberID(9);
        // A fresh dashboard makes the section check the stored member on opening, as it would at a
        // new app start.
        DashboardFragmentActivity dashboard = Robolectric.buildActivity(DashboardFragmentActivity.class).setup().get();
        dashboard.openSection(String.valueOf(MenuItem.INTRANET));
        waitUntil(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
        // The expired check resets the stored id to 0 and puts the login back on the page.
        assertEquals(0, new SessionManager(app).getIntranetMemberID());
        assertTrue(page(dashboard) instanceof LoginFragment);
    }

    /** The "password lost" link; an unknown e-mail is refused, a member's is sent. */
    @Test
    public void forgottenPasswordIsSentByEmail() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.INTRANET));
        tap(page(dashboard).getView().findViewById(R.id.tv_forgot_password));
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        ((EditText) forgot.findViewById(R.id.edt_email)).setText("zoe@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        // An e-mail that belongs to no member is refused by the server with this toast, and the
        // screen stays open.
        waitUntil(() -> "Cannot forget password".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) forgot.findViewById(R.id.edt_email)).setText("ann@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        // A member's e-mail closes the screen, so the test waits for the finish before reading the
        // success toast.
        waitUntil(forgot::isFinishing);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
    }

    /** The settings button; a wrong old password is refused, the right one changes it; "Disconnect" returns to the login. */
    @Test
    public void changePasswordThenLogOut() throws Exception {
        DashboardFragmentActivity dashboard = enter();
        // The right-hand bar button on the intranet dashboard starts ConfigActivity.
        tap(dashboard.findViewById(R.id.nav_btn_right));
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), intent.getComponent().getClassName());
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        ((EditText) config.findViewById(R.id.edt_oldpassword)).setText("bad");
        ((EditText) config.findViewById(R.id.edt_newpassword)).setText("better1");
        ((EditText) config.findViewById(R.id.edt_confirmpassword)).setText("better1");
        tap(config.findViewById(R.id.btn_changepassword));
        // The new and confirm fields already match, so it is only the wrong old password that the
        // server refuses here.
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) config.findViewById(R.id.edt_oldpassword)).setText("secret");
        tap(config.findViewById(R.id.btn_changepassword));
        waitUntil(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // The server's user row now holds the new password, which shows the change was written and
        // not just reported.
        assertEquals("better1", server.table("intranet_users").get(0).getString("password"));

        tap(config.findViewById(R.id.btn_logout));
        // Logout clears the stored member and ends the config screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(0, new SessionManager(app).getIntranetMemberID());
        // The config screen was built apart from the dashboard, so its result is delivered by
        // hand, with request code 5001 and RESULT_OK, and the page then returns to the login.
        page(dashboard).onActivityResult(5001, Activity.RESULT_OK, null);
        assertTrue(page(dashboard) instanceof LoginFragment);
    }
}
