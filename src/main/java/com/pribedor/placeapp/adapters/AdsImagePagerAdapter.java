/*
 * Shows the images of one ad as swipeable pages, each with a title and a zoomable TouchImageView
 * loaded by Universal Image Loader. The adapter registers itself as the scale listener of every
 * page's image, so zooming in on any image turns off paging on the AViewPager and zooming back out
 * turns it on again. Title colour comes from the "color_text" config.
 */
package com.pribedor.placeapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.views.AViewPager;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class AdsImagePagerAdapter extends PagerAdapter implements TouchImageView.OnScaleListener {
	private List<AdsImage> items;
	protected Activity activity;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private AdsItem mAds;
	private AViewPager mViewPager;
    private int mTextColor;

	@SuppressWarnings("deprecation")
	public AdsImagePagerAdapter(Activity act, List<AdsImage> lst, AdsItem ads, AViewPager avpViewPager) {
		this.activity = act;
		this.mAds=ads;
		items=lst;
		mViewPager=avpViewPager;
		// Images are cached in memory and on disk and downsampled by powers of two, and the
		// default drawable stands in while loading, on failure and for an empty URI.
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
		// Drops every bitmap held in the shared loader's memory cache, so images from earlier
		// screens are reloaded from disk or network.
		ImageLoader.getInstance().clearMemoryCache();
        String value=ConfigsDataHelper.getInstance(act).getConfig("color_text");
        mTextColor=Color.parseColor("#"+value);
		inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return items==null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		AdsImage item=getItem(position);
		// Inflated against the container for its layout params but not attached; the addView below
		// attaches it, and the returned view is the key that isViewFromObject compares by
		// identity.
		View imageLayout = inflater.inflate(R.layout.item_ads_image, container, false);
		TextView tvtitle=(TextView)imageLayout.findViewById(R.id.tv_title);
		tvtitle.setText(item.getTitle());
        tvtitle.setTextColor(mTextColor);
		TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.imv);
		imageView.setScaleChangeListener(this);
		if (item.getName()!=null && item.getName().length()>0) {
			// The folder is the id of the ad given to the constructor, not anything on the
			// AdsImage, so all pages must belong to that one ad.
			String url="http://fr.annonces-host.example/upload/annonce/"+mAds.getId()+"/"+item.getName();
			ImageLoader.getInstance().displayImage(url, imageView,options);

		}
		else{
			imageView.setImageResource(R.drawable.bg_img_default);
		}
		container.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	public AdsImage getItem(int position){
		return position >=0 && position < items.size() ?items.get(position) : null;
	}
	@Override
	public void onScale(float scale) {
		// Any zoom above 1 locks paging so drags pan the image instead of turning the page; for
		// example 1.5 disables paging and 1.0 re-enables it.
		if(scale>1) {
			mViewPager.setPagingEnabled(false);
		}else{
			mViewPager.setPagingEnabled(true);
		}
	}
	/**
	 * Replaces the list and triggers a redraw; a null list gives zero pages.
	 */
	public void setData(ArrayList<AdsImage> itemsData) {
		this.items=itemsData;
		notifyDataSetChanged();
	}
}
