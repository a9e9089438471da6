/*
 * Lists tours that carry an error. Each row shows a translated tour label followed by the tour
 * code, and a translated error label above the tour's error text. Labels come from
 * TranslationsDataHelper by key with a default text. The two row labels are fetched in
 * onCreateViewHolder and stored in fields that onBindViewHolder reads, which works because
 * RecyclerView always creates a holder before binding it. Each row has an export button whose
 * click hands the tour and its position to OnItemClickListener.onExport, while a click elsewhere
 * on the row calls onItemClick.
 */
package com.pribedor.placeapp.adapters.tournees;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class ErrorAdapter extends RecyclerView.Adapter<ErrorAdapter.ViewHolder> {
    List<Tour> mData;
    OnItemClickListener mListener;
    String mStringTournee;
    String mStringMessage;

    SimpleDateFormat mDateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public ErrorAdapter(List<Tour> data, OnItemClickListener listener) {
        mData = data;
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onExport(Tour tour, int position);
    }

    @Override
    public ErrorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getTranslation takes a key and a default text. The returned values are kept in fields,
        // so each bind only concatenates them instead of looking them up again.
        mStringTournee = TranslationsDataHelper.getInstance(parent.getContext()).getTranslation("max_tournee", "Tourn\u00e9e").getValue();
        mStringMessage = TranslationsDataHelper.getInstance(parent.getContext()).getTranslation("max_error_message", "Message d'erreur").getValue();
        return new ErrorAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tournee_error, parent, false));
    }

    @Override
    public void onBindViewHolder(ErrorAdapter.ViewHolder holder, int position) {
        Tour item = mData.get(position);
        holder.tvError.setText(TranslationsDataHelper.getInstance(holder.itemView.getContext()).getTranslation("max_error_message", "Message d'erreur").getValue() + ": ");
        // Title is the tour label, a space, then the tour code.
        holder.tvTitle.setText(mStringTournee + " " + item.getCode());
        // The newline puts the error label on its own line above the tour's error text.
        holder.tvError.setText(mStringMessage + "\n" + item.getError());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        Button btnExport;
        TextView tvError;

        public ViewHolder(View v) {
            super(v);
            btnExport = (Button) v.findViewById(R.id.btn_export);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            // The time view from the shared layout is hidden once per holder; binding never
            // touches it, so it stays hidden for every row.
            tvTime.setVisibility(View.GONE);
            tvError = (TextView) v.findViewById(R.id.tv_error_message);
            // The button's text from the layout is passed as the default for the export key.
            btnExport.setText(TranslationsDataHelper.getInstance(v.getContext()).getTranslation("export", btnExport.getText().toString()).getValue());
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
                    if (mListener != null) {
                        // The tour is read from mData at click time using the current layout
                        // position, so the listener receives both the object and its index.
                        mListener.onExport(mData.get(getLayoutPosition()), getLayoutPosition());
                    }
                }
            });
        }
    }
}
