package com.pribedor.placeapp.activities;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.base.FragmentHostActivity;
import com.pribedor.placeapp.fragments.RSS3VerticalDetailsFragment;

/** Shows the feed item of the "item" extra. */
public class RSS3VerticalDetailsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		// The fragment reads the "item" extra from this activity's intent itself.
		return new RSS3VerticalDetailsFragment();
	}
}
