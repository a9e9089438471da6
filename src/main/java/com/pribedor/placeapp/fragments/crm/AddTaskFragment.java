/*
 * Shows a form for creating a CRM task with company, project, team, next-step action, comment,
 * date and time fields, and saves it. initComponents binds the views, fills the fixed hour and
 * minute lists and calls loadData. loadData sets the date to tomorrow and runs filterData, which
 * reads companies, steps, teams and projects from local tables in a background task, groups
 * projects under their company, and then fills default selections on the main thread.
 * Single-choice dialogs write the shared mCurrentItem* fields, and onClick reads them when Save is
 * pressed to build a Task. The Task is stored locally and also sent to the server when a network
 * is connected.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMTaskNextStepAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskNextStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTeamTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.CreateTaskTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.objects.crm.TaskNextStep;
import com.pribedor.placeapp.objects.crm.TaskTeam;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.SpacesItemDecoration;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every clickable view registered in addListener uses this fragment as its listener, so all taps
 * are dispatched by view id in onClick.
 */
public class AddTaskFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These fields only display the current selection: their key listeners are removed, and
     * choices are made through the surrounding layouts' dialogs.
     */
    private EditText mEdtProject, mEdtTaskTeam, mEdtCompany;

    /**
     * The hour and minute fields hold the chosen strings, which onClick parses into integers on
     * save.
     */
    private EditText mEdtComment, mEdtDate, mEdtHour, mEdtMin;
    private RecyclerView mRcTaskNextStep;

    /**
     * Filled by filterData's background step and first read in its onPostExecute.
     */
    private ArrayList<Project> mListProject;
    private ArrayList<Company> mListCompany;
    private ArrayList<TaskTeam> mListTaskTeam;
    private ArrayList<TaskNextStep> mListTaskNextStep;
    /**
     * Hour entries are "0" to "23" with no zero padding, so the index equals the hour value.
     */
    private ArrayList<String> mListHour = new ArrayList<>();
    private ArrayList<String> mListMin = new ArrayList<>();
    /**
     * Current selections shared between the default-filling code, the dialogs and the save
     * handler.
     */
    private Project mCurrentItemProject;
    private Company mCurrentItemCompany;
    private String mCurrentItemHour;
    private String mCurrentItemMin;
    private TaskNextStep mCurrentTaskStep;
    private TaskTeam mCurrentItemTaskTeam;
    /**
     * Used only to display the date; the saved value comes from mSelectedDate.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Holds the chosen day plus the clock time at which loadData ran.
     */
    private Calendar mSelectedDate;
    private LoadingDialog mDialog;
    private Contact mTmpContact;
    private CRMTaskNextStepAdapter mTaskNextStepAdapter;
    private Button mBtnSave;
    private View mBtnSelectProject,mBtnSelectCompany,mBtnSelectTaskTeam;
    private TranslationsDataHelper mTATranslations;
    /**
     * Keeps the contact in a field of the new instance rather than in the fragment's arguments
     * Bundle.
     */
    public static AddTaskFragment newInstance(Contact tmpContact) {
        AddTaskFragment fragment = new AddTaskFragment();
        fragment.mTmpContact = tmpContact;
        return fragment;
    }

    /**
     * Calls getView() throughout, so it needs the layout returned by onCreateView to exist, and it
     * ends by starting the data load.
     */
    @Override
    @SuppressLint("NewApi")
    protected void initComponents() {
        ((CRMMainActivity) getActivity()).showCRMAction();
        ((CRMMainActivity) getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_task_list", "DEALS").getValue());

        mDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the back key or an outside touch cannot dismiss it.
        mDialog.setCancelable(false);
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        // With i running from 0 to 23, the later get(10) picks "10".
        for (int i = 0; i <24 ; i++) {
            mListHour.add(String.valueOf(i));
        }
        mListMin.add("00");
        mListMin.add("15");
        mListMin.add("30");
        mListMin.add("45");
        mBtnSave = (Button) getView().findViewById(R.id.btn_save);
        mRcTaskNextStep = (RecyclerView) getView().findViewById(R.id.listNextStep);
        // Lays out the next-step options in a two-column grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setAutoMeasureEnabled(true);
        mRcTaskNextStep.setLayoutManager(layoutManager);
        // Converts 10dp to pixels for the display's density; at a density of 2.0 this gives 20
        // pixels of spacing.
        mRcTaskNextStep.addItemDecoration(
                new SpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getActivity().getResources().getDisplayMetrics())));

        mEdtProject = (EditText) getView().findViewById(R.id.edt_project);
        // Removing the key listener and movement method stops typing and cursor movement, so the
        // text changes only through code.
        mEdtProject.setMovementMethod(null);
        mEdtProject.setKeyListener(null);
        mEdtTaskTeam = (EditText) getView().findViewById(R.id.edt_task_team);
        mEdtTaskTeam.setMovementMethod(null);
        mEdtTaskTeam.setKeyListener(null);
        mEdtCompany = (EditText) getView().findViewById(R.id.edt_company);
        mEdtCompany.setMovementMethod(null);
        mEdtCompany.setKeyListener(null);
        mEdtComment = (EditText) getView().findViewById(R.id.edt_comment);
        mEdtDate = (EditText) getView().findViewById(R.id.edt_date);
        mEdtHour = (EditText) getView().findViewById(R.id.edt_hour);
        mEdtMin = (EditText) getView().findViewById(R.id.edt_min);
        mBtnSelectProject = getView().findViewById(R.id.layout_project);
        mBtnSelectCompany = getView().findViewById(R.id.layout_company);
        mBtnSelectTaskTeam = getView().findViewById(R.id.layout_task_team);


        // The layout's own hint is the fallback translation, and this hint is later used as the
        // field name in the missing-comment alert.
        mEdtComment.setHint(mTATranslations.getTranslation("comment", mEdtComment.getHint().toString()).getValue());

        mBtnSave.setText(mTATranslations.getTranslation("crm_create", mBtnSave.getText().toString()).getValue());

        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_crm_add_task, container, false);
        return v;
    }

    private void loadData() {
        // Tomorrow at the current time of day. Calendar.add carries over, so running on the last
        // day of a month yields the first of the next month.
        mSelectedDate = Calendar.getInstance();
        mSelectedDate.add(Calendar.DAY_OF_MONTH, 1);
        mEdtDate.setText(mDateFormat.format(mSelectedDate.getTime()));

        filterData();
    }

    private void filterData() {
        // Read before the AsyncTask starts so that the activity is accessed only from the main
        // thread.
        final Company currentCompany = ((CRMMainActivity) getActivity()).getCrtCompany();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // All table reads run in doInBackground, off the main thread. Their results are
                // stored in fields that onPostExecute reads after this step finishes.
                mListCompany = CompanyTableAdapter.getInstance(IApplication.getInstance()).getAll();
                // The current company is read from the activity on the main thread before the
                // task starts.
                mCurrentItemCompany = currentCompany;
                mListTaskNextStep= TaskNextStepTableAdapter.getInstance(IApplication.getInstance()).getAll();
                mListTaskTeam = TaskTeamTableAdapter.getInstance(IApplication.getInstance()).getAll();
                mListProject = ProjectTableAdapter.getInstance(IApplication.getInstance()).getAll();

                // attach to each company the projects belonging to it
                for(int i =0; i<mListCompany.size(); i++){
                    // For each company, every project is scanned; projects with no company end up
                    // in no company's list.
                    long idCompany = mListCompany.get(i).getId();
                    ArrayList<Project> data = new ArrayList<>();
                    for(int j =0; j< mListProject.size();j++){
                        if(mListProject.get(j).getCompany() != null && idCompany == mListProject.get(j).getCompany().getId()){
                            data.add(mListProject.get(j));
                        }
                    }
                    // The activity's company may be a different object with the same id as the one
                    // in mListCompany, so the grouped list is attached to both.
                    if(mCurrentItemCompany!=null && mCurrentItemCompany.getId() == idCompany){
                        mCurrentItemCompany.setListProject(data);
                    }
                    mListCompany.get(i).setListProject(data);
                }

                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The adapter is built only after the load. Its clicks record the chosen step, and
                // mCurrentTaskStep stays null until the user taps one, so Save asks for it.
                mTaskNextStepAdapter = new CRMTaskNextStepAdapter(getActivity(), mListTaskNextStep, new CRMTaskNextStepAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        mCurrentTaskStep = mListTaskNextStep.get(position);
                    }
                });
                mRcTaskNextStep.setAdapter(mTaskNextStepAdapter);
                // The default company is the activity's current company if there is one, otherwise
                // the first company in the table.
                if(mCurrentItemCompany!=null) {
                    mEdtCompany.setText(mCurrentItemCompany.getName());
                }else if(mListCompany!=null && mListCompany.size()>0){
                    mEdtCompany.setText(mListCompany.get(0).getName());
                    mCurrentItemCompany = mListCompany.get(0);
                }
                // The default project is the first one in the chosen company's grouped list; if
                // that list is empty, no project is set.
                if(mCurrentItemCompany!=null && mCurrentItemCompany.getListProject()!=null && mCurrentItemCompany.getListProject().size()>0){
                    mEdtProject.setText(mCurrentItemCompany.getListProject().get(0).getName());
                    mCurrentItemProject = mCurrentItemCompany.getListProject().get(0);
                }
                // The first team becomes the default; with an empty table, no team is set.
                if(mListTaskTeam!=null && mListTaskTeam.size()>0){
                    mEdtTaskTeam.setText(mListTaskTeam.get(0).getName());
                    mCurrentItemTaskTeam = mListTaskTeam.get(0);
                }

                if(mListHour!=null && mListHour.size()>0){
                    // The default hour is list index 10, which is the string "10".
                    mEdtHour.setText(mListHour.get(10));
                    mCurrentItemHour = mListHour.get(10);
                }
                if(mListMin!=null && mListMin.size()>0){
                    // The default minute is "00".
                    mEdtMin.setText(mListMin.get(0));
                    mCurrentItemMin = mListMin.get(0);
                }
            }
        }.execute();

    }

    @Override
    public void onDestroyView() {
        ((CRMMainActivity) getActivity()).showCRMAction();
        ((CRMMainActivity) getActivity()).hideKeyboard();
        // The activity's action and keyboard are reset before the view is torn down by super.
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Save does nothing until filterData's onPostExecute has created the adapter, so
                // taps during the load are ignored.
                if (mTaskNextStepAdapter != null) {
                    // With no project selected, Save returns without showing an alert.
                    if(mCurrentItemProject == null){
                        return;
                    }else if (mCurrentTaskStep == null) {
                        ((BaseActivity) getActivity()).showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().
                                replace("[FIELD]", mTATranslations.getTranslation("crm_action", "Action").getValue()));
                        break;
                    } else if (mEdtComment.getText().toString().length() == 0) {

                        ((BaseActivity) getActivity()).showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtComment.getHint()));
                        break;
                    }

                    Task task = new Task();
                    // mCurrentItemCompany is not checked here; a selected project always comes
                    // from the current company's project list.
                    task.setCompanyName(mCurrentItemCompany.getName());
                    // With an empty task-team table the task is saved with no team.
                    if (mCurrentItemTaskTeam != null) {
                        task.setTeamName(mCurrentItemTaskTeam.getName());
                        task.setTeamId(mCurrentItemTaskTeam.getId());
                    }
                    task.setComment(mEdtComment.getText().toString().trim());
                    // The stored millis include the time of day kept in mSelectedDate; the chosen
                    // hour and minute are saved in separate fields.
                    task.setActionDate(mSelectedDate.getTimeInMillis());
                    // The texts always come from the fixed lists, so "10" parses to 10 and "00"
                    // parses to 0.
                    task.setHour(Integer.parseInt(mEdtHour.getText().toString().trim()));
                    task.setMinute(Integer.parseInt(mEdtMin.getText().toString().trim()));
                    task.setNextStepId(mCurrentTaskStep.getId());
                    // The project's id is stored as the action id and is also used as the server
                    // id to look up the full project row.
                    task.setProjectActionId(mCurrentItemProject.getId());
                    task.setProject(ProjectTableAdapter.getInstance(IApplication.getInstance()).getProjectByServerId(mCurrentItemProject.getId()));
                    task.setProjectName(mCurrentItemProject.getName());
                    task.setAction(mCurrentTaskStep.getName());
                    // The task is saved locally first, whether or not a network is present; the
                    // upload below only happens when connected.
                    TaskTableAdapter.getInstance(IApplication.getInstance()).addOrUpdate(task);
                    if (Utils.isNetworkConnected(getActivity())) {

                        // The upload task runs asynchronously with the CRM user id read from
                        // shared preferences.
                        new CreateTaskTask(getActivity(), null, SharedPreferenceHelper.getInstance(getActivity()).getCRMUserId(), task).execute();
                    }

                    // Leaves the form right away without waiting for the upload to finish.
                    getActivity().onBackPressed();
                }
                break;

            case R.id.layout_company:
                // The company dialog opens only after the load has produced the list.
                if (mListCompany != null) {
                    showCustomDialog(mListCompany, null);
                }

                break;

            case R.id.edt_date:
                // The picker opens on the current selection. Calendar and DatePicker both use
                // zero-based months, so the values pass straight through.
                new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                                // set(year, month, day) changes only the date, so the time of day
                                // from loadData is kept.
                                mSelectedDate.set(year, month, date);
                                mEdtDate.setText(mDateFormat.format(mSelectedDate.getTime()));

                            }
                        }, mSelectedDate.get(Calendar.YEAR), mSelectedDate.get(Calendar.MONTH), mSelectedDate.get(Calendar.DAY_OF_MONTH)).show();
                break;

            case R.id.layout_project:
                // The project dialog offers only the current company's grouped projects.
                if (mCurrentItemCompany != null && mCurrentItemCompany.getListProject() != null) {
                    showCustomDialog(null, mCurrentItemCompany.getListProject());
                }
                break;


            case R.id.layout_task_team:
                if (mListTaskTeam != null) {
                    showCustomDialogProject(mListTaskTeam, null);
                }
                break;

            case R.id.edt_hour:
                // Passing only the hour list selects the hour mode of showCustomDialogProject.
                showCustomDialogProject(null, mListHour);
                break;

            case R.id.edt_min:
                // Passing two nulls selects the minute mode, which reads mListMin directly.
                showCustomDialogProject(null, null);
                break;
            default:
                break;
        }
    }


    @Override
    protected void addListener() {
        ((CRMMainActivity) getActivity()).showNavBtnLeft();

        mBtnSave.setOnClickListener(this);
        mBtnSelectProject.setOnClickListener(this);
        mBtnSelectCompany.setOnClickListener(this);
        mBtnSelectTaskTeam.setOnClickListener(this);
        mEdtHour.setOnClickListener(this);
        mEdtMin.setOnClickListener(this);
        mEdtDate.setOnClickListener(this);
    }

    // single-choice list of companies or projects
    private void showCustomDialog(final ArrayList<Company> listCompany,final ArrayList<Project> listProject) {
        // The company list takes priority if both lists are given; with both null, the dialog
        // opens with no items.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice);
        // Stays at 0 when the current selection is not in the list, so the first row shows as
        // checked.
        int selectedItemIndex = 0;
        if (listCompany != null) {
            for (int i =0; i<listCompany.size();i++){
                Company company = listCompany.get(i);
                arrayAdapter.add(company.getName());
                // Matching is by id, so an equal company that is a different object is still
                // preselected.
                if(mCurrentItemCompany!= null && mCurrentItemCompany.getId() == company.getId()){

                    selectedItemIndex = i;
                }
            }


        }else if(listProject!=null) {
            for (int i =0; i<listProject.size();i++){
                Project project = listProject.get(i);
                arrayAdapter.add(project.getName());
                if(mCurrentItemProject!= null && mCurrentItemProject.getId() == project.getId()){

                    selectedItemIndex = i;
                }
            }
        }

        builderSingle.setSingleChoiceItems(arrayAdapter, selectedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                if (listCompany != null) {
                    mEdtCompany.setText(strName);
                    mCurrentItemCompany = listCompany.get(which);
                    // Picking a company resets the project to that company's first project, or to
                    // none, so the selected project always comes from the selected company's list.
                    mEdtProject.setText("");
                    mCurrentItemProject = null;
                    if(mCurrentItemCompany.getListProject()!=null && mCurrentItemCompany.getListProject().size()>0){
                        mEdtProject.setText(mCurrentItemCompany.getListProject().get(0).getName());
                        mCurrentItemProject = mCurrentItemCompany.getListProject().get(0);
                    }
                } else if (listProject != null){
                    mEdtProject.setText(strName);
                    mCurrentItemProject = listProject.get(which);
                }
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * Runs in one of three modes: the team list if given, otherwise the hour list, otherwise the
     * fixed minute list.
     */
    private void showCustomDialogProject(final ArrayList<TaskTeam> listTask, final ArrayList<String> listHour) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice);

        int selectedItemIndex = 0;
        if(listTask!=null){
            for (int i =0; i< listTask.size(); i++){
                TaskTeam taskTeam = listTask.get(i);
                arrayAdapter.add(taskTeam.getName());
                if(mCurrentItemTaskTeam!= null && mCurrentItemTaskTeam.getId() == taskTeam.getId()){

                    selectedItemIndex = i;
                }
            }
        }else if(listHour!=null){
            for (int i =0; i< listHour.size(); i++){
                String hour = listHour.get(i);
                arrayAdapter.add(hour);
                // Hours are matched by string equality, because the stored selection is the same
                // kind of string as the list entries.
                if(mCurrentItemHour!= null && mCurrentItemHour.equals(hour)){
                    selectedItemIndex = i;
                }
            }
        }else{
            // In minute mode the values come from the field, not from a parameter.
            for (int i =0; i< mListMin.size(); i++){
                String  name= mListMin.get(i);
                arrayAdapter.add(name);
                if(mCurrentItemMin!= null && mCurrentItemMin.equals(name)){
                    selectedItemIndex = i;
                }
            }
        }

        builderSingle.setSingleChoiceItems(arrayAdapter, selectedItemIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                if (listTask != null) {
                    mEdtTaskTeam.setText(strName);
                    mCurrentItemTaskTeam = listTask.get(which);
                } else if (listHour != null) {
                    mEdtHour.setText(strName);
                    // The hour comes from the list rather than from the adapter, but both hold the
                    // same strings in the same order.
                    mCurrentItemHour = listHour.get(which);
                } else {
                    mEdtMin.setText(strName);
                    mCurrentItemMin = mListMin.get(which);
                }
                dialog.dismiss();
            }
        });
        builderSingle.show();
    }

    /**
     * matches() requires the whole text, not just part of it, to fit Android's email address
     * pattern.
     */
    public boolean validateEmail(EditText edt) {
        return Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches();
    }


}
