/*
 * Hosts the sub-theme list of one ad theme, taken from the intent extra "theme", which also titles
 * the bar.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.AdsSubThemesFragment;
import com.pribedor.placeapp.objects.SubTheme;
import com.sollatra.cemacsf.R;

/**
 * The sub-themes of the ad theme passed as "theme".
 */
public class AdsSubThemeActivity extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		// This extra is required: its title is read at once, and the same object is handed to the
		// fragment.
		SubTheme theme = (SubTheme) getIntent().getSerializableExtra("theme");
		setNavTitle(theme.getTitle());
		showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		AdsSubThemesFragment fragment = new AdsSubThemesFragment();
		fragment.setTheme(theme);
		setNewPage(fragment);
	}

	@Override
	protected void addListener() {
	}
}
