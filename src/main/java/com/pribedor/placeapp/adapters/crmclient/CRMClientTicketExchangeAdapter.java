/*
 * Shows a ticket's exchange messages in a RecyclerView, one row per entry of the list given at
 * construction. Each bound row shows the entry's date and creator on one line, its content below,
 * and an attachment icon. Tapping the icon opens the file link through an ACTION_VIEW intent
 * started from the stored context. addTicketExchange appends to that same list and redraws all
 * rows.
 */
package com.pribedor.placeapp.adapters.crmclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crmclient.TicketExchange;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CRMClientTicketExchangeAdapter extends RecyclerView.Adapter<CRMClientTicketExchangeAdapter.ViewHolder> {

    List<TicketExchange> mData;
    /**
     * Twelve-hour clock, so "hh" is paired with the "a" AM/PM marker to keep morning and evening
     * times apart.
     */
    private final SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
    private final DecimalFormat mTimeFormater = (DecimalFormat) NumberFormat.getInstance();
    Context mContext;

    public CRMClientTicketExchangeAdapter(Context context, List<TicketExchange> data) {
        this.mData = data;
        this.mContext = context;
        mTimeFormater.applyPattern("00");
    }

    /**
     * Adds to the list passed to the constructor, so the caller's list grows too;
     * notifyDataSetChanged rebinds every row rather than just the new one.
     */
    public void addTicketExchange(TicketExchange ticketExchange) {
        mData.add(ticketExchange);
        notifyDataSetChanged();
    }

    @Override

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_crm_client_ticket_exchange, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final TicketExchange ticketExchange = mData.get(position);
        // getDate is read as epoch milliseconds, and the row text takes the form "<formatted date>
        // - <creator>".
        holder.tvDateName.setText(mDateFormater.format(new Date(ticketExchange.getDate()))+" - "+ticketExchange.getCreator());
        holder.tvContent.setText(ticketExchange.getContent());

        // Null and empty file values both hide the icon, and GONE also frees its space in the row.
        if (ticketExchange.getFile() != null && ticketExchange.getFile().length() > 0) {
            holder.imvAttachFile.setVisibility(View.VISIBLE);
        } else {
            holder.imvAttachFile.setVisibility(View.GONE);
        }

        // A listener is set on every bound row, so the file check is repeated here; the file
        // string is parsed as a URI and handed to whichever app handles ACTION_VIEW for it.
        holder.imvAttachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ticketExchange.getFile() != null && ticketExchange.getFile().length() > 0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticketExchange.getFile()));
                    mContext.startActivity(browserIntent);
                }
            }
        });
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imvAttachFile;
        TextView tvDateName;
        TextView tvContent;

        public ViewHolder(View view) {
            super(view);
            tvDateName = (TextView) view.findViewById(R.id.tv_date_name);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            imvAttachFile = (ImageView) view.findViewById(R.id.imv_attach_file);
        }
    }
}
