package com.pribedor.placeapp.fragments;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

/**
 * Shows the scanning layout only when the device has Bluetooth LE, an adapter, and Bluetooth
 * turned on.
 */
public class BeaconScanFragment extends BaseFragment {
    private static final String TAG = BeaconScanFragment.class.getSimpleName();
    /**
     * Request code that matches the enable-Bluetooth result in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1234;

    private View mLayoutScanning;
    private TextView mTvMessage;
    private TextView mTvScanning;
    private ListView mListView;

    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslation;
    private int mTextColor;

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
            // Falls back to the app colour when no text colour is configured.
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
        // FEATURE_BLUETOOTH_LE is checked only from API 18; older devices count as lacking BLE.
        if (Build.VERSION.SDK_INT >= 18) {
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
                // Hidden while the system prompt is open; it is shown again only if the user
                // enables Bluetooth.
                mLayoutScanning.setVisibility(View.GONE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else{
                // Runs on every onStart, so the scanning layout reappears each time the fragment
                // comes back with Bluetooth on.
                connectToService();
            }
        } else {
            mLayoutScanning.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            // A refusal leaves the scanning layout hidden and shows a toast.
            if (resultCode == getActivity().RESULT_OK) {
                connectToService();
            } else {
                Toast.makeText(getActivity(), "Bluetooth not enabled", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void connectToService() {
        mLayoutScanning.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener createOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        };
    }
}
