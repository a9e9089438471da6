/*
 * Opens the theme listing for one ThemeCategory passed in the intent. It hosts a ThemesFragment
 * that is set to load once. If the category is missing, it shows a toast and closes at once.
 */
package com.pribedor.placeapp.activities;

import android.os.Bundle;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.fragments.themes.ThemesFragment;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.sollatra.cemacsf.R;

public class ThemesActivity extends BaseActivity {

	public static final String KEY_THEME_CATEGORY_ITEM = "_category_item"; 
	
	/**
	 * This private field hides the base class's field of the same name, so it is only usable after
	 * initComponents assigns it.
	 */
	private ConfigsDataHelper mTAConfigs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(this);
		
		// Read under KEY_THEME_CATEGORY_ITEM, so callers must put the category as a Parcelable
		// under that key.
		ThemeCategory curThemeCate = getIntent().getParcelableExtra(KEY_THEME_CATEGORY_ITEM);
		String backUrl = mTAConfigs
				.getConfig("PlaceBackLogo");
		this.showNavBtnLeft(backUrl, R.drawable.ic_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ThemesActivity.this.onBackPressed();
					}
				});

		

		if (curThemeCate == null) {
			MessageManager.showToast(this, "Wrong input, please try again!");
			finish();
		} else {
			setNavTitle(curThemeCate.getTitle());
			
			// The category has to be set on the fragment before setNewPage hands it over.
			ThemesFragment frag = new ThemesFragment();
			frag.setCurThemeCategory(curThemeCate);
			frag.setMode(ThemesFragment.MODE_LOAD_ONCE);
			setNewPage(frag);
		}
	}

	@Override
	protected void addListener() {
	}

	@SuppressWarnings("unused")
	public void onBack(View v) {
		finish();
	}
	
	@Override
	public void finish() {
		// Because the animation lives in finish, each exit path (onBack, the missing-input check
		// and the back button) slides out the same way.
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
