/*
 * Pages saved postcard images from local file paths. Each page is inflated from the gallery layout
 * with a zoomable image view that reports its scale back to this adapter, and a scale above 1
 * turns off paging on the given pager. remove deletes a path from the shared list and redraws.
 * Because getItemPosition always answers POSITION_NONE, the pager rebuilds every page on each
 * change, so the pages after a removed one show their new images.
 */
package com.pribedor.placeapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.views.AViewPager;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Pages the saved postcards (absolute file paths); zooming a page locks paging.
 */
public class PostCardPictureAdapter extends PagerAdapter implements TouchImageView.OnScaleListener {
	private ArrayList<String> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private AViewPager mViewPager;

	public PostCardPictureAdapter(Activity act, ArrayList<String> paths, AViewPager avpViewPager) {
		// Kept by reference, so remove also takes the path out of the caller's list.
		items = paths;
		mViewPager = avpViewPager;
		// Only a failure image is set; caching is left to the loader's defaults.
		options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.bg_img_default)
			.build();
		inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = inflater.inflate(R.layout.item_gallery, container, false);
		TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.imv);
		imageView.setScaleChangeListener(this);
		ImageLoader.getInstance().displayImage("file://" + items.get(position), imageView, options);
		container.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as gone, so the pager destroys and rebuilds each page after a
		// change rather than keeping the old views.
		return POSITION_NONE;
	}

	public void remove(int position) {
		// The position must be valid, or ArrayList.remove throws IndexOutOfBoundsException.
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public void onScale(float scale) {
		mViewPager.setPagingEnabled(scale <= 1);
	}
}
