/*
 * Lists bills in the same row layout as documents. The title slot shows the bill reference, and
 * the date slot shows the total followed by getDeviceSigle. replaceData swaps the list and rebinds
 * every row. A tap on a row's download icon reports its position to the listener set through
 * setItemListener.
 */
package com.pribedor.placeapp.adapters.crmclient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crmclient.Bill;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class CRMClientFactureAdapter extends RecyclerView.Adapter<CRMClientFactureAdapter.ViewHolder> {

    List<Bill> mData;
    private final SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * The pattern "00" set in the constructor pads to at least two digits, so 7 becomes "07".
     */
    private final DecimalFormat mTimeFormater = (DecimalFormat) NumberFormat.getInstance();
    private IOnItemClicklistener mOnClickListener;
    Context mContext;

    public CRMClientFactureAdapter(Context context, List<Bill> data) {
        mData = data;
        mContext = context;
        mTimeFormater.applyPattern("00");
    }

    /**
     * Stores the caller's list without copying, then rebinds all rows so each click listener
     * captures its current position.
     */
    public void replaceData(List<Bill> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setItemListener(IOnItemClicklistener listener) {
        mOnClickListener = listener;
    }

    @Override
    public CRMClientFactureAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the document row layout, so the ViewHolder finds the same view ids as in the
        // document adapter.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_client_document, parent, false));
    }

    @Override
    public void onBindViewHolder(CRMClientFactureAdapter.ViewHolder holder, final int position) {
        Bill bill = mData.get(position);
        holder.tvDocumentName.setText(bill.getReference());
        // The total is converted with String.valueOf, with no rounding or grouping. getDeviceSigle
        // is appended with no space, so a total of 12.5 and a sigle of "X" display as "12.5X".
        holder.tvTime.setText(String.valueOf(bill.getTotalTtc()) + bill.getDeviceSigle());
        holder.imvDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check happens at tap time, so taps made before setItemListener is
                // called do nothing.
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Throws if the list given to the constructor or to replaceData was null.
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDocumentName;
        TextView tvTime;
        ImageView imvDownload;

        public ViewHolder(View view) {
            super(view);
            tvDocumentName = (TextView) view.findViewById(R.id.tv_document_name);
            // Selecting the TextView allows marquee scrolling of a long reference when the layout
            // enables it.
            tvDocumentName.setSelected(true);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            imvDownload = (ImageView) view.findViewById(R.id.imv_download);
        }
    }

    public interface IOnItemClicklistener {
        void onItemClick(int position);
    }
}
