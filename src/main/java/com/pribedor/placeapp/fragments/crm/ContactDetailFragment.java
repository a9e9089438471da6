/*
 * Shows one contact's name, company, function and company address. It offers buttons to call
 * either number, text the second number or send an email. newInstance stores the contact in the
 * arguments, and initComponents reads it back and finds the views. On each resume, loadData
 * refills the text and shows each button only when its value is filled. onClick turns each button
 * into a dial, SMS or mail intent.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMCompanyContactAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

public class ContactDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private CRMCompanyContactAdapter mAdapter;
	/**
	 * loadData sets these by which fields are filled: call by tel, call2 and message by tel2,
	 * email by email.
	 */
	private View mBtnCall, mBtnCall2, mBtnMessage, mBtnEmail, mBtnMap;
	private TranslationsDataHelper mTATranslations;
	private Contact mContact;
	private TextView mTvName, mTvCategory, mTvAddress, mTvZip, mTvCompanyName;
	
	/**
	 * As in the client detail, the contact also goes in the arguments, from which initComponents
	 * takes it back when the system recreates the fragment.
	 */
	public static ContactDetailFragment newInstance(Contact contact) {
		ContactDetailFragment fragment = new ContactDetailFragment();
		fragment.mContact = contact;
		Bundle args = new Bundle();
		args.putSerializable("contact", contact);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressLint("NewApi")
	protected void initComponents() {
		mContact = (Contact) getArguments().getSerializable("contact");
		((CRMMainActivity) getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity())
				.getTranslation("crm_contact_title", "Contacts").getValue());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		
		// All lookups go through getView(), so this must run after onCreateView has returned the
		// inflated layout.
		mTvName = (TextView) getView().findViewById(R.id.tv_name);
		mTvCompanyName = (TextView) getView().findViewById(R.id.tv_company_name);
		mTvCategory = (TextView) getView().findViewById(R.id.tv_category);
		mTvAddress = (TextView) getView().findViewById(R.id.tv_address);
		mTvZip = (TextView) getView().findViewById(R.id.tv_zip);
		mBtnCall = getView().findViewById(R.id.btn_call);
		mBtnCall2 = getView().findViewById(R.id.btn_call2);
		mBtnMessage = getView().findViewById(R.id.btn_message);
		mBtnEmail = getView().findViewById(R.id.btn_email);
		mBtnMap = getView().findViewById(R.id.btn_map);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fields are refilled from the stored contact on every resume; the contact is not read
		// again from the database here.
		loadData();
	}

	/**
	 * Load initial data
	 */
	private void loadData() {
		// Example: first name "Ana", last name "Lee" gives "Ana Lee".
		mTvName.setText(mContact.getFirstName() + " " + mContact.getLastName());
		mTvAddress.setText(TextUtils.isEmpty(mContact.getCompanyAddress()) ? ""
				: mContact.getCompanyAddress());
		// Empty parts become "", so zip "75001" with no town gives "75001 ", and both empty give a
		// single space.
		mTvZip.setText((TextUtils.isEmpty(mContact.getCompanyZip()) ? ""
				: mContact.getCompanyZip())
				+ " "
				+ (TextUtils.isEmpty(mContact.getCompanyVille()) ? ""
						: mContact.getCompanyVille()));
		// The name of the linked company object takes priority over the company name copied onto
		// the contact.
		if(mContact.getCompany() != null){
			mTvCompanyName.setText(mContact.getCompany().getName());
		}else {
			mTvCompanyName.setText(mContact.getCompanyName());
		}
		// The category view holds the contact's function name.
		mTvCategory.setText(mContact.getFunctionName());

		if (TextUtils.isEmpty(mContact.getTel())) {
			mBtnCall.setVisibility(View.GONE);
		} else {
			mBtnCall.setVisibility(View.VISIBLE);
		}
		// The second number drives both the second call button and the SMS button, because onClick
		// uses tel2 for both.
		if (TextUtils.isEmpty(mContact.getTel2())) {
			mBtnCall2.setVisibility(View.GONE);
			mBtnMessage.setVisibility(View.GONE);
		} else {
			mBtnCall2.setVisibility(View.VISIBLE);
			mBtnMessage.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(mContact.getEmail())) {
			mBtnEmail.setVisibility(View.GONE);
		} else {
			mBtnEmail.setVisibility(View.VISIBLE);
		}
		mBtnMap.setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_crm_contact_detail,
				container, false);
		return v;
	}

	@Override
	protected void addListener() {
		// Uses the views found in initComponents, so that must have run first.
		mBtnMap.setOnClickListener(this);
		mBtnCall2.setOnClickListener(this);
		mBtnMessage.setOnClickListener(this);
		mBtnEmail.setOnClickListener(this);
		mBtnCall.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_call:
			// Both call buttons use ACTION_DIAL, which fills in the dialer without placing the
			// call; btn_call dials tel and btn_call2 dials tel2.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mContact.getTel())));
			break;
		case R.id.btn_message:
			// smsto with ACTION_SENDTO opens a messaging app addressed to the second number.
			startActivity(new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:" + mContact.getTel2())));
			break;
		case R.id.btn_email:
			// fromParts encodes the email address into the mailto URI, and ACTION_SENDTO offers
			// only apps that handle that scheme.
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", mContact.getEmail(), null)));
			break;
		case R.id.btn_call2:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mContact.getTel2())));
			break;
		default:
			break;
		}
	}
	

}
