/*
 * Shows one StoreItemFragment, fed either by a serialized sub-category extra or by a serialized
 * item list with a title; with neither, it shows a toast and finishes. A receiver registered in
 * onCreate and unregistered in onDestroy closes the screen when a "viewCards" broadcast arrives.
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
import com.pribedor.placeapp.fragments.stores.StoreItemFragment;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.sollatra.cemacsf.R;

import java.util.List;

public class StoreItemActivity extends BaseActivity{

	public static final String KEY_SUB_CATEGORY_ITEM = "_sub_category_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(receiver, new IntentFilter("com.pribedor.placeapp.viewCards"));
    }

    @Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		// left navigation bar
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onBackPressed();
			}
		});
		// The sub-category extra wins over the item list when both are present.
		StoreSubCategory curSubCate = (StoreSubCategory) getIntent().getSerializableExtra(KEY_SUB_CATEGORY_ITEM);
		if (curSubCate == null) {
			if (getIntent().hasExtra("items")) {
				setNavTitle(getIntent().getStringExtra("title"));
				StoreItemFragment frag = new StoreItemFragment();
				// The serialized extra is cast to a raw List; the fragment loads it once, without
				// fetching again.
				frag.setItems((List) getIntent().getSerializableExtra("items"));
				frag.setMode(StoreItemFragment.MODE_LOAD_ONCE);
				setNewPage(frag);
			} else {
				MessageManager.showToast(StoreItemActivity.this, "Wrong input, please try again!");
				finish();
			}
		} else {
			setNavTitle(curSubCate.getTitle());
			StoreItemFragment frag = new StoreItemFragment();
			frag.setCurSubStoreCategory(curSubCate);
			frag.setMode(StoreItemFragment.MODE_LOAD_ONCE);
			setNewPage(frag);
		}
	}

	@Override
	protected void addListener() {

	}

    /**
     * Any broadcast on the registered action closes this screen, whatever its extras.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

	public void onBack(View v) {
		this.finish();
		// Plays a slide-right exit animation when closing from the back view.
		this.overridePendingTransition(android.R.anim.slide_in_left,	android.R.anim.slide_out_right);
	}

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
