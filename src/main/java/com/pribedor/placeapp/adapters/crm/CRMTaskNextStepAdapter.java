/*
 * Lists TaskNextStep names as single-choice rows. A tap records the row's position in mSelected,
 * redraws every row so only that one is marked selected, and then passes the position to the
 * optional listener.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.TaskNextStep;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Next steps to choose for a new task; the chosen one is shown selected.
 */
public class CRMTaskNextStepAdapter extends RecyclerView.Adapter<CRMTaskNextStepAdapter.ViewHolder> {
    ArrayList<TaskNextStep> mData;
    Context mContext;
    OnItemClickListener mListener;
    /**
     * -1 means no row is chosen; this is a position, not an id, so after the list changes it marks
     * whichever step now sits there.
     */
    int mSelected = -1;

    public CRMTaskNextStepAdapter(Context context, ArrayList<TaskNextStep> list, OnItemClickListener listener) {
        mData = list;
        mContext = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_next_step, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(mData.get(position).getName());
        holder.itemView.setSelected(position == mSelected);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mData == null ? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row is rebound, so the earlier selection is cleared as well as the new
                    // one set.
                    mSelected = getLayoutPosition();
                    notifyDataSetChanged();
                    // The listener may be null; then only the highlight changes.
                    if (mListener != null) {
                        mListener.onItemClick(mSelected);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
