/*
 * Shows the images of one ad in a swipeable pager. The ad arrives in the launching intent, and its
 * images are read first from the local image table. When none are stored, the web service control
 * is asked for them. The activity listens to that control: it shows the progress view when the
 * request opens and hides it on error or completion. A completed image response is parsed, saved
 * locally under the ad's id and handed to a new pager adapter. Destroying the activity cancels the
 * control.
 */
package com.pribedor.placeapp.activities;

import android.os.Bundle;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.AdsImagePagerAdapter;
import com.pribedor.placeapp.controls.db.AdsImageTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.AViewPager;
import com.sollatra.cemacsf.R;

import java.util.List;

public class AdsImagesActivity extends BaseActivity implements WebServiceCommunicatorListener{

	private AViewPager mViewPager;
	private AdsImagePagerAdapter mAdapter;
	
	private AdsItem mAds;
	private View mProgressBar;
	
	private AnnonceoWSControl mWSControl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int initLayout() {
		return R.layout.activity_ads_images;
	}
	
	@Override
	protected void initComponents() {
		mWSControl = new AnnonceoWSControl(this, this);
		
		// The intent must carry a serializable AdsItem under the key "ads"; the title and id
		// lookups below use it without a null check.
		mAds = (AdsItem) getIntent().getSerializableExtra("ads");
		
		setNavTitle(mAds.getTitle());
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mViewPager = (AViewPager) findViewById(R.id.vpg);
		mProgressBar = findViewById(R.id.ln_progressbar);
		
		
		// Use locally stored images when available, otherwise fetch them
		AdsImageTableAdapter adsImageTableAdapter = new AdsImageTableAdapter(this);
		List<AdsImage> listAdsImages = adsImageTableAdapter.get(mAds.getId());
		if(listAdsImages.size() > 0) {
			mAdapter = new AdsImagePagerAdapter(this, listAdsImages, mAds, mViewPager);
			mViewPager.setAdapter(mAdapter);
		} else {
			
			// The request runs asynchronously, so the pager stays empty until onConnectionDone
			// receives the GET_ADS_IMAGES response.
			mWSControl.getImages(mAds.getId(), "fr");
		}
	}
	
	@Override
	protected void addListener() {
		
	}
	
	/**
	 * Closes with the same slide animation that onBackPressed applies.
	 */
	public void onBack(View v) {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any request still in flight, and the null check lets repeated calls pass
		// harmlessly.
		if(mWSControl != null) {
			mWSControl.cancel();
			mWSControl = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl cnn, WebServiceCommunicator.WebServiceFlag flag) {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl cnn, WebServiceCommunicator.WebServiceFlag flag, String error) {
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl cnn, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mProgressBar.setVisibility(View.GONE);
		try {
			// Only the image request is acted on; responses with any other flag just hide the
			// progress view.
			if(flag == WebServiceCommunicator.WebServiceFlag.GET_ADS_IMAGES) {
				List<AdsImage> list;
			
				list = AnnonceoWSControl.parseImage(response);
				AdsImageTableAdapter adsImageTableAdapter = new AdsImageTableAdapter(this);
				// Each parsed image is stored under the ad's id, so the next opening of this ad
				// finds them locally and skips the request.
				for(AdsImage adsImage : list) {
					adsImageTableAdapter.add(adsImage, mAds.getId());
				}
				mAdapter = new AdsImagePagerAdapter(this, list, mAds, mViewPager);
				mViewPager.setAdapter(mAdapter);
			}
		} catch (Exception e) {
			
		}
	}
}
