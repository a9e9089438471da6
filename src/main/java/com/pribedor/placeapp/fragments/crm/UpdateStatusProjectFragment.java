/*
 * Form that changes a CRM project's status and step. newInstance stores the project in the
 * arguments, initComponents reads it back and builds five translated status labels, and loadData
 * preselects status 0 and the first step whose status is 0. Tapping the status or step row opens a
 * single-choice dialog; choosing a status rebuilds the step list for that status index. Save sends
 * the id, status index and step id through UpdateStatusProjectTask. This fragment, as its
 * ApiListener, shows a loading dialog during the request, writes the values to the local project
 * table on success and then goes back.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.ProjectStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.UpdateStatusProjectTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.ProjectStep;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class UpdateStatusProjectFragment extends BaseFragment implements View.OnClickListener, ApiListener {


    private Button mBtnSave;

    private EditText mEdtStatut;
    private EditText mEdtEtape;


    private TranslationsDataHelper mTATranslations;
    private View mBtnSelectStatut;
    private View mBtnSelectEtape;

    private TextView mTvTitle;

    /**
     * Translated status labels; a label's index is the status value sent to the server and
     * compared with each step's status.
     */
    private ArrayList<String> mListStatus;
    private LoadingDialog mDialog;
    private String mCurrentItemStatus;
    private Project mTmpProject;
    /**
     * Steps whose status equals the selected status index, rebuilt whenever the status changes.
     */
    private ArrayList<ProjectStep> mListProjectStep = new ArrayList<>();
    /**
     * Selected step, or null when the current status has no steps.
     */
    private ProjectStep mCurrentItemProjectStep;
    /**
     * Selected status index; it starts at 0 to match the status preselected by loadData.
     */
    private int mPositionStatus;

    public UpdateStatusProjectFragment() {
        // Required empty public constructor
    }

    /**
     * The project is passed through a field and the arguments bundle, from which initComponents
     * takes it back when the system recreates the fragment with the empty constructor.
     */
    public static UpdateStatusProjectFragment newInstance(Project project){
        UpdateStatusProjectFragment fragment  = new UpdateStatusProjectFragment();
        fragment.mTmpProject = project;
        Bundle args = new Bundle();
        args.putSerializable("project", project);
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressLint("NewApi")
    @Override
    protected void initComponents() {
        // Read from the arguments rather than the field, so the project is still there after the
        // system recreates the fragment.
        mTmpProject = (Project) getArguments().getSerializable("project");
        ((CRMMainActivity)getActivity()).hideCRMAction();

        ((CRMMainActivity)getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity())
                .getTranslation("crm_project_title", "DEALS").getValue());

        mDialog = new LoadingDialog(getActivity());
        mDialog.setCancelable(false);
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());

        mListStatus = new ArrayList<>();
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut0", "projet_statut0").getValue());
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut1", "projet_statut1").getValue());
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut2", "projet_statut2").getValue());
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut3", "projet_statut3").getValue());
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut4", "projet_statut4").getValue());


        mTvTitle = (TextView) getView().findViewById(R.id.tv_title);

        mBtnSave = (Button) getView().findViewById(R.id.btn_save);

        mEdtStatut = (EditText) getView().findViewById(R.id.edt_statut);
        // With no movement method or key listener, neither field accepts typing; their text comes
        // only from loadData and the dialogs.
        mEdtStatut.setMovementMethod(null);
        mEdtStatut.setKeyListener(null);
        mEdtEtape = (EditText) getView().findViewById(R.id.edt_etape);
        mEdtEtape.setMovementMethod(null);
        mEdtEtape.setKeyListener(null);

        mBtnSelectStatut = getView().findViewById(R.id.layout_statut);
        mBtnSelectEtape = getView().findViewById(R.id.layout_etape);

        // The layout's own button text is the fallback when no translation exists.
        mBtnSave.setText(mTATranslations.getTranslation("save", mBtnSave.getText().toString()).getValue());

        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_crm_update_status, container, false);

        return v;
    }

    /**
     * Mirrors the state a status-0 choice in showCustomDialog would produce: status 0 is selected
     * and the step list holds only status-0 steps.
     */
    private void loadData() {
        mTvTitle.setText(mTmpProject.getName()+" - "+mTmpProject.getCompanyName());
        if(mListStatus != null && mListStatus.size() > 0){
            mEdtStatut.setText(mListStatus.get(0));
            mCurrentItemStatus = mListStatus.get(0);
        }

        // Example: if the stored steps have statuses 0, 1 and 0, the first and third are added.
        long status = 0;
        for(int i = 0; i < ProjectStepTableAdapter.getInstance(getActivity()).getAll().size(); i++){
            if(status == ProjectStepTableAdapter.getInstance(getActivity()).getAll().get(i).getStatus()) {
                mListProjectStep.add(ProjectStepTableAdapter.getInstance(getActivity()).getAll().get(i));
            }
        }

        // With no matching step, the step field stays empty and no step is selected, so save is
        // refused until a status with steps is chosen.
        if(mListProjectStep != null && mListProjectStep.size() > 0) {
            mEdtEtape.setText(mListProjectStep.get(0).getName());
            mCurrentItemProjectStep = mListProjectStep.get(0);
        }

    }

    /**
     * Restores the CRM action hidden in initComponents before the view goes away.
     */
    @Override
    public void onDestroyView() {
        ((CRMMainActivity)getActivity()).showCRMAction();
        ((CRMMainActivity) getActivity()).hideKeyboard();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Step text and the selected step are always set or cleared together, so non-empty
                // text means mCurrentItemProjectStep is set for the getId call below. The alert
                // inserts the step field's hint into the translated message.
                if(mEdtEtape.getText().toString().length() == 0) {
                    ((BaseActivity) getActivity()).showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtEtape.getHint()));
                    return;
                }


                // A new project with only the id, status and step the request sends, so the
                // caller's project is changed only once the server accepts them.
                Project project = new Project();
                project.setId(mTmpProject.getId());
                project.setStatus(mPositionStatus);
                project.setStepId(mCurrentItemProjectStep.getId());
                if (Utils.isNetworkConnected(getActivity())) {
                    new com.pribedor.placeapp.controls.ws.crm.UpdateStatusProjectTask(getActivity(), this, SharedPreferenceHelper.getInstance(getActivity()).getCRMUserId(), project).execute();
                } else {
                    // A status change is only made on the server, so offline the form stays open.
                    ((BaseActivity) getActivity()).showNetworkError();
                }



                break;
            case R.id.layout_statut:
                // A null list puts the dialog into status mode; the step dialog uses the current
                // step list.
                showCustomDialog(null);
                break;
            case R.id.layout_etape:
                showCustomDialog(mListProjectStep);
                break;
        }

    }

    @Override
    protected void addListener() {
        ((CRMMainActivity)getActivity()).showNavBtnLeft();
        mBtnSave.setOnClickListener(this);
        mBtnSelectEtape.setOnClickListener(this);
        mBtnSelectStatut.setOnClickListener(this);

    }

    /**
     * The dialog mode depends on whether listProjectStep is null. The preselected row is the
     * current step matched by id, or the current status matched by label, and defaults to the
     * first row.
     */
    private void showCustomDialog(final ArrayList<ProjectStep> listProjectStep) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice);
        int selectedItemIndex = 0;
        if (listProjectStep != null) {
            for (int i = 0; i < listProjectStep.size(); i++) {
                ProjectStep projectType = listProjectStep.get(i);
                arrayAdapter.add(projectType.getName());
                if (mCurrentItemProjectStep != null && mCurrentItemProjectStep.getId() == projectType.getId()) {
                    selectedItemIndex = i;
                }
            }
        }else{
            for (int i = 0; i < mListStatus.size(); i++) {
                String name = mListStatus.get(i);
                arrayAdapter.add(name);
                if (mCurrentItemStatus != null && mCurrentItemStatus.equals(name)) {
                    selectedItemIndex = i;
                }
            }
        }


        // Selecting a row applies it at once and dismisses the dialog; there is no confirm button.
        builderSingle.setSingleChoiceItems(arrayAdapter, selectedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                if (listProjectStep != null) {
                    mEdtEtape.setText(strName);
                    mCurrentItemProjectStep = listProjectStep.get(which);
                }else{
                    mEdtStatut.setText(strName);
                    mCurrentItemStatus = mListStatus.get(which);
                    // Example: choosing the status at index 2 sets the status to 2 and refills the
                    // step list with steps whose status is 2, then preselects the first one. If
                    // there are none, the step stays empty and save is refused.
                    mPositionStatus = which;

                    // The step is cleared before the refill, so no step from the previous status
                    // can survive when the new status has none.
                    mCurrentItemProjectStep = null;
                    mEdtEtape.setText("");
                    mListProjectStep.clear();
                    for(int i = 0; i < ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getAll().size(); i++){
                        if(mPositionStatus == ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getAll().get(i).getStatus()) {
                            mListProjectStep.add(ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getAll().get(i));
                        }
                    }

                    if(mListProjectStep != null && mListProjectStep.size() > 0) {
                        mEdtEtape.setText(mListProjectStep.get(0).getName());
                        mCurrentItemProjectStep = mListProjectStep.get(0);
                    }


                }
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }


    /**
     * Returns true only when the field's whole text matches Android's standard email pattern.
     */
    public boolean validateEmail(EditText edt) {
        boolean check;
        check = Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches();
        return check;
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
        // Non-cancelable, so the form stays blocked until a success or error callback dismisses
        // it.
        mDialog.show();
    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        // A false result from UpdateStatusProjectTask only closes the dialog and leaves the form
        // open, with no local change.
        mDialog.dismiss();
        // Saved locally only after the server accepts it. The values sent in onClick are applied
        // here to the caller's project.
        if(task instanceof com.pribedor.placeapp.controls.ws.crm.UpdateStatusProjectTask && (Boolean) data){
            Project project = mTmpProject;
            project.setStatus(mPositionStatus);
            project.setStepId(mCurrentItemProjectStep.getId());
            ProjectTableAdapter.getInstance(IApplication.getInstance()).addOrUpdate(project);
            // Leaves the form once the local copy matches what the server accepted.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
        // The request failed, so nothing is saved locally and the form stays open for another try.
        mDialog.dismiss();
        ((BaseFragmentActivity)getActivity()).showAlert(exception.getMessage());
    }


}
