/*
 * Lists RSS1Item entries vertically, and each row has action buttons. A more-info button opens the
 * item link in BrowserActivity, and a share button passes the item and its position to the
 * OnButtonClickListener. Rows are recycled through a ViewHolder stored in the row tag. Button
 * labels and the hidden time view, video button and second divider are set once when a row is
 * inflated. Title, image, description and the visibility that depends on the link are applied
 * again on every bind. The image starts 128dp tall and is reshaped to the bitmap's aspect ratio
 * after loading.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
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

public class RSS1ItemVerticalDetailAdapter extends ArrayAdapter<RSS1Item>{

	private DisplayImageOptions mOptions;
	private int defaultImageHeight;
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat mDateFormater;
	private String txtMoreInfo, txtShare, txtVideo;
	private OnButtonClickListener mListener;

	/**
	 * Sharing is left to the caller, and the adapter performs no share action itself.
	 */
	public interface OnButtonClickListener{
		public void onShare(RSS1Item item, int position);
	}
	
	public RSS1ItemVerticalDetailAdapter(Context context, List<RSS1Item> newsList, OnButtonClickListener listener) {
		// getView inflates its own row layout, so the id passed here does not shape the rows.
		super(context, R.layout.news_item, newsList);
		// Uses full-colour decoding with EXIF orientation and the vertical default image for the
		// loading, failure and empty states.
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
		// The language defaults to "fr". Only English uses month-first order.
		String language = session.getLanguage("fr");
		if ("en".equals(language)) {
			mDateFormater  = new SimpleDateFormat("MMMM dd yyyy",new Locale(language));
		} else {
			mDateFormater  = new SimpleDateFormat("dd MMMM yyyy",new Locale(language));
		}
		// The labels are read once here and then copied into each newly inflated row.
		txtMoreInfo = translationsDataHelper.getTranslation("more_info", "More Info").getValue();
		txtVideo = translationsDataHelper.getTranslation("view_video", "View Video").getValue();
		txtShare = translationsDataHelper.getTranslation("share", "Share").getValue();
		defaultImageHeight = (int)Utils.convertDpToPixel(128, context);
		// Empties the shared in-memory bitmap cache each time an adapter is created.
		ImageLoader.getInstance().clearMemoryCache();
		mListener = listener;
	}

	@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        final ViewHolder holder;
	        if (convertView == null) {
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_item_detail_vertical, parent, false);
	            holder = new ViewHolder();
	            holder.photoImageView = (ImageView)convertView.findViewById(R.id.img_photo);
	            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
	            holder.tvDescription = (TextView)convertView.findViewById(R.id.tv_description);
	            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
	            holder.tvTime.setVisibility(View.GONE);
	            
	            // The buttons are held as plain Views, and their captions are in separate
	            // TextViews.
	            holder.btnMoreInfo = convertView.findViewById(R.id.btn_more_info);
	            holder.btnShare = convertView.findViewById(R.id.btn_share);
	            holder.btnVideo = convertView.findViewById(R.id.btn_view_video);
	            
	            holder.tvBtnMoreInfo = (TextView)convertView.findViewById(R.id.tv_btn_more_info);
	            holder.tvBtnShare = (TextView)convertView.findViewById(R.id.tv_btn_share);
	            holder.tvBtnVideo = (TextView)convertView.findViewById(R.id.tv_btn_view_video);
	            
	            holder.line1 = convertView.findViewById(com.facebook.R.id.line1);
	            holder.line2 = convertView.findViewById(R.id.line2);
	            
	            // Labels and the hidden video button and second divider are set only at inflation,
	            // because none of them change from item to item.
	            holder.tvBtnMoreInfo.setText(txtMoreInfo);
	            holder.tvBtnShare.setText(txtShare);
	            holder.tvBtnVideo.setText(txtVideo);
	            
	            holder.btnVideo.setVisibility(View.GONE);
	            holder.line2.setVisibility(View.GONE);
	            
	            convertView.setTag(holder);
	        }else{
	            holder = (ViewHolder)convertView.getTag();
	        }
	        
	        final RSS1Item item = getItem(position);
	        holder.tvTitle.setText(item.getTitle());
	        
	        if(TextUtils.isEmpty(item.getImageUrl())){
	        	holder.photoImageView.setVisibility(View.GONE);
	        }else{
	        	holder.photoImageView.setVisibility(View.VISIBLE);
	            
		        // Goes back to the 128dp default first, so a recycled row does not keep the height
		        // from its previous image.
		        ViewGroup.LayoutParams layoutParams = holder.photoImageView.getLayoutParams();
		        layoutParams.height = defaultImageHeight;
		        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.photoImageView.setLayoutParams(layoutParams);
				holder.photoImageView.requestLayout();
		        String url = item.getImageUrl();
		        ImageLoader.getInstance().displayImage(url, holder.photoImageView, mOptions, new SimpleImageLoadingListener(){
		        	@Override
		        	public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
		        		// Posted so the width is read after layout. Example: width 720 with a
		        		// 1200x800 bitmap gives 720*800/1200 = 480.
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
	        // The description is shown in full, with no truncation.
	        holder.tvDescription.setText(item.getDescription());
	        
	        // A null or empty link disables and hides the button.
	        if(item.getLink() == null || item.getLink().length() == 0){
	        	holder.btnMoreInfo.setEnabled(false);
	        	holder.btnMoreInfo.setVisibility(View.GONE);
	        }else{
	        	holder.btnMoreInfo.setEnabled(true);
	        	holder.btnMoreInfo.setVisibility(View.VISIBLE);
	        	holder.btnMoreInfo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The item is fetched again by position when tapped, and any failure
						// starting the activity is ignored.
						try {
							RSS1Item event = getItem(position);
							Intent intent = new Intent(getContext(), BrowserActivity.class);
							intent.putExtra("_url", event.getLink());
							intent.putExtra("_title", event.getTitle());
							getContext().startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
	        }
	        
	        // The share tap is bound on every row whether or not it has a link. With a null
	        // listener, the tap does nothing.
	        holder.btnShare.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onShare(getItem(position), position);
					}
				}
			});
	        
	        // The divider follows the more-info button, so this must run after the link check
	        // above sets that button's visibility.
	        if(holder.btnMoreInfo.getVisibility() == View.GONE){
	        	holder.line1.setVisibility(View.GONE);
	        }else{
	        	holder.line1.setVisibility(View.VISIBLE);
	        }
	        
	        return convertView;    
	    }
	    
	    private class ViewHolder{
	        ImageView photoImageView; 
	        TextView tvTitle;
	        TextView tvDescription;
	        TextView tvTime;
	        
	        TextView tvBtnMoreInfo, tvBtnShare, tvBtnVideo;
	        View btnMoreInfo, btnShare, btnVideo, line1, line2;
	    }
	}
