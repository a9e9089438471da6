/*
 * Lists project quotes with a reference, a formatted date, a translated "View" label and an icon
 * tinted by status, and reports taps to an OnItemClickListener. Each bind reads the quote at that
 * position and formats its date with one shared dd/MM/yyyy formatter. It then picks the icon tint
 * from the status code. Taps go through the ViewHolder's item listener, which passes the current
 * layout position to the listener when one was supplied.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.ProjectQuote;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CRMQuoteAdapter extends RecyclerView.Adapter<CRMQuoteAdapter.ViewHolder> {
    List<ProjectQuote> mData;
    Context mContext;
    /**
     * May be null, in which case taps are ignored.
     */
    OnItemClickListener mListener;
    /**
     * One formatter serves every bind. SimpleDateFormat is not thread-safe, and this is acceptable
     * here only because binding happens on the UI thread.
     */
    SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
    public CRMQuoteAdapter(Context context, List<ProjectQuote> list, OnItemClickListener listener) {
        mData = list;
        mContext = context;
        mListener = listener;
    }

    @Override
    public CRMQuoteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Sets the view that the adapter will use to display the items in the list
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_crm_quote, parent, false);
        ViewHolder vh = new ViewHolder(mView);


        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProjectQuote item =mData.get(position);



        holder.tvDevisReference.setText(item.getReference());
        // new Date reads the value as milliseconds since the epoch, and the date is shown in the
        // device time zone.
        holder.tvDevisDateEmission.setText(formater.format(new Date(item.getValidateDate())));

        //view label in the current language
        holder.mView.setText(TranslationsDataHelper.getInstance(mContext).getTranslation("view","View").getValue());

        //change icon color according to status 1 2 3 4 5 6
        if (item.getStatus()==1){
            holder.imgIcon.setColorFilter(Color.parseColor("#F8AD39"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (item.getStatus()==2){
            holder.imgIcon.setColorFilter(Color.parseColor("#8BBB6B"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (item.getStatus()==3){
            holder.imgIcon.setColorFilter(Color.parseColor("#EA0F00"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (item.getStatus()==4){
            holder.imgIcon.setColorFilter(Color.parseColor("#4340E1"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (item.getStatus()==5){
            holder.imgIcon.setColorFilter(Color.parseColor("#A0A0A0"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        else if (item.getStatus()==6){
            holder.imgIcon.setColorFilter(Color.parseColor("#6097CF"), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDevisReference;
        TextView tvDevisDateEmission, mView;
        ImageView imgIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            tvDevisReference = (TextView) itemView.findViewById(R.id.tv_reference);
            tvDevisDateEmission = (TextView) itemView.findViewById(R.id.tv_date_emission);
            imgIcon = (ImageView) itemView.findViewById(R.id.rd_button);
            mView = (TextView) itemView.findViewById(R.id.tv_view);

            // getLayoutPosition is read at tap time rather than captured at bind time, so the
            // position reported matches the row after recycling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(getLayoutPosition());
                    }
                }
            });

        }


    }

    /**
     * Receives the adapter position of the tapped quote; the caller maps it back to its own list.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }
}
