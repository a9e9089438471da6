/*
 * Binds Report objects to rows showing report code, description, start and end PK values and
 * domain code, plus a status icon. onBindViewHolder chooses the icon from the report's own updated
 * flag and the updated flags of its CardLife entries. Row clicks are forwarded by layout position
 * to OnItemClickListener. getItem lets the host fetch the Report that matches a clicked position.
 */
package com.pribedor.placeapp.adapters.tournees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.fragments.tournees.MainFragment;
import com.pribedor.placeapp.objects.tournee.CardLife;
import com.pribedor.placeapp.objects.tournee.Report;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ViewHolder> {
    List<Report> mData;
    List<Report> mSelectedItems = new ArrayList<>();
    OnItemClickListener mListener;

    public ReportAdapter(List<Report> data, OnItemClickListener listener) {
        mData = data;
        mListener = listener;
    }

    public Report getItem(int position) {
        return mData.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public ReportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReportAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tournee_report,
                parent, false));
    }

    @Override
    public void onBindViewHolder(ReportAdapter.ViewHolder holder, int position) {
        Report item = mData.get(position);
        holder.tvTitle.setText(item.getReportCode());
        holder.tvDescription.setText(item.getDescription());
        // Formatted PK text has its commas replaced by dots, so 7,5 is shown as 7.5; the end value
        // on the next line gets the same treatment.
        holder.tvFrom.setText(MainFragment.NUMBER_FORMATTER.format(item.getBeginPK()).replaceAll(",", "."));
        holder.tvTo.setText(MainFragment.NUMBER_FORMATTER.format(item.getEndPK()).replaceAll(",", "."));
        // In report rows the tv_releve view carries the domain code.
        holder.tvReleve.setText(item.getDomainCode());
        // The scan stops at the first updated CardLife. A report with no CardLife entries leaves
        // the flag false. getCardLifes must not return null, or the for-each loop throws
        // NullPointerException.
        boolean isUpdatedCardLife = false;
        for (CardLife cardLife: item.getCardLifes()) {
            if (cardLife.isUpdated()) {
                isUpdatedCardLife = true;
                break;
            }
        }

        // The detail icon appears only when neither the report nor any of its CardLife entries is
        // updated; otherwise the finished icon is used. For example, a report that is not updated
        // but has one updated CardLife gets the finished icon.
        if (!item.isUpdated() && !isUpdatedCardLife) {
            holder.imageView.setImageResource(R.drawable.tourness_ic_status_detail);
        } else {
            holder.imageView.setImageResource(R.drawable.tourness_ic_finished);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public List<Report> getSelectedStore() {
        return mSelectedItems;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDescription;
        TextView tvFrom;
        TextView tvTo;
        TextView tvReleve;
        ImageView imageView;

        public ViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvDescription = (TextView) v.findViewById(R.id.tv_description);
            tvFrom = (TextView) v.findViewById(R.id.tv_from);
            tvTo = (TextView) v.findViewById(R.id.tv_to);
            tvReleve = (TextView) v.findViewById(R.id.tv_releve);
            imageView = (ImageView) v.findViewById(R.id.imv_status);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener a click does nothing; otherwise the layout position is
                    // passed on, and the host can resolve it with getItem.
                    if (mListener != null) {
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }
}
