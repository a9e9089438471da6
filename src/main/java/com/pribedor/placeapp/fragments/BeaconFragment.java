/*
 * Sets up a beacon screen: it inflates its layout and looks up the status, details,
 * connected-state and minor input views, and it registers no listeners.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

public class BeaconFragment extends BaseFragment {
	protected static final String TAG = "RangingActivity";
    private View afterConnectedView;
    private EditText mEdtMinorEdit;
    private TextView mTvStatus;
    private TextView mTvBeaconDetails;

    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_beacon, container, false);
    }

    @Override
    protected void initComponents() {
        mTATranslation = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mTvStatus = (TextView) getView().findViewById(R.id.status);
        mTvBeaconDetails = (TextView) getView().findViewById(R.id.beacon_details);
        afterConnectedView = getView().findViewById(R.id.after_connected);
        // The input that parseMinorFromEditView reads.
        mEdtMinorEdit = (EditText) getView().findViewById(R.id.minor);
    }

    @Override
    protected void addListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    /**
     * Returns the minor typed into the input as an int, or -1 when the text is not a whole number.
     * For example, "42" gives 42, while "" or "4a" give -1. Integer.parseInt also rejects values
     * beyond int range, which likewise yield -1.
     */
    private int parseMinorFromEditView(){
        int i = -1;
        try{
            i = Integer.parseInt(String.valueOf(mEdtMinorEdit.getText()));
        }catch(NumberFormatException e){
            i = -1;
        }
        return i;
    }
}
