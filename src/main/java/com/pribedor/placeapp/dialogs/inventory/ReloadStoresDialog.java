/*
 * Shows a non-cancelable progress list while a task sends a given set of stores, marking each
 * store as pending, sending, failed or sent as the task reports. The store list is sorted by
 * location, and a status array of the same length is indexed in step with it. On success, any
 * returned inventories raise an alert that offers to open the error manager. Either way the dialog
 * closes and the completion listener is told once whether a connection error occurred.
 */
package com.pribedor.placeapp.dialogs.inventory;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.inventory.ManagerErrorActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.ws.inventory.ReloadStoresTask;
import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReloadStoresDialog extends Dialog implements ApiListener {

	TextView mTvMessage;
	List<Store> mItems;
	/**
	 * Status of the store at the same index in mItems: 0 not yet sent, 1 sending, 2 failed, 3
	 * sent.
	 */
	int[] mResult;
	Context mContext;
	OnSynchronizeComplete mSynchronizeCompleteListener;
	String mCurrentMessage;
	/**
	 * Passed unchanged to ReloadStoresTask.
	 */
	long time;

	String mStringSentOk;
	String mStringSending;
	String mStringSendError;

	public ReloadStoresDialog(Context context, List<Store> arrayList,
			OnSynchronizeComplete onSynchronizeComplete, long time) {
		super(context);
		// Sorts the caller's own list in place, case-insensitively by location, so the caller sees
		// the new order as well. getLocation must not return null here.
		Collections.sort(arrayList, new Comparator<Store>() {
			@Override
			public int compare(Store lhs, Store rhs) {
				return lhs.getLocation()
						.compareToIgnoreCase(rhs.getLocation());
			}
		});
		mContext = context;
		mSynchronizeCompleteListener = onSynchronizeComplete;
		mItems = arrayList;
		// Java zero-fills the array, so every store starts as not yet sent.
		mResult = new int[arrayList.size()];
		this.time = time;
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_inventory_synchronize);
		mTvMessage = (TextView) findViewById(R.id.tv_message);
		mStringSending = TranslationsDataHelper
				.getInstance(mContext)
				.getTranslation(
						"max_statut_encours",
						"en cours")
				.getValue();
		mStringSentOk = TranslationsDataHelper
				.getInstance(mContext)
				.getTranslation("max_statut_ok",
						"OK")
				.getValue();
		mStringSendError = TranslationsDataHelper
				.getInstance(mContext)
				.getTranslation(
						"max_statut_echec",
						"error")
				.getValue();
		((TextView) findViewById(R.id.tv_msg1)).setText(TranslationsDataHelper
				.getInstance(mContext)
				.getTranslation(
						"max_synchro_tournee",
						"Envoi des magasins \u00e0 Maximo")
				.getValue());
		((TextView) findViewById(R.id.tv_title))
				.setText(TranslationsDataHelper
						.getInstance(mContext)
						.getTranslation(
								"max_synchro_during",
								"Synchornisation en cours")
						.getValue());
		// Draws the list once with every store plain, before show starts the task.
		showMessage();
	}

	@Override
	public void onConnectionOpen(BaseTask task) {
		mCurrentMessage = "";
	}

	/**
	 * data is read as the list of inventories that failed. The listener still receives false here,
	 * because hasErrors reports only a connection error.
	 */
	@Override
	public void onConnectionSuccess(BaseTask task, Object data) {
		List<Inventory> arrayList = (List<Inventory>) data;

		// inventories that failed: offer to open the error manager
		if (arrayList.size() > 0) {
			new AlertDialog.Builder(mContext)
					.setMessage(
							TranslationsDataHelper
									.getInstance(mContext)
									.getTranslation(
											"max_error_text",
											"max_error_text")
									.getValue())
					.setPositiveButton(
							TranslationsDataHelper
									.getInstance(mContext)
									.getTranslation(
											"max_manage_error",
											"max_manage_error")
									.getValue(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(mContext,
											ManagerErrorActivity.class);
									mContext.startActivity(intent);
								}
							})
					.setNegativeButton(
							TranslationsDataHelper
									.getInstance(mContext)
									.getTranslation(
											"max_cancel",
											"Cancel")
									.getValue(), null).create().show();
		}
		// Dismisses without waiting on the alert, which is built on mContext and shows by itself.
		dismiss();

		if (mSynchronizeCompleteListener != null) {
			mSynchronizeCompleteListener.onComplete(false);
			// Nulled after the call so the listener fires at most once, even if another callback
			// arrives later.
			mSynchronizeCompleteListener = null;
		}
	}

	/**
	 * mContext must be a BaseFragmentActivity, or this cast throws. The listener receives true.
	 */
	@Override
	public void onConnectionError(BaseTask task, Exception exception) {
		((BaseFragmentActivity) mContext).showNetworkError();
		dismiss();

		if (mSynchronizeCompleteListener != null) {
			mSynchronizeCompleteListener.onComplete(true);
			mSynchronizeCompleteListener = null;
		}
	}

	/**
	 * Rebuilds the whole HTML list from mItems and mResult each time, one line per store with a
	 * colored status word. Any other status value shows the location alone.
	 */
	private void showMessage() {
		String message = "";

		for (int i = 0; i < mItems.size(); i++) {
			Store store = mItems.get(i);

			if (message.length() > 0) {
				message += "<br/>";
			}
			if (mResult[i] == 1) {
				message += store.getLocation() + " <font color='#ffc000'>"
						+ mStringSending + "</font>";
			} else if (mResult[i] == 2) {
				message += store.getLocation() + " <font color='#e31716'>"
						+ mStringSendError + "</font>";
			} else if (mResult[i] == 3) {
				message += store.getLocation() + " <font color='#00ff00'>"
						+ mStringSentOk + "</font>";
			} else {
				message += store.getLocation();
			}
		}
		mTvMessage.setText(Html.fromHtml(message));
	}

	public interface OnSynchronizeComplete {

		void onComplete(boolean hasErrors);
	}

	/**
	 * On first show, super.show runs onCreate, so the views and status strings exist before the
	 * task can report progress.
	 */
	@Override
	public void show() {
		super.show();

		new ReloadStoresTask(mContext, this, mItems,
				new ReloadStoresTask.SendStoreListener() {
					@Override
					public void onSendingStore(Store store) {
						// indexOf relies on Store equality, so the reported store must be in
						// mItems. Otherwise it returns -1 and the array write throws.
						mResult[mItems.indexOf(store)] = 1;
						showMessage();
					}

					@Override
					public void onSendingComplete(Store store, boolean hasError) {
						mResult[mItems.indexOf(store)] = hasError ? 2 : 3;
						showMessage();
					}
				}, time).execute();
	}
}
