package com.pribedor.placeapp.activities.tournees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.FieldTestCase;
import com.pribedor.placeapp.controls.db.tournee.CounterTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.ReportTableAdapter;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.fragments.tournees.LoginFragment;
import com.pribedor.placeapp.fragments.tournees.MainFragment;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.OffsetDateTime;

@RunWith(RobolectricTestRunner.class)
public class TourneeJobsTest extends FieldTestCase {

    @Override
    protected String dataSet() {
        return "field_tournees.json";
    }

    /** Work orders are planned some days from now ("+n" in the data); the search screen's statics start empty. */
    @Before
    public void planTours() throws Exception {
        for (JSONObject tour : server.table("workorders"))
            tour.put("SCHEDSTART", OffsetDateTime.now().plusDays(Integer.parseInt(tour.getString("SCHEDSTART").substring(1))).toString());
        for (String name : new String[]{"tours", "selectedDate", "keyword"}) {
            Field field = MainFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Job 8: Maximo log-in for tours; an empty password and a wrong one (401) are refused. */
    @Test
    public void logInToMaximo() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        LoginFragment login = (LoginFragment) open(dashboard, MenuItem.TOURNEES);
        ((EditText) login.getView().findViewById(R.id.edt_username)).setText("jdoe");
        EditText password = (EditText) login.getView().findViewById(R.id.edt_password);
        login.getView().findViewById(R.id.btn_connect).performClick();
        assertEquals("Please enter your password!", alert());

        password.setText("wrong");
        login.getView().findViewById(R.id.btn_connect).performClick();
        waitUntil(() -> "Wrong Maximo password".equals(alert()));
        assertNull(SharedPreferenceHelper.getInstance(app).getTourneeAuthentication());

        password.setText("secret");
        login.getView().findViewById(R.id.btn_connect).performClick();
        waitUntil(() -> page(dashboard) instanceof MainFragment);
        assertEquals("amRvZTpzZWNyZXQ=", SharedPreferenceHelper.getInstance(app).getTourneeAuthentication());
        assertEquals("jdoe", SharedPreferenceHelper.getInstance(app).getTourneeUsername());
    }

    /**
     * Jobs 9 and 10: nothing is listed before a search (no stand-in tour); the search finds the
     * labor code's tours of the coming week; the ticked one is downloaded with its counters,
     * reports, elements, work log and photo, and listed to do.
     */
    @Test
    public void searchAndDownloadTours() throws Exception {
        DashboardFragmentActivity dashboard = loggedIn();
        MainFragment main = (MainFragment) open(dashboard, MenuItem.TOURNEES);
        View list = main.getView().findViewById(R.id.listItem);
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, main.getView().findViewById(R.id.tv_nodata).getVisibility());
        assertEquals("jdoe", text(main.getView(), R.id.edt_search));

        main.getView().findViewById(R.id.btn_search).performClick();
        waitUntil(() -> rows(list) == 1);
        assertEquals("T1", text(row(list, 0), R.id.tv_title));
        View sync = main.getView().findViewById(R.id.btn_sychronize);
        assertFalse(sync.isEnabled());
        row(list, 0).performClick();
        sync.performClick();

        waitUntil(() -> rows(main.getView().findViewById(R.id.listItem)) == 1 && main.getView().findViewById(R.id.listItem) != list);
        assertEquals("T1", text(row(main.getView().findViewById(R.id.listItem), 0), R.id.tv_title));
        assertEquals(3, CounterTableAdapter.getInstance(app).getByTourCode("T1").size());
        Report report = ReportTableAdapter.getInstance(app).getByTourCode("T1").get(0);
        assertEquals("SR1", report.getReportCode());
        assertEquals("Checked", report.getCardLifes().get(0).getDescription());
        assertTrue(new File(report.getPicture1Path()).isFile());
        assertEquals("V1", TourTableAdapter.getInstance(app).getAll().get(0).getWayCode());
    }

    private DashboardFragmentActivity loggedIn() throws Exception {
        SharedPreferenceHelper.getInstance(app).setTourneeAuthentication("amRvZTpzZWNyZXQ=");
        SharedPreferenceHelper.getInstance(app).setTourneeUsername("jdoe");
        return openDashboard();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
