/*
 * Lists RSS1Item entries vertically and recycles row views through a ViewHolder kept in each row's
 * tag. Each row shows the title and an optional image that starts 128dp tall and is reshaped to
 * the bitmap's aspect ratio once it loads. Descriptions over 150 characters are cut, and a
 * clickable translated "display more" label restores the full text. Row taps go to the
 * OnItemClickListener given at construction, which receives only the position.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RSS1ItemVerticalAdapter extends ArrayAdapter<RSS1Item>{

	private DisplayImageOptions mOptions;
	private String textDisplayMore;
	private int defaultImageHeight;
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat mDateFormater;
	private OnItemClickListener mListener;

	/**
	 * Callback for row taps. It receives the adapter position, not the item.
	 */
	public interface OnItemClickListener{
		public void onItemClick(int position);
	}
	
	public RSS1ItemVerticalAdapter(Context context, List<RSS1Item> newsList, OnItemClickListener listener) {
		// The layout id passed to super does not affect rows, because getView inflates its own
		// layout.
		super(context, R.layout.news_item, newsList);
		// Decodes in full ARGB_8888 colour and applies EXIF orientation. The vertical default
		// image shows while loading, after a failure and for an empty URL.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_default_vertical_image)
				.showImageOnFail(R.drawable.bg_default_vertical_image)
				.showImageForEmptyUri(R.drawable.bg_default_vertical_image)
				.considerExifParams(true)
				.build();
		final TranslationsDataHelper translationsDataHelper = TranslationsDataHelper.getInstance(context); 
		SessionManager session = new SessionManager(context);
		// The language defaults to "fr". English gets month-first order and every other language
		// gets day-first order.
		String language = session.getLanguage("fr");
		if ("en".equals(language)) {
			mDateFormater  = new SimpleDateFormat("MMMM dd yyyy",new Locale(language));
		} else {
			mDateFormater  = new SimpleDateFormat("dd MMMM yyyy",new Locale(language));
		}
		textDisplayMore = translationsDataHelper.getTranslation("display_more", "Display more").getValue();
		defaultImageHeight = (int)Utils.convertDpToPixel(128, context);
		// Empties the shared in-memory bitmap cache every time an adapter is built.
		ImageLoader.getInstance().clearMemoryCache();
		mListener = listener;
	}

	@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        final ViewHolder holder;
	        // The view lookups run only when a row is first inflated. Recycled rows reuse the
	        // holder from their tag.
	        if (convertView == null) {
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_item_vertical, parent, false);
	            holder = new ViewHolder();
	            holder.photoImageView = (ImageView)convertView.findViewById(R.id.img_photo);
	            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
	            holder.tvDescription = (TextView)convertView.findViewById(R.id.tv_description);
	            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
	            // The time view is hidden once at inflation and is never shown again for this row.
	            holder.tvTime.setVisibility(View.GONE);
	            
	            convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder)convertView.getTag();
	        }

	        RSS1Item item = getItem(position);
	        holder.tvTitle.setText(item.getTitle());
	        
	        if(TextUtils.isEmpty(item.getImageUrl())){
	        	holder.photoImageView.setVisibility(View.GONE);
	        }else{
	        	holder.photoImageView.setVisibility(View.VISIBLE);
	            
		        // Resets the image to the 128dp default before loading, because a recycled row may
		        // still have the height computed for its previous image.
		        ViewGroup.LayoutParams layoutParams = holder.photoImageView.getLayoutParams();
		        layoutParams.height = defaultImageHeight;
		        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.photoImageView.setLayoutParams(layoutParams);
				holder.photoImageView.requestLayout();
		        String url = item.getImageUrl();
		        ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener(){
		        	@Override
		        	public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
		        		// Posted so the width is read after layout, when the view has its real
		        		// width. Example: width 1080 with a 1600x900 bitmap gives 1080*900/1600 =
		        		// 607.5, which the cast truncates to 607.
		        		view.post(new Runnable() {
							public void run() {
					        	ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
					        	layoutParams.height = (int)(view.getWidth() * loadedImage.getHeight() * 1.0f / loadedImage.getWidth());
								view.setLayoutParams(layoutParams);
								view.requestLayout();
							}
						});
		        		super.onLoadingComplete(imageUri, view, loadedImage);
		        	}
		        });
	        }
	        // A null description shows no text. Only descriptions over 150 characters get the expand
	        // link.
	        if(item.getDescription() != null && item.getDescription().length() > 150){
				// The text is cut at exactly 150 characters, and the translated label is appended
				// as a span.
				SpannableStringBuilder builder = new SpannableStringBuilder(item.getDescription().substring(0, 150));
				Spannable span = Spannable.Factory.getInstance()
						.newSpannable(textDisplayMore);
				// The clickable part starts after a leading "..." if the text has one
				int start = textDisplayMore.indexOf("...");
				// indexOf finds "..." anywhere in the label. Example: for "...Display more" it
				// returns 0, so the link runs from index 3 to the end. A label without "..." is
				// linked in full.
				if (start < 0 || start >= textDisplayMore.length()) {
					start = 0;
				}else{
					start = start + 3;
				}
				// A tap replaces the cut text with the full description of the item at this
				// position.
				span.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						((TextView) widget).setText(getItem(position).getDescription());
					}
				}, start,
						textDisplayMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.append(span);
				holder.tvDescription.setText(builder);
				// Without LinkMovementMethod, the ClickableSpan would not receive taps.
				holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				// Setting plain text here also clears any span left over from a recycled row.
				holder.tvDescription.setText(item.getDescription());
			}
	        
	        // The listener is set again on every bind so that it captures the current position of
	        // the recycled row.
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
	    
	    private class ViewHolder{
	        ImageView photoImageView; 
	        TextView tvTitle;
	        TextView tvDescription;
	        TextView tvTime;
	    }
	}
