/*
 * Binds RSS2Item news entries into detail rows with a title, description, localized publish date,
 * an optional photo, and More Info and Share buttons. The constructor resolves translated labels
 * and a language-dependent date pattern once. getView then reuses them for every row through a
 * ViewHolder kept in the row's tag. Photos load asynchronously through the shared ImageLoader:
 * each starts at a fixed height and is resized to the bitmap's aspect ratio once loaded. Share
 * taps go to the OnButtonClickListener passed to the constructor, which may be null.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RSS2ItemVerticalDetailAdapter extends ArrayAdapter<RSS2Item> {

	/**
	 * Callback for the Share button. It receives the item found at the row's position at tap time,
	 * and that position.
	 */
	public static interface OnButtonClickListener {
		public void onShare(RSS2Item item, int position);
	}

	/**
	 * Translated publish-date label with a trailing space appended. The "[DATE]" token inside it
	 * is replaced per row by the formatted publish date.
	 */
	private String txtDate;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;
	private String txtMoreInfo;
	private String txtVideo;
	private String txtShare;
	/**
	 * Placeholder photo height in pixels, converted from 128dp for the device density. It applies
	 * until the real bitmap's proportions are known.
	 */
	private int defaultImageHeight;
	/**
	 * The same vertical placeholder drawable is shown while loading, on failure and for an empty
	 * URI. Images are cached in memory and on disk and downsampled by powers of two.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisc(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.showImageOnLoading(R.drawable.bg_default_vertical_image)
	.showImageOnFail(R.drawable.bg_default_vertical_image)
	.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
	.considerExifParams(true).build();
	private OnButtonClickListener mListener;

	public RSS2ItemVerticalDetailAdapter(Context context,
			List<RSS2Item> newsList, OnButtonClickListener listener) {
		super(context, R.layout.news_item, newsList);

		TranslationsDataHelper helper = TranslationsDataHelper
				.getInstance(context);
		this.txtDate = helper.getTranslation(
				"publish_date",
				"Published on [DATE]")
				.getValue() + " ";
		// English puts the full month name before the day. Every other language puts the day
		// first, with month names taken from that language's Locale.
		String language = new SessionManager(context).getLanguage("fr");
		if("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		}
		this.txtMoreInfo = helper.getTranslation(
				"more_info",
				"More Info").getValue();
		this.txtVideo = helper.getTranslation(
				"view_video",
				"View Video").getValue();
		this.txtShare = helper.getTranslation(
				"share",
				"Share").getValue();

		this.defaultImageHeight = (int) Utils.convertDpToPixel(
				128.0F, context);

		// Empties the shared ImageLoader memory cache each time an adapter is built, so bitmaps
		// held from earlier screens are dropped.
		ImageLoader.getInstance().clearMemoryCache();
		mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up and the static button labels set only when a row is first inflated.
		// Recycled rows get them back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.news_item_detail_vertical, parent, false);
			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTime.setVisibility(View.VISIBLE);
			holder.btnMoreInfo = convertView.findViewById(R.id.btn_more_info);
			holder.btnShare = convertView.findViewById(R.id.btn_share);
			holder.btnVideo = convertView.findViewById(R.id.btn_view_video);
			holder.tvBtnMoreInfo = (TextView) convertView
					.findViewById(R.id.tv_btn_more_info);
			holder.tvBtnShare = (TextView) convertView
					.findViewById(R.id.tv_btn_share);
			holder.tvBtnVideo = (TextView) convertView
					.findViewById(R.id.tv_btn_view_video);
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);

			holder.tvBtnMoreInfo.setText(txtMoreInfo);
			holder.tvBtnShare.setText(txtShare);
			holder.tvBtnVideo.setText(txtVideo);

			// The video button and its separator are hidden on inflation, and getView never makes
			// them visible again.
			holder.btnVideo.setVisibility(View.GONE);
			holder.line2.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RSS2Item item = getItem(position);
		holder.tvTitle.setText(item.getTitle());

		// Rows without an image URL hide the photo entirely instead of showing the placeholder
		// drawable.
		if (TextUtils.isEmpty(item.getImageUrl())) {
			holder.photoImageView.setVisibility(View.GONE);
		} else {
			holder.photoImageView.setVisibility(View.VISIBLE);
			// Resets height to the default because a recycled row may still carry the height
			// computed for a previous item's bitmap.
			ViewGroup.LayoutParams temp = holder.photoImageView.getLayoutParams();
			temp.height = defaultImageHeight;
			temp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(temp);
			holder.photoImageView.requestLayout();

			final String url = item.getImageUrl();
			ImageLoader.getInstance().displayImage(url,
					holder.photoImageView, mOptions, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								final View view,
								final Bitmap loadedImage) {
							// Posted so it runs after layout, when getWidth reports the real
							// width. Height is width × bitmapHeight / bitmapWidth, so a
							// 1080px-wide view showing an 800×600 bitmap becomes 810px tall.
							view.post(new Runnable() {

								@Override
								public void run() {
									ViewGroup.LayoutParams temp = view.getLayoutParams();
									temp.height = (int) (view.getWidth()
											* loadedImage.getHeight() * 1f / loadedImage
											.getWidth());
									view.setLayoutParams(temp);
									view.requestLayout();
								}
							});
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
		}

		holder.tvDescription.setText(item.getDescription());
		// The publish date is read as epoch milliseconds and substituted into the translated
		// label.
		holder.tvTime.setText(txtDate.replace("[DATE]",
				mDateFormater.format(new Date(item.getPublishDate()))));

		// A fresh listener is attached on every bind. It looks the item up by position when tapped
		// rather than holding the bound item.
		holder.btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onShare(getItem(position), position);
				}
			}
		});

		// More Info and its separator line appear only when the item has a link. No click handler
		// for More Info is set in this adapter.
		if (TextUtils.isEmpty(item.getLink())) {
			holder.btnMoreInfo.setVisibility(View.GONE);
			holder.line1.setVisibility(View.GONE);
		} else {
			holder.btnMoreInfo.setVisibility(View.VISIBLE);
			holder.line1.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvTime;
		View btnMoreInfo;
		View btnShare;
		View btnVideo;
		TextView tvBtnMoreInfo;
		TextView tvBtnShare;
		TextView tvBtnVideo;
		View line1;
		View line2;
	}
}
