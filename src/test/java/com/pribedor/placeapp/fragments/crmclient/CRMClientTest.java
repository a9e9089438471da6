/*
 * Robolectric tests of the client side of the CRM: sign-in and sign-out, the password reminder,
 * and a project's detail with its message, document, ticket and bill tabs. Most tests begin with
 * detail(), which saves client 5, waits for the section's project list and follows the activity
 * its first row starts. Tabs are switched by tapping their group views. Each tab's rows are polled
 * in the fragment found in the detail's main frame, and whatever is sent is checked on the fake
 * server's tables.
 */
package com.pribedor.placeapp.fragments.crmclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.crmclient.DetailProjectActivity;
import com.pribedor.placeapp.activities.crmclient.ForgotPasswordActivity;
import com.pribedor.placeapp.fragments.crm.CRMTestCase;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.crmclient.Project;
import com.pribedor.placeapp.objects.crmclient.UserInfo;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CRMClientTest extends CRMTestCase {

    /** The detail of the stored client's project, opened from the section's project list. */
    private DetailProjectActivity detail() throws Exception {
        // With client 5 saved in the client configuration, the section's list is polled until its
        // one project appears, and that row is tapped.
        UserInfo joe = new UserInfo();
        joe.setId("5");
        joe.setName("Joe Bloggs");
        CRMClientConfigsHelper.getInstance().saveUserInfo(joe);
        DashboardFragmentActivity dashboard = openDashboard();
        Fragment home = open(dashboard, MenuItem.CRM_CLIENT);
        waitUntil(() -> rows(home.getView().findViewById(R.id.listItem)) == 1);
        tap(row(home.getView().findViewById(R.id.listItem), 0));
        return follow(dashboard, DetailProjectActivity.class);
    }

    /**
     * Gives the fragment in the detail's main frame. idle() first lets a queued tab change run
     * before the lookup.
     */
    private static Fragment shown(DetailProjectActivity detail) {
        idle();
        return detail.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** A wrong password is refused; signed in, the client's projects are listed and one opens its detail; the log-out button signs out. */
    @Test
    public void logInListsProjects() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        LoginFragment login = (LoginFragment) open(dashboard, MenuItem.CRM_CLIENT);
        type(login, R.id.edt_email, "joe@example.org");
        type(login, R.id.edt_password, "nope");
        tap(login.getView().findViewById(R.id.btn_connect));
        waitUntil(() -> "Wrong username or password".equals(alert()));
        type(login, R.id.edt_password, "secret");
        tap(login.getView().findViewById(R.id.btn_connect));
        waitUntil(() -> page(dashboard) instanceof HomeFragment);
        // A good login stores user id 5 and shows the client's home page, whose list is awaited
        // until it holds one project.
        assertEquals("5", CRMClientConfigsHelper.getInstance().getUserId());
        View list = page(dashboard).getView().findViewById(R.id.listItem);
        waitUntil(() -> rows(list) == 1);
        tap(row(list, 0));
        // The tapped row starts an activity whose intent carries the Project as a Serializable
        // extra under "PROJECT".
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("Shop", ((Project) intent.getSerializableExtra("PROJECT")).getName());

        // The right navigation button signs out: the login page comes back and the stored user id
        // reads null.
        tap(dashboard.findViewById(R.id.nav_btn_right));
        assertTrue(page(dashboard) instanceof LoginFragment);
        assertNull(CRMClientConfigsHelper.getInstance().getUserId());
    }

    /** "password lost" for a client. */
    @Test
    public void forgottenPasswordIsSent() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        tap(open(dashboard, MenuItem.CRM_CLIENT).getView().findViewById(R.id.tv_forgot_password));
        ForgotPasswordActivity forgot = follow(dashboard, ForgotPasswordActivity.class);
        // An unknown address gets the wrong-email alert, and the client's address gets the sent
        // one.
        type(forgot, R.id.edt_email, "zoe@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        waitUntil(() -> "Wrong email".equals(alert()));
        type(forgot, R.id.edt_email, "joe@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        waitUntil(() -> "Password sent".equals(alert()));
    }

    /** The project's messages are loaded and a new one is sent with a photo from the gallery. */
    @Test
    public void messageIsSent() throws Exception {
        DetailProjectActivity detail = detail();
        MessageFragment messages = (MessageFragment) shown(detail);
        View list = messages.getView().findViewById(R.id.listItem);
        waitUntil(() -> rows(list) == 1);
        // The attach icon is found through the message field's parent, the container they share.
        tap(((View) messages.getView().findViewById(R.id.edt_message).getParent()).findViewById(R.id.imv_attach_file));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the attach dialog starts a picker activity. Its result is supplied below: a
        // real 4 by 4 PNG written to a temporary file and passed as a file Uri.
        choice.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        File photo = new File(Files.createTempDirectory("pick").toFile(), "shop.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A real pause, then idle(), come between the picked image's result and typing the
        // message.
        Thread.sleep(500);
        idle();
        type(messages, R.id.edt_message, "When is it live?");
        tap(messages.getView().findViewById(R.id.imv_send));
        // The sent message must become the second row, dated today in dd/MM/yyyy. The server's
        // second message row must hold its text, projetid 31 and a file name starting with IMG.
        waitUntil(() -> rows(list) == 2);
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()),
                ((android.widget.TextView) row(list, 1).findViewById(R.id.tv_date)).getText().toString());
        JSONObject sent = server.table("CRMClientGetMessages").get(1);
        assertEquals("When is it live?", sent.getString("MessageMessage"));
        assertEquals("31", sent.getString("projetid"));
        assertTrue(sent.getString("MessageFile").startsWith("IMG"));
    }

    /** Documents open their file; bills show those sent or paid (status 4, 5) and open theirs. */
    @Test
    public void documentsAndBillsOpenTheirFiles() throws Exception {
        DetailProjectActivity detail = detail();
        // The detail opens on the message tab, and its row is awaited before switching to
        // documents.
        waitUntil(() -> rows(shown(detail).getView().findViewById(R.id.listItem)) == 1);
        tap(detail.findViewById(R.id.group_document));
        View documents = shown(detail).getView().findViewById(R.id.listItem);
        waitUntil(() -> rows(documents) == 1);
        // The download icon must start an activity viewing the document's file URL.
        tap(row(documents, 0).findViewById(R.id.imv_download));
        assertEquals("https://files.example/contract.pdf", shadowOf(detail).getNextStartedActivity().getDataString());

        tap(detail.findViewById(R.id.group_facture));
        View bills = shown(detail).getView().findViewById(R.id.listItem);
        waitUntil(() -> rows(bills) == 1);
        // The bill's state labels must read Sent and Paid, and its download must open the bill's
        // own file URL.
        assertEquals("Sent", ((TextView) shown(detail).getView().findViewById(R.id.tv_send)).getText().toString());
        assertEquals("Paid", ((TextView) shown(detail).getView().findViewById(R.id.tv_payed)).getText().toString());
        tap(row(bills, 0).findViewById(R.id.imv_download));
        assertEquals("https://files.example/bill1.pdf", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /** Recreated as on a rotation from each of its tabs, the project's detail comes back on the project. */
    @Test
    public void projectDetailSurvivesRecreation() throws Exception {
        // A one-element array holds the activity because the lambdas passed to waitUntil can only
        // read effectively final locals, and the activity is replaced after each rebuild.
        DetailProjectActivity[] detail = {detail()};
        for (int tab : new int[]{R.id.group_message, R.id.group_document, R.id.group_ticket, R.id.group_facture}) {
            tap(detail[0].findViewById(tab));
            // Each tab's single row is awaited before the rebuild and again after it. The rebuilt
            // activity must show a filled list, with the project name as its title.
            waitUntil(() -> rows(shown(detail[0]).getView().findViewById(R.id.listItem)) == 1);
            detail[0] = recreated(detail[0]);
            assertEquals("Shop", ((TextView) detail[0].findViewById(R.id.nav_title)).getText().toString());
            waitUntil(() -> rows(shown(detail[0]).getView().findViewById(R.id.listItem)) == 1);
        }
    }

    /** Open tickets, then closed ones with the lock filter; a reply and a new ticket reach the server. */
    @Test
    public void ticketsAreFilteredAnsweredAndAdded() throws Exception {
        DetailProjectActivity detail = detail();
        waitUntil(() -> rows(shown(detail).getView().findViewById(R.id.listItem)) == 1);
        tap(detail.findViewById(R.id.group_ticket));
        TicketFragment tickets = (TicketFragment) shown(detail);
        View list = tickets.getView().findViewById(R.id.listItem);
        waitUntil(() -> rows(list) == 1);
        // The left navigation button applies the lock filter, and the list must still show one
        // ticket.
        tap(detail.findViewById(R.id.nav_btn_left));
        assertEquals(1, rows(list));

        tap(detail.findViewById(R.id.nav_btn_left));
        // The ticket's header is tapped to open it, and a reply is typed and sent in its row. The
        // exchange table grows from one row to two, and the new row belongs to ticket 100.
        tap(row(list, 0).findViewById(R.id.group_header));
        View ticket = row(list, 0);
        type(ticket, R.id.edt_message, "Still blank");
        tap(ticket.findViewById(R.id.imv_send));
        waitUntil(() -> server.table("CRMClientGetTicketsExchange").size() == 2);
        assertEquals("100", server.table("CRMClientGetTicketsExchange").get(1).getString("TicketId"));

        // The right button opens the new-ticket form. No category is picked there, yet the third
        // server ticket row must carry the title and the category Bug.
        tap(detail.findViewById(R.id.nav_btn_right));
        AddTicketFragment add = (AddTicketFragment) shown(detail);
        type(add, R.id.edt_title, "Slow page");
        type(add, R.id.edt_description, "Takes 10 s");
        tap(add.getView().findViewById(R.id.btn_send));
        waitUntil(() -> server.table("CRMClientGetTickets").size() == 3);
        JSONObject sent = server.table("CRMClientGetTickets").get(2);
        assertEquals("Slow page", sent.getString("TicketTitle"));
        assertEquals("Bug", sent.getString("TCategoryName"));
    }
}
