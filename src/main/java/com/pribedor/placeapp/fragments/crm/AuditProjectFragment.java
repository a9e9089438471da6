/*
 * Lists the audit projects stored on the device and, on a tap, pushes the form fragment for that
 * project. initComponents fills the list from AuditProjetListTableAdapter. The ApiListener
 * callbacks replace it when a GetAuditProjectListTask result arrives. Both paths turn a null list
 * into an empty one before handing it to the adapter.
 */
package com.pribedor.placeapp.fragments.crm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMAuditProjectAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.AuditProjetListTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.GetAuditProjectListTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.AuditProject;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class AuditProjectFragment extends BaseFragment
        implements View.OnClickListener, ApiListener {

    public static AuditProjectFragment newInstance() {
        AuditProjectFragment fragment = new AuditProjectFragment();
        return fragment;
    }

    private LoadingDialog mDialog;

    private CRMAuditProjectAdapter mAdapter;

    private RecyclerView mListItems;
    private List<AuditProject> mArrayAuditProject;
    private TranslationsDataHelper mTATranslations;
    protected ConfigsDataHelper mTAConfigs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_crm_audit_project, container, false);
        return v;
    }

    @Override
    protected void initComponents() {
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        ((BaseActivity) getActivity()).setNavTitle(mTAConfigs.getConfig("TabCRM", mTATranslations.getTranslation("menu_crm", "CRM").getValue()));
        mDialog = new LoadingDialog(getActivity());
        mDialog.setCancelable(false);

        mListItems = (RecyclerView) getView().findViewById(R.id.listItem);

        mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mArrayAuditProject = new ArrayList<AuditProject>();
        mAdapter = new CRMAuditProjectAdapter(getContext(), mArrayAuditProject);
        mListItems.setAdapter(mAdapter);
        // The tap indexes mArrayAuditProject, so that field must hold the same list last given to
        // the adapter. Both replacements below keep the two in step.
        mAdapter.setItemListener(new CRMAuditProjectAdapter.IOnItemClicklistener() {
            @Override
            public void onItemClick(int position) {
                ((CRMMainActivity) getActivity()).addFragment(AuditFormFragment.newInstance(mArrayAuditProject.get(position)), R.id.frame_main,
                        R.anim.trans_right_to_left_in,
                        R.anim.trans_right_to_left_out,
                        R.anim.trans_left_to_right_in,
                        R.anim.trans_left_to_right_out);
            }
        });

        // The local table is read at once, and a null result is treated as no projects.
        mArrayAuditProject = AuditProjetListTableAdapter.getInstance(getActivity()).getAll();
        if(mArrayAuditProject == null){
            mArrayAuditProject = new ArrayList<AuditProject>();
        }
        mAdapter.replaceData(mArrayAuditProject);

    }


    /**
     * No listeners are needed here, since project taps are wired to the adapter in initComponents.
     */
    @Override
    protected void addListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConnectionOpen(BaseTask task) {

    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        // An IllegalArgumentException, which dismissing a dialog can throw once its window is
        // gone, is dropped so the callback ends quietly.
        try {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            if (task instanceof GetAuditProjectListTask) {
                // The task's result object is cast to the project list, and null becomes an empty
                // list so the adapter and the tap handler never see null.
                mArrayAuditProject = (List<AuditProject>) data;
                if (mArrayAuditProject == null) {
                    mArrayAuditProject = new ArrayList<AuditProject>();
                }
                mAdapter.replaceData(mArrayAuditProject);
            }
        } catch (IllegalArgumentException es) {
        }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
        // Unlike the success path, the dialog is dismissed without an isShowing check. A network
        // error is shown only for the project-list task.
        mDialog.dismiss();
        if (task instanceof GetAuditProjectListTask) {
            ((BaseActivity)getActivity()).showNetworkError();
        }
    }

}
