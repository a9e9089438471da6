/*
 * Lists tickets in a RecyclerView, each row showing the title and the day of the ticket's date.
 * Row clicks go to the listener registered with setItemListener, along with the row's position and
 * ticket. Rows clicked while no listener is set do nothing. replaceData swaps in a new list and
 * redraws every row.
 */
package com.pribedor.placeapp.adapters.crmclient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crmclient.Ticket;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CRMClientTicketOldAdapter extends RecyclerView.Adapter<CRMClientTicketOldAdapter.ViewHolder> {

    private List<Ticket> mData;
    /**
     * Day-level pattern only, so the time of day is dropped from the shown date.
     */
    private final SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
    private final DecimalFormat mTimeFormater = (DecimalFormat) NumberFormat.getInstance();
    private IOnItemClicklistener mOnClickListener;
    private EditText mCurrentEdittext;
    private Context mContext;
    private View mGroupContentCurrent;
    private int mCurrentPosition = -1;

    public CRMClientTicketOldAdapter(Context context, List<Ticket> data) {
        this.mData = data;
        this.mContext = context;
        mTimeFormater.applyPattern("00");
    }

    /**
     * Keeps a reference to the given list rather than copying it.
     */
    public void replaceData(List<Ticket> data){
        this.mData = data;
        notifyDataSetChanged();
    }

    public void setItemListener(IOnItemClicklistener listener) {
        this.mOnClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_crm_client_ticket, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Ticket ticket = mData.get(position);
        holder.tvTicketName.setText(ticket.getTitle());
        holder.tvTime.setText(mDateFormater.format(new Date(ticket.getDate())));
        // The position and ticket are captured when the row is bound, and these are what the
        // listener receives.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClick(position, ticket);
                }
            }
        });

    }

    /**
     * Sets the field back to -1, the same value it starts with.
     */
    public void resetCurrentPosition() {
        mCurrentPosition = -1;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTicketName;
        TextView tvTime;

        public ViewHolder(View view) {
            super(view);

            tvTicketName = (TextView) view.findViewById(R.id.tv_ticket_name);
            // A TextView must be selected for a marquee ellipsize to scroll, so long titles can
            // scroll if the layout asks for it.
            tvTicketName.setSelected(true);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Callback for row clicks, registered through setItemListener.
     */
    public interface IOnItemClicklistener{
        void onItemClick(int position, Ticket ticket);
    }
}
