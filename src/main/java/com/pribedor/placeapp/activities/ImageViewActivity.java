/*
 * Full-screen image viewer: initComponents wires the back button to onBackPressed, titles the bar
 * from the "title" extra and hands the "url" extra to the shared Universal Image Loader instance,
 * which loads it into the layout's photo view.
 */
package com.pribedor.placeapp.activities;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.sollatra.cemacsf.R;

/**
 * Shows the image at extra "url" full screen with pinch zoom, titled with extra "title".
 */
public class ImageViewActivity extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_image_view;
	}

	@Override
	protected void initComponents() {
		showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(getIntent().getStringExtra("title"));
		// No DisplayImageOptions are passed, so the loader's global defaults decide caching and
		// what shows on failure.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), (ImageView) findViewById(R.id.img_photo));
	}

	@Override
	protected void addListener() {
	}
}
