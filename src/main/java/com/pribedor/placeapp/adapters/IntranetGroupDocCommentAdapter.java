/*
 * Renders each comment on a group document as a list row with its creator, text and creation date,
 * plus an attachment control when the comment has a file URL. Rows are recycled through a
 * ViewHolder kept in the view tag, so view lookups and text coloring run once per inflated row,
 * while binding runs on every call. Tapping the attachment hands the URL to whatever app the user
 * picks.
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

public class IntranetGroupDocCommentAdapter extends ArrayAdapter<GroupDocumentComment>{

	/**
	 * One day/month/year formatter in the default locale, shared by every row this adapter binds.
	 */
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView tvCreatorName;
		TextView tvContent;
		TextView tvDate;
		View btnAttachment;
	}
	
	public IntranetGroupDocCommentAdapter(Context context, List<GroupDocumentComment> messages) {
		super(context, R.layout.item_intranet_doc_comment, messages);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Colors and the attachment icon are set only when a row is inflated, since they don't
		// vary by item and survive recycling.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_intranet_doc_comment, parent, false);
			holder = new ViewHolder();
			holder.tvCreatorName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.btnAttachment = convertView.findViewById(R.id.layout_attachment);
			holder.tvDate= (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvContent.setTextColor(Utils.getIntranetTextColor(getContext()));
			holder.tvCreatorName.setTextColor(Utils.getIntranetTextColor(getContext()));
			holder.tvDate.setTextColor(Utils.getIntranetTextColor(getContext()));
			((ImageView)convertView.findViewById(R.id.ic_attachment)).setImageResource(R.drawable.ic_attachment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//Bind
		GroupDocumentComment item = getItem(position);
		holder.tvCreatorName.setText(item.getCreatorName());
		holder.tvContent.setText(item.getContent());
		// The creation timestamp is read as milliseconds since the epoch.
		holder.tvDate.setText(mDateFormater.format(new Date(item.getCreatedDate())));
		if(TextUtils.isEmpty(item.getFileUrl())){
			// INVISIBLE rather than GONE keeps the row the same size whether or not an attachment
			// exists.
			holder.btnAttachment.setVisibility(View.INVISIBLE);
		}else{
			holder.btnAttachment.setVisibility(View.VISIBLE);
			holder.btnAttachment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The item is fetched again at click time, using the position captured when
					// the row was bound.
					GroupDocumentComment item = getItem(position);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(item.getFileUrl()));
					// The chooser makes the system ask which app should open the URL.
					getContext().startActivity(Intent.createChooser(intent, "Choose application"));
				}
			});
		}

		return convertView;
	}

}
