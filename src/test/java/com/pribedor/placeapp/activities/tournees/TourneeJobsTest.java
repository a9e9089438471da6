/*
 * Exercises the tours feature end to end under Robolectric against the test server's JSON tables:
 * log-in, search and download, starting and ending a tour with its location trail, counter and
 * report lists, new reports and work log entries with photos, sending, refusal handling and
 * logout. Tests build state through layered private helpers: loggedIn stores credentials and opens
 * the dashboard, downloaded runs the reload dialog for tour T1, started stamps a begin date and
 * marks the tour pending, and detail and reports reach screens by following started intents
 * through next. After each step the tests read the singleton table adapters and preferences to
 * check what the screens stored.
 */
package com.pribedor.placeapp.activities.tournees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.FieldTestCase;
import com.pribedor.placeapp.controls.TourneeApi;
import com.pribedor.placeapp.controls.db.tournee.CounterTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.dialogs.tournees.ReloadTourDialog;
import com.pribedor.placeapp.fragments.tournees.LoginFragment;
import com.pribedor.placeapp.fragments.tournees.MainFragment;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.tournee.CardLife;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.services.UpdateLocationService;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.sollatra.cemacsf.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TourneeJobsTest extends FieldTestCase {

    @Override
    protected String dataSet() {
        // Names the data set these tests run on; its workorders table carries tour T1 and its
        // reports, counters and photo.
        return "field_tournees.json";
    }

    /** Work orders are planned some days from now ("+n" in the data); the search screen's statics start empty. */
    @Before
    public void planTours() throws Exception {
        // Data rows hold SCHEDSTART as a sign followed by a day count; substring(1) drops the sign
        // and the rest is parsed as days, so "+3" becomes now plus three days as an offset
        // date-time string. This keeps the tours inside the search's coming week whenever the
        // tests run.
        for (JSONObject tour : server.table("workorders"))
            tour.put("SCHEDSTART", OffsetDateTime.now().plusDays(Integer.parseInt(tour.getString("SCHEDSTART").substring(1))).toString());
        // tours, selectedDate and keyword are static on MainFragment, so one test's search results
        // would otherwise survive into the next; the null receiver in set is allowed because the
        // fields are static.
        for (String name : new String[]{"tours", "selectedDate", "keyword"}) {
            Field field = MainFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Maximo log-in for tours; an empty password and a wrong one (401) are refused. */
    @Test
    public void logInToMaximo() throws Exception {
        // The dashboard opens on the log-in page because no tour credentials are stored yet.
        DashboardFragmentActivity dashboard = openDashboard();
        LoginFragment login = (LoginFragment) open(dashboard, MenuItem.TOURNEES);
        ((EditText) login.getView().findViewById(R.id.edt_username)).setText("jdoe");
        EditText password = (EditText) login.getView().findViewById(R.id.edt_password);
        // The password field is still empty here, so the first tap is refused with an alert before
        // any request is made.
        tap(login.getView().findViewById(R.id.btn_connect));
        assertEquals("Please enter your password!", alert());

        password.setText("wrong");
        tap(login.getView().findViewById(R.id.btn_connect));
        // The wrong-password check goes through the server, so the test polls until the alert
        // appears; nothing may be stored after the refusal.
        waitUntil(() -> "Wrong Maximo password".equals(alert()));
        assertNull(SharedPreferenceHelper.getInstance(app).getTourneeAuthentication());

        password.setText("secret");
        tap(login.getView().findViewById(R.id.btn_connect));
        waitUntil(() -> page(dashboard) instanceof MainFragment);
        // The stored token is the same value loggedIn writes directly, so the two ways into the
        // logged-in state match.
        assertEquals("amRvZTpzZWNyZXQ=", SharedPreferenceHelper.getInstance(app).getTourneeAuthentication());
        assertEquals("jdoe", SharedPreferenceHelper.getInstance(app).getTourneeUsername());
    }

    /**
     * Nothing is listed before a search (no stand-in tour); the search finds the
     * labor code's tours of the coming week; the ticked one is downloaded with its counters,
     * reports, elements, work log and photo, and listed to do.
     */
    @Test
    public void searchAndDownloadTours() throws Exception {
        DashboardFragmentActivity dashboard = loggedIn();
        MainFragment main = (MainFragment) open(dashboard, MenuItem.TOURNEES);
        View list = main.getView().findViewById(R.id.listItem);
        // Before any search the list has no rows and the no-data text shows; the search field is
        // prefilled with the logged-in username.
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.tv_nodata).getVisibility());
        assertEquals("jdoe", text(main.getView(), R.id.edt_search));

        tap(main.getView().findViewById(R.id.btn_search));
        // The search runs asynchronously; only T1 of the data set matches the username and the
        // coming week.
        waitUntil(() -> rows(list) == 1);
        assertEquals("T1", text(row(list, 0), R.id.tv_title));
        View sync = main.getView().findViewById(R.id.btn_sychronize);
        // Sync stays disabled until a row is ticked, which the following tap on the row does.
        assertFalse(sync.isEnabled());
        tap(row(list, 0));
        tap(sync);

        // After the download the fragment shows a different list view, so the wait checks both the
        // row count and that the view is no longer the search list.
        waitUntil(() -> rows(main.getView().findViewById(R.id.listItem)) == 1 && main.getView().findViewById(R.id.listItem) != list);
        assertEquals("T1", text(row(main.getView().findViewById(R.id.listItem), 0), R.id.tv_title));
        // The downloaded tour brings three counters and one report whose work log and photo are
        // stored locally.
        assertEquals(3, CounterTableAdapter.getInstance(app).getByTourCode("T1").size());
        Report report = ReportTableAdapter.getInstance(app).getByTourCode("T1").get(0);
        assertEquals("SR1", report.getReportCode());
        assertEquals("Checked", report.getCardLifes().get(0).getDescription());
        assertTrue(new File(report.getPicture1Path()).isFile());
        assertEquals("V1", TourTableAdapter.getInstance(app).getAll().get(0).getWayCode());
    }

    /**
     * A report's primary location block keeps its PKs and multi id against the blocks
     * after it, and a photo that does not decode is left out while the tour still downloads.
     */
    @Test
    public void downloadKeepsPrimaryBlockAndSkipsBadPhoto() throws Exception {
        // Replaces the report's single location block with an array: the original block first,
        // then two more with other PKs and multi ids, so the stored values must come from the
        // first block only.
        JSONObject sr = server.table("workorders").get(0).getJSONArray("SR").getJSONObject(0);
        sr.put("MULTIASSETLOCCI", new JSONArray().put(sr.getJSONObject("MULTIASSETLOCCI"))
                .put(new JSONObject().put("STARTMEASURE", "6").put("ENDMEASURE", "7").put("MULTIID", "M2").put("ASSETNUM", "V1"))
                .put(new JSONObject().put("STARTMEASURE", "8").put("ENDMEASURE", "9").put("MULTIID", "M3").put("ASSETNUM", "V1")));
        // The document data is swapped for a short value the test expects not to decode into a
        // picture.
        sr.getJSONObject("DOCLINKS").put("DOCUMENTDATA", "/9j/4");
        downloaded();
        Report report = ReportTableAdapter.getInstance(app).getByTourCode("T1").get(0);
        // 3 and 3.5 and M1 are the first block's values; the added blocks' 6 to 9 and M2, M3 must
        // not overwrite them.
        assertEquals(3f, report.getBeginPK(), 0.001);
        assertEquals(3.5f, report.getEndPK(), 0.001);
        assertEquals("M1", report.getMultiId());
        // The photo is skipped, not fatal: the report is still stored, only without a picture
        // path.
        assertNull(report.getPicture1Path());
    }

    /**
     * Starting the tour marks it and starts the location service, whose fixes (set
     * through the location manager) go to the tour's GPS file; ending it is kept too.
     */
    @Test
    public void startAndEndTourWithItsGpsTrail() throws Exception {
        // Location permissions are granted first so that starting the tour can start the location
        // service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TourneesItemDetailActivity detail = detail(downloaded());
        assertEquals("T1", text(detail.getWindow().getDecorView(), R.id.nav_title));
        // The end control is disabled until the tour has a begin date.
        assertFalse(detail.findViewById(R.id.view_end_date).isEnabled());
        tap(detail.findViewById(R.id.view_begin_date));
        // Confirms the start dialog; the begin date is then persisted in the tour table.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TourTableAdapter.getInstance(app).getAll().get(0).getBeginDate() > 0);
        // Started services are queued in order; the loop skips any others until it reaches the
        // location service's intent.
        Intent service = shadowOf(detail).getNextStartedService();
        while (!UpdateLocationService.class.getName().equals(service.getComponent().getClassName()))
            service = shadowOf(detail).getNextStartedService();

        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given onCreate and then onStartCommand.
        Robolectric.buildService(UpdateLocationService.class, service).create().startCommand(0, 1);
        // Lets queued work run so the service is listening for updates before the fix is
        // simulated.
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        // simulateLocation hands the fix to the listeners registered on the shadow location
        // manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        File trail = UpdateLocationService.getTourReportFile(app, TourTableAdapter.getInstance(app).getAll().get(0));
        // The trail file is written asynchronously; each fix ends a line with latitude and
        // longitude followed by CRLF.
        waitUntil(() -> trail.isFile() && new String(Files.readAllBytes(trail.toPath())).endsWith(",  48.85, 2.35\r\n"));

        assertTrue(detail.findViewById(R.id.view_end_date).isEnabled());
        tap(detail.findViewById(R.id.view_end_date));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TourTableAdapter.getInstance(app).getAll().get(0).isEnd());
        // Ending the tour leaves it marked as updated, so exactly one tour is pending.
        assertEquals(1, TourTableAdapter.getInstance(app).getUpdatedTour().size());
    }

    /** Counters sorted by begin PK, by end PK (a reload keeps the order), filtered by a PK range. */
    @Test
    public void countersFilteredAndSorted() throws Exception {
        TourneesItemDetailActivity detail = detail(downloaded());
        tap(detail.findViewById(R.id.btn_linked_counter));
        // The controller is kept, not just the activity, so the test can pause and resume the
        // screen later.
        ActivityController<CounterActivity> screen = Robolectric.buildActivity(CounterActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        CounterActivity counters = screen.get();
        View list = counters.findViewById(R.id.listItem);
        // Default order is by begin PK, giving C1 C3 C2; tapping the end-PK header re-sorts to C1
        // C2 C3.
        assertEquals("C1 C3 C2", titles(list));
        tap(counters.findViewById(R.id.tv_header_au));
        assertEquals("C1 C2 C3", titles(list));
        // Pausing and resuming reloads the list; the end-PK order chosen before must survive it.
        screen.pause().resume();
        assertEquals("C1 C2 C3", titles(list));
        ((EditText) counters.findViewById(R.id.edt_filter_du)).setText("5");
        ((EditText) counters.findViewById(R.id.edt_filter_au)).setText("9");
        // The editor action is fired directly with IME_ACTION_DONE, as the keyboard's done key
        // would; the 5 to 9 range leaves out C1.
        counters.onEditorAction((EditText) counters.findViewById(R.id.edt_filter_au), EditorInfo.IME_ACTION_DONE, null);
        assertEquals("C2 C3", titles(list));
    }

    /** A lone "." in a PK filter of the counters or of the reports leaves the list as it is. */
    @Test
    public void pkFilterWithALoneDot() throws Exception {
        TourneesItemDetailActivity detail = detail(downloaded());
        tap(detail.findViewById(R.id.btn_linked_counter));
        CounterActivity counters = next(detail, CounterActivity.class);
        ((EditText) counters.findViewById(R.id.edt_filter_du)).setText(".");
        // A lone dot is not a number; the filter must leave all three counters listed instead of
        // failing.
        counters.onEditorAction((EditText) counters.findViewById(R.id.edt_filter_du), EditorInfo.IME_ACTION_DONE, null);
        assertEquals(3, rows(counters.findViewById(R.id.listItem)));

        tap(detail.findViewById(R.id.btn_linked_report));
        ReportActivity reports = next(detail, ReportActivity.class);
        ((EditText) reports.findViewById(R.id.edt_filter_au)).setText(".");
        // The same check on the reports screen: its single report stays listed.
        reports.onEditorAction((EditText) reports.findViewById(R.id.edt_filter_au), EditorInfo.IME_ACTION_DONE, null);
        assertEquals(1, rows(reports.findViewById(R.id.listItem)));
    }

    /** A report of the tour, down to the detail of its element. */
    @Test
    public void reportDownToElementDetail() throws Exception {
        TourneesItemDetailActivity detail = detail(downloaded());
        tap(detail.findViewById(R.id.btn_linked_report));
        ReportActivity reports = next(detail, ReportActivity.class);
        // Opens the only report, then its element, each screen reached through the intent the
        // previous one started.
        tap(row(reports.findViewById(R.id.listItem), 0));
        ReportDetailActivity report = next(reports, ReportDetailActivity.class);
        assertEquals("Loose bolt", text(report.getWindow().getDecorView(), R.id.tv_description));
        tap(report.findViewById(R.id.view_element));
        ElementActivity elements = next(report, ElementActivity.class);
        tap(row(elements.findViewById(R.id.listItem), 0));
        ElementDetailActivity element = next(elements, ElementDetailActivity.class);
        View screen = element.getWindow().getDecorView();
        // The element detail shows fields from the downloaded element data.
        assertEquals("RAIL", text(screen, R.id.tv_max_n1));
        assertEquals("E1", text(screen, R.id.tv_element_code));
        assertEquals("SN1", text(screen, R.id.tv_max_serial_number));
    }

    /** A report with a summary and PKs (an empty summary is refused), a camera photo and a gallery photo. */
    @Test
    public void createReportWithTwoPhotos() throws Exception {
        ReportActivity reports = reports(started(downloaded()));
        tap(reports.findViewById(R.id.btn_add_report));
        AddReportActivity add = next(reports, AddReportActivity.class);
        // Saving with an empty summary only alerts; the screen stays open.
        tap(add.findViewById(R.id.btn_save));
        assertEquals("Please input Summary", alert());
        ((EditText) add.findViewById(R.id.edt_max_recapitulatif)).setText("Broken sleeper");
        ((EditText) add.findViewById(R.id.edt_pk_begin)).setText("4.2");
        ((EditText) add.findViewById(R.id.edt_pk_end)).setText("4.4");
        photos(add);
        tap(add.findViewById(R.id.btn_save));
        // A valid save finishes the add screen.
        assertTrue(add.isFinishing());

        Report report = ReportTableAdapter.getInstance(app).getByTourCode("T1").get(0);
        // A report made on the device has no report code until it is sent; its creator is the
        // username upper-cased, "jdoe" becoming "JDOE".
        assertNull(report.getReportCode());
        assertEquals("Broken sleeper", report.getDescription());
        assertEquals("JDOE", report.getCreateCode());
        assertEquals(4.2f, report.getBeginPK(), 0.001);
        assertTrue(report.isUpdatedPic1() && report.isUpdatedPic2());
        // The camera photo is kept under the app's external pictures directory, while the gallery
        // photo keeps the picked file's name.
        assertTrue(report.getPicture1Path().startsWith(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()));
        assertEquals("gallery.jpg", report.getPicture2Name());
    }

    /** The work log of a report lists its entries; a new entry with a photo joins it (an empty one is refused). */
    @Test
    public void addWorkLogEntryWithPhoto() throws Exception {
        ReportActivity reports = reports(started(downloaded()));
        tap(row(reports.findViewById(R.id.listItem), 0));
        ReportDetailActivity report = next(reports, ReportDetailActivity.class);
        tap(report.findViewById(R.id.btn_max_life));
        // The work log screen's controller is kept so it can be paused and resumed to reload its
        // list.
        Intent open = shadowOf(report).getNextStartedActivity();
        ActivityController<CardLifeActivity> life = Robolectric.buildActivity(CardLifeActivity.class, open).setup();
        View list = life.get().findViewById(R.id.listItem);
        assertEquals("Checked", text(row(list, 0), R.id.tv_description));
        tap(life.get().findViewById(R.id.btn_add_life));
        AddCardLifeActivity add = next(life.get(), AddCardLifeActivity.class);
        // An empty summary is refused with the same alert as on the report screen.
        tap(add.findViewById(R.id.btn_save));
        assertEquals("Please input Summary", alert());
        ((EditText) add.findViewById(R.id.edt_max_recapitulatif)).setText("Sleeper replaced");
        photos(add);
        tap(add.findViewById(R.id.btn_save));

        // Resuming reloads the list: the downloaded "Checked" entry plus the new one make two
        // rows.
        life.pause().resume();
        assertEquals(2, rows(list));
        Report updated = ReportTableAdapter.getInstance(app).getByTourCode("T1").get(0);
        // Adding an entry marks the report and both photo slots as updated so they are sent later.
        assertTrue(updated.isUpdated() && updated.isUpdatedPic1() && updated.isUpdatedPic2());
        // The new entry comes first in the report's work log and has no life code, since it has
        // not been sent.
        assertEquals("Sleeper replaced", updated.getCardLifes().get(0).getDescription());
        assertNull(updated.getCardLifes().get(0).getLifeCode());
    }

    /** Work log entries sent to a known report are signed with the logged-in user. */
    @Test
    public void workLogEntriesSentAsTheUser() throws Exception {
        SharedPreferenceHelper.getInstance(app).setTourneeUsername("jdoe");
        Report report = new Report();
        report.setReportCode("SR1");
        CardLife life = new CardLife();
        life.setDescription("Sleeper replaced");
        // Calls the API class directly, without screens; the test server records what it receives
        // in its sent_tours table.
        new TourneeApi(app, "https://tournee-service.example/meaweb/services", "amRvZTpzZWNyZXQ=")
                .createCardLifes(report, new ArrayList<>(Collections.singletonList(life)));
        // The entry's creator is the stored username upper-cased.
        assertEquals("JDOE", server.table("sent_tours").get(0).getString("CREATEBY"));
    }

    /** A camera photo still joins the work log entry when the screen is recreated while the camera runs. */
    @Test
    public void workLogPhotoSurvivesRecreation() throws Exception {
        ReportActivity reports = reports(started(downloaded()));
        tap(row(reports.findViewById(R.id.listItem), 0));
        ReportDetailActivity report = next(reports, ReportDetailActivity.class);
        tap(report.findViewById(R.id.btn_max_life));
        CardLifeActivity life = next(report, CardLifeActivity.class);
        tap(life.findViewById(R.id.btn_add_life));
        // The add screen's controller is kept so it can be recreated while the camera is out.
        ActivityController<AddCardLifeActivity> add = Robolectric.buildActivity(AddCardLifeActivity.class,
                shadowOf(life).getNextStartedActivity()).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(add.get().findViewById(R.id.imageview1));
        // The first item of the photo source dialog leads to the camera, which is handed an output
        // URI to write to.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(add.get()).getNextStartedActivity();
        // Writes bytes to the camera's output URI, as a camera app would, before the result comes
        // back.
        try (OutputStream photo = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(new byte[]{1, 2, 3});
        }
        // Recreation replaces the activity instance; the pending photo must be carried over to the
        // new one.
        add.recreate();
        // The result has no data intent, as with a camera that wrote to the output URI; it is
        // delivered straight to the recreated instance.
        add.get().onActivityResult(1, Activity.RESULT_OK, null);
        ((EditText) add.get().findViewById(R.id.edt_max_recapitulatif)).setText("Sleeper replaced");
        tap(add.get().findViewById(R.id.btn_save));

        Report updated = ReportTableAdapter.getInstance(app).getByTourCode("T1").get(0);
        assertTrue(updated.isUpdatedPic1());
        // The photo file survives into the saved report, proving the output URI was kept across
        // recreation.
        assertTrue(new File(updated.getPicture1Path()).isFile());
    }

    /**
     * Sending is off while the tour runs; once ended, the tour goes to Maximo with its new
     * report, that report's photos and the GPS trail, and leaves the device.
     */
    @Test
    public void sendEndedTour() throws Exception {
        DashboardFragmentActivity dashboard = withNewReport();
        MainFragment main = (MainFragment) open(dashboard, MenuItem.TOURNEES);
        // On this tab the sync button stays disabled because the tour has started but not ended.
        tap(main.getView().findViewById(R.id.inventory_tab3));
        idle();
        assertFalse(main.getView().findViewById(R.id.btn_sychronize).isEnabled());
        end();
        // The trail file is located now because the tour row is deleted by the send.
        File trail = UpdateLocationService.getTourReportFile(app, tour());
        tap(main.getView().findViewById(R.id.inventory_tab3));
        idle();
        tap(main.getView().findViewById(R.id.btn_sychronize));
        // Sending runs asynchronously; a successful send removes the tour from the device.
        waitUntil(() -> TourTableAdapter.getInstance(app).getAll().isEmpty());
        assertEquals("T1", server.table("sent_tours").get(0).getString("WONUM"));
        // Each sent tour's request is logged under external storage in a file named after the tour
        // code.
        String sent = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "tournee-log/T1.log").toPath()));
        // Counts empty TICKETID elements by splitting; the -1 limit keeps trailing empty pieces so
        // a match at the end still counts, for example two matches give three pieces, hence 2.
        // Only the new report lacks a code.
        assertEquals(1, sent.split("<max:TICKETID/>", -1).length - 1);
        assertTrue(sent.contains("<max:DESCRIPTION>Broken sleeper</max:DESCRIPTION>"));
        assertTrue(sent.contains("<max:URLNAME>camera.jpg</max:URLNAME>") && sent.contains("<max:URLNAME>gallery.jpg</max:URLNAME>"));
        // The GPS trail is attached under the tour code with a .txt name and deleted locally after
        // sending.
        assertTrue(sent.contains("<max:URLNAME>T1.txt</max:URLNAME>"));
        assertFalse(trail.exists());
        assertTrue(TourTableAdapter.getInstance(app).getUpdatedTour().isEmpty());
    }

    /** A tour Maximo refuses stays, in error; the error screen mails it with its log, then drops it. */
    @Test
    public void failedTourIsMailedThenDropped() throws Exception {
        // A refused_tours row makes the test server reject T1 with this fault string.
        server.table("refused_tours").add(new JSONObject().put("WONUM", "T1").put("faultstring", "Work order closed"));
        DashboardFragmentActivity dashboard = withNewReport();
        end();
        MainFragment main = (MainFragment) open(dashboard, MenuItem.TOURNEES);
        tap(main.getView().findViewById(R.id.inventory_tab3));
        idle();
        tap(main.getView().findViewById(R.id.btn_sychronize));
        // peek does not consume the queued intent, so next can still read it below.
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        ManagerErrorActivity errors = next(dashboard, ManagerErrorActivity.class);
        View row = row(errors.findViewById(R.id.listItem), 0);
        assertTrue(text(row, R.id.tv_error_message).endsWith("Work order closed"));
        // Exporting starts a mail to the fixed report address with the tour's request log attached
        // as a stream.
        tap(row.findViewById(R.id.btn_export));
        Intent mail = shadowOf(errors).getNextStartedActivity();
        assertEquals("mailto:reports@maintenance.example", mail.getDataString());
        try (InputStream log = app.getContentResolver().openInputStream(mail.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertTrue(new String(readAll(log)).contains("<max:WONUM>T1</max:WONUM>"));
        }
        // Once mailed, the refused tour is dropped from the device.
        assertTrue(TourTableAdapter.getInstance(app).getAll().isEmpty());
    }

    /**
     * With unsent tours, "Cancel" in the logout dialog keeps everything; a tour in error
     * leads to the tours' error screen; with nothing pending the logout clears the data.
     */
    @Test
    public void logOut() throws Exception {
        DashboardFragmentActivity dashboard = started(downloaded());
        open(dashboard, MenuItem.TOURNEES);
        // The first popup item opens the logout dialog; with a pending tour, Cancel must keep the
        // page and the data.
        popupMenu(dashboard, 0);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page(dashboard) instanceof MainFragment);
        assertEquals(1, TourTableAdapter.getInstance(app).getAll().size());

        // With an error recorded on the tour, confirming logout opens the tours' error screen
        // instead of logging out.
        TourTableAdapter.getInstance(app).updateError("T1", "Work order closed");
        popupMenu(dashboard, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ManagerErrorActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // Clearing the error and the updated flag leaves nothing pending, so the next logout goes
        // through.
        TourTableAdapter.getInstance(app).updateError("T1", null);
        TourTableAdapter.getInstance(app).setUpdated("T1", false);
        popupMenu(dashboard, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page(dashboard) instanceof LoginFragment);
        // Logout clears the stored authentication and the tour data, returning to the log-in page.
        assertNull(SharedPreferenceHelper.getInstance(app).getTourneeAuthentication());
        assertTrue(ReportTableAdapter.getInstance(app).getByTourCode("T1").isEmpty());
    }

    /** Tour T1 started, with a GPS fix and a new report with a camera and a gallery photo. */
    private DashboardFragmentActivity withNewReport() throws Exception {
        DashboardFragmentActivity dashboard = started(downloaded());
        // Writes one trail line directly instead of running the location service.
        UpdateLocationService.writeToFile(app, tour(), 48.85, 2.35);
        Report report = new Report();
        report.setTourCode("T1");
        report.setDescription("Broken sleeper");
        report.setWayCode("V1");
        // The first file goes into photo slot 1, since slot 1 is still empty, and the second into
        // slot 2.
        for (String name : new String[]{"camera.jpg", "gallery.jpg"}) {
            File photo = new File(app.getCacheDir(), name);
            Files.write(photo.toPath(), new byte[]{1, 2, 3});
            if (report.getPicture1Path() == null) {
                report.setPicture1Path(photo.getPath());
                report.setPicture1Name(name);
            } else {
                report.setPicture2Path(photo.getPath());
                report.setPicture2Name(name);
            }
        }
        // Both slots are flagged updated so the send includes the photos.
        report.setUpdatedPic1(true);
        report.setUpdatedPic2(true);
        // The report has no report code, so it is sent as a new one.
        ReportTableAdapter.getInstance(app).addOrUpdate(report);
        return dashboard;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Copies the stream byte by byte until read returns -1.
        for (int b; (b = in.read()) >= 0; )
            out.write(b);
        return out.toByteArray();
    }

    private Tour tour() {
        // The tests hold a single tour, so the first row is T1.
        return TourTableAdapter.getInstance(app).getAll().get(0);
    }

    /** The tour ended, as its detail screen does. */
    private void end() {
        // Marks the tour ended and stores it, without going through the detail screen's dialog.
        Tour tour = tour();
        tour.setEnd(true);
        tour.setEndDate(System.currentTimeMillis());
        TourTableAdapter.getInstance(app).addOrUpdate(tour);
    }

    /** Takes photo 1 with the camera and picks photo 2 in the gallery. */
    private void photos(Activity screen) throws Exception {
        // Camera permission is granted so tapping the first image goes to the source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(screen.findViewById(R.id.imageview1));
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        try (OutputStream photo = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(new byte[]{1, 2, 3});
        }
        // The result has no data intent, because the camera wrote to the output URI.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        tap(screen.findViewById(R.id.imageview2));
        // The second dialog item must start a pick intent.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(app.getCacheDir(), "gallery.jpg");
        Files.write(picked.toPath(), new byte[]{4, 5, 6});
        // The picked file is returned as a file URI, so its name gallery.jpg becomes the stored
        // picture name.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** The tour started, as its detail screen does. */
    private DashboardFragmentActivity started(DashboardFragmentActivity dashboard) {
        Tour tour = TourTableAdapter.getInstance(app).getAll().get(0);
        // A begin date marks the tour started; setUpdated marks it pending for sending and logout.
        tour.setBeginDate(System.currentTimeMillis());
        TourTableAdapter.getInstance(app).addOrUpdate(tour);
        TourTableAdapter.getInstance(app).setUpdated(tour.getCode(), true);
        return dashboard;
    }

    private ReportActivity reports(DashboardFragmentActivity dashboard) throws Exception {
        TourneesItemDetailActivity detail = detail(dashboard);
        tap(detail.findViewById(R.id.btn_linked_report));
        return next(detail, ReportActivity.class);
    }

    private String titles(View list) {
        // Joins row titles with single spaces, for example "C1 C2 C3".
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows(list); i++)
            titles.append(i > 0 ? " " : "").append(text(row(list, i), R.id.tv_title));
        return titles.toString();
    }

    /** Logged in, tour T1 downloaded as the search tab does. */
    private DashboardFragmentActivity downloaded() throws Exception {
        DashboardFragmentActivity dashboard = loggedIn();
        // The dialog is given a tour carrying only its code; it fetches the rest from the server.
        Tour tour = new Tour();
        tour.setCode("T1");
        // The completion callback is ignored; the wait below checks the stored tour instead.
        new ReloadTourDialog(dashboard, Collections.singletonList(tour), hasError -> { }).show();
        waitUntil(() -> TourTableAdapter.getInstance(app).getAll().size() == 1);
        return dashboard;
    }

    /** The tour's detail, opened from the to-do tab. */
    private TourneesItemDetailActivity detail(DashboardFragmentActivity dashboard) throws Exception {
        MainFragment main = (MainFragment) open(dashboard, MenuItem.TOURNEES);
        // Switches to the to-do tab, then idles so its list loads before the first row is tapped.
        tap(main.getView().findViewById(R.id.inventory_tab2));
        idle();
        tap(row(main.getView().findViewById(R.id.listItem), 0));
        return next(dashboard, TourneesItemDetailActivity.class);
    }

    private DashboardFragmentActivity loggedIn() throws Exception {
        // Writes the same token the log-in screen stores, skipping the log-in page.
        SharedPreferenceHelper.getInstance(app).setTourneeAuthentication("amRvZTpzZWNyZXQ=");
        SharedPreferenceHelper.getInstance(app).setTourneeUsername("jdoe");
        return openDashboard();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, so successive calls walk the screens in
        // order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume so its views can be used at
        // once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
