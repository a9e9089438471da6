/*
 * Lets the user start adding a CRM contact in one of three ways: by scanning a code, by importing
 * a phone contact, or by opening an empty form. Button clicks go to onClick, which checks the
 * camera or contacts permission. If the permission is missing it requests it, and
 * onRequestPermissionsResult resumes the same action once it is granted. Results come back in
 * onActivityResult, which builds a Contact and pushes AddContactStep2Fragment with it. addListener
 * needs the buttons that initComponents looks up, so it must run after initComponents.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Contact;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

/**
 * The request codes are 10 and 11 for the camera and contacts permissions, 1001 for the scanner
 * and 1002 for the contact picker; onClick, onRequestPermissionsResult and onActivityResult must
 * agree on them.
 */
public class AddCompanyStep1Fragment extends BaseFragment implements OnClickListener {

	private Button mBtnScan;
	private Button mBtnImport;
	private Button mBtnCreate;
	/**
	 * Kept after initComponents so that onActivityResult can translate its error alert.
	 */
	private TranslationsDataHelper mTATranslations;
	@Override
	@SuppressLint("NewApi")
	protected void initComponents() {
		IntranetIconsHelper.clear();
		((CRMMainActivity)getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("add_company", "Add Company").getValue());
		((CRMMainActivity)getActivity()).hideCRMAction();
		
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		
		mBtnScan = (Button)getView().findViewById(R.id.btn_scan);
		mBtnImport = (Button)getView().findViewById(R.id.btn_import);
		mBtnCreate = (Button)getView().findViewById(R.id.btn_create);
		
		// Each label falls back to the text already set in the layout when no translation exists
		// for the key.
		mBtnScan.setText(mTATranslations.getTranslation("scan", mBtnScan.getText().toString()).getValue());
		mBtnImport.setText(mTATranslations.getTranslation("import_contact", mBtnImport.getText().toString()).getValue());
		mBtnCreate.setText(mTATranslations.getTranslation("crm_create", mBtnCreate.getText().toString()).getValue());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_crm_add_contact_step1, container, false);
		return v;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan:
			// Scanning opens the camera, so the scanner only starts once CAMERA is granted;
			// otherwise the grant is requested under code 10.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
				    == PackageManager.PERMISSION_GRANTED)
				onScan();
			else
				ActivityCompat.requestPermissions(this.getActivity(),
				            new String[]{Manifest.permission.CAMERA},
				            10);
			break;
		case R.id.btn_create:
			((CRMMainActivity)getActivity()).addFragment(AddCompanyStep2Fragment.newInstance(null), R.id.frame_main,R.anim.trans_right_to_left_in, R.anim.trans_right_to_left_out, R.anim.trans_left_to_right_in, R.anim.trans_left_to_right_out);
			break;
		case R.id.btn_import:
			// Reading the picked contact's phones and emails needs READ_CONTACTS; without it the
			// grant is requested under code 11.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
				    == PackageManager.PERMISSION_GRANTED) {
				Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(pickContactIntent, 1002);
			}
			else
				ActivityCompat.requestPermissions(this.getActivity(),
				            new String[]{Manifest.permission.READ_CONTACTS},
				            11);
			break;
		default:
			break;
		}
	}	
	
	private void onScan(){
		Intent intent = new Intent(getActivity(), ScannerActivity.class);
		// The scanner is started with mode 1, and its result comes back under request code 1001.
		intent.putExtra("mode", 1);
		startActivityForResult(intent, 1001);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    // An empty or denied result does nothing, so the user has to tap the button again.
	    switch (requestCode) {
	    case 10: {
	        // If request is cancelled, the result arrays are empty.
	        if (grantResults.length > 0
	            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	onScan();
	        } 
	        return;
	    }
	    case 11: {
	        // If request is cancelled, the result arrays are empty.
	        if (grantResults.length > 0
	            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(pickContactIntent, 1002);
	        } 
	        return;
	    }
	    default:
	        break;
	    }
	}	
	
	/**
	 * Returns true only when the whole text matches Patterns.EMAIL_ADDRESS, so empty text or a
	 * partial address such as "a@" returns false.
	 */
	public boolean validateEmail(EditText edt) {
		boolean valid = false;
		String edtValue = edt.getText().toString();
		if (Patterns.EMAIL_ADDRESS.matcher(edtValue).matches())
			valid = true;
		return valid;
	}
	
	@Override
	public void onDestroyView() {
		// Shows the CRM action again, undoing the hideCRMAction call in initComponents.
		super.onDestroyView();
		((CRMMainActivity)getActivity()).showCRMAction();
	}
	
	@Override
	protected void addListener() {
		// Uses the buttons found in initComponents; calling this first would throw a
		// NullPointerException.
		mBtnScan.setOnClickListener(this);
		mBtnImport.setOnClickListener(this);
		mBtnCreate.setOnClickListener(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so nothing is pushed.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 1001){
				String qrCode = data.getStringExtra("data");
				// Any exception while parsing, such as a null "data" extra, shows the
				// "scan_unknown" alert instead of opening step 2.
				try {
					// Fields are separated by ";". Only "N:" and "ORG:" are read. For example,
					// "N:Jane Doe;ORG:Acme" gives first name "Jane", last name "Doe" and company
					// "Acme".
					String[] infos = qrCode.split(";");
					Contact tmpContact = new Contact();
	        		for(String item: infos){
	        			if(item.startsWith("N:")){
	        				String name = item.substring(2);
	        				int spacePos = name.indexOf(" ");
	        				// The text is split at the first space only, so "Ann Mary Lee" gives
	        				// first name "Ann" and last name "Mary Lee". A name with no space
	        				// becomes the first name alone.
	        				if(spacePos >=0 && spacePos < name.length()){
	        					tmpContact.setFirstName(name.substring(0, spacePos));
	        					tmpContact.setLastName(name.substring(spacePos+1));
	        				}else{
	        					tmpContact.setFirstName(name.replace(" ", ""));
	        				}
	        			}else if(item.startsWith("ORG:"))
	        				tmpContact.setCompanyName(item.substring(4));
	        		}
					((CRMMainActivity)getActivity()).addFragment(AddContactStep2Fragment.newInstance(tmpContact), R.id.frame_main,
	    					R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
				} catch (Exception e) {
					((BaseFragmentActivity) getActivity()).showAlert(mTATranslations.getTranslation("scan_unknown", "Scan unknown").getValue());
				}
			}else if(requestCode == 1002){
				// Get the URI that points to the selected contact
	            Uri contactUri = data.getData();
	            // The picker returns one contact's URI, so the first row holds the contact to
	            // read.
	            Cursor cursor = getActivity().getContentResolver()
	                    .query(contactUri, null, null, null, null);
	            if (cursor.moveToFirst()) {
	            	Contact tmpContact = new Contact();
	            	// The display name is split the same way as the scanned "N:" field.
	            	String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				    int spacePos = name.indexOf(" ");
				    if(spacePos >=0 && spacePos < name.length()){
						tmpContact.setFirstName(name.substring(0, spacePos));
						tmpContact.setLastName(name.substring(spacePos+1));
				    }else{
						tmpContact.setFirstName(name.replace(" ", ""));
				    }
	            	// The contact _ID is the selection argument for the phone and email queries
	            	// below.
	            	String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	            	
	            	//verify if number
					if (cursor.getString(cursor.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER.trim() )).equalsIgnoreCase("1")) {
						//get phones
						Cursor cp = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, 
				                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
				                new String[]{id}, null);
						// Only the first two phone rows are used, as tel and tel2; any further
						// numbers are dropped.
						if(cp.moveToNext()){
				            // "data1" is the column holding the phone number in the phone rows and
				            // the address in the email rows.
				            String phoneNo = cp.getString(cp.getColumnIndex("data1"));
				            // Dashes are removed, so "555-123-4567" is stored as "5551234567".
				            phoneNo = phoneNo.replaceAll("-", "");
				            tmpContact.setTel(phoneNo);
				        }
						if(cp.moveToNext()){
				            String phoneNo = cp.getString(cp.getColumnIndex("data1"));
				            phoneNo = phoneNo.replaceAll("-", "");
				            tmpContact.setTel2(phoneNo);
				        }
						cp.close();
					}
				    
				    //Get Email
				    Cursor emailCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				            null, 
				            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
				            new String[]{id}, null);
					// Only the first email address is kept.
					if (emailCursor.moveToFirst()){
				        String email = emailCursor.getString(emailCursor.getColumnIndex("data1"));
				        tmpContact.setEmail(email);
					}
					emailCursor.close();
					((CRMMainActivity)getActivity()).addFragment(AddContactStep2Fragment.newInstance(tmpContact), R.id.frame_main,
	    					R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
	            }
	            // If the cursor has no row, no Contact is built and no step 2 fragment is added.
	            cursor.close();
	        }
		}
	}

}
