/*
 * Shows the subcategories of a store category, reading them from the local subcategory table and
 * asking the web service only for categories with nothing cached. In MODE_LOAD_ONCE it handles the
 * single category given to setCurrentStoreCategory. Otherwise circleDownload walks the list from
 * setLstStoreCategory, one category per response, then shows the table's subcategories for the
 * last category's store ID. setData either opens the item page straight away when there is only
 * one subcategory or fills the grid. It then starts a chain of linked-item requests, one
 * subcategory after another. A broadcast for the current store re-reads the table and calls
 * setData again.
 */
package com.pribedor.placeapp.fragments.stores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreItemActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.StoreSubCategoryAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.db.StoreLinkedItemTableAdapter;
import com.pribedor.placeapp.controls.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StoreSubCategoryFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, WebServiceCommunicatorListener, View.OnClickListener {

	/**
	 * Chosen with setMode before reload runs; MODE_LOAD_ALL is the default and works from
	 * mlstItem, while MODE_LOAD_ONCE uses only mCurrentItem.
	 */
	public static final int MODE_LOAD_ALL = 0;
	public static final int MODE_LOAD_ONCE = 1;

	private GridView mGridView;
	private StoreSubCategoryAdapter mAdapter;
	private EditText mEdtSearch;
	private TextView mTvNodata;
	private LinearLayout mLnProgressbar;

	private ArrayList<StoreCategory> mlstItem;
	private StoreCategory mCurrentItem;
	private StoreWSControl mWSStore;

	/**
	 * Index into mlstItem of the category being fetched in MODE_LOAD_ALL; reload sets it to -1 so
	 * the first circleDownload call moves it to 0.
	 */
	private int position = 0;
	private int mode = MODE_LOAD_ALL;

	private StoreSubCategoriesTableAdapter mTAStoreSubCategories;
	private StoreItemsTableAdapter mTAStoreItems;
	private ConfigsDataHelper mTAConfigs;
	private SessionManager mSessionManager;
	private ImageView mNavBtnRight;
	private TranslationsDataHelper mTATranslations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_store_subcat, container,
				false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Paired with the unregisterReceiver call in onDestroyView.
		getActivity()
				.registerReceiver(
						receiver,
						new IntentFilter(
								"com.pribedor.placeapp.sevices.UpdateService.LoadedStoreSubCategory"));
		// Must exist before any STORE_LINKED_ITEM response arrives, since onConnectionDone writes
		// into it, and the reload below can start that request through setData.
		mLinkedItemTableAdapter = new StoreLinkedItemTableAdapter(getActivity());

		// reload reads mTvNodata, mTAStoreSubCategories, mWSStore and mSessionManager, which are
		// assigned only in initComponents and addListener, so both must already have run.
		reload();
	}

	public void setLstStoreCategory(ArrayList<StoreCategory> lstItem) {
		this.mlstItem = lstItem;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCurrentStoreCategory(StoreCategory currentItem) {
		mCurrentItem = currentItem;
	}

	/**
	 * Clears the retry listener that setError installs, then picks a source by mode. A cached list
	 * for mCurrentItem is shown at once, while an empty one starts a web request whose response
	 * arrives in onConnectionDone. With no current item, or an empty category list, setData(null)
	 * shows the no-data text.
	 */
	public void reload() {
		mTvNodata.setOnClickListener(null);

		if (mode == MODE_LOAD_ONCE) {
			if (mCurrentItem != null) {
				ArrayList<StoreSubCategory> lstStore2 = mTAStoreSubCategories
						.getStoreSubCategories(mCurrentItem.getStoreID(),
								mCurrentItem.getID());

				if (lstStore2 != null && !lstStore2.isEmpty()) {
					setData(lstStore2);
				} else {
					mWSStore.getStoreSubCategory(mCurrentItem.getStoreID(),
							mCurrentItem.getID(),
							mSessionManager.getLanguage("fr"), "fr");
				}
			} else
				setData(null);
		} else {
			if (mlstItem == null || mlstItem.size() <= 0) {
				setData(null);
			} else {
				position = -1;
				circleDownload();
			}
		}
	}

	/**
	 * Turns the no-data text into a retry button; tapping it reaches onClick, which calls reload.
	 */
	private void setError(String error) {
		mGridView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		mTvNodata.setOnClickListener(this);
	}

	/**
	 * The last list passed to setData; both the search box and the linked-item chain read it.
	 */
	private List<StoreSubCategory> mSubCats;

	/**
	 * The subcategory whose linked items were last requested; onConnectionDone stores the response
	 * under its ID and then moves on to the next entry of mSubCats.
	 */
	private StoreCategory mCurrentStoreCat;

	StoreLinkedItemTableAdapter mLinkedItemTableAdapter;

	private StoreWSControl mLinkedItemWS;

	/**
	 * A null or empty list gives the no-data state. A list of exactly one opens StoreItemFragment
	 * in place of the grid, and mAdapter is not replaced in that case.
	 */
	private void setData(ArrayList<StoreSubCategory> lstItem) {

		mSubCats = lstItem;
		mLnProgressbar.setVisibility(View.GONE);
		if (lstItem != null && lstItem.size() > 0) {
			// The search box and the multi-column grid are used only when CURRENT_MAGASIN_TYPE_ID
			// is 12; any other type gets a list with no search.
			if (DashboardFragmentActivity.CURRENT_MAGASIN_TYPE_ID == 12)
				mEdtSearch.setVisibility(View.VISIBLE);
			else
				mEdtSearch.setVisibility(View.GONE);

			if (lstItem.size() == 1) {
				StoreItemFragment frag = new StoreItemFragment();
				frag.setCurSubStoreCategory(lstItem.get(0));
				frag.setMode(StoreItemFragment.MODE_LOAD_ONCE);
				((BaseActivity) getActivity()).setNewPage(frag);
			} else {
				mAdapter = new StoreSubCategoryAdapter(getActivity(), lstItem);
				mAdapter.setViewType(DashboardFragmentActivity.CURRENT_MAGASIN_TYPE_ID == 12 ? StoreSubCategoryAdapter.ViewType.GRID
						: StoreSubCategoryAdapter.ViewType.LIST);
				mTvNodata.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mGridView.setAdapter(mAdapter);
			}

			// Starts the linked-item chain at the first subcategory, first cancelling the request
			// of any chain started by an earlier call.
			mCurrentStoreCat = mSubCats.get(0);
			if (mLinkedItemWS != null)
				mLinkedItemWS.cancel();
			mLinkedItemWS = new StoreWSControl(getActivity(), this);
			mLinkedItemWS.getLinkedItem(mCurrentStoreCat
					.getID());

		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mAdapter = null;
			mEdtSearch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		if (mWSStore != null)
			mWSStore.cancel();

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// mAdapter is set only when setData showed two or more subcategories, which is also the
		// only case in which the grid is visible to be clicked.
		Intent i = new Intent(getActivity(), StoreItemActivity.class);
		i.putExtra("_sub_category_item", mAdapter.getItem(pos));
		getActivity().startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		// Linked-item requests run after the list is already shown, so they must not bring back
		// the progress bar or hide the list's controls.
		if (flag == WebServiceCommunicator.WebServiceFlag.STORE_LINKED_ITEM)
			return;
		if (mLnProgressbar.getVisibility() == View.GONE)
			mLnProgressbar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
		mEdtSearch.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String error) {
		// A failed linked-item request is ignored and the list stays in place; the chain stops
		// there, because the next request is sent only from onConnectionDone.
		if (flag == WebServiceCommunicator.WebServiceFlag.STORE_LINKED_ITEM)
			return;
		mLnProgressbar.setVisibility(View.GONE);
		setError(error);

	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String response) {
		// In MODE_LOAD_ONCE the parsed subcategories are cached and shown. In MODE_LOAD_ALL they
		// are cached only while position is a valid index, and circleDownload is called either way
		// to move on to the next category.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_SUB_CATEGORY) {
			if (mode == MODE_LOAD_ONCE) {
				if (mCurrentItem != null) {
					ArrayList<StoreSubCategory> lstStoreLevel2s = mWSStore
							.parseStoreSubCategories(response);

					for (StoreSubCategory item : lstStoreLevel2s) {
						mTAStoreSubCategories.addStoreSubCategory((item));
					}

					setData(lstStoreLevel2s);
				}
			} else {
				if (position >= 0 && position < mlstItem.size()) {
					ArrayList<StoreSubCategory> lstStoreLevel2s = mWSStore
							.parseStoreSubCategories(response);
					for (StoreSubCategory item : lstStoreLevel2s) {
						mTAStoreSubCategories.addStoreSubCategory((item));
					}
				}

				circleDownload();
			}
		} else if (flag == WebServiceCommunicator.WebServiceFlag.STORE_LINKED_ITEM) {
			List<Pair<Long, Long>> items = StoreWSControl
					.parseLinkedItem(response);
			// Old rows for this subcategory are cleared first, so the table holds only the latest
			// response; each pair's first and second values are stored as given.
			mLinkedItemTableAdapter.clear(mCurrentStoreCat.getID());
			for (Pair<Long, Long> item : items) {
				mLinkedItemTableAdapter.add(mCurrentStoreCat.getID(),
						item.first, item.second);
			}

			// Walks mSubCats one request at a time. With three subcategories, index 0 leads to 1
			// and 1 leads to 2; at index 2 the test 2 < 2 fails and the chain ends. An index of -1
			// also ends it.
			int index = mSubCats.indexOf(mCurrentStoreCat);
			if (index >= 0 && index < mSubCats.size() - 1) {
				mCurrentStoreCat = mSubCats.get(index + 1);
				mLinkedItemWS = new StoreWSControl(getActivity(), this);
				mLinkedItemWS.getLinkedItem(mCurrentStoreCat
						.getID());
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTvNodata) {
			reload();
		}
	}

	/**
	 * Advances position until it finds a category with nothing cached, requests that one and
	 * returns; onConnectionDone calls back here after caching the response, and cached categories
	 * are skipped by direct recursion. With three categories and reload's -1, indices 0, 1 and 2
	 * are checked in turn. Then the test 2 < 2 fails and setData runs with the table's
	 * subcategories for the store ID of mlstItem.get(2).
	 */
	private void circleDownload() {
		if (position < mlstItem.size() - 1) {
			// load sub category
			position++;
			StoreCategory nextStore1 = mlstItem.get(position);
			List<StoreSubCategory> lstStoreLevel2 = mTAStoreSubCategories
					.getStoreSubCategories(nextStore1.getStoreID(),
							nextStore1.getID());
			if (lstStoreLevel2.isEmpty()) {
				mWSStore.getStoreSubCategory(nextStore1.getStoreID(),
						nextStore1.getID(), mSessionManager.getLanguage("fr"),
						"fr");
			} else
				circleDownload();
		} else {
			ArrayList<StoreSubCategory> lstStorelevel2 = mTAStoreSubCategories
					.getStoreSubCategories(mlstItem.get(position).getStoreID());

			setData(lstStorelevel2);
		}
	}

	/**
	 * Redraws only when the store_id extra (0 if absent) equals CURRENT_STORE_ID. With no
	 * mCurrentItem it loads every subcategory of that store; otherwise it loads only those of
	 * mCurrentItem.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int storeId = intent.getIntExtra("store_id", 0);
			if (storeId == DashboardFragmentActivity.CURRENT_STORE_ID) {
				ArrayList<StoreSubCategory> items = mCurrentItem == null ? mTAStoreSubCategories.getStoreSubCategories(storeId) // LOAD_ALL
						: mTAStoreSubCategories.getStoreSubCategories(storeId, mCurrentItem.getID());
				setData(items);
			}
		}
	};

	@Override
	protected void initComponents() {

		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
		mGridView = (GridView) getView().findViewById(R.id.gridView);
		// The column count is the display width divided by Utils.convertDpToPixel(110), truncated
		// by the int cast: a 1080-pixel width and a value of 330 give 3 columns.
		if (DashboardFragmentActivity.CURRENT_MAGASIN_TYPE_ID == 12) {
			mGridView
					.setNumColumns((int) (getActivity().getWindowManager()
							.getDefaultDisplay().getWidth() / Utils
							.convertDpToPixel(110, getActivity())));
		} else {
			mGridView.setNumColumns(1);
		}
		mLnProgressbar = (LinearLayout) getView().findViewById(
				R.id.ln_progressbar);

		mNavBtnRight = (ImageView) getActivity().findViewById(
				R.id.nav_btn_right);

		mNavBtnRight.setImageResource(R.drawable.panier3);
		// The bundled cart drawable stays when no TabLogoCart URL is configured, and it also shows
		// while the image loads, when loading fails and for an empty URI.
		String url = mTAConfigs.getConfig("TabLogoCart");
		if (url != null && url.length() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.panier3)
					.showImageOnFail(R.drawable.panier3).showImageForEmptyUri(R.drawable.panier3)
					.displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(url,
					mNavBtnRight, options);
		}
		// The cart button appears only when the PlaceIsMCom config is the string "true" and
		// DashboardFragmentActivity.isCard is set.
		if (mTAConfigs.getConfig("PlaceIsMCom", "false").equals("true") && DashboardFragmentActivity.isCard)
			mNavBtnRight.setVisibility(View.VISIBLE);
		else
			mNavBtnRight.setVisibility(View.GONE);

		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME_NULL covers the Enter key. The search is limited to the current store and
				// the subcategories in mSubCats; an empty result does nothing, and returning true
				// consumes the action either way.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					List<StoreItem> items = mTAStoreItems.searchStoreItem(
							DashboardFragmentActivity.CURRENT_STORE_ID, mSubCats, mEdtSearch
									.getText().toString());
					if (items.size() > 0) {
						Intent intent = new Intent(getActivity(),
								StoreItemActivity.class);
						intent.putExtra("items", (Serializable) items);

						intent.putExtra(
								"title",
								((BaseActivity) getActivity()).getNavTitle());
						startActivity(intent);
					}
				}

				return true;
			}
		});
	}

	@Override
	protected void addListener() {
		mGridView.setOnItemClickListener(this);
		// The web control, session and table adapters are created here, not in initComponents, and
		// reload depends on all of them.
		mWSStore = new StoreWSControl(getActivity(), this);
		mSessionManager = new SessionManager(getActivity());
		mTAStoreSubCategories = new StoreSubCategoriesTableAdapter(
				getActivity());
		mTAStoreItems = new StoreItemsTableAdapter(getActivity());

		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTvNodata.setText(mTATranslations.getTranslation("no_item",
				mTvNodata.getText().toString()).getValue());

		mNavBtnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof DashboardFragmentActivity)
					((DashboardFragmentActivity) getActivity()).showCarts();
				else
					getActivity().sendBroadcast(
							new Intent("com.pribedor.placeapp.viewCards"));
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Undoes what initComponents and onActivityCreated set up: hides the activity's cart
		// button, stops its pending image load and unregisters the receiver.
		mNavBtnRight.setVisibility(View.GONE);
		ImageLoader.getInstance().cancelDisplayTask(mNavBtnRight);

		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

}
