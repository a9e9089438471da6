/*
 * Shows the signed-in user's loyalty program (label, point count, expiry date) and two buttons
 * that open the gift and QR code screens. initComponents binds and styles the views and requests
 * the programs from the web service. It then fills the views at once from rows already stored for
 * the user. LoyaltyWSControl reports back through the three listener callbacks, which share
 * mDialog and the local table. onConnectionOpen shows a blocking loading dialog and hides the
 * buttons. onConnectionDone replaces the user's stored rows and refreshes the views.
 * onConnectionError falls back to stored rows or offers retry and exit. onDestroy cancels the
 * request and dismisses the dialog.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LoyaltyShowQRCodeActivity;
import com.pribedor.placeapp.activities.LoyaltyViewGiftActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.LoyaltyProgramTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.LoyaltyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyProgram;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ProfileLoyaltyFragment extends BaseFragment implements WebServiceCommunicatorListener {

	/** The m SM session manager. */
	private SessionManager mSessionManager;

	/** Web service loyalty program */
	private LoyaltyWSControl mWSLoyalty;

	/** Table adapter for loyalty programs */
	private LoyaltyProgramTableAdapter mTALoyaltyProgram;

	/** The m TA translations */
	private TranslationsDataHelper mTATranslations;

	/** The m TA configs */
	private ConfigsDataHelper mTAConfigs;

	/** The m Dialog */
	private LoadingDialog mDialog;

	/** AlertDialog */
	private AlertDialog mAlertDialog;

	/** The m Tv nb label */
	private TextView mTvNbLabel;

	/** The m Tv nb value */
	private TextView mTvNbValue;

	/** The m Tv loyalty label */
	private TextView mTvLoyaltyLabel;

	/** The m Tv expire label */
	private TextView mTvExpireLabel;

	/** The m Tv expire value */
	private TextView mTvExpireValue;

	/** The m Btn view gift */
	private Button mBtnViewGift;

	/** The m Btn show_qrcode */
	private Button mBtnShowQRCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_loyalty, container, false);
		return v;
	}

	/* (non-Javadoc)
	 * @see com.pribedor.placeapp.fragments.BaseFragment#initComponents()
	 */
	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		mTvNbLabel = (TextView) getView().findViewById(R.id.tv_nb_label);
		mTvNbValue = (TextView) getView().findViewById(R.id.tv_nb_value);
		mTvLoyaltyLabel = (TextView) getView().findViewById(R.id.tv_label);
		mTvExpireLabel = (TextView) getView().findViewById(R.id.tv_expire_label);
		mTvExpireValue = (TextView) getView().findViewById(R.id.tv_expire_value);
		mBtnViewGift = (Button) getView().findViewById(R.id.btn_view_gift);
		mBtnShowQRCode = (Button) getView().findViewById(R.id.btn_show_qrcode);


		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTALoyaltyProgram = new LoyaltyProgramTableAdapter(getActivity());
		// The fragment passes itself as the listener, which is how the onConnection* callbacks
		// below get called for this request.
		mWSLoyalty = new LoyaltyWSControl(getActivity(), this);

		// ": " is appended so the label reads as a prefix to the point count shown in mTvNbValue.
		mTvNbLabel.setText(mTATranslations.getTranslation("nb_point", mTvNbLabel.getText().toString()).getValue() + ": ");
		mTvExpireLabel.setText(mTATranslations.getTranslation("expired", mTvExpireLabel.getText().toString()).getValue());
		mBtnViewGift.setText(mTATranslations.getTranslation("view_gift", mBtnViewGift.getText().toString()).getValue());
		mBtnShowQRCode.setText(mTATranslations.getTranslation("show_qrcode", mBtnShowQRCode.getText().toString()).getValue());

		String color = mTAConfigs.getConfig("color_nav_text");
		if (color != null) {
			int colorInt = Color.parseColor("#" + color);
			mBtnViewGift.setTextColor(colorInt);
			mBtnShowQRCode.setTextColor(colorInt);
		}

		// The same variable is reused for a second config key; this color applies to the plain
		// text views, while the previous one applied only to the buttons.
		color = mTAConfigs.getConfig("color_text");
		if (color != null) {
			int intColor = Color.parseColor("#" + color);
			mTvNbValue.setTextColor(intColor);
			mTvNbLabel.setTextColor(intColor);
			mTvExpireLabel.setTextColor(intColor);
			mTvExpireValue.setTextColor(intColor);
			mTvLoyaltyLabel.setTextColor(intColor);
		}

		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		if (colorNormal != null && colorPressed != null) {
			// setBackground requires API 16; the else branch uses setBackgroundDrawable for older
			// devices, and each button receives a separate drawable instance.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnViewGift.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnShowQRCode.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnViewGift.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnShowQRCode.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}

		// The language argument is always "fr" here and on retry. setTextValue follows right
		// after, so the views show whatever is already stored for this user, or are blank if
		// nothing is stored yet.
		mWSLoyalty.getLoyaltyPrograms(mSessionManager.getAppCode(),
				mSessionManager.getUserID(), "fr");
		setTextValue();
	}

	/* (non-Javadoc)
	 * @see com.pribedor.placeapp.fragments.BaseFragment#addListener()
	 */
	@Override
	protected void addListener() {
		mBtnViewGift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onViewGift(v);
			}
		});

		mBtnShowQRCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShowMyQRCode(v);
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.pribedor.placeapp.listeners.WebServiceCommunicatorListener#onConnectionOpen(com.pribedor.placeapp.controls.ws.BaseWSControl, com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag)
	 */
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		// Any earlier loading dialog is dismissed before a new one replaces it, so at most one is
		// referenced. The dialog cannot be cancelled, and the buttons stay hidden until
		// onConnectionDone or onConnectionError brings them back.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mDialog.show();
		showButton(false);
	}

	/* (non-Javadoc)
	 * @see com.pribedor.placeapp.listeners.WebServiceCommunicatorListener#onConnectionError(com.pribedor.placeapp.controls.ws.BaseWSControl, com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag, java.lang.String)
	 */
	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String error) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// When the table already holds rows, the failure is absorbed: the buttons return and the
		// previously shown data stays, with no alert.
		if (mTALoyaltyProgram.getCount() > 0) {
			showButton(true);
		} else {
			// A previous alert is dismissed so repeated failures do not stack several dialogs.
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
			}
			mAlertDialog = new AlertDialog.Builder(getActivity()).create();
			// The error text from the web service is the fallback message when no
			// "web_connexion_problem" translation exists.
			mAlertDialog.setMessage(mTATranslations.getTranslation("web_connexion_problem", error).getValue());
			mAlertDialog.setCancelable(false);
			mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mTATranslations.getTranslation("retry", "Try Again").getValue(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retry repeats the same request, which triggers onConnectionOpen again and
					// its loading dialog.
					mWSLoyalty.getLoyaltyPrograms(mSessionManager.getAppCode(),
							mSessionManager.getUserID(), "fr");
				}
			});
			mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mTATranslations.getTranslation("exit", "Exit").getValue(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAlertDialog.dismiss();
					// Exit returns to the dashboard home when hosted there; any other host
					// activity is finished.
					if (getActivity() instanceof DashboardFragmentActivity) {
						((DashboardFragmentActivity) getActivity()).showHome();
					} else {
						getActivity().finish();
					}
				}
			});
			mAlertDialog.show();
		}
	}

	/* (non-Javadoc)
	 * @see com.pribedor.placeapp.listeners.WebServiceCommunicatorListener#onConnectionDone(com.pribedor.placeapp.controls.ws.BaseWSControl, com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag, java.lang.String)
	 */
	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
			String response) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Only GET_LOYALTY_PROGRAM is processed; for any other flag the dialog is dismissed but
		// the buttons stay hidden.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_PROGRAM) {
			ArrayList<LoyaltyProgram> lst = mWSLoyalty.parseLoyaltyPrograms(response);
			int i=0;
			long userID = mSessionManager.getUserID();
			// The user's rows are cleared first so the response replaces them rather than adding
			// to them. i records each item's position, so three parsed programs are stored with 0,
			// 1 and 2. An empty list leaves the user with no rows, and setTextValue then blanks
			// the views.
			mTALoyaltyProgram.clear(userID);
			for (LoyaltyProgram item : lst) {
				mTALoyaltyProgram.add(item,userID, i);
				i++;
			}

			showButton(true);
			setTextValue();
		}
	}

	private void setTextValue() {
		// The stored program for the current user is read back from the table, so the display
		// reflects the last successful response even when offline.
		LoyaltyProgram loy = mTALoyaltyProgram.getItem(mSessionManager.getUserID());
		if (loy != null) {
			mTvLoyaltyLabel.setText(loy.getLabel() + " " + loy.getCondition());
			// Appending "" turns the count into a String, so the CharSequence overload of setText
			// is used.
			mTvNbValue.setText(loy.getNB() + "");
			SimpleDateFormat mDateFormater;
			// The stored language defaults to "fr"; "en" puts the month before the day, any other
			// language puts the day first.
			String language = mSessionManager.getLanguage("fr");
			if ("en".equals(language)) {
				mDateFormater = new SimpleDateFormat("MM/dd/yyyy", new Locale(language));
			} else {
				mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(language));
			}
			// getDateExpire is passed to Date(long), so it is treated as milliseconds since the
			// epoch.
			mTvExpireValue.setText(mDateFormater.format(new Date(loy.getDateExpire())));
		} else {
			// With no stored program the three value views are cleared, while their labels keep
			// their translated text.
			mTvLoyaltyLabel.setText(null);
			mTvNbValue.setText(null);
			mTvExpireValue.setText(null);
		}
	}

	/**
	 * INVISIBLE, not GONE, keeps the buttons' space in the layout, so the screen does not shift
	 * when they reappear.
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

	/**
	 * Event onViewGift
	 * @param v
	 */
	public void onViewGift(View v) {
		// The gift screen is started with no extras and no result is expected back.
		startActivity(new Intent(getActivity(), LoyaltyViewGiftActivity.class));
	}

	/**
	 * Event onShowMyQRCode
	 * @param v
	 */
	public void onShowMyQRCode(View v) {
		startActivity(new Intent(getActivity(), LoyaltyShowQRCodeActivity.class));
	}

	@Override
	public void onDestroy() {
		// The pending request is cancelled and the reference dropped so that no callback arrives
		// for this fragment after it is destroyed; the loading dialog is dismissed for the same
		// reason.
		if (mWSLoyalty != null) {
			mWSLoyalty.cancel();
			mWSLoyalty = null;
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}
}
