/*
 * Provides the form that creates a CRM project (deal) from locally stored companies, contacts,
 * project types and steps. initComponents builds the translated status and priority labels and
 * binds the views, then loadData sets the default date, priority and status. loadData also starts
 * two background loads that fill the company, contact, type and step lists and preselect their
 * first entries. Tapping a row opens a single-choice dialog that updates the shared mCurrentItem
 * and position fields, and picking a status reloads the steps for that status. Save reads those
 * fields into a Project, stores it locally, uploads it when online and leaves the screen.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTypeTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.CreateProjectTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.ProjectStep;
import com.pribedor.placeapp.objects.crm.ProjectType;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements ApiListener so web-service tasks can drive the loading dialog and react to success or
 * failure through the three callbacks at the end of the class.
 */
public class AddProjectFragment extends BaseFragment implements View.OnClickListener, ApiListener{

    /**
     * Two-digit-year pattern used only for showing the begin date; the saved value is taken from
     * mSelectedDate in milliseconds, not parsed back from this text.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yy");
    private EditText mEdtCompany;
    private EditText mEdtContact;
    private EditText mEdtBeginDate;
    private EditText mEdtComment;
    private EditText mEdtTitle;
    private EditText mEdtProjectType;
    private EditText mEdtPriority;
    private EditText mEdtStatut;
    private EditText mEdtEtape;
    private EditText mEdtEndDate;
    private Button mBtnSave;
    private View mBtnSelectContact;
    private View mBtnSelectCompany;
    private View mBtnSelectProjectType;
    private View mBtnSelectStatut;
    private View mBtnSelectEtape;
    private View mBtnSelectPriority;

    private ArrayList<Contact> mListContact;
    private ArrayList<Company> mListCompany;
    /**
     * Status and priority lists hold translated labels, and their index, not the label, is what
     * ends up in the saved Project.
     */
    private ArrayList<String> mListStatus;
    private ArrayList<ProjectType> mListProjectType;
    private ArrayList<String> mListPriority;
    private ArrayList<ProjectStep> mListProjectStep;

    /**
     * The current selections below are written by the background loads and the picker dialogs, and
     * read by the save branch of onClick.
     */
    private Company mCurrentItemCompany;
    private Contact mCurrentItemContact;
    private ProjectType mCurrentItemProjectType;
    private String mCurrentItemPriority;
    private String mCurrentItemStatus;
    private ProjectStep mCurrentItemProjectStep;
    /**
     * Begin date; created in loadData and changed by the date picker, so it must exist before save
     * or the picker can use it.
     */
    private Calendar mSelectedDate;
    private Contact mTmpContact;
    /**
     * Indices into mListPriority and mListStatus; they stay 0 until a dialog changes them, which
     * matches the first entries that loadData preselects.
     */
    private int mPositionPriority;
    private int mPositionStatus;


    private LoadingDialog mDialog;
    private TranslationsDataHelper mTATranslations;

    /**
     * mListProjectStep must exist before getStepProject appends to it and before the status dialog
     * clears it; mListContact is later replaced by filterData.
     */
    public AddProjectFragment(){
        mListContact = new ArrayList<>();
        mListProjectStep = new ArrayList<>();
    }

    public static AddProjectFragment newInstance(Contact tmpContact) {
        AddProjectFragment fragment = new AddProjectFragment();
        fragment.mTmpContact = tmpContact;
        return fragment;
    }

