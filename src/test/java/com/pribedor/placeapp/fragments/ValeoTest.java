/*
 * Robolectric tests that drive the Valeo pages of the dashboard's SPECIFIC section through taps
 * and activity results, then check the server tables, the local Valeo table and the session. Each
 * test opens the dashboard or builds a Valeo activity itself, and each later screen or service is
 * built from the intent the earlier one started, so the steps must run in the order written. Waits
 * follow taps whose result comes later. Toast and alert texts are read right after the step that
 * should raise them, because only the latest one is kept.
 */
package com.pribedor.placeapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.valeo.ValeoAdvanceLoginActivity;
import com.pribedor.placeapp.activities.valeo.ValeoDetailActivity;
import com.pribedor.placeapp.activities.valeo.ValeoForgotPasswordActivity;
import com.pribedor.placeapp.activities.valeo.ValeoViewActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ValeoTableAdapter;
import com.pribedor.placeapp.fragments.valeo.ValeoFragment;
import com.pribedor.placeapp.fragments.valeo.ValeoLoginFragment;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.Valeo;
import com.pribedor.placeapp.services.ValeoSubmitIntentService;
import com.pribedor.placeapp.utils.ServerSetting;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The Valeo section (SPECIFIC): sign-in, lost password, product scan, status update, log out. */
@RunWith(RobolectricTestRunner.class)
public class ValeoTest extends DashboardTestCase {

    /**
     * Scan payload handed to the fragment as the "data" extra. Its productReferenceNumber
     * KIT_LYO_A01_12 comes back as productRefNo in the sent status, and its name Kit with
     * productId 12 forms the shown "Kit 12".
     */
    private static final String QR = "{\"productId\":\"12\",\"productReferenceNumber\":\"KIT_LYO_A01_12\",\"productName\":\"Kit\"}";

    @Override
    protected String dataSet() {
        // The user id 41, the accepted password and the known address used below all have to agree
        // with this data set.
        return "valeo.json";
    }

