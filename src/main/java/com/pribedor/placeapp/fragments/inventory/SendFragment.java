/*
 * Lists stores with local changes waiting to be sent and synchronizes them. loadData rebuilds the
 * list from the store table on every resume and after each synchronize, and it shows a no-data
 * message and disables the button when the list is empty. Tapping a store opens its detail screen.
 * The synchronize button opens SynchronizeDialog, and when that completes the list is reloaded and
 * the parent MainFragment re-checks whether its recovery tab can be enabled.
 */
package com.pribedor.placeapp.fragments.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.inventory.StoreDetailActivity;
import com.pribedor.placeapp.adapters.inventory.StoreSelectedAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.dialogs.inventory.SynchronizeDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

public class SendFragment extends BaseFragment {

    RecyclerView mListItems;
    Button mBtnSychronize;
    StoreSelectedAdapter mAdapter;
    TextView mTvNodata;
    LoadingDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        mListItems.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        mBtnSychronize.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_synchronize", mBtnSychronize.getText().toString()).getValue());
        mTvNodata.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("max_no_store_to_send", mTvNodata.getText().toString()).getValue());

        mLoadingDialog = new LoadingDialog(getActivity());
        mLoadingDialog.setCancelable(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {

        // A new adapter is built on each load, so stores that were sent since the last load drop
        // out of the list.
        mListItems.setAdapter(mAdapter = new StoreSelectedAdapter(StoreTableAdapter.getInstance(getActivity()).getUpdatedStores(), new StoreSelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                intent.putExtra("store", mAdapter.getItem(position));
                startActivity(intent);
            }
        }));

        // With zero updated stores the no-data text is shown and synchronizing is disabled; with
        // one or more the list shows and the button is enabled.
        if (mListItems.getAdapter() == null || mListItems.getAdapter().getItemCount() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
            mBtnSychronize.setEnabled(false);
        } else {
            mTvNodata.setVisibility(View.GONE);
            mBtnSychronize.setEnabled(true);
        }
    }

    @Override
    protected void addListener() {
        mBtnSychronize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SynchronizeDialog(getActivity(), new SynchronizeDialog.OnSynchronizeComplete() {
                    @Override
                    public void onComplete(boolean hasNetworkError) {
                        // Reloading and then calling updateTab keeps both screens in step: once no
                        // updated stores remain, this list is empty and the recovery tab is
                        // enabled again; the cast assumes MainFragment is the parent.
                        loadData();
                        ((MainFragment) getParentFragment()).updateTab();
                    }
                }).show();
            }
        });
    }
}
