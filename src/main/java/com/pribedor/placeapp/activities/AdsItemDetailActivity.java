/*
 * Shows one swipeable detail page per ad, from the list and start position the caller puts in the
 * intent, under the intent's title.
 */
package com.pribedor.placeapp.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.AdsItemDetailPagerAdapter;
import com.pribedor.placeapp.objects.AdsItem;
import com.sollatra.cemacsf.R;

import java.util.List;

/**
 * Pages through the ads of a list ("ads_list"), starting at "position".
 */
public class AdsItemDetailActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void initComponents() {
		setNavTitle(getIntent().getStringExtra("title"));
		showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The cast is unchecked, so the sender must put a serializable List of AdsItem under
		// "ads_list".
		List<AdsItem> list = (List<AdsItem>) getIntent().getSerializableExtra("ads_list");
		ViewPager pager = (ViewPager) findViewById(R.id.vpg);
		pager.setAdapter(new AdsItemDetailPagerAdapter(this, list));
		// Without a "position" extra, the first ad is shown.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_viewpager;
	}

	@Override
	protected void addListener() {
	}
}
