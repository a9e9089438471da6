/*
 * Two-tab screen for maintenance forms: "New Form" lists forms fetched from the web service, and
 * "My Form" lists forms saved in the local table for the current manager. initComponents must run
 * first, since the other methods use the views, colors and web-service control it sets up.
 * addListener then clicks the New Form tab, which starts the first fetch, and onConnectionDone
 * builds the new-form adapter and shows it only if that tab is still selected. Tapping a new form
 * goes through a camera permission check and a barcode scan, and onActivityResult opens either the
 * question screen or the main form screen with the scan result.
 */
package com.pribedor.placeapp.fragments.maintenance;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.activities.maintenance.MaintenanceFormQuestionActivity;
import com.pribedor.placeapp.activities.maintenance.MaintenanceMainFormActivity;
import com.pribedor.placeapp.adapters.MaintenaceFormAdapter;
import com.pribedor.placeapp.adapters.MaintenanceNewFormAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.MaintenanceFormsSaveTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MaintenanceFormWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.List;

public class MaintenanceFormFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {

    /**
     * The highlighted tab button, compared by reference with mBtnNewForm in the list click handler
     * and in the fetch callback; null until the first tab click.
     */
    private Button mSelectedTab;
    private Button mBtnNewForm;
    private Button mBtnMyForm;
    private int mNormalTabColorBg;
    private int mNormalTabColorTxt;
    private int mSelectedTabColorBg;
    private int mSelectedTabColorTxt;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private MaintenaceFormAdapter mMyFormAdapter;
    private MaintenanceNewFormAdapter mNewFormAdapter;
    private TranslationsDataHelper mTATranslations;
    private MaintenanceFormWSControl mFormWSControl;
    private SessionManager mSessionManager;
    private LoadingDialog mLoadingDialog;
    /**
     * Set when a new form is tapped and read in onActivityResult once the scanner returns.
     */
    private Form mSelectedForm;
    private List<Form> mForms;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_maintenance, container, false);
    }

    @Override
    protected void addListener() {
        mBtnNewForm.setOnClickListener(this);
        mBtnMyForm.setOnClickListener(this);
        // The simulated click runs onClick while mSelectedTab is still null, so it highlights New
        // Form and, with no adapter yet, hides the list and requests the form list.
        mBtnNewForm.performClick();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected tab decides which adapter the tapped position is read from.
                if (mSelectedTab == mBtnNewForm) {
                    mSelectedForm = mNewFormAdapter.getItem(position);
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        onScan();
                    } else {
                        // Request code 10 is the value onRequestPermissionsResult checks before
                        // starting the scan.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                10);
                    }
                } else {
                    Form formItem = mMyFormAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(), MaintenanceFormQuestionActivity.class);
                    intent.putExtra("scan_result", formItem.getScanResult());
                    intent.putExtra("form", formItem);
                    startActivity(intent);
                }
            }
        });
    }

    private void onScan(){
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        // Request code 1001 links the scanner's result to the case handled in onActivityResult.
        intent.putExtra("mode", 1);
        startActivityForResult(intent, 1001);//Start barcode scan activity
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case 10:
                // An empty grantResults array, as Android delivers for an interrupted request,
                // starts nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    onScan();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.new_form:
                // Clicking a tab that is not selected resets the old tab's colors and highlights
                // the new one; clicking New Form again while it is selected only rebinds its
                // adapter, hides the spinner and shows the list.
                if (mSelectedTab != v) {
                    if(mSelectedTab !=null) {
                        mSelectedTab.setBackgroundColor(mNormalTabColorBg);
                        mSelectedTab.setTextColor(mNormalTabColorTxt);
                    }
                    mSelectedTab = mBtnNewForm;
                    mSelectedTab.setBackgroundColor(mSelectedTabColorBg);
                    mSelectedTab.setTextColor(mSelectedTabColorTxt);

                    // The web list is fetched only while no adapter exists; after the first
                    // successful reply the cached adapter is reused on later switches back to this
                    // tab.
                    if (mNewFormAdapter == null){
                        mListView.setVisibility(View.GONE);
                        mFormWSControl.getFormMaintenanceList(mSessionManager.getAppCode(), mSessionManager.getLanguage());
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mListView.setAdapter(mNewFormAdapter);
                    }
                } else {
                    mListView.setAdapter(mNewFormAdapter);
                    mProgressBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.my_form:
                if (mSelectedTab != v) {
                    mFormWSControl.cancel();
                    if (mSelectedTab != null) {
                        mSelectedTab.setBackgroundColor(mNormalTabColorBg);
                        mSelectedTab.setTextColor(mNormalTabColorTxt);
                    }
                    mSelectedTab = mBtnMyForm;
                    mSelectedTab.setBackgroundColor(mSelectedTabColorBg);
                    mSelectedTab.setTextColor(mSelectedTabColorTxt);

                    // My Form data comes from the local table rather than the web service, so the
                    // list is rebuilt on every switch to this tab and the progress bar is hidden
                    // straight away.
                    mListView.setAdapter(mMyFormAdapter = new MaintenaceFormAdapter(getActivity(), new MaintenanceFormsSaveTableAdapter(getActivity()).getAll(String.valueOf(mSessionManager.getMaintenanceManagerID()))));
                    mProgressBar.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check compares references: only when the bound adapter is the same object as
        // mMyFormAdapter is it rebuilt, picking up forms saved or changed while another activity
        // was in front.
        if (mListView.getAdapter() == mMyFormAdapter)
            mListView.setAdapter(mMyFormAdapter = new MaintenaceFormAdapter(getActivity(), new MaintenanceFormsSaveTableAdapter(getActivity()).getAll(String.valueOf(mSessionManager.getMaintenanceManagerID()))));
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCancelable(false);
        mFormWSControl = new MaintenanceFormWSControl(getActivity(), this);

        mBtnNewForm = (Button) getView().findViewById(R.id.new_form);
        mBtnMyForm = (Button) getView().findViewById(R.id.my_form);

        mBtnNewForm.setText(mTATranslations.getTranslation("new_form", "New Form").getValue());
        mBtnMyForm.setText(mTATranslations.getTranslation("my_form", "My Form").getValue());
        try {
            // Colors come from the map LoginFragment fills on verification, as hex digits without
            // '#', e.g. "FFFFFF" becomes "#FFFFFF". A missing key gives "#null", which parseColor
            // rejects, so the catch supplies fixed colors; if either value in a pair fails, both
            // in that pair fall back.
            mSelectedTabColorBg = Color.parseColor("#" + Commons.sMaintenanceConfig.get("IntraColorTitleBackLight"));
            mSelectedTabColorTxt = Color.parseColor("#" + Commons.sMaintenanceConfig.get("IntraColorTitleTextLight"));
        } catch (Exception e) {
            mSelectedTabColorTxt = Color.WHITE;
            mSelectedTabColorBg = 0xFF0101BC;
        }
        try {
            mNormalTabColorBg = Color.parseColor("#" + Commons.sMaintenanceConfig.get("IntraColorTitleBack"));
            mNormalTabColorTxt = Color.parseColor("#" + Commons.sMaintenanceConfig.get("IntraColorTitleText"));
        } catch (Exception e) {
            mNormalTabColorBg = getResources().getColor(R.color.intranet_group_bg_tab_normal);
            mNormalTabColorTxt = getResources().getColor(R.color.intranet_group_txt_tab_normal);
        }
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mListView = (ListView) getView().findViewById(R.id.list);
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The spinner replaces the list only for the first fetch; once an adapter exists, a new
        // request leaves the current list visible.
        if (flag == WebServiceCommunicator.WebServiceFlag.MAINTENANCE_FORM) {
            if (mNewFormAdapter == null){
                mProgressBar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // On error the spinner is hidden but the list stays GONE and mNewFormAdapter stays null,
        // so switching back to New Form from My Form fetches again.
        if (flag == WebServiceCommunicator.WebServiceFlag.MAINTENANCE_FORM){
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        if (flag == WebServiceCommunicator.WebServiceFlag.MAINTENANCE_FORM){
            mProgressBar.setVisibility(View.GONE);
            // The adapter is built even when My Form is selected, so a later switch back to New
            // Form shows it without another request.
            mForms = MaintenanceFormWSControl.getFormMaintenanceList(response);
            mNewFormAdapter = new MaintenanceNewFormAdapter(getActivity(), mForms);
            if (mSelectedTab == mBtnNewForm){
                mListView.setVisibility(View.VISIBLE);
                mListView.setAdapter(mNewFormAdapter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 1001:
                    // Precondition: a RESULT_OK reply carries an Intent whose "data" extra holds
                    // the scanned text.
                    String result = data.getStringExtra("data");
                    Intent intent;
                    // A form whose getPereID() is 0 opens the question screen directly; any other
                    // form gets status -1 and opens the main form screen.
                    if (mSelectedForm.getPereID() == 0){
                        intent = new Intent(getActivity(), MaintenanceFormQuestionActivity.class);
                        intent.putExtra("form", mSelectedForm);
                        intent.putExtra("scan_result", result);
                    } else {
                        mSelectedForm.setStatus(-1);
                        intent = new Intent(getActivity(), MaintenanceMainFormActivity.class);
                        intent.putExtra("form", mSelectedForm);
                        intent.putExtra("scan_result", result);
                    }
                    getActivity().startActivity(intent);
                    // overridePendingTransition is an Activity method, so the slide animation is
                    // applied through the host activity right after its startActivity call.
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
            }
        }
    }
}
