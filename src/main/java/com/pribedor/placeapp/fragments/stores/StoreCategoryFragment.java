/*
 * Lists the product categories of the current store, or shows a "no data" text when there are
 * none. The list comes from setLstItem or from a broadcast that names a store_id; when that ID
 * matches DashboardFragmentActivity.CURRENT_STORE_ID, the list is read again from the category
 * table. The receiver is registered in onActivityCreated and unregistered in onDestroyView.
 * Tapping a row opens the sub-category screen for that category. The fragment also sets up the
 * cart button in the host activity's navigation bar, which is visible only when the PlaceIsMCom
 * config is "true" and isCard is set.
 */
package com.pribedor.placeapp.fragments.stores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreSubCategoryActivity;
import com.pribedor.placeapp.adapters.StoreCategoryAdapter;
import com.pribedor.placeapp.controls.db.StoreCategoriesTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class StoreCategoryFragment extends BaseFragment implements OnItemClickListener {

	private ListView mLstView;
	private TextView mTvNodata;
	private StoreCategoryAdapter mAdapter;
	/**
	 * May be filled by setLstItem before the view exists; reload() in onActivityCreated then shows
	 * it.
	 */
	private ArrayList<StoreCategory> lstItem;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	private ImageView mNavBtnRight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_store, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// reload() here uses mTvNodata and mLstView, so they must already have been found by
		// initComponents.
		getActivity().registerReceiver(receiver, new IntentFilter("com.pribedor.placeapp.sevices.UpdateService.LoadedStoreCategory"));
		reload();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with no store_id counts as 0, and broadcasts for any other store are
			// ignored.
			int store_id = intent.getIntExtra("store_id", 0);
			if (store_id == DashboardFragmentActivity.CURRENT_STORE_ID) {
				// The categories are read from the database, not from the intent, which carries
				// only the store ID.
				lstItem = new StoreCategoriesTableAdapter(context).getStoreCategory(DashboardFragmentActivity.CURRENT_STORE_ID);
				reload();
			}
		}
	};

	public ArrayList<StoreCategory> getLstItem() {
		return lstItem;
	}

	public void setLstItem(ArrayList<StoreCategory> lstItem) {
		this.lstItem = lstItem;
	}

	/**
	 * Builds a new adapter on each call; an empty or null list hides the ListView and shows the
	 * no-data text.
	 */
	public void reload() {
		if (lstItem != null && lstItem.size() > 0) {
			mAdapter = new StoreCategoryAdapter(getActivity(), lstItem);
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
			// The adapter is cleared only while the list is hidden, so onItemClick, which uses
			// mAdapter, can't be reached then.
			mAdapter = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent i = new Intent(getActivity(), StoreSubCategoryActivity.class);
		// Passes the tapped category to the sub-category activity under the "_category_item" key.
		i.putExtra("_category_item", mAdapter.getItem(pos));
		getActivity().startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void initComponents() {
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mLstView = (ListView) getView().findViewById(R.id.lstv);

		// This button lives in the activity's layout, not the fragment's, so it is shared with
		// other screens; onDestroyView hides it again.
		mNavBtnRight = (ImageView) getActivity().findViewById(R.id.nav_btn_right);
		mNavBtnRight.setImageResource(R.drawable.panier3);
		mNavBtnRight.setImageResource(R.drawable.panier3);
		// If the config gives a non-empty URL, that image replaces the default cart icon, and
		// panier3 is shown while loading, on failure and for an empty URI.
		String url = mTAConfigs.getConfig("TabLogoCart");
		if (url != null && url.length() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.panier3).showImageOnFail(R.drawable.panier3)
					.showImageForEmptyUri(R.drawable.panier3).displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(url, mNavBtnRight, options);
		}
		// The config is compared as a string, and a missing value defaults to "false", which hides
		// the button.
		if (mTAConfigs.getConfig("PlaceIsMCom", "false").equals("true") && DashboardFragmentActivity.isCard) {
			mNavBtnRight.setVisibility(View.VISIBLE);
		} else {
			mNavBtnRight.setVisibility(View.GONE);
		}

	}

	@Override
	protected void addListener() {
		mLstView.setOnItemClickListener(this);

		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());

		mNavBtnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inside the dashboard the carts are shown directly; any other host gets a
				// "com.pribedor.placeapp.viewCards" broadcast.
				if (getActivity() instanceof DashboardFragmentActivity) {
					((DashboardFragmentActivity) getActivity()).showCarts();
				} else
					getActivity().sendBroadcast(new Intent("com.pribedor.placeapp.viewCards"));
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Hides the shared button and cancels its pending image load, so a late download can't
		// show on another screen. It then unregisters the receiver registered in
		// onActivityCreated.
		mNavBtnRight.setVisibility(View.GONE);
		ImageLoader.getInstance().cancelDisplayTask(mNavBtnRight);
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
