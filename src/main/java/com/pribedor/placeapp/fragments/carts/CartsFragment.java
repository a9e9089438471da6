/*
 * Shows the stored cart items in a list with item, shipping and overall totals, and lets the user
 * delete lines, change counts and go on to checkout. onActivityCreated calls loadData, which reads
 * cart rows from StoreItemsTableAdapter, builds the list adapter in setAdapter and attaches the
 * listeners; it relies on the views and helpers that initComponents sets up. The adapter's delete
 * and change callbacks write to the table and recompute the labels through setTotal. Checkout
 * opens CartActivity for a result, and a successful result closes the host when it is itself a
 * CartActivity.
 */
package com.pribedor.placeapp.fragments.carts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CartActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.adapters.CartStoreItemAdapter;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.CartStoreItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class CartsFragment extends BaseFragment implements View.OnClickListener{
	private ListView mLvItem;
	private TextView mTvNodata;
	private CartStoreItemAdapter mAdapter;
	private ConfigsDataHelper mTAConfigs;
	
	private TextView mTvTotal = null;
	private TextView mTvTotalItem = null;
	private TextView mTvTotalShipping =null;
	
	/**
	 * Label prefixes ending in ": ", built once in initComponents; setTotal copies them and
	 * appends an amount, so they are never modified.
	 */
	private String mSTotal = null;
	private String mSItemTotal = null;
	private String mSShippingTotal = null;

	/**
	 * Currency suffix with a leading space, " $" when DeviseSigle is not configured, appended
	 * after each formatted amount.
	 */
	private String mSCurrency = null;
	
	private TranslationsDataHelper mTranslationsDataHelper;
	
	private StoreItemsTableAdapter mTableAdapter = null;
	/**
	 * This button belongs to the host activity's layout, not to this fragment's view, which is why
	 * onDestroyView hides it again.
	 */
	private ImageView mNavBtnRight = null;
	
	/**
	 * Holds the three total labels and the checkout button; it is hidden whenever the cart has no
	 * items.
	 */
	private View mLnCartTotalZone = null;
	private Button mBtnCheckout = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cart, container, false);
		
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		loadData();
	}	
	@Override
	protected void initComponents() {
		// getView() is only non-null after onCreateView has inflated fragment_cart, so this lookup
		// must come after it.
		this.mLvItem = (ListView) getView().findViewById(R.id.nscroll_lstv);
		this.mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		
		this.mTvTotalItem = (TextView) getView().findViewById(R.id.tv_total_item);
		this.mTvTotalShipping = (TextView) getView().findViewById(R.id.tv_total_shipping);
		this.mTvTotal = (TextView) getView().findViewById(R.id.tv_total);
		this.mBtnCheckout = (Button) getView().findViewById(R.id.btn_checkout);
		
		this.mLnCartTotalZone = (LinearLayout) getView().findViewById(R.id.ln_cart_total_zone);
		
		this.mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		
		this.mTableAdapter = new StoreItemsTableAdapter(getActivity());
		
		this.mTranslationsDataHelper = TranslationsDataHelper.getInstance(getActivity());
		
		this.mTvNodata.setText(mTranslationsDataHelper.getTranslation("empty_cart", "No data available").getValue());
		// The button's current layout text is passed as the second argument, so its label stays
		// unchanged when no translation is passed back.
		this.mBtnCheckout.setText(mTranslationsDataHelper.getTranslation("proceed_checkout", mBtnCheckout.getText().toString()).getValue());
		
		String mStrColor = null;
		int intColor = 0;
		// Config colours are stored without the leading '#', so a value like "FF0000" becomes
		// "#FF0000"; a value that is not a valid colour makes Color.parseColor throw
		// IllegalArgumentException.
		mStrColor = mTAConfigs.getConfig("color_text");
		if (mStrColor != null) {
			intColor = Color.parseColor("#" + mStrColor);
			mTvTotal.setTextColor(intColor);
			mTvTotalItem.setTextColor(intColor);
			mTvTotalShipping.setTextColor(intColor);
			mTvNodata.setTextColor(intColor);
		}
		mStrColor = mTAConfigs.getConfig("color_nav_text");
		if (mStrColor != null) {
			intColor = Color.parseColor("#" + mStrColor);
			mBtnCheckout.setTextColor(intColor);
		}
		String mSFocused = mTAConfigs.getConfig("color_nav", null);
		String mSFocus = mTAConfigs.getConfig("color_active", null);
		// The state-list background needs both colours; with either one missing the layout's own
		// background is kept.
		if (mSFocused != null && mSFocus != null) { 
			// View.setBackground only exists from API 16 (Jelly Bean); older devices need the
			// deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnCheckout.setBackground(new IStateListDrawable(mSFocused, mSFocus));
    		} else {
    			mBtnCheckout.setBackgroundDrawable(new IStateListDrawable(mSFocused, mSFocus));
    		}
		}
		
		mSTotal = mTranslationsDataHelper.getTranslation("total", "Total").getValue()+": ";
		mSShippingTotal = mTranslationsDataHelper.getTranslation("shipping_total", "Total Shipping").getValue()+": ";
		mSItemTotal = mTranslationsDataHelper.getTranslation("item_total", "Total Item").getValue()+": ";
		mSCurrency = " "+mTAConfigs.getConfig("DeviseSigle", "$");
		
		this.mNavBtnRight = (ImageView) getActivity().findViewById(R.id.nav_btn_right);
		mNavBtnRight.setImageResource(R.drawable.ic_back_panier);
		// Only a DashboardFragmentActivity host shows the button here, but loadData and onResume
		// later make it visible for any host.
		if (getActivity() instanceof DashboardFragmentActivity) {
			mNavBtnRight.setVisibility(View.VISIBLE);			
		}
		
	}

	@Override
	protected void addListener() {
		// addListener runs from both loadData and onResume; setOnClickListener replaces the
		// previous listener, so repeated calls leave one listener per view.
		this.mBtnCheckout.setOnClickListener(this);
		this.mNavBtnRight.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof DashboardFragmentActivity) {
					DashboardFragmentActivity activity = (DashboardFragmentActivity) getActivity();
					// Switches the dashboard to the second configured store: the store id goes
					// into a static shared field, the level into the activity, and a missing
					// config gives 0, while a non-numeric value makes parseInt throw.
					DashboardFragmentActivity.CURRENT_STORE_ID=Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
					activity.mCurrentStoreLevel=Integer.parseInt(mTAConfigs.getConfig("StoreLevel2", "0"));
					DashboardFragmentActivity.isCard = true;
					activity.setNavTitle(mTAConfigs.getConfig("TabStore2", TranslationsDataHelper.getInstance(activity).getTranslation("menu_store_default", "menu_store_default").getValue()));
					
					activity.onStore();
					
					
				}				
			}
		});
	}
	public void loadData() {
		ArrayList<CartStoreItem> lst = mTableAdapter.getCartStoreItems();
		setAdapter(lst);
		this.mNavBtnRight.setVisibility(View.VISIBLE);
		addListener();
	}
	private void setAdapter(ArrayList<CartStoreItem> mListItem) {
		// With an empty list no adapter is created and setTotal is not called, so the labels keep
		// whatever text they had and mAdapter keeps any earlier value.
		if (mListItem.size() == 0) {
			this.mTvNodata.setVisibility(LinearLayout.VISIBLE);	
			this.mLvItem.setVisibility(LinearLayout.GONE);
			this.mLnCartTotalZone.setVisibility(LinearLayout.GONE);
		} else {
			this.mTvNodata.setVisibility(LinearLayout.GONE);
			this.mLnCartTotalZone.setVisibility(LinearLayout.VISIBLE);
			this.mLvItem.setVisibility(LinearLayout.VISIBLE);
			mAdapter = new CartStoreItemAdapter(getActivity(), mListItem) {

				@Override
				public void onDelete(int position) {
					boolean mIsSuccess = false;					
					CartStoreItem item = mAdapter.getItem(position);
					// The row leaves the list only after the table removal succeeds; on failure it
					// stays visible, yet setTotal still runs below.
					mIsSuccess = mTableAdapter.removeCart(item.getID());					
					if (mIsSuccess) {
						mAdapter.remove(item);
						mAdapter.notifyDataSetChanged();
						// Removing the last row switches the screen to the empty-cart state in
						// place, without reloading from the table.
						if (mAdapter.getCount() == 0) {
							mTvNodata.setVisibility(LinearLayout.VISIBLE);	
							mLvItem.setVisibility(LinearLayout.GONE);
							mLnCartTotalZone.setVisibility(LinearLayout.GONE);
						} else {
							mTvNodata.setVisibility(LinearLayout.GONE);	
							mLnCartTotalZone.setVisibility(LinearLayout.VISIBLE);
							mLvItem.setVisibility(LinearLayout.VISIBLE);
						}
					}
					
					setTotal();
					
				}

				@Override
				public void onChange(int position, int addValue) {
			
					// Totals are recomputed from the adapter's in-memory items before the count
					// change is written to the table with updateCartCount.
					mBtnCheckout.setEnabled(true);
					setTotal();
					
					CartStoreItem item = mAdapter.getItem(position);
					mTableAdapter.updateCartCount(item.getID(),addValue);
				}
				
			};
			
			mLvItem.setAdapter(mAdapter);
			setTotal();
		}
	}
	@Override
	public void onClick(View v) {
		  if (v == this.mBtnCheckout) {
			  // The first positive-count item enables the button and opens CartActivity once; the
			  // button is disabled only when no item has a positive count.
			  if (mAdapter.getCount() > 0) {
				  
				  mAdapter.notifyDataSetChanged();
				  
				  ArrayList<CartStoreItem> listItem = mAdapter.getAllItem();					
				  for (int i=0;i<listItem.size();i++) {
					  if (listItem.get(i).getCount() > 0) {
						  mBtnCheckout.setEnabled(true);
						
						  // Request code 1000 is the value onActivityResult checks before
						  // finishing the host.
						  startActivityForResult(new Intent(getActivity(), CartActivity.class), 1000);
						  break;
						} else {
							mBtnCheckout.setEnabled(false);
						}
				  }
				
				  
			  }
		  }
	}
	public void setTotal() {
		String mStrTotalItem = this.mSItemTotal;
		String mStrTotalShipping = this.mSShippingTotal;	
		String mStrTotal = this.mSTotal;
		
		// Two decimal places: a total of 12.99 shows as "12.99", 7 shows as "7.00".
		DecimalFormat form = new DecimalFormat("0.00");	
		// A null or empty adapter gives a bare "0" without currency or decimals, e.g. "Total: 0";
		// otherwise a total of 12.5 with " $" shows as "Total: 12.50 $".
		if(mAdapter != null && mAdapter.getCount() > 0) {
  	   	    mStrTotalItem += form.format(this.mAdapter.getTotalItem()) + this.mSCurrency;
  	   	    mStrTotalShipping += form.format(this.mAdapter.getTotalShipping()) + this.mSCurrency;  
  	   	    mStrTotal += form.format(this.mAdapter.getTotal()) + this.mSCurrency;
        }else {	
        	mStrTotalItem += "0";
        	mStrTotalShipping += "0";
        	mStrTotal += "0";
        }
		
		this.mTvTotal.setText(mStrTotal);
		this.mTvTotalItem.setText(mStrTotalItem);
		this.mTvTotalShipping.setText(mStrTotalShipping);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 1000 matters, and the host is closed only when it is a
		// CartActivity; in the dashboard the cart stays open.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
			if (getActivity() instanceof CartActivity) {
				getActivity().finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroyView() {
		// The shared navigation button is hidden while the fragment has no view; onResume shows it
		// again and rebinds its listener.
		this.mNavBtnRight.setVisibility(View.GONE);
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		this.mNavBtnRight.setVisibility(View.VISIBLE);
		addListener();
		super.onResume();
	}
	
	

}
