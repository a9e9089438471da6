package com.pribedor.placeapp.activities;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.base.FragmentHostActivity;
import com.pribedor.placeapp.fragments.RSS4DetailsFragment;
import com.pribedor.placeapp.objects.RSS4Item;

import java.util.List;

/** Pages through the feed items of the "items" extra, from the "position" extra. */
public class RSS4DetailsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		RSS4DetailsFragment fragment = new RSS4DetailsFragment();
		// This is an unchecked cast, so the caller must put a serializable List of RSS4Item under
		// "items". If the extra is absent, null is passed on.
		fragment.setItems((List<RSS4Item>) getIntent().getSerializableExtra("items"));
		// An absent "position" opens the first item.
		fragment.setCurrentPosition(getIntent().getIntExtra("position", 0));
		return fragment;
	}
}
