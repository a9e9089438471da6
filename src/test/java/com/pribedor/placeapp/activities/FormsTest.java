/*
 * Runs the forms module end to end under Robolectric against the forms.json data set. Each test
 * opens the dashboard on the forms section through newForms and starts form screens from the
 * intents it fires. It fills widgets by tapping and setting text, then checks the rows the fake
 * server records. The helpers share the dashboard field that newForms sets, so newForms must run
 * before open or myForms. Some tests add questions or items to server tables before a form opens,
 * which changes the child counts the waits expect. The review test also starts a fake FTP server
 * on port 21 so that an upload can succeed.
 */
package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribedor.placeapp.fragments.FormFragment;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class FormsTest extends DashboardTestCase {

    /**
     * Set again by each newForms call; open, myForms and the result checks read this latest
     * dashboard.
     */
    private DashboardFragmentActivity dashboard;

    @Override
    protected String dataSet() {
        // Overrides the base data set so the server serves the forms fixtures.
        return "forms.json";
    }

    /** The new-form tab lists the forms; NF opens the questions, QF scans first, RF reads a tag first, PP opens the PP screen. */
    @Test
    public void formsHomeOpensEachFormType() throws Exception {
        // The four forms are listed in the order Visit (questions), Badge (scan), Tag (tag read)
        // and Slides (PP), which are the positions 0 to 3 used below.
        ListView forms = newForms();
        assertEquals("Visit", ((Form) forms.getAdapter().getItem(0)).getTitle());
        // Forms opened directly carry no scan result, hence null.
        assertForm(open(forms, 0), FormQuestionsActivity.class, "Visit", null);
        assertForm(open(forms, 3), FormPPQuestionsActivity.class, "Slides", null);

        // The scan form does not open its questions at once: it first starts ScannerActivity with
        // mode 1.
        Intent scan = open(forms, 1);
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, scan.getIntExtra("mode", 0));
        // Feeding the scanner result back makes the dashboard start the questions, with the
        // scanned text as the form's scan result.
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "QR-7"));
        assertForm(shadowOf(dashboard).getNextStartedActivity(), FormQuestionsActivity.class, "Badge", "QR-7");

        Intent rfid = open(forms, 2);
        assertEquals(RFIDReaderActivity.class.getName(), rfid.getComponent().getClassName());
        // The tag reader starts with is_return true, and its result comes back as a broadcast
        // carrying the tag under result, not as an activity result.
        assertTrue(rfid.getBooleanExtra("is_return", false));
        app.sendBroadcast(new Intent("com.sollatra.cemacsf.RFID.Result").putExtra("result", "TAG-9"));
        // Idling delivers the broadcast to its receiver before the next started activity is read.
        idle();
        assertForm(shadowOf(dashboard).getNextStartedActivity(), FormQuestionsActivity.class, "Tag", "TAG-9");
    }

    /**
     * Filling and sending: an empty required field is refused; then text, a radio item showing its
     * linked question, two checked items (the second showing its own), a picked photo and a drawing go out after the response
     * is opened, and the form joins the device's sent forms.
     */
    @Test
    public void formIsFilledAndSent() throws Exception {
        // Builds the questions screen from the intent the list fired for Visit.
        FormQuestionsActivity activity = Robolectric.buildActivity(FormQuestionsActivity.class, open(newForms(), 0)).setup().get();
        LinearLayout questions = (LinearLayout) activity.findViewById(R.id.layout_question);
        // Eight children, as the later checks use them: intro, text, radio, a text linked to the
        // radio, checkboxes, a question linked to the second box, a photo and a drawing.
        waitUntil(() -> questions.getChildCount() == 8);
        // Submitting while required fields are empty is refused with a toast and sends nothing.
        tap(activity.findViewById(R.id.btn_submit));
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());

        ((EditText) questions.getChildAt(1).findViewById(R.id.edt_answer)).setText("Ann");
        // The linked question stays hidden until its parent radio item is picked.
        assertEquals(View.GONE, questions.getChildAt(3).getVisibility());
        tap(((RadioGroup) questions.getChildAt(2).findViewById(R.id.rg_answer)).getChildAt(0));
        assertEquals(View.VISIBLE, questions.getChildAt(3).getVisibility());
        ((EditText) questions.getChildAt(3).findViewById(R.id.edt_answer)).setText("May");
        LinearLayout liked = (LinearLayout) questions.getChildAt(4).findViewById(R.id.ln_answer);
        tap(liked.getChildAt(0));
        // Ticking the first box does not show child 5; only the second box is linked to it.
        assertEquals(View.GONE, questions.getChildAt(5).getVisibility());
        tap(liked.getChildAt(1));
        assertEquals(View.VISIBLE, questions.getChildAt(5).getVisibility());
        // The picked photo is read behind a dialog, and waiting for that dialog to close lets the
        // read finish before the drawing is picked.
        pickPicture(activity, questions.getChildAt(6), "photo.jpg");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // For the drawing question, the picked picture goes on to DrawImageActivity, whose result
        // then replaces it.
        Intent draw = pickPicture(activity, questions.getChildAt(7), "plan.jpg");
        assertEquals(DrawImageActivity.class.getName(), draw.getComponent().getClassName());
        // sketch.jpg is what the drawing screen returns, so that name, not plan.jpg, is the one
        // sent.
        shadowOf(activity).receiveResult(draw, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("sketch.jpg"))));

        tap(activity.findViewById(R.id.btn_submit));
        // The activity finishes only after the answers have been posted.
        waitUntil(activity::isFinishing);
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
        // The checks go by row index: 0 is the text, 1 the radio item, 2 the linked text, 4 the
        // second checked item, 5 the photo and 6 the drawing; row 7 is checked only for its
        // response id.
        List<JSONObject> answers = server.table("form_answers");
        assertEquals(8, answers.size());
        assertEquals("Ann", answers.get(0).getString("MyResponse"));
        assertEquals("1021", answers.get(1).getString("ItemId"));
        assertEquals("May", answers.get(2).getString("MyResponse"));
        assertEquals("1042", answers.get(4).getString("ItemId"));
        // The photo travels inline as Base64 of the file bytes, so decoding it gives back the
        // pixels text that picture() wrote.
        assertEquals("pixels", new String(Base64.decode(answers.get(5).getString("thefilecode"), Base64.DEFAULT)));
        // The drawing's row names the file returned by the drawing screen.
        assertEquals("sketch.jpg", answers.get(6).getString("theFile"));
        // Row 0 comes from the data set, whose one sent form is deleted in the next test, so the
        // new send is row 1.
        JSONObject sent = server.table("PlaceApplicationGetMyFormList").get(1);
        assertEquals("Visit", sent.getString("AppFormTitle"));
        // The response id ties the answers to the new form entry.
        assertEquals(sent.getString("AppFormRespId"), answers.get(7).getString("ResponseId"));
    }

    /** A form kept on the device is a draft with a badge; my forms also lists the sent ones, and both can be deleted. */
    @Test
    public void savedAndSentFormsAreListedAndDeleted() throws Exception {
        // Fixes the device id that is used when sent forms are fetched, so the data set's single
        // sent form is listed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        FormQuestionsActivity activity = Robolectric.buildActivity(FormQuestionsActivity.class, open(newForms(), 0)).setup().get();
        LinearLayout questions = (LinearLayout) activity.findViewById(R.id.layout_question);
        waitUntil(() -> questions.getChildCount() == 8);
        ((EditText) questions.getChildAt(1).findViewById(R.id.edt_answer)).setText("Ann");
        // Saving keeps the draft on the device and closes the screen without sending anything.
        tap(activity.findViewById(R.id.btn_save));
        assertEquals("Kept", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Reopening the dashboard rebuilds the forms home, so the badge counts the new draft.
        newForms();
        View home = page(dashboard).getView();
        TextView badge = (TextView) home.findViewById(R.id.tv_myform_notification_count);
        // The badge shows the number of drafts, here the single kept one.
        assertEquals("1", badge.getText().toString());
        ExpandableListView mine = myForms();
        // Group 0 holds drafts and group 1 sent forms; the sent group fills after a server call,
        // so the wait is on that group.
        waitUntil(() -> mine.getExpandableListAdapter() != null && mine.getExpandableListAdapter().getChildrenCount(1) == 1);
        ExpandableListAdapter forms = mine.getExpandableListAdapter();
        assertEquals(1, forms.getChildrenCount(0));

        // Deleting the sent form removes its server row; the draft is then deleted on the device
        // only.
        delete(mine, 1);
        waitUntil(() -> forms.getChildrenCount(1) == 0);
        assertTrue(server.table("PlaceApplicationGetMyFormList").isEmpty());
        delete(mine, 0);
        idle();
        assertEquals(0, forms.getChildrenCount(0));
        // With no drafts left, the badge is hidden rather than showing 0.
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * A sent form opens for review with its answers and exchanges; a reply with a picture goes by
     * FTP (refused while the FTP server is down), then the exchange names the uploaded file.
     */
    @Test
    public void sentFormIsReviewedAndAnsweredWithAFile() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        newForms();
        ExpandableListView mine = myForms();
        waitUntil(() -> mine.getExpandableListAdapter() != null && mine.getExpandableListAdapter().getChildrenCount(1) == 1);
        mine.expandGroup(1);
        // Expanding the group first gives child 0 of group 1 a flat position, which is the row
        // clicked.
        mine.performItemClick(null, mine.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        Intent review = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(FormReviewQuestionsActivity.class.getName(), review.getComponent().getClassName());

        // Builds the review screen from the intent the list fired.
        FormReviewQuestionsActivity activity = Robolectric.buildActivity(FormReviewQuestionsActivity.class, review).setup().get();
        ListView exchanges = (ListView) activity.findViewById(R.id.list_exchange);
        waitUntil(() -> exchanges.getAdapter() != null);
        LinearLayout questions = (LinearLayout) activity.findViewById(R.id.layout_question);
        // The stored answer is shown again in the first question's answer view.
        assertEquals("Bob", ((TextView) questions.getChildAt(1).findViewById(R.id.edt_answer)).getText().toString());
        assertEquals("Any picture?", ((FormExchange) exchanges.getAdapter().getItem(0)).getText());

        ((EditText) activity.findViewById(R.id.edt_exchange_text)).setText("Here");
        // The file button opens a chooser; item 1 starts a picker for result, which is answered
        // with a picture from the cache.
        tap(activity.findViewById(R.id.btn_exchange_file));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("answer.jpg"))));
        // Waits for the picture's loading dialog to close before sending.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(activity.findViewById(R.id.btn_submit));
        // No FTP server runs yet, so the upload fails, a toast reports it and the screen stays
        // open for a second try.
        waitUntil(() -> "Upload fail!".equals(ShadowToast.getTextOfLatestToast()));

        // The account form_uploader with root / must match what the app logs in with, or the
        // second try fails as well.
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(21);
        ftp.addUserAccount(new UserAccount("form_uploader", "FTP_PASSWORD", "/"));
        ftp.setFileSystem(new UnixFakeFileSystem());
        ftp.getFileSystem().add(new DirectoryEntry("/"));
        ftp.start();
        try {
            waitUntil(ftp::isStarted);
            tap(activity.findViewById(R.id.btn_submit));
            waitUntil(activity::isFinishing);
            JSONObject sent = server.table("PlaceApplicationFormExchangeList").get(1);
            assertEquals("Here", sent.getString("AppFormExchText"));
            // The uploaded name is R9_IMG_ followed by digits and .jpg; only the pattern is
            // checked because the digits vary.
            assertTrue(sent.getString("AppFormExchFile").matches("R9_IMG_\\d+\\.jpg"));
            // The same name must exist at the FTP root and hold the picture's bytes.
            FileEntry file = (FileEntry) ftp.getFileSystem().getEntry("/" + sent.getString("AppFormExchFile"));
            assertEquals("pixels", new Scanner(file.createInputStream()).next());
        } finally {
            // Stopping in finally frees port 21 even when an assertion fails.
            ftp.stop();
        }
    }

    /**
     * A PP form is kept as slides: a missing required answer is named; then the export saves a
     * .pptx whose slides hold the header, block and closing answers, and Send mails that file.
     */
    @Test
    public void ppFormIsExportedAsSlides() throws Exception {
        FormPPQuestionsActivity activity = Robolectric.buildActivity(FormPPQuestionsActivity.class, open(newForms(), 3)).setup().get();
        LinearLayout questions = (LinearLayout) activity.findViewById(R.id.layout_question);
        // Four children: a header answer at 0, a block at 1 that wraps its own answers, and the
        // closing Conclusion answer at 3.
        waitUntil(() -> questions.getChildCount() == 4);
        ((EditText) questions.getChildAt(0).findViewById(R.id.edt_answer)).setText("Lyon");
        ((EditText) ((ViewGroup) questions.getChildAt(1)).getChildAt(0).findViewById(R.id.edt_answer)).setText("Door broken");
        // Saving without the required Conclusion shows an alert that names it.
        tap(activity.findViewById(R.id.btn_save));
        assertEquals("Please enter Conclusion", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((EditText) questions.getChildAt(3).findViewById(R.id.edt_answer)).setText("Fix soon");
        // With every required answer filled, saving starts ExportFilePPTActivity.
        tap(activity.findViewById(R.id.btn_save));

        ExportFilePPTActivity export = Robolectric.buildActivity(ExportFilePPTActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The export writes into placeapp under external storage, and the wait expects exactly one
        // file there.
        File folder = new File(Environment.getExternalStorageDirectory(), "placeapp");
        tap(export.findViewById(R.id.btn_download));
        // Waiting for the file and for the dialog to close means the deck is complete before it is
        // unzipped.
        waitUntil(() -> folder.list() != null && folder.list().length == 1 && !ShadowDialog.getLatestDialog().isShowing());
        File deck = folder.listFiles()[0];
        assertTrue(deck.getName().matches("Slides_\\d{14}\\.pptx"));
        StringBuilder slides = new StringBuilder();
        // A .pptx is a zip: the text of every ppt/slides/slideN.xml entry is joined so each answer
        // can be found in any slide.
        try (ZipFile zip = new ZipFile(deck)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (entry.getName().matches("ppt/slides/slide\\d+\\.xml")) {
                    // The \A delimiter makes next() return the whole entry at once.
                    slides.append(new Scanner(zip.getInputStream(entry), "UTF-8").useDelimiter("\\A").next());
                }
            }
        }
        for (String answer : new String[]{"Lyon", "Door broken", "Fix soon"}) {
            assertTrue(answer, slides.toString().contains(answer));
        }
        tap(export.findViewById(R.id.btn_send));
        Intent mail = shadowOf(export).getNextStartedActivity();
        // Send fires ACTION_SENDTO with the saved deck as EXTRA_STREAM.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(deck.getAbsolutePath(), ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /** A form whose questions are all gone still opens: the loading ends on the intro alone. */
    @Test
    public void formWithoutQuestionsStillOpens() throws Exception {
        // Removes every question of form 1, the one opened at position 0, before it opens.
        server.table("PlaceApplicationFormQuestion").removeIf(question -> "1".equals(question.optString("FormId")));
        FormQuestionsActivity activity = Robolectric.buildActivity(FormQuestionsActivity.class, open(newForms(), 0)).setup().get();
        LinearLayout questions = (LinearLayout) activity.findViewById(R.id.layout_question);
        // Only the intro remains; the hidden spinner and visible content show that loading ends
        // even with nothing to load.
        waitUntil(() -> questions.getChildCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
    }

    /**
     * A kept draft opens again with its checked item, beside an unchecked one, and with the one
     * choice that item leaves in a later drop-down, which it shows again after the other box is
     * ticked, its item picked and the box unticked; sending it sends that item once.
     */
    @Test
    public void keptDraftSendsItsCheckedItemOnce() throws Exception {
        // Adds a DL question 108 under question 104, with two items tied to 104's items: Dessert
        // to 1042 and Concert to 1041.
        server.table("PlaceApplicationFormQuestion").add(new JSONObject("{\"FormId\": \"1\", \"AppFormQuestId\": \"108\", \"AppFormQuestTitle\": \"Course\", \"AppFormQuestTypeId\": \"DL\", \"AppFormQuestChildType\": \"2\", \"AppFormQuestIdPere\": \"104\"}"));
        server.table("PlaceApplicationFormQuestionItem").add(new JSONObject("{\"questionId\": \"108\", \"AppFormQItemId\": \"1081\", \"AppFormQItemText\": \"Dessert\", \"AppFormQItemIdPere\": \"1042\"}"));
        server.table("PlaceApplicationFormQuestionItem").add(new JSONObject("{\"questionId\": \"108\", \"AppFormQItemId\": \"1082\", \"AppFormQItemText\": \"Concert\", \"AppFormQItemIdPere\": \"1041\"}"));
        FormQuestionsActivity activity = Robolectric.buildActivity(FormQuestionsActivity.class, open(newForms(), 0)).setup().get();
        LinearLayout questions = (LinearLayout) activity.findViewById(R.id.layout_question);
        // The added question makes nine children, with the drop-down at child 8.
        waitUntil(() -> questions.getChildCount() == 9);
        ((EditText) questions.getChildAt(1).findViewById(R.id.edt_answer)).setText("Ann");
        // Ticks only the second box, item 1042, before keeping the draft.
        tap(((LinearLayout) questions.getChildAt(4).findViewById(R.id.ln_answer)).getChildAt(1));
        tap(activity.findViewById(R.id.btn_save));

        newForms();
        ExpandableListView mine = myForms();
        waitUntil(() -> mine.getExpandableListAdapter() != null && mine.getExpandableListAdapter().getChildrenCount(0) == 1);
        mine.expandGroup(0);
        mine.performItemClick(null, mine.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // Opening the draft restores its answers into a new questions screen.
        FormQuestionsActivity draft = Robolectric.buildActivity(FormQuestionsActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        LinearLayout kept = (LinearLayout) draft.findViewById(R.id.layout_question);
        waitUntil(() -> kept.getChildCount() == 9);
        LinearLayout liked = (LinearLayout) kept.getChildAt(4).findViewById(R.id.ln_answer);
        assertTrue(((CheckBox) liked.getChildAt(1)).isChecked());
        TextView course = (TextView) kept.getChildAt(8).findViewById(R.id.tv_answer);
        // With only 1042 checked, Dessert is the one choice left, and it is shown as the answer.
        assertEquals("Dessert", course.getText().toString());
        tap(liked.getChildAt(0));
        // Tapping the answer's parent row opens the choice list; with both boxes ticked it lists
        // both items, and position 1 is Concert.
        tap((View) course.getParent());
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("Concert", course.getText().toString());
        // Unticking the first box removes Concert, so the drop-down goes back to Dessert.
        tap(liked.getChildAt(0));
        assertEquals("Dessert", course.getText().toString());

        tap(draft.findViewById(R.id.btn_submit));
        waitUntil(draft::isFinishing);
        // Counts the rows naming item 1042; a count of one means the restored checked item was not
        // sent twice.
        long food = server.table("form_answers").stream().filter(answer -> "1042".equals(answer.optString("ItemId"))).count();
        assertEquals(1, food);
    }

    /**
     * In a PP form a checked box is the answer handed to the export, and a drop-down that has no
     * items is shown empty.
     */
    @Test
    public void ppFormKeepsCheckedBoxesBesideAnEmptyDropDown() throws Exception {
        // Adds to form 4 an optional checkbox question 406 with the single item 4061, and an
        // optional drop-down 407 with no items.
        server.table("PlaceApplicationFormQuestion").add(new JSONObject("{\"FormId\": \"4\", \"AppFormQuestId\": \"406\", \"AppFormQuestTitle\": \"Checks\", \"AppFormQuestTypeId\": \"CB\", \"AppFormQuestIsObli\": \"false\", \"AppFormQuestPhotoSize\": \"1\"}"));
        server.table("PlaceApplicationFormQuestion").add(new JSONObject("{\"FormId\": \"4\", \"AppFormQuestId\": \"407\", \"AppFormQuestTitle\": \"Choice\", \"AppFormQuestTypeId\": \"DL\", \"AppFormQuestIsObli\": \"false\", \"AppFormQuestPhotoSize\": \"1\"}"));
        server.table("PlaceApplicationFormQuestionItem").add(new JSONObject("{\"questionId\": \"406\", \"AppFormQItemId\": \"4061\", \"AppFormQItemText\": \"Roof\"}"));
        FormPPQuestionsActivity activity = Robolectric.buildActivity(FormPPQuestionsActivity.class, open(newForms(), 3)).setup().get();
        LinearLayout questions = (LinearLayout) activity.findViewById(R.id.layout_question);
        // Six children, the four from the data set plus the two added, with the checkboxes at
        // child 4.
        waitUntil(() -> questions.getChildCount() == 6);
        ((EditText) questions.getChildAt(3).findViewById(R.id.edt_answer)).setText("Fix soon");
        tap(((LinearLayout) questions.getChildAt(4).findViewById(R.id.ln_answer)).getChildAt(0));
        tap(activity.findViewById(R.id.btn_save));

        // The export intent carries the answered questions as a serializable list under
        // last_questions.
        List<?> last = (List<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("last_questions");
        FormQuestion checks = (FormQuestion) last.stream().filter(question -> "406".equals(((FormQuestion) question).getId())).findFirst().get();
        // The checked box is the only answer of 406, matched by its item id.
        assertEquals(1, checks.getAnswers().size());
        assertEquals("4061", checks.getAnswers().get(0).getId());
    }

    /** Taps the "my forms" tab and lets its page slide in. */
    private ExpandableListView myForms() {
        // The tap goes to the parent view of the tab.
        tap((View) page(dashboard).getView().findViewById(R.id.tab_my_form).getParent());
        // Advancing the clock by a second lets the pager's slide run, and computeScroll then
        // settles it so the second page has a view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewPager) page(dashboard).getView().findViewById(R.id.viewpager)).computeScroll();
        // Child fragment 1 of the forms page is the my-forms page.
        return (ExpandableListView) page(dashboard).getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.list);
    }

    private static void delete(ExpandableListView list, int group) {
        list.expandGroup(group);
        // Laying the list out at 1080 by 2340 creates its rows, so getChildAt can reach the row to
        // delete.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2340);
        // getChildAt counts from the first visible row, hence the subtraction from the flat
        // position.
        View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)) - list.getFirstVisiblePosition());
        tap(row.findViewById(R.id.ic_remove));
        idle();
        // Confirms the deletion alert with its positive button.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private Intent pickPicture(Activity activity, View question, String name) throws Exception {
        tap(question.findViewById(R.id.btn_photo));
        // Item 1 of the chooser starts a picker for result, which is answered with the named cache
        // file as the picked image.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(name))));
        // Returns the activity the pick leads to, such as the drawing screen for a drawing
        // question, or null if the pick starts none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // Writes the bytes of pixels so that later checks can decode or read that text back from
        // what was sent.
        Files.write(file.toPath(), "pixels".getBytes("UTF-8"));
        return file;
    }

    private ListView newForms() throws Exception {
        // Grants CAMERA up front, so the screens that check it find it already granted.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        dashboard = openDashboard();
        // Opens the forms section the way the menu does, using MenuItem.FORM as the section
        // number.
        dashboard.openSection(String.valueOf(MenuItem.FORM));
        Fragment home = page(dashboard);
        assertTrue(home instanceof FormFragment);
        assertEquals("Forms", title(dashboard));
        // Child fragment 0 of the forms page is the new-form tab.
        ListView list = (ListView) home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
        // The data set has four forms, so the list counts as loaded once all four are in.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    private Intent open(ListView forms, int position) {
        // Clicks the row with no view; the dashboard's handler then starts an activity, and its
        // intent is returned.
        forms.performItemClick(null, position, 0);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static void assertForm(Intent intent, Class<?> screen, String title, String scan) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Form form = (Form) intent.getSerializableExtra("form");
        assertEquals(title, form.getTitle());
        // scan is null for forms that need neither a scan nor a tag.
        assertEquals(scan, form.getScanResult());
    }
}
