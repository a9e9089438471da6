/*
 * Pages through a fixed set of ten postcard frame drawables, each page a FrameLayout whose
 * background is one frame; remove drops a frame and makes the pager rebuild its pages.
 */
package com.pribedor.placeapp.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class PostCardFrameAdapter extends PagerAdapter {

	// Declare Variables
	private Activity activity;
	/**
	 * Drawable resource ids, in page order.
	 */
	private List<Integer> items;


	public PostCardFrameAdapter(Activity activity) {
		this.activity = activity;
		items = new ArrayList<>();
		items.add(R.drawable.postcard_angry);
		items.add(R.drawable.postcard_cocktail);
		items.add(R.drawable.postcard_digital);
		items.add(R.drawable.postcard_kiss);
		items.add(R.drawable.postcard_mirroirmur);
		items.add(R.drawable.postcard_moustache);
		items.add(R.drawable.postcard_nattes);
		items.add(R.drawable.postcard_palmier);
		items.add(R.drawable.postcard_timbre);
		items.add(R.drawable.postcard_video);
		
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	/**
	 * Removes by index through List.remove(int), not by resource id.
	 */
	public void remove(int position){
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself serves as the key returned by instantiateItem.
		return view == ((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and recreate every page after
		// notifyDataSetChanged, so after a removal the following pages show the shifted frames
		// rather than stale ones.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {		
		View viewLayout = new FrameLayout(activity);
		viewLayout.setBackgroundResource(items.get(position));
		((ViewPager) container).addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}
}
