/*
 * Offers three ways to begin a new CRM contact: scanning a code, picking a device contact, or
 * entering one by hand. Each path ends by pushing AddContactStep2Fragment into the CRM activity's
 * main frame. That fragment gets a Contact built here, or null for manual entry. Results come back
 * through onActivityResult under request code 1001 (scanner) or 1002 (contact picker). Code 1000
 * is the READ_CONTACTS request, and granting it reopens the picker. addListener relies on the
 * buttons found in initComponents, and every lifecycle method except onCreateView casts the
 * activity to CRMMainActivity, so the fragment must be hosted by one.
 */
package com.pribedor.placeapp.fragments.crm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

public class AddContactStep1Fragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Fetched once in initComponents and reused later by the alert shown when a scan cannot be
	 * parsed.
	 */
	private TranslationsDataHelper mTATranslations;
	
	private Button mBtnScan, mBtnImport, mBtnCreate;
	
	@SuppressLint("NewApi")
	@Override
	protected void initComponents(){
		((CRMMainActivity)getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("add_contact", "Add Contact").getValue());
		((CRMMainActivity)getActivity()).hideCRMAction();

		mTATranslations = TranslationsDataHelper.getInstance(getActivity());

		mBtnScan = (Button) getView().findViewById(R.id.btn_scan);
		mBtnImport = (Button) getView().findViewById(R.id.btn_import);
		mBtnCreate = (Button) getView().findViewById(R.id.btn_create);
		// Each button passes its layout text as the fallback, so a missing translation key keeps
		// the original label.
		mBtnScan.setText(mTATranslations.getTranslation("scan", mBtnScan.getText().toString()).getValue());
		mBtnImport.setText(mTATranslations.getTranslation("import_contact", mBtnImport.getText().toString()).getValue());
		mBtnCreate.setText(mTATranslations.getTranslation("crm_create", mBtnCreate.getText().toString()).getValue());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only inflates the layout; views are looked up later through getView() in initComponents,
		// which needs this view to exist first.
		View v = inflater.inflate(R.layout.fragment_crm_add_contact_step1, container, false);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan:
		    Intent intent = new Intent(getActivity(), ScannerActivity.class);
	        // The scan result comes back to onActivityResult under request code 1001, with the
	        // scanned text in the "data" extra.
	        intent.putExtra("mode", 1);
	        startActivityForResult(intent, 1001);
			break;
		// Manual entry passes null, so the second step opens with empty name, phone and email
		// fields.
		case R.id.btn_create:
			((CRMMainActivity)getActivity()).addFragment(AddContactStep2Fragment.newInstance(null), R.id.frame_main,
					R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out, R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
			break;
		case R.id.btn_import:
			// When READ_CONTACTS is missing, the picker is not opened; the permission is requested
			// under code 1000 and the picker opens from onRequestPermissionsResult once granted.
			if (ContextCompat.checkSelfPermission(getActivity(),
	                Manifest.permission.READ_CONTACTS)
	                == PackageManager.PERMISSION_GRANTED) {
				Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(pickContactIntent, 1002);
			} else {
				ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_CONTACTS},
                        1000);
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        // Only code 1000 is handled; an empty or denied grant result leaves the screen unchanged
        // with no message.
        switch (requestCode) {
            case 1000:{
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    				startActivityForResult(pickContactIntent, 1002);
                } 
                break;
            }
        }
    }
	
	public boolean validateEmail(EditText edt) {
	    return Patterns.EMAIL_ADDRESS.matcher(edt.getText()
	            .toString()).matches();
	}

	@Override
	protected void addListener() {
		mBtnScan.setOnClickListener(this);
		mBtnImport.setOnClickListener(this);
		mBtnCreate.setOnClickListener(this);
	}
	
	/**
	 * Restores the CRM action that initComponents hid, before the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		((CRMMainActivity)getActivity()).showCRMAction();
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled scan or pick, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1001) {
				String qrCode = data.getStringExtra("data");
				
				try {
					// The scanned text is read as semicolon-separated fields, and only N: and ORG:
					// entries are used. For example "N:X Y;ORG:Z" gives first name X, last name Y
					// and company name Z.
					String[] split = qrCode.split(";");
					Contact tmpContact = new Contact();
					for (String item : split) {
						if (item.startsWith("N:")) {
							String name = item.substring(2);
							// The name splits at its first space, so "X Y Z" gives first name X
							// and last name "Y Z". A name with no space becomes the first name
							// only.
							int spacePos = name.indexOf(" ");
							if (spacePos >= 0 && spacePos < name.length()) {
								tmpContact.setFirstName(name.substring(0, spacePos));
								tmpContact.setLastName(name.substring(spacePos + 1));
							} else {
								tmpContact.setFirstName(name.replace(" ", ""));
							}
						} else if (item.startsWith("ORG:")){
							tmpContact.setCompanyName(item.substring(4));
						}
					}
					((CRMMainActivity)getActivity()).addFragment(AddContactStep2Fragment.newInstance(tmpContact), R.id.frame_main,
							R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
				} catch (Exception e) {
					((BaseFragmentActivity)getActivity()).showAlert(mTATranslations.getTranslation("scan_unknown", "Scan unknown").getValue());
				}
				
			} else if (requestCode == 1002) {
				Uri contactData = data.getData();
                // The picked contact's URI is queried, and the display name and _ID from its first
                // row feed the phone and email lookups below; an empty result leaves the screen
                // unchanged.
                Cursor cursor =  getActivity().getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    Contact tmpContact = new Contact();
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    int spacePos = name.indexOf(" ");
					if (spacePos >= 0 && spacePos < name.length()) {
						tmpContact.setFirstName(name.substring(0, spacePos));
						tmpContact.setLastName(name.substring(spacePos + 1));
					} else {
						tmpContact.setFirstName(name.replace(" ", ""));
					}
                    
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    // Phone rows are queried only when HAS_PHONE_NUMBER reads "1".
                    if (cursor.getString(cursor.getColumnIndex((ContactsContract.Contacts.HAS_PHONE_NUMBER).trim())).equalsIgnoreCase("1")) {
                        Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        // The first two phone rows fill Tel and Tel2 in query order with dashes
                        // removed, so "555-01-23" becomes "5550123". Any further numbers are not
                        // read.
                        if (phones.moveToNext()) {
                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phoneNumber = phoneNumber.replaceAll("-", "");
                            tmpContact.setTel(phoneNumber);
                        }
                        
                        if (phones.moveToNext()) {
                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            phoneNumber = phoneNumber.replaceAll("-", "");
                            tmpContact.setTel2(phoneNumber);
                        }
                    }
                    // Email rows are queried by the same contact id, and only the first one is
                    // kept.
                    Cursor emails = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null); 
                    if (emails.moveToFirst()) {
                        String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        tmpContact.setEmail(email);
                    }
                    ((CRMMainActivity)getActivity()).addFragment(AddContactStep2Fragment.newInstance(tmpContact), R.id.frame_main,
							R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                }
			}
		}
	}
}
