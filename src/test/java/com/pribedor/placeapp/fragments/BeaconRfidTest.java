package com.pribedor.placeapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BeaconRfidTest extends DashboardTestCase {

    @Override
    protected String dataSet() {
        return "content2_i10.json";
    }

    /** The iBeacon section shows its scanning part once Bluetooth is on; a refusal to turn it on gives a message. */
    @Test
    public void beaconScanWaitsForBluetooth() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.IBEACON));
        View scanning = page(dashboard).getView().findViewById(R.id.layout_scanning);
        assertEquals(View.GONE, scanning.getVisibility());
        Intent enable = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(dashboard).receiveResult(enable, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth not enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, scanning.getVisibility());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        dashboard.openSection(String.valueOf(MenuItem.IBEACON));
        assertEquals(View.VISIBLE, page(dashboard).getView().findViewById(R.id.layout_scanning).getVisibility());
    }

    /**
     * The RFID entry opens the reader, which shows a discovered tag's id; opened by a form with
     * "is_return", it broadcasts the id and closes.
     */
    @Test
    public void rfidReaderShowsOrReturnsTheTagId() throws Exception {
        DashboardFragmentActivity dashboard = openDashboard();
        dashboard.openSection(String.valueOf(MenuItem.RFID));
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        RFIDReaderActivity reader = Robolectric.buildActivity(RFIDReaderActivity.class, open).setup().get();
        TextView info = (TextView) reader.findViewById(R.id.tv_info);
        assertEquals("Comming Soon", info.getText().toString());
        reader.onNewIntent(tag(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("TagID: 0A FF ", info.getText().toString());

        String[] result = new String[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent.getStringExtra("result");
            }
        }, new IntentFilter(RFIDReaderActivity.FILTER_RESULT));
        RFIDReaderActivity forForm = Robolectric.buildActivity(RFIDReaderActivity.class,
                tag(new byte[]{0x01}).setClass(app, RFIDReaderActivity.class).putExtra("is_return", true)).setup().get();
        idle();
        assertEquals("01 ", result[0]);
        assertTrue(forForm.isFinishing());
    }

    /** The intent NFC delivers when a tag is held to the phone. */
    private static Intent tag(byte[] id) throws Exception {
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[0], new Bundle[0], 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
