/*
 * Shows every store from the local store table as a vertical list with dividers and opens a
 * store's detail screen on tap. initComponents binds the RecyclerView from the inflated layout, so
 * it needs the view that onCreateView created. onResume then rebuilds the adapter from a fresh
 * table read each time the fragment returns to the front, which relies on mListItems already being
 * set.
 */
package com.pribedor.placeapp.fragments.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.activities.inventory.StoreDetailActivity;
import com.pribedor.placeapp.adapters.inventory.StoreSelectedAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

public class TodoFragment extends BaseFragment{
    StoreSelectedAdapter mAdapter;
    RecyclerView mListItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_inventory_todo, container, false);
        return v;
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void initComponents() {
        mListItems = (RecyclerView)getView().findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // 1 = vertical list divider
        mListItems.addItemDecoration(new DividerDecoration(getActivity(), 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter on every resume picks up stores changed while another screen was open; the
        // click listener reads this field, so positions are resolved against the adapter attached
        // at that moment.
        mAdapter = new StoreSelectedAdapter(
                StoreTableAdapter.getInstance(getActivity()).getAll(),
                new StoreSelectedAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Store store = mAdapter.getItem(position);
                        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                        // The detail screen receives the store and its inventories as two separate
                        // extras, keyed "store" and "inventory".
                        intent.putExtra("store", mAdapter.getItem(position));
                        intent.putExtra("inventory", store.getInventories());
                        startActivity(intent);
                    }
                }
        );
        mListItems.setAdapter(mAdapter);
    }
}
