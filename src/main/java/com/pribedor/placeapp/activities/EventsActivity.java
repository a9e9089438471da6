/*
 * Hosts an EventsFragment in the frame_main container, configured from the launching intent: an
 * optional category, a "title" extra and an optional serialized list of events. initComponents
 * reads the category and sets the nav title and back button. onCreate passes the category, events
 * and final nav title to the fragment and commits it with replace.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.EventCategory;
import com.sollatra.cemacsf.R;

import java.util.List;

public class EventsActivity extends BaseActivity implements OnClickListener {
	/**
	 * Category from the "category" extra, read in initComponents; it is null when the screen lists
	 * events without one.
	 */
	private EventCategory mCategory;

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		EventsFragment mEventsFragment = new EventsFragment();
		if (mCategory != null) {
			mEventsFragment.setCategory(mCategory);
			mEventsFragment.setTitle(mCategory.getTitle());
		} else {
			mEventsFragment.setTitle(getIntent().getStringExtra("title"));
		}
		// When an "events" extra is present the fragment gets that list directly; the cast is
		// unchecked, so the extra must hold a List of Event.
		if (getIntent().hasExtra("events")) {
			mEventsFragment.setEvents((List<Event>) getIntent()
					.getSerializableExtra("events"));
		}
		// Overwrites the title set above with the nav title, which initComponents derived from the
		// category, the "title" extra or config.
		mEventsFragment.setTitle(getNavTitle());
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_main, mEventsFragment).commit();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_events;
	}

	@Override
	protected void addListener() {
	}

	@SuppressLint("NewApi")
	@Override
	public void initComponents() {
		mCategory = (EventCategory) getIntent().getSerializableExtra("category");
		if (mCategory != null) {
			setNavTitle(mCategory.getTitle());
		} else {
			// Without a category, the title comes from the "title" extra, or else from the
			// TabEvent config with the translated menu_event text as its default.
			setNavTitle(getIntent().hasExtra("title") ? getIntent().getStringExtra("title") // a day's label
					: mTAConfigs.getConfig("TabEvent", mTATranslations.getTranslation("menu_event", "menu_event").getValue() ));
		}
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_menu:
			finish();
			break;
		}
	}
}
