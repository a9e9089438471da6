/*
 * Second step of adding a CRM contact: a form, optionally pre-filled from the Contact given to
 * newInstance. Its save button validates the input and writes a new Contact to the local contact
 * table. When the network is connected, it also sends the contact with CreateContactTask.
 * initComponents loads the company and category lists from local tables, and loadData preselects
 * the activity's current company (else the first company) and the first category. The gender,
 * company and category fields cannot be typed into; the single-choice dialog in showCustomDialog
 * sets them and the matching mCurrentItem field. After saving, the fragment closes itself through
 * onBackPressed.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.UserCategoryTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.CreateContactTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Company;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.objects.crm.UserCategory;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class AddContactStep2Fragment extends BaseFragment implements View.OnClickListener, ApiListener{
	private TranslationsDataHelper mTATranslations;
	
	private Button mBtnSave;
	private EditText mEdtFirstName, mEdtLastName, mEdtCompany, mEdtEmail, mEdtCategory, mEdtTel, mEdtTel2, mEdtGender;
	private View mBtnSelectCompany, mBtnSelectCategory, mBtnSelectGender;
	
	private ArrayList<Company> mListCompany;
	private ArrayList<UserCategory> mListCategory;
	
	/**
	 * Sent with the saved contact; each stays null when nothing could be preselected and the user
	 * chose nothing in the dialog.
	 */
	private Company mCurrentItemCompany;
	private UserCategory mCurrentItemCategory;
	
	private LoadingDialog mDialog;
	
	/**
	 * Pre-fill data from the first step, or null for manual entry; newInstance sets it directly on
	 * the field rather than through fragment arguments.
	 */
	private Contact mTmpContact;
	
	public static AddContactStep2Fragment newInstance(
			Contact tmpContact) {
		AddContactStep2Fragment fragment = new AddContactStep2Fragment();
		fragment.mTmpContact = tmpContact;
		return fragment;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void initComponents(){
		((CRMMainActivity)getActivity()).showCRMAction();

		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		
		// Translations come from the application-wide instance rather than the activity.
		mTATranslations = TranslationsDataHelper.getInstance(IApplication.getInstance());
		
		mListCompany = CompanyTableAdapter.getInstance(IApplication.getInstance()).getAll();
		mListCategory = UserCategoryTableAdapter.getInstance(IApplication.getInstance()).getAll();
		
		mCurrentItemCompany = ((CRMMainActivity)getActivity()).getCrtCompany();
		
		mBtnSave = (Button) getView().findViewById(R.id.btn_save);
		
		mEdtGender = (EditText) getView().findViewById(R.id.tv_gender);
		// With no key listener the field cannot be typed into, so gender changes only through the
		// dialog opened from layout_gender.
		mEdtGender.setMovementMethod(null);
		mEdtGender.setKeyListener(null);
		mEdtFirstName = (EditText) getView().findViewById(R.id.edt_firstname);
		mEdtLastName = (EditText) getView().findViewById(R.id.edt_lastname);
		mEdtCompany = (EditText) getView().findViewById(R.id.edt_company);
		mEdtCompany.setMovementMethod(null);
		mEdtCompany.setKeyListener(null);
		mEdtCategory = (EditText) getView().findViewById(R.id.edt_category);
		mEdtCategory.setMovementMethod(null);
		mEdtCategory.setKeyListener(null);
		mEdtTel = (EditText) getView().findViewById(R.id.edt_tel);
		mEdtTel2 = (EditText) getView().findViewById(R.id.edt_tel2);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		
		mBtnSelectGender = getView().findViewById(R.id.layout_gender);
		mBtnSelectCompany = getView().findViewById(R.id.layout_company);
		mBtnSelectCategory = getView().findViewById(R.id.layout_category);

		// Hints are translated with the layout hint as fallback, and the save checks later insert
		// these hints into their compulsory-field alerts.
		mEdtFirstName.setHint(mTATranslations.getTranslation("firstname", mEdtFirstName.getHint().toString()).getValue());
		mEdtLastName.setHint(mTATranslations.getTranslation("lastname", mEdtLastName.getHint().toString()).getValue());
		mEdtTel.setHint(mTATranslations.getTranslation("tel", mEdtTel.getHint().toString()).getValue());
		mEdtTel2.setHint(mTATranslations.getTranslation("mobile", mEdtTel2.getHint().toString()).getValue());
		mEdtEmail.setHint(mTATranslations.getTranslation("mail", mEdtEmail.getHint().toString()).getValue());

		mBtnSave.setText(mTATranslations.getTranslation("save", mBtnSave.getText().toString()).getValue());
		
		// Runs last because it needs the lists loaded and the views found above.
		loadData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_crm_add_contact_step2, container, false);
		return v;
	}
	
	private void loadData() {
		// The activity's current company takes priority; the first stored company is used only
		// when there is none, and with neither the company stays null.
		if (mCurrentItemCompany != null) {
			mEdtCompany.setText(mCurrentItemCompany.getName());			
		} else if (mListCompany != null && mListCompany.size() > 0) {
			mEdtCompany.setText(mListCompany.get(0).getName());
			mCurrentItemCompany = mListCompany.get(0);
		}
		
		// The first category is preselected; with no categories mCurrentItemCategory stays null
		// and the contact is saved with no category.
		if (mListCategory != null && mListCategory.size() > 0) {
			mEdtCategory.setText(mListCategory.get(0).getName());
			mCurrentItemCategory = mListCategory.get(0);
		}
		
		// Only the name, phone and email values are copied into the form, and null values become
		// empty text.
		if (mTmpContact != null) {
			mEdtFirstName.setText(mTmpContact.getFirstName() == null ? "" : mTmpContact.getFirstName());
			mEdtLastName.setText(mTmpContact.getLastName() == null ? "" : mTmpContact.getLastName());
			mEdtTel.setText(mTmpContact.getTel() == null ? "" : mTmpContact.getTel());
			mEdtTel2.setText(mTmpContact.getTel2() == null ? "" : mTmpContact.getTel2());
			mEdtEmail.setText(mTmpContact.getEmail() == null ? "" : mTmpContact.getEmail());
		}
	}

	@Override
	public void onDestroyView() {
		((CRMMainActivity)getActivity()).showCRMAction();
		((CRMMainActivity)getActivity()).hideKeyboard();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Checks stop at the first failure: a non-empty email must match
			// Patterns.EMAIL_ADDRESS, while an empty one passes. Then the first and last names
			// must be non-empty, and the alert replaces [FIELD] with that field's hint.
			if (mEdtEmail.getText().toString().length() > 0 && !validateEmail(mEdtEmail)) {
				showToast(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
			} else if (mEdtFirstName.getText().toString().length() == 0) {
				((BaseActivity)getActivity()).showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtFirstName.getHint()));
			} else if (mEdtLastName.getText().toString().length() == 0) {
				((BaseActivity)getActivity()).showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]!").getValue().replace("[FIELD]", mEdtLastName.getHint()));
			} else {
				Contact contact = new Contact();
				// Any gender text other than exactly "Mr" is stored as "W", including empty text
				// when the dialog was never used.
				if (mEdtGender.getText().toString().equals("Mr"))
					contact.setCilvilite("M");
				else
					contact.setCilvilite("W");
				contact.setFirstName(mEdtFirstName.getText().toString());
				contact.setLastName(mEdtLastName.getText().toString());
				contact.setCompany(mCurrentItemCompany);
				if (mCurrentItemCategory != null)
					contact.setUserCategoryId(mCurrentItemCategory.getId());
				contact.setTel(mEdtTel.getText().toString());
				contact.setTel2(mEdtTel2.getText().toString());
				contact.setEmail(mEdtEmail.getText().toString());

				// The contact is always written locally first; the upload starts only when a
				// network is connected, and offline no upload is started here.
				ContactTableAdapter.getInstance(IApplication.getInstance()).addOrUpdate(contact);
		        if (Utils.isNetworkConnected(getActivity())){
		        	new CreateContactTask(getActivity(), null, SharedPreferenceHelper.getInstance(getActivity()).getCRMUserId(), contact).execute();
				}
		        
				// Going back pops this step, and onDestroyView then shows the CRM action and hides
				// the keyboard.
				getActivity().onBackPressed();
			}
			break;
		case R.id.layout_gender:
			// Passing two nulls selects the fixed gender choice in showCustomDialog.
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

	@Override
	protected void addListener() {
		mBtnSave.setOnClickListener(this);
		mBtnSelectGender.setOnClickListener(this);
		mBtnSelectCompany.setOnClickListener(this);
		mBtnSelectCategory.setOnClickListener(this);
	}
	
	/**
	 * The non-null list picks the dialog mode: companies first, then categories, else the fixed
	 * Mr/Ms choice. The checked row matches the current selection by id, or "Ms" for gender, and
	 * row 0 is used when nothing matches. For example, with company ids 4, 7, 9 and current id 7,
	 * row 1 is checked.
	 */
	private void showCustomDialog(final ArrayList<Company> listCompany, final ArrayList<UserCategory> listCategory) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice);
		int selectedItemIndex = 0;
		if (listCompany != null) {
			for (int i = 0; i < listCompany.size(); i++) {
				Company company = listCompany.get(i);
				arrayAdapter.add(company.getName());
				if (mCurrentItemCompany != null && mCurrentItemCompany.getId() == company.getId()) {
					selectedItemIndex = i;
				}
			}
		} else if (listCategory != null) {
			for (int i = 0; i < listCategory.size(); i++) {
				UserCategory userCategory = listCategory.get(i);
				arrayAdapter.add(userCategory.getName());
				if (mCurrentItemCategory != null && mCurrentItemCategory.getId() == userCategory.getId()) {
					selectedItemIndex = i;
				}
			}
		} else {
			arrayAdapter.add("Mr");
			arrayAdapter.add("Ms");
			if (mEdtGender.getText().toString().equals("Ms"))
				selectedItemIndex = 1;
		}

		builderSingle.setSingleChoiceItems(arrayAdapter, selectedItemIndex, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // The adapter was filled in list order, so which indexes both the adapter and the
		        // list passed in.
		        String strName = arrayAdapter.getItem(which);
		        if (listCompany != null) {
		        	mEdtCompany.setText(strName);
		        	mCurrentItemCompany = listCompany.get(which);
		        } else if (listCategory != null) {
		        	mEdtCategory.setText(strName);
		        	mCurrentItemCategory = listCategory.get(which);
		        } else {
		        	mEdtGender.setText(strName);
		        }
		        dialog.dismiss();
		    }
		});
		builderSingle.show();
	}
	
	public boolean validateEmail(EditText edt) {
	    return Patterns.EMAIL_ADDRESS.matcher(edt.getText()
	            .toString()).matches();
	}

	/**
	 * The three ApiListener callbacks are empty, so connection events passed to this fragment
	 * change nothing.
	 */
	@Override
    public void onConnectionOpen(BaseTask task) {
		
    }

	@Override
	public void onConnectionSuccess(BaseTask task, Object data) {
		
	}

	@Override
	public void onConnectionError(BaseTask task, Exception exception) {
		
	}
}
