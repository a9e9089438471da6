/*
 * Shows a list of documents, one row each, with the title and a dd/MM/yyyy date in the standard
 * document row layout. Callers push a new list with replaceData and register a listener with
 * setItemListener. Tapping a row's download icon reports that row's position to the listener.
 */
package com.pribedor.placeapp.adapters.crmclient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crmclient.Document;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CRMClientDocumentAdapter extends RecyclerView.Adapter<CRMClientDocumentAdapter.ViewHolder> {

    List<Document> mData;
    /**
     * Formats the document's date, read as milliseconds since the epoch, in the device's default
     * time zone and locale.
     */
    private final SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * The pattern "00" pads to at least two digits, so 5 formats as "05".
     */
    private final DecimalFormat mTimeFormater = (DecimalFormat) NumberFormat.getInstance();
    private IOnItemClicklistener mOnClickListener;
    Context mContext;

    public CRMClientDocumentAdapter(Context context, List<Document> data) {
        mData = data;
        mContext = context;
        mTimeFormater.applyPattern("00");
    }

    /**
     * Keeps the caller's list reference rather than a copy. notifyDataSetChanged makes every
     * visible row rebind, so the positions captured by click listeners are refreshed.
     */
    public void replaceData(List<Document> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setItemListener(IOnItemClicklistener listener) {
        mOnClickListener = listener;
    }

    @Override
    public CRMClientDocumentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_client_document, parent, false));
    }

    @Override
    public void onBindViewHolder(CRMClientDocumentAdapter.ViewHolder holder, final int position) {
        Document document = mData.get(position);
        holder.tvDocumentName.setText(document.getTitle());
        // A stored date of 86400000 (one day after the epoch) prints as 02/01/1970 in a UTC time
        // zone.
        holder.tvTime.setText(mDateFormater.format(new Date(document.getDate())));
        holder.imvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, not at bind time. A listener set
                // after binding still receives taps, and taps are ignored while it is null.
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // mData must not be null, because the constructor and replaceData store the list as given.
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDocumentName;
        TextView tvTime;
        ImageView imvDownload;

        public ViewHolder(View view) {
            super(view);
            tvDocumentName = (TextView) view.findViewById(R.id.tv_document_name);
            // A TextView only runs a marquee while it is selected or focused, so selecting it lets
            // a long title scroll if the layout asks for a marquee.
            tvDocumentName.setSelected(true);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            imvDownload = (ImageView) view.findViewById(R.id.imv_download);
        }
    }

    /**
     * Receives the adapter position of the row whose download icon was tapped.
     */
    public interface IOnItemClicklistener {
        void onItemClick(int position);
    }
}
