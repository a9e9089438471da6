/*
 * Drives the group intranet's forms tab (index 1) and surveys tab (index 7) with Robolectric. Each
 * test opens a group dashboard and waits for the tab's expandable list to get its adapter. It then
 * clicks a child row, turns the intent that click started into a running activity, works the
 * question views and checks what the test server's tables received. Question widgets are reached
 * by their position in the layout_question container, so the assertions depend on the order in
 * which the data set's questions are inflated. Anything that completes asynchronously is awaited
 * with waitUntil rather than asserted at once.
 */
package com.pribedor.placeapp.fragments.intranet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.GroupFormQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsActivity;
import com.pribedor.placeapp.activities.intranet.GroupSurveyQuestionsReportActivity;
import com.pribedor.placeapp.objects.Form;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * openGroup, tab, tap, waitUntil and server are not declared here or statically imported, so they
 * are inherited from IntranetTestCase.
 */
@RunWith(RobolectricTestRunner.class)
public class IntranetGroupFormsTest extends IntranetTestCase {

    /** New, mine and managed forms; a filled form saved as a draft joins mine; submitted, its answers are sent. */
    @Test
    public void fillSaveDraftAndSubmit() throws Exception {
        GroupDashboardActivity group = openGroup();
        // Index 1 is the forms tab; the no-questions test pairs the same index with
        // GroupFormQuestionsActivity.
        Fragment forms = tab(group, 1);
        ExpandableListView list = (ExpandableListView) forms.getView().findViewById(R.id.list);
        // The list gets its adapter only once loading ends, so the adapter is awaited as non-null
        // before it is read.
        waitUntil(() -> list.getExpandableListAdapter() != null);
        // Group 1 holds the user's own forms and starts with a single entry, before any draft is
        // saved.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        GroupFormQuestionsActivity form = open(group, list, 0, 0, GroupFormQuestionsActivity.class);
        ViewGroup questions = (ViewGroup) form.findViewById(R.id.layout_question);
        // The form has two questions: child 0 holds a text field and child 1 holds a row of
        // checkboxes under ln_answer.
        waitUntil(() -> questions.getChildCount() == 2);
        ((EditText) questions.getChildAt(0).findViewById(R.id.edt_answer)).setText("Holiday");
        ((CheckBox) ((ViewGroup) questions.getChildAt(1).findViewById(R.id.ln_answer)).getChildAt(0)).setChecked(true);
        // Saving a draft finishes the activity synchronously, so isFinishing is asserted without
        // waiting.
        tap(form.findViewById(R.id.btn_save));
        assertTrue(form.isFinishing());
        // Calling onResume by hand triggers the reload that makes the saved draft appear, raising
        // group 1 from one form to two.
        forms.onResume();
        waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(1) == 2);

