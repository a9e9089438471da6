/*
 * Shows tours as checkable rows and keeps the chosen tours in a list shared with the caller. The
 * constructor stores the selectedItems list it is given, replacing the empty list built at the
 * field. Row clicks therefore change the caller's list directly, and getSelectedTour returns that
 * same list. onBindViewHolder sets each row's checkbox to selected or not from whether the tour is
 * in that list.
 */
package com.pribedor.placeapp.adapters.tournees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.tournee.Tour;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    List<Tour> mData;
    List<Tour> mSelectedItems = new ArrayList<>();
    onItemSelectedChangeListener mListener;

    public SearchAdapter(List<Tour> data, List<Tour> selectedItems, onItemSelectedChangeListener listener) {
        mData = data;
        mListener = listener;
        // From here on, the field refers to the caller's list; passing null makes binding and
        // clicks throw NullPointerException on contains.
        mSelectedItems = selectedItems;
    }

    public Tour getItem(int position) {
        return mData.get(position);
    }

    public interface onItemSelectedChangeListener {
        void onItemSelected(int position);
    }

    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tournees_search,
                parent, false));
    }

    @Override
    public void onBindViewHolder(SearchAdapter.ViewHolder holder, int position) {
        Tour item = mData.get(position);
        holder.tvTitle.setText(item.getCode());
        holder.tvDescription.setText(item.getDescription());
        // contains relies on Tour.equals. If Tour does not override it, only the same object
        // instance counts as selected, not an equal copy.
        if (mSelectedItems.contains(item)) {
            holder.icCheckbox.setSelected(true);
        } else {
            holder.icCheckbox.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<Tour> getSelectedTour() {
        return mSelectedItems;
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
                    // The selection only toggles when a listener is set; with a null listener a
                    // click leaves the list untouched.
                    if (mListener != null) {
                        Tour item = mData.get(getLayoutPosition());
                        // Clicking a selected tour removes it and clicking an unselected one adds
                        // it, so two clicks on the same row leave the list as it was.
                        if (mSelectedItems.contains(item)) {
                            mSelectedItems.remove(item);
                        } else {
                            mSelectedItems.add(item);
                        }
                        // Every row is rebound, so the clicked row's checkbox shows the new state
                        // before the listener is told.
                        notifyDataSetChanged();
                        // The listener receives only the position; it reads the resulting
                        // selection through getSelectedTour or its own reference to the list.
                        mListener.onItemSelected(getLayoutPosition());
                    }
                }
            });
        }
    }
}
