/*
 * Shows the result of validating a cart order with the server and colours the title. Callers set
 * the order number, order ID, payment status and PayPal return value through the setters.
 * addListener then creates the web-service control and session manager and calls loadData, which
 * sends one of two validation requests depending on status. Replies arrive through the listener
 * callbacks, which dismiss the loading dialog and pass success or failure to setResult to fill the
 * title text. onDestroyView cancels any pending request.
 */
package com.pribedor.placeapp.fragments.carts;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.CartWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

public class PaymentFragment extends BaseFragment implements WebServiceCommunicatorListener {
	private String cartOrderNumber;
	private long orderID;
	private String paypalReturn;
	/**
	 * When true, loadData takes the PayPal validation path, and on a successful reply this flag is
	 * also the result that gets shown.
	 */
	private boolean status;
	
	// Manager Objects
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslation;
	
	// WebServices
	private CartWSControl mWSCart;
	
	// Managers
	private SessionManager mSessionManager;
	
	// Components Objects
	private TextView mTvTitle;
	
	// Dialogs
	private LoadingDialog mDialog;
	
	/**************************************************************
	/*****************     Constructeurs        *******************
	/**************************************************************/
	
	
	public PaymentFragment(){

	}
	
	/**************************************************************
	/******************     Base Fragment            **************
	/**************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cart_payment, container, false);
	}
	
	/**
	 * This must be set before a successful reply arrives, since setResult puts this value into the
	 * success message.
	 */
	public void setCartOrderNumber(String cartCommandNumber) {
		this.cartOrderNumber = cartCommandNumber;
	}
	
	public void setStatus(boolean status) {
		this.status = status;
	}
	
	
	public void setOrderID(long orderID) {
		this.orderID = orderID;
	}
	
	public void setPaypalReturn(String paypalReturn) {
		this.paypalReturn = paypalReturn;
	}
	
	
	/**
	 * This reads orderID, status and paypalReturn, so the setters must run first. mWSCart and
	 * mSessionManager must already exist, which addListener ensures by creating them just before
	 * this call. A null PayPal return is sent as an empty string.
	 */
	public void loadData() {
		if (status) {
			mWSCart.validateCartCommand(orderID, paypalReturn != null ? paypalReturn : "", mSessionManager.getLanguage("fr"), "fr");
		} else {
			mWSCart.validateCartCommandNoPaypal(orderID, "deobiet");
		}
		
	}
	
	@SuppressLint("NewApi")
	private void setDynamicColor() {
		// The config holds hex digits without the hash, so "FF0000" becomes "#FF0000" and parses
		// to opaque red. A value parseColor cannot read makes it throw IllegalArgumentException.
		String color = mTAConfigs.getConfig("color_text");
		if (color != null) {
			int intColor = Color.parseColor("#"+color);
			mTvTitle.setTextColor(intColor);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// This requires mTvTitle to have been found by initComponents, because setDynamicColor
		// writes to it.
		setDynamicColor();
	}
	
	@Override
	protected void initComponents() {
		// Initialize Components
		mTvTitle = (TextView)getView().findViewById(R.id.tv_title);
	}
	
	@Override
	protected void addListener() {
		mTATranslation = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		
		// This fragment is passed as the listener, so the control's connection callbacks below
		// receive the replies.
		mWSCart = new CartWSControl(getActivity(), this);
		mSessionManager = new SessionManager(getActivity());
		loadData();
		
	}
	
	
	private void setResult(boolean status)  {
		if (status) {
			Translation tran = mTATranslation.getTranslation("order_ok");
			
			if (tran != null) {
				// The placeholder is swapped for the order number, so "Order [COL_ORDER]
				// confirmed" with number "A12" gives "Order A12 confirmed".
				mTvTitle.setText(tran.getValue().replace("[COL_ORDER]", cartOrderNumber));
			} else {
				mTvTitle.setText("Your command number " + cartOrderNumber + "\n" + "has been validated\n\n" + "You receive an email.");
			}
		} else {
			// The two-argument lookup supplies this fallback text when no "order_no_ok"
			// translation is stored.
			mTvTitle.setText(mTATranslation.getTranslation("order_no_ok", "Your order can't be validated").getValue());
		}
	}
	
	/*****************************************************
	 * 				TA WS Controls Listener
	 ***************************************************/
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		
		// Nothing is shown while the fragment is being removed. Any earlier dialog is dismissed
		// first so only one stays open, and it cannot be cancelled, so the user waits for the
		// reply.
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
			
			// Only a failed PayPal validation request updates the title here; an error on the
			// non-PayPal request leaves the title unchanged.
			if (flag == WebServiceCommunicator.WebServiceFlag.VALIDATE_CART_COMMAND) {
				setResult(false);
			}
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
			if (flag == WebServiceCommunicator.WebServiceFlag.VALIDATE_CART_COMMAND) {
				// A parsed value above zero counts as success, while zero or a negative value
				// shows the failure text. The stored cart is emptied only on this PayPal path.
				long result = mWSCart.parseValidateCommand(response);
				if (result > 0) {
					setResult(status);
					
					new StoreItemsTableAdapter(getActivity()).removeCart();
				} else {
					setResult(false);
				}
			} else if (flag == WebServiceCommunicator.WebServiceFlag.VALIDATE_CART_COMMAND_NO_PAYPAL) {
				// The same rule applies here (a parsed value above zero means success), but the
				// locally stored cart is kept.
				long result = mWSCart.parseValidateCommand(response);
				if (result > 0) {
					setResult(status);
				} else {
					setResult(false);
				}
			}
			
		}
	}
	
	@Override
	public void onDestroyView() {
		// Cancels any request still running before the view goes away, and clearing the field
		// makes a second pass through this check do nothing.
		if (mWSCart != null) {
			mWSCart.cancel();
			mWSCart = null;
		}
		super.onDestroyView();
	}
}
