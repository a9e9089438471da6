/*
 * Lists the chosen stores in a RecyclerView along with each store's progress. Each bind counts the
 * store's inventory lines that are marked updated. When all are updated it shows a selected
 * checkbox; otherwise it shows an "updated/total" counter. Row taps go to the listener with the
 * layout position.
 */
package com.pribedor.placeapp.adapters.inventory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.objects.inventory.Store;
import com.sollatra.cemacsf.R;

import java.util.List;

public class StoreSelectedAdapter extends RecyclerView.Adapter<StoreSelectedAdapter.ViewHolder> {

    List<Store> mData;
    OnItemClickListener mListener;

    public StoreSelectedAdapter(List<Store> data, OnItemClickListener listener) {
        this.mData = data;
        mListener = listener;
    }

    public Store getItem(int position) {
        return mData.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inventory_store_selected, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Store store = mData.get(position);
        holder.tvTitle.setText(store.getLocation());
        holder.tvDescription.setText(store.getDescription());

        // Recounted on every bind, so the display follows edits once the adapter is notified.
        int count = 0;
        for(Inventory i: store.getInventories()){
            if(i.isUpdated()){
                count++;
            }
        }

        // A store with no inventory lines gives 0 == 0, so it shows as complete.
        if(count == store.getInventories().size()){
            holder.tvNumber.setVisibility(View.GONE);
            // Made visible explicitly because a recycled holder may have hidden it for an earlier
            // store.
            holder.icCheckbox.setVisibility(View.VISIBLE);
            holder.icCheckbox.setSelected(true);
        } else{
            holder.tvNumber.setVisibility(View.VISIBLE);
            holder.icCheckbox.setVisibility(View.GONE);
            // E.g. with 2 of 5 lines updated the counter reads "2/5" and the checkbox stays
            // hidden.
            holder.tvNumber.setText(count+"/"+store.getInventories().size());
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View icCheckbox;
        TextView tvNumber;
        TextView tvTitle;
        TextView tvDescription;

        public ViewHolder(View v) {
            super(v);
            icCheckbox = v.findViewById(R.id.ic_checkbox);
            tvNumber = (TextView) v.findViewById(R.id.tv_number);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDescription = (TextView) v.findViewById(R.id.tv_description);

            // Only the position is passed; the listener can use getItem to get the store.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
