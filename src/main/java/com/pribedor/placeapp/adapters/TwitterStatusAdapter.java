/*
 * Renders twitter4j Status objects as rows with the author name, formatted time, avatar, text and
 * an optional photo taken from the first media entity. A ViewHolder kept in the row tag caches the
 * child views. Each bind resets the photo area and the play icon, so recycled rows never keep a
 * previous tweet's media. Taps on the message and on the whole row go to the listener given at
 * construction, carrying the bound position.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.views.ScaledImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.List;

import twitter4j.MediaEntity;
import twitter4j.Status;

public class TwitterStatusAdapter extends ArrayAdapter<Status> {

	/**
	 * This placeholder is for tweet photos; avatars use their own default image through the
	 * options below.
	 */
	DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_youtube_item)
			.showImageOnFail(R.drawable.bg_youtube_item)
			.showImageForEmptyUri(R.drawable.bg_youtube_item)
			.displayer(new SimpleBitmapDisplayer())
			.build();
	
	DisplayImageOptions mAvatarOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.displayer(new SimpleBitmapDisplayer())
			.build();
	
	/**
	 * One formatter instance is shared by every row bind.
	 */
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
	/**
	 * May be null, in which case taps do nothing.
	 */
	private AdapterView.OnItemClickListener mListenter;

	public TwitterStatusAdapter(Context context, List<Status> posts, AdapterView.OnItemClickListener listener) {
		// The resource id is 0 because getView inflates item_twitter_status itself and never uses
		// a layout from the superclass.
		super(context, 0, posts);
		mListenter  = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_twitter_status, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Status item = getItem(position);

		holder.tvUsername.setText(item.getUser().getName());
		
		holder.tvTime.setText(mDateFormater.format(item.getCreatedAt()));
		ImageLoader.getInstance().displayImage(item.getUser().getProfileImageURL(), holder.imgAvatar, mAvatarOptions);
		holder.tvMessage.setText(item.getText());
		

		// Only the first media entity is considered. A tweet with no media, or whose first entity
		// is not a photo, hides the photo area.
		if (item.getMediaEntities().length == 0) {
			holder.layoutPhoto.setVisibility(View.GONE);
		} else {
			MediaEntity entity = item.getMediaEntities()[0];
			if (entity.getType().equals("photo")) {
				holder.layoutPhoto.setVisibility(View.VISIBLE);
				MediaEntity.Size size;
				// With more than two sizes the second entry is used, otherwise the first.
				if (entity.getSizes().size() > 2) {
					size = entity.getSizes().get(1);
				} else {
					size = entity.getSizes().get(0);
				}
				
				// The width and height of the chosen size are passed to the image view before the
				// photo loads.
				holder.imgPhoto.setScale(size.getWidth(), size.getHeight());
				
				ImageLoader.getInstance().displayImage(entity.getMediaURL(), holder.imgPhoto, mImageOptions);
				// An expanded URL containing "/video/" shows the play icon over the photo; any
				// other URL hides it.
				if (entity.getExpandedURL().contains("/video/")) {
					holder.imgPlay.setVisibility(View.VISIBLE);
				}
				else {
					holder.imgPlay.setVisibility(View.GONE);
				}
			} else {
				holder.layoutPhoto.setVisibility(View.GONE);
			}
		}
		
		
		// Listeners are recreated on each bind, so a recycled row reports its current position
		// rather than the one it was first built for. The parent argument passed is null and the
		// id is 0.
		holder.tvMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListenter != null) {
					mListenter.onItemClick(null, v, position, 0);
				}
			}
		});
		
		// Forwards taps anywhere else in the row in the same way.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListenter != null) {
					mListenter.onItemClick(null, v, position, 0);
				}
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tvUsername;
		ImageView imgAvatar;
		TextView tvMessage;
		TextView tvTime;
		ScaledImageView imgPhoto;
		View layoutPhoto;
		ImageView imgPlay;

		/**
		 * Every id looked up here must exist in item_twitter_status, because getView uses each
		 * field without a null check.
		 */
		public ViewHolder(View view) {
			tvUsername = (TextView) view.findViewById(R.id.tv_username);
			tvTime = (TextView) view.findViewById(R.id.tv_time);
			tvMessage = (TextView) view.findViewById(R.id.tv_message);
			imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
			imgPhoto = (ScaledImageView) view.findViewById(R.id.img_photo);
			imgPlay = (ImageView) view.findViewById(R.id.ic_play);
			layoutPhoto = view.findViewById(R.id.layout_photo);
		}
	}
}
