/*
 * Checks the survey section with the surveys data set. The dashboard lists two surveys. Survey 0
 * opens SurveyQuestionsActivity; once its four rows load, one text answer and one radio answer are
 * given, and submitting sends one participation and three answers to the server. Survey 1 opens
 * SurveyReportQuestionsActivity, where each question row opens a dialog with a list of results,
 * but the intro at row 0 opens none. The helpers share the dashboard field, so open() can read the
 * intent its click started.
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribedor.placeapp.fragments.SurveyFragment;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "surveys.json";
    }

    /** The survey section lists the surveys; a TX, DT and RB answer go out one request each after the participation. */
    @Test
    public void surveyIsAnsweredFromTheSection() throws Exception {
        ListView list = surveys();
        // Row 0 offers "Answer", so it opens the questions; row 1 is the closed survey that opens
        // a report.
        assertEquals("Answer", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_viewresult)).getText());
        // The dashboard does not really launch the activity, so the intent its click started is
        // used to build it here.
        SurveyQuestionsActivity activity = Robolectric.buildActivity(SurveyQuestionsActivity.class, open(list, 0)).setup().get();
        LinearLayout questions = (LinearLayout) activity.findViewById(R.id.layout_question);
        // The questions load asynchronously; the test fills children 1 and 3 and leaves the date
        // question as it is.
        waitUntil(() -> questions.getChildCount() == 4);
        ((EditText) questions.getChildAt(1).findViewById(R.id.edt_answer)).setText("Fine & quiet");
        RadioGroup marks = (RadioGroup) questions.getChildAt(3).findViewById(R.id.rg_answer);
        // The radio button has a generated id, which is why tap names it by toString in its
        // messages.
        tap(marks.getChildAt(1));

        tap(activity.findViewById(R.id.btn_submit));
        waitUntil(activity::isFinishing);
        assertEquals(1, server.table("PlaceApplicationSurveyParticipate").size());
        List<JSONObject> answers = server.table("survey_answers");
        assertEquals(3, answers.size());
        assertEquals("Fine & quiet", answers.get(0).getString("MyResponse"));
        // The date answer must be sent with date, time and a UTC offset, either "+02:00" or
        // "+0200" style; the pattern accepts both.
        assertTrue(answers.get(1).getString("MyResponse").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:?\\d\\d"));
        assertEquals("132", answers.get(2).getString("ItemId"));
        // Picking child 1 of the group is expected to send ResponseId "1" for item "132".
        assertEquals("1", answers.get(2).getString("ResponseId"));
    }

    /** A closed survey opens its report: text answers, dates in order and item counts, each in a dialog. */
    @Test
    public void closedSurveyShowsItsReport() throws Exception {
        ListView list = surveys();
        SurveyReportQuestionsActivity activity = Robolectric.buildActivity(SurveyReportQuestionsActivity.class, open(list, 1)).setup().get();
        ListView questions = (ListView) activity.findViewById(R.id.list_question);
        // The adapter is set only after the report loads, so it is checked for null before its
        // count is read.
        waitUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 4);

        // Row 1's dialog lists two text answers.
        assertEquals(2, report(questions, 1).getCount());
        ListAdapter dates = report(questions, 2);
        // Column text2 of a row holds its number; the first date row shows "5".
        assertEquals("5", ((TextView) dates.getView(0, null, questions).findViewById(android.R.id.text2)).getText());
        ListAdapter items = report(questions, 3);
        assertEquals("Food", ((TextView) items.getView(0, null, questions).findViewById(android.R.id.text1)).getText());
        assertEquals("7", ((TextView) items.getView(0, null, questions).findViewById(android.R.id.text2)).getText());
    }

    /** Tapping the intro above a report's questions opens no report. */
    @Test
    public void reportIntroOpensNoReport() throws Exception {
        SurveyReportQuestionsActivity activity = Robolectric.buildActivity(SurveyReportQuestionsActivity.class, open(surveys(), 1)).setup().get();
        ListView questions = (ListView) activity.findViewById(R.id.list_question);
        waitUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 4);
        // Position 0 is the intro above the questions.
        questions.performItemClick(null, 0, 0);
        // Runs pending main-looper tasks, so a dialog the click posted would show before the null
        // check.
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Set by surveys() and read by open(), so open() works only after surveys() has run in the
     * same test.
     */
    private DashboardFragmentActivity dashboard;

    private ListView surveys() throws Exception {
        dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.QUESTION));
        assertTrue(page(dashboard) instanceof SurveyFragment);
        assertEquals("Surveys", title(dashboard));
        ListView list = (ListView) page(dashboard).getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    private Intent open(ListView list, int position) {
        // The same id, 0, is passed for every position, since only the position is needed; the
        // started intent is then taken from the dashboard.
        list.performItemClick(null, position, 0);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static ListAdapter report(ListView questions, int position) throws Exception {
        questions.performItemClick(null, position, 0);
        // The report dialog appears after its data loads, so the test waits until it is showing.
        // It is then dismissed to leave the screen clear, and its list adapter is still read
        // afterwards.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return dialog.getListView().getAdapter();
    }
}
