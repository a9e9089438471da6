/*
 * Shows a chooser of four buttons and reports the one tapped back to the activity that started it.
 * Each button click puts an int extra "type" (1 to 4) into a result Intent, sets RESULT_OK and
 * finishes. CRMMainActivity reads that value in onActivityResult to pick the add screen to show.
 * The ApiListener callbacks are left empty.
 */
package com.pribedor.placeapp.activities.crm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class AddNewActivity extends BaseActivity implements
		OnClickListener, ApiListener {

	private View mBtnAction;
	private View mBtnAffaire;
	private View mBtnContact;
	private View mBtnCompany;

	@Override
	protected int initLayout() {
		return R.layout.activity_crm_add_new;
	}

	@Override
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		// The back arrow finishes through onBackPressed without calling setResult, so the caller
		// gets no RESULT_OK and no "type" extra, and opens nothing.
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mBtnAction = findViewById(R.id.btn_action);
		mBtnAffaire = findViewById(R.id.btn_affaire);
		mBtnContact = findViewById(R.id.btn_contact);
		mBtnCompany = findViewById(R.id.btn_company);
	}

	@Override
	protected void addListener() {
		mBtnAction.setOnClickListener(this);
		mBtnAffaire.setOnClickListener(this);
		mBtnContact.setOnClickListener(this);
		mBtnCompany.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The type numbers are the contract with CRMMainActivity.onActivityResult: 1 opens
		// AddTaskFragment, 2 AddProjectFragment, 3 AddContactStep1Fragment, 4
		// AddCompanyStep1Fragment; changing one side means changing the other.
		switch (v.getId()) {
		case R.id.btn_action:
			Intent it = new Intent();
			it.putExtra("type", 1);
			setResult(RESULT_OK, it);
			finish();
			break;

		case R.id.btn_affaire:
			it = new Intent();
			it.putExtra("type", 2);
			setResult(RESULT_OK, it);
			finish();
			break;

		case R.id.btn_contact:
			it = new Intent();
			it.putExtra("type", 3);
			setResult(RESULT_OK, it);
			finish();
			break;

		case R.id.btn_company:
			it = new Intent();
			it.putExtra("type", 4);
			setResult(RESULT_OK, it);
			finish();
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseTask task) {

	}

	@Override
	public void onConnectionSuccess(BaseTask task, Object data) {

	}

	@Override
	public void onConnectionError(BaseTask task, Exception e) {

	}
}
