/*
 * Shows Contact rows from item_crm_team, each with the full name and action buttons whose
 * visibility depends on which fields are filled. The ViewHolder is the click listener for four of
 * the buttons and turns a click into an Intent started from the adapter's context: dial either
 * phone number, send an SMS to the second number, or write an email. The map button is always
 * hidden and gets no listener.
 */
package com.pribedor.placeapp.adapters.crm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crm.Contact;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * Contacts of a project with call, second call, SMS and email buttons for the numbers they have.
 */
public class CRMProjectContactAdapter extends RecyclerView.Adapter<CRMProjectContactAdapter.ViewHolder> {
    List<Contact> mData;
    Context mContext;

    public CRMProjectContactAdapter(Context context, List<Contact> list) {
        mData = list;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_team, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Contact item = mData.get(position);
        holder.tvName.setText(item.getFirstName() + " " + item.getLastName());
        // The first number drives the first call button; the second number drives both the second
        // call button and the message button.
        holder.btnCall.setVisibility(TextUtils.isEmpty(item.getTel()) ? View.GONE : View.VISIBLE);
        holder.btnCall2.setVisibility(TextUtils.isEmpty(item.getTel2()) ? View.GONE : View.VISIBLE);
        holder.btnMessage.setVisibility(TextUtils.isEmpty(item.getTel2()) ? View.GONE : View.VISIBLE);
        // Email uses INVISIBLE rather than GONE, so the button keeps its space in the row even
        // when hidden.
        holder.btnEmail.setVisibility(TextUtils.isEmpty(item.getEmail()) ? View.INVISIBLE : View.VISIBLE);
        holder.btnMap.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName;
        View btnCall, btnCall2, btnMessage, btnEmail, btnMap;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            btnCall = itemView.findViewById(R.id.btn_call);
            btnCall2 = itemView.findViewById(R.id.btn_call2);
            btnMessage = itemView.findViewById(R.id.btn_message);
            btnEmail = itemView.findViewById(R.id.btn_email);
            btnMap = itemView.findViewById(R.id.btn_map);
            btnCall.setOnClickListener(this);
            btnCall2.setOnClickListener(this);
            btnMessage.setOnClickListener(this);
            btnEmail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the contact is looked up from the current
            // data and not captured when the row was bound.
            Contact item = mData.get(getLayoutPosition());
            if (v == btnEmail) {
                // Uri.fromParts builds a mailto URI with the address as its scheme-specific part,
                // as ACTION_SENDTO expects.
                mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", item.getEmail(), null)));
            } else if (v == btnMessage) {
                mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item.getTel2())));
            } else {
                // Any other clicked view is a call button: btnCall picks the first number,
                // btnCall2 the second; ACTION_DIAL only fills in the dialer.
                mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (v == btnCall ? item.getTel() : item.getTel2()))));
            }
        }
    }
}
