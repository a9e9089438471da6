/*
 * Scans for iBeacons with the Bluetooth LE scanner and lists each one seen with its latest signal
 * strength. onStart checks for BLE support and an adapter, asks to enable Bluetooth if needed and
 * otherwise calls connectToService. The enable result and the location permission result both lead
 * back to connectToService. It binds a list adapter to the collected beacons and starts one scan,
 * whose callback parses each advertisement, updates mBeacons and refills the adapter. onDestroy
 * stops the scan.
 */
package com.pribedor.placeapp.fragments;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class BeaconScanFragment extends BaseFragment {
    private static final String TAG = BeaconScanFragment.class.getSimpleName();
    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult respectively.
     */
    private static final int REQUEST_ENABLE_BT = 1234;
    private static final int REQUEST_LOCATION = 1235;

    private View mLayoutScanning;
    private TextView mTvMessage;
    private TextView mTvScanning;
    private ListView mListView;

    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslation;
    /**
     * From config "color_text" as hex digits without '#', else the app's blue colour; applied to
     * both message views.
     */
    private int mTextColor;
    private BluetoothLeScanner mScanner;
    /**
     * Non-null once a scan has started; connectToService checks it so a second scan is never
     * started.
     */
    private ScanCallback mScanCallback;
    /** The iBeacons seen, by UUID, major and minor: the line shown for each. */
    private final Map<String, String> mBeacons = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beacon_scanner, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initComponents() {
        mTATranslation = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mTvMessage = (TextView)getView().findViewById(R.id.tv_message);
        mTvScanning = (TextView)getView().findViewById(R.id.tv_scanning);
        mListView = (ListView) getView().findViewById(R.id.list);
        mLayoutScanning = getView().findViewById(R.id.layout_scanning);

        String value = mTAConfigs.getConfig("color_text");
        if (value != null) {
            mTextColor = Color.parseColor("#"+value);
        } else {
            mTextColor = getActivity().getResources().getColor(R.color.color_blue);
        }
        mTvMessage.setTextColor(mTextColor);
        mTvScanning.setTextColor(mTextColor);
    }

    @Override
    protected void addListener() {
        mListView.setOnItemClickListener(createOnItemClickListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean hasBLE = false;
        // FEATURE_BLUETOOTH_LE is only checked from API 18, so older devices keep hasBLE false and
        // get no scanning part.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            hasBLE = getActivity()
                    .getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        }

        final BluetoothAdapter mBluetoothAdapter =
                BluetoothAdapter.getDefaultAdapter();

        // checks if bluetooth is available and supported
        if (hasBLE && mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.isEnabled()){
                // ask for bluetooth to be enabled
                final Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The scanning part stays hidden until the enable result returns to
                // onActivityResult with REQUEST_ENABLE_BT.
                mLayoutScanning.setVisibility(View.GONE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else{
                connectToService();
            }
        } else {
            mLayoutScanning.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // A refusal shows a toast and leaves the scanning part hidden.
            if (resultCode == getActivity().RESULT_OK) {
                connectToService();
            } else {
                Toast.makeText(getActivity(), "Bluetooth not enabled", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Scans find no beacon without the location permission; it is asked for once, before the scan.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            connectToService();
        }
    }

    /**
     * Shows the scanning part and scans with the Bluetooth LE scanner until the fragment is
     * destroyed, listing each iBeacon seen with its last signal strength.
     */
    private void connectToService() {
        mLayoutScanning.setVisibility(View.VISIBLE);
        mTvScanning.setText(mTATranslation.getTranslation("beacon_scanning", "Scanning for iBeacons...").getValue());
        // Without the permission the scanning text shows but the method returns after asking; a
        // grant calls it again through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // A fresh adapter is bound on each call and filled with the beacons already collected, so
        // a repeated call keeps the list.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        adapter.addAll(mBeacons.values());
        mListView.setAdapter(adapter);
        // A running scan keeps its callback, which fetches the adapter from mListView on each
        // result, so it updates the newly bound one.
        if (mScanCallback != null) {
            return;
        }
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // iBeacon: Apple's data 0x02 0x15, then the 16-byte UUID, major, minor and tx power
                byte[] data = result.getScanRecord() == null ? null : result.getScanRecord().getManufacturerSpecificData(0x004C);
                // The layout needs 23 bytes: data[0..1] the type and length markers, data[2..17]
                // the UUID, data[18..21] major and minor, data[22] tx power; anything shorter or
                // different is ignored.
                if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
                    return;
                }
                StringBuilder uuid = new StringBuilder();
                // Hyphens before bytes 6, 8, 10 and 12 give the usual 8-4-4-4-12 hex groups.
                for (int i = 2; i < 18; i++) {
                    uuid.append(String.format(Locale.ENGLISH, i == 6 || i == 8 || i == 10 || i == 12 ? "-%02X" : "%02X", data[i]));
                }
                // Major and minor are big-endian unsigned 16-bit values; masking with 0xFF stops
                // sign extension, e.g. bytes 0x01 0xC8 give 256 + 200 = 456, not a negative
                // number.
                String beacon = uuid + " " + ((data[18] & 0xFF) << 8 | data[19] & 0xFF) + " " + ((data[20] & 0xFF) << 8 | data[21] & 0xFF);
                // The key leaves out the RSSI, so a beacon seen again replaces its own line, and
                // LinkedHashMap keeps it at its first-seen position.
                mBeacons.put(beacon, beacon + " " + result.getRssi() + " dBm");
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> shown = (ArrayAdapter<String>) mListView.getAdapter();
                // The shown list is rebuilt from all values on each result.
                shown.clear();
                shown.addAll(mBeacons.values());
            }
        };
        // The scanner comes from the system Bluetooth service's adapter and is kept so onDestroy
        // can stop this scan.
        mScanner = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        mScanner.startScan(mScanCallback);
    }

    @Override
    public void onDestroy() {
        // mScanner stays null when no scan started, e.g. without BLE, Bluetooth enabled or the
        // location permission.
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
        super.onDestroy();
    }

    /**
     * The returned listener's tap handler takes no action.
     */
    private AdapterView.OnItemClickListener createOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        };
    }
}
