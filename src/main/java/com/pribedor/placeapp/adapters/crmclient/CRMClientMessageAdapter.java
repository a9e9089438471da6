/*
 * Shows a chat-like list of messages with sender, dd/MM/yyyy date, text and an optional attachment
 * icon. getItemViewType compares each message's creator with the username given to the
 * constructor. onCreateViewHolder uses that type to inflate the left layout for other people or
 * the right layout for the user. addMessage appends to the shared list, and replaceData swaps it;
 * both rebind all rows. Tapping a visible attachment icon hands the file string to an ACTION_VIEW
 * intent.
 */
package com.pribedor.placeapp.adapters.crmclient;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.crmclient.Message;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CRMClientMessageAdapter extends RecyclerView.Adapter<CRMClientMessageAdapter.ViewHolder> {

    private List<Message> mData;
    private Context mContext;
    private String mUsername;

    /**
     * These values are what getItemViewType returns and what onCreateViewHolder receives back as
     * viewType. They must stay distinct for the two layouts to be told apart.
     */
    private int OWNER_TYPE = 1;
    private int FRIEND_TYPE = 2;

    private final SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

    public CRMClientMessageAdapter(Context context, List<Message> data, String username) {
        mData = data;
        mContext = context;
        mUsername = username;
    }

    public void replaceData(List<Message> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * If the list is null, a new list is created before appending; otherwise the message is added
     * to whatever list the caller passed in. notifyDataSetChanged rebinds every row instead of
     * only inserting the new one.
     */
    public void addMessage(Message message) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.add(message);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The comparison ignores case, so a creator "ALICE" matches a username "alice" and shows
        // as the user's own message. A null creator gives FRIEND_TYPE, and mUsername itself must
        // not be null.
        return mUsername.equalsIgnoreCase(mData.get(position).getCreator()) ? OWNER_TYPE : FRIEND_TYPE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Anything other than FRIEND_TYPE falls into the right-hand layout tagged OWNER_TYPE.
        return (viewType == FRIEND_TYPE) ?
                new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_left, parent, false), FRIEND_TYPE) :
                new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_right, parent, false), OWNER_TYPE);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Message item = mData.get(position);
        holder.tvUserName.setText(item.getCreator());
        // getDate is read as epoch milliseconds and shown as day/month/year in the default time
        // zone.
        holder.tvTime.setText(mDateFormater.format(new Date(item.getDate())));
        holder.tvMessage.setText(item.getMessage());

        // The icon is shown only for a non-null, non-empty file string. GONE also removes its
        // space, so rows without files collapse.
        if(item.getFile() != null && item.getFile().length() > 0) {
            holder.imvAttachFile.setVisibility(View.VISIBLE);
        } else {
            holder.imvAttachFile.setVisibility(View.GONE);
        }

        // The listener is attached on every bind, even when the icon is hidden. A hidden icon
        // cannot be tapped, so only rows with a file react.
        holder.imvAttachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file string is parsed as a URI and opened with whatever app handles
                // ACTION_VIEW. The tap is ignored if no app can handle it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getFile()));
                try {
                    mContext.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // No app can open this file value.
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // mData must be non-null here unless addMessage has already created a list.
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;
        TextView tvMessage;
        TextView tvTime;
        ImageView imvAttachFile;
        /**
         * Holds the type the holder was inflated for, as chosen in onCreateViewHolder.
         */
        int viewType;

        public ViewHolder(View view, int type) {
            super(view);
            viewType = type;
            tvUserName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tv_date);
            tvMessage = (TextView) view.findViewById(R.id.tv_message);
            imvAttachFile = (ImageView) view.findViewById(R.id.imv_attach_file);
        }
    }
}
