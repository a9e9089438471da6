/*
 * Binds RSS items to vertical feed cards: an optional image resized to the bitmap's aspect ratio,
 * a description cut at 150 characters with a clickable "display more" label, a date built from
 * translated month names, the creator, and a comment count. A row click is passed to
 * OnItemClickListener with the row position, and the comment label opens BrowserActivity. The
 * constructor loads the translations, the default image height and the month names, and getView
 * reuses row views through a ViewHolder stored in each view's tag.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RSS4ItemVerticalAdapter extends ArrayAdapter<RSS4Item> {
	private String textDisplayMore;
	private OnItemClickListener mListener;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyy");
	private Calendar mCalendar;
	private String mSLanguage;
	private String[] mSArrayMonthData;
	private String mSComment;
	/**
	 * 128dp converted to pixels; the image view gets this height until its bitmap loads.
	 */
	private int defaultImageHeight;

	/**
	 * Caches in memory and on disk, downsamples by powers of two, applies EXIF orientation, and
	 * shows one placeholder drawable while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_default_vertical_image).showImageOnFail(R.drawable.bg_default_vertical_image).showImageForEmptyUri(R.drawable.bg_default_vertical_image)
			.considerExifParams(true).build();

	public RSS4ItemVerticalAdapter(Context context, List<RSS4Item> newsList, OnItemClickListener listener) {
		super(context, R.layout.news_item, newsList);
		TranslationsDataHelper translationsDataHelper = TranslationsDataHelper.getInstance(context);
		// "fr" is used when the session holds no language.
		String language = new SessionManager(context).getLanguage("fr");
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy",new Locale(language));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(language));
		}
		
		this.textDisplayMore = translationsDataHelper.getTranslation("display_more", "Display more").getValue();
		this.mSComment = translationsDataHelper.getTranslation("comment", "Comment").getValue();
		this.defaultImageHeight = (int) Utils.convertDpToPixel(128, context);
		// Clear memery cache
		ImageLoader.getInstance().clearMemoryCache();

		this.mListener = listener;
		// One Calendar serves every row; getView sets its time before each use, so no value
		// carries over from one row to the next.
		this.mCalendar = Calendar.getInstance(Locale.getDefault());
		// Uses getContext(), which is only available after the super constructor has run.
		initMonthData();
		// Clear memery cache
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		ImageView photoImageView;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvTime;
		TextView tvComments;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.rss4_item_vertical, parent, false);
			holder = new ViewHolder();
			holder.photoImageView = (ImageView) convertView.findViewById(R.id.img_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvComments = (TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RSS4Item item = getItem(position);
		holder.tvTitle.setText(item.getTitle());

		// Visibility is set in both branches because a recycled row may still carry the previous
		// item's state.
		if (TextUtils.isEmpty(item.getImageUrl())) {
			holder.photoImageView.setVisibility(View.GONE);
		} else {
			holder.photoImageView.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams layoutParams = holder.photoImageView.getLayoutParams();
			// Resets to the default height, since a recycled view may keep the height fitted to an
			// earlier image.
			layoutParams.height = defaultImageHeight;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.photoImageView.setLayoutParams(layoutParams);
			holder.photoImageView.requestLayout();
			// Populate the data into the template view using the data object
			String url = item.getImageUrl();
			ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
					// Posted so it runs after layout, when view.getWidth() is known; a width of
					// 1080 and a bitmap of 800x600 give a height of 1080*600/800 = 810.
					view.post(new Runnable() {
						@Override
						public void run() {
							ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
							layoutParams.height = (int) (view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage.getWidth());
							view.setLayoutParams(layoutParams);
							view.requestLayout();
						}
					});
					super.onLoadingComplete(imageUri, view, loadedImage);
				}
			});
		}

		// Longer descriptions show their first 150 characters followed by the "display more"
		// label.
		if (item.getDescription() != null && item.getDescription().length() > 150) {
			SpannableStringBuilder builder = new SpannableStringBuilder(item.getDescription().substring(0, 150));
			Spannable span = Spannable.Factory.getInstance().newSpannable(textDisplayMore);
			int startSpan = textDisplayMore.indexOf("...");
			// The clickable range starts just after the first "..." in the label, so "... Display
			// more" makes " Display more" clickable; a label without "..." is clickable in full.
			startSpan = (startSpan >= 0 && startSpan < textDisplayMore.length()) ? startSpan + 3 : 0;
			span.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					((TextView) widget).setText(getItem(position).getDescription());
				}
			}, startSpan, textDisplayMore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(span);
			holder.tvDescription.setText(builder);
			// A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
			holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			holder.tvDescription.setText(item.getDescription());
		}

		// Calendar.MONTH runs from 0 to 11, which matches the indexes of the month name array.
		mCalendar.setTimeInMillis(item.getPublishDate());
		String display = "";
		if("en".equals(mSLanguage)) {
			// English gives "<month> <day> <year>" and every other language gives "<day> <month>
			// <year>"; the day is not zero-padded.
			display = mSArrayMonthData[mCalendar.get(Calendar.MONTH)] + " " + mCalendar.get(Calendar.DAY_OF_MONTH) + " " + mCalendar.get(Calendar.YEAR);
		}else {
			display = mCalendar.get(Calendar.DAY_OF_MONTH) + " " + mSArrayMonthData[mCalendar.get(Calendar.MONTH)] + " " + mCalendar.get(Calendar.YEAR);
		}
		
		holder.tvTime.setText(display + " | " + item.getCreator());

		// Setup onclick listener
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onItemClick(position);
			}
		});

		if (item.getSlashComments() > 0) {
			holder.tvComments.setVisibility(View.VISIBLE);
			holder.tvComments.setText(mSComment + "(" + item.getSlashComments() + ")");
		} else {
			holder.tvComments.setVisibility(View.GONE);
		}

		// Installed even while the label is hidden; a tap opens the item's comments URL.
		holder.tvComments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RSS4Item item = getItem(position);
				Intent intent = new Intent(getContext(), BrowserActivity.class);
				intent.putExtra("_url", item.getComments());
				intent.putExtra("_title", item.getTitle());
				RSS4ItemVerticalAdapter.this.getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Receives the position of a tapped row.
	 */
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	/**
	 * Fills month names 0..11 from the translation keys "mois1".."mois12", with English fallbacks,
	 * and stores the session language that getView uses to choose the day and month order.
	 */
	private void initMonthData() {
		TranslationsDataHelper mTATranslations = TranslationsDataHelper.getInstance(getContext());
		mSArrayMonthData = new String[12];
		mSArrayMonthData[0] = mTATranslations.getTranslation("mois1", "January").getValue();
		mSArrayMonthData[1] = mTATranslations.getTranslation("mois2", "February").getValue();
		mSArrayMonthData[2] = mTATranslations.getTranslation("mois3", "March").getValue();
		mSArrayMonthData[3] = mTATranslations.getTranslation("mois4", "April").getValue();
		mSArrayMonthData[4] = mTATranslations.getTranslation("mois5", "May").getValue();
		mSArrayMonthData[5] = mTATranslations.getTranslation("mois6", "Jun").getValue();
		mSArrayMonthData[6] = mTATranslations.getTranslation("mois7", "Junly").getValue();
		mSArrayMonthData[7] = mTATranslations.getTranslation("mois8", "August").getValue();
		mSArrayMonthData[8] = mTATranslations.getTranslation("mois9", "September").getValue();
		mSArrayMonthData[9] = mTATranslations.getTranslation("mois10", "October").getValue();
		mSArrayMonthData[10] = mTATranslations.getTranslation("mois11", "November").getValue();
		mSArrayMonthData[11] = mTATranslations.getTranslation("mois12", "December").getValue();

		mSLanguage = new SessionManager(getContext()).getLanguage("fr"); 
		// Lowercased so that a stored "EN" still matches the "en" test in getView.
		mSLanguage = mSLanguage.toLowerCase(new Locale(mSLanguage));
		
	}
}
