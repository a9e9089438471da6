/*
 * Robolectric tests of the CRM "+" flow, which adds companies, contacts, deals and tasks through
 * their forms, online and offline, and also with the server's category, origin, team and type
 * tables emptied. Each test reaches a form through add, fills it, checks the alert raised for a
 * missing required field, then waits until a server table reaches two rows and reads the new row
 * at index 1. A deal stored only on the device has a negative id, and the last test checks that a
 * task on such a deal is sent with the id the server gave the deal.
 */
package com.pribedor.placeapp.fragments.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.pribedor.placeapp.activities.crm.AddNewActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.CreateTaskTask;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.utils.Commons;
import com.google.android.gms.maps.model.LatLng;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Commons.currentLocation and the default time zone are static, so a test that changes them sets
 * or restores them to keep other tests unaffected.
 */
@RunWith(RobolectricTestRunner.class)
public class CRMAddTest extends CRMTestCase {

    /** The "+" button: the choice screen answers with the kind picked, and the main screen opens its form. */
    private static Fragment add(CRMMainActivity main, int choice) {
        tap(main.findViewById(R.id.crm_btn_action));
        // The started intent is kept because the chosen kind has to be delivered back to that same
        // request.
        Intent request = shadowOf(main).getNextStartedActivity();
        AddNewActivity kinds = follow(main, AddNewActivity.class, request);
        tap(kinds.findViewById(choice));
        // Tapping a kind sets the chooser's result intent, which reaches the main screen as
        // RESULT_OK.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(kinds).getResultIntent());
        idle();
        // After the looper runs, the form placed in frame_main is returned, and callers read its
        // views.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** A company without a contact added offline (two steps) is kept locally; the drawer's refresh uploads it and takes its server id. */
    @Test
    public void companyAddedOfflineIsUploadedBySync() throws Exception {
        CRMMainActivity main = mainScreen();
        // A fixed location of 45.76, 4.83 is set for the save and set back to null afterwards,
        // since the field is static.
        Commons.currentLocation = new LatLng(45.76, 4.83);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The active network is saved for restoring and then set to null, so the company is saved
        // offline.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(add(main, R.id.btn_company).getView().findViewById(R.id.btn_create));
        // The create button leads to step two, which replaces the form in frame_main once the
        // looper runs.
        idle();
        Fragment step2 = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        type(step2, R.id.edt_name_company, "Globex");
        tap(step2.getView().findViewById(R.id.btn_save));
        // A name without an address is refused with this alert.
        assertEquals("Please enter Address!", alert());
        type(step2, R.id.edt_address, "2 Side St");
        tap(step2.getView().findViewById(R.id.btn_save));
        Commons.currentLocation = null;
        // With an address but no contact fields, the offline save leaves exactly one company
        // waiting to submit.
        assertEquals(1, CompanyTableAdapter.getInstance(app).getCompanyToSubmit().size());

        shadowOf(network).setActiveNetworkInfo(online);
        main.onRefresh(null);
        // onRefresh is called with null to start the sync, and the checks wait until TasksFragment
        // is shown again.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof TasksFragment);
        assertEquals("Globex", server.table("CRMGetCompanies").get(1).getString("CompanyNom"));
        // Index 1 is the uploaded company next to the data set's one. Locally there are two
        // companies and none waiting, so the saved row was not added a second time.
        assertEquals(2, CompanyTableAdapter.getInstance(app).getAll().size());
        assertTrue(CompanyTableAdapter.getInstance(app).getCompanyToSubmit().isEmpty());
    }

    /** Before any location fix and with no company category, origin or user category stored, a company and its contact are still sent. */
    @Test
    public void companyIsAddedWithoutLocationOrCategories() throws Exception {
        server.table("CRMGetCompanyCategory").clear();
        server.table("CRMGetCompanyOrigin").clear();
        server.table("CRMGetUserCategory").clear();
        // The tables are emptied and the location cleared before the main screen opens, so its
        // first load finds them empty.
        Commons.currentLocation = null;
        CRMMainActivity main = mainScreen();
        tap(add(main, R.id.btn_company).getView().findViewById(R.id.btn_create));
        idle();
        Fragment step2 = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        type(step2, R.id.edt_name_company, "Globex");
        type(step2, R.id.edt_address, "2 Side St");
        type(step2, R.id.edt_firstname, "Bob");
        type(step2, R.id.edt_lastname, "Stone");
        tap(step2.getView().findViewById(R.id.btn_save));
        // The company row is read at index 1 with no extra wait once the contact table has two
        // rows.
        waitUntil(() -> server.table("CRMGetContacts").size() == 2);
        assertEquals("Globex", server.table("CRMGetCompanies").get(1).getString("CompanyNom"));
        assertEquals("Bob", server.table("CRMGetContacts").get(1).getString("ContactFirstName"));
    }

    /** A task needs its next step; once picked, the task is stored and sent for the deal's project, at the chosen time also outside UTC+1. */
    @Test
    public void taskIsAddedToADeal() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The zone is moved to New York and restored in finally, so later tests run in the
        // original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            CRMMainActivity main = mainScreen();
            Calendar chosen = Calendar.getInstance();
            // No date is picked in the form, so the sent ActionDate must be the form's preset one
            // day ahead, within 60000 ms.
            chosen.add(Calendar.DAY_OF_MONTH, 1);
            Fragment form = add(main, R.id.btn_action);
            // Next steps arrive later, so the test waits for the single next-step row.
            waitUntil(() -> rows(form.getView().findViewById(R.id.listNextStep)) == 1);
            type(form, R.id.edt_comment, "Send the contract");
            tap(form.getView().findViewById(R.id.btn_save));
            // Saving without a picked next step is refused with this alert.
            assertEquals("Please enter Action!", alert());
            tap(row(form.getView().findViewById(R.id.listNextStep), 0));
            tap(form.getView().findViewById(R.id.btn_save));
            waitUntil(() -> server.table("CRMGetTasks").size() == 2);
            JSONObject sent = server.table("CRMGetTasks").get(1);
            // ProjetId 30 belongs to the deal the task is added to.
            assertEquals("30", sent.getString("ProjetId"));
            assertEquals("Send the contract", sent.getString("ActionAction"));
            // ActionDate is parsed together with its XXX offset, so instants are compared whatever
            // zone wrote them. For example, 10:00-05:00 and 16:00+01:00 both parse to 15:00 UTC.
            assertEquals(chosen.getTimeInMillis(), new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(sent.getString("ActionDate")).getTime(), 60000);
            // The task must leave the waiting list, and the local table must hold two tasks, the
            // earlier one and this one.
            waitUntil(() -> TaskTableAdapter.getInstance(app).getTasksToSubmit().isEmpty() && TaskTableAdapter.getInstance(app).getAll().size() == 2);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** With no task team stored, a task is still stored and sent for the deal's project. */
    @Test
    public void taskIsAddedWithoutTaskTeams() throws Exception {
        // The team table is cleared before the main screen opens, so no task team reaches the
        // device.
        server.table("CRMTaskGetTeam").clear();
        CRMMainActivity main = mainScreen();
        Fragment form = add(main, R.id.btn_action);
        waitUntil(() -> rows(form.getView().findViewById(R.id.listNextStep)) == 1);
        type(form, R.id.edt_comment, "Send the contract");
        tap(row(form.getView().findViewById(R.id.listNextStep), 0));
        tap(form.getView().findViewById(R.id.btn_save));
        waitUntil(() -> server.table("CRMGetTasks").size() == 2);
        assertEquals("Send the contract", server.table("CRMGetTasks").get(1).getString("ActionAction"));
    }

    /** A contact scanned from a card (two steps) needs its last name; it is sent with the chosen company. */
    @Test
    public void scannedContactIsAdded() throws Exception {
        CRMMainActivity main = mainScreen();
        tap(add(main, R.id.btn_contact).getView().findViewById(R.id.btn_scan));
        Intent scan = shadowOf(main).getNextStartedActivity();
        // The scan button starts the scan with the int extra "mode" set to 1.
        assertEquals(1, scan.getIntExtra("mode", 0));
        // The scanned card has a first name and an ORG but no last name, so step two still needs
        // one.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "N:Bob;ORG:Acme;"));
        idle();
        Fragment step2 = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        tap(step2.getView().findViewById(R.id.btn_save));
        assertEquals("Please enter Lastname!", alert());
        type(step2, R.id.edt_lastname, "Stone");
        tap(step2.getView().findViewById(R.id.btn_save));
        waitUntil(() -> server.table("CRMGetContacts").size() == 2);
        JSONObject sent = server.table("CRMGetContacts").get(1);
        assertEquals("Bob", sent.getString("ContactFirstName"));
        // CompanyId 10 and, in dealIsAdded, ContactId 20 match the company and contact ids used by
        // the last test.
        assertEquals("10", sent.getString("CompanyId"));
        // The contact must also leave the device's waiting list once it has been sent.
        waitUntil(() -> ContactTableAdapter.getInstance(app).getContactToSubmit().isEmpty());
    }

    /** With no user category stored, a scanned contact is still sent. */
    @Test
    public void contactIsAddedWithoutCategories() throws Exception {
        server.table("CRMGetUserCategory").clear();
        CRMMainActivity main = mainScreen();
        tap(add(main, R.id.btn_contact).getView().findViewById(R.id.btn_scan));
        Intent scan = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "N:Bob;ORG:Acme;"));
        idle();
        Fragment step2 = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        type(step2, R.id.edt_lastname, "Stone");
        tap(step2.getView().findViewById(R.id.btn_save));
        waitUntil(() -> server.table("CRMGetContacts").size() == 2);
        assertEquals("Stone", server.table("CRMGetContacts").get(1).getString("ContactLastName"));
    }

    /** A deal needs its title; it is sent for the chosen company and contact. */
    @Test
    public void dealIsAdded() throws Exception {
        CRMMainActivity main = mainScreen();
        Fragment form = add(main, R.id.btn_affaire);
        // The form fills the contact field by itself, and waiting for a value keeps the save from
        // running before a contact is set.
        waitUntil(() -> ((EditText) form.getView().findViewById(R.id.edt_contact)).length() > 0);
        tap(form.getView().findViewById(R.id.btn_save));
        // An empty title is refused with this alert.
        assertEquals("Please enter Title!", alert());
        type(form, R.id.edt_title, "Shop revamp");
        tap(form.getView().findViewById(R.id.btn_save));
        waitUntil(() -> server.table("CRMGetProjects").size() == 2);
        JSONObject sent = server.table("CRMGetProjects").get(1);
        assertEquals("Shop revamp", sent.getString("ProjetName"));
        assertEquals("20", sent.getString("ContactId"));
        // The deal must leave the device's waiting list after it has been sent.
        waitUntil(() -> ProjectTableAdapter.getInstance(app).getProjectToSubmit().isEmpty());
    }

    /** With no deal type stored, a deal is still sent. */
    @Test
    public void dealIsAddedWithoutDealTypes() throws Exception {
        // The type table is cleared before the main screen opens, so no deal type is stored.
        server.table("CRMProjectGetType").clear();
        CRMMainActivity main = mainScreen();
        Fragment form = add(main, R.id.btn_affaire);
        waitUntil(() -> ((EditText) form.getView().findViewById(R.id.edt_contact)).length() > 0);
        type(form, R.id.edt_title, "Shop revamp");
        tap(form.getView().findViewById(R.id.btn_save));
        waitUntil(() -> server.table("CRMGetProjects").size() == 2);
        assertEquals("Shop revamp", server.table("CRMGetProjects").get(1).getString("ProjetName"));
    }

    /** A task on a deal kept only locally: the deal is created first and the task goes with the deal's server id. */
    @Test
    public void taskOnALocalDealTakesTheDealsServerId() throws Exception {
        Company acme = new Company();
        acme.setId(10);
        Contact ann = new Contact();
        ann.setId(20);
        // Company 10 and contact 20 link the deal to ids the server already has, while the deal
        // itself has none yet.
        ann.setCompany(acme);
        Project deal = new Project();
        deal.setName("Kiosk");
        deal.setCompany(acme);
        deal.setContact(ann);
        // addOrUpdate gives the deal its local id, so getId is read only after this call.
        ProjectTableAdapter.getInstance(app).addOrUpdate(deal);
        Task task = new Task();
        task.setProject(deal);
        task.setProjectActionId(deal.getId());
        task.setComment("Plan");
        TaskTableAdapter.getInstance(app).addOrUpdate(task);
        // The negative id shows the deal exists only on the device.
        assertTrue(deal.getId() < 0);
        // The task is sent directly through CreateTaskTask, which has to create the deal on the
        // server first.
        new CreateTaskTask(app, null, "7", task).execute();
        waitUntil(() -> server.table("CRMGetTasks").size() == 2);
        // The task's ProjetId must equal the id the server stored for the new deal, not the
        // negative local one.
        assertEquals(server.table("CRMGetProjects").get(1).getString("ProjetId"), server.table("CRMGetTasks").get(1).getString("ProjetId"));
    }
}
