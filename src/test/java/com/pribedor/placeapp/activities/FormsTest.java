package com.pribedor.placeapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.pribedor.placeapp.fragments.FormFragment;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormsTest extends DashboardTestCase {

    private DashboardFragmentActivity dashboard;

    @Override
    protected String dataSet() {
        return "forms.json";
    }

    /** The new-form tab lists the forms; NF opens the questions, QF scans first, RF reads a tag first, PP opens the PP screen. */
    @Test
    public void formsHomeOpensEachFormType() throws Exception {
        ListView forms = newForms();
        assertEquals("Visit", ((Form) forms.getAdapter().getItem(0)).getTitle());
        assertForm(open(forms, 0), FormQuestionsActivity.class, "Visit", null);
        assertForm(open(forms, 3), FormPPQuestionsActivity.class, "Slides", null);

        Intent scan = open(forms, 1);
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, scan.getIntExtra("mode", 0));
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("data", "QR-7"));
        assertForm(shadowOf(dashboard).getNextStartedActivity(), FormQuestionsActivity.class, "Badge", "QR-7");

        Intent rfid = open(forms, 2);
        assertEquals(RFIDReaderActivity.class.getName(), rfid.getComponent().getClassName());
        assertTrue(rfid.getBooleanExtra("is_return", false));
        app.sendBroadcast(new Intent("com.sollatra.cemacsf.RFID.Result").putExtra("result", "TAG-9"));
        idle();
        assertForm(shadowOf(dashboard).getNextStartedActivity(), FormQuestionsActivity.class, "Tag", "TAG-9");
    }

    private ListView newForms() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.FORM));
        Fragment home = page(dashboard);
        assertTrue(home instanceof FormFragment);
        assertEquals("Forms", title(dashboard));
        ListView list = (ListView) home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return list;
    }

    private Intent open(ListView forms, int position) {
        forms.performItemClick(null, position, 0);
        return shadowOf(dashboard).getNextStartedActivity();
    }

    private static void assertForm(Intent intent, Class<?> screen, String title, String scan) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Form form = (Form) intent.getSerializableExtra("form");
        assertEquals(title, form.getTitle());
        assertEquals(scan, form.getScanResult());
    }
}
