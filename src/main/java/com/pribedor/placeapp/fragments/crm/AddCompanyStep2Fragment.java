/*
 * Shows a form for adding a company and, optionally, one contact for it, and saves what is
 * entered. initComponents binds the views, loads the selectable lists from local tables,
 * translates hints, preselects defaults and copies the contact passed to newInstance, then starts
 * a background reverse-geocode that may fill in the address. The picker dialogs and the save
 * handler share the current-selection fields. On save, the form is validated and the company, plus
 * the contact when a first name is given, is written locally. A create task is sent if the network
 * is up, and the screen is closed without waiting for that task.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.CompanyCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.crm.CompanyOriginTableAdapter;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.UserCategoryTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.CreateCompanyTask;
import com.pribedor.placeapp.controls.ws.crm.CreateContactsTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.CompanyCategory;
import com.pribedor.placeapp.objects.crm.CompanyOrigin;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.objects.crm.UserCategory;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AddCompanyStep2Fragment extends BaseFragment implements View.OnClickListener, ApiListener {

	private Button mBtnSave;

	/**
	 * Gender, contact category, company category and origin get a null key listener in
	 * initComponents, so the keyboard cannot edit them and only the picker dialogs change their
	 * text.
	 */
	private EditText mEdtGender, mEdtFirstName, mEdtLastName, mEdtCategory, mEdtTel, mEdtTel2, mEdtEmail,
			mEdtNameCompany, mEdtAddress, mEdtZip, mEdtCity, mEdtCountry, mEdtCategoryCompany, mEdtOrigine;
	private View mBtnSelectGender, mBtnSelectCategory, mBtnSelectCategoryCom, mBtnSelectOrigine;

	/**
	 * Set only through newInstance and never saved to a Bundle; a fragment built with the bare
	 * constructor has it null, and loadData then leaves the contact fields blank.
	 */
	private Contact mTmpContact;
	/**
	 * Snapshots read once in initComponents; the picker dialogs list these and are not refreshed
	 * if the tables change later.
	 */
	private ArrayList<Company> mListCompany;
	private ArrayList<UserCategory> mListCategory;
	private ArrayList<CompanyCategory> mListCategoryCompany;
	private ArrayList<CompanyOrigin> mListOrigineCompany;

	/**
	 * Current picks, preset to each list's first entry by loadData and replaced by the dialogs;
	 * save reads their ids, and the dialogs use them to mark the checked row.
	 */
	private UserCategory mCurrentItemCategory;
	private CompanyCategory mCurrentItemCompanyCategory;
	private CompanyOrigin mCurrentItemCompanyOrigin;

	private LoadingDialog mDialog;
	private TranslationsDataHelper mTATranslations;

	/**
	 * The contact is stored straight on the instance rather than in arguments, so it reaches
	 * loadData only if this factory is used.
	 */
	public static AddCompanyStep2Fragment newInstance(Contact tmpContact) {
		AddCompanyStep2Fragment frag = new AddCompanyStep2Fragment();
		frag.mTmpContact = tmpContact;
		return frag;
	}

	/**
	 * Every lookup goes through getView(), so this needs the layout inflated by onCreateView to
	 * exist first.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		((CRMMainActivity) getActivity()).showCRMAction();
		((CRMMainActivity) getActivity())
				.setNavTitle(TranslationsDataHelper.getInstance(getActivity())
						.getTranslation("crm_contact_company", "Add company").getValue());

		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());

		mListCompany = CompanyTableAdapter.getInstance(IApplication.getInstance()).getAll();
		mListCategory = UserCategoryTableAdapter.getInstance(IApplication.getInstance()).getAll();
		mListCategoryCompany = CompanyCategoryTableAdapter.getInstance(IApplication.getInstance()).getAll();
		mListOrigineCompany = CompanyOriginTableAdapter.getInstance(IApplication.getInstance()).getAll();

		mBtnSave = (Button) getView().findViewById(R.id.btn_save);

		mEdtGender = (EditText) getView().findViewById(R.id.tv_gender);
		mEdtGender.setMovementMethod(null);
		mEdtGender.setKeyListener(null);

		mEdtFirstName = (EditText) getView().findViewById(R.id.edt_firstname);
		mEdtLastName = (EditText) getView().findViewById(R.id.edt_lastname);

		mEdtCategory = (EditText) getView().findViewById(R.id.edt_category);
		mEdtCategory.setMovementMethod(null);
		mEdtCategory.setKeyListener(null);
		mEdtTel = (EditText) getView().findViewById(R.id.edt_tel);
		mEdtTel2 = (EditText) getView().findViewById(R.id.edt_tel2);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);

		mEdtNameCompany = (EditText) getView().findViewById(R.id.edt_name_company);
		mEdtAddress = (EditText) getView().findViewById(R.id.edt_address);
		mEdtZip = (EditText) getView().findViewById(R.id.edt_zip);
		mEdtCity = (EditText) getView().findViewById(R.id.edt_city);
		mEdtCountry = (EditText) getView().findViewById(R.id.edt_country);
		mEdtCategoryCompany = (EditText) getView().findViewById(R.id.edt_category_company);
		mEdtCategoryCompany.setMovementMethod(null);
		mEdtCategoryCompany.setKeyListener(null);
		mEdtOrigine = (EditText) getView().findViewById(R.id.edt_origine);
		mEdtOrigine.setMovementMethod(null);
		mEdtOrigine.setKeyListener(null);

		mBtnSelectGender = getView().findViewById(R.id.layout_gender);
		mBtnSelectCategory = getView().findViewById(R.id.layout_category);
		mBtnSelectCategoryCom = getView().findViewById(R.id.layout_category_company);
		mBtnSelectOrigine = getView().findViewById(R.id.layout_origine);

		// Translation
		mEdtNameCompany.setHint(mTATranslations.getTranslation("company", mEdtNameCompany.getHint().toString())
				.getValue());
		mEdtAddress.setHint(mTATranslations.getTranslation("address", mEdtAddress.getHint().toString()).getValue());
		mEdtZip.setHint(mTATranslations.getTranslation("zip", mEdtZip.getHint().toString()).getValue());
		mEdtCity.setHint(mTATranslations.getTranslation("city", mEdtCity.getHint().toString()).getValue());
		mEdtCountry.setHint(mTATranslations.getTranslation("country", mEdtCountry.getHint().toString()).getValue());

		mEdtFirstName
				.setHint(mTATranslations.getTranslation("firstname", mEdtFirstName.getHint().toString()).getValue());
		mEdtLastName.setHint(mTATranslations.getTranslation("lastname", mEdtLastName.getHint().toString()).getValue());
		mEdtTel.setHint(mTATranslations.getTranslation("tel", mEdtTel.getHint().toString()).getValue());
		mEdtTel2.setHint(mTATranslations.getTranslation("mobile", mEdtTel2.getHint().toString()).getValue());
		mEdtEmail.setHint(mTATranslations.getTranslation("mail", mEdtEmail.getHint().toString()).getValue());
		mBtnSave.setText(mTATranslations.getTranslation("save", mBtnSave.getText().toString()).getValue());

		// loadData runs first, and the geocode result arrives later on the main thread, so it
		// overwrites whatever address, city and country are in those fields by then.
		loadData();

		getAddressFromLocation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_crm_add_company_step2, container, false);
		return v;
	}

	/**
	 * For each of the three lists, the entry at index 0 becomes both the shown text and the
	 * current pick; an empty or null list leaves the field blank and the pick null.
	 */
	private void loadData() {
		if (mListCategory != null && mListCategory.size() > 0) {
			mEdtCategory.setText(mListCategory.get(0).getName());
			mCurrentItemCategory = mListCategory.get(0);
		}

		if (mListCategoryCompany != null && mListCategoryCompany.size() > 0) {
			mEdtCategoryCompany.setText(mListCategoryCompany.get(0).getName());
			mCurrentItemCompanyCategory = mListCategoryCompany.get(0);
		}

		if (mListOrigineCompany != null && mListOrigineCompany.size() > 0) {
			mEdtOrigine.setText(mListOrigineCompany.get(0).getName());
			mCurrentItemCompanyOrigin = mListOrigineCompany.get(0);
		}

		// Null contact fields become "" so the EditTexts never show the text "null".
		if (mTmpContact != null) {
			mEdtFirstName.setText(mTmpContact.getFirstName() == null ? "" : mTmpContact.getFirstName());
			mEdtLastName.setText(mTmpContact.getLastName() == null ? "" : mTmpContact.getLastName());
			mEdtTel.setText(mTmpContact.getTel() == null ? "" : mTmpContact.getTel());
			mEdtTel2.setText(mTmpContact.getTel2() == null ? "" : mTmpContact.getTel2());
			mEdtEmail.setText(mTmpContact.getEmail() == null ? "" : mTmpContact.getEmail());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:

			// Email is optional; the format check runs only when something was typed, and a
			// failure breaks out before anything is saved.
			if (mEdtEmail.getText().toString().length() > 0) {
				if (!validateEmail(mEdtEmail)) {
					showToast(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
					break;
				}

			}

			// Checks run in order and stop at the first failing one, with the field's translated
			// hint put in place of [FIELD] in the message.
			if (mEdtNameCompany.getText().toString().length() == 0) {
				((BaseActivity) getActivity()).showAlert(mTATranslations
						.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue()
						.replace("[FIELD]", mEdtNameCompany.getHint()));
				break;
			}

			if (mEdtAddress.getText().toString().length() == 0) {
				((BaseActivity) getActivity()).showAlert(mTATranslations
						.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue()
						.replace("[FIELD]", mEdtAddress.getHint()));
				break;
			}

			if (mEdtAddress.getText().toString().length() == 0) {
				((BaseActivity) getActivity()).showAlert(mTATranslations
						.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue()
						.replace("[FIELD]", mEdtAddress.getHint()));
				break;
			}

			// A last name is required only once a first name is entered; a last name alone passes
			// and, with no first name, no contact is created.
			if (mEdtFirstName.getText().toString().length() > 0 && mEdtLastName.getText().toString().length() == 0) {
				((BaseActivity) getActivity()).showAlert(mTATranslations
						.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue()
						.replace("[FIELD]", mEdtLastName.getHint()));
				break;
			}

			Company c = new Company();
			c.setName(mEdtNameCompany.getText().toString());
			// These use the entries preselected in loadData; with an empty table the id is left unset.
			if (mCurrentItemCompanyCategory != null) c.setCategoryId(mCurrentItemCompanyCategory.getId());
			if (mCurrentItemCompanyOrigin != null) c.setOriginId(mCurrentItemCompanyOrigin.getId());
			c.setAddress(mEdtAddress.getText().toString());
			c.setVille(mEdtCity.getText().toString());
			c.setCountry(mEdtCountry.getText().toString());
			c.setZip(mEdtZip.getText().toString());

			// The company is stored locally before any network call, so it is kept even when
			// offline or when the later task fails.
			CompanyTableAdapter.getInstance(IApplication.getInstance()).addOrUpdate(c);
			// Exactly one task is started: with a first name, the contact task gets the contact
			// carrying the company via setCompany; otherwise the company task gets the company
			// alone.
			if (mEdtFirstName.getText().toString().length() > 0) {
				Contact cont = new Contact();
				// Only the exact text "Mr" maps to "M"; "Ms" and an empty gender field, the state
				// when no gender was picked, both map to "W".
				if (mEdtGender.getText().toString().equals("Mr")) {
					cont.setCilvilite("M");
				} else {
					cont.setCilvilite("W");
				}

				cont.setFirstName(mEdtFirstName.getText().toString());
				cont.setLastName(mEdtLastName.getText().toString());

				// With an empty user category table no category is preselected and the id is left unset.
				if (mCurrentItemCategory != null) cont.setUserCategoryId(mCurrentItemCategory.getId());
				cont.setTel(mEdtTel.getText().toString());
				cont.setTel2(mEdtTel2.getText().toString());
				cont.setEmail(mEdtEmail.getText().toString());

				cont.setCompany(c);
				ContactTableAdapter.getInstance(IApplication.getInstance()).addOrUpdate(cont);

				// The tasks get a null listener, so no result reaches this fragment, and its
				// ApiListener callbacks are empty anyway.
				if (Utils.isNetworkConnected(getActivity())) {
					new CreateContactsTask(getActivity(), null, SharedPreferenceHelper.getInstance(getActivity())
							.getCRMUserId(), Arrays.asList(cont)).execute();
				}

			} else {
				if (Utils.isNetworkConnected(getActivity())) {
					new CreateCompanyTask(getActivity(), null, SharedPreferenceHelper.getInstance(getActivity())
							.getCRMUserId(), c).execute();
				}
			}

			// The screen closes right after the tasks are started; nothing waits for their result.
			getActivity().onBackPressed();

			break;

		// Both company pickers share one dialog method; whichever list argument is non-null
		// selects the mode.
		case R.id.layout_category_company:
			showCompanyCustomDialog(mListCategoryCompany, null);
			break;

		case R.id.layout_origine:
			showCompanyCustomDialog(null, mListOrigineCompany);
			break;

		// A null category list switches showCustomDialog to the fixed Mr/Ms gender choice.
		case R.id.layout_gender:
			showCustomDialog(null, null);
			break;
		case R.id.layout_category:
			showCustomDialog(null, mListCategory);
			break;
		case R.id.layout_company:
			showCustomDialog(mListCompany, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Only save and the four picker rows are wired here; onClick handles any other id by falling
	 * to the default case.
	 */
	@Override
	protected void addListener() {
		mBtnSave.setOnClickListener(this);
		mBtnSelectGender.setOnClickListener(this);
		mBtnSelectCategory.setOnClickListener(this);
		mBtnSelectCategoryCom.setOnClickListener(this);
		mBtnSelectOrigine.setOnClickListener(this);

	}

	/**
	 * The dialog mode comes from listCategory alone: non-null shows contact categories, and null
	 * shows the gender choices.
	 */
	private void showCustomDialog(ArrayList<Company> listCompany, final ArrayList<UserCategory> listCategory) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice);

		// The checked row defaults to 0 and moves to the entry whose id equals the current pick.
		// For example, if the current category has id 7 and is third in the list, index 2 is
		// checked.
		int selectedItemIndex = 0;

		if (listCategory != null) {
			for (int i = 0; i < listCategory.size(); i++) {
				UserCategory cat = listCategory.get(i);
				arrayAdapter.add(cat.getName());
				if (mCurrentItemCategory != null && mCurrentItemCategory.getId() == cat.getId()) {
					selectedItemIndex = i;
				}
			}
		} else {
			// Gender has only two fixed options; index 1 is preselected only when the field
			// already reads "Ms", so an empty field starts on "Mr".
			arrayAdapter.add("Mr");
			arrayAdapter.add("Ms");
			if (mEdtGender.getText().toString().equals("Ms")) {
				selectedItemIndex = 1;
			}
		}

		// Adapter rows are added in list order, so the clicked index `which` maps directly back
		// into listCategory.
		builderSingle.setSingleChoiceItems(arrayAdapter, selectedItemIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);
				if (listCategory != null) {
					mEdtCategory.setText(strName);
					mCurrentItemCategory = listCategory.get(which);

				} else
					mEdtGender.setText(strName);
				dialog.dismiss();
			}
		});
		builderSingle.show();
	}

	/**
	 * If both lists are null the dialog opens with no rows. Its click handler treats a null
	 * category list as origin mode.
	 */
	private void showCompanyCustomDialog(final ArrayList<CompanyCategory> listCompanyCategory,
			final ArrayList<CompanyOrigin> listOrigin) {

		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice);

		int selectedItemIndex = 0;

		// Category is checked before origin, so category mode wins if both lists were passed.
		if (listCompanyCategory != null) {
			for (int i = 0; i < listCompanyCategory.size(); i++) {
				CompanyCategory cat = listCompanyCategory.get(i);
				arrayAdapter.add(cat.getName());
				if (mCurrentItemCompanyCategory != null && mCurrentItemCompanyCategory.getId() == cat.getId()) {
					selectedItemIndex = i;
				}
			}
		} else if (listOrigin != null) {
			for (int i = 0; i < listOrigin.size(); i++) {
				CompanyOrigin cat = listOrigin.get(i);
				arrayAdapter.add(cat.getName());
				if (mCurrentItemCompanyOrigin != null && mCurrentItemCompanyOrigin.getId() == cat.getId()) {
					selectedItemIndex = i;
				}
			}
		}

		// Row positions match list positions, so `which` picks the same entry from the list that
		// filled the adapter.
		builderSingle.setSingleChoiceItems(arrayAdapter, selectedItemIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = arrayAdapter.getItem(which);
				if (listCompanyCategory != null) {
					mEdtCategoryCompany.setText(strName);
					mCurrentItemCompanyCategory = listCompanyCategory.get(which);
				} else {
					mEdtOrigine.setText(strName);
					mCurrentItemCompanyOrigin = listOrigin.get(which);

				}
				dialog.dismiss();
			}
		});
		builderSingle.show();

	}

	/**
	 * Empty callbacks; the tasks started in onClick are given a null listener instead of this
	 * fragment.
	 */
	@Override
	public void onConnectionOpen(BaseTask task) {

	}

	@Override
	public void onConnectionSuccess(BaseTask task, Object result) {

	}

	@Override
	public void onConnectionError(BaseTask task, Exception error) {

	}

	/**
	 * Uses the platform's EMAIL_ADDRESS pattern; matches() requires the whole text to fit it, so
	 * an address with surrounding spaces fails.
	 */
	public boolean validateEmail(EditText edt) {
		return android.util.Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches();
	}

	// Prefills address, city and country from the current location, if there is one yet
	private void getAddressFromLocation() {
		// Reads the shared location once; if none is known yet, the address fields are left as
		// loadData set them and no lookup runs later.
		final LatLng location = Commons.currentLocation;
		if (location == null) {
			return;
		}
		final Geocoder geocoder;

		// getFromLocation may block on network lookups, so it runs off the main thread. IO failures
		// and out-of-range coordinates are ignored, leaving the fields empty.
		geocoder = new Geocoder(getActivity(), Locale.getDefault());
		new AsyncTask<Void, Void, List<Address>>() {
			@Override
			protected List<Address> doInBackground(Void... params) {
				try {
					// Only one result is requested.
					return geocoder.getFromLocation(location.latitude, location.longitude, 1);
				} catch (IOException e) {
				} catch (IllegalArgumentException e) {

				}
				return null;
			}

			@Override
			protected void onPostExecute(List<Address> addresses) {
				String address, city, state, country;
				// A null result, from a caught exception, or an empty result leaves the fields
				// untouched.
				if (addresses == null || addresses.size() == 0) {
					return;
				}
				// Only the first line of the first address is used, with the sub-admin area
				// appended when present.
				address = addresses.get(0).getAddressLine(0);
				city = addresses.get(0).getSubAdminArea();
				state = addresses.get(0).getAdminArea();
				country = addresses.get(0).getCountryName();

				// For example, address line "1 Main St" with sub-admin area "Springfield" gives "1
				// Main St, Springfield"; a null area gives just "1 Main St".
				mEdtAddress.setText(address + (city == null ? "" : ", " + city));
				// The city field receives the admin area rather than the sub-admin area, and a
				// null value clears the field.
				mEdtCity.setText(state);
				mEdtCountry.setText(country);
			}
		}.execute();
	}
}
