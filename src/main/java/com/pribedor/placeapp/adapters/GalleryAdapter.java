/*
 * Serves picture pages to a view pager. Each page inflates a zoomable image view, loads the
 * picture's remote image through the shared image loader and registers this adapter as the view's
 * scale listener. When a page reports a zoom above 1, onScale turns off paging on the pager passed
 * in, so drags move the zoomed picture instead of switching pages; at 1 or below, paging comes
 * back. setData swaps the list and redraws the pager.
 */
package com.pribedor.placeapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.views.AViewPager;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Pages gallery pictures; zooming a page locks paging so a drag pans the picture.
 */
public class GalleryAdapter extends PagerAdapter implements TouchImageView.OnScaleListener {
	private ArrayList<Picture> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private AViewPager mViewPager;

	@SuppressWarnings("deprecation")
	public GalleryAdapter(Activity act, ArrayList<Picture> lst, AViewPager avpViewPager) {
		// The list is kept by reference, not copied; getCount and getItem treat a null list as
		// empty.
		items = lst;
		mViewPager = avpViewPager;
		// One options set is shared by every page: cached in memory and on disk, decoded at a
		// power-of-two sample size, with the default background while loading, on failure and for
		// an empty address.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default)
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's object is its root view, the same view that instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Picture item = getItem(position);
		View imageLayout = inflater.inflate(R.layout.item_gallery, container, false);
		TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.imv);
		imageView.setScaleChangeListener(this);
		// A null or empty file name skips the loader and shows the default image directly.
		if (item.getUrl() != null && item.getUrl().length() > 0) {
			// Same address as the share and favourite code in GalleryFragment.
			String url = "http://media.example/upload/location/" + item.getArticleID() + "/" + item.getUrl();
			ImageLoader.getInstance().displayImage(url, imageView, options);
		} else {
			imageView.setImageResource(R.drawable.bg_img_default);
		}
		container.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public Picture getItem(int position) {
		// A position outside 0 to getCount() - 1 returns null rather than throwing.
		return position >= 0 && position < getCount() ? items.get(position) : null;
	}

	@Override
	public void onScale(float scale) {
		// Exactly 1 counts as unzoomed, so paging stays on; a scale of 1.5 turns it off.
		mViewPager.setPagingEnabled(scale <= 1);
	}

	public void setData(ArrayList<Picture> itemsData) {
		this.items = itemsData;
		notifyDataSetChanged();
	}
}
