/*
 * List adapter for the merged favourites of seven kinds. getView finds each item's kind with
 * instanceof, takes its title and builds its image URL from that kind's upload path plus its ID
 * and file name. Outside delete mode, taps go to the list's own item click. In delete mode the row
 * handles the tap: it removes the item from that kind's favourites table under the session's app
 * code, drops it from the list, redraws the list and calls the subclass's onChange.
 */
package com.pribedor.placeapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.controls.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.db.NewsFavTableAdapter;
import com.pribedor.placeapp.controls.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.controls.db.PlacesFavTableAdapter;
import com.pribedor.placeapp.controls.db.StoreItemsFavTableAdapter;
import com.pribedor.placeapp.controls.db.VideosFavTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.Video;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * The merged favourites (store items, pictures, events, news, coupons, places, videos), an image
 * and a title each. In delete mode a tap on a row removes it from its favourites table, then
 * onChange runs.
 */
public abstract class FavouriteAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept as given, not copied, so removals in delete mode also shrink the caller's list.
	 */
	private List<Object> mItems;
	/**
	 * setDeleting does not redraw the list; rows pick up the new mode only when getView next binds
	 * them.
	 */
	private boolean mDeleting;
	private DisplayImageOptions mOptions;

	public FavouriteAdapter(Context context, List<Object> items) {
		mContext = context;
		mItems = items;
		// Thumbnails are cached in memory and on disc, and the default background shows when
		// loading fails or the URL is null.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).build();
	}

	/**
	 * Runs after each delete, once the list has already been updated.
	 */
	public abstract void onChange();

	public boolean isDeleting() {
		return mDeleting;
	}

	public void setDeleting(boolean deleting) {
		mDeleting = deleting;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false);
		Object item = getItem(position);
		// An item of none of the seven kinds keeps both null, which gives an empty title and the
		// default image.
		String title = null, url = null;
		if (item instanceof StoreItem) {
			title = ((StoreItem) item).getTitle();
			// Store item images are grouped by store ID, unlike the other kinds, which use their
			// own ID or article ID.
			url = "http://files.example/upload/itemstore/" + ((StoreItem) item).getStoreID() + "/" + ((StoreItem) item).getLogo();
		} else if (item instanceof Picture) {
			title = ((Picture) item).getTitle();
			url = ((Picture) item).getUrl();
		} else if (item instanceof Event) {
			title = ((Event) item).getTitle();
			url = "http://files.example/upload/EventGroup/" + ((Event) item).getID() + "/" + ((Event) item).getPhoto();
		} else if (item instanceof News) {
			title = ((News) item).getTitle();
			url = "http://files.example/upload/news/" + ((News) item).getID() + "/" + ((News) item).getPhoto();
		} else if (item instanceof Coupon) {
			title = ((Coupon) item).getTitle();
			url = "http://fr.site.example/upload/coupon/" + ((Coupon) item).getID() + "/" + ((Coupon) item).getPhoto();
		} else if (item instanceof Place) {
			title = ((Place) item).getTitle();
			url = "http://fr.places.example/upload/location/" + ((Place) item).getArticleID() + "/" + ((Place) item).getImage();
		} else if (item instanceof Video) {
			title = ((Video) item).getTitle();
			url = "http://media.example/upload/videos/" + ((Video) item).getArticleID() + "/" + ((Video) item).getThumbnail();
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(title);
		ImageLoader.getInstance().displayImage(url, (ImageView) convertView.findViewById(R.id.imv), mOptions);
		// Swapped to the recycle icon on every bind, since a recycled row may come from any
		// position.
		ImageView delete = (ImageView) convertView.findViewById(R.id.ic_share);
		delete.setImageResource(R.drawable.ic_recycle);
		delete.setVisibility(mDeleting ? View.VISIBLE : View.GONE);
		// In delete mode the row takes the tap; otherwise the list's item click opens the detail.
		convertView.setOnClickListener(!mDeleting ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The table row is removed first and the list entry second. With items [A, B, C],
				// tapping row 1 deletes B from its table, leaves [A, C], and the redraw rebinds C
				// with position 1.
				delete(getItem(position));
				mItems.remove(position);
				notifyDataSetChanged();
				onChange();
			}
		});
		// setOnClickListener(null) does not make a view unclickable again, so this is what lets a
		// recycled row pass taps back to the list outside delete mode.
		convertView.setClickable(mDeleting);
		return convertView;
	}

	private void delete(Object item) {
		// Every removal is scoped to the current app code, so only this app's favourite rows are
		// deleted.
		String appCode = new SessionManager(mContext).getAppCode();
		// Places are deleted by article ID, while every other kind except store items is deleted
		// by its own ID. An item of an unknown kind deletes nothing but still leaves the list.
		if (item instanceof StoreItem)
			new StoreItemsFavTableAdapter(mContext).remove((StoreItem) item, appCode);
		else if (item instanceof Picture)
			new PicturesFavTableAdapter(mContext).deletePicture(((Picture) item).getID(), appCode);
		else if (item instanceof Event)
			new EventsFavTableAdapter(mContext).deleteEvent(((Event) item).getID(), appCode);
		else if (item instanceof News)
			new NewsFavTableAdapter(mContext).deleteNew(((News) item).getID(), appCode);
		else if (item instanceof Coupon)
			new CouponsFavTableAdapter(mContext).remove(((Coupon) item).getID(), appCode);
		else if (item instanceof Place)
			new PlacesFavTableAdapter(mContext).deletePlace(((Place) item).getArticleID(), appCode);
		else if (item instanceof Video)
			new VideosFavTableAdapter(mContext).deleteVideo(((Video) item).getID(), appCode);
	}
}
