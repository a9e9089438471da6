/*
 * Shows a group's documents sorted by category in an expandable list. On each resume it fetches
 * the category list, then fetches documents one category at a time, with each response starting
 * the next request through loadNextCategory, so mDocuments grows in step with mCategories. After
 * the last category, onLoadDone gives both lists to the adapter and shows the content. The create
 * button opens PostDocumentActivity with the categories; it is hidden for the LC and FR access
 * types, when categories fail to load, and when there are none.
 */
package com.pribedor.placeapp.fragments.intranet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.intranet.GroupDashboardActivity;
import com.pribedor.placeapp.activities.intranet.PostDocumentActivity;
import com.pribedor.placeapp.adapters.IntranetGroupDocAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupDocFragment extends BaseFragment implements WebServiceCommunicatorListener, View.OnClickListener {

    private IntranetGroupDocWSControl mWSControl;
    private SessionManager mSessionManager;
    private IntranetGroupDocAdapter mAdapter;
    private ProgressBar mProgressBar;
    private View mLayoutContent;
    private ExpandableListView mListView;
    /**
     * Categories from the last category response, in the order parsed; null until the first one
     * arrives.
     */
    private List<GroupDocumentCategory> mCategories;
    /**
     * Entry i holds the documents of category i; lists are only appended in fetch order, never set
     * by index.
     */
    private List<List<GroupDocument>> mDocuments;
    /**
     * Index of the category whose documents are being fetched; -1 before the first, and equal to
     * the category count once loading ends.
     */
    private int mLoadingCategory;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_group_doc, container, false);
    }

    @Override
    protected void initComponents() {

        mSessionManager = new SessionManager(getActivity());
        mWSControl = new IntranetGroupDocWSControl(getActivity(), this);
        mListView = (ExpandableListView) getView().findViewById(R.id.list);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mLayoutContent = getView().findViewById(R.id.layout_content);

        // A null access type leaves the button visible.
        if (GroupDashboardActivity.GROUP.getAccessType() != null &&
                (GroupDashboardActivity.GROUP.getAccessType().equals("LC") ||
                        GroupDashboardActivity.GROUP.getAccessType().equals("FR"))) {
            getView().findViewById(R.id.btn_create).setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the whole tree is fetched again after returning from
        // PostDocumentActivity.
        mWSControl.getGroupDocCategory(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_create).setOnClickListener(this);
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Only the category request changes the views; the document requests that follow leave the
        // progress bar up until onLoadDone.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_CAT) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        }

    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);

        // The content appears without a new adapter being set, so the list keeps whatever adapter
        // it had, which is none on a first load.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_CAT) {
            mLayoutContent.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_create).setVisibility(View.GONE);
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC) {
            // Keeps mDocuments parallel to mCategories and lets the remaining categories load.
            mDocuments.add(new ArrayList<GroupDocument>());
            loadNextCategory();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_CAT) {
            mCategories = IntranetGroupDocWSControl.getCategory(response);
            // A fresh list keeps a reload from appending to the documents of an earlier pass.
            mDocuments = new ArrayList<>();

            if (mCategories.size() == 0) {
                getView().findViewById(R.id.btn_create).setVisibility(View.GONE);
            }

            // loadNextCategory increments before use, so -1 makes the first request go to index 0;
            // with three categories it fetches 0, 1 and 2, and the fourth call reaches onLoadDone.
            mLoadingCategory = -1;
            loadNextCategory();
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC) {
            // Requests run one at a time, so this response belongs to
            // mCategories.get(mLoadingCategory) and lands at that same index.
            mDocuments.add(IntranetGroupDocWSControl.getDocument(response));
            loadNextCategory();
        }
    }

    /**
     * Moves to the next category and requests its documents, or builds the list once past the end;
     * with zero categories the first call goes straight to onLoadDone with two empty lists.
     */
    private void loadNextCategory() {
        mLoadingCategory++;

        if (mLoadingCategory < mCategories.size()) {
            mWSControl.getDocument(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), mCategories.get(mLoadingCategory).getId());
        } else {
            onLoadDone();
        }
    }

    private void onLoadDone() {
        mAdapter = new IntranetGroupDocAdapter(getActivity(), mListView, mCategories, mDocuments);
        mListView.setAdapter(mAdapter);
        mProgressBar.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);

        // Expands the first category only when one exists.
        if (mCategories.size() > 0) {
            mListView.expandGroup(0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                Intent intent = new Intent(getActivity(), PostDocumentActivity.class);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                // Before the first category response mCategories is still null, so the extra
                // carries null.
                intent.putExtra("categories", (Serializable) mCategories);
                getActivity().startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any request still running before the view and its widgets go away.
        mWSControl.cancel();
        super.onDestroyView();
    }
}
