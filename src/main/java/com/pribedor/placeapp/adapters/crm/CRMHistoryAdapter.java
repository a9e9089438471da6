/*
 * Binds ProjectHistoric entries to RecyclerView rows inflated from item_crm_history. Each row
 * shows the entry's name, a line joining the user's name with the track date, and the description;
 * the ViewHolder looks up its three text views once, so binding only has to set text.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.ProjectHistoric;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * History of a project: title, author and date, then the description.
 */
public class CRMHistoryAdapter extends RecyclerView.Adapter<CRMHistoryAdapter.ViewHolder> {
    /**
     * The list is held by reference, so changes the caller makes to it show only after the adapter
     * is notified.
     */
    ArrayList<ProjectHistoric> mData;
    Context mContext;

    public CRMHistoryAdapter(Context context, ArrayList<ProjectHistoric> list) {
        mData = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_history, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProjectHistoric item = mData.get(position);
        holder.tvName.setText(item.getName());
        // Builds "<user> - dd/MM/yyyy HH:mm" with a 24-hour clock; getTrackDate must be a value
        // DateFormat.format accepts, such as a Date, Calendar or millisecond long.
        holder.tvUser.setText(item.getUserName() + " - " + DateFormat.format("dd/MM/yyyy HH:mm", item.getTrackDate()));
        holder.tvDescription.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvUser, tvDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvUser = (TextView) itemView.findViewById(R.id.tv_user);
            tvDescription = (TextView) itemView.findViewById(R.id.tv_description);
        }
    }
}
