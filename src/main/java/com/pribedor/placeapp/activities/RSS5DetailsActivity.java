package com.pribedor.placeapp.activities;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.base.FragmentHostActivity;
import com.pribedor.placeapp.fragments.RSS5DetailsFragment;
import com.pribedor.placeapp.objects.RSS5Item;

import java.util.List;

/** Pages through the feed items of the "items" extra, from the "position" extra. */
public class RSS5DetailsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		RSS5DetailsFragment fragment = new RSS5DetailsFragment();
		// This is an unchecked cast, so "items" must hold a serializable List of RSS5Item. An
		// absent "position" opens the first item.
		fragment.setItems((List<RSS5Item>) getIntent().getSerializableExtra("items"));
		fragment.setCurrentPosition(getIntent().getIntExtra("position", 0));
		return fragment;
	}
}
