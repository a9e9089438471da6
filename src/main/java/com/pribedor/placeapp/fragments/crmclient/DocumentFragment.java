/*
 * Lists a project's documents and opens a document's file address with ACTION_VIEW when it is
 * tapped. initComponents compares the project's current and old document versions: if they differ
 * it shows the loading dialog and runs GetDocumentsTask, otherwise it reads the documents straight
 * from the local DocumentTableAdapter. On success the list is read again from that table, the old
 * version is set to the current one and a HomeFragment reload broadcast is sent.
 */
package com.pribedor.placeapp.fragments.crmclient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.crmclient.CRMClientDocumentAdapter;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crmclient.DocumentTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.client.GetDocumentsTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crmclient.Document;
import com.pribedor.placeapp.objects.crmclient.Project;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class DocumentFragment extends BaseFragment implements View.OnClickListener, ApiListener {


    //private variables
    private List<Document> mArrayDocuments;
    private Project mProject;
    private TranslationsDataHelper mTATranslations;

    //private views
    private RecyclerView mListItems;
    private CRMClientDocumentAdapter mAdapter;

    // Loading dialog
    private LoadingDialog mDialog;


    /**
     * Create new instance
     * @return DocumentFragment
     */
    public static DocumentFragment newInstance(Project project) {
        DocumentFragment myFragment = new DocumentFragment();
        myFragment.mProject = project;
        Bundle args = new Bundle();
        args.putSerializable("project", project);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_crm_client_document, container, false);
        return v;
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

        mArrayDocuments = new ArrayList<>();
        mAdapter = new CRMClientDocumentAdapter(getContext(), mArrayDocuments);
        mListItems.setAdapter(mAdapter);
        mAdapter.setItemListener(new CRMClientDocumentAdapter.IOnItemClicklistener() {
            @Override
            public void onItemClick(int position) {
                // The document's file value is parsed as a Uri, and the system picks an app to
                // open it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mArrayDocuments.get(position).getFile()));
                startActivity(browserIntent);
            }
        });


        // Version 3 against old version 3 reads the local table; 3 against 2 fetches from the
        // server.
        if(mProject.getDocumentVersion() != mProject.getOldDocumentVersion())
        {
            mDialog.show();
            new GetDocumentsTask(getActivity(), this,
                    CRMClientConfigsHelper.getInstance().getUserId(),
                    mProject.getId(),
                    mProject.getDocumentVersion()
            ).execute();
        }
        else
        {
            mArrayDocuments = DocumentTableAdapter.getInstance().getByProjectById(mProject.getId());
            // A null result becomes an empty list, so the adapter is never given null.
            if(mArrayDocuments == null) mArrayDocuments = new ArrayList<>();
            mAdapter.replaceData(mArrayDocuments);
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
    public void onConnectionSuccess(BaseTask task, Object result) {

        // An IllegalArgumentException anywhere in this block is caught and ignored, and whatever
        // steps follow it are skipped.
        try {
            if (mDialog.isShowing()) mDialog.dismiss();

            if (task instanceof GetDocumentsTask) {
                mArrayDocuments = DocumentTableAdapter.getInstance().getByProjectById(mProject.getId());
                if (mArrayDocuments == null) mArrayDocuments = new ArrayList<>();
                mAdapter.replaceData(mArrayDocuments);

                // Recorded only on success, so a failed fetch is tried again the next time the
                // fragment opens.
                mProject.setOldDocumentVersion(mProject.getDocumentVersion());

                // Tells HomeFragment to reload its data.
                getActivity().sendBroadcast(new Intent(HomeFragment.ACTION_RELOAD_DATA));

            }
        }
        catch (IllegalArgumentException e)
        {

        }
    }

    @Override
    public void onConnectionError(BaseTask task, Exception e) {

        // Dismissed without an isShowing check; the old version stays unchanged, so the next open
        // fetches again.
        mDialog.dismiss();

        if (task instanceof GetDocumentsTask)
            ((BaseActivity)getActivity()).showNetworkError();

    }
}
