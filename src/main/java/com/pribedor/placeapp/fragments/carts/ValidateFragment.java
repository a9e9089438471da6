/*
 * Shows the cart's final summary screen and turns it into a server order. It lists the locally
 * stored cart items, shows their totals and the delivery address kept in the session, then submits
 * an order when Validate is clicked. The flow runs in steps: onClick creates the order,
 * onConnectionDone stores the returned order id and number, and circleAddCartItem uploads items
 * one at a time, each ADD_CART reply advancing circlePos. After the last item it either starts a
 * PayPal PaymentActivity or broadcasts a result and finishes the activity. onActivityResult
 * handles the PayPal outcome, clearing the local cart and broadcasting the order number and id.
 */
package com.pribedor.placeapp.fragments.carts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CartActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.CartValidateStoreItemAdapter;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.PayPalManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.CartWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.CartStoreItem;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.sollatra.cemacsf.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;

public class ValidateFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
	/**
	 * Stays empty until the create-cart reply is parsed; every payment broadcast carries it as
	 * "order_number".
	 */
	private String cartOrderNumber = "";
	/**
	 * Set from the create-cart reply and sent with each addCartItem call, so items attach to that
	 * server order.
	 */
	private long orderID;
	private long storeID;
	/**
	 * Must be set through setCountry before addListener runs and before Validate is clicked, since
	 * both call getTitle() on it.
	 */
	private Country mCountry;
	/**
	 * Parsed from the "AppStoreType" config with a default of 10; the value 11 turns off PayPal
	 * both when creating the order and after the last item is uploaded.
	 */
	private int appStoreType;
	
	// Manager
	private TranslationsDataHelper mTATranslation;
	private ConfigsDataHelper mTAConfigs;
	private StoreItemsTableAdapter mTableAdapter;
	private SessionManager mSessionManager;
	/**
	 * Holds at most one loading dialog: each connection start replaces it, and done or error
	 * dismisses it and sets it to null.
	 */
	private LoadingDialog mDialog;
	private PayPalManager mPaypal;
	
	// Adapter
	private CartValidateStoreItemAdapter mAdapter;
	
	// Components Objects
	private TextView mTvTotalItem, mTvTotalShipping, mTvTotal, mTvTitle, mTvName, mTvAddress, mTvCity, mTvCountry;
	private ListView mLvCartList;
	private Button mBtnValidate, mBtnModify;
	
	// Web Sevives
	private CartWSControl mWSCart;
	
	// Properties
	private String mSTotal, mSShippingTotal, mSItemTotal, mSCurrency;
	
	public void setCountry(Country country) {
		mCountry = country;
	}
	
	/**************************************************************
	/******************     Base Fragment            **************
	/**************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cart_validate, container, false);
	}
	
	public void setStoreID(long storeID) {
		this.storeID = storeID;
	}
	
	
	/**
	 * Reads the cart from the local table. When that list is empty the adapter is neither created
	 * nor updated, so an existing adapter keeps its previous rows; totals are recomputed either
	 * way.
	 */
	public void loadData() {
		ArrayList<CartStoreItem> lst = mTableAdapter.getCartStoreItems();
		if (lst.size() > 0) {
			// The adapter is created once and attached to the list; later reloads reuse it through
			// setData.
			if (mAdapter == null) {
				mAdapter = new CartValidateStoreItemAdapter(getActivity(), lst);
				mLvCartList.setAdapter(mAdapter);
			} else {
				mAdapter.setData(lst);
			}
		}
		setTotal();
	}
	
	@SuppressLint("NewApi")
	private void setDynamicColor() {
		// Config colors are stored without the '#' prefix, so one is prepended: "FF0000" becomes
		// "#FF0000" for Color.parseColor. A missing key leaves the layout's color.
		String color = mTAConfigs.getConfig("color_nav_text");
		if (color != null) {
			int colorInt = Color.parseColor("#"+color);
			mBtnValidate.setTextColor(colorInt);
			mBtnModify.setTextColor(colorInt);
		}
		
		color = mTAConfigs.getConfig("color_text");
		if (color != null) {
			int intColor = Color.parseColor("#"+color);
			mTvAddress.setTextColor(intColor);
			mTvCity.setTextColor(intColor);
			mTvCountry.setTextColor(intColor);
			mTvName.setTextColor(intColor);
			mTvTitle.setTextColor(intColor);
			mTvTotal.setTextColor(intColor);
			mTvTotalItem.setTextColor(intColor);
			mTvTotalShipping.setTextColor(intColor);
		}
		
		color = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// Button backgrounds change only when both the normal and the pressed color are present,
		// since the state drawable needs both.
		if (color != null && colorPressed != null) {
			// setBackground needs API 16; older devices fall back to setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnValidate.setBackground(new IStateListDrawable(color, colorPressed));
				mBtnModify.setBackground(new IStateListDrawable(color, colorPressed));
			} else {
				mBtnValidate.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
				mBtnModify.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
			}
		}
	}
	
	 /**
	  * Request code for the PayPal activity, matched again in onActivityResult.
	  */
	 private final static int REQUEST_CODE_PAYMENT = 1;
     /**
      * Processes the PayPal payment result
      */
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
         if (requestCode == REQUEST_CODE_PAYMENT) {
             if (resultCode == Activity.RESULT_OK) {
            	 
            	 // The local cart is cleared before the confirmation is read, so it is gone even
            	 // if the confirmation is null or cannot be serialized.
            	 new StoreItemsTableAdapter(getActivity()).removeCart();
            	 
                 PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                 String paymenReturn = "";
                 if (confirm != null) {
                     try {
                    	 // Pretty-printed with an indent of 4; paymenReturn stays "" when there is
                    	 // no confirmation or toString throws.
                    	 paymenReturn = confirm.toJSONObject().toString(4);
                         Log.i("paymentExample", paymenReturn);
                         
                     } catch (JSONException e) {
                         Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                     }
                 }
                 
                 // Reports success to broadcast receivers with the order number, id and payment
                 // JSON, then closes the activity with RESULT_OK.
                 Intent intent = new Intent("com.pribedor.placeapp.payment");
                 intent.putExtra("order_number", cartOrderNumber);
                 intent.putExtra("order_id", orderID);
                 intent.putExtra("payment", paymenReturn);
                 intent.putExtra("result", true);
                 getActivity().sendBroadcast(intent);
                 getActivity().setResult(Activity.RESULT_OK);
                 getActivity().finish();
                 
             }
             else if (resultCode == Activity.RESULT_CANCELED) {
            	 // A cancelled payment only closes the activity: no broadcast is sent and the
            	 // local cart is kept.
            	 getActivity().finish();
             }
             else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            	 MessageManager.showToast(getActivity(), "An invalid Payment was submitted. Please see the docs.");
            	 // Invalid payment extras are broadcast with result false, while the activity
            	 // still returns RESULT_OK.
            	 Intent intent = new Intent("com.pribedor.placeapp.payment");
            	 intent.putExtra("order_number", cartOrderNumber);
            	 intent.putExtra("order_id", orderID);
            	 intent.putExtra("result", false);
            	 getActivity().sendBroadcast(intent);
            	 getActivity().setResult(Activity.RESULT_OK);
                 getActivity().finish();
             }
         }
     }
     
 	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The PayPal service is started here and stopped in onDestroyView. mPaypal and mTAConfigs
		// are read after super returns, so addListener must have created them by then.
		mPaypal.startService();
		setDynamicColor();
	}
    
	/******************************************************
	 *				Click Listener
	 *****************************************************/
	@Override
	public void onClick(View v) {
		if (v == mBtnValidate) {
			// An order is submitted only when the adapter holds items; otherwise a translated "No
			// item" toast is shown.
			if (mAdapter != null && mAdapter.getCount() > 0) {
				boolean isPaypal = true;
				if (appStoreType == 11) {
					isPaypal = false;
				}
				
				if (mWSCart == null) {
					mWSCart = new CartWSControl(getActivity(), this);
				}
				// Creates the order on the server from the adapter totals and the session address
				// fields. The reply arrives in onConnectionDone under CREATE_CART_COMMAND, and the
				// control is created lazily so that a destroyed view gets a fresh one.
				mWSCart.createCartCommand("YOUR_STORE_ID", isPaypal, mSessionManager.getDeviceID(), mAdapter.getTotalItem(), mAdapter.getTotalShipping(), mAdapter.getTotal(),
						mSessionManager.getAddCartAddress(), mSessionManager.getAddCartPhone(), mSessionManager.getAddCartEmail(), mCountry.getTitle(),
						mSessionManager.getAddCartFirstName(), mSessionManager.getAddCartLastName(), 
						mSessionManager.getAddCartCity(), mSessionManager.getAddCartZip());	
			} else {
				MessageManager.showToast(getActivity(), mTATranslation.getTranslation("no_item", "No item").getValue());
			}
		} else if (v == mBtnModify) {
			((CartActivity)getActivity()).openCheckout();
		}
	}
	
	@Override
	protected void initComponents() {
		((BaseActivity)getActivity()).setNavTitle("R\u00e9capitulatif");
		// Initialize Components
		mBtnValidate = (Button)getView().findViewById(R.id.btn_validate);
		// addListener and setDynamicColor read these view fields, so they stay null until this
		// method has run.
		mBtnModify = (Button)getView().findViewById(R.id.btn_modify);
		mTvTitle = (TextView)getView().findViewById(R.id.tv_title);
		mTvTotalItem = (TextView)getView().findViewById(R.id.tv_total_item);
		mTvTotalShipping = (TextView)getView().findViewById(R.id.tv_total_shipping);
		mTvTotal = (TextView)getView().findViewById(R.id.tv_total);
		mTvName = (TextView)getView().findViewById(R.id.tv_name);
		mTvAddress = (TextView)getView().findViewById(R.id.tv_address);
		mTvCity = (TextView)getView().findViewById(R.id.tv_city);
		mTvCountry = (TextView)getView().findViewById(R.id.tv_country);
		mLvCartList = (ListView)getView().findViewById(R.id.list);
	}
	
	@Override
	protected void addListener() {
		mTATranslation = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		// Helpers are created here rather than in a constructor because they need the attached
		// activity.
		mTableAdapter = new StoreItemsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mPaypal = new PayPalManager(getActivity());
		
		// fill the components with data
		
		mBtnValidate.setText(mTATranslation.getTranslation("validate", "Validate").getValue());
		mBtnModify.setText(mTATranslation.getTranslation("modify", "Modify").getValue());
		mTvTitle.setText(mTATranslation.getTranslation("delivery_address", "Your Address").getValue());
		// Each label ends with ": " so that setTotal can append the amount directly.
		mSTotal = mTATranslation.getTranslation("total", "Total").getValue() + ": ";
		mSShippingTotal = mTATranslation.getTranslation("shipping_total", "Total Shipping").getValue() + ": ";
		mSItemTotal = mTATranslation.getTranslation("item_total", "Total Item").getValue() + ": ";
		
		// Integer.parseInt throws NumberFormatException if the config value is not an integer.
		appStoreType = Integer.parseInt(mTAConfigs.getConfig("AppStoreType", "10"));
		
		// The currency symbol goes after the amount, as in "Total: 12.50$".
		mSCurrency = mTAConfigs.getConfig("DeviseSigle", "$");
		
		mTvAddress.setText(mSessionManager.getAddCartAddress());
		// The zip code comes before the city, separated by a space.
		mTvCity.setText(mSessionManager.getAddCartZip() + " " + mSessionManager.getAddCartCity());
		mTvName.setText(mSessionManager.getAddCartFirstName() + " " + mSessionManager.getAddCartLastName());
		mTvCountry.setText(mCountry.getTitle());
		
		mTvAddress.setSelected(true);
		mTvCity.setSelected(true);
		mTvName.setSelected(true);
		mTvCountry.setSelected(true);
		
		// Add Listener
		mBtnValidate.setOnClickListener(this);
		mBtnModify.setOnClickListener(this);
		
		// Load Data
		loadData();
	}
	
	public void setTotal() {
		String totalItem = mSItemTotal;
		String totalShipping = mSShippingTotal;
		String total = mSTotal;
		
		// "0.00" always shows two decimals, so 12.5 prints as "12.50".
		DecimalFormat form = new DecimalFormat("0.00");
		
		if (mAdapter != null && mAdapter.getCount() > 0) {
			totalItem += form.format(mAdapter.getTotalItem()) + mSCurrency;
			totalShipping += form.format(mAdapter.getTotalShipping()) + mSCurrency;
			total += form.format(mAdapter.getTotal()) + mSCurrency;
		} else {
			// With no items each line reads "label: 0", with no decimals and no currency symbol.
			totalItem += "0";
			totalShipping += "0";
			total += "0";
		}
		
		mTvTotal.setText(total);
		mTvTotalItem.setText(totalItem);
		mTvTotalShipping.setText(totalShipping);
	}
	
	/**
	 * Index of the next adapter item to upload; reset to 0 after the order is created and
	 * incremented on each successful ADD_CART reply.
	 */
	private int circlePos;
	/**
	 * Sends one item per call and waits for its ADD_CART reply before sending the next, so uploads
	 * are strictly sequential. With 3 items, positions 0, 1 and 2 are sent, and when circlePos
	 * reaches 3 the payment step runs.
	 */
	private void circleAddCartItem() {
		if (circlePos < mAdapter.getCount()) {
			CartStoreItem nextCart = mAdapter.getItem(circlePos);
			mWSCart.addCartItem(orderID, nextCart.getID(), nextCart.getTitle(), nextCart.getPrice(), 
					nextCart.getShipFeed(), nextCart.getVat(), nextCart.getInventory(), 
					nextCart.getCount(), "fr");
		} else {
			boolean isPaypal = true;
			if (appStoreType == 11) {
				isPaypal = false;
			}
			
			if (isPaypal) {
				// A zero total skips PayPal and reports success at once.
				if (mAdapter.getTotal() > 0) {
					// The double total goes through its string form, so 19.9 becomes BigDecimal
					// "19.9". The same "DeviseSigle" config is passed as the PayPal currency, here
					// with "EUR" as its default.
					PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(""+mAdapter.getTotal()),
							mTAConfigs.getConfig("DeviseSigle", "EUR"), "Total", PayPalPayment.PAYMENT_INTENT_SALE);
					
					Intent intent = new Intent(getActivity(), PaymentActivity.class);
					
					intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
					
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				} else {
					Intent intent = new Intent("com.pribedor.placeapp.payment");
					intent.putExtra("order_number", cartOrderNumber);
					intent.putExtra("order_id", orderID);
					intent.putExtra("result", true);
					getActivity().sendBroadcast(intent);
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			} else {
				// With PayPal off the order is reported as successful without any payment step.
				Intent intent = new Intent("com.pribedor.placeapp.payment");
				intent.putExtra("order_number", cartOrderNumber);
				intent.putExtra("order_id", orderID);
				intent.putExtra("result", true);
				getActivity().sendBroadcast(intent);
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}
	
	/*****************************************************
	 * 				TA WS Controls Listener
	 ***************************************************/
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		
		// UI work is skipped while the fragment is being removed; an existing dialog is dismissed
		// before a new one is shown, so dialogs never stack.
		if (!isRemoving()) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			mDialog = new LoadingDialog(getActivity());
			mDialog.setCancelable(false);
			mDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		
		if (!isRemoving()) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			
			// The raw error text from the communicator is shown to the user as-is.
			MessageManager.showToast(getActivity(), "Error: " + error);
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		
		if (!isRemoving()) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			if (flag == WebServiceCommunicator.WebServiceFlag.CREATE_CART_COMMAND) {
				// The pair holds the order id first and the order number second. A parse failure
				// shows a toast and stops here, so no items are uploaded.
				IPair ipair = mWSCart.parseCreateCartCommand(response);
				try {
					orderID = Long.parseLong(ipair.getFirstItem().toString());
					cartOrderNumber = ipair.getSecondItem().toString();
				} catch (Exception e) {
					MessageManager.showToast(getActivity(), "Error");
					return;
				}
				
				// With an empty adapter the order is created but nothing further happens.
				if (mAdapter != null && mAdapter.getCount() > 0) {
					circlePos = 0;
					circleAddCartItem();
				}
			} else if (flag == WebServiceCommunicator.WebServiceFlag.ADD_CART) {
				// A failed item reply stops the chain at that item, and the user sees its title in
				// a toast.
				if (mWSCart.parseAddCommand(response)) {
					++circlePos;
					circleAddCartItem();
				} else {
					MessageManager.showToast(getActivity(), "Error: " + mAdapter.getItem(circlePos).getTitle());
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// Pending web-service work is cancelled and the reference dropped; a later Validate click
		// builds a new control.
		if (mWSCart != null) {
			mWSCart.cancel();
			mWSCart = null;
		}
		mPaypal.stopService();
		super.onDestroyView();
	}
}
