/*
 * Binds messages to rows of a caller-supplied layout, which must contain every id looked up in
 * getView. Each row shows the creator name, with the recipient appended when one is set, the
 * content, the creation date as dd/MM/yyyy and the creator's avatar through the shared image
 * loader. Rows with a file URL show an attachment area that opens the URL through a system app
 * chooser. Row views are recycled through a ViewHolder, so only per-message data is rebound.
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

import com.pribedor.placeapp.objects.IntranetMessage;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntranetMessageAdapter extends ArrayAdapter<IntranetMessage> {
	/**
	 * Numeric day/month/year pattern in the default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	private int mLayoutID;
	/**
	 * Translated word placed between creator and recipient, falling back to "to".
	 */
	private String sToMember;

	private class ViewHolder {
		TextView tvCreatorName;
		TextView tvContent;
		TextView tvDate;
		ImageView imvPhoto;
		TextView tvAttachment;
		View btnAttachment;
	}

	/**
	 * The default avatar is shown while loading, on failure and for an empty URL, so a recycled
	 * row never keeps the previous message's photo; images are cached in memory and on disk and
	 * downsampled by powers of two.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

	public IntranetMessageAdapter(Context context,
			List<IntranetMessage> messages, int layoutId) {
		super(context, layoutId, messages);
		this.mLayoutID = layoutId;
		sToMember = TranslationsDataHelper.getInstance(context)
				.getTranslation("to_member", "to").getValue();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Text colours and the attachment icon are applied only at inflation, since recycled views
		// keep them.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(mLayoutID,
					parent, false);

			holder = new ViewHolder();
			holder.tvCreatorName = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.imvPhoto = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.tvAttachment = (TextView) convertView
					.findViewById(R.id.tv_filename);
			holder.btnAttachment = convertView
					.findViewById(R.id.layout_attachment);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);

			holder.tvContent.setTextColor(Utils
					.getIntranetTextColor(getContext()));
			holder.tvCreatorName.setTextColor(Utils
					.getIntranetTextColor(getContext()));
			holder.tvDate.setTextColor(Utils.getIntranetTextColor(getContext()));
			((ImageView) convertView.findViewById(R.id.ic_attachment))
					.setImageResource(R.drawable.ic_attachment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IntranetMessage item = getItem(position);
		holder.tvCreatorName.setText(item.getCreatorName());
		// setText above resets the name on each bind, so the append never piles up; creator "Ann",
		// recipient "Bob" and the fallback label give "Ann to Bob".
		if (!TextUtils.isEmpty(item.getDestinator())) {
			holder.tvCreatorName.append(" " + sToMember + " "
					+ item.getDestinator());
		}
		holder.tvContent.setText(item.getContent());
		holder.tvDate
				.setText(mDateFormater.format(new Date(item.getCreatedDate())));

		if (TextUtils.isEmpty(item.getFileUrl())) {
			// INVISIBLE rather than GONE keeps the attachment area's space, so rows keep the same
			// layout.
			holder.btnAttachment.setVisibility(View.INVISIBLE);
		} else {
			holder.btnAttachment.setVisibility(View.VISIBLE);
			holder.btnAttachment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The message is read again by the captured position when the tap happens.
					IntranetMessage item = getItem(position);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(item.getFileUrl()));
					// createChooser asks the user to choose an app on every tap, even when a
					// default handler exists.
					getContext().startActivity(
							Intent.createChooser(intent, "Choose application"));
				}
			});
		}

		ImageLoader.getInstance().displayImage(item.getCreatorAvatar(),
				holder.imvPhoto, mOptions);

		return convertView;
	}
}
