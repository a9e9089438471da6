/*
 * Shows the sub categories of one store category, received as a serializable extra, by hosting a
 * StoreSubCategoryFragment set to MODE_LOAD_ONCE under the category's title. The screen closes
 * with a slide-out animation on back or when the viewCards broadcast arrives.
 */
package com.pribedor.placeapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.fragments.stores.StoreSubCategoryFragment;
import com.pribedor.placeapp.objects.StoreCategory;
import com.sollatra.cemacsf.R;

public class StoreSubCategoryActivity extends BaseActivity {

	public static final String KEY_CATEGORY_ITEM = "_category_item";

	/**
	 * Closes the screen on the com.pribedor.placeapp.viewCards broadcast; registered in onCreate
	 * and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	// ===========================================================
	// Override Methods
	// ===========================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerReceiver(receiver, new IntentFilter(
				"com.pribedor.placeapp.viewCards"));
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		StoreCategory curCate = (StoreCategory) getIntent().getSerializableExtra(KEY_CATEGORY_ITEM);
		// A missing category shows a toast and finishes; the back button below is still set up,
		// because this branch has no return.
		if (curCate == null) {
			MessageManager.showToast(this, "Wrong input, please try again!");
			finish();
		} else {
			setNavTitle(curCate.getTitle());
			StoreSubCategoryFragment frag = new StoreSubCategoryFragment();
			frag.setCurrentStoreCategory(curCate);
			frag.setMode(StoreSubCategoryFragment.MODE_LOAD_ONCE);
			setNewPage(frag);
		}
		
   	  String backUrl= mTAConfigs.getConfig("PlaceBackLogo");  
	     showNavBtnLeft(backUrl,  R.drawable.ic_back, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
	}

	@Override
	protected void addListener() {
	}

	/**
	 * Every finish, including the broadcast one, slides out the same way as back navigation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
