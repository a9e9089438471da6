/*
 * Lists projects by name and marks each row with an unsynced indicator when any of its four
 * tracked versions differs from the stored old version. replaceData swaps the list and rebinds
 * every row. A tap anywhere on a row reports its position to the listener registered with
 * setItemListener.
 */
package com.pribedor.placeapp.adapters.crmclient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crmclient.Project;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class CRMClientProjectAdapter extends RecyclerView.Adapter<CRMClientProjectAdapter.ViewHolder> {

    List<Project> mData;
    private final SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Applying the pattern "00" in the constructor pads numbers to two digits, so 3 formats as
     * "03".
     */
    private final DecimalFormat mTimeFormater = (DecimalFormat) NumberFormat.getInstance();
    private IOnItemClicklistener mOnClickListener;
    Context mContext;

    public CRMClientProjectAdapter(Context context, List<Project> data) {
        mData = data;
        mContext = context;
        mTimeFormater.applyPattern("00");
    }

    /**
     * Stores the given list without copying, then rebinds all rows so their position-capturing
     * click listeners stay current.
     */
    public void replaceData(List<Project> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setItemListener(IOnItemClicklistener listener) {
        mOnClickListener = listener;
    }

    @Override
    public CRMClientProjectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_client_project, parent, false));
    }

    @Override
    public void onBindViewHolder(CRMClientProjectAdapter.ViewHolder holder, final int position) {
        Project project = mData.get(position);
        holder.tvProjectName.setText(project.getName());
        // All four version pairs (ticket, document, message, bill) must match for the row to count
        // as synced. For example, a document version of 4 against an old document version of 3
        // makes the indicator visible even when the other three pairs match.
        if ((project.getTicketVersion() == project.getOldTicketVersion())
                && project.getDocumentVersion() == project.getOldDocumentVersion()
                && project.getMessageVersion() == project.getOldMessageVersion()
                && project.getBillVersion() == project.getOldBillVersion()) {
            // INVISIBLE, not GONE, keeps the indicator's space so row layouts stay the same size
            // whether or not the marker shows.
            holder.tvUnSync.setVisibility(View.INVISIBLE);
        } else {
            holder.tvUnSync.setVisibility(View.VISIBLE);
        }
        // The whole row view is the click target, not a single icon as in the document adapter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list from the constructor or replaceData.
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvProjectName;
        TextView tvTime;
        TextView tvUnSync;

        public ViewHolder(View view) {
            super(view);
            tvProjectName = (TextView) view.findViewById(R.id.tv_project_name);
            // Selecting the name view lets a marquee-ellipsized project name scroll.
            tvProjectName.setSelected(true);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvUnSync = (TextView) view.findViewById(R.id.tv_un_sync);
        }
    }

    /**
     * Receives the adapter position of the project row that was tapped.
     */
    public interface IOnItemClicklistener {
        void onItemClick(int position);
    }
}
