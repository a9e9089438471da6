/*
 * Robolectric tests of the staff CRM screens after a first sync: the task lists and the calendar,
 * a deal's detail with its status form, comments and tasks, quotes and bills, clients and contacts
 * with their search, and task reminders. Each test first edits rows of the fake server's tables,
 * then calls mainScreen() so the sync picks those rows up. It then drives the screens with taps,
 * drawer entries and item clicks, and checks the views, the local tables and the server rows. Page
 * lookups go through shown(), and recreated() swaps in a rebuilt activity whose views are then
 * read afresh.
 */
package com.pribedor.placeapp.fragments.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.objects.MyDate;
import com.pribedor.placeapp.objects.crm.ProjectStep;
import com.pribedor.placeapp.receivers.AlarmReceiver;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CRMDealsTest extends CRMTestCase {

    /**
     * Gives the fragment in the CRM screen's main frame. The idle() first lets a fragment change
     * queued by the last tap or click run; without it the lookup could still return the previous
     * page.
     */
    private static Fragment shown(CRMMainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The to-do screen puts a task of an earlier day under "old" and today's task under today; the calendar's day lists it, also once recreated. */
    @Test
    public void tasksAreShownByDay() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        // Moves the data set's first task three days back. 3 * 24 * 3600 gives 259200 as an int,
        // and the 1000L factor makes the product a long of 259200000 ms, so nothing overflows. A
        // date before today is what puts this task in the old list.
        server.table("CRMGetTasks").get(0).put("ActionDate", format.format(new Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)));
        // A copy made through toString() is a separate JSONObject, so its id 61, today's date and
        // its own action leave the first row as it is. The table then holds one old task and one
        // current task.
        server.table("CRMGetTasks").add(new JSONObject(server.table("CRMGetTasks").get(0).toString())
                .put("Actionid", "61").put("ActionDate", today).put("ActionAction", "Send the invoice"));
        CRMMainActivity main = mainScreen();
        TasksFragment tasks = (TasksFragment) shown(main);
        // Advances the paused main looper's clock by one second, so that tasks posted with a delay
        // of up to a second run before the lists are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Both lists are checked in one condition, so the wait ends only once each list holds
        // exactly its one task.
        waitUntil(() -> rows(tasks.getView().findViewById(R.id.listOldTask)) == 1 && rows(tasks.getView().findViewById(R.id.listTask)) == 1);

        // Drawer entry 4 opens the month grid. The real half-second pause and idle() come before
        // its adapter is walked.
        GridView calendar = (GridView) drawer(main, 4).getView().findViewById(R.id.gr_calendar);
        Thread.sleep(500);
        idle();
        // Today's cell is matched on day of month and on month together, so a cell with the same
        // day number from another month, if the grid shows one, is not the one clicked.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            MyDate date = (MyDate) calendar.getAdapter().getItem(i);
            if (date.getDate() == day && date.getMonth() == Calendar.getInstance().get(Calendar.MONTH)) {
                calendar.performItemClick(null, i, i);
                break;
            }
        }
        // Clicking the day replaces the calendar with that day's task list, where only today's
        // task is expected, not the old one.
        TaskListFragment list = (TaskListFragment) shown(main);
        assertEquals(1, rows(list.getView().findViewById(R.id.listTask)));

        // After the rebuild the fragment is looked up on the new activity. Its list and its
        // dd/MM/yyyy date heading must still be for today.
        Fragment again = shown(recreated(main));
        assertEquals(1, rows(again.getView().findViewById(R.id.listTask)));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(again.getView(), R.id.tv_date));
    }

    /** A task whose end date is empty is stored by the sync along with the others. */
    @Test
    public void taskWithoutEndDateIsStored() throws Exception {
        // Adds a copy of the first task with id 61 and an empty enddate. Together with the data
        // set's one task the sync must store 2 rows, so a row with an empty end date is kept.
        server.table("CRMGetTasks").add(new JSONObject(server.table("CRMGetTasks").get(0).toString())
                .put("Actionid", "61").put("enddate", ""));
        mainScreen();
        assertEquals(2, TaskTableAdapter.getInstance(app).getAll().size());
    }

    /** The deals of status 1 (the second page) by step, and the deal "Website" opened from its step. */
    private static ProjectDetailFragment openDeal(CRMMainActivity main) throws Exception {
        // Drawer entry 1 is the deals page. Its adapter is awaited before the next-step button
        // moves the list on.
        ProjectsFragment deals = (ProjectsFragment) drawer(main, 1);
        ExpandableListView list = (ExpandableListView) deals.getView().findViewById(R.id.listItem);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        tap(deals.getView().findViewById(R.id.btn_next_step));
        // Null is checked again inside the condition so the poll cannot fail while no adapter is
        // set. The wait ends once the first group has a single child.
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertEquals("Website", ((ProjectStep) list.getExpandableListAdapter().getGroup(0)).getProjects().get(0).getName());
        // An ExpandableListView counts group headers in its flat positions, so position 1 is the
        // row right after the first group's header, here that group's only deal.
        list.performItemClick(null, 1, 0);
        return (ProjectDetailFragment) shown(main);
    }

    /** The status form needs a step; status 2 and its step are sent, then kept locally. */
    @Test
    public void dealStatusIsUpdated() throws Exception {
        CRMMainActivity main = mainScreen();
        tap(openDeal(main).getView().findViewById(R.id.btn_update_status));
        Fragment form = shown(main);
        // Saving before a step is picked must be refused with this alert, and the form stays on
        // screen for the steps that follow.
        tap(form.getView().findViewById(R.id.btn_save));
        assertEquals("Please enter Etape!", alert());
        // The status row opens a list dialog and item 2 is picked. idle() then lets the choice
        // reach the form before saving.
        tap(form.getView().findViewById(R.id.layout_statut));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 2, 2);
        idle();
        tap(form.getView().findViewById(R.id.btn_save));
        // Local project 30 is polled until its status is 2. Its step must then be 41, and the
        // server's first project row must carry the status as the string "2".
        waitUntil(() -> ProjectTableAdapter.getInstance(app).getProjectById(30).getStatus() == 2);
        assertEquals(41, ProjectTableAdapter.getInstance(app).getProjectById(30).getStepId());
        assertEquals("2", server.table("CRMGetProjects").get(0).getString("ProjetStatut"));
    }

    /** Offline, the status form says so and stays open; back on the deal, its status is unchanged. */
    @Test
    public void dealStatusIsKeptOffline() throws Exception {
        CRMMainActivity main = mainScreen();
        ProjectDetailFragment detail = openDeal(main);
        // The status text is read before any change, so the deal can be compared with it after
        // going back.
        String status = text(detail.getView(), R.id.tv_status);
        tap(detail.getView().findViewById(R.id.btn_update_status));
        Fragment form = shown(main);
        tap(form.getView().findViewById(R.id.layout_statut));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // The shadow ConnectivityManager now reports no active network, and the save must answer
        // with the connection alert.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(form.getView().findViewById(R.id.btn_save));
        assertEquals("Connection error", alert());
        // Going back from the form must land on the deal's detail, still showing the status text
        // it had before the failed save.
        main.onBackPressed();
        assertEquals(status, text(shown(main).getView(), R.id.tv_status));
    }

    /** The deal's detail; its comment, a task's comment and a task removal reach the server. */
    @Test
    public void dealIsEditedFromItsDetail() throws Exception {
        CRMMainActivity main = mainScreen();
        ProjectDetailFragment detail = openDeal(main);
        // The data set's comment and the status label are read off the detail before any edit.
        assertEquals("Hot lead", ((TextView) detail.getView().findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("Statut", ((TextView) detail.getView().findViewById(R.id.tv_status_hint)).getText().toString());

        // The comment button is tapped once before typing and once after. The wait then expects
        // the text on the local project, and the assertion after it expects the text on the server
        // row.
        tap(detail.getView().findViewById(R.id.btn_add_comment));
        type(detail, R.id.edt_comment, "Signed soon");
        tap(detail.getView().findViewById(R.id.btn_add_comment));
        waitUntil(() -> "Signed soon".equals(ProjectTableAdapter.getInstance(app).getProjectById(30).getProjectComment()));
        assertEquals("Signed soon", server.table("CRMGetProjects").get(0).getString("ProjectComment"));

        // The first activity row's add button opens a MaterialDialog. Its text field is filled,
        // and the positive action must write that text as the task's action on the server.
        tap(row(detail.getView().findViewById(R.id.listActivities), 0).findViewById(R.id.btn_add));
        idle();
        MaterialDialog edit = (MaterialDialog) ShadowDialog.getLatestDialog();
        edit.getInputEditText().setText("Quote sent");
        tap(edit.getActionButton(DialogAction.POSITIVE));
        waitUntil(() -> "Quote sent".equals(server.table("CRMGetTasks").get(0).getString("ActionAction")));

        // Removing the only task must empty both the local task table and the server's task table.
        tap(row(detail.getView().findViewById(R.id.listActivities), 0).findViewById(R.id.btn_remove));
        waitUntil(() -> TaskTableAdapter.getInstance(app).getAll().isEmpty());
        assertTrue(server.table("CRMGetTasks").isEmpty());
    }

    /** Recreated as on a rotation, the deal's detail and its status form still show the deal. */
    @Test
    public void dealSurvivesRecreation() throws Exception {
        CRMMainActivity main = mainScreen();
        openDeal(main);
        // Only the deal's detail is open when the activity is rebuilt, and the rebuilt activity
        // must show the deal's comment again.
        CRMMainActivity again = recreated(main);
        Fragment detail = shown(again);
        assertEquals("Hot lead", text(detail.getView(), R.id.tv_comment));
        tap(detail.getView().findViewById(R.id.btn_update_status));
        // The status form is opened on the rebuilt activity, and the activity is rebuilt once
        // more. The form's title, deal name then client name, must still be shown.
        assertEquals("Website - Acme", text(shown(recreated(again)).getView(), R.id.tv_title));
    }

    /** Recreated as on a rotation, a quote and a bill opened from the deal still show themselves and the deal. */
    @Test
    public void quoteAndBillSurviveRecreation() throws Exception {
        // A quote and a bill are attached to project 30, the deal opened below, so each list on
        // its detail has one row.
        server.table("CRMProjectGetQuotes").add(new JSONObject().put("DevisId", "90").put("DevisReference", "Q-90").put("ProjetId", "30"));
        server.table("CRMProjectGetBills").add(new JSONObject().put("FactureId", "91").put("FactureReference", "F-91").put("ProjetId", "30"));
        CRMMainActivity main = mainScreen();
        Fragment detail = openDeal(main);
        // Tapping the header shows the quote list so that its first row can be clicked.
        tap(detail.getView().findViewById(R.id.tv_quote_header));
        tap(row(detail.getView().findViewById(R.id.listQuote), 0));
        CRMMainActivity again = recreated(main);
        assertEquals("Q-90", text(shown(again).getView(), R.id.tv_reference));
        assertEquals("Website - Acme", text(shown(again).getView(), R.id.tv_title));

        // Back from the quote returns to the deal's detail. The bill is opened from there the same
        // way and checked after another rebuild.
        again.onBackPressed();
        Fragment back = shown(again);
        tap(back.getView().findViewById(R.id.tv_bill_header));
        tap(row(back.getView().findViewById(R.id.listBill), 0));
        Fragment bill = shown(recreated(again));
        assertEquals("F-91", text(bill.getView(), R.id.tv_reference));
        assertEquals("Website - Acme", text(bill.getView(), R.id.tv_title));
    }

    /** Recreated as on a rotation, a client's and a contact's details still show them. */
    @Test
    public void clientAndContactSurviveRecreation() throws Exception {
        CRMMainActivity main = mainScreen();
        // Drawer entry 2 lists clients and entry 3 lists contacts. Each list is awaited until it
        // holds the data set's single row, then clicked.
        ListView clients = (ListView) drawer(main, 2).getView().findViewById(R.id.listItem);
        waitUntil(() -> clients.getAdapter() != null && clients.getAdapter().getCount() == 1);
        clients.performItemClick(null, 0, 0);
        CRMMainActivity again = recreated(main);
        assertEquals("Acme", text(shown(again).getView(), R.id.tv_name));

        ListView contacts = (ListView) drawer(again, 3).getView().findViewById(R.id.listItem);
        waitUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        contacts.performItemClick(null, 0, 0);
        // The contact's name is read from an activity rebuilt after the click, not from the
        // activity that was clicked.
        assertEquals("Ann Lee", text(shown(recreated(again)).getView(), R.id.tv_name));
    }

    /** Clients and contacts come from the local tables, each with its detail. */
    @Test
    public void clientsAndContactsShowTheirDetails() throws Exception {
        CRMMainActivity main = mainScreen();
        ListView clients = (ListView) drawer(main, 2).getView().findViewById(R.id.listItem);
        waitUntil(() -> clients.getAdapter() != null && clients.getAdapter().getCount() == 1);
        // getView(0, null, list) makes the adapter build the first row itself, so its text can be
        // read without the list laying out.
        assertEquals("Acme", ((TextView) clients.getAdapter().getView(0, null, clients).findViewById(android.R.id.text1)).getText().toString());
        clients.performItemClick(null, 0, 0);
        ClientDetailFragment client = (ClientDetailFragment) shown(main);
        assertEquals("Acme", ((TextView) client.getView().findViewById(R.id.tv_name)).getText().toString());
        // The client's detail lists the one contact linked to it.
        assertEquals(1, rows(client.getView().findViewById(R.id.listContact)));

        ListView contacts = (ListView) drawer(main, 3).getView().findViewById(R.id.listItem);
        waitUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        contacts.performItemClick(null, 0, 0);
        assertTrue(shown(main) instanceof ContactDetailFragment);
    }

    /** A search still filters the client and contact lists on coming back from a detail. */
    @Test
    public void searchStillFiltersTheListsAfterADetail() throws Exception {
        // A second client and a second contact are copies of the first rows with new ids and
        // names. Each list therefore starts at 2 rows, and a search can narrow it to 1.
        server.table("CRMGetCompanies").add(new JSONObject(server.table("CRMGetCompanies").get(0).toString()).put("CompanyId", "11").put("CompanyNom", "Globex"));
        server.table("CRMGetContacts").add(new JSONObject(server.table("CRMGetContacts").get(0).toString()).put("ContactId", "21").put("ContactFirstName", "Bob"));
        CRMMainActivity main = mainScreen();
        searchAndComeBack(main, 2, "glo");
        // The lower-case "bob" has to match "Bob", so the contact filter is expected to ignore
        // case.
        searchAndComeBack(main, 3, "bob");
    }

    /**
     * Opens the list from its drawer entry, filters it to one row, opens that row and goes back.
     * The identity checks require back to restore the same fragment object, and the last wait
     * requires its filter to still apply.
     */
    private static void searchAndComeBack(CRMMainActivity main, int entry, String search) throws Exception {
        Fragment list = drawer(main, entry);
        waitUntil(() -> shownRows(list) == 2);
        type(list, R.id.edt_search, search);
        waitUntil(() -> shownRows(list) == 1);
        ((ListView) list.getView().findViewById(R.id.listItem)).performItemClick(null, 0, 0);
        assertTrue(shown(main) != list);
        main.onBackPressed();
        assertTrue(shown(main) == list);
        waitUntil(() -> shownRows(list) == 1);
    }

    /**
     * Counts the rows the list's adapter holds. A missing adapter counts as 0, so the count can be
     * polled before the list is filled.
     */
    private static int shownRows(Fragment list) {
        ListView view = (ListView) list.getView().findViewById(R.id.listItem);
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    /** The sync sets a reminder for a task still to come; the alarm's notification opens the main screen. */
    @Test
    public void upcomingTaskGetsAReminder() throws Exception {
        // One day ahead is 24 * 3600 * 1000L = 86400000 ms. The task's action, end and begin dates
        // are all set to tomorrow, so the sync sees the task as still to come.
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(tomorrow));
        // The pattern writes "+0100" as literal text. The formatter is therefore set to GMT+01:00
        // so the printed time matches that offset.
        SimpleDateFormat begin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0100'");
        begin.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
        server.table("CRMGetTasks").get(0).put("ActionDate", day).put("enddate", day).put("begindate", begin.format(new Date(tomorrow)));
        mainScreen();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent keeps the Intent it was made with. That Intent must target
        // AlarmReceiver, which is then called directly, as the alarm would call it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, fired);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 60 must read client, deal and action joined by " - ",
        // and its tap intent must open the main screen.
        Notification shown = shadowOf(notifications).getNotification(60);
        assertEquals("Acme - Website - Call back", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CRMMainActivity.class.getName(), opens.getComponent().getClassName());
    }
}
