/*
 * Runs an endlessly looping image slider over EventNews items in a ViewPager with a row of
 * indicator views. There are two more pages than items: page 0 repeats the last item and the final
 * page repeats the first, and pageIDsArray maps each page to its item index. When scrolling
 * settles on either copy, the pager jumps without animation to the matching real page. A Handler
 * advances one page every 3 seconds, restarted whenever the pager goes idle and stopped while the
 * user drags.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.SliderDetailActivity;
import com.pribedor.placeapp.objects.EventNews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SliderAdapter extends PagerAdapter implements ImageLoadingListener{

	private Context mContext;
	/**
	 * The indicator child shown as selected; it starts as the first child and moves in
	 * onPageSelected.
	 */
	private View currentIndicator;
	private ViewPager mViewPager;
	private List<EventNews> mItems;
	private DisplayImageOptions mOptions;
	/**
	 * Page-to-item index map, rebuilt by setPageIDs whenever the item list changes.
	 */
	private int[] pageIDsArray;
	
	public SliderAdapter(Context context, ViewPager viewPager, LinearLayout indicator, List<EventNews> items) {
		this.mContext = context;
		this.mViewPager = viewPager;
		this.currentIndicator = indicator.getChildAt(0);
		this.mItems = items;
		mOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default)
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		
		setPageIDs();
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int itemIndex) {
				if (currentIndicator != null)
					currentIndicator.setSelected(false);
				// Example with 3 items: selecting page 4 maps to item 0, so the first indicator
				// child is highlighted.
				currentIndicator = indicator.getChildAt(pageIDsArray[itemIndex]);
				currentIndicator.setSelected(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Example with 3 items (5 pages): settling on page 4, a copy of item 0, jumps
					// to page 1, and settling on page 0, a copy of item 2, jumps to page 3; false
					// skips animation so the jump is not seen.
					if (mViewPager.getCurrentItem() == getCount()-1) {
						mViewPager.setCurrentItem(1, false);
					} else if (mViewPager.getCurrentItem() == 0){
						mViewPager.setCurrentItem(getCount()-2, false);
					}
					
					// Each settle queues the next advance, which keeps the slideshow going.
					startSlide();
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					stopSlide();
				}
			}
		});
	}
	
	public List<EventNews> getItems() {
		return mItems;
	}

	//SLIDING SHOWS
	public void startSlide() {
		// Posts one delayed advance; the chain continues because the animated page change ends in
		// the idle state, which calls startSlide again.
		mHandlerScrollAnimating.postDelayed(mRunableAnimating, 3000);
	}
		
	public void stopSlide() {
		mHandlerScrollAnimating.removeCallbacks(mRunableAnimating);
	}
	
	/**
	 * Created with the constructing thread's looper, so the page change runs on that thread,
	 * normally the UI thread.
	 */
	private Handler mHandlerScrollAnimating = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Advances one page with animation; running past the last real item lands on the copy
			// page, which the idle check then swaps.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
		}
	};
	
	private Runnable mRunableAnimating = new Runnable() {
		
		@Override
		public void run() {
			// Only sends a message; the page change itself happens in handleMessage.
			mHandlerScrollAnimating.sendEmptyMessage(1);
		}
	};
	
	/**
	 * Advances the pager every 3 seconds through a Timer, posting each change to the pager's
	 * thread because TimerTask runs on the timer's own thread.
	 */
	private class MyTimer extends Timer {
		boolean isCanceled = false;
		@Override
		public void cancel() {
			isCanceled = true;
			super.cancel();
		}
		
		public void start() {
			this.schedule(new TimerTask() {
				@Override
				public void run() {
					// The flag skips a tick that was already running when cancel was called.
					if (!isCanceled)
						mViewPager.post(new Runnable() {
							
							@Override
							public void run() {
								mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
							}
						});
				}
			}, 3000, 3000);
		}
	}
	
	@Override
	public int getCount() {
		// Two extra pages hold the wrap-around copies.
		return mItems.size()+2;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {}

	@SuppressLint("SimpleDateFormat") @Override
	public Object instantiateItem(View view, int position) {
		View layout = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.slider_item, (ViewGroup)view, false);
		
		initViews(layout, position);
		
		((ViewPager)view).addView(layout);
		return layout;
	}

	private void initViews(View view, final int position) {
		// Looks up the real item through the page map, so copy pages show the same data as their
		// originals.
		final EventNews item = mItems.get(pageIDsArray[position]);
		
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
		tvTitle.setText(item.getTitle());
		tvTitle.setSelected(true);
		
		ImageView ivEventPhoto = (ImageView)view.findViewById(R.id.iv_photo);
		
		String url = item.getPhoto();
		// A photo value containing no "/" is a bare file name; the full URL is built from a news
		// path for type "NV" and an event-group path otherwise, with the item id as the folder.
		if (!url.contains("/")) {
			if(item.getType().equals("NV")){
				url = "http://fr.media.example/upload/news/" + item.getId() + "/" + item.getPhoto();
			}else {
				url = "http://fr.media.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto();
			}
		}
		
		// Passing this as listener lets the loading callbacks below change the scale type.
		ImageLoader.getInstance().displayImage(url, ivEventPhoto, mOptions, this);
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SliderDetailActivity.class);
				// The list is cast to Serializable for the extra, so its runtime type must
				// implement Serializable or the cast throws ClassCastException.
				intent.putExtra("items", (Serializable)mItems);
				// Sends the real item index, not the page index, so a copy page opens the same
				// item as its original.
				intent.putExtra("position", pageIDsArray[position]);
				((Activity)mContext).startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		};
		tvTitle.setOnClickListener(listener);
		ivEventPhoto.setOnClickListener(listener);
		
		
	}
	
	public void addItem(EventNews item) {
		mItems.add(item);
		// Rebuilding the map makes the new item the last real page and points page 0's copy at it.
		setPageIDs();
	}

	private void setPageIDs() {
		// Pages 0 and last are copies of the last and first items, for endless scrolling
		pageIDsArray = new int[mItems.size()+2];
		// Example with 3 items: the loop fills entries 1 to 3 with 0, 1 and 2, and the two lines
		// below complete the array as [2, 0, 1, 2, 0].
		for (int i = 0; i < mItems.size(); i++) {
			pageIDsArray[i+1] = i;
		}
		
		pageIDsArray[0] = mItems.size()-1;
		pageIDsArray[pageIDsArray.length-1] = 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is keyed by the layout returned from instantiateItem.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so the pager keeps no adapter state across restores.
		return null;
	}

	@Override
	public void onLoadingStarted(String url, View view) {
		ImageView mImv = (ImageView)view;
		// FIT_XY applies while the placeholder is shown; it is kept if loading fails, so the
		// fallback image stays stretched.
		mImv.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	public void onLoadingFailed(String url, View view, FailReason failReason) {}

	@Override
	public void onLoadingComplete(String url, View view, Bitmap bitmap) {
		// Switches to FIT_CENTER only when a bitmap actually arrived, keeping the loaded photo's
		// aspect ratio.
		if (bitmap!=null) {
			ImageView mImv = (ImageView)view;
			mImv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	@Override
	public void onLoadingCancelled(String url, View view) {}

}
