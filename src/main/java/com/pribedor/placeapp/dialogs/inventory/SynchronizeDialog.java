/*
 * Shows a non-cancelable progress list while a task synchronizes stores, and the task itself
 * supplies the store list when it begins. The list and a matching status array are set in
 * onBeginSynchronize, and later callbacks mark each store as sending, failed or sent. On success,
 * any returned inventories open the error manager screen straight away. The dialog then closes and
 * the completion listener is told once whether a connection error occurred.
 */
package com.pribedor.placeapp.dialogs.inventory;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.inventory.ManagerErrorActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.inventory.InventoryTableAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.controls.ws.inventory.SynchronizeTask;
import com.pribedor.placeapp.objects.inventory.Inventory;
import com.pribedor.placeapp.objects.inventory.Store;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.util.List;

public class SynchronizeDialog extends Dialog implements ApiListener {

	TextView mTvMessage;
	/**
	 * Null until the task calls onBeginSynchronize, which also sizes mResult. showMessage and the
	 * per-store callbacks depend on that call happening first.
	 */
	List<Store> mSendingItems;
	int[] mResult;
	Context mContext;
	OnSynchronizeComplete mSynchronizeCompleteListener;
	String mCurrentMessage;

	String mStringSentOk;
	String mStringSending;
	String mStringSendError;

	public SynchronizeDialog(Context context,
			OnSynchronizeComplete onSynchronizeComplete) {
		super(context);
		mContext = context;
		mSynchronizeCompleteListener = onSynchronizeComplete;
		setCancelable(false);
	}

	/**
	 * Unlike the reload dialog, this onCreate draws no list, because the stores are not known yet.
	 */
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
						"max_sending_store",
						"Envoi des magasins \u00e0 Maximo")
				.getValue());
		((TextView) findViewById(R.id.tv_title))
				.setText(TranslationsDataHelper
						.getInstance(mContext)
						.getTranslation(
								"max_synchro_during",
								"Synchornisation en cours")
						.getValue());
	}

	@Override
	public void onConnectionOpen(BaseTask task) {
		mCurrentMessage = "";
	}

	/**
	 * A non-empty list of inventories starts ManagerErrorActivity without asking. Completion is
	 * still reported as false.
	 */
	@Override
	public void onConnectionSuccess(BaseTask task, Object data) {
		List<Inventory> arrayList = (List<Inventory>) data;

		// inventories that failed: open the error manager
		if (arrayList.size() > 0) {
			Intent intent = new Intent(mContext, ManagerErrorActivity.class);
			mContext.startActivity(intent);
		}
		dismiss();

		if (mSynchronizeCompleteListener != null) {
			mSynchronizeCompleteListener.onComplete(false);
			// Cleared so the listener is called at most once.
			mSynchronizeCompleteListener = null;
		}
	}

	/**
	 * mContext must be a BaseFragmentActivity, or the cast throws. The listener receives true.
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
	 * Rebuilds the full HTML list: status 1 shows sending, 2 shows error, 3 shows OK, and any
	 * other value shows just the location.
	 */
	private void showMessage() {
		String message = "";

		for (int i = 0; i < mSendingItems.size(); i++) {
			Store store = mSendingItems.get(i);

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
	 * The task starts only after super.show has run onCreate, so mTvMessage and the status strings
	 * are set before callbacks redraw the list.
	 */
	@Override
	public void show() {
		super.show();

		new SynchronizeTask(mContext, this,
				new SynchronizeTask.SendStoreListener() {
					@Override
					public void onBeginSynchronize(List<Store> store) {
						mSendingItems = store;
						// A fresh zero-filled array, so every store begins as not yet sent; a
						// second begin call would reset all statuses.
						mResult = new int[store.size()];
						showMessage();
					}

					@Override
					public void onSendingStore(Store store) {
						// The store must be found by equals in mSendingItems. Otherwise indexOf
						// returns -1 and the write throws.
						mResult[mSendingItems.indexOf(store)] = 1;
						showMessage();
					}

					@Override
					public void onSendingComplete(Store store, boolean hasError) {
						mResult[mSendingItems.indexOf(store)] = hasError ? 2
								: 3;
						showMessage();
					}
				}).execute();
	}
}
