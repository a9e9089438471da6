/*
 * Lists stores in a RecyclerView with a checkbox per row; tapping a row toggles that store in a
 * selection list and then notifies the listener. The selection list is the one the caller passes
 * in, so the caller sees each toggle. getSelectedStore returns that same list. Each checkbox is
 * redrawn from membership in it on every bind.
 */
package com.pribedor.placeapp.adapters.inventory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.inventory.Store;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {

    List<Store> mData;
    /**
     * The constructor replaces this initial list, so after construction the field holds whatever
     * list the caller passed.
     */
    List<Store> mSelectedItems = new ArrayList<>();
    OnItemClickListener mListener;

    public StoreAdapter(List<Store> data, List<Store> selectedItems, OnItemClickListener listener) {
        this.mData = data;
        mListener = listener;
        this.mSelectedItems = selectedItems;
    }

    public Store getItem(int position) {
        return mData.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inventory_store, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Store store = mData.get(position);
        holder.tvTitle.setText(store.getLocation());
        holder.tvDescription.setText(store.getDescription());
        // Membership uses List.contains, so it depends on Store.equals.
        if (mSelectedItems.contains(store)) {
            holder.icCheckbox.setSelected(true);
        } else {
            holder.icCheckbox.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View icCheckbox;
        TextView tvTitle;
        TextView tvDescription;

        public ViewHolder(View v) {
            super(v);
            icCheckbox = v.findViewById(R.id.ic_checkbox);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDescription = (TextView) v.findViewById(R.id.tv_description);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggling only happens when a listener exists; without one, taps change
                    // nothing.
                    if (mListener != null) {
                        Store store = mData.get(getLayoutPosition());
                        // A second tap removes the store again; notifyDataSetChanged then redraws
                        // every checkbox before the listener runs.
                        if (mSelectedItems.contains(store)) {
                            mSelectedItems.remove(store);
                        } else {
                            mSelectedItems.add(store);
                        }
                        StoreAdapter.this.notifyDataSetChanged();
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * The same list instance given to the constructor, not a copy, so changes made through it
     * affect this adapter.
     */
    public List<Store> getSelectedStore(){
        return mSelectedItems;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
