package com.pribedor.placeapp.activities;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.base.FragmentHostActivity;
import com.pribedor.placeapp.fragments.SliderDetailVerticalFragment;

/** Shows the event or news of the "item" extra. */
public class SliderVerticalDetailsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		// The fragment reads the "item" extra from this activity's intent itself.
		return new SliderDetailVerticalFragment();
	}
}
