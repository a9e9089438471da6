/*
 * Lists every tour in the local tour table and opens the tapped one in TourneesItemDetailActivity.
 * The adapter is rebuilt from TourTableAdapter.getAll() on each onResume, so edits made in the
 * detail screen appear on return.
 */
package com.pribedor.placeapp.fragments.tournees;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.activities.tournees.TourneesItemDetailActivity;
import com.pribedor.placeapp.adapters.tournees.TourneesTodoAdapter;
import com.pribedor.placeapp.controls.db.tournee.TourTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.views.DividerDecoration;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;

public class TodoFragment extends BaseFragment {

    RecyclerView mListItems;
    TourneesTodoAdapter mAdapter;

    public TodoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_inventory_todo, container, false);
        return v;
    }

    @Override
    protected void initComponents() {
        mListItems = (RecyclerView) getView().findViewById(R.id.listItem);
        mListItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mListItems.addItemDecoration(new DividerDecoration(getActivity(), 1));

    }

    @Override
    public void onResume() {
        super.onResume();

        // A null query result becomes an empty list, so the adapter always has a list.
        mAdapter = new TourneesTodoAdapter(TourTableAdapter.getInstance(getActivity()).getAll() == null ? new ArrayList<>() :  TourTableAdapter.getInstance(getActivity()).getAll(), new TourneesTodoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent it = new Intent (getActivity(),TourneesItemDetailActivity.class);
                // The position indexes a fresh getAll() result, which relies on the table
                // returning the tours in the same order as when the adapter was built.
                it.putExtra("data_detail",
                        (Serializable) TourTableAdapter.getInstance(getActivity()).getAll().get(position));
                startActivity(it);
            }
        });
        mListItems.setAdapter(mAdapter);

    }

    /**
     * Item taps reach this fragment through the adapter callback, so there are no view listeners
     * to register here.
     */
    @Override
    protected void addListener() {

    }

}
