/*
 * Shows a store's items in a grid, reading them from the local database first and calling the web
 * service only when the database has none. Callers pick one of three modes: MODE_LOAD_ONCE loads
 * one sub-category, MODE_LOAD_ALL walks every category and then every sub-category of the first
 * category's store, and MODE_NONE shows a list passed to setItems. Web responses come back through
 * onConnectionDone, which saves the parsed rows to the database and then either shows them or
 * moves the download chain to its next step. setData picks the screen: a grid for two or more
 * items, a detail page for exactly one, and a no-data text otherwise. The static mItems mirrors
 * the current list and is set again before an item's detail screen is opened.
 */
package com.pribedor.placeapp.fragments.stores;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreItemDetailActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.StoreItemAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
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
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class StoreItemFragment extends BaseFragment implements OnItemClickListener, WebServiceCommunicatorListener, OnClickListener, OnItemLongClickListener {
	
	/**
	 * Values for setMode. The mode field defaults to 0, so a fragment whose mode is never set runs
	 * MODE_LOAD_ALL on reload. Under MODE_NONE, reload only clears the retry listener.
	 */
	public static final int MODE_LOAD_ALL = 0;
	public static final int MODE_LOAD_ONCE = 1;
	public static final int MODE_NONE = 2;
		
	/**
	 * Static, so the list is shared by every instance. onActivityCreated shows the instance's
	 * own last list instead of reloading, and onDestroy clears it.
	 */
	public static List<StoreItem> mItems;
	
	/**
	 * Last list shown by this instance, kept across view re-creation.
	 */
	private List<StoreItem> mShownItems;
	
	private TextView mTvNodata;
	private GridView mGridView;
	private LinearLayout mLnProgressbar;
	private StoreWSControl mWSStore;
	private StoreItemAdapter mAdapter;
	private StoreItemsTableAdapter mTAStoreItems;
	private StoreSubCategoriesTableAdapter mTAStoreSubCategories;
	private TranslationsDataHelper mTATranslations;
	private ConfigsDataHelper mTAConfigs;
		
	private SessionManager mSessionManager;
	
	//Mode 1
	private StoreSubCategory mCurSubStoreCategory; 
	//Mode 0
	private ArrayList<StoreCategory> mLstCategory;
	private ArrayList<StoreSubCategory> mLstSubCategory;
	//Common	
	private int mode;
	/**
	 * Index into mLstCategory for circleSubCategoryDownload, which increments it before use;
	 * reload sets it to -1 so the first step reads index 0.
	 */
	private int position = 0;
	/**
	 * Index into mLstSubCategory for circleItemDownload, also incremented before use and reset to
	 * -1 when the item phase starts.
	 */
	private int subPosition = 0;

	/**
	 * Because mShownItems becomes non-null, onActivityCreated shows these items directly instead
	 * of calling reload. It must be called before the activity is created, and any later setMode
	 * call overrides MODE_NONE.
	 */
	public void setItems(List<StoreItem> items) {
		StoreItemFragment.mItems = items;
		mShownItems = items;
		mode = MODE_NONE;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_grid, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows items this instance already holds, which avoids another database or network round trip.
		if(mShownItems != null)
		{
			mItems = mShownItems;
			setData(mItems);
		}
		else
			reload();
	}
	
	public void setCurSubStoreCategory(StoreSubCategory mCurSubStoreCategory) {
		this.mCurSubStoreCategory = mCurSubStoreCategory;
	}

	public void setLstCategory(ArrayList<StoreCategory> mlstCategory) {
		mLstCategory = mlstCategory;
	}
	
	public void setMode(int mode) {
		this.mode = mode;		
	}
	
	/**
	 * Needs the views and controls that initComponents creates, because mTvNodata and the table
	 * adapters are used here without checks.
	 */
	public void reload() {
		mTvNodata.setOnClickListener(null);
		// Takes the database rows for the sub-category if there are any. Otherwise it requests
		// them, and onConnectionDone saves and shows them when the reply arrives.
		if (mode == MODE_LOAD_ONCE) {
			if(mCurSubStoreCategory != null)
			{
				mItems = mTAStoreItems.getStoreItems(mCurSubStoreCategory.getStoreID(), mCurSubStoreCategory.getID());
				if(mItems == null || mItems.isEmpty())
					mWSStore.getStoreItems(mCurSubStoreCategory.getStoreID(), mCurSubStoreCategory.getID(), mSessionManager.getLanguage("fr"), "fr");
				else
					setData(mItems);
			}
			else
				setData(null);
		} else if(mode == MODE_LOAD_ALL){
			if(mLstCategory != null && mLstCategory.size() > 0){
				position = -1;
				circleSubCategoryDownload();
			}
			else {
				setData(null);
			}
		}
	}
	
	/**
	 * Makes the no-data text clickable, so a tap after a failed request runs reload, which removes
	 * this listener again.
	 */
	private void setError(String error)
	{
		mGridView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		mTvNodata.setOnClickListener(this);
	}
	
	/**
	 * Records the list as this instance's shown items before choosing the view, so a re-created
	 * view or a click can reuse it.
	 */
	private void setData(List<StoreItem> lstItem)
	{
		mShownItems = lstItem;
		mLnProgressbar.setVisibility(View.GONE);
		if(lstItem != null && lstItem.size() > 0)
		{  
		    //Display all items if there are more than 1
			  
			if(lstItem.size() > 1)
			{
				  
			    if("MO".equals(DashboardFragmentActivity.CURRENT_STORE_VIEW_TYPE)) 
			    {
					mAdapter = new StoreItemAdapter(getActivity(), lstItem, R.layout.item_store_item_grid);			    	
			    } 
				else 
				{   
					mAdapter = new StoreItemAdapter(getActivity(), lstItem);
			    }
				
				mTvNodata.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				// Posted to the view's queue so that the width calculateColumns reads is taken
				// after the pending layout pass.
				mGridView.post(new Runnable() {

					@Override
					public void run() {
				         if("MO".equals(DashboardFragmentActivity.CURRENT_STORE_VIEW_TYPE)) 
				         {
				        	 mGridView.setNumColumns(calculateColumns());
					     } 
						 else 
						 {
							 mGridView.setNumColumns(1);
					     }
						 mGridView.setAdapter(mAdapter);
					  
					}
				});
				
			}
			else {
				// With exactly one item the grid is skipped, and a detail page for that item
				// replaces this fragment through the host activity.
				StoreDetailFragment fragment = new StoreDetailFragment();
				fragment.setItems(lstItem);
				fragment.setStoreCat(lstItem.get(0).getStoreID(), lstItem.get(0).getSubCategoryID());
				((BaseActivity) getActivity()).setNewPage(fragment);
			}
		}
		else
		{
			mTvNodata.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			mAdapter = null;
		}
	}
	
	/**
	 * Fits cells of 84 dp across the grid width, rounding down. For example, at 3 pixels per dp a
	 * cell is 252 px, so a 1080 px wide grid gives 1080 / 252 = 4.28, which becomes 4 columns.
	 */
	private int calculateColumns()
	{
		float size = Utils.convertDpToPixel(84, getActivity());
    	int column = (int)(mGridView.getWidth() / size);
    	return column;
	}
	
	@Override
	public void onDestroy() {
		if(mWSStore != null)
			mWSStore.cancel();
		// Clears the shared list when this instance goes away, after cancelling the web-service
		// control.
		mItems = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		StoreItem item = mAdapter.getItem(pos);
		
		Intent i = new Intent(getActivity(), StoreItemDetailActivity.class);
		// Puts this instance's list back into the shared field before the detail activity starts,
		// because another instance may have replaced it. The extras carry the mode, the clicked
		// index and the item's store and sub-category IDs.
		mItems = mShownItems;
		i.putExtra("_mode", mode);
		i.putExtra("position", pos);
		
		i.putExtra("_base_id", item.getStoreID());
		i.putExtra("_sub_cate_id", item.getSubCategoryID());
		getActivity().startActivity(i);
	}	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed. addListener only registers this method
		// when favourites are enabled.
		return false;
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag) {
		// Shows progress and hides the no-data text while a request is open.
		if (mLnProgressbar.getVisibility() == View.GONE)
			mLnProgressbar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag, String error) {
		mLnProgressbar.setVisibility(View.GONE);
		setError(error);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag webServiceFlag, String response) {
		if(webServiceFlag == WebServiceFlag.GET_STORE_SUB_CATEGORY)
		{			
			// Ignores the reply when position is outside the category list. In that case
			// circleSubCategoryDownload is not called, and the chain stops.
			if(position >= 0 && position < mLstCategory.size())
			{
				StoreCategory curStore = mLstCategory.get(position);
				ArrayList<StoreSubCategory> lstStoreLevel2s = mWSStore.parseStoreSubCategories(response);
				for(StoreSubCategory item : lstStoreLevel2s)
				{
					item.setStoreID(curStore.getStoreID());
					item.setStoreCategoryID(curStore.getID());
					mTAStoreSubCategories.addStoreSubCategory(item);
				}
				// Moves on to the next category once this category's sub-categories are saved.
				circleSubCategoryDownload();
			}
		}
		else if(webServiceFlag == WebServiceFlag.GET_STORE_ITEM)
		{
			if(mode == MODE_LOAD_ONCE)
			{
				if(mCurSubStoreCategory != null)
				{
					// Parsed items get the current sub-category's ID before they are saved, so a
					// later reload finds them in the database.
					mItems = mWSStore.parseStoreItem(response);
					for(StoreItem item : mItems)
					{
						item.setSubCategoryID(mCurSubStoreCategory.getID());
						mTAStoreItems.addStoreItem(item);
					}
					setData(mItems);
				}
			}
			else
			{
				// In MODE_LOAD_ALL the reply belongs to mLstSubCategory[subPosition]. The chain
				// continues even when the index is out of range.
				if(subPosition >= 0 && subPosition < mLstSubCategory.size())
				{
					StoreSubCategory curStoreSubCategory = mLstSubCategory.get(subPosition);
					ArrayList<StoreItem> lstStoreItem = mWSStore.parseStoreItem(response);
					for(StoreItem item : lstStoreItem)
					{
						item.setSubCategoryID(curStoreSubCategory.getID());
						mTAStoreItems.addStoreItem(item);
					}
				}
				circleItemDownload();
			}			
		}
	}
	
	private void circleSubCategoryDownload()
	{	
		// Visits categories one at a time. A category that already has sub-categories in the
		// database recurses at once; otherwise it waits for the web reply. With 3 categories,
		// position goes 0, 1, 2, and when position is 2 the check 2 < 2 fails, so the item phase
		// begins.
		if(position < mLstCategory.size() - 1)
		{
			position ++;
			StoreCategory nextStore = mLstCategory.get(position);
			ArrayList<StoreSubCategory> lstStore = mTAStoreSubCategories.getStoreSubCategories(nextStore.getStoreID(), nextStore.getID());
			if(lstStore.isEmpty())
				mWSStore.getStoreSubCategory(nextStore.getStoreID(), nextStore.getID(), mSessionManager.getLanguage("fr"), "fr");
			else
				circleSubCategoryDownload();
		}
		else
		{	
			if(mLstCategory.isEmpty())
				setData(null);
			else
			{
				// Sub-categories are gathered by the store ID of the first category only, which
				// assumes every category in the list belongs to that store.
				mLstSubCategory = mTAStoreSubCategories.getStoreSubCategories(mLstCategory.get(0).getStoreID());
				subPosition = -1;
				circleItemDownload();
			}
		}
	}
	
	private void circleItemDownload()
	{
		// Same walk as the category step, but over sub-categories: cached items recurse at once,
		// and a missing sub-category triggers a web request.
		if(subPosition < mLstSubCategory.size() - 1)
		{
			subPosition ++;
			StoreSubCategory nextStoreSubCate = mLstSubCategory.get(subPosition);
			ArrayList<StoreItem> lstItem = mTAStoreItems.getStoreItems(nextStoreSubCate.getStoreID(), nextStoreSubCate.getID());
			if(lstItem.isEmpty())
				mWSStore.getStoreItems(nextStoreSubCate.getStoreID(), nextStoreSubCate.getID(), mSessionManager.getLanguage("fr"), "fr");
			else
				circleItemDownload();
		}
		else if(mLstSubCategory.isEmpty())
		{
			setData(null);
		}
		else
		{
			// When every sub-category has been visited, all items for the store are read back from
			// the database in one query and shown.
			mItems = mTAStoreItems.getStoreItems(mLstSubCategory.get(0).getStoreID());
			setData(mItems);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the no-data text, made clickable by setError, triggers a retry.
		if(v == mTvNodata)
			reload();
	}

	@Override
	protected void initComponents() {
		mWSStore = new StoreWSControl(getActivity(), this);
		mSessionManager = new SessionManager(getActivity());
		mTAStoreItems = new StoreItemsTableAdapter(getActivity());
		mTAStoreSubCategories = new StoreSubCategoriesTableAdapter(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mGridView = (GridView) getView().findViewById(R.id.gridView);
		mLnProgressbar = (LinearLayout) getView().findViewById(R.id.ln_progressbar);
		String url = mTAConfigs.getConfig("TabLogoCart");
		
		// Uses the "no_item" translation, falling back to the text already in the layout.
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
		
		// The cart button appears only when the PlaceIsMCom config is "true" and the dashboard's
		// cart flag is set. A click opens the carts directly when the dashboard hosts this
		// fragment, and sends a broadcast otherwise.
		if(mTAConfigs.getConfig("PlaceIsMCom", "false").equals("true") && DashboardFragmentActivity.isCard)
		{
			((BaseActivity) getActivity()).showNavBtnRight(url, R.drawable.panier3, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getActivity() instanceof DashboardFragmentActivity)
					{
						((DashboardFragmentActivity)getActivity()).showCarts();
					}	
					else
						getActivity().sendBroadcast(new Intent("com.pribedor.placeapp.viewCards"));
				}
			});
		}
		else
			((BaseActivity) getActivity()).hideNavBtnRight();		
	}

	@Override
	protected void addListener() {
		mGridView.setOnItemClickListener(this);
		
		// A long press is handled only when favourites are enabled. Otherwise any earlier
		// long-click listener is removed.
		if(DashboardFragmentActivity.isFav)
			mGridView.setOnItemLongClickListener(this);
		else
			mGridView.setOnItemLongClickListener(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Hides the right nav button that initComponents may have shown, so it doesn't stay on the
	 * host activity once this view is gone.
	 */
	@Override
	public void onDestroyView() {
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}
}
