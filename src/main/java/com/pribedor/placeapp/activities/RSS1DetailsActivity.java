package com.pribedor.placeapp.activities;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.base.FragmentHostActivity;
import com.pribedor.placeapp.fragments.RSS1DetailsFragment;

/** Pages through the items of RSS1Fragment's list, from the "position" extra. */
public class RSS1DetailsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		// Nothing is passed in here, unlike RSS4DetailsActivity. The fragment reads "position"
		// from the intent itself.
		return new RSS1DetailsFragment();
	}
}
