/*
 * Shows one audit project's forms in three collapsible sections and opens the chosen form in a
 * question activity. initComponents binds each section's list to its own adapter and tap handler,
 * and onResume refills all three from the local tables. onFormClick tracks the expanded section in
 * three shared fields and collapses the old one when another header is tapped. Forms of type QF or
 * BF take a longer path: a camera permission check, the scanner activity, then onActivityResult.
 * Both callbacks read mSelectedForm, so it must be set by the tap before either one fires.
 */
package com.pribedor.placeapp.fragments.crm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.crm.FormPPQuestionsActivity;
import com.pribedor.placeapp.activities.crm.FormQuestionsActivity;
import com.pribedor.placeapp.adapters.crm.CRMAuditFormAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormSaveTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormTableAdapter;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.crm.AuditProject;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class AuditFormFragment extends BaseFragment implements View.OnClickListener{

    /**
     * The project also goes in the arguments bundle, from which initComponents takes it back when
     * the system re-creates the fragment after process death.
     */
    public static AuditFormFragment newInstance(AuditProject auditProject) {
        AuditFormFragment fragment = new AuditFormFragment();
        fragment.mAuditProject = auditProject;
        Bundle args = new Bundle();
        args.putSerializable("project", auditProject);
        fragment.setArguments(args);
        return fragment;
    }

    private LoadingDialog mDialog;
    private AuditProject mAuditProject;

    /**
     * One adapter per section: the first shows forms with status 0, the second forms with status
     * 1, and the third forms from the save table for this project.
     */
    private CRMAuditFormAdapter mAdapter;
    private CRMAuditFormAdapter mAdapterSend;
    private CRMAuditFormAdapter mAdaptervalidate;

    private RecyclerView mListItems;
    private RecyclerView mListItemsSend;
    private RecyclerView mListItemsValidate;
    private View mGroupForm;
    private View mGroupFormSend;
    private View mGroupFormValidate;
    private ImageView mImvArrowForm;
    private ImageView mImvArrowFormSend;
    private ImageView mImvArrowFormValidate;
    private TextView mTvForm;
    private TextView mTvFormSend;
    private TextView mTvFormValidate;
    private List<Form> mArrayAuditForm;
    private List<Form> mArrayAuditFormSend;
    private List<Form> mArrayAuditFormValidate;
    /**
     * Form last tapped in the first section. The permission and activity-result callbacks run
     * later and read it again, so it has to stay set after the tap handler returns.
     */
    private Form mSelectedForm;

    /**
     * The expanded section's header, list and arrow, always changed together by onFormClick. They
     * are null until addListener opens the first section.
     */
    private View mCurrentGroup;
    private RecyclerView mListItemsCurrent;
    private ImageView mImvArrowCurrent;

    private TranslationsDataHelper mTATranslations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_crm_audit_form, container, false);
        return v;
    }

    @Override
    protected void initComponents() {
        // Every query in loadData uses this project's id, and the navigation title is set from its
        // name.
        mAuditProject = (AuditProject) getArguments().getSerializable("project");
        ((BaseActivity) getActivity()).setNavTitle(mAuditProject.getName());

        mTATranslations = TranslationsDataHelper.getInstance(getActivity());

        mDialog = new LoadingDialog(getActivity());
        mDialog.setCancelable(false);

        mTvForm = (TextView) getView().findViewById(R.id.tv_form);
        mTvForm.setText(mTATranslations.getTranslation("crm_form", "Form").getValue());

        mTvFormSend = (TextView) getView().findViewById(R.id.tv_form_send);
        mTvFormSend.setText(mTATranslations.getTranslation("crm_form_not_send", "Form to send").getValue());

        mTvFormValidate = (TextView) getView().findViewById(R.id.tv_form_validate);
        mTvFormValidate.setText(mTATranslations.getTranslation("crm_form_validate", "Form to validate").getValue());

        mGroupForm = getView().findViewById(R.id.group_form);
        mGroupFormSend = getView().findViewById(R.id.group_form_send);
        mGroupFormValidate = getView().findViewById(R.id.group_form_validate);

        mImvArrowForm = (ImageView) getView().findViewById(R.id.imv_form);
        mImvArrowFormSend = (ImageView) getView().findViewById(R.id.imv_form_send);
        mImvArrowFormValidate = (ImageView) getView().findViewById(R.id.imv_form_validate);

        mListItems = (RecyclerView) getView().findViewById(R.id.listItem_form);
        mListItemsSend = (RecyclerView) getView().findViewById(R.id.listItem_form_send);
        mListItemsValidate = (RecyclerView) getView().findViewById(R.id.listItem_form_validate);

        mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Placeholder list only, so the adapter has data before the first onResume; loadData
        // replaces it with the queried list.
        mArrayAuditForm = new ArrayList<Form>();
        mAdapter = new CRMAuditFormAdapter(getContext(), mArrayAuditForm);
        mListItems.setAdapter(mAdapter);
        mAdapter.setItemListener(new CRMAuditFormAdapter.IOnItemClicklistener() {
            @Override
            public void onItemClick(int position) {
                mSelectedForm = mAdapter.getItem(position);
                // QF and BF branches differ only in the type passed to onScan, which maps it to
                // scanner mode 1 or 2. PP forms go to FormPPQuestionsActivity without a scan, and
                // any other type opens directly through openForm.
                if (mSelectedForm.getType().equals("QF")) {
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        onScan(mSelectedForm.getType());
                    } else {
                        // Without the camera permission the scan waits: request code 10 is matched
                        // in onRequestPermissionsResult, which starts the scan with mSelectedForm.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                10);
                    }
                }else if(mSelectedForm.getType().equals("BF")){
                    int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        onScan(mSelectedForm.getType());
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                10);
                    }
                }else if(mSelectedForm.getType().equals("PP")){
                    Intent intent = new Intent(getActivity(), FormPPQuestionsActivity.class);
                    intent.putExtra("form", mSelectedForm);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    openForm(mSelectedForm);
                }
            }
        });

        mListItemsSend.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mArrayAuditFormSend = new ArrayList<Form>();
        mAdapterSend = new CRMAuditFormAdapter(getContext(), mArrayAuditFormSend);
        mListItemsSend.setAdapter(mAdapterSend);
        mAdapterSend.setItemListener(new CRMAuditFormAdapter.IOnItemClicklistener() {
            @Override
            public void onItemClick(int position) {
                // Forms in the second and third sections open straight in FormQuestionsActivity,
                // with no type check or scan step.
                openForm(mAdapterSend.getItem(position));
            }
        });

        mListItemsValidate.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mArrayAuditFormValidate = new ArrayList<Form>();
        mAdaptervalidate = new CRMAuditFormAdapter(getContext(), mArrayAuditFormValidate);
        mListItemsValidate.setAdapter(mAdaptervalidate);
        mAdaptervalidate.setItemListener(new CRMAuditFormAdapter.IOnItemClicklistener() {
            @Override
            public void onItemClick(int position) {
                openForm(mAdaptervalidate.getItem(position));
            }
        });
    }

    private void openForm(Form form){
        Intent intent = new Intent(getActivity(), FormQuestionsActivity.class);
        intent.putExtra("form", form);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means a form whose status changed in a question activity
        // appears in its new section when the user comes back.
        loadData();
    }

    void loadData(){
        // Each query result replaces the field and is handed to that section's adapter, so field
        // and adapter hold the same list after every reload.
        mArrayAuditForm = AuditFormTableAdapter.getInstance(getActivity()).getByStatus(mAuditProject.getId(), 0);
        mAdapter.replaceData(mArrayAuditForm);

        mArrayAuditFormSend = AuditFormTableAdapter.getInstance(getActivity()).getByStatus(mAuditProject.getId(), 1);
        mAdapterSend.replaceData(mArrayAuditFormSend);

        // The third section comes from a separate save table, filtered by project id only, not by
        // status.
        mArrayAuditFormValidate = AuditFormSaveTableAdapter.getInstance(getActivity()).getByProjectId(mAuditProject.getId());
        mAdaptervalidate.replaceData(mArrayAuditFormValidate);
    }

    @Override
    protected void addListener() {
        mGroupForm.setOnClickListener(this);
        mGroupFormSend.setOnClickListener(this);
        mGroupFormValidate.setOnClickListener(this);

        // Opens the first section at start: mCurrentGroup is still null here, so onFormClick takes
        // its else branch and records this section as current.
        onFormClick(mGroupForm, mListItems, mImvArrowForm);
    }

    @Override
    public void onClick(View v) {
        // Each header passes its own list and arrow, so onFormClick needs no lookup of its own.
        switch (v.getId()) {
            case R.id.group_form:
                onFormClick(v, mListItems, mImvArrowForm);
                break;
            case R.id.group_form_send:
                onFormClick(v, mListItemsSend, mImvArrowFormSend);
                break;
            case R.id.group_form_validate:
                onFormClick(v, mListItemsValidate, mImvArrowFormValidate);
                break;
            default:
                break;
        }
    }

    public void onFormClick(View group, RecyclerView recyclerView, ImageView arrow) {
        // A tap on the header that is already current toggles its list. For example, tapping
        // group_form right after start hides its list and sets ic_next_white; a second tap shows
        // it again with ic_up_down_white.
        if (mCurrentGroup == group) {
            mListItemsCurrent.setVisibility(mListItemsCurrent.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
            if (mListItemsCurrent.getVisibility() == View.VISIBLE) {
                mImvArrowCurrent.setImageResource(R.drawable.ic_up_down_white);
            } else {
                mImvArrowCurrent.setImageResource(R.drawable.ic_next_white);
            }
        } else {
            // Collapse the previous section before switching; skipped when nothing has been opened
            // yet.
            if (mListItemsCurrent != null) {
                mListItemsCurrent.setVisibility(View.GONE);
                mImvArrowCurrent.setImageResource(R.drawable.ic_next_white);
            }

            mCurrentGroup = group;
            mListItemsCurrent = recyclerView;
            mImvArrowCurrent = arrow;

            mListItemsCurrent.setVisibility(View.VISIBLE);
            mImvArrowCurrent.setImageResource(R.drawable.ic_up_down_white);
        }
    }


    /**
     * Only called with QF or BF; any other type would start the scanner with no mode extra.
     */
    private void onScan(String type) {
        Intent intent = new Intent(getActivity(), ScannerActivity.class);
        // scanner mode depends on the form type
        if(type.equals("QF")){
            intent.putExtra("mode", 1);
        }else if(type.equals("BF")){
            intent.putExtra("mode", 2);
        }
        // Request code 1001 is matched in onActivityResult, which stores the scanned text on
        // mSelectedForm before opening it.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 10, the camera request made from the first section's tap handler, is handled.
        // A denial does nothing, so the form stays closed until it is tapped again.
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onScan(mSelectedForm.getType());
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan does nothing. On success the scanner's "data" extra is stored on the
        // form, which then opens in FormQuestionsActivity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    String result = data.getStringExtra("data");
                    mSelectedForm.setScanResult(result);
                    openForm(mSelectedForm);
                    break;
            }
        }
    }

}
