/*
 * Shows tickets as an accordion in which at most one row is expanded. The open row is tracked by
 * mOpenedPosition and mGroupContentCurrent, and a header tap toggles it and rebinds every row. An
 * expanded row shows a nested list of ticket exchanges, a comment box, and attach and send
 * buttons. A per-holder TextWatcher saves typed text by position in mHmTextOfEdittext, so recycled
 * rows get their text back on bind. The hosting fragment attaches files through addFile, and send,
 * attach and scroll requests go out through IOnItemClicklistener.
 */
package com.pribedor.placeapp.adapters.crmclient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.fragments.crmclient.TicketFragment;
import com.pribedor.placeapp.objects.crmclient.Ticket;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CRMClientTicketAdapter extends RecyclerView.Adapter<CRMClientTicketAdapter.ViewHolder> {

    private List<Ticket> mData;
    private final SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
    private final DecimalFormat mTimeFormater = (DecimalFormat) NumberFormat.getInstance();
    private IOnItemClicklistener mOnClickListener;
    private Context mContext;
    /**
     * -1 means no row is expanded; otherwise it holds the adapter position of the open row.
     */
    private int mOpenedPosition = -1;
    /**
     * The content view of the open row. It supplies the window token for hiding the keyboard and
     * is hidden when another header is tapped.
     */
    private View mGroupContentCurrent;
    private TicketFragment mTicketFragment;
    /**
     * One pending attachment shared by the whole list. Only the expanded row's attach icon
     * reflects it, and it is cleared when any header is tapped while a row is open.
     */
    private File mCurrentFile;
    private EditText mCurrentEdittext;
    private TranslationsDataHelper mTATranslations;

    public CRMClientTicketAdapter(Context context, TicketFragment fragment, List<Ticket> data) {
        mData = data;
        mContext = context;
        mTimeFormater.applyPattern("00");
        mTicketFragment = fragment;
        mTATranslations = TranslationsDataHelper.getInstance(context);
        // The map must exist before any holder is bound, because each holder's TextWatcher writes
        // into it as soon as text is set.
        mHmTextOfEdittext = new HashMap<>();
    }

    public void replaceData(List<Ticket> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Reads straight from the list, so an out-of-range position throws.
     */
    public Ticket getTicket(int position) {
        return mData.get(position);
    }

    public void setItemListener(IOnItemClicklistener listener) {
        mOnClickListener = listener;
    }

    /**
     * Rebinding every row lets the expanded row's attach icon switch to the selected drawable.
     */
    public void addFile(File file) {
        mCurrentFile = file;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own TextWatcher. onBindViewHolder repoints it at the position the
        // holder currently shows.
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crm_client_ticket, parent, false), new MyEditTextListener());
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Ticket ticket = mData.get(position);
        holder.tvTicketName.setText(ticket.getTitle());
        holder.tvTime.setText(mDateFormater.format(new Date(ticket.getDate())));
        holder.tvCategory.setText(ticket.getCategoryName());
        holder.tvDescription.setText(ticket.getDescription());

        // A new nested adapter is built on every bind. A null exchange list is replaced with an
        // empty one so the nested list always has data.
        CRMClientTicketExchangeAdapter adapter = new CRMClientTicketExchangeAdapter(mContext,
                ticket.getTicketExchanges() != null ? ticket.getTicketExchanges() : new ArrayList<>()
        );
        holder.recyclerView.setAdapter(adapter);

        holder.groupHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden using the open content's window token before that content
                // is collapsed.
                if (mGroupContentCurrent != null) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mGroupContentCurrent.getWindowToken(), 0);
                }

                // Collapsing the open row drops the pending file, asks the fragment to delete its
                // current photo, and blanks the stored comment for the tapped position.
                if (mGroupContentCurrent != null) {
                    mGroupContentCurrent.setVisibility(View.GONE);
                    mCurrentFile = null;
                    mTicketFragment.deleteCurrentPhoto();
                    mHmTextOfEdittext.put(position, "");

                }

                // Toggle trace: with row 2 open, tapping row 2 gives wasOpen true, so nothing
                // reopens and mOpenedPosition returns to -1. Tapping row 5 instead hides row 2's
                // content and opens row 5.
                final boolean wasOpen = mOpenedPosition == position;
                mOpenedPosition = position;

                if (!wasOpen) {
                    mGroupContentCurrent = holder.groupContent;
                    mGroupContentCurrent.setVisibility(View.VISIBLE);
                } else {
                    mGroupContentCurrent = null;
                    mOpenedPosition = -1;
                }
                // The full rebind makes every other row reapply its collapsed state and default
                // attach icon.
                notifyDataSetChanged();
                if (mOnClickListener != null) {
                    mOnClickListener.onTicketSmoothScrollToPosition(position);
                }
            }
        });

        holder.imvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sends only when a listener is set and the comment is non-empty. The
                // EditText itself is passed so the listener can read or clear it, along with the
                // pending file, which may be null.
                if (mOnClickListener != null && holder.edtComment.length() > 0) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onSendClick(position, ticket, holder.edtComment, mCurrentFile);
                    }
                }
            }
        });

        // The watcher must be repointed before setText. setText fires onTextChanged, which would
        // otherwise save this row's text under the position the recycled holder showed before.
        holder.editTextListener.updatePosition(holder.getAdapterPosition());
        holder.edtComment.setText(
                mHmTextOfEdittext.get(holder.getAdapterPosition()) != null ?
                        mHmTextOfEdittext.get(holder.getAdapterPosition()) : "");

        // mGroupContentCurrent is reassigned to this holder because the open row may now be drawn
        // by a different, recycled view.
        if (mOpenedPosition != -1 && mOpenedPosition == position) {
            mGroupContentCurrent = holder.groupContent;
            mGroupContentCurrent.setVisibility(View.VISIBLE);

            if(mCurrentFile != null) {
                holder.imvFile.setImageResource(R.drawable.ic_attach_file_selected);
            } else {
                holder.imvFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_attach_file));
            }
        } else {
            // Collapsed rows always get the plain attach icon, even while a file is pending, so
            // only the open row shows the selected state.
            holder.groupContent.setVisibility(View.GONE);
            holder.imvFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.btn_attach_file));
        }

        holder.imvFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onFileClick(position);
                }
            }
        });

        // The group shows when the ticket is blocking or has a non-empty file. For a non-blocking
        // ticket with a file, the group and file icon are visible while the blocking label stays
        // INVISIBLE, keeping its space.
        if((ticket.isBlouquant() || (ticket.getFile() != null && ticket.getFile().length() > 0))) {
            holder.groupBloquant.setVisibility(View.VISIBLE);

            if(ticket.isBlouquant()) {
                holder.tvBloquant.setVisibility(View.VISIBLE);
            } else {
                holder.tvBloquant.setVisibility(View.INVISIBLE);
            }

            if(ticket.getFile() != null && ticket.getFile().length() > 0) {
                holder.imvTicketFile.setVisibility(View.VISIBLE);
            } else {
                holder.imvTicketFile.setVisibility(View.INVISIBLE);
            }

        } else {
            holder.groupBloquant.setVisibility(View.GONE);
        }

        holder.imvTicketFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticket's file string is parsed as a URI and opened by whichever app handles
                // ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket.getFile()));
                mContext.startActivity(browserIntent);
            }
        });
    }

    /**
     * Clearing the index and rebinding collapses every row, and the fragment is told to delete its
     * current photo.
     */
    public void resetCurrentPosition() {
        mOpenedPosition = -1;
        mTicketFragment.deleteCurrentPhoto();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // Comment text typed per adapter position, kept across view recycling
    private HashMap<Integer, String> mHmTextOfEdittext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTicketName;
        TextView tvTime;

        View groupHeader;
        View groupContent;

        RecyclerView recyclerView;

        EditText edtComment;
        public MyEditTextListener editTextListener;

        ImageView imvSend;

        View groupBloquant;
        ImageView imvTicketFile;
        TextView tvBloquant;
        TextView tvTextCategory;
        TextView tvTextBloquant;
        TextView tvTextDescription;
        TextView tvTextExchange;

        TextView tvCategory;
        TextView tvDescription;
        ImageView imvFile;

        public ViewHolder(View view, MyEditTextListener editTextListener) {
            super(view);
            tvTicketName = (TextView) view.findViewById(R.id.tv_ticket_name);
            tvTicketName.setSelected(true);
            tvTime = (TextView) view.findViewById(R.id.tv_time);

            groupHeader = view.findViewById(R.id.group_header);
            groupContent = view.findViewById(R.id.group_content);

            recyclerView = (RecyclerView) view.findViewById(R.id.listItem);
            // The nested exchange list gets its vertical layout manager once per holder, not on
            // each bind.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

            edtComment = (EditText) view.findViewById(R.id.edt_message);
            this.editTextListener = editTextListener;
            edtComment.addTextChangedListener(this.editTextListener);

            imvSend = (ImageView) view.findViewById(R.id.imv_send);
            imvFile = (ImageView) view.findViewById(R.id.imv_attach_file);

            groupBloquant = view.findViewById(R.id.group_bloquant);
            imvTicketFile = (ImageView) view.findViewById(R.id.imv_ticket_file);
            // This looks up the same id as tvTextBloquant, so both fields refer to one view: bind
            // sets its visibility and the constructor sets its translated text.
            tvBloquant = (TextView) view.findViewById(R.id.tv_text_bloquant);

            tvTextCategory = (TextView) view.findViewById(R.id.tv_text_category);
            tvTextBloquant = (TextView) view.findViewById(R.id.tv_text_bloquant);
            tvTextDescription = (TextView) view.findViewById(R.id.tv_text_description);
            tvTextExchange = (TextView) view.findViewById(R.id.tv_text_exchange);

            // Labels are translated once when the holder is created, by key with a second string
            // argument. A " : " suffix is added to every label except the blocking one.
            tvTextCategory.setText(mTATranslations.getTranslation("crm_ticket_category", "Catégorie").getValue() + " : ");
            tvTextBloquant.setText(mTATranslations.getTranslation("crm_ticket_block", "Bloquant").getValue());
            tvTextDescription.setText(mTATranslations.getTranslation("crm_ticket_desc", "Description").getValue()  + " : ");
            tvTextExchange.setText(mTATranslations.getTranslation("crm_ticket_exchange", "Exchange").getValue()  + " : ");

            tvCategory = (TextView) view.findViewById(R.id.tv_text_category_content);
            tvDescription = (TextView) view.findViewById(R.id.tv_text_description_content);
        }
    }

    private class MyEditTextListener implements TextWatcher {
        private int position;

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Every change stores the full current text under the position last given to
            // updatePosition, so the map always holds the latest text per row.
            mHmTextOfEdittext.put(position, charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Implemented by the host. It receives send requests with the comment box and pending file,
     * attach-button taps, and scroll requests after a header toggles.
     */
    public interface IOnItemClicklistener {
        void onSendClick(int position, Ticket ticket, EditText edtComment, File file);

        void onFileClick(int position);

        void onTicketSmoothScrollToPosition(int position);
    }
}
