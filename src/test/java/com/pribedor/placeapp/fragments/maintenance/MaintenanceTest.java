/*
 * Exercises the dashboard's maintenance section with Robolectric against the test server loaded
 * from maintenance.json. It covers login, session checks, the forgot-password screen and forms,
 * which are reached by picking a list entry and then scanning equipment. open grants the camera
 * permission, starts the dashboard and switches to the maintenance section. launchForm builds on
 * open: it stores manager id 7 as the session, waits for the two server forms, clicks one and
 * answers the scanner with EQ-9. scanForm then also waits for the questions. The launched
 * activity's class is read from the started intent, so one helper yields whichever screen the
 * chosen form opens.
 */
package com.pribedor.placeapp.fragments.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.maintenance.ForgotPasswordMaintenanceActivity;
import com.pribedor.placeapp.activities.maintenance.MaintenanceFormQuestionActivity;
import com.pribedor.placeapp.activities.maintenance.MaintenanceMainFormActivity;
import com.pribedor.placeapp.activities.maintenance.MaintenanceSeeFormActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The MAINTENANCE section: log in, forms by scanned equipment, child forms, drafts and submission. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest extends DashboardTestCase {

    /**
     * Names the data set file that DashboardTestCase uses for this class.
     */
    @Override
    protected String dataSet() {
        return "maintenance.json";
    }

    /**
     * Each call opens a fresh dashboard, and the stored session decides whether the section shows
     * the login page or the forms page.
     */
    private DashboardFragmentActivity open() throws Exception {
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.CAMERA);
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.MAINTENANCE));
        return dashboard;
    }

    /** A wrong password is refused; the right one opens the forms; a stored session is checked again on the next visit. */
    @Test
    public void logInAndResumeTheSession() throws Exception {
        DashboardFragmentActivity dashboard = open();
        View login = page(dashboard).getView();
        ((EditText) login.findViewById(R.id.edt_email)).setText("tech@example.org");
        ((EditText) login.findViewById(R.id.edt_pass)).setText("nope");
        tap(login.findViewById(R.id.btn_connect));
        // The refusal comes back from the server, so its toast is awaited rather than asserted.
        waitUntil(() -> "Cannot login".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.edt_pass)).setText("pw");
        tap(login.findViewById(R.id.btn_connect));
        // A successful login replaces the login page with the forms page.
        waitUntil(() -> page(dashboard) instanceof MaintenanceFormFragment);
        // The manager id is kept in SessionManager as 7, the same id the form tests preset to skip
        // logging in.
        assertEquals(7, new SessionManager(app).getMaintenanceManagerID());
        forms(dashboard);

        // Leaving the section and coming back lands on the forms page again, this time through the
        // stored session.
        dashboard.openSection(String.valueOf(MenuItem.HOME));
        dashboard.openSection(String.valueOf(MenuItem.MAINTENANCE));
        waitUntil(() -> page(dashboard) instanceof MaintenanceFormFragment);
    }

    /** A session the server no longer knows expires and is forgotten. */
    @Test
    public void expiredSessionIsCleared() throws Exception {
        // The server does not accept id 8, unlike 7, so opening the section reports an expired
        // session.
        new SessionManager(app).setMaintenanceManagerID(8);
        DashboardFragmentActivity dashboard = open();
        waitUntil(() -> "Session expired".equals(ShadowToast.getTextOfLatestToast()));
        // Expiry resets the stored id to 0 and falls back to the login page.
        assertEquals(0, new SessionManager(app).getMaintenanceManagerID());
        assertTrue(page(dashboard) instanceof LoginFragment);
    }

    /** Lost password: a known address is sent its password. */
    @Test
    public void forgotPassword() throws Exception {
        DashboardFragmentActivity dashboard = open();
        tap(page(dashboard).getView().findViewById(R.id.tv_forgot_password));
        ForgotPasswordMaintenanceActivity forgot = Robolectric.buildActivity(ForgotPasswordMaintenanceActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ((EditText) forgot.findViewById(R.id.edt_email)).setText("who@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        waitUntil(() -> "Cannot forget password".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) forgot.findViewById(R.id.edt_email)).setText("tech@example.org");
        tap(forgot.findViewById(R.id.btn_send));
        waitUntil(forgot::isFinishing);
    }

    /** A stand-alone form, picked and scanned, is filled and sent with its answers; a failed send says so. */
    @Test
    public void fillAndSubmitAForm() throws Exception {
        // Form 0 opens a question activity that has a text field and a radio group.
        MaintenanceFormQuestionActivity form = scanForm(0);
        ((EditText) form.findViewById(R.id.layout_question).findViewById(R.id.edt_answer)).setText("3 bar");
        ((RadioButton) ((RadioGroup) form.findViewById(R.id.rg_answer)).getChildAt(0)).setChecked(true);
        // With the server stopped, the submit fails, and the form must report it and stay open
        // with its answers.
        server.stop();
        tap(form.findViewById(R.id.btn_submit));
        // The wait ends once a toast shows while the form is still open.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && !form.isFinishing());
        startServer();
        // After the restart, the same filled form is sent again without re-entering any answers.
        tap(form.findViewById(R.id.btn_submit));
        waitUntil(form::isFinishing);
        assertEquals("Form sent", ShadowToast.getTextOfLatestToast());
        // The response carries the scanned code EQ-9 as lescan, and each of the two answers
        // becomes its own form_answers row.
        assertEquals("EQ-9", server.table("maintenance_responses").get(0).getString("lescan"));
        assertEquals(2, server.table("form_answers").size());
    }

    /** A saved draft comes back under "My form" with its answers, and on the page of the manager's saved forms. */
    @Test
    public void saveADraftAndReopenIt() throws Exception {
        MaintenanceFormQuestionActivity form = scanForm(0);
        ((EditText) form.findViewById(R.id.layout_question).findViewById(R.id.edt_answer)).setText("3 bar");
        // Saving a draft finishes the activity synchronously.
        tap(form.findViewById(R.id.btn_save));
        assertTrue(form.isFinishing());

        // open reuses the session stored by scanForm, so the forms page shows at once.
        DashboardFragmentActivity dashboard = open();
        forms(dashboard);
        View forms = page(dashboard).getView();
        // The My form tab lists the saved draft instead of the server's forms.
        tap(forms.findViewById(R.id.my_form));
        ListView list = (ListView) forms.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        MaintenanceFormQuestionActivity draft = Robolectric.buildActivity(MaintenanceFormQuestionActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The questions are built only after the draft loads, and the radio group appearing marks
        // that.
        waitUntil(() -> draft.findViewById(R.id.rg_answer) != null);
        assertEquals("3 bar", ((EditText) draft.findViewById(R.id.edt_answer)).getText().toString());

        // MaintenanceMyFormFragment is a separate page that lists the same single saved form.
        dashboard.setNewPage(new MaintenanceMyFormFragment());
        ListView mine = (ListView) page(dashboard).getView().findViewById(R.id.list);
        assertEquals(1, mine.getAdapter().getCount());
    }

    /** Switching to "My form" while the server's forms are still loading shows the saved forms; back on "New form" they load. */
    @Test
    public void myFormTabWhileTheFormsLoad() throws Exception {
        new SessionManager(app).setMaintenanceManagerID(7);
        DashboardFragmentActivity dashboard = open();
        forms(dashboard);
        // Inside this lock the new page is asserted to be still loading, so the tap on My form
        // happens mid-load.
        synchronized (server) {
            dashboard.setNewPage(new MaintenanceFormFragment());
            View forms = page(dashboard).getView();
            assertEquals(View.VISIBLE, forms.findViewById(R.id.prg_loading).getVisibility());
            tap(forms.findViewById(R.id.my_form));
            // Switching tabs mid-load hides the spinner and shows the list of saved forms.
            assertEquals(View.GONE, forms.findViewById(R.id.prg_loading).getVisibility());
            assertEquals(View.VISIBLE, forms.findViewById(R.id.list).getVisibility());
        }
        // Back on New form after the lock is released, the two server forms load.
        tap(page(dashboard).getView().findViewById(R.id.new_form));
        forms(dashboard);
    }

    /** A child form shows the main form's answers; its filed interventions are listed. */
    @Test
    public void childFormShowsTheMainFormAndTheInterventions() throws Exception {
        // Form 1 starts MaintenanceMainFormActivity, which shows the main form's two questions
        // with their saved answers.
        MaintenanceMainFormActivity main = scanForm(1);
        waitUntil(() -> ((ViewGroup) main.findViewById(R.id.layout_question)).getChildCount() == 2);
        assertEquals("2 bar", ((EditText) main.findViewById(R.id.layout_question).findViewById(R.id.edt_answer)).getText().toString());
        // btn_seeform opens the list of interventions filed under this form.
        tap(main.findViewById(R.id.btn_seeform));
        MaintenanceSeeFormActivity see = Robolectric.buildActivity(MaintenanceSeeFormActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) see.findViewById(R.id.list_child_form);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Boiler repair", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
    }

    /** A form without questions finishes loading: the spinner goes, the form shows, and there is nothing to send. */
    @Test
    public void formWithoutQuestionsFinishesLoading() throws Exception {
        // Removes every question with FormId 21, which the test then expects form 0 to show as
        // empty.
        server.table("PlaceApplicationFormQuestion").removeIf(question -> "21".equals(question.optString("FormId")));
        MaintenanceFormQuestionActivity form = launchForm(0);
        waitUntil(() -> form.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.btn_submit).getVisibility());
    }

    /** The server's forms, once the forms page has them. */
    private static ListView forms(DashboardFragmentActivity dashboard) throws Exception {
        // Waiting for exactly two rows ties callers to the data set's two forms; any other count
        // never satisfies the wait.
        waitUntil(() -> page(dashboard) instanceof MaintenanceFormFragment);
        ListView list = (ListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    /** Logs in with a stored session, picks form n of the list and scans equipment EQ-9. */
    private <A extends Activity> A scanForm(int n) throws Exception {
        A activity = launchForm(n);
        // Only the question activity waits for its radio group; the main-form test awaits its own
        // questions.
        if (activity instanceof MaintenanceFormQuestionActivity)
            waitUntil(() -> activity.findViewById(R.id.rg_answer) != null);
        return activity;
    }

    /** As scanForm, without waiting for the questions. */
    @SuppressWarnings("unchecked")
    private <A extends Activity> A launchForm(int n) throws Exception {
        // Presetting manager id 7 skips the login page.
        new SessionManager(app).setMaintenanceManagerID(7);
        DashboardFragmentActivity dashboard = open();
        forms(dashboard).performItemClick(null, n, n);
        // Clicking a form starts the scanner for a result, and that intent is popped so a result
        // can be fed back to it.
        Intent scan = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // The scanned code goes under the extra "data"; on receiving it, the dashboard starts the
        // form activity read below.
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "EQ-9"));
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // The class comes from the started intent, so the unchecked cast to A holds only when the
        // caller expects the matching screen.
        return Robolectric.buildActivity((Class<A>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }
}
