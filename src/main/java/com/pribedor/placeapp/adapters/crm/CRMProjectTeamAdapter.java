/*
 * Binds project team members into RecyclerView rows with a name and action buttons.
 * onBindViewHolder shows the call button only when a phone number exists and the email button only
 * when an address exists. It hides the second call, message and map buttons on every row. The
 * ViewHolder sets its click listeners once and looks up the member by layout position at click
 * time, so a recycled row acts on the item it shows now.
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

import com.pribedor.placeapp.objects.crm.ProjectTeam;
import com.sollatra.cemacsf.R;

import java.util.List;

public class CRMProjectTeamAdapter extends RecyclerView.Adapter<CRMProjectTeamAdapter.ViewHolder> {
    /**
     * Rows are read straight from this list by index.
     */
    List<ProjectTeam> mData;
    /**
     * Used to start the dialer and mail activities from the row buttons.
     */
    Context mContext;

    public CRMProjectTeamAdapter(Context context, List<ProjectTeam> list) {
        mData = list;
        mContext = context;
    }

    @Override
    public CRMProjectTeamAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Sets the view that the adapter will use to display the items in the list
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_crm_team, parent, false);
        ViewHolder vh = new ViewHolder(mView);


        return vh;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProjectTeam item =mData.get(position);



        holder.tvName.setText(item.getName());


        if(TextUtils.isEmpty(item.getTel()))
        {
            holder.btnCall.setVisibility(View.GONE);
        }
        else
            holder.btnCall.setVisibility(View.VISIBLE);

        holder.btnCall2.setVisibility(View.GONE);

        holder.btnMessage.setVisibility(View.GONE);


        if(TextUtils.isEmpty(item.getEmail()))
        {
            // INVISIBLE, unlike GONE, keeps the button's space, so the row layout does not shift
            // when an address is missing.
            holder.btnEmail.setVisibility(View.INVISIBLE);
        }
        else
            holder.btnEmail.setVisibility(View.VISIBLE);

        holder.btnMap.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        View btnCall, btnCall2, btnMessage,btnEmail,btnMap;

        public ViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            btnCall= itemView.findViewById(R.id.btn_call);
            btnCall2 = itemView.findViewById(R.id.btn_call2);
            btnMessage= itemView.findViewById(R.id.btn_message);
            btnEmail = itemView.findViewById(R.id.btn_email);
            btnMap = itemView.findViewById(R.id.btn_map);

            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with "tel:" plus the stored number already
                    // filled in; the user still has to place the call.
                    Intent intent = new
                            Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + mData.get(getLayoutPosition()).getTel()));
                    mContext.startActivity(intent);
                }
            });

            btnEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SENDTO with a mailto URI from Uri.fromParts offers only apps that handle
                    // mail, and fromParts encodes the address into the URI.
                    Intent mEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",mData.get(getLayoutPosition()).getEmail(), null));
                    mContext.startActivity(mEmailIntent);
                }
            });
        }
    }
}
