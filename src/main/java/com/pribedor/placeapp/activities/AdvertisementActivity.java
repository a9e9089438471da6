/*
 * Full-screen advertisement shown before the dashboard. The image URL is read from the
 * "PlacePubScreen" config and loaded at screen size, and the result is set as the content layout's
 * background. A one-shot timer then opens DashboardFragmentActivity and finishes this activity. If
 * loading fails or is cancelled, the dashboard opens at once, so the user is never stuck on this
 * screen.
 */
package com.pribedor.placeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

public class AdvertisementActivity extends Activity {
	
	/**
	 * Used as both the total duration and the tick interval, so the timer runs 6000 ms and its
	 * empty onTick has no work to do.
	 */
	private final int DELAY_TIME = 6000;
	
	private ProgressBar mProgressBar;
	private View mLayoutContent;
	
	private CountDownTimer mCountDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		
		mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);
		mLayoutContent = findViewById(R.id.layout_content);
		
		// Shows the advertisement for a fixed time before opening the dashboard
		mCountDownTimer = new CountDownTimer(DELAY_TIME, DELAY_TIME) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				Intent i = new Intent(AdvertisementActivity.this, DashboardFragmentActivity.class);
				startActivity(i);
				finish();
			}
		};
		// Images are cached on disc and in memory, downsampled by powers of two, and decoded as
		// RGB_565, which takes 2 bytes per pixel instead of 4 and so halves the memory of a
		// full-screen bitmap.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheOnDisc(true).cacheInMemory(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new SimpleBitmapDisplayer()).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The screen dimensions from IApplication set the target size the loader downsamples
		// toward.
		imageLoader.loadImage(ConfigsDataHelper.getInstance(getApplicationContext()).getConfig("PlacePubScreen"), new ImageSize(IApplication.SCREEN_WIDTH, IApplication.SCREEN_HEIGHT), options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed load skips the ad and goes straight to the dashboard.
				Intent i = new Intent(AdvertisementActivity.this, DashboardFragmentActivity.class);
				startActivity(i);
				finish();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mProgressBar.setVisibility(View.GONE);
				mLayoutContent.setBackgroundDrawable(new BitmapDrawable(loadedImage));
				// The timer starts only after the image is shown, so the ad stays visible for the
				// full delay.
				mCountDownTimer.start();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// Cancellation is handled the same way as failure.
				Intent i = new Intent(AdvertisementActivity.this, DashboardFragmentActivity.class);
				startActivity(i);
				finish();
			}
		});
	}
}
