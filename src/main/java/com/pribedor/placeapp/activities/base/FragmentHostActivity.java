package com.pribedor.placeapp.activities.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sollatra.cemacsf.R;

/**
 * A detail screen that hosts one fragment in the common single-frame layout, titled with the
 * "title" extra, with a back button; the fragment reads its own extras from the intent.
 */
public abstract class FragmentHostActivity extends BaseActivity {

	/**
	 * This is called once from initComponents, after the title is set. The returned fragment
	 * becomes the screen's only page.
	 */
	protected abstract Fragment createFragment();

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		setNavTitle(getIntent().getStringExtra("title"));
		// Subclasses may read intent extras inside createFragment, since the intent is available
		// by now.
		setNewPage(createFragment());
	}

	@Override
	protected void addListener() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); // the Facebook share callback
	}
}
