/*
 * News detail screen: FragmentHostActivity builds the titled single-frame layout with a back
 * button, and this class only supplies the fragment shown in it.
 */
package com.pribedor.placeapp.activities;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.base.FragmentHostActivity;
import com.pribedor.placeapp.fragments.NewsHomeDetailVerticalFragment;

/** Shows the news of the "item" extra. */
public class NewsVerticalDetailsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		return new NewsHomeDetailVerticalFragment();
	}
}
