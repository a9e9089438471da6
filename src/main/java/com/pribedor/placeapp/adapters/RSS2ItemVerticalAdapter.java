/*
 * Lists RSS2Items vertically; each row has an optional image sized to its bitmap, a title, a
 * long-form localized date, and a description cut at 150 characters with an appended "display
 * more" link that expands the text in place. The constructor reads the translations, picks the
 * date pattern from the session language and converts the default image height to pixels. getView
 * inflates a row only when none is recycled and caches its child views in a ViewHolder tag. A tap
 * on a row goes to the OnItemClickListener with the row position.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

public class RSS2ItemVerticalAdapter extends ArrayAdapter<RSS2Item> {
	/**
	 * considerExifParams applies the photo's EXIF orientation. One drawable covers loading,
	 * failure and an empty URI.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.showImageOnLoading(R.drawable.bg_default_vertical_image)
	.showImageOnFail(R.drawable.bg_default_vertical_image)
	.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
	.considerExifParams(true)
	.build();
	
	private int defaultImageHeight;
	private String txtDate;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;
	private String textDisplayMore;
	private OnItemClickListener mListener;
	public RSS2ItemVerticalAdapter(Context context, List<RSS2Item> newsList, OnItemClickListener listener) {

		super(context, R.layout.news_item, newsList);
		
		TranslationsDataHelper translationsDataHelper = TranslationsDataHelper
				.getInstance(context);
		txtDate = translationsDataHelper.getTranslation("publish_date",
				"Published on [DATE]").getValue() + " ";
		
		SessionManager shared = new SessionManager(context);
		String language = shared.getLanguage("fr");
		
		if("en".equals(language)){
			// MMMM spells out the month name in the session language's Locale; English puts the
			// month first and other languages put the day first.
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(language));
		}else{
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		}
		
		textDisplayMore = translationsDataHelper.getTranslation("display_more",
				"Display more").getValue();
		// 128dp in pixels is the image height used before the bitmap's real proportions are known.
		defaultImageHeight = (int)Utils.convertDpToPixel(128, context);
		// Every time an adapter is built, the memory cache of the app-wide ImageLoader is emptied.
		ImageLoader.getInstance().clearMemoryCache();
		mListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			LayoutInflater vi = LayoutInflater.from(getContext());
			convertView = vi.inflate(R.layout.event_item_vertical, parent, false);

			holder = new ViewHolder();

			holder.photoImageView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);

			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			// The time field is made visible once, at inflation, and stays visible for every later
			// reuse of the row.
			holder.tvTime.setVisibility(View.VISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RSS2Item item = getItem(position);

		holder.tvTitle.setText(item.getTitle());
		
		// A null or empty URL hides the image entirely rather than showing the placeholder.
		if(TextUtils.isEmpty(item.getImageUrl())){
			holder.photoImageView.setVisibility(View.GONE);
		}else{
			holder.photoImageView.setVisibility(View.VISIBLE);
			// The height is reset on each bind because a recycled row may still carry the previous
			// image's height.
			ViewGroup.LayoutParams layoutParams = holder.photoImageView.getLayoutParams();
			layoutParams.height = defaultImageHeight;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(layoutParams);
			holder.photoImageView.requestLayout();
			
			String url = item.getImageUrl();
			ImageLoader.getInstance().displayImage(url,
					holder.photoImageView, mOptions, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								final View view, final Bitmap loadedImage) {
							// Posting defers the resize until the view has a measured width. The
							// height becomes width * bitmapHeight / bitmapWidth, so a 1000px-wide
							// view showing a 640x480 bitmap gets 750px.
							view.post(new Runnable() {
								
								@Override
								public void run() {
									ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
									layoutParams.height = (int) (view.getWidth() * loadedImage.getHeight() * 1.0F / loadedImage.getWidth());
									view.setLayoutParams(layoutParams);
									view.requestLayout();
								}
							});
							super.onLoadingComplete(imageUri, view, loadedImage);
						}
					});
		}

		// A null or empty description just shows empty text.
		if (item.getDescription() != null && item.getDescription().length() > 150) {
			// Descriptions over 150 characters keep only their first 150, with the translated
			// "display more" text appended after them.
			SpannableStringBuilder sb = new SpannableStringBuilder(item.getDescription().substring(0, 150));
			Spannable str = Spannable.Factory.getInstance().newSpannable(textDisplayMore);

			// The clickable part starts after a leading "..." when the text contains one
			int tmpIndex = textDisplayMore.indexOf("...");
			if(tmpIndex >= 0 && tmpIndex < textDisplayMore.length()){
				tmpIndex += 3;
			}else{
				tmpIndex = 0;
			}
			str.setSpan(new ClickableSpan() {
				
				@Override
				public void onClick(View widget) {
					((TextView) widget).setText(getItem(position).getDescription());
				}
			}, tmpIndex, textDisplayMore.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			sb.append(str);
			holder.tvDescription.setText(sb);
			holder.tvDescription.setMovementMethod(LinkMovementMethod
					.getInstance());
		} else {
			holder.tvDescription.setText(item.getDescription());
		}
		// The translated template's "[DATE]" slot gets the publish date, treated as epoch
		// milliseconds, followed by the trailing space added in the constructor.
		holder.tvTime.setText(txtDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));
		// A new listener is attached on each bind, so a recycled row always reports its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onItemClick(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views in the row tag, so a reused row skips the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvTime;
	}
	
	/**
	 * Receives the position of the tapped row; a null listener makes row taps do nothing.
	 */
	public interface OnItemClickListener{
		public void onItemClick(int position);
	}

}
