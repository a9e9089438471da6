/*
 * Lists a project's tickets filtered by status, with no replying: the adapter gets null in place
 * of the fragment and no item listener is set, so no sends or photos are handled. initComponents
 * shows the tickets from the local table, or first downloads them with GetTicketTask when the
 * project's ticket version has changed. onConnectionSuccess then re-reads the table and filters it
 * through reloadData. The activity's navigation and title are refreshed on every onResume.
 */
package com.pribedor.placeapp.fragments.crmclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.crmclient.DetailProjectActivity;
import com.pribedor.placeapp.adapters.crmclient.CRMClientTicketAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crmclient.TicketTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.client.GetTicketTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crmclient.Project;
import com.pribedor.placeapp.objects.crmclient.Ticket;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class TicketOldFragment extends BaseFragment implements View.OnClickListener, ApiListener {
    private RecyclerView mListItems;
    private CRMClientTicketAdapter mAdapter;
    private Project mProject;
    /**
     * Every ticket of the project from the local table; reloadData filters it into mArrayTickets.
     */
    private ArrayList<Ticket> mArrayTicketsOrigalData;
    /**
     * Filtered list handed to the adapter; reloadData refills this same list in place.
     */
    private ArrayList<Ticket> mArrayTickets = new ArrayList<>();
    private LoadingDialog mDialog;

    /**
     * Status filter: UNLOCK keeps status below 2, LOCK only status exactly 2.
     */
    public enum DATA_TYPE {
        UNLOCK,
        LOCK
    }

    private DATA_TYPE mDataType = DATA_TYPE.UNLOCK;
    private TranslationsDataHelper mTATranslations;

    /**
     * Keeps the project in the field and under the "project" argument key that initComponents
     * reads back.
     */
    public static TicketOldFragment newInstance(Project project) {
        TicketOldFragment frag = new TicketOldFragment();
        frag.mProject = project;
        Bundle args = new Bundle();
        args.putSerializable("project", project);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void initComponents() {
        // From the arguments, so that a fragment the system recreates has its project too.
        mProject = (Project) getArguments().getSerializable("project");
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mDialog = new LoadingDialog(getActivity());
        mDialog.setCancelable(false);
        mListItems = (RecyclerView) getView().findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        mArrayTicketsOrigalData = new ArrayList<>();
        mAdapter = new CRMClientTicketAdapter(getContext(), null, mArrayTickets);
        mListItems.setAdapter(mAdapter);

        // Runs on the still-empty original list, so the list starts empty.
        reloadData(mDataType);

        // Different versions mean the stored tickets are out of date, so they are downloaded
        // first; otherwise they are read from the table at once.
        if (mProject.getTicketVersion() != mProject.getOldTicketVersion()) {
            mDialog.show();
            new GetTicketTask(getActivity(), this, CRMClientConfigsHelper.getInstance().getUserId(), mProject.getId(), mProject.getTicketVersion()).execute();
        } else {
            mArrayTicketsOrigalData = TicketTableAdapter.getInstance().getByProjectById(mProject.getId());
            reloadData(mDataType);
        }
    }

    /**
     * Sets the filter, rebuilds mArrayTickets and redraws the list; tickets of status 0, 2 and 1
     * give two rows under UNLOCK and one under LOCK. Nothing happens while the original data is
     * null.
     */
    public void reloadData(DATA_TYPE type) {
        this.mDataType = type;
        if (mArrayTicketsOrigalData != null) {
            if (mDataType == DATA_TYPE.UNLOCK) {
                mArrayTickets.clear();
                for (Ticket ticket : mArrayTicketsOrigalData) {
                    if (ticket.getStatus() < 2) {
                        mArrayTickets.add(ticket);
                    }
                }
                mAdapter.resetCurrentPosition();
                mAdapter.notifyDataSetChanged();
            } else {
                mArrayTickets.clear();
                for (Ticket ticket : mArrayTicketsOrigalData) {
                    if (ticket.getStatus() == 2) {
                        mArrayTickets.add(ticket);
                    }
                }
                mAdapter.resetCurrentPosition();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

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
        if(mDialog.isShowing()) {
            mDialog.dismiss();
        }

        try {
            if (task instanceof GetTicketTask) {
                // Re-reads the downloaded tickets and marks the version as loaded, so a later open
                // uses the table; the broadcast tells HomeFragment's listeners to reload.
                mArrayTicketsOrigalData = TicketTableAdapter.getInstance().getByProjectById(mProject.getId());
                reloadData(mDataType);
                mProject.setOldTicketVersion(mProject.getTicketVersion());
                getActivity().sendBroadcast(new Intent(HomeFragment.ACTION_RELOAD_DATA));
            }
        } catch (IllegalArgumentException e) { }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception error) {
        if(mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // Only a failed download shows a network error.
        if(task instanceof GetTicketTask) {
            ((BaseActivity) getActivity()).showNetworkError();
        }
    }

    @Override
    public void onResume() {
        ((DetailProjectActivity) getActivity()).refreshNavigation();
        ((DetailProjectActivity) getActivity()).setTitle(null);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_crm_client_document, container, false);
        return v;
    }
}
