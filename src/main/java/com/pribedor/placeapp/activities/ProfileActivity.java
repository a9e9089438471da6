package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.profiles.LoginFragment;
import com.pribedor.placeapp.fragments.profiles.RegisterFragment;
import com.sollatra.cemacsf.R;

/**
 * Hosts the profile sign-in ("_fragment" 0) or registration (1) form under the caller's title;
 * the form finishes this screen with RESULT_OK once the user is signed in.
 */
public class ProfileActivity extends BaseActivity {

	@Override
	protected int initLayout() {
		// This reuses the single-frame layout that FragmentHostActivity also uses, so setNewPage
		// has a frame to fill.
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		setNavTitle(getIntent().getStringExtra("title"));
		showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Only 1 opens registration. A missing extra or any other value falls back to the sign-in
		// form.
		if (getIntent().getIntExtra("_fragment", 0) == 1)
			setNewPage(new RegisterFragment());
		else
			setNewPage(new LoginFragment());
	}

	@Override
	protected void addListener() {
	}
}
