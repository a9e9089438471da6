/*
 * Loads a group's photo categories and then each category's photos, and shows them in an
 * expandable list. onResume requests the category list. When it arrives, loadNextCategory requests
 * one category's photos at a time, and each photo response, or failure, triggers the next request.
 * mLoadingCategory and mPhotos carry the progress of this chain, with mPhotos staying
 * index-aligned with mCategories. After the last category, onLoadDone builds the adapter and hides
 * the spinner. The create button opens PostPhotoActivity with the loaded categories, and it is
 * hidden for LC/FR access types or when no categories were loaded.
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
import com.pribedor.placeapp.activities.intranet.PostPhotoActivity;
import com.pribedor.placeapp.adapters.IntranetGroupPhotoAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupPhotoWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.objects.GroupPhoto;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupPhotoFragment extends BaseFragment implements WebServiceCommunicatorListener, View.OnClickListener {

    private IntranetGroupPhotoWSControl mWSControl;
    private IntranetGroupPhotoAdapter mAdapter;
    private List<GroupDocumentCategory> mCategories;
    /**
     * Parallel to mCategories: element i holds the photos of category i, appended in request
     * order, so an append must happen for every category, even a failed one.
     */
    private List<List<GroupPhoto>> mPhotos;
    private ProgressBar mProgressBar;
    private ExpandableListView mListView;
    private View mLayoutContent;
    private SessionManager mSessionManager;

    /**
     * Index of the category whose photo request is in flight; it is -1 after the category list
     * arrives and before the first photo request.
     */
    private int mLoadingCategory;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intranet_group_doc, container, false);
    }

    @Override
    protected void initComponents() {
        mSessionManager = new SessionManager(getActivity());
        mWSControl = new IntranetGroupPhotoWSControl(getActivity(), this);
        mListView = (ExpandableListView) getView().findViewById(R.id.list);
        mProgressBar = (ProgressBar) getView().findViewById(R.id.prg_loading);
        mLayoutContent = getView().findViewById(R.id.layout_content);
    }

    @Override
    protected void addListener() {
        getView().findViewById(R.id.btn_create).setOnClickListener(this);
        // hide create button for "LC" and "FR" access types
        if (GroupDashboardActivity.GROUP.getAccessType() != null && (GroupDashboardActivity.GROUP.getAccessType().equals("LC") || GroupDashboardActivity.GROUP.getAccessType().equals("FR"))) {
            getView().findViewById(R.id.btn_create).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from the screen opened in onClick, so
        // the whole category-then-photos chain restarts each time.
        mWSControl.getGroupPhotoCategory(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId());
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // Only the category request shows the spinner; the per-category photo requests leave it
        // visible until onLoadDone hides it.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO_CAT) {
            mProgressBar.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);

        // Without a fresh category list there is nothing valid to offer PostPhotoActivity, so
        // creation is disabled.
        if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO_CAT) {
            getView().findViewById(R.id.btn_create).setVisibility(View.GONE);
        } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO && mPhotos != null) {
            // Keep mPhotos aligned with mCategories and carry on with the next category.
            mPhotos.add(new ArrayList<GroupPhoto>());
            loadNextCategory();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        try {
            if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO_CAT) {
                mCategories = IntranetGroupPhotoWSControl.getPhotoCategory(response);
                // Start at -1 because loadNextCategory increments before it checks, so the first
                // request goes to index 0.
                mLoadingCategory = -1;

                // getView() can be null if the response arrives after the view is gone.
                if (mCategories.size() == 0 && getView() != null) {
                    getView().findViewById(R.id.btn_create).setVisibility(View.GONE);
                }
                mPhotos = new ArrayList<>();

                loadNextCategory();
            } else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_PHOTO) {
                // Appending before advancing keeps mPhotos.size() equal to the number of
                // categories handled so far.
                mPhotos.add(IntranetGroupPhotoWSControl.getPhoto(response));
                loadNextCategory();
            }
        } catch (Exception err) {
        }
    }

    /**
     * With 3 categories the index goes 0, 1, 2 with one request each, and the call that reaches 3
     * finishes the chain; with 0 categories the first call reaches 0 and goes straight to
     * onLoadDone with an empty list.
     */
    private void loadNextCategory() {
        mLoadingCategory++;
        if (mLoadingCategory < mCategories.size()) {
            mWSControl.getGroupPhoto(mSessionManager.getAppCode(), GroupDashboardActivity.GROUP.getId(), mCategories.get(mLoadingCategory).getId());
        } else {
            onLoadDone();
        }
    }

    private void onLoadDone() {
        // The adapter pairs mCategories.get(i) with mPhotos.get(i), which relies on the alignment
        // kept by the callbacks.
        mAdapter = new IntranetGroupPhotoAdapter(getActivity(), mListView, mCategories, mPhotos);
        mListView.setAdapter(mAdapter);

        mProgressBar.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);

        // Guarded because expanding group 0 of an empty list is invalid.
        if (mCategories.size() > 0) {
            mListView.expandGroup(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create: {
                Intent intent = new Intent(getActivity(), PostPhotoActivity.class);
                intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
                // The cast relies on the runtime list type being Serializable so it can travel in
                // the Intent.
                intent.putExtra("categories", (Serializable) mCategories);
                intent.putExtra("isPhoto", true);
                getActivity().startActivity(intent);
                break;
            }
        }
    }
}
