/*
 * Feeds a view pager with one detail fragment per place, creating a new fragment on demand and
 * handing it the place at that position. As a FragmentStatePagerAdapter, it lets pages that go off
 * screen be destroyed, with their state saved.
 */
package com.pribedor.placeapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pribedor.placeapp.fragments.PlaceDetailFragment;
import com.pribedor.placeapp.objects.Place;

import java.util.ArrayList;

/** One PlaceDetailFragment page per place. */
public class PlaceDetailAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Place> mPlaces;

	public PlaceDetailAdapter(FragmentManager fm, ArrayList<Place> places) {
		super(fm);
		// Held by reference; a null list counts as zero pages.
		mPlaces = places;
	}

	@Override
	public Fragment getItem(int position) {
		PlaceDetailFragment fragment = new PlaceDetailFragment();
		fragment.setPlace(mPlaces.get(position));
		return fragment;
	}

	@Override
	public int getCount() {
		return mPlaces == null ? 0 : mPlaces.size();
	}

	public Place getItemPlace(int position) {
		// Gives the place behind a page without creating its fragment.
		return mPlaces.get(position);
	}
}
