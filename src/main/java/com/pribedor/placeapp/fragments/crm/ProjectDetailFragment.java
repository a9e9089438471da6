/*
 * Shows one CRM project read from local tables: its tasks, internal team, client contacts, quotes,
 * bills and history, plus a card with contact, manager, start date, status and comment.
 * initComponents binds the views and translated labels and then calls loadData to fill the lists,
 * while addListener routes every click to onClick. The five section headers form an accordion that
 * shares mCurrentSelectionHeader and mCurrentSelectionView, and mCurrentHeaderViewId lets
 * onActivityCreated reopen the last section. Comment updates, task updates and task removals run
 * as network tasks that report back through the ApiListener callbacks, which then update the local
 * store and the task list.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMActivitiesAdapter;
import com.pribedor.placeapp.adapters.crm.CRMBillAdapter;
import com.pribedor.placeapp.adapters.crm.CRMHistoryAdapter;
import com.pribedor.placeapp.adapters.crm.CRMProjectContactAdapter;
import com.pribedor.placeapp.adapters.crm.CRMProjectTeamAdapter;
import com.pribedor.placeapp.adapters.crm.CRMQuoteAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.ProjectBillTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectHistoricTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectQuoteTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTeamTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.RemoveTaskTask;
import com.pribedor.placeapp.controls.ws.crm.UpdateCommentProjectTask;
import com.pribedor.placeapp.controls.ws.crm.UpdateTasksTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.ProjectStep;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProjectDetailFragment extends BaseFragment implements View.OnClickListener, ApiListener {

    /**
     * Set by newInstance and read again from the arguments in initComponents. Comment edits write
     * into this same object, because the local variable p in onClick and in onConnectionSuccess is
     * only another reference to it.
     */
    private Project mProject;

    private TextView mTvTitle;
    private TextView mTvContactName;

    /**
     * Shown by onConnectionOpen and dismissed by both onConnectionSuccess and onConnectionError,
     * so it covers every network task this fragment starts.
     */
    private LoadingDialog mDialog;

    /**
     * The same list instance is handed to mActivitiesAdapter, so removals go straight into it and
     * are followed by notifyDataSetChanged; replacing the list would leave the adapter showing the
     * old one.
     */
    private ArrayList<Task> mListTask;

    private TextView mTvManagerName;
    private TextView mTvStartDate;
    private TextView mTvStatus;
    private TextView mTvComment;
    private ImageView mBtnAddComment;
    private ImageView mBtnUpdateStatus;

    private RecyclerView mListActivities;
    private CRMActivitiesAdapter mActivitiesAdapter;

    private TextView mCardHeader;
    private View mCardLayout;
    private TextView mTeamHeader;
    private View mTeamLayout;
    private RecyclerView mListTeamInternal;
    private RecyclerView mListTeamClient;

    private RecyclerView mListQuote;
    private CRMQuoteAdapter mQuoteAdapter;
    private RecyclerView mListBill;
    private CRMBillAdapter mBillAdapter;

    private RecyclerView mListHistory;
    private CRMHistoryAdapter mHistoryAdapter;

    private View mBtnCall;
    private View mBtnCall2;
    private View mBtnEmail;

    /**
     * Index of the task whose remote removal is pending. It is needed because onConnectionSuccess
     * gets only the task and a Boolean, with no position, so it reads this field to know which row
     * to drop.
     */
    private int mPositionTask;

    /**
     * Hidden but not cleared after a submit, so onConnectionSuccess can read the same trimmed text
     * again when it saves the comment locally.
     */
    private EditText mEdtAddComment;

    private TextView mQuoteHeader;
    private TextView mBillHeader;
    private TextView mHistoryHeader;

    private View mBtnMap;

    /**
     * View id of the last clicked section header, or 0 before any click. It lives only on this
     * fragment instance, not in the arguments or a saved-state bundle.
     */
    private int mCurrentHeaderViewId;
    /**
     * The open header and its body, always set together and cleared together, so onClick can close
     * the previous section before it opens another.
     */
    private View mCurrentSelectionHeader;
    private View mCurrentSelectionView;

    /**
     * The project is stored on the fragment and in its arguments, from which initComponents takes
     * it back when the system recreates the fragment; use this factory so loadData has a project
     * to show.
     */
    public static ProjectDetailFragment newInstance(Project p) {
        ProjectDetailFragment f = new ProjectDetailFragment();
        f.mProject = p;
        Bundle args = new Bundle();
        args.putSerializable("project", p);
        f.setArguments(args);
        return f;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initComponents() {
        // Reading the project back here, rather than relying on the field set by newInstance, is
        // what gives loadData a project after the system recreates the fragment from its
        // arguments.
        mProject = (Project) getArguments().getSerializable("project");
        ((CRMMainActivity) getActivity())
                .setNavTitle(
                        TranslationsDataHelper.getInstance(getActivity()).getTranslation(
                                "crm_project_title", "Deals").getValue());

        mDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while a request is still running.
        mDialog.setCancelable(false);

        mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
        mCardHeader = (TextView) getView().findViewById(R.id.tv_card_header);
        mCardLayout = getView().findViewById(R.id.layout_card);
        mTvContactName = (TextView) getView().findViewById(R.id.tv_contact_name);
        mTvManagerName = (TextView) getView().findViewById(R.id.tv_manager);
        mTvStartDate = (TextView) getView().findViewById(R.id.tv_begin_date);
        mTvStatus = (TextView) getView().findViewById(R.id.tv_status);
        mTvComment = (TextView) getView().findViewById(R.id.tv_comment);
        mEdtAddComment = (EditText) getView().findViewById(R.id.edt_comment);
        mBtnAddComment = (ImageView) getView().findViewById(R.id.btn_add_comment);
        mBtnUpdateStatus = (ImageView) getView().findViewById(R.id.btn_update_status);
        mBtnCall = getView().findViewById(R.id.btn_call);
        mBtnCall2 = getView().findViewById(R.id.btn_call2);
        mBtnEmail = getView().findViewById(R.id.btn_email);
        mBtnMap = getView().findViewById(R.id.btn_map);

        mListActivities = (RecyclerView) getView().findViewById(R.id.listActivities);
        // Each list gets its own vertical LinearLayoutManager, because a RecyclerView cannot share
        // one. Auto-measure lets the list take the height of its items instead of needing a fixed
        // size.
        LinearLayoutManager layoutManagerHistorique = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        layoutManagerHistorique.setAutoMeasureEnabled(true);
        mListActivities.setLayoutManager(layoutManagerHistorique);

        // Each label comes from TranslationsDataHelper by key, and the second argument is the text
        // used when no translation exists.
        mCardHeader.setText(TranslationsDataHelper
                .getInstance(IApplication.getInstance()).getTranslation("project_card", "Card")
                .getValue());
        ((TextView) getView().findViewById(R.id.tv_contact_hint)).setText(TranslationsDataHelper
                .getInstance(IApplication.getInstance())
                .getTranslation("crm_contact", "Client contact").getValue());
        ((TextView) getView().findViewById(R.id.tv_manager_hint)).setText(TranslationsDataHelper
                .getInstance(IApplication.getInstance())
                .getTranslation("crm_mamanger", "Manage by").getValue());
        ((TextView) getView().findViewById(R.id.tv_begin_date_hint)).setText(TranslationsDataHelper
                .getInstance(IApplication.getInstance())
                .getTranslation("crm_begin_date", "Start date").getValue());
        ((TextView) getView().findViewById(R.id.tv_status_hint)).setText(TranslationsDataHelper
                .getInstance(IApplication.getInstance())
                .getTranslation("crm_statut", "Statut").getValue());

        ((TextView) getView().findViewById(R.id.tv_activity_hint)).setText(TranslationsDataHelper
                .getInstance(IApplication.getInstance())
                .getTranslation("crm_activity", "Activities").getValue());

        ((TextView) getView().findViewById(R.id.tv_comment_hint)).setText(TranslationsDataHelper
                .getInstance(IApplication.getInstance()).getTranslation("comment", "Comments")
                .getValue());

        mTeamHeader = (TextView) getView().findViewById(R.id.tv_team_header);
        mTeamLayout = getView().findViewById(R.id.layout_team);

        mListTeamInternal = (RecyclerView) getView().findViewById(R.id.listTeamInternal);
        LinearLayoutManager elayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        elayoutManager.setAutoMeasureEnabled(true);
        mListTeamInternal.setLayoutManager(elayoutManager);

        mListTeamClient = (RecyclerView) getView().findViewById(R.id.listTeamClient);
        LinearLayoutManager layoutManagerl = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        layoutManagerl.setAutoMeasureEnabled(true);
        mListTeamClient.setLayoutManager(layoutManagerl);

        mTeamHeader
                .setText(TranslationsDataHelper.getInstance(IApplication.getInstance())
                        .getTranslation("crm_team", "Team").getValue());

        mQuoteHeader = (TextView) getView().findViewById(R.id.tv_quote_header);

        mListQuote = (RecyclerView) getView().findViewById(R.id.listQuote);
        LinearLayoutManager layoutManagerQ = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        layoutManagerQ.setAutoMeasureEnabled(true);
        mListQuote.setLayoutManager(layoutManagerQ);

        mQuoteHeader
                .setText(TranslationsDataHelper.getInstance(IApplication.getInstance())
                        .getTranslation("crm_quote", "Quote").getValue());

        mBillHeader = (TextView) getView().findViewById(R.id.tv_bill_header);

        mListBill = (RecyclerView) getView().findViewById(R.id.listBill);
        LinearLayoutManager layoutManagerp = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        layoutManagerp.setAutoMeasureEnabled(true);
        mListBill.setLayoutManager(layoutManagerp);

        mBillHeader.setText(TranslationsDataHelper.getInstance(IApplication.getInstance())
                .getTranslation("crm_bill", "Invoices").getValue());

        mHistoryHeader = (TextView) getView().findViewById(R.id.tv_history_header);

        mListHistory = (RecyclerView) getView().findViewById(R.id.listHistory);
        LinearLayoutManager layoutManagern = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        layoutManagern.setAutoMeasureEnabled(true);
        mListHistory.setLayoutManager(layoutManagern);

        mHistoryHeader
                .setText(TranslationsDataHelper.getInstance(IApplication.getInstance())
                        .getTranslation("historic", "History").getValue());

        // Must run last, because loadData writes into every view and list bound above.
        loadData();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no header clicked yet, the card section is opened by simulating a tap. This relies
        // on initComponents having already bound mCardHeader.
        if (mCurrentHeaderViewId == 0) {
            mCardHeader.performClick();
        } else {
            // After onCreateView inflates new views, the stored selection still points at the old
            // header views, so it cannot equal the rebound header. The simulated click therefore
            // opens the section instead of toggling it closed.
            View v = getView().findViewById(mCurrentHeaderViewId);
            v.performClick();
            ((ScrollView) getView().findViewById(R.id.scrollView)).scrollTo(0, (int) v.getY());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        // With no project every list and label stays empty; the project is set by newInstance.
        if (mProject != null) {

            // Activity
            mListTask = TaskTableAdapter.getInstance(IApplication.getInstance()).getTasksByProjectId(mProject.getId());
            mActivitiesAdapter = new CRMActivitiesAdapter(getActivity(), mListTask,
                    new CRMActivitiesAdapter.OnClickActionListener() {

                        @Override
                        public void OnClickAdd(final int position) {
                            // The task is captured final so the input callback can change this
                            // same object. Since the adapter holds the same instance, the new
                            // comment is already in the list when UpdateTasksTask returns.
                            final Task task = mListTask.get(position);
                            // The input dialog is prefilled with the task's current comment, and
                            // only text input is allowed.
                            MaterialDialog dd = new MaterialDialog.Builder(getActivity())
                                    .title(TranslationsDataHelper.getInstance(getActivity()).getTranslation("comment",
                                            "Comment").getValue())
                                    .inputType(InputType.TYPE_CLASS_TEXT)
                                    .input(TranslationsDataHelper.getInstance(getActivity()).getTranslation("comment",
                                            "Comment").getValue(),
                                            task.getComment(), new MaterialDialog.InputCallback() {

                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            // The comment is written into the task before the
                                            // request starts, and then UpdateTasksTask sends the
                                            // whole task object.
                                            task.setComment(input.toString());
                                            new UpdateTasksTask(getActivity(), ProjectDetailFragment.this, task)
                                                    .execute();
                                        }
                                    }).negativeText("Cancel").show();
                            dd.show();
                        }

                        @Override
                        public void OnClickRemove(int position) {
                            // Saved before either branch so the RemoveTaskTask success callback
                            // can find the row again.
                            mPositionTask = position;
                            // Tasks known to the server are removed remotely first; local-only ones directly
                            if (mListTask.get(position).getId() > 0) {
                                new RemoveTaskTask(getActivity(), ProjectDetailFragment.this, mListTask.get(position).getId()).execute();
                            } else {
                                // For a task with an id of zero or less, its alarm is cleared and
                                // its row is deleted locally at once, with no loading dialog and
                                // no network call.
                                Utils.clearScheduleAlarm(IApplication.getInstance(), mListTask.get(position).getId());
                                TaskTableAdapter.getInstance(IApplication.getInstance()).removeTaskById(mListTask.get(position).getId());
                                mListTask.remove(position);
                                mActivitiesAdapter.notifyDataSetChanged();
                            }
                        }
                    });
            mListActivities.setAdapter(mActivitiesAdapter);

            // Team
            mListTeamInternal
                    .setAdapter(new CRMProjectTeamAdapter(
                            getActivity(),
                            ProjectTeamTableAdapter.getInstance(IApplication.getInstance())
                                    .getByProjectId(mProject.getId())));

            mListTeamClient
                    .setAdapter(new CRMProjectContactAdapter(
                            getActivity(),
                            ProjectContactTableAdapter.getInstance(IApplication.getInstance())
                                    .getContactByProjectId(mProject.getId())));

            // Quote
            mQuoteAdapter = new CRMQuoteAdapter(getActivity(), ProjectQuoteTableAdapter
                    .getInstance(IApplication.getInstance()).getAll(mProject.getId()),
                    new CRMQuoteAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            ((CRMMainActivity) getActivity()).addFragment(
                                    QuoteDetailFragment.newInstance(ProjectQuoteTableAdapter
                                            .getInstance(IApplication.getInstance())
                                            .getAll(mProject.getId()).get(position), mProject),
                                    R.id.frame_main, R.anim.trans_right_to_left_in,
                                    R.anim.trans_right_to_left_out, R.anim.trans_left_to_right_in,
                                    R.anim.trans_left_to_right_out);
                        }
                    });
            mListQuote.setAdapter(mQuoteAdapter);

            // Bill
            mBillAdapter = new CRMBillAdapter(getActivity(), ProjectBillTableAdapter
                    .getInstance(IApplication.getInstance()).getAll(mProject.getId()),
                    new CRMBillAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(int position) {
                            ((CRMMainActivity) getActivity()).addFragment(
                                    BillDetailFragment.newInstance(ProjectBillTableAdapter
                                            .getInstance(IApplication.getInstance())
                                            .getAll(mProject.getId()).get(position), mProject),
                                    R.id.frame_main, R.anim.trans_right_to_left_in,
                                    R.anim.trans_right_to_left_out, R.anim.trans_left_to_right_in,
                                    R.anim.trans_left_to_right_out);
                        }
                    });
            mListBill.setAdapter(mBillAdapter);

            // History
            mHistoryAdapter = new CRMHistoryAdapter(getActivity(),
                    ProjectHistoricTableAdapter.getInstance(IApplication.getInstance())
                            .getByProjectId(mProject.getId()));
            mListHistory.setAdapter(mHistoryAdapter);

            // Status
            if (Utils.isNetworkConnected(getActivity())) {
                mBtnAddComment.setVisibility(View.VISIBLE);
                mBtnUpdateStatus.setVisibility(View.VISIBLE);
            } else {
                mBtnAddComment.setVisibility(View.GONE);
                mBtnUpdateStatus.setVisibility(View.GONE);
            }

            // Title format is "name - company name".
            mTvTitle.setText(mProject.getName() + " - " + mProject.getCompanyName());

            // Each contact action is shown only when its field is non-empty. Because of this, the
            // handlers in onClick only run when getContact is non-null and holds the value they
            // dial or mail.
            if (mProject.getContact() != null) {
                if (TextUtils.isEmpty(mProject.getContact().getTel())) {
                    mBtnCall.setVisibility(View.GONE);
                } else {
                    mBtnCall.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(mProject.getContact().getTel2())) {
                    mBtnCall2.setVisibility(View.GONE);
                } else {
                    mBtnCall2.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(mProject.getContact().getEmail())) {
                    mBtnEmail.setVisibility(View.GONE);
                } else {
                    mBtnEmail.setVisibility(View.VISIBLE);
                }

                // The map button is hidden in both branches, even though addListener registers it.
                mBtnMap.setVisibility(View.GONE);

                mTvContactName.setText(mProject.getContact().getFirstName() + " "
                        + mProject.getContact().getLastName());
            } else {
                mBtnCall.setVisibility(View.GONE);
                mBtnCall2.setVisibility(View.GONE);
                mBtnEmail.setVisibility(View.GONE);
                mBtnMap.setVisibility(View.GONE);

                // With no contact, the contact line shows the project name instead.
                mTvContactName.setText(mProject.getName());
            }
            mTvManagerName.setText(mProject.getManagerName());
            // getDateBegin is treated as milliseconds since the epoch and formatted as zero-padded
            // day/month/four-digit year.
            mTvStartDate.setText(mDateFormater.format(new Date(mProject.getDateBegin())));

            ProjectStep projectStep = ProjectStepTableAdapter.getInstance(IApplication.getInstance())
                    .getById(mProject.getStepId());

            // Status label key is "projet_statut" followed by the number. For example, status 2
            // looks up "projet_statut2" and falls back to the text "2".
            String s = TranslationsDataHelper
                    .getInstance(getActivity())
                    .getTranslation("projet_statut" + mProject.getStatus(),
                            String.valueOf(mProject.getStatus())).getValue();

            // The step name is appended as "status - step" only when the step id has a row in the
            // local step table; otherwise only the status label shows.
            if (projectStep != null) {
                s += " - " + projectStep.getName();
            }

            mTvStatus.setText(s);

            // Shows the comment stored with the project. The add-comment editor copies this view's
            // text when it opens.
            mTvComment.setText(mProject.getProjectComment());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_crm_project_detail, container, false);
        return v;
    }

    @Override
    protected void addListener() {
        // Every clickable view here routes to onClick below, which dispatches on view id.
        mBtnAddComment.setOnClickListener(this);
        mBtnUpdateStatus.setOnClickListener(this);
        mCardHeader.setOnClickListener(this);
        mTeamHeader.setOnClickListener(this);
        mQuoteHeader.setOnClickListener(this);
        mBillHeader.setOnClickListener(this);
        mHistoryHeader.setOnClickListener(this);
        mBtnMap.setOnClickListener(this);
        mBtnEmail.setOnClickListener(this);
        mBtnCall.setOnClickListener(this);
        mBtnCall2.setOnClickListener(this);
    }

    /**
     * Created with the fragment instance, so it is ready before initComponents calls loadData. The
     * pattern is applied with the default locale.
     */
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_call:
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call, so no call permission is involved.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + mProject.getContact().getTel())));
                break;

            case R.id.btn_email:
                // Uri.fromParts builds the mailto URI from the address as its scheme-specific
                // part, so special characters in it are encoded.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                        mProject.getContact().getEmail(), null)));
                break;

            case R.id.btn_call2:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + mProject.getContact().getTel2())));
                break;

            case R.id.tv_card_header:
                // The id is stored before the toggle so onActivityCreated can restore this section
                // later. For example: with the card open, tapping the team header hides the card
                // and shows the team. Tapping the team header again hides it and leaves nothing
                // open, but the stored id stays on the team header.
                mCurrentHeaderViewId = v.getId();
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(false);
                    mCurrentSelectionView.setVisibility(View.GONE);
                }
                // Comparing by reference is what makes a second tap on the open header close it
                // instead of reopening it.
                if (mCurrentSelectionHeader != mCardHeader) {
                    mCurrentSelectionHeader = mCardHeader;
                    mCurrentSelectionView = mCardLayout;
                } else {
                    mCurrentSelectionHeader = null;
                    mCurrentSelectionView = null;
                }
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(true);
                    mCurrentSelectionView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_team_header:
                mCurrentHeaderViewId = v.getId();
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(false);
                    mCurrentSelectionView.setVisibility(View.GONE);
                }
                if (mCurrentSelectionHeader != mTeamHeader) {
                    mCurrentSelectionHeader = mTeamHeader;
                    mCurrentSelectionView = mTeamLayout;
                } else {
                    mCurrentSelectionHeader = null;
                    mCurrentSelectionView = null;
                }
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(true);
                    mCurrentSelectionView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_quote_header:
                mCurrentHeaderViewId = v.getId();
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(false);
                    mCurrentSelectionView.setVisibility(View.GONE);
                }
                if (mCurrentSelectionHeader != mQuoteHeader) {
                    mCurrentSelectionHeader = mQuoteHeader;
                    // For quotes, bills and history the body that is shown or hidden is the
                    // RecyclerView itself, not a wrapping layout.
                    mCurrentSelectionView = mListQuote;
                } else {
                    mCurrentSelectionHeader = null;
                    mCurrentSelectionView = null;
                }
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(true);
                    mCurrentSelectionView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_bill_header:
                mCurrentHeaderViewId = v.getId();
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(false);
                    mCurrentSelectionView.setVisibility(View.GONE);
                }
                if (mCurrentSelectionHeader != mBillHeader) {
                    mCurrentSelectionHeader = mBillHeader;
                    mCurrentSelectionView = mListBill;
                } else {
                    mCurrentSelectionHeader = null;
                    mCurrentSelectionView = null;
                }
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(true);
                    mCurrentSelectionView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_history_header:
                mCurrentHeaderViewId = v.getId();
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(false);
                    mCurrentSelectionView.setVisibility(View.GONE);
                }
                if (mCurrentSelectionHeader != mHistoryHeader) {
                    mCurrentSelectionHeader = mHistoryHeader;
                    mCurrentSelectionView = mListHistory;
                } else {
                    mCurrentSelectionHeader = null;
                    mCurrentSelectionView = null;
                }
                if (mCurrentSelectionHeader != null) {
                    mCurrentSelectionHeader.setSelected(true);
                    mCurrentSelectionView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_update_status:
                ((CRMMainActivity) getActivity())
                        .addFragment(UpdateStatusProjectFragment.newInstance(mProject),
                                R.id.frame_main, R.anim.trans_right_to_left_in,
                                R.anim.trans_right_to_left_out,
                                R.anim.trans_left_to_right_in,
                                R.anim.trans_left_to_right_out);
                break;

            case R.id.btn_add_comment:
                // Toggles the comment editor; closing it submits a non-empty comment
                if (mEdtAddComment.getVisibility() == View.VISIBLE) {
                    mEdtAddComment.setVisibility(View.GONE);
                    // Text that is empty after trimming only closes the editor, without sending a
                    // request or changing the displayed comment.
                    if (mEdtAddComment.getText().toString().trim().length() > 0) {
                        // The new comment is shown at once, before the server answers. The local
                        // table is written only in onConnectionSuccess.
                        mTvComment.setText(mEdtAddComment.getText().toString().trim());
                        Project p = mProject;
                        p.setProjectComment(mEdtAddComment.getText().toString().trim());

                        // The request carries the CRM user id from shared preferences and the
                        // project that already holds the new comment.
                        new UpdateCommentProjectTask(getActivity(), ProjectDetailFragment.this,
                                SharedPreferenceHelper.getInstance(getActivity()).getCRMUserId(),
                                p).execute();
                    }
                } else {
                    mEdtAddComment.setVisibility(View.VISIBLE);
                    // The editor opens prefilled with the comment currently shown, so the user
                    // edits it rather than starting from empty.
                    mEdtAddComment.setText(mTvComment.getText().toString());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
        // Shown at the start of every task this fragment listens to, whichever of the three it is.
        mDialog.show();
    }

    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
        mDialog.dismiss();
        // All three task types report success through this one callback, so the task's class is
        // used to pick the follow-up. The first two deliver a Boolean as the result data.
        if (task instanceof UpdateCommentProjectTask) {
            if ((Boolean) data) {
                Project p = mProject;
                // The comment is saved to the local project table only when the server returned
                // true. The text is read again from the editor, which kept it after being hidden.
                p.setProjectComment(mEdtAddComment.getText().toString().trim());
                ProjectTableAdapter.getInstance(IApplication.getInstance()).addOrUpdate(p);
            }

        } else if (task instanceof RemoveTaskTask) {
            if ((Boolean) data) {
                // Finds the removed task through the stored mPositionTask. The alarm is cleared
                // and the table row deleted before the list entry is dropped, because both steps
                // read the task's id from that entry.
                Utils.clearScheduleAlarm(IApplication.getInstance(), mListTask.get(mPositionTask).getId());
                TaskTableAdapter.getInstance(IApplication.getInstance()).removeTaskById(mListTask.get(mPositionTask).getId());
                mListTask.remove(mPositionTask);
                mActivitiesAdapter.notifyDataSetChanged();
            }
        } else if (task instanceof UpdateTasksTask) {
            // The task object already holds the new comment from the input callback, so the list
            // only needs a redraw.
            mActivitiesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception e) {
        // On any task failure the dialog is closed and the exception message is shown in an alert.
        mDialog.dismiss();
        showAlert(e.getMessage());
    }

    public void showAlert(String message) {
        // The OK button gets a null listener, so tapping it only closes the alert.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(
                        TranslationsDataHelper.getInstance(getActivity())
                                .getTranslation("ok", "OK").getValue(), null).create().show();
    }

    public Company getCompany() {
        // Returns the company of the displayed project; mProject must already be set.
        return mProject.getCompany();
    }

}
