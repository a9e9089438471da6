/*
 * Asks for a code that unlocks a store. The OK button checks that the code is not empty, then
 * sends it to the web service with the store ID from setIdAndType. A loading dialog the user
 * cannot cancel stays up from the connection opening until an error or a response. On a successful
 * UNLOCK_STORE response the store type is saved as unlocked in the session and the dashboard's
 * onStore is called; otherwise a translated wrong-code toast is shown.
 */
package com.pribedor.placeapp.fragments.stores;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

public class StoreUnlockFragment extends BaseFragment implements
		WebServiceCommunicatorListener {

	/**
	 * Both values must be set through setIdAndType before OK is pressed: the ID goes into the
	 * request, and the type is the key saved on success.
	 */
	private long mStoreId;
	private int mStoreType;
	private EditText mEdtCode;
	private SessionManager mSessionManager;
	private LoadingDialog mLoadingDialog;
	private TranslationsDataHelper mTATranslations;
	
	public void setIdAndType(long storeId, int storeType) {
		mStoreId = storeId;
		mStoreType = storeType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_unlock_store, container,
				false);
		

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		mLoadingDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		// An error only closes the dialog; no message is shown, and the user can press OK again.
		mLoadingDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		
		mLoadingDialog.dismiss();
		
		if (flag == WebServiceCommunicator.WebServiceFlag.UNLOCK_STORE) {
			boolean isSuccess = StoreWSControl.isUnlockSuccess(response);
			if (isSuccess) {
				// The host activity must be a DashboardFragmentActivity for the cast on the next
				// line.
				mSessionManager.setUnlockedStore(mStoreType, true);
				((DashboardFragmentActivity) getActivity()).onStore();
			}
			else {
				Toast.makeText(getActivity(), mTATranslations.getTranslation("wrong_code", "Wrong code").getValue(), Toast.LENGTH_LONG).show();
			}
		}
	}
	

	@Override
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mLoadingDialog = new LoadingDialog(getActivity());
		// Not cancelable, so the user cannot dismiss the dialog while the request is open.
		mLoadingDialog.setCancelable(false);

		TextView tvTitle = (TextView) getView().findViewById(R.id.tv_title);
		tvTitle.setTextColor(((BaseActivity) getActivity()).getTextColor());
		tvTitle.setText(mTATranslations.getTranslation("entrer_code", "Enter code").getValue());

		Button btnOk = (Button) getView().findViewById(R.id.btn_ok);

		((BaseActivity) getActivity()).setBtnBackground(btnOk);
		btnOk.setTextColor(((BaseActivity) getActivity()).getColorNavText());

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener reads mEdtCode only when the button is tapped, so assigning the
				// field after this setup is still early enough.
				if (mEdtCode.getText().toString().length() > 0) {
					unLockStore();
				} else {
					Toast.makeText(getActivity(), mTATranslations.getTranslation("alert_code", "Code is required").getValue(), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		mEdtCode = (EditText) getView().findViewById(R.id.edt_passcode);
	}

	private void unLockStore() {
		// Each attempt builds a new StoreWSControl that reports back to this fragment's callbacks.
		new StoreWSControl(getActivity(), this).unLockStore(mStoreId, mEdtCode.getText()
				.toString());
	}

	@Override
	protected void addListener() {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
