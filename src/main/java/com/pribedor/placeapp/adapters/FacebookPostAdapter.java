/*
 * Binds posts to rows with the author's name, time, avatar and message, plus either a photo/video
 * block or a link preview chosen from the post's type and status type. Avatars and photos come
 * from the graph.facebook.com picture endpoint, or from the post's own picture URL when it has no
 * object ID. Two image option sets are used, differing only in placeholder. Taps either go to the
 * AdapterView.OnItemClickListener given at construction, with a null parent and id 0, or launch an
 * ACTION_VIEW intent for a video source or link.
 */
package com.pribedor.placeapp.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.FacebookPost;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FacebookPostAdapter extends ArrayAdapter<FacebookPost> {

	/**
	 * Options for post photos and link thumbnails, with thumb_facebook as the loading, failure and
	 * empty-URI placeholder.
	 */
	DisplayImageOptions mImageOptions;
	/**
	 * Options for author avatars, identical apart from the default_avatar placeholder.
	 */
	DisplayImageOptions mAvatarOptions;
	private AdapterView.OnItemClickListener mListenter;

	/**
	 * Pattern with day/month/year, 24-hour hour, minutes and an am/pm marker.
	 */
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy HH:mm a");
	
	public FacebookPostAdapter(Context context, List<FacebookPost> posts, AdapterView.OnItemClickListener listener) {
		// Resource id 0 is passed because getView inflates item_facebook_post itself.
		super(context, 0, posts);
		
		mImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.thumb_facebook)
			.showImageOnFail(R.drawable.thumb_facebook)
			.showImageForEmptyUri(R.drawable.thumb_facebook)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		
		mAvatarOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		mListenter = listener;
	}

	/**
	 * Finds every sub-view once when the row is created, so later binds reuse the references.
	 */
	private class ViewHolder {
		TextView tvUsername, tvTime, tvMessage, tvLinkDescription, tvLinkCaption;
		ImageView imgAvatar, imgPhoto, imgLinkPhoto, imgPlay, imgLinkPlay;
		View layoutLink;
		View layoutPhoto;
		
		public ViewHolder(View view) {
			tvUsername = (TextView) view.findViewById(R.id.tv_username);
			tvTime = (TextView) view.findViewById(R.id.tv_time);
			tvMessage = (TextView) view.findViewById(R.id.tv_message);
			
			tvLinkDescription = (TextView) view.findViewById(R.id.tv_link_description);
			tvLinkCaption = (TextView) view.findViewById(R.id.tv_link_caption);

			imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
			imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
			imgLinkPhoto = (ImageView) view.findViewById(R.id.img_link_photo);
			
			imgPlay = (ImageView) view.findViewById(R.id.ic_play);
			imgLinkPlay = (ImageView) view.findViewById(R.id.ic_link_play);
			
			layoutPhoto = view.findViewById(R.id.layout_photo);
			layoutLink = view.findViewById(R.id.layout_link);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_facebook_post, parent, false);
			holder = new ViewHolder(convertView);
			
			// The photo block starts hidden; each branch below then sets both blocks' visibility
			// explicitly.
			holder.layoutPhoto.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		FacebookPost post = getItem(position);
		
		holder.tvUsername.setText(post.getFromUserName());
		holder.tvTime.setText(mDateFormater.format(new Date(post.getCreatedDate())));
		
		// Avatar URL formed from the sender's user ID.
		ImageLoader.getInstance().displayImage(String.format("https://graph.facebook.com/%s/picture?type=normal", post.getFromUserId()), holder.imgAvatar, mAvatarOptions);
		
		// Falls back to the story text when the post has no message.
		if(post.getMessage() != null)
			holder.tvMessage.setText(post.getMessage());
		else
			holder.tvMessage.setText(post.getStory());
		// Branch order matters. Type "photo" or "video" uses the media block only when the status
		// type is empty or the matching added_* value. Type "link" or status "shared_story" uses
		// the link block. Anything else hides both blocks. For example, type "video" with status
		// "shared_story" skips the video branch and lands in the link branch.
		if(post.getType().equals("photo") && (TextUtils.isEmpty(post.getStatusType()) || post.getStatusType().equals("added_photos"))) {
			holder.layoutPhoto.setVisibility(View.VISIBLE);
			holder.layoutLink.setVisibility(View.GONE);
			
			holder.imgPlay.setVisibility(View.GONE);

			String image;
			// Without an object ID the post's own picture URL is used; otherwise the Graph picture
			// endpoint for that object.
			if(post.getObjectId() == null) {
				image = post.getPicture();
			}
			else {
				image = String.format("https://graph.facebook.com/%s/picture?type=normal", post.getObjectId());
			}
			ImageLoader.getInstance().displayImage(image, holder.imgPhoto, mImageOptions);
            // A tap on a photo acts like a normal item click.
            holder.layoutPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListenter != null) {
                        mListenter.onItemClick(null, v, position, 0);
                    }
                }
            });
		}
		else if(post.getType().equals("video") && (TextUtils.isEmpty(post.getStatusType()) || post.getStatusType().equals("added_video"))) {
			holder.layoutPhoto.setVisibility(View.VISIBLE);
			holder.layoutLink.setVisibility(View.GONE);
			
			// The play icon marks the media block as a video.
			holder.imgPlay.setVisibility(View.VISIBLE);
			
			String image;
			if(post.getObjectId() == null)
				image = post.getPicture();
			else
				image = String.format("https://graph.facebook.com/%s/picture?type=normal", post.getObjectId());
		
			ImageLoader.getInstance().displayImage(image, holder.imgPhoto, mImageOptions);
            // The post is fetched again by position when clicked, so the source checked is
            // current.
            holder.layoutPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
					FacebookPost post = getItem(position);
					
					// Videos without a source URL act like a normal item click. With a source URL
					// they open in an external video player; with no app to play them the tap
					// does nothing.
					if(TextUtils.isEmpty(post.getSource())) {
						if(mListenter != null)
							mListenter.onItemClick(null, v, position, 0);
					}else {
						Intent i = new Intent(Intent.ACTION_VIEW) ;
						i.setDataAndType(Uri.parse(post.getSource()), "video/*") ;
						try {
							getContext().startActivity(i);
						} catch (ActivityNotFoundException e) {
						}
					}
                }
			});
		}
		else if(post.getType().equals("link") || (!TextUtils.isEmpty(post.getStatusType()) && post.getStatusType().equals("shared_story"))) {
			holder.layoutPhoto.setVisibility(View.GONE);
			holder.layoutLink.setVisibility(View.VISIBLE);
		
			holder.tvLinkDescription.setText(post.getName());
			holder.tvLinkCaption.setText(post.getCaption());

			// Type "video" reaches this branch only through the shared_story status, and then
			// shows the play icon over the link thumbnail.
			if(post.getType().equals("video")) 
				holder.imgLinkPlay.setVisibility(View.VISIBLE);
			else 
				holder.imgLinkPlay.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(post.getPicture(), holder.imgLinkPhoto, mImageOptions);
			
			holder.layoutLink.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
					// The link is read at click time from the item at this position.
					String link = getItem(position).getLink();
					// A post without a link acts like a normal item click.
					if(link == null) {
						if(mListenter != null)
							mListenter.onItemClick(null, v, position, 0);
						return;
					}
					Intent i = new Intent(Intent.ACTION_VIEW) ;
					i.setData(Uri.parse(link));
					getContext().startActivity(i);
                }
			});
		}
		else {
			// Posts of any other type show only the header and message.
			holder.layoutPhoto.setVisibility(View.GONE);
			holder.layoutLink.setVisibility(View.GONE);
		}
		
		// Tapping the message text sends the same item click as tapping the row.
		holder.tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if(mListenter != null)
					mListenter.onItemClick(null, v, position, 0);
            }
		});
		    
		// Row-level listener set on each bind so the position passed to the callback matches the
		// current item.
		convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if(mListenter != null)
					mListenter.onItemClick(null, v, position, 0);
            }
		});
		
		return convertView;
	}
}
