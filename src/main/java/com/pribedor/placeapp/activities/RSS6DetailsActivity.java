package com.pribedor.placeapp.activities;

import android.support.v4.app.Fragment;

import com.pribedor.placeapp.activities.base.FragmentHostActivity;
import com.pribedor.placeapp.fragments.RSS6DetailsFragment;
import com.pribedor.placeapp.objects.RSS4Item;

import java.util.List;

/** Pages through the feed items of the "items" extra, from the "position" extra. */
public class RSS6DetailsActivity extends FragmentHostActivity {

	@Override
	protected Fragment createFragment() {
		RSS6DetailsFragment fragment = new RSS6DetailsFragment();
		// The items are RSS4Item, the same type RSS4DetailsActivity passes. An absent "position"
		// opens the first item.
		fragment.setItems((List<RSS4Item>) getIntent().getSerializableExtra("items"));
		fragment.setCurrentPosition(getIntent().getIntExtra("position", 0));
		return fragment;
	}
}
