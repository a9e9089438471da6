/*
 * Tests the badge, QR code and barcode sections, each of which starts ScannerActivity and acts on
 * the code it returns. scan stands in for the scanner: it taps the scan button, checks the started
 * scanner intent and its mode, then answers RESULT_OK with the code under data. A badge code is
 * looked up and opens a contact screen, a QR code holding a URL opens BrowserActivity, and a
 * barcode is only shown as text.
 */
package com.pribedor.placeapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.ScanContactDetailActivity;
import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "content2_i10.json";
    }

    /**
     * A scanned badge is looked up (PlaceAppScanContact) and shown as a contact that can be added
     * to the phone's contacts; an unknown badge gives a message.
     */
    @Test
    public void scannedBadgeBecomesAContact() throws Exception {
        DashboardFragmentActivity dashboard = open(MenuItem.SCAN_CONTACT);
        // A code the lookup does not know leaves the message in the result text.
        scan(dashboard, 1, "UNKNOWN");
        TextView result = (TextView) dashboard.findViewById(R.id.tv_result);
        waitUntil(() -> "Unknown code".equals(result.getText().toString()));

        scan(dashboard, 1, "BADGE-1");
        // The detail screen starts only after the lookup answers, so the test waits for a queued
        // intent. peek leaves that intent in place for the get on the next line.
        waitUntil(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ScanContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        ScanContactDetailActivity contact = Robolectric.buildActivity(ScanContactDetailActivity.class, detail).setup().get();
        assertEquals("Gina Hart", ((TextView) contact.findViewById(R.id.tv_contact_name)).getText().toString());
        assertEquals("29200 Brest", ((TextView) contact.findViewById(R.id.tv_contact_city)).getText().toString());
        // Add builds an ACTION_INSERT carrying the contact's name and phone, leaving the contacts
        // app to save it.
        tap(contact.findViewById(R.id.btn_add));
        Intent insert = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Gina Hart", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0607080910", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /**
     * The QR reader asks for the camera first and scans once it is granted; it opens a URL in the
     * browser and only shows other text; the barcode reader asks for 1D codes.
     */
    @Test
    public void readerOpensUrlsAndShowsText() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.QRCODE));
        page(dashboard);
        tap(dashboard.findViewById(R.id.btn_scan));
        // The camera is not granted yet, so the tap requests it with request code 10 instead of
        // starting the scanner.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(dashboard).getNextStartedActivity().getAction());
        assertEquals(10, shadowOf(dashboard).getLastRequestedPermission().requestCode);
        // The grant plus a manual onRequestPermissionsResult call stand for the user's answer;
        // only after this does the scanner start.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        dashboard.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ScannerActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Mode 1 is expected for QR codes and mode 2 for barcodes below.
        scan(dashboard, 1, "https://example.org/offer");
        Intent browser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/offer", browser.getStringExtra("_url"));

        dashboard.openSection(String.valueOf(MenuItem.BAR_CODE));
        page(dashboard);
        scan(dashboard, 2, "3017620422003");
        assertEquals("3017620422003", ((TextView) dashboard.findViewById(R.id.tv_result)).getText().toString());
        // No activity is started: barcode text is shown, not opened.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    private DashboardFragmentActivity open(int section) throws Exception {
        // The camera is granted before the dashboard opens, so the section can start the scanner
        // without the permission request seen in the QR test.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(section));
        page(dashboard);
        return dashboard;
    }

    /** Taps the scan button and answers the scanner as it does once it has read a code. */
    private static void scan(DashboardFragmentActivity dashboard, int mode, String code) {
        tap(dashboard.findViewById(R.id.btn_scan));
        Intent scanner = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // getIntExtra falls back to 0, so a scanner started with no mode fails this check for both
        // 1 and 2.
        assertEquals(mode, scanner.getIntExtra("mode", 0));
        // RESULT_OK with the code under the data extra is the answer the sections read.
        shadowOf(dashboard).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("data", code));
        idle();
    }
}
