package com.pribedor.placeapp.activities;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.base.FragmentHostActivity;
import com.pribedor.placeapp.fragments.RSS9DetailsFragment;
import com.pribedor.placeapp.objects.RSS2Item;

import java.util.List;

/** Pages through the feed items of the "items" extra, from the "position" extra. */
public class RSS9DetailsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		RSS9DetailsFragment fragment = new RSS9DetailsFragment();
		// The items are RSS2Item, and the cast is unchecked. An absent "position" opens the first
		// item.
		fragment.setItems((List<RSS2Item>) getIntent().getSerializableExtra("items"));
		fragment.setCurrentPosition(getIntent().getIntExtra("position", 0));
		return fragment;
	}
}
