/*
 * Robolectric tests of the CRM audit section. Its single project's forms page lists forms to fill
 * and responses to validate, and a form to fill opens by scanning a code once the camera
 * permission is granted. Tests reach a form through auditForms and scannedForm, then submit, save
 * or validate it and read the server tables written, such as AuditFormSave, AuditFormTextSave,
 * AuditFormItemSave and AuditFormEnd. Submitting sends the form at once, while saving keeps it on
 * the device until the drawer's refresh.
 */
package com.pribedor.placeapp.fragments.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.activities.ExportFilePPTActivity;
import com.pribedor.placeapp.activities.crm.FormPPQuestionsActivity;
import com.pribedor.placeapp.activities.crm.FormQuestionsActivity;
import com.pribedor.placeapp.controls.db.crm.AuditFormTableAdapter;
import com.sollatra.cemacsf.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CRMAuditTest extends CRMTestCase {

    /** An audit project's response to validate is approved; its QR form to fill is scanned first and needs its required answer, and sent, it reaches the server and leaves the device. */
    @Test
    public void auditFormIsFilledAndSent() throws Exception {
        CRMMainActivity main = mainScreen();
        Fragment forms = auditForms(main);
        // The checks wait until the one response to validate is listed.
        waitUntil(() -> rows(forms.getView().findViewById(R.id.listItem_form_validate)) == 1);
        tap(forms.getView().findViewById(R.id.group_form_validate));
        // The group header is tapped before its row 0.
        tap(row(forms.getView().findViewById(R.id.listItem_form_validate), 0));
        FormQuestionsActivity review = follow(main, FormQuestionsActivity.class);
        type(review, R.id.edt_validate_comment, "Fine");
        // onValidate is called with a null view. The server row must hold ResponseId 500 and
        // Validate "true".
        review.onValidate(null);
        waitUntil(review::isFinishing);
        JSONObject validation = server.table("AuditFormResponseValidate").get(0);
        assertEquals("500", validation.getString("ResponseId"));
        assertEquals("true", validation.getString("Validate"));

        // With CAMERA granted, tapping a form goes on to the scan, whose intent carries mode 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(forms.getView().findViewById(R.id.group_form));
        tap(row(forms.getView().findViewById(R.id.listItem_form), 0));
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(1, scan.getIntExtra("mode", 0));
        // The scanned code SHOP-1 is returned as "data" and is later sent as the form's "scan"
        // field.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "SHOP-1"));
        FormQuestionsActivity form = follow(main, FormQuestionsActivity.class);
        // The question views are built later, so the test waits for the answer field to exist.
        waitUntil(() -> form.findViewById(R.id.edt_answer) != null);

        form.onSubmit(null);
        // Submitting with the required answer empty shows this toast and does not finish the form.
        assertEquals("Please complete all field", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_answer)).setText("Clean floors");
        form.onSubmit(null);
        waitUntil(form::isFinishing);
        assertEquals("80", server.table("AuditFormSave").get(0).getString("FormId"));
        assertEquals("SHOP-1", server.table("AuditFormSave").get(0).getString("scan"));
        assertEquals("Clean floors", server.table("AuditFormTextSave").get(0).getString("MyResponse"));
        // A complete submit sends the header for FormId 80 with scan SHOP-1, the text answer and a
        // single end record.
        assertEquals(1, server.table("AuditFormEnd").size());
        assertEquals("Window display", AuditFormTableAdapter.getInstance(app).getAll().get(0).getTitle());
    }

    /** A drop-down question's preselected choice is sent once with the form. */
    @Test
    public void dropDownChoiceIsSentOnce() throws Exception {
        // A drop-down question 95 of type DL on form 80, with items 96 Clean and 97 Dirty, is
        // added before the main screen loads.
        server.table("AuditFormQuestion").add(new JSONObject().put("FormId", "80").put("AppFormQuestId", "95").put("AppFormQuestTypeId", "DL")
                .put("AppFormQuestTitle", "Floor").put("AppFormQuestChildType", "0").put("AppFormQuestIsObli", "false")
                .put("AppFormQuestPhotoSize", "0").put("AppFormCategory", "IT"));
        for (String[] item : new String[][]{{"96", "Clean"}, {"97", "Dirty"}}) {
            server.table("AuditFormQuestionItem").add(new JSONObject().put("FormId", "80").put("AppFormQItemId", item[0])
                    .put("AppFormQuestId", "95").put("AppFormQItemText", item[1]));
        }
        CRMMainActivity main = mainScreen();
        FormQuestionsActivity form = scannedForm(main, "SHOP-1");
        ((EditText) form.findViewById(R.id.edt_answer)).setText("Clean floors");
        form.onSubmit(null);
        waitUntil(form::isFinishing);
        assertEquals(1, server.table("AuditFormItemSave").size());
        // Exactly one item row is sent, for the preselected first item 96. A second row would mean
        // the choice had been sent twice.
        assertEquals("96", server.table("AuditFormItemSave").get(0).getString("ItemId"));
    }

    /** A slide (PP) form opens its own screen; once its required answer is given, it goes to the slide export. */
    @Test
    public void slideFormGoesToTheExport() throws Exception {
        CRMMainActivity main = mainScreen();
        Fragment forms = auditForms(main);
        // Row 1 is the slide form, and it opens its own screen without any scan.
        tap(row(forms.getView().findViewById(R.id.listItem_form), 1));
        FormPPQuestionsActivity form = follow(main, FormPPQuestionsActivity.class);
        waitUntil(() -> form.findViewById(R.id.edt_answer) != null);
        form.onSave(null);
        // Saving with the theme empty is refused with this alert.
        assertEquals("Please enter Theme", alert());
        ((EditText) form.findViewById(R.id.edt_answer)).setText("Winter");
        form.onSave(null);
        Intent export = shadowOf(form).getNextStartedActivity();
        assertEquals(ExportFilePPTActivity.class.getName(), export.getComponent().getClassName());
        // With the theme given, saving starts ExportFilePPTActivity with is_crm set to true.
        assertTrue(export.getBooleanExtra("is_crm", false));
    }

    /** A form only saved waits on the device with status 1; the drawer's refresh sends it. */
    @Test
    public void savedFormIsSentBySync() throws Exception {
        CRMMainActivity main = mainScreen();
        FormQuestionsActivity form = scannedForm(main, "SHOP-2");
        ((EditText) form.findViewById(R.id.edt_answer)).setText("Dusty shelves");
        form.onSave(form.findViewById(R.id.btn_save));
        // onSave is given the save button. The form finishes at once, is stored with status 1, and
        // nothing reaches AuditFormSave.
        assertTrue(form.isFinishing());
        assertEquals(1, AuditFormTableAdapter.getInstance(app).getByStatus(1).size());
        assertTrue(server.table("AuditFormSave").isEmpty());

        main.onRefresh(null);
        // The sync starts with onRefresh(null), and the checks wait until TasksFragment is back in
        // frame_main.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof TasksFragment);
        assertEquals("80", server.table("AuditFormSave").get(0).getString("FormId"));
        assertEquals("Dusty shelves", server.table("AuditFormTextSave").get(0).getString("MyResponse"));
    }

    /** Recreated as on a rotation, the audit project's forms page still shows the project and its forms. */
    @Test
    public void auditFormsSurviveRecreation() throws Exception {
        CRMMainActivity main = mainScreen();
        auditForms(main);
        // Views must be read from the recreated instance, not from main.
        CRMMainActivity again = recreated(main);
        idle();
        Fragment forms = again.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        // Both forms must be listed again after the recreation.
        waitUntil(() -> rows(forms.getView().findViewById(R.id.listItem_form)) == 2);
        assertEquals("Shop audit", ((TextView) again.findViewById(R.id.nav_title)).getText().toString());
    }

    /** The project's first form to fill, opened by scanning the given code, once its question is shown. */
    private static FormQuestionsActivity scannedForm(CRMMainActivity main, String code) throws Exception {
        Fragment forms = auditForms(main);
        // The permission is granted here as well, so the helper works even when it runs first in a
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(row(forms.getView().findViewById(R.id.listItem_form), 0));
        Intent scan = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", code));
        FormQuestionsActivity form = follow(main, FormQuestionsActivity.class);
        waitUntil(() -> form.findViewById(R.id.edt_answer) != null);
        return form;
    }

    /** The audit section's one project, opened from the drawer: its forms page, once both forms are listed. */
    private static Fragment auditForms(CRMMainActivity main) throws Exception {
        // Drawer item 5 opens the audit projects list, and the test waits until its one project is
        // shown.
        Fragment projects = drawer(main, 5);
        waitUntil(() -> rows(projects.getView().findViewById(R.id.listItem)) == 1);
        tap(row(projects.getView().findViewById(R.id.listItem), 0));
        // The looper is idled so the forms page replaces the list in frame_main before it is read.
        idle();
        Fragment forms = main.getSupportFragmentManager().findFragmentById(R.id.frame_main);
        waitUntil(() -> rows(forms.getView().findViewById(R.id.listItem_form)) == 2);
        return forms;
    }
}
