/*
 * Binds CardLife entries to item_tournee_life rows showing the description and a dd/MM/yyyy HH:mm
 * date. The date is read as milliseconds, and a row tap is forwarded to the optional listener with
 * the row's adapter position; the adapter keeps no selection of its own.
 */
package com.pribedor.placeapp.adapters.tournees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.tournee.CardLife;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists the life entries of a report with description and date; a tap gives the position.
 */
public class LifeAdapter extends RecyclerView.Adapter<LifeAdapter.ViewHolder> {
    List<CardLife> mData;
    OnItemClickListener mListener;
    /**
     * Built once and reused for every bind; it uses the default locale and time zone, so the same
     * value can show a different time on devices in other zones.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public LifeAdapter(List<CardLife> data, OnItemClickListener listener) {
        mData = data;
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tournee_life, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardLife item = mData.get(position);
        holder.tvDescription.setText(item.getDescription());
        // getDate is taken as milliseconds since the epoch, as the Date(long) constructor expects.
        holder.tvDate.setText(mDateFormat.format(new Date(item.getDate())));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDescription;
        TextView tvDate;

        public ViewHolder(View v) {
            super(v);
            tvDescription = (TextView) v.findViewById(R.id.tv_description);
            // The date goes into the view with id tv_time.
            tvDate = (TextView) v.findViewById(R.id.tv_time);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // getAdapterPosition gives the position in the current data, which can
                        // differ from the layout position while an update is pending.
                        mListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
