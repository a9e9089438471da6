/*
 * Displays the tours still to be handled, one row per Tour with code, description and a state
 * icon, using the same item_tournees layout and the same icon rules as SendAdapter. The ViewHolder
 * finds its three views once. It forwards row clicks to OnItemClickListener by layout position,
 * and the host resolves that position to a Tour with getItem.
 */
package com.pribedor.placeapp.adapters.tournees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.tournee.Tour;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class TourneesTodoAdapter extends RecyclerView.Adapter<TourneesTodoAdapter.ViewHolder> {
    ArrayList<Tour> mData;
    List<Tour> mSelectedItems = new ArrayList<>();
    OnItemClickListener mListener;

    public TourneesTodoAdapter(ArrayList<Tour> data, OnItemClickListener listener) {
        mData = data;
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public Tour getItem(int position) {
        return mData.get(position);
    }

    @Override
    public TourneesTodoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TourneesTodoAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tournees,
                parent, false));
    }

    @Override
    public void onBindViewHolder(TourneesTodoAdapter.ViewHolder holder, int position) {
        // Position indexes straight into mData, so the list must not shrink between a change and
        // the notify call that reports it.
        Tour item = mData.get(position);
        holder.tvTitle.setText(item.getCode());
        holder.tvDescription.setText(item.getDescription());
        // An unstarted tour is one with begin date 0 that has not ended and shows not-updated. A
        // started tour that has not ended shows updated. Any ended tour shows finished, even with
        // begin date 0.
        if (item.getBeginDate() == 0 && !item.isEnd()) {
            holder.icState.setImageResource(R.drawable.tourness_ic_not_updated);
        } else if (item.getBeginDate() != 0 && !item.isEnd()) {
            holder.icState.setImageResource(R.drawable.tourness_ic_updated);
        } else {
            holder.icState.setImageResource(R.drawable.tourness_ic_finished);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<Tour> getSelectedStore() {
        return mSelectedItems;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icState;
        TextView tvTitle;
        TextView tvDescription;

        public ViewHolder(View v) {
            super(v);
            icState = (ImageView) v.findViewById(R.id.ic_state);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDescription = (TextView) v.findViewById(R.id.tv_description);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored when no listener was given; otherwise the listener gets
                    // the row's current layout position.
                    if (mListener != null) {
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}
