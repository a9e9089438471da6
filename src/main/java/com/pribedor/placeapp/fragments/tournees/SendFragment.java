/*
 * Shows the tours stored locally as updated, opens one in TourneesItemDetailActivity on tap, and
 * sends them through SynchronizeDialog. The list is rebuilt from TourTableAdapter on every
 * onResume and after each synchronization, after which the parent MainFragment refreshes its tabs.
 * Sending is enabled only when there is at least one updated tour and getNotEndedTour returns
 * none.
 */
package com.pribedor.placeapp.fragments.tournees;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.tournees.TourneesItemDetailActivity;
import com.pribedor.placeapp.adapters.tournees.SendAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.dialogs.tournees.SynchronizeDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;

public class SendFragment extends BaseFragment {

    TextView mTvNodata;
    Button mBtnSychronize;
    RecyclerView mListItems;
    SendAdapter mAdapter;
    LoadingDialog mLoadingDialog;

    public SendFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_inventory_send, container, false);
        return v;
    }

    @Override
    protected void initComponents() {
        mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
        mBtnSychronize = (Button) getView().findViewById(R.id.btn_sychronize);
        mListItems = (RecyclerView) getView().findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListItems.addItemDecoration(new DividerDecoration(getActivity(), 1));

        mBtnSychronize.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_synchronize", mBtnSychronize.getText().toString()).getValue());
        mTvNodata.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_no_tournee_to_send", mTvNodata.getText().toString()).getValue());
        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // A null query result becomes an empty list, so the adapter always gets a list and the
        // empty case below shows the no-data text.
        mAdapter = new SendAdapter(TourTableAdapter.getInstance(getActivity()).getUpdatedTour() == null ? new ArrayList<>() : TourTableAdapter.getInstance(getActivity()).getUpdatedTour(), new SendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent it = new Intent(getActivity(), TourneesItemDetailActivity.class);
                // The position is used to index a fresh getUpdatedTour() result, which relies on
                // the query returning the tours in the same order as when the adapter was built.
                it.putExtra("data_detail",
                        (Serializable) TourTableAdapter.getInstance(getActivity()).getUpdatedTour().get(position));
                startActivity(it);
            }
        });
        mListItems.setAdapter(mAdapter);

        if (mListItems.getAdapter() == null || mListItems.getAdapter().getItemCount() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
            mBtnSychronize.setEnabled(false);
        } else {
            // Any not-ended tour blocks sending; with three updated tours and one not ended, the
            // button stays disabled.
            if (TourTableAdapter.getInstance(IApplication.getInstance()).getNotEndedTour().size() > 0) {
                mBtnSychronize.setEnabled(false);
            }else {
                mBtnSychronize.setEnabled(true);
            }
            mTvNodata.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {
        mBtnSychronize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SynchronizeDialog(getActivity(), new SynchronizeDialog.OnSynchronizeComplete() {
                    @Override
                    public void onComplete(boolean hasNetworkError) {
                        // Reloads after every run, with or without a network error, so tours that
                        // were sent drop out of the list before the parent updates its tabs.
                        loadData();
                        ((MainFragment)getParentFragment()).updateTab();
                    }
                }).show();
            }
        });
    }
}
