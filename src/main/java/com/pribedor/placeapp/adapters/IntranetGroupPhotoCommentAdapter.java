/*
 * Lists the comments on a photo, each row showing the author, the text, the date and an attachment
 * link. The attachment link appears only when the comment has a file URL. Rows are inflated from
 * the layout id passed in, which must contain every view id looked up in getView.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntranetGroupPhotoCommentAdapter extends
        ArrayAdapter<GroupDocumentComment> {
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

    private class ViewHolder {
        TextView tvCreatorName;
        TextView tvDate;
        TextView tvContent;
        View btnAttachment;
    }

    /**
     * Kept because the superclass doesn't expose the layout id, and getView inflates rows itself.
     */
    private int mLayoutID;

    public IntranetGroupPhotoCommentAdapter(Context context,
            List<GroupDocumentComment> messages, int layoutId) {
        super(context, layoutId, messages);
        mLayoutID = layoutId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up and colored once per new row, and recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutID,
                    parent, false);
            holder = new ViewHolder();
            holder.tvCreatorName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);

            holder.tvContent.setTextColor(Utils.getIntranetTextColor(getContext()));
            holder.tvCreatorName
                    .setTextColor(Utils.getIntranetTextColor(getContext()));
            holder.tvDate.setTextColor(Utils.getIntranetTextColor(getContext()));

            holder.btnAttachment = convertView
                    .findViewById(R.id.layout_attachment);
            ((ImageView) convertView.findViewById(R.id.ic_attachment))
            .setImageResource(R.drawable.ic_attachment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GroupDocumentComment item = getItem(position);
        holder.tvCreatorName.setText(item.getCreatorName());
        holder.tvContent.setText(item.getContent());
        // The creation date is passed to Date as milliseconds since the epoch and rendered as
        // day/month/year.
        holder.tvDate
                .setText(mDateFormater.format(new Date(item.getCreatedDate())));
        // INVISIBLE rather than GONE keeps the attachment's space, so rows with and without a file
        // line up.
        if (TextUtils.isEmpty(item.getFileUrl())) {
            holder.btnAttachment.setVisibility(View.INVISIBLE);
        } else {
            holder.btnAttachment.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind and reads the item again at click time. This
            // way a recycled row opens the file of the comment it currently shows.
            holder.btnAttachment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GroupDocumentComment item = getItem(position);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.getFileUrl()));
                    // The chooser asks the user which installed app should open the file URL.
                    getContext().startActivity(
                            Intent.createChooser(intent, "Choose application"));
                }
            });
        }

        return convertView;
    }
}
