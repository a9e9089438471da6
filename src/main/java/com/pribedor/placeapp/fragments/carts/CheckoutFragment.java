/*
 * Collects a shipping address and contact details for the cart, checks them, saves them through
 * SessionManager and then opens ValidateFragment with the chosen Country. addListener creates the
 * helpers, sets the translated labels and alert texts, prefills the form from the session and
 * fills the country spinner. The countries come from the StoreCountriesTableAdapter cache for the
 * store found by getStoreId, or from a StoreWSControl request when the cache is empty. The request
 * callbacks show and dismiss a blocking LoadingDialog, and a GET_COUNTRY reply rewrites the cache
 * and fills the spinner. setDynamicColor reads mTAConfigs and the label views, so it needs
 * addListener and initComponents to have run first.
 */
package com.pribedor.placeapp.fragments.carts;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.StoreCountriesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CheckoutFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
	private Button mBtnValidate=null;
	private TextView mTvFirstName = null;
	private TextView mTvLastName = null;
	private TextView mTvAddress = null;
	private TextView mTvZip = null;
	private TextView mTvCity = null;
	private TextView mTvPhone = null;
	private TextView mTvEmail = null;
	
	/**
	 * Toast texts for each failed check, filled in addListener from translations with English
	 * defaults.
	 */
	private String mSAlertFistName = null;
	private String mSAlertLastName = null;
	private String mSAlertAddress = null;
	private String mSAlertCity = null;
	private String mSAlertPhone = null;
	private String mSAlertMail = null;
	private String mSAlertMailWrong = null;
	
	private String mSAlertCountry = null;
	
	private EditText mEdtFirstName = null;
	private EditText mEdtLastName = null;
	private EditText mEdtAddress = null;
	private EditText mEdtZip = null;
	private EditText mEdtCity = null;
	private EditText mEdtPhone = null;
	private EditText mEdtEmail = null;
	
	private Spinner mSpCountry = null;
	
	private TranslationsDataHelper mTATranslation;
	private ConfigsDataHelper mTAConfigs;
	private StoreCountriesTableAdapter mTAStoreCountries;
	
	private StoreWSControl mWSStores;
	
	private LoadingDialog mDialog;
	
    private SessionManager mSessionManager;

	/**
	 * Store key for both the country cache and the country request; it stays 0 when no configured
	 * store has type 10 or 11.
	 */
	private long storeID=0;

	/**
	 * Backs the spinner's adapter, so a spinner position is also an index into this list; onClick
	 * reads the selected Country from it.
	 */
	private ArrayList<Country> lstCountry;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cart_checkout, container, false);
		
		return view;
	}
	
	@SuppressLint("NewApi")
	private void setDynamicColor(){
		String mStrColor = null;
		int intColor = 0;
		
		mStrColor = mTAConfigs.getConfig("color_nav_text");
		// Config colours are stored without '#'; an unparsable value makes Color.parseColor throw
		// IllegalArgumentException.
		if(mStrColor != null) {
			intColor = Color.parseColor("#"+mStrColor);
			this.mBtnValidate.setTextColor(intColor);
		}
		
		mStrColor = mTAConfigs.getConfig("color_text");
		if(mStrColor != null){
			intColor = Color.parseColor("#"+mStrColor);
			this.mTvAddress.setTextColor(intColor);
			this.mTvCity.setTextColor(intColor);
			this.mTvEmail.setTextColor(intColor);
			this.mTvFirstName.setTextColor(intColor);
			this.mTvLastName.setTextColor(intColor);
			this.mTvPhone.setTextColor(intColor);
			this.mTvZip.setTextColor(intColor);
			
		}
		
		String mSFocused = mTAConfigs.getConfig("color_nav", null);
		String mSFocus = mTAConfigs.getConfig("color_active", null);					
		// The state-list background is applied only when both colours exist; setBackground needs
		// API 16, older devices use setBackgroundDrawable.
		if (mSFocused != null && mSFocus != null) { 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.mBtnValidate.setBackground(new IStateListDrawable(mSFocused, mSFocus));
    		} else {
    			this.mBtnValidate.setBackgroundDrawable(new IStateListDrawable(mSFocused, mSFocus));
    		}
	    }
	}
	
	// First configured store whose type is 10 or 11
	private long getStoreId() {
		// Scans slots 1 to 10 in order; with MagasinTypeId1=3 and MagasinTypeId2=10 it returns
		// StoreId2. A missing type reads as 1 and never matches, and a non-numeric value makes
		// parseInt throw.
		for (int i=1;i<=10;i++) {
			int magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId"+i, "1"));
			if (magasin == 10 || magasin == 11) {
				return Long.parseLong(mTAConfigs.getConfig("StoreId"+i, "0"));
			}
		}
		return 0;
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		setDynamicColor();
		
			
	}
	@Override
	public void onClick(View v) {
		if (v == mBtnValidate) {			
			// The country check comes first: the spinner needs a non-empty adapter and a
			// selection; then the first empty field among first name, last name, address, city and
			// phone is reported, and zip is never required.
			if (this.mSpCountry.getAdapter()!=null && this.mSpCountry.getAdapter().getCount()>0 && this.mSpCountry.getSelectedItemPosition() >= 0) {
				if (this.mEdtFirstName.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertFistName);
				} else if (this.mEdtLastName.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertLastName);
				} else if (this.mEdtAddress.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertAddress);
				} else if (this.mEdtCity.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertCity);
				} else if (this.mEdtPhone.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertPhone);
				} else {
					
					// validateEmail shows its own toast on failure, so nothing is saved and the
					// page does not change.
					if(validateEmail(this.mEdtEmail)) {
						// Saved values are read back by addListener the next time the form is
						// built, so the user does not retype them.
						mSessionManager.setAddCartEmail(this.mEdtEmail.getText().toString());						
						mSessionManager.setAddCartPhone(this.mEdtPhone.getText().toString());
						
						// The country is stored as a spinner position, so restoring it is only
						// correct while the country list keeps the same order.
						mSessionManager.setAddCartCountryPos(this.mSpCountry.getSelectedItemPosition());
						mSessionManager.setAddCartAddress(this.mEdtAddress.getText().toString());
						mSessionManager.setAddCartCity(this.mEdtCity.getText().toString());
						mSessionManager.setAddCartZip(this.mEdtZip.getText().toString());
						mSessionManager.setAddCartFirstName(this.mEdtFirstName.getText().toString());
						mSessionManager.setAddCartLastName(this.mEdtLastName.getText().toString());
						
						ValidateFragment mFrag = new ValidateFragment();
						mFrag.setCountry(lstCountry.get(this.mSpCountry.getSelectedItemPosition()));
						((BaseActivity) getActivity()).setNewPage(mFrag);
					}
						
				}
			} else {
				MessageManager.showToast(getActivity(), mSAlertCountry);
			}
			
		} 
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		// Any earlier dialog is closed first so that only one is ever held; it is not cancelable,
		// so it stays until onConnectionDone or onConnectionError.
		if (this.mDialog != null){
			this.mDialog.dismiss();
			this.mDialog = null;			
		}	
		this.mDialog = new LoadingDialog(getActivity());
		this.mDialog.setCancelable(false);
		this.mDialog.show();
	}
	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		// A failed request only closes the dialog; the spinner stays without an adapter, so
		// pressing Validate then shows the country alert.
		if (this.mDialog != null){
			this.mDialog.dismiss();
			this.mDialog = null;
		}
		
	}
	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		if (this.mDialog != null){
			this.mDialog.dismiss();
			this.mDialog = null;
		}
		// Only GET_COUNTRY replies are handled; other flags only close the dialog.
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_COUNTRY){			
			if(lstCountry != null){
				lstCountry = null;
			}			
			lstCountry = mWSStores.parseStoreCountries(response);			
			// The store's cached countries are cleared and rewritten in reply order, each with its
			// index, so a later cache read can refill the spinner without a request.
			this.mTAStoreCountries.clearStoreCountries(storeID);
			int i = 0;
			for (Country country : lstCountry) {
				this.mTAStoreCountries.addCountry(country,storeID,i);
				i++;
			}
			
			ArrayAdapter<Country> mAdapter = new ArrayAdapter<Country>(getActivity(), R.layout.spinner_item, lstCountry);
			mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			this.mSpCountry.setAdapter(mAdapter);
			// The selection is posted so it runs after the spinner has taken in its new adapter; a
			// saved position at or beyond the list size is not applied.
			this.mSpCountry.post(new Runnable() {
				@Override
				public void run() {					
					int pos = mSessionManager.getAddCartCountryPos();
					if (pos < mSpCountry.getCount()) {
						mSpCountry.setSelection(pos);
					}
				}
			});	
			
		}
	}
	
	@Override
	public void onDestroyView() {
		// Cancels any request in flight so its callbacks do not run against a destroyed view; the
		// field is nulled afterwards.
		if (this.mWSStores != null) {
			this.mWSStores.cancel();
			this.mWSStores = null;
		}
		super.onDestroyView();
	}
	public boolean validateEmail(EditText edt)
    {
    	// The text is trimmed, so an address surrounded by spaces still passes while one of only
    	// spaces counts as empty.
    	String mStr = edt.getText().toString().trim();
    	boolean isValid = false;
    	Pattern pt = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
    	
    	
    	// An empty address and a malformed one get different toasts; the result is true only when
    	// the pattern matches.
    	if (mStr.length() == 0) {
    		MessageManager.showToast(this.getActivity(), this.mSAlertMail);
		} else if (!pt.matcher(mStr).matches()) {
			MessageManager.showToast(this.getActivity(), this.mSAlertMailWrong);
    	} else {
    		isValid = true;
    	}
    	
    	return isValid;
    }

	@Override
	protected void initComponents() {
		// Only binds views; texts, helpers and listeners are set later in addListener.
		this.mBtnValidate = (Button) getView().findViewById(R.id.btn_validate);
		
		this.mTvFirstName = (TextView) getView().findViewById(R.id.tv_first_name);
		this.mTvLastName = (TextView) getView().findViewById(R.id.tv_last_name);
		this.mTvAddress = (TextView) getView().findViewById(R.id.tv_address);
		this.mTvZip = (TextView) getView().findViewById(R.id.tv_zip);
		this.mTvCity = (TextView) getView().findViewById(R.id.tv_city);
		this.mTvPhone = (TextView) getView().findViewById(R.id.tv_phone);
		this.mTvEmail = (TextView) getView().findViewById(R.id.tv_email);
		
		this.mEdtFirstName = (EditText) getView().findViewById(R.id.edt_first_name);
		this.mEdtLastName = (EditText) getView().findViewById(R.id.edt_last_name);
		this.mEdtAddress = (EditText) getView().findViewById(R.id.edt_address);
		this.mEdtZip = (EditText) getView().findViewById(R.id.edt_zip);
		this.mEdtCity = (EditText) getView().findViewById(R.id.edt_city);
		this.mEdtPhone = (EditText) getView().findViewById(R.id.edt_phone);
		this.mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		
		this.mSpCountry = (Spinner) getView().findViewById(R.id.spn_country);
		
	}

	@Override
	protected void addListener() {
		// All helpers are created here rather than in initComponents, so setDynamicColor and
		// onClick need this method to have run.
		this.mTATranslation = TranslationsDataHelper.getInstance(getActivity());
		this.mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		
		this.mTAStoreCountries = new StoreCountriesTableAdapter(getActivity());
		this.mWSStores = new StoreWSControl(getActivity(), this);
		
		mSessionManager = new SessionManager(getActivity());
		
		this.mBtnValidate.setText(mTATranslation.getTranslation("save_address", "Validate").getValue());
		this.mSpCountry.setPrompt(mTATranslation.getTranslation("your_country", "Country").getValue());
		this.mTvFirstName.setText(mTATranslation.getTranslation("your_firstname", "First name").getValue());
		this.mTvLastName.setText(mTATranslation.getTranslation("your_lastname", "Last name").getValue());
		this.mTvAddress.setText(mTATranslation.getTranslation("your_address", "Address").getValue());
		this.mTvZip.setText(mTATranslation.getTranslation("your_zip", "Zip").getValue());
		this.mTvCity.setText(mTATranslation.getTranslation("your_city", "City").getValue());
		this.mTvPhone.setText(mTATranslation.getTranslation("your_phone", "Phone").getValue());
		this.mTvEmail.setText(mTATranslation.getTranslation("your_email", "Email").getValue());
		
		this.mSAlertFistName = mTATranslation.getTranslation("alert_firstname", "Please input data!").getValue();
		this.mSAlertLastName = mTATranslation.getTranslation("alert_lastname", "Please input data!").getValue();
		this.mSAlertAddress = mTATranslation.getTranslation("alert_address", "Please input data!").getValue();
		this.mSAlertCity = mTATranslation.getTranslation("alert_city", "Please input the city name!").getValue();
		this.mSAlertPhone = mTATranslation.getTranslation("alert_phone", "Please input the phone number!").getValue();
		this.mSAlertMail = mTATranslation.getTranslation("alert_email", "Please input the email!").getValue();
		this.mSAlertMailWrong = mTATranslation.getTranslation("alert_email_format", "wrong email format").getValue();
		this.mSAlertCountry = mTATranslation.getTranslation("alert_country", "Please choose the country").getValue();
		
		// The cache is read with the same store id that a later GET_COUNTRY reply is written
		// under.
		storeID = getStoreId();
		lstCountry = this.mTAStoreCountries.getStoreCountries(storeID);
		
		if (lstCountry == null || lstCountry.isEmpty() || lstCountry.size() == 0) {			
			// An empty cache triggers the country request; the spinner is filled later in
			// onConnectionDone, and the language comes from SessionManager with "fr" given as its
			// argument.
			mWSStores.getCountries("YOUR_CLIENT_TOKEN", storeID, mSessionManager.getLanguage("fr"), "fr");
		} else {
			ArrayAdapter<Country> cityAdapter = new ArrayAdapter<Country>(getActivity(), R.layout.spinner_item, lstCountry);
			cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			this.mSpCountry.setAdapter(cityAdapter);
			// Same deferred restore as in onConnectionDone: the saved position is applied only
			// when it is below the spinner's item count.
			this.mSpCountry.post(new Runnable() {
				@Override
				public void run() {					
					int pos = mSessionManager.getAddCartCountryPos();
					if (pos < mSpCountry.getCount()) {
						mSpCountry.setSelection(pos);
					}
				}
			});	
		}
		
		// Form fields are refilled with the values onClick last saved to the session.
		this.mEdtEmail.setText(mSessionManager.getAddCartEmail());
		this.mEdtPhone.setText(mSessionManager.getAddCartPhone());
		this.mEdtAddress.setText(mSessionManager.getAddCartAddress());
		this.mEdtCity.setText(mSessionManager.getAddCartCity());
		this.mEdtZip.setText(mSessionManager.getAddCartZip());
		this.mEdtFirstName.setText(mSessionManager.getAddCartFirstName());
		this.mEdtLastName.setText(mSessionManager.getAddCartLastName());	
		
		mBtnValidate.setOnClickListener(this);
	}
}
