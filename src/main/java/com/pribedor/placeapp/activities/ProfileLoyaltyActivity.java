/*
 * Shows the signed-in user's loyalty program: its label, point count and expiry date, plus buttons
 * to view gifts or show a QR code. The program list is fetched through LoyaltyWSControl and stored
 * per user in LoyaltyProgramTableAdapter, and setTextValue reads what it displays back from that
 * table. A successful fetch replaces the user's rows. A failed fetch falls back to stored rows
 * when any exist and otherwise offers retry or exit. Each request is covered by a LoadingDialog,
 * and a new dialog replaces the old one instead of stacking on it.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.db.LoyaltyProgramTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.LoyaltyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyProgram;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProfileLoyaltyActivity extends BaseActivity implements WebServiceCommunicatorListener {

	private Button mBtnViewGift;
	private Button mBtnShowQRCode;
	private TextView mTvLoyaltyLabel, mTvNbLabel, mTvNbValue, mTvExpireLabel, mTvExpireValue;
	private LoadingDialog mDialog;
	private AlertDialog mAlertDialog;
	private LoyaltyProgramTableAdapter mTALoyaltyProgram;
	private LoyaltyWSControl mWSLoyalty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mWSLoyalty is assigned in initComponents, so this call needs that to have run inside
		// super.onCreate; the language argument is fixed to "fr". setTextValue then shows whatever
		// is already stored for the user while the request is pending.
		mWSLoyalty.getLoyaltyPrograms(mSessionManager.getAppCode(), mSessionManager.getUserID(), "fr");
		setTextValue();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_profile_loyalty;
	}

	@Override
	protected void initComponents() {
		mTALoyaltyProgram = new LoyaltyProgramTableAdapter(this);
		mWSLoyalty = new LoyaltyWSControl(this, this);
		setNavTitle(mTATranslations.getTranslation("menu_loyalty", "Loyalty program").getValue());
		mTvNbLabel = (TextView) findViewById(R.id.tv_nb_label);
		mTvNbValue = (TextView) findViewById(R.id.tv_nb_value);
		mTvLoyaltyLabel = (TextView) findViewById(R.id.tv_label);
		mTvExpireLabel = (TextView) findViewById(R.id.tv_expire_label);
		mTvExpireValue = (TextView) findViewById(R.id.tv_expire_value);

		mBtnViewGift = (Button) findViewById(R.id.btn_view_gift);
		mBtnShowQRCode = (Button) findViewById(R.id.btn_show_qrcode);
		
		// Each translation falls back to the text already set in the layout, so a missing key
		// keeps the layout's wording.
		mTvNbLabel.setText(mTATranslations.getTranslation("nb_point", mTvNbLabel.getText().toString()).getValue()+": ");
		mTvExpireLabel.setText(mTATranslations.getTranslation("expired", mTvExpireLabel.getText().toString()).getValue());
		mBtnViewGift.setText(mTATranslations.getTranslation("view_gift", mBtnViewGift.getText().toString()).getValue());
		mBtnShowQRCode.setText(mTATranslations.getTranslation("show_qrcode", mBtnShowQRCode.getText().toString()).getValue());
		mBtnViewGift.setTextColor(getColorNavText());
		mBtnShowQRCode.setTextColor(getColorNavText());
		mTvNbValue.setTextColor(getTextColor());
		mTvNbLabel.setTextColor(getTextColor());
		mTvExpireLabel.setTextColor(getTextColor());
		mTvExpireValue.setTextColor(getTextColor());
		mTvLoyaltyLabel.setTextColor(getTextColor());
		setBtnBackground(mBtnViewGift);
		setBtnBackground(mBtnShowQRCode);
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfileLoyaltyActivity.this.onBackPressed();
			}
		});

	}

	@Override
	protected void addListener() {

	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag wsFlag) {
		// Dismisses any dialog left from an earlier request before showing a new one, so only one
		// is on screen.
		if (mDialog!=null){
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new LoadingDialog(this);
		mDialog.setCancelable(false);
		mDialog.show();
		
		// The buttons stay hidden during loading and reappear on success, or on error when stored
		// data exists.
		showButton(false);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag wsFlag, String message) {
		if (mDialog!=null){
			mDialog.dismiss();
			mDialog = null;
		}

		// Stored rows from an earlier fetch are enough to keep using the screen, so no error alert
		// is shown in that case.
		if (mTALoyaltyProgram.getCount()>0) {
			showButton(true);
		} else {
			// Replaces any earlier alert, so repeated failures leave a single dialog.
			if (mAlertDialog!=null)
				mAlertDialog.dismiss();
			mAlertDialog = new AlertDialog.Builder(this).create();
			// The server message is the fallback text when the translation key is missing.
			mAlertDialog.setMessage(mTATranslations.getTranslation("web_connexion_problem", message).getValue());
			mAlertDialog.setCancelable(false);
			mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mTATranslations.getTranslation("retry", "Try Again").getValue(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Retries with the same arguments as onCreate, and the outcome comes back
					// through these same callbacks.
					mWSLoyalty.getLoyaltyPrograms(mSessionManager.getAppCode(), mSessionManager.getUserID(), "fr");
				}
			});
			mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mTATranslations.getTranslation("exit", "Exit").getValue(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mAlertDialog.dismiss();
					finish();
				}
			});
			mAlertDialog.show();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag wsFlag, String result) {
		if (mDialog!=null){
			mDialog.dismiss();
			mDialog = null;
		}
		if (wsFlag==WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_PROGRAM) {
			ArrayList<LoyaltyProgram> lst = mWSLoyalty.parseLoyaltyPrograms(result);
			int i = 0;
			long userID = mSessionManager.getUserID();
			// Clears only this user's rows, then inserts the new list in server order: the first
			// program gets index 0, the second 1, and so on.
			mTALoyaltyProgram.clear(userID);
			for (LoyaltyProgram loy : lst) {
				mTALoyaltyProgram.add(loy, userID, i);
				i++;
			}
			showButton(true);
			// Refreshes the labels from the table rather than from the parsed list, so the screen
			// matches what was stored.
			setTextValue();
		}
	}

	private void setTextValue() {
		// getItem decides which stored row for this user is shown.
		LoyaltyProgram loy = mTALoyaltyProgram.getItem(mSessionManager.getUserID());
		if (loy!=null) {
			mTvLoyaltyLabel.setText(loy.getLabel()+" "+ loy.getCondition());
			mTvNbValue.setText(""+loy.getNB());
			// Language defaults to "fr". English puts the month first and every other language
			// puts the day first, so a 3 April expiry shows as 04/03 in English and 03/04
			// otherwise, followed by the year.
			String language = mSessionManager.getLanguage("fr");
			SimpleDateFormat mDateFormater;
			if ("en".equals(language))
				mDateFormater = new SimpleDateFormat("MM/dd/yyyy", new Locale(language));
			else
				mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(language));
			// getDateExpire is taken as milliseconds since the epoch, as the Date(long)
			// constructor expects.
			mTvExpireValue.setText(mDateFormater.format(new Date(loy.getDateExpire())));
		}else {
			// With no stored program the fields are cleared instead of keeping stale values.
			mTvLoyaltyLabel.setText(null);
			mTvNbValue.setText(null);
			mTvExpireValue.setText(null);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift when they
	 * reappear.
	 */
	private void showButton(boolean value) {
		if (value) {
			mBtnShowQRCode.setVisibility(View.VISIBLE);
			mBtnViewGift.setVisibility(View.VISIBLE);
		} else {
			mBtnShowQRCode.setVisibility(View.INVISIBLE);
			mBtnViewGift.setVisibility(View.INVISIBLE);
		}
	}

	public void onViewGift(View v) {
		Intent intent = new Intent(ProfileLoyaltyActivity.this, LoyaltyViewGiftActivity.class);
		startActivity(intent);
	}

	public void onShowMyQRCode(View v) {
		Intent intent = new Intent(ProfileLoyaltyActivity.this, LoyaltyShowQRCodeActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		if (mWSLoyalty!=null) {
			mWSLoyalty.cancel();
			mWSLoyalty=null;
		}
		// Dismissing the loading dialog here avoids leaving a window attached to a destroyed
		// activity.
		if (mDialog!=null){
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}

}