    /**
     * Runs after the view exists, since every lookup goes through getView().
     */
    @Override
    @SuppressLint("NewApi")
    protected void initComponents() {
        ((CRMMainActivity) getActivity()).showCRMAction();
        ((CRMMainActivity) getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_project_title", "DEALS").getValue());
        mDialog = new LoadingDialog(getActivity());
        mDialog.setCancelable(false);
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        // Both label lists are filled before loadData runs, because loadData preselects their
        // first entries.
        mListStatus = new ArrayList<>();
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut0", "Projet statut0").getValue());
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut1", "Projet statut1").getValue());
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut2", "Projet statut2").getValue());
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut3", "Projet statut3").getValue());
        mListStatus.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_statut4", "Projet statut4").getValue());

        mListPriority = new ArrayList<>();
        mListPriority.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_prioritylevel0", "Projet prioritylevel0").getValue());
        mListPriority.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_prioritylevel1", "Projet prioritylevel1").getValue());
        mListPriority.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_prioritylevel2", "Projet prioritylevel2").getValue());
        mListPriority.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_prioritylevel3", "Projet prioritylevel3").getValue());
        mListPriority.add(TranslationsDataHelper.getInstance(getActivity()).getTranslation("projet_prioritylevel4", "Projet prioritylevel4").getValue());

        mBtnSave = (Button) getView().findViewById(R.id.btn_save);
        mEdtProjectType = (EditText) getView().findViewById(R.id.tv_project_type);
        // Removing the key listener and movement method makes the field display-only, so its value
        // can change only through the picker dialog opened from the surrounding layout.
        mEdtProjectType.setMovementMethod(null);
        mEdtProjectType.setKeyListener(null);
        mEdtContact = (EditText) getView().findViewById(R.id.edt_contact);
        mEdtContact.setMovementMethod(null);
        mEdtContact.setKeyListener(null);
        mEdtTitle = (EditText) getView().findViewById(R.id.edt_title);
        mEdtCompany = (EditText) getView().findViewById(R.id.edt_company);
        mEdtCompany.setMovementMethod(null);
        mEdtCompany.setKeyListener(null);
        mEdtComment= (EditText) getView().findViewById(R.id.edt_comment);
        mEdtBeginDate = (EditText) getView().findViewById(R.id.edt_date);
        mEdtStatut = (EditText) getView().findViewById(R.id.edt_statut);
        mEdtStatut.setMovementMethod(null);
        mEdtStatut.setKeyListener(null);
        mEdtEtape = (EditText) getView().findViewById(R.id.edt_etape);
        mEdtEtape.setMovementMethod(null);
        mEdtEtape.setKeyListener(null);
        mEdtEndDate = (EditText) getView().findViewById(R.id.edt_end_date);
        mEdtPriority = (EditText) getView().findViewById(R.id.edt_priority);
        mEdtPriority.setMovementMethod(null);
        mEdtPriority.setKeyListener(null);
        mBtnSelectProjectType = getView().findViewById(R.id.layout_project_type);
        mBtnSelectCompany = getView().findViewById(R.id.layout_company);
        mBtnSelectContact = getView().findViewById(R.id.layout_contact);
        mBtnSelectStatut = getView().findViewById(R.id.layout_statut);
        mBtnSelectEtape = getView().findViewById(R.id.layout_etape);
        mBtnSelectPriority = getView().findViewById(R.id.layout_priority);
        // The layout's own hint text is passed as the fallback, so an untranslated key keeps the
        // hint from the XML.
        mEdtTitle.setHint(mTATranslations.getTranslation("title", mEdtTitle.getHint().toString()).getValue());
        mEdtComment.setHint(mTATranslations.getTranslation("comment", mEdtComment.getHint().toString()).getValue());
        mEdtBeginDate.setHint(mTATranslations.getTranslation("begin_date", mEdtBeginDate.getHint().toString()).getValue());
        mEdtEndDate.setHint(mTATranslations.getTranslation("end_date", mEdtEndDate.getHint().toString()).getValue());
        mBtnSave.setText(mTATranslations.getTranslation("save", mBtnSave.getText().toString()).getValue());
       // Must come after every field is bound, because loadData writes to the begin date, priority
       // and status fields.
       loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_crm_add_project, container, false);
        return v;
    }

    /**
     * Sets synchronous defaults first, then starts two independent async loads whose completion
     * order is not fixed; they write to separate fields.
     */
    private void loadData(){
            mSelectedDate = Calendar.getInstance();
            mEdtBeginDate.setText(mDateFormat.format(mSelectedDate.getTime()));
            if(mListPriority != null && mListPriority.size() > 0 ){
                mEdtPriority.setText(mListPriority.get(0));
                mCurrentItemPriority =  mListPriority.get(0);
            }
            if(mListStatus != null && mListStatus.size() > 0 ){
                mEdtStatut.setText(mListStatus.get(0));
                mCurrentItemStatus =  mListStatus.get(0);
            }
        filterData();
        getStepProject();
    }

