package com.pribedor.placeapp.activities;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.base.FragmentHostActivity;
import com.pribedor.placeapp.fragments.RSS3DetailsFragment;

/** Pages through the items of RSS3Fragment's list, from the "position" extra. */
public class RSS3DetailsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		// Nothing is passed in. The fragment reads "position" from the intent itself.
		return new RSS3DetailsFragment();
	}
}