        // The same new form is opened and filled again, this time to be submitted rather than
        // saved.
        form = open(group, list, 0, 0, GroupFormQuestionsActivity.class);
        ViewGroup again = (ViewGroup) form.findViewById(R.id.layout_question);
        waitUntil(() -> again.getChildCount() == 2);
        ((EditText) again.getChildAt(0).findViewById(R.id.edt_answer)).setText("Holiday");
        ((CheckBox) ((ViewGroup) again.getChildAt(1).findViewById(R.id.ln_answer)).getChildAt(0)).setChecked(true);
        // Unlike saving, submitting finishes only after the server replies, hence the wait.
        tap(form.findViewById(R.id.btn_submit));
        waitUntil(form::isFinishing);
        assertEquals("form_end", ShadowToast.getTextOfLatestToast());
        // The text answer is stored in IntranetFormTextSave and the checked first option in
        // IntranetFormItemSave, where it is recorded as item 5.
        assertEquals("Holiday", server.table("IntranetFormTextSave").get(0).getString("MyResponse"));
        assertEquals("5", server.table("IntranetFormItemSave").get(0).getString("ItemId"));
    }

    /** A managed response is read-only with its answers and exchange thread (a row shows its message, no file link); the manager posts an exchange, then closes it. */
    @Test
    public void viewResponseExchangeAndClose() throws Exception {
        GroupDashboardActivity group = openGroup();
        Fragment forms = tab(group, 1);
        ExpandableListView list = (ExpandableListView) forms.getView().findViewById(R.id.list);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        // Group 2 lists managed responses, and its first row opens one in the manager's view.
        GroupFormQuestionsActivity form = open(group, list, 2, 0, GroupFormQuestionsActivity.class);
        ListView exchanges = (ListView) form.findViewById(R.id.list_exchange);
        // The exchange thread loads asynchronously and starts with one message.
        waitUntil(() -> exchanges.getAdapter() != null && exchanges.getAdapter().getCount() == 1);
        // Calling getView on the adapter inflates row 0 without laying out the ListView.
        View row = exchanges.getAdapter().getView(0, null, exchanges);
        TextView text = (TextView) row.findViewById(R.id.tv_exchange_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("Any news?", text.getText().toString());
        // A message-only exchange hides its file link.
        assertEquals(View.GONE, row.findViewById(R.id.tv_exchange_file).getVisibility());
        ViewGroup questions = (ViewGroup) form.findViewById(R.id.layout_question);
        EditText reason = (EditText) questions.getChildAt(0).findViewById(R.id.edt_answer);
        assertEquals("Family", reason.getText().toString());
        // The saved answer is shown but disabled, so the manager cannot change the response.
        assertFalse(reason.isEnabled());
        ViewGroup kinds = (ViewGroup) questions.getChildAt(1).findViewById(R.id.ln_answer);
        // The response chose the second option, so only that checkbox is checked.
        assertFalse(((CheckBox) kinds.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) kinds.getChildAt(1)).isChecked());

        ((EditText) form.findViewById(R.id.edt_exchange_text)).setText("Approved");
        // In this view btn_submit posts the exchange text, not form answers.
        tap(form.findViewById(R.id.btn_submit));
        waitUntil(() -> exchanges.getAdapter().getCount() == 2);
        // Row 1 is the new message appended after the existing one; AppIsClient "false" marks it
        // as posted from the managing side.
        JSONObject posted = server.table("IntranetFormExchangeList").get(1);
        assertEquals("false", posted.getString("AppIsClient"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_close).getVisibility());
        tap(form.findViewById(R.id.btn_close));
        waitUntil(form::isFinishing);
        // Closing writes status "2" onto the managed response before the form finishes.
        assertEquals("2", server.table("IntranetManageFormList").get(0).getString("IntraFormRespStatut"));
    }

    /** A form or a survey without questions finishes loading: the spinner goes, it shows, and there is nothing to send. */
    @Test
    public void formAndSurveyWithoutQuestionsFinishLoading() throws Exception {
        // Emptying both question tables gives every form and survey zero questions.
        server.table("IntranetFormQuestion").clear();
        server.table("IntranetGroupeSurveyGetQuestion").clear();
        GroupDashboardActivity group = openGroup();
        // Forms come from tab 1 and surveys from tab 7, and both must end loading the same way.
        for (int tab : new int[]{1, 7}) {
            ExpandableListView list = (ExpandableListView) tab(group, tab).getView().findViewById(R.id.list);
            waitUntil(() -> list.getExpandableListAdapter() != null);
            Class<? extends Activity> type = tab == 1 ? GroupFormQuestionsActivity.class : GroupSurveyQuestionsActivity.class;
            Activity form = open(group, list, 0, 0, type);
            // The spinner going away shows that loading completed even though the question list
            // was empty.
            waitUntil(() -> form.findViewById(R.id.progressbar).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, form.findViewById(R.id.layout_content).getVisibility());
            // With nothing to answer, the submit button stays hidden.
            assertEquals(View.GONE, form.findViewById(R.id.btn_submit).getVisibility());
        }
    }

    /** Surveys to answer and with results; an answer with a choice and a text is sent whole; the results count it. */
    @Test
    public void answerSurveyThenSeeResults() throws Exception {
        GroupDashboardActivity group = openGroup();
        Fragment surveys = tab(group, 7);
        ExpandableListView list = (ExpandableListView) surveys.getView().findViewById(R.id.list);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        // Group 1, the surveys with results, starts with one entry.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        GroupSurveyQuestionsActivity survey = open(group, list, 0, 0, GroupSurveyQuestionsActivity.class);
        ViewGroup questions = (ViewGroup) survey.findViewById(R.id.layout_question);
        waitUntil(() -> questions.getChildCount() == 2);
        // Question 0 is a radio group; checking child 1 picks the option that the report later
        // shows as Park.
        RadioGroup where = (RadioGroup) questions.getChildAt(0).findViewById(R.id.rg_answer);
        ((RadioButton) where.getChildAt(1)).setChecked(true);
        ((EditText) questions.getChildAt(1).findViewById(R.id.edt_answer)).setText("Sunny");
        tap(survey.findViewById(R.id.btn_submit));
        waitUntil(survey::isFinishing);
        // The survey's text answer is saved through the same IntranetFormTextSave table that forms
        // use.
        assertEquals("Sunny", server.table("IntranetFormTextSave").get(0).getString("MyResponse"));

        // Group 1, row 0 opens the results of the survey just answered.
        GroupSurveyQuestionsReportActivity report = open(group, list, 1, 0, GroupSurveyQuestionsReportActivity.class);
        ViewGroup results = (ViewGroup) report.findViewById(R.id.layout_question);
        waitUntil(() -> results.getChildCount() == 2);
        ListView answers = (ListView) results.getChildAt(0).findViewById(R.id.list_answer);
        // Row 1 of the first question's results is Park, and its count of 1 is the single answer
        // just sent.
        View park = answers.getAdapter().getView(1, null, answers);
        assertEquals("Park", ((TextView) park.findViewById(R.id.tv_answer)).getText().toString());
        assertEquals("1", ((TextView) park.findViewById(R.id.tv_count)).getText().toString());
    }

    /** A survey opened with its response id shows its saved answers, read-only. */
    @Test
    public void answeredSurveyShowsItsAnswers() throws Exception {
        // Two saved answers are stored for response 93: question 9 picks item 96, and question 10
        // holds the text Shade, each with its type code as the data set uses it.
        server.table("IntranetFormResponseListQuestion").add(new JSONObject().put("ResponseId", "93").put("IntraFormQuestId", "9")
                .put("IntraFormQuestTypeId", "RB").put("IntraFormQItemId", "96"));
        server.table("IntranetFormResponseListQuestion").add(new JSONObject().put("ResponseId", "93").put("IntraFormQuestId", "10")
                .put("IntraFormQuestTypeId", "TX").put("IntraFormRespText", "Shade"));
        GroupDashboardActivity group = openGroup();
        ExpandableListView list = (ExpandableListView) tab(group, 7).getView().findViewById(R.id.list);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        // The click is made by hand, instead of through open, because the survey inside the
        // started intent must be changed before the activity is built.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        Intent intent = shadowOf(group).getNextStartedActivity();
        Form answered = (Form) intent.getSerializableExtra("survey");
        // With a response id set, the survey loads that response's answers instead of a blank
        // form.
        answered.setResponseId("93");
        GroupSurveyQuestionsActivity survey = Robolectric.buildActivity(GroupSurveyQuestionsActivity.class,
                intent.putExtra("survey", answered)).setup().get();
        ViewGroup questions = (ViewGroup) survey.findViewById(R.id.layout_question);
        waitUntil(() -> questions.getChildCount() == 2);
        assertEquals(View.GONE, survey.findViewById(R.id.progressbar).getVisibility());
        // Item 96 is the second radio option; the saved answer checks it, and the read-only view
        // disables it.
        RadioButton park = (RadioButton) ((RadioGroup) questions.getChildAt(0).findViewById(R.id.rg_answer)).getChildAt(1);
        assertTrue(park.isChecked());
        assertFalse(park.isEnabled());
        assertEquals("Shade", ((EditText) questions.getChildAt(1).findViewById(R.id.edt_answer)).getText().toString());
    }

    /**
     * Clicks one child row, consumes the intent the dashboard started and runs that activity
     * through setup to resumed. The class built is the type passed in, not one read from the
     * intent, so a mismatched type would build the wrong screen with the intent's extras.
     */
    private static <T extends android.app.Activity> T open(GroupDashboardActivity group, ExpandableListView list, int section, int row,
                                                          Class<T> type) {
        list.getExpandableListAdapter().getChildView(section, row, false, null, list).performClick();
        return Robolectric.buildActivity(type, shadowOf(group).getNextStartedActivity()).setup().get();
    }
}
