/*
 * Hosts the ad list of one sub-theme, titling the bar with that sub-theme and handing the fragment
 * both objects from the intent.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.AdsListFragment;
import com.pribedor.placeapp.objects.SubTheme;
import com.sollatra.cemacsf.R;

/**
 * The ads of the sub-theme passed as "subTheme" (of the theme "theme").
 */
public class AdsListActivity extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		// This extra is required: getTitle is called on it at once.
		SubTheme subTheme = (SubTheme) getIntent().getSerializableExtra("subTheme");
		setNavTitle(subTheme.getTitle());
		showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		AdsListFragment fragment = new AdsListFragment();
		// "theme" is passed through as received; only "subTheme" is dereferenced here.
		fragment.setTheme((SubTheme) getIntent().getSerializableExtra("theme"));
		fragment.setSubTheme(subTheme);
		setNewPage(fragment);
	}

	@Override
	protected void addListener() {
	}
}
