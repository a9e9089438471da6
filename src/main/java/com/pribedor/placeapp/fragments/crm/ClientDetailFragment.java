/*
 * Shows one company's details and its contacts, with buttons to call, email or map the company.
 * newInstance stores the company in the arguments, and initComponents reads it back and binds the
 * views and translated labels. On every resume, loadData refills the fields, shows each action
 * button only when its value exists, and loads the company's contacts into the list. onClick
 * starts the dialer, mail or map intents. It also toggles the two headers so that at most one
 * panel, main data or contacts, is visible.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMCompanyContactAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.crm.CompanyCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.CompanyCategory;
import com.pribedor.placeapp.utils.Commons;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

public class ClientDetailFragment extends BaseFragment implements View.OnClickListener {

	private RecyclerView mListView;
	private CRMCompanyContactAdapter mAdapter;
	/**
	 * loadData shows each button only when the company has the matching value: phone for call,
	 * email for email, address for map.
	 */
	private View mBtnCall, mBtnEmail, mBtnMap;
	private TranslationsDataHelper mTATranslations;
	private Company mCompany;
	private CompanyCategory mCategory;
	private TextView mTvCompanyName, mTvCategory, mTvAddress, mMainDataHeader,
			mContactHeader;
	private View mMainDataLayout;

	/**
	 * The company also goes in the arguments, from which initComponents takes it back when the
	 * system recreates the fragment.
	 */
	public static ClientDetailFragment newInstance(Company company) {
		ClientDetailFragment fragment = new ClientDetailFragment();
		fragment.mCompany = company;
		Bundle args = new Bundle();
		args.putSerializable("company", company);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressLint("NewApi")
	protected void initComponents() {
		// Reads the company back from the arguments, so the fragment must be built through
		// newInstance; without arguments getArguments() returns null here.
		mCompany = (Company) getArguments().getSerializable("company");
		((CRMMainActivity) getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity())
				.getTranslation("crm_client_title", "Clients").getValue());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		// All lookups go through getView(), so this must run after onCreateView has returned the
		// inflated layout.
		mListView = (RecyclerView) getView().findViewById(R.id.listContact);
		mTvCompanyName = (TextView) getView().findViewById(R.id.tv_name);
		mTvCategory = (TextView) getView().findViewById(R.id.tv_category);
		mTvAddress = (TextView) getView().findViewById(R.id.tv_address);
		mBtnCall = getView().findViewById(R.id.btn_call);
		mBtnEmail = getView().findViewById(R.id.btn_email);
		mBtnMap = getView().findViewById(R.id.btn_map);

		mMainDataHeader = (TextView) getView().findViewById(
				R.id.tv_main_data_header);
		mMainDataLayout = getView().findViewById(R.id.main_data_layout);
		mContactHeader = (TextView) getView().findViewById(
				R.id.tv_contact_header);

		mMainDataHeader.setText(mTATranslations.getTranslation("crm_main",
				"Main datas").getValue());

		mContactHeader.setText(mTATranslations.getTranslation("crm_contacts",
				"Contacts").getValue());

		((TextView) getView().findViewById(R.id.tv_address_hint))
				.setText(mTATranslations.getTranslation("address", "Address")
						.getValue());
		((TextView) getView().findViewById(R.id.tv_category_hint))
				.setText(mTATranslations
						.getTranslation("category", "Category").getValue());

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false);

		// Auto-measure lets the list take the height of its rows instead of a fixed size.
		linearLayoutManager.setAutoMeasureEnabled(true);

		mListView.setLayoutManager(linearLayoutManager);
		
		// Starting state for the toggles in onClick: main data header selected, contact list
		// hidden.
		mMainDataHeader.setSelected(true);
		mListView.setVisibility(View.GONE);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the fields and contacts when the user comes back to
		// this screen.
		loadData();
	}

	/**
	 * Load initial data
	 */
	private void loadData() {
		// A category id of 0 skips the lookup; if the lookup finds nothing, mCategory is null and
		// the category name stored on the company is shown instead.
		if (mCompany.getCategoryId() != 0) {
			mCategory = CompanyCategoryTableAdapter.getInstance(
					IApplication.getInstance()).getCategoryById(
					mCompany.getCategoryId());
		}
		mTvCompanyName.setText(mCompany.getName());
		if (mCategory != null) {
			mTvCategory.setText(mCategory.getName());
		} else {
			mTvCategory.setText(mCompany.getCategoryName());
		}
		// Example: address "12 Main St", zip "75001", ville "Paris" gives "12 Main St" and a
		// second line "75001 Paris"; zip and town appear only when there is an address.
		if (TextUtils.isEmpty(mCompany.getAddress())) {
			mTvAddress.setText("");
		} else {
			mTvAddress.setText(mCompany.getAddress() + "\n" + mCompany.getZip()
					+ " " + mCompany.getVille());
		}

		// TextUtils.isEmpty treats null and "" alike, so a missing value hides the button.
		if (TextUtils.isEmpty(mCompany.getTel())) {
			mBtnCall.setVisibility(View.GONE);
		} else {
			mBtnCall.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(mCompany.getEmail())) {
			mBtnEmail.setVisibility(View.GONE);
		} else {
			mBtnEmail.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(mCompany.getAddress())) {
			mBtnMap.setVisibility(View.GONE);
		} else {
			mBtnMap.setVisibility(View.VISIBLE);
		}

		// Contacts are read by company id on the calling thread on each resume; the list stays
		// hidden until the contact header is selected.
		mAdapter = new CRMCompanyContactAdapter(
				getActivity(),
				ContactTableAdapter.getInstance(IApplication.getInstance())
						.getContactByCompanyId(mCompany.getId()));
		mListView.setAdapter(mAdapter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_crm_client_detail,
				container, false);
		return v;
	}

	@Override
	protected void addListener() {
		// Uses the views found in initComponents, so that must have run first; all five views
		// route to this fragment's onClick.
		mMainDataHeader.setOnClickListener(this);
		mContactHeader.setOnClickListener(this);
		mBtnMap.setOnClickListener(this);
		mBtnEmail.setOnClickListener(this);
		mBtnCall.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_map:
			try {
				// Example: address "12 Main St", ville "Paris" gives geo:0,0?q=12 Main St,Paris,
				// where q asks the map to search for that text rather than show the point 0,0.
				Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + mCompany.getAddress() + ","
						+ mCompany.getVille());
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				// Pinning the package makes startActivity throw when that maps app is missing,
				// which sends control to the catch block.
				mapIntent.setPackage("com.google.android.apps.maps");
				startActivity(mapIntent);
			} catch (Exception e) {
				// fall back to the maps web page with a route from the current location
				if(Commons.currentLocation != null) {
					// Example: a location of 48.85, 2.35 gives saddr=48.85,2.35&daddr=12 Main
					// St,Paris; with no known location nothing is opened.
					startActivity(new Intent(
							android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?saddr="
									+ Commons.currentLocation.latitude
									+ ","
									+ Commons.currentLocation.longitude
									+ "&daddr="
									+ mCompany.getAddress()
									+ "," + mCompany.getVille())));
				}
			}
			break;
		case R.id.btn_call:
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mCompany.getTel())));
			break;
		case R.id.btn_email:
			// fromParts encodes the address into the mailto URI, and ACTION_SENDTO offers only
			// apps that handle that scheme.
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", mCompany.getEmail(), null)));
			break;
		case R.id.tv_main_data_header:
			// Each header flips its own selected state. Selecting it shows its panel and deselects
			// the other header and hides that header's panel. Deselecting it only hides its own
			// panel, so both panels can be hidden at once.
			mMainDataHeader.setSelected(mMainDataHeader.isSelected()?false:true);
			if(mMainDataHeader.isSelected()){
				mMainDataLayout.setVisibility(View.VISIBLE);
				mContactHeader.setSelected(false);
				mListView.setVisibility(View.GONE);
			}else {
				mMainDataLayout.setVisibility(View.GONE);				
			}
			break;
		case R.id.tv_contact_header:
			mContactHeader.setSelected(mContactHeader.isSelected()?false:true);
			// Same as the main data case, with the two panels swapped.
			if(mContactHeader.isSelected()){
				mMainDataLayout.setVisibility(View.GONE);
				mMainDataHeader.setSelected(false);
				mListView.setVisibility(View.VISIBLE);
			}else {
				mListView.setVisibility(View.GONE);				
			}
			break;

		default:
			break;
		}
	}

}
