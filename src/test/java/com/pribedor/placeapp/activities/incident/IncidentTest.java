/*
 * Robolectric tests of the incident section's portal-account flow, run against the server data
 * named by dataSet. One test reaches the register screen through the intent the dashboard's
 * section launch records; the other builds that screen directly. Each step taps a button, then
 * either reads the alert at once or polls with waitUntil for the server's answer. The successful
 * registration reuses the fields typed for the refused one and changes only the email.
 */
package com.pribedor.placeapp.activities.incident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.views.IncidentLayoutEditText;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The INCIDENT section: registering a portal account, and the forgot-password screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class IncidentTest extends DashboardTestCase {

    /**
     * The server data the tests depend on comes from this data set, such as which address already
     * has an account.
     */
    @Override
    protected String dataSet() {
        return "incident.json";
    }

    /** An empty name is refused, a known address is told it exists, a new one registers and the screen closes. */
    @Test
    public void registerFromTheSection() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.INCIDENT));
        // Opening the section starts an activity rather than showing a page, so the test builds
        // RegisterActivity from the intent Robolectric recorded.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        tap(register.findViewById(R.id.btn_register));
        // The empty-name check happens before any server call, so the alert can be read at once
        // instead of awaited.
        assertEquals("Please enter First name!", alert());

        field(register, R.id.edt_first_name).setText("Ann");
        field(register, R.id.edt_lastname).setText("Lee");
        field(register, R.id.edt_email).setText("ann@example.org");
        field(register, R.id.edt_pass).setText("pw");
        tap(register.findViewById(R.id.btn_register));
        // The server's reply arrives asynchronously, so the test polls until the alert shows the
        // duplicate-address message.
        waitUntil(() -> "User exists".equals(alert()));
        // A refused registration must leave the screen open so the address can be corrected.
        assertFalse(register.isFinishing());

        field(register, R.id.edt_email).setText("bob@example.org");
        tap(register.findViewById(R.id.btn_register));
        // Only the email changed; first name, last name and password keep the values typed above.
        waitUntil(register::isFinishing);
        // Row 1, not row 0, is read because the table already holds a row before this registration
        // adds its own.
        assertEquals("Ann", server.table("portal_users").get(1).getString("firtname"));
    }

    /** From the register screen: an unknown address gets the portal's message, a known one closes the screen. */
    @Test
    public void forgotPassword() throws Exception {
        // Built directly, without going through the dashboard.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The right nav button starts the forgot-password screen, whose intent is taken from the
        // register activity's shadow.
        tap(register.findViewById(R.id.nav_btn_right));
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        field(forgot, R.id.edt_email).setText("bob@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        // An address the portal does not know gets an alert that names it.
        waitUntil(() -> "Unknown email bob@example.org".equals(alert()));
        field(forgot, R.id.edt_email).setText("ann@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        // A known address closes the screen once the server answers, so the test waits for
        // finishing.
        waitUntil(forgot::isFinishing);
    }

    /**
     * Fields on these screens are IncidentLayoutEditText views; the cast throws ClassCastException
     * if the id belongs to another kind of view.
     */
    private static IncidentLayoutEditText field(android.app.Activity activity, int id) {
        return (IncidentLayoutEditText) activity.findViewById(id);
    }
}
