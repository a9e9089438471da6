/*
 * Lists stores that carry an error in a RecyclerView, each row showing the store's location and
 * its error message, with the time field hidden. The row itself and its export button both report
 * to the one OnItemClickListener given at construction. A row click passes only the position,
 * while an export click also passes the store at that position. The button text comes from the
 * translation helper.
 */
package com.pribedor.placeapp.adapters.inventory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class ErrorAdapter extends RecyclerView.Adapter<ErrorAdapter.ViewHolder> {

    SimpleDateFormat mDateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    List<Store> mData;
    OnItemClickListener mListener;

    public ErrorAdapter(List<Store> data, OnItemClickListener listener) {
        this.mData = data;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_inventory_error, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvError.setText(TranslationsDataHelper.getInstance(holder.itemView.getContext()).getTranslation("max_error_message", "Message d'erreur").getValue() + ": ");
        Store store = mData.get(position);
        holder.tvTitle.setText(store.getLocation());

        holder.tvError.setText(store.getErrorMessage());
        // Rows never show a time; the field is hidden again on every bind so recycled rows stay
        // consistent.
        holder.tvTime.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        Button btnExport;
        TextView tvTitle, tvTime, tvError;
        public ViewHolder(View v) {
            super(v);
            btnExport = (Button) v.findViewById(R.id.btn_export);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvError = (TextView) v.findViewById(R.id.tv_error_message);

            // The layout's own button text is passed as the default, so it stays when no "export"
            // translation is found.
            btnExport.setText(TranslationsDataHelper.getInstance(v.getContext()).getTranslation("export", btnExport.getText().toString()).getValue());
            // Listeners are set once per holder and read getLayoutPosition at click time, so a
            // recycled holder reports the row it currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });

            btnExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, export taps are ignored.
                    if (mListener != null) {
                        mListener.onExport(mData.get(getLayoutPosition()), getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * One callback for plain row clicks and one for the export button.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onExport(Store store, int position);
    }
}
