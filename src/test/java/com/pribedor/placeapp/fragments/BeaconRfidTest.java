/*
 * Robolectric tests for the dashboard's iBeacon and RFID sections. Each test sets the shadow
 * Bluetooth state and permissions, opens a section through openSection, then feeds in scan
 * callbacks, activity results or NFC tag intents and checks the views, toasts and broadcasts that
 * follow. The helpers beacon and tag build the scan results and tag intents by hand. rfidResult
 * registers a receiver that fills a one-element array when the reader broadcasts, so each test has
 * to call it before any reader can send.
 */
package com.pribedor.placeapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.DashboardTestCase;
import com.pribedor.placeapp.activities.RFIDReaderActivity;
import com.pribedor.placeapp.objects.MenuItem;
import com.sollatra.cemacsf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeaconRfidTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        // Every test class in this document returns this same data set name.
        return "content2_i10.json";
    }

    /** The iBeacon section shows its scanning part once Bluetooth is on; a refusal to turn it on gives a message. */
    @Test
    public void beaconScanWaitsForBluetooth() throws Exception {
        // Both beacon tests declare BLE present. They differ in the adapter's enabled state, which
        // is what this test follows through the scanning layout.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With Bluetooth off, opening the section asks for it, so the next started activity is the
        // enable request checked below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.IBEACON));
        // The same view object is checked again after the refusal, so the second check looks at
        // this page, not a new one.
        View scanning = page(dashboard).getView().findViewById(R.id.layout_scanning);
        assertEquals(View.GONE, scanning.getVisibility());
        Intent enable = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // RESULT_CANCELED stands for the user refusing. Null data is enough because only the
        // result code is answered.
        shadowOf(dashboard).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth not enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, scanning.getVisibility());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Once Bluetooth is on, the section is opened again and the scanning view is fetched from
        // the new page rather than reusing scanning.
        dashboard.openSection(String.valueOf(MenuItem.IBEACON));
        assertEquals(View.VISIBLE, page(dashboard).getView().findViewById(R.id.layout_scanning).getVisibility());
    }

    /** While shown, the iBeacon section scans and lists each iBeacon seen: UUID, major, minor and signal. */
    @Test
    public void beaconScanListsTheBeaconsSeen() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Unlike the first test, coarse location is granted before the section opens, so it is
        // already held when the section starts scanning.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.IBEACON));
        View view = page(dashboard).getView();
        assertEquals("Scanning for iBeacons...", ((TextView) view.findViewById(R.id.tv_scanning)).getText().toString());
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Takes the first callback held by the shadow LE scanner. Calling it directly takes the
        // place of a radio delivering advertisements.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // There are three results for two beacons. The third repeats major 1 and minor 2 at -58,
        // so the list should keep two rows, and the first row should show the later signal, -58
        // rather than -60.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(adapter, 1, 2, -60));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(adapter, 1, 3, -71));
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(adapter, 1, 2, -58));
        ListView list = (ListView) view.findViewById(R.id.list);
        // Two rows, not three, shows that a repeated major and minor pair updates its row instead
        // of adding one; rows keep the order in which they were first seen.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0 1 2 -58 dBm", list.getAdapter().getItem(0));
        assertEquals("E2C56DB5-DFFB-48D2-B060-D0F5A71096E0 1 3 -71 dBm", list.getAdapter().getItem(1));
    }

    /** An iBeacon advertisement (Apple's manufacturer data) of the given major, minor and signal. */
    private static ScanResult beacon(BluetoothAdapter adapter, int major, int minor, int rssi) {
        // The (byte) casts keep only the low eight bits of major and minor, and each sits after a
        // fixed zero byte, so only values 0 to 255 can be built here; larger ones would wrap.
        byte[] record = {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF,
                (byte) 0xFB, 0x48, (byte) 0xD2, (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96,
                (byte) 0xE0, 0, (byte) major, 0, (byte) minor, (byte) 0xC5};
        // The address ends in the minor digit, so beacons with different minors come from
        // different devices. A minor of 10 or more would give a malformed address, which
        // getRemoteDevice rejects with an exception.
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:0" + minor), ScanRecord.parseFromBytes(record), rssi, 0);
    }

    /**
     * The RFID entry opens the reader, which shows a discovered tag's id; opened by a form with
     * "is_return", it broadcasts the id and closes.
     */
    @Test
    public void rfidReaderShowsOrReturnsTheTagId() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        // Opening the RFID entry starts the reader activity rather than showing a page, so the
        // started intent is what builds the reader.
        dashboard.openSection(String.valueOf(MenuItem.RFID));
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        // Built from the dashboard's own intent, this reader has no is_return extra, so it shows
        // the id instead of sending it.
        RFIDReaderActivity reader = Robolectric.buildActivity(RFIDReaderActivity.class, open).setup().get();
        TextView info = (TextView) reader.findViewById(R.id.tv_info);
        assertEquals("Comming Soon", info.getText().toString());
        reader.onNewIntent(tag(new byte[]{0x0A, (byte) 0xFF}));
        // Each id byte is printed as two upper-case hex digits followed by a space, so {0x0A,
        // 0xFF} gives "0A FF " with a trailing space.
        assertEquals("TagID: 0A FF ", info.getText().toString());

        // The receiver is registered before the form-mode reader is built, because that reader
        // gets its tag in the launching intent and can broadcast during setup.
        String[] result = rfidResult();
        // The tag intent doubles as the launch intent: setClass points it at the reader while
        // keeping the tag-discovered action and tag extra, and is_return switches the reader to
        // form mode.
        RFIDReaderActivity forForm = Robolectric.buildActivity(RFIDReaderActivity.class,
                tag(new byte[]{0x01}).setClass(app, RFIDReaderActivity.class).putExtra("is_return", true)).setup().get();
        // result[0] stays null until the broadcast is delivered, so it is checked only after
        // idle().
        idle();
        assertEquals("01 ", result[0]);
        assertTrue(forForm.isFinishing());
    }

    /** Opened by a form, the reader is single-top: a tag read while it is open reaches it and goes back to the form. */
    @Test
    public void rfidReaderForFormTakesTheTagReadWhileOpen() throws Exception {
        // The manifest's launch mode is checked first. With singleTop, a tag read while the reader
        // is on top arrives through onNewIntent in that same instance, which is the path the rest
        // of this test drives.
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, RFIDReaderActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        String[] result = rfidResult();
        ActivityController<RFIDReaderActivity> reader = Robolectric.buildActivity(RFIDReaderActivity.class,
                new Intent(app, RFIDReaderActivity.class).putExtra("is_return", true)).setup();
        // The controller's newIntent hands the tag to the running reader through onNewIntent, as a
        // singleTop activity receives it.
        reader.newIntent(tag(new byte[]{0x02, 0x03}));
        idle();
        assertEquals("02 03 ", result[0]);
        assertTrue(reader.get().isFinishing());
    }

    /** Holds, in its one element, the tag id that the reader sends back to a form. */
    private String[] rfidResult() {
        // A one-element array lets the anonymous receiver write back through a reference that
        // stays effectively final.
        String[] result = new String[1];
        // The receiver is registered on the application context and never unregistered, so it
        // lasts for the rest of the test; each call adds another receiver with its own array.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If a broadcast lacks the result extra, getStringExtra yields null and the slot
                // is set to null.
                result[0] = intent.getStringExtra("result");
            }
        }, new IntentFilter(RFIDReaderActivity.FILTER_RESULT));
        return result;
    }

    /** The intent NFC delivers when a tag is held to the phone. */
    private static Intent tag(byte[] id) throws Exception {
        // createMockTag is not in the public API, so it is reached by reflection. The empty tech
        // and extras arrays and the 0 handle give a tag that carries only its id.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[0], new Bundle[0], 0L);
        // The two form-mode tests use this same intent shape, once as a new intent and once as the
        // launch intent.
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