    /**
     * Reads all companies, project types and contacts from local storage off the UI thread, then
     * attaches to each company the contacts whose company id matches. For example, companies 1 and
     * 2 with contacts A (company 1), B (company 2) and C (no company) give company 1 [A] and
     * company 2 [B], and C is in no list. onPostExecute then fills the fields on the UI thread.
     */
    private void filterData(){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                mListCompany = CompanyTableAdapter.getInstance(IApplication.getInstance()).getAll();

                // The company already chosen in the activity takes priority over the first stored
                // company.
                mCurrentItemCompany = ((CRMMainActivity)getActivity()).getCrtCompany();
                mListProjectType = ProjectTypeTableAdapter.getInstance(IApplication.getInstance()).getAll();
                mListContact = ContactTableAdapter.getInstance(IApplication.getInstance()).getAll();

                for(int i = 0; i < mListCompany.size(); i++){
                    long idCompany = mListCompany.get(i).getId();
                    ArrayList<Contact> data = new ArrayList<Contact>();
                    for(int j = 0; j < mListContact.size(); j++){
                        if(mListContact.get(j).getCompany() != null && idCompany == mListContact.get(j).getCompany().getId()){
                            data.add(mListContact.get(j));
                        }
                    }
                    // The activity's company may be a separate object from the matching list
                    // entry, so it gets the same contact list directly; otherwise it would have no
                    // contacts to offer.
                    if(mCurrentItemCompany != null && mCurrentItemCompany.getId() == idCompany){
                        mCurrentItemCompany.setListContact(data);
                    }
                    mListCompany.get(i).setListContact(data);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Preselects the activity's company, or else the first stored company; with no
                // companies, company and contact stay empty.
                if (mCurrentItemCompany != null) {
                    mEdtCompany.setText(mCurrentItemCompany.getName());
                }
                else if (mListCompany != null && mListCompany.size()>0) {
                    mEdtCompany.setText(mListCompany.get(0).getName());
                    mCurrentItemCompany = mListCompany.get(0);
                }


                // The default contact is the first contact of the selected company, so the contact
                // is always one of that company's contacts.
                if (mCurrentItemCompany != null && mCurrentItemCompany.getListContact() != null && mCurrentItemCompany.getListContact().size() >0) {
                    mEdtContact.setText(mCurrentItemCompany.getListContact().get(0).getFirstName() + " " + mCurrentItemCompany.getListContact().get(0).getLastName() );
                    mCurrentItemContact = mCurrentItemCompany.getListContact().get(0);
                }

                if (mListProjectType != null && mListProjectType.size()>0) {
                    mEdtProjectType.setText(mListProjectType.get(0).getName());
                    mCurrentItemProjectType = mListProjectType.get(0);
                }
            }
        }.execute();

    }

    /**
     * Collects the steps whose status is 0, matching the default status index mPositionStatus of
     * 0, and preselects the first such step.
     */
    private void getStepProject( ){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                long status = 0;
                for(int i = 0; i < ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getAll().size(); i++){
                    if(status == ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getAll().get(i).getStatus()){
                        mListProjectStep.add(ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getAll().get(i));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if(mListProjectStep != null && mListProjectStep.size() > 0 ) {
                    mEdtEtape.setText(mListProjectStep.get(0).getName());
                    mCurrentItemProjectStep = mListProjectStep.get(0);
                }
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        ((CRMMainActivity)getActivity()).showCRMAction();
        ((CRMMainActivity)getActivity()).hideKeyboard();
        super.onDestroyView();
    }

    /**
     * One handler serves every clickable view, and it chooses the action by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Save does nothing, and shows no alert, while the contact field is empty; title
                // and begin date are then checked in that order, and the first empty one is
                // reported.
                if(mEdtContact.getText().toString().length() != 0) {
                    if (mEdtTitle.getText().toString().length() == 0) {
                        ((BaseActivity) getActivity()).showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtTitle.getHint()));
                        break;
                    }
                    if (mEdtBeginDate.getText().toString().length() == 0) {
                        ((BaseActivity) getActivity()).showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtBeginDate.getHint()));
                        break;
                    }
                    final Project project = new Project();
                    project.setCompany(mCurrentItemCompany);
                    project.setContact(mCurrentItemContact);
                    // The type id is set only when a type was chosen, so with no stored types the
                    // Project keeps its own default.
                    if (mCurrentItemProjectType != null) {
                        project.setProjectType(mCurrentItemProjectType.getId());
                    }
                    project.setCompanyName(mEdtCompany.getText().toString());
                    project.setContactName(mEdtContact.getText().toString());
                    project.setName(mEdtTitle.getText().toString());
                    project.setProjectComment(mEdtComment.getText().toString());
                    project.setDateBegin(mSelectedDate.getTimeInMillis());
                    // Status and priority are saved as list positions, for example choosing the
                    // third status label stores 2.
                    project.setStatus(mPositionStatus);
                    // With no step available for the chosen status, step id 0 is stored.
                    project.setStepId(mCurrentItemProjectStep != null ? mCurrentItemProjectStep.getId() : 0);
                    project.setPriorityLevel(mPositionPriority);
                    project.setManagerName(SharedPreferenceHelper.getInstance(getActivity()).getCRMUserName());

                    // The project is stored locally before any upload, and the upload is started
                    // only when a network is connected. The screen is then left at once without
                    // waiting for the task.
                    ProjectTableAdapter.getInstance(IApplication.getInstance()).addOrUpdate(project);
                    if (Utils.isNetworkConnected(getActivity())) {
                        new CreateProjectTask(getActivity(), null, SharedPreferenceHelper.getInstance(getActivity()).getCRMUserId(),  project).execute();
                    }

                    getActivity().onBackPressed();
                }
                break;
            case R.id.layout_gender:
                showCustomDialog(null, null);
                break;
            case R.id.layout_company:
                if(mListCompany != null) {
                    showCustomDialog(mListCompany, null);
                }
                break;
            case R.id.layout_project_type:
                if(mListProjectType != null) {
                    showCustomDialogProject(mListProjectType, null);
                }
                break;
            case R.id.layout_contact:
                // Only the contacts attached to the currently selected company are offered.
                if(mCurrentItemCompany != null && mCurrentItemCompany.getListContact() != null) {
                    showCustomDialog(null, mCurrentItemCompany.getListContact());
                }
                break;
            case R.id.edt_date:
                // The picker opens on the current begin date; Calendar months are zero-based on
                // both sides, so the month passes through unchanged.
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        mSelectedDate.set(selectedYear, selectedMonth, selectedDay);
                        mEdtBeginDate.setText(mDateFormat.format(mSelectedDate.getTime()));
                    }
                }, mSelectedDate.get(Calendar.YEAR), mSelectedDate.get(Calendar.MONTH), mSelectedDate.get(Calendar.DAY_OF_MONTH)).show();
                break;
            // Passing two nulls selects the status mode of showCustomDialog.
            case R.id.layout_statut:
                showCustomDialog(null, null);
                break;
            case R.id.layout_etape:
                if(mListProjectStep != null) {
                    showCustomDialogProject(null, mListProjectStep);
                }
                break;
            case R.id.layout_priority:
                // Passing two nulls selects the priority mode of showCustomDialogProject.
                showCustomDialogProject(null, null);
                break;
        }
    }

    /**
     * Called after initComponents has bound the views, since every listener is set on a bound
     * field or layout.
     */
    @Override
    protected void addListener() {
        ((CRMMainActivity) getActivity()).showNavBtnLeft();
        mBtnSave.setOnClickListener(this);
        mBtnSelectProjectType.setOnClickListener(this);
        mBtnSelectCompany.setOnClickListener(this);
        mBtnSelectContact.setOnClickListener(this);
        mBtnSelectEtape.setOnClickListener(this);
        mBtnSelectPriority.setOnClickListener(this);
        mBtnSelectStatut.setOnClickListener(this);
        mEdtBeginDate.setOnClickListener(this);
    }

    /**
     * Shows a single-choice list in one of three modes, chosen by which argument is non-null:
     * companies, then contacts, and with both null the status labels. The preselected row is the
     * one matching the current item by id, or by label for status; with no match it is row 0.
     */
    private void showCustomDialog(final ArrayList<Company> listCompany, final ArrayList<Contact> listContact) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        // create an adapter

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice);
        int selectedItemIndex = 0;

        if (listCompany != null) {
            for (int i = 0; i < listCompany.size(); i++) {
                Company company = listCompany.get(i);
                arrayAdapter.add(company.getName());
                if(mCurrentItemCompany != null && mCurrentItemCompany.getId() == company.getId()){
                    selectedItemIndex = i;
                }
            }
        } else if (listContact != null) {
            for (int i = 0; i < listContact.size(); i++) {
                Contact contact = listContact.get(i);
                arrayAdapter.add(contact.getFirstName() + " " + contact.getLastName());
                if(mCurrentItemContact != null && mCurrentItemContact.getId() == contact.getId()){
                    selectedItemIndex = i;
                }
            }
        }
        else  {
            for (int i = 0; i < mListStatus.size(); i++) {
                String name = mListStatus.get(i);
                arrayAdapter.add(name);
                if(mCurrentItemStatus != null && mCurrentItemStatus.equals(name)){
                    selectedItemIndex = i;
                }
            }

        }

        builderSingle.setSingleChoiceItems(arrayAdapter, selectedItemIndex,
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String strName = arrayAdapter.getItem(which);

                    // Choosing a company resets the contact to that company's first contact, or
                    // clears it when the company has none, so the contact never belongs to another
                    // company.
                    if(listCompany != null){
                        mEdtCompany.setText(strName);
                        mCurrentItemCompany = listCompany.get(which);
                        mEdtContact.setText("");
                        mCurrentItemContact = null;
                        if (mCurrentItemCompany.getListContact() != null && mCurrentItemCompany.getListContact().size() >0) {
                            mEdtContact.setText(mCurrentItemCompany.getListContact().get(0).getFirstName() + " " + mCurrentItemCompany.getListContact().get(0).getLastName() );
                            mCurrentItemContact = mCurrentItemCompany.getListContact().get(0);
                        }
                    }
                    else if (listContact != null) {
                        mEdtContact.setText(strName);
                        mCurrentItemContact = listContact.get(which);
                    }
                    else {
                        // Choosing a status stores its index and rebuilds the step list from steps
                        // whose status equals that index. For example, index 2 keeps only steps
                        // with status 2, the first is preselected, and with none the step is
                        // cleared and saved as 0.
                        mEdtStatut.setText(strName);
                        mCurrentItemStatus = mListStatus.get(which);
                        mPositionStatus = which;
                        mCurrentItemProjectStep = null;
                        mEdtEtape.setText("");
                        mListProjectStep.clear();
                        for (int i = 0; i < ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getAll().size(); i++) {
                            if (mPositionStatus == ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getAll().get(i).getStatus()) {
                                mListProjectStep.add(ProjectStepTableAdapter.getInstance(IApplication.getInstance()).getAll().get(i));
                            }
                        }
                        if (mListProjectStep != null && mListProjectStep.size() > 0) {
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
     * Same three-mode single-choice dialog as showCustomDialog, for project types, then project
     * steps, and with both arguments null the priority labels. Rows are preselected by id or by
     * label in the same way.
     */
    private void showCustomDialogProject(final ArrayList<ProjectType> listProjectType, final ArrayList<ProjectStep> listProjectStep) {
        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        // create an adapter

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice);
        int selectedItemIndex = 0;

        if (listProjectType != null) {
            for (int i = 0; i < listProjectType.size(); i++) {
                ProjectType projectType = listProjectType.get(i);
                arrayAdapter.add(projectType.getName());
                if(mCurrentItemProjectType != null && mCurrentItemProjectType.getId() == projectType.getId()){
                    selectedItemIndex = i;
                }
            }
        }
        else if (listProjectStep != null) {
            for (int i = 0; i < listProjectStep.size(); i++) {
                ProjectStep projectStep = listProjectStep.get(i);
                arrayAdapter.add(projectStep.getName());
                if(mCurrentItemProjectStep != null && mCurrentItemProjectStep.getId() == projectStep.getId()){
                    selectedItemIndex = i;
                }
            }
        }
        else {

            for (int i = 0; i < mListPriority.size(); i++) {
                String name = mListPriority.get(i);
                arrayAdapter.add(name);
                if(mCurrentItemPriority != null && mCurrentItemPriority.equals(name)){
                    selectedItemIndex = i;
                }
            }
        }

        builderSingle.setSingleChoiceItems(arrayAdapter, selectedItemIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String strName = arrayAdapter.getItem(which);

                        if(listProjectType != null){
                            mEdtProjectType.setText(strName);
                            mCurrentItemProjectType = listProjectType.get(which);
                        }
                        else if(listProjectStep != null) {
                            mEdtEtape.setText(strName);
                            mCurrentItemProjectStep = listProjectStep.get(which);
                        }
                        else {
                            mEdtPriority.setText(strName);
                            mCurrentItemPriority = mListPriority.get(which);
                            // The position is kept alongside the label because save stores the
                            // index, not the text.
                            mPositionPriority = which;
                        }
                        dialog.dismiss();
                    }
                });
        builderSingle.show();
    }

    /**
     * Returns true only when the whole text of the field matches Android's email address pattern.
     */
    public boolean validateEmail(EditText edt) {
        return Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches();
    }

    /**
     * The loading dialog was made non-cancelable in initComponents, so it stays until success or
     * error dismisses it.
     */
    @Override
    public void onConnectionOpen(BaseTask task) {
        mDialog.show();
    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        mDialog.dismiss();
        // Only a finished CreateProjectTask closes the screen; other tasks only dismiss the
        // loading dialog.
        if (task instanceof CreateProjectTask) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
        // The exception's message is shown as is in an alert.
        mDialog.dismiss();
       ((CRMMainActivity)getActivity()).showAlert(exception.getMessage());
    }

}