    /** Google sign-in (its stand-in never succeeds) leaves the login page; the invited account signs in after a refused password. */
    @Test
    public void signInThroughTheInvitedAccount() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.SPECIFIC));
        // With no Valeo user id stored, the section opens on the login page, and its connect
        // button starts an activity for result.
        tap(page(dashboard).getView().findViewById(R.id.btn_connect));
        Intent google = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // Cancelling that request with no data must leave the login page in place.
        shadowOf(dashboard).receiveResult(google, Activity.RESULT_CANCELED, null);
        assertTrue(page(dashboard) instanceof ValeoLoginFragment);

        tap(page(dashboard).getView().findViewById(R.id.btn_advance_login));
        // The intent is kept so that RESULT_OK can later be delivered to this same request.
        Intent advance = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // The login screen is built from the started intent itself, so any extras the fragment set
        // reach it.
        ValeoAdvanceLoginActivity login = Robolectric.buildActivity(ValeoAdvanceLoginActivity.class, advance).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.edt_password)).setText("wrong");
        tap(login.findViewById(R.id.btn_login));
        // A wrong password is refused with this alert and leaves the login screen open for a
        // second try.
        waitUntil(() -> "User is not valid".equals(alert()));
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret");
        tap(login.findViewById(R.id.btn_login));
        // Only the accepted login finishes the screen, and it stores the account's id 41 in the
        // session.
        waitUntil(login::isFinishing);
        assertEquals("41", new SessionManager(app).getValeoUserId());

        // Answering the advance request with RESULT_OK makes the dashboard swap in ValeoFragment,
        // which shows the signed-in address.
        shadowOf(dashboard).receiveResult(advance, Activity.RESULT_OK, null);
        assertTrue(page(dashboard) instanceof ValeoFragment);
        assertEquals("ann@example.org", ((TextView) page(dashboard).getView().findViewById(R.id.tv_account_name)).getText().toString());
    }

    /** Lost password: an unknown address is refused, a known one is sent the mail and the screen closes. */
    @Test
    public void lostPassword() throws Exception {
        // Built without an intent, so the address field starts empty.
        ValeoForgotPasswordActivity forgot = Robolectric.buildActivity(ValeoForgotPasswordActivity.class).setup().get();
        EditText email = (EditText) forgot.findViewById(R.id.edt_email);
        tap(forgot.findViewById(R.id.btn_send));
        // The empty-field alert is read right after the tap, with no wait.
        assertEquals("Please input Email", alert());
        email.setText("bob@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        // The refusal text must match character for character, "unknow" included.
        waitUntil(() -> "User unknow".equals(alert()));
        email.setText("ann@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        // Only an address the data set knows finishes the screen.
        waitUntil(forgot::isFinishing);
    }

    /** A scanned product is looked up (nothing queued), shown with its PDF, and its new status is sent; a refused save keeps the screen open. */
    @Test
    public void scanProductAndSendItsStatus() throws Exception {
        // Storing user id 41 before the dashboard opens makes the section start on ValeoFragment
        // rather than the login page.
        new SessionManager(app).setValeoUserId("41");
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.SPECIFIC));
        assertTrue(page(dashboard) instanceof ValeoFragment);
        ((ValeoFragment) page(dashboard)).onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("data", QR));
        // The look-up reply comes later, so the test waits for the viewer to be started instead of
        // reading it at once.
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent view = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ValeoViewActivity.class.getName(), view.getComponent().getClassName());
        // Online, nothing is queued, so the local table has no row for user 41.
        assertNull(new ValeoTableAdapter(app).getValeo("41"));
        ValeoViewActivity viewer = Robolectric.buildActivity(ValeoViewActivity.class, view).setup().get();
        assertEquals("Product:\nKit 12", ((TextView) viewer.findViewById(R.id.tv_product_name)).getText().toString());

        tap(viewer.findViewById(R.id.btn_track));
        // The track button starts the detail screen, which is built from the viewer's started
        // intent.
        ValeoDetailActivity detail = Robolectric.buildActivity(ValeoDetailActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        tap(detail.findViewById(R.id.btn_sent));
        // Sent and Broken are picked here and come back as selStatus Sent and selState Broken in
        // the sent row.
        tap(detail.findViewById(R.id.btn_broken));
        ((EditText) detail.findViewById(R.id.edt_comment)).setText("dented");
        // This row makes the server refuse the reference number, so the first save fails.
        server.table("valeo_refused").add(new JSONObject().put("productRefNo", "KIT_LYO_A01_12"));
        tap(detail.findViewById(R.id.btn_save));
        waitUntil(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));
        // A refused save shows "Connection error" and leaves the detail screen open for a retry.
        assertFalse(detail.isFinishing());
        server.table("valeo_refused").clear();
        // With the refusal cleared, a second save from the same screen succeeds and finishes it.
        tap(detail.findViewById(R.id.btn_save));
        waitUntil(detail::isFinishing);
        JSONObject sent = server.table("valeo_statuses").get(0);
        // Joining the fields with spaces lets one comparison check all five: KIT_LYO_A01_12, 41,
        // Broken, Sent and dented.
        assertEquals("KIT_LYO_A01_12 41 Broken Sent dented", sent.getString("productRefNo") + " " + sent.getString("userId") + " "
                + sent.getString("selState") + " " + sent.getString("selStatus") + " " + sent.getString("taComment"));
        // The viewer's "valeo" extra holds the set-up PDF path, and the file there must contain
        // exactly "%PDF-1.4\n".
        assertEquals("%PDF-1.4\n", new String(Files.readAllBytes(new File(((com.pribedor.placeapp.objects.Valeo)
                view.getSerializableExtra("valeo")).getSetUpPdf()).toPath()), "UTF-8"));
    }

    /** Offline, a status is queued; the next scan with the network starts the submit service, which sends it and only then stops. */
    @Test
    public void offlineStatusIsQueuedAndSentLater() throws Exception {
        new SessionManager(app).setValeoUserId("41");
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.SPECIFIC));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is saved so it can be restored later, then set to null so the app
        // sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((ValeoFragment) page(dashboard)).onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("data", QR));
        // Offline, the detail screen is expected as the very next started activity, read with no
        // wait.
        ValeoDetailActivity detail = Robolectric.buildActivity(ValeoDetailActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        tap(detail.findViewById(R.id.btn_arrived));
        tap(detail.findViewById(R.id.btn_good));
        tap(detail.findViewById(R.id.btn_save));
        // The offline save queues the status in the local table under user 41 and sends nothing to
        // the server.
        assertEquals("Arrived", new ValeoTableAdapter(app).getValeo("41").getCurrentStatus());
        assertTrue(server.table("valeo_statuses").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Clearing earlier started services means the next one found is the one this scan starts.
        shadowOf(detail).clearStartedServices();
        ((ValeoFragment) page(dashboard)).onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("data", QR));
        Intent submit = shadowOf(dashboard).getNextStartedService();
        // A queued row plus a restored network makes the scan start the submit service.
        assertEquals(ValeoSubmitIntentService.class.getName(), submit.getComponent().getClassName());
        ValeoSubmitIntentService service = Robolectric.buildService(ValeoSubmitIntentService.class, submit).create().startCommand(0, 1).get();
        // the main looper is not idled here, so the reply is not handled yet: the service must still run
        for (int i = 0; i < 500 && server.table("valeo_statuses").isEmpty(); i++) {
            // Polls at most 500 times at 20 ms each, about 10 seconds, until the server has
            // recorded the status.
            Thread.sleep(20);
        }
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Once the reply is handled, the service stops itself, the queued row is removed and the
        // server holds status Arrived.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
        assertNull(new ValeoTableAdapter(app).getValeo("41"));
        assertEquals("Arrived", server.table("valeo_statuses").get(0).getString("selStatus"));
    }

    /** The submit service stops at a refused or failed send, keeping the row queued for its next run. */
    @Test
    public void submitServiceKeepsRefusedAndFailedRowsQueued() throws Exception {
        new SessionManager(app).setValeoUserId("41");
        Valeo valeo = new Valeo();
        valeo.setReferenceNumber("KIT_LYO_A01_12");
        valeo.setCurrentStatus("Arrived");
        valeo.setCurrentState("Good");
        // A single queued row for user 41: KIT_LYO_A01_12 with status Arrived and state Good.
        new ValeoTableAdapter(app).saveValeo(valeo, "41");
        server.table("valeo_refused").add(new JSONObject().put("productRefNo", "KIT_LYO_A01_12"));
        ServiceController<ValeoSubmitIntentService> service = Robolectric.buildService(ValeoSubmitIntentService.class).create().startCommand(0, 1);
        // The first run is refused, yet start id 1 still has to end in stopSelf with that same id.
        waitUntil(() -> shadowOf(service.get()).getStopSelfId() == 1);
        // Pointing the server setting at port 1 on the loopback address makes the next send fail
        // to connect.
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
        service.startCommand(0, 2);
        // Start id 2 must also stop itself after the failed connection.
        waitUntil(() -> shadowOf(service.get()).getStopSelfId() == 2);
        // Neither the refusal nor the failure removes the row, so status Arrived is still queued.
        assertEquals("Arrived", new ValeoTableAdapter(app).getValeo("41").getCurrentStatus());
    }

    /** A failed look-up says so; a QR code that is not a product is refused; log out returns to the login page. */
    @Test
    public void failuresAndLogout() throws Exception {
        new SessionManager(app).setValeoUserId("41");
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.SPECIFIC));
        ValeoFragment valeo = (ValeoFragment) page(dashboard);
        valeo.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("data", "{\"productId\":\"1\"}"));
        // A QR that carries only productId 1 is refused with this toast at once, with no wait.
        assertEquals("Product unknown", ShadowToast.getTextOfLatestToast());
        server.stop();
        valeo.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("data", QR));
        // With the server stopped, looking up a valid QR fails with "Connection error".
        waitUntil(() -> "Connection error".equals(ShadowToast.getTextOfLatestToast()));

        tap(valeo.getView().findViewById(R.id.btn_logout));
        idle();
        // Log out asks for confirmation in an AlertDialog. The looper is idled first so the dialog
        // exists before its positive button is tapped.
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(page(dashboard) instanceof ValeoLoginFragment);
        // Confirming returns to the login page and leaves the stored Valeo user id empty.
        assertEquals("", new SessionManager(app).getValeoUserId());
    }
}
