/*
 * Shows the postcard picture list in a single PostcardPictureFragment, with a back button and a
 * title taken from the launching intent's "title" extra.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.PostcardPictureFragment;
import com.sollatra.cemacsf.R;

public class PostcardPicturesActivity extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		// The back icon URL comes from the "PlaceBackLogo" config, and R.drawable.ic_back is
		// passed alongside it as the local image.
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostcardPicturesActivity.this.onBackPressed();
			}
		});
		setNavTitle(getIntent().getStringExtra("title"));

		PostcardPictureFragment postcardPictureFragment = new PostcardPictureFragment();
		if (postcardPictureFragment != null)
			setNewPage(postcardPictureFragment);

	}

	@Override
	protected void addListener() {

	}

}
