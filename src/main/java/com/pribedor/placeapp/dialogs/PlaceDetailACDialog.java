/*
 * Shows either the events (agenda) or the coupons of one place in a list, chosen by the mode given
 * to the constructor. onCreate lays out the view, fills the list at once from locally stored rows
 * for the place's article ID, and starts a web request for fresh data. The dialog is itself the
 * request listener. While a request runs it swaps the list for a progress bar. On success it
 * replaces the stored rows for the place with the parsed result and shows that result, or a
 * no-data message when the result is empty. Dismissing the dialog cancels both requests.
 */
package com.pribedor.placeapp.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.adapters.PlaceCouponsAdapter;
import com.pribedor.placeapp.adapters.PlaceEventsAdapter;
import com.pribedor.placeapp.controls.db.CouponsTableAdapter;
import com.pribedor.placeapp.controls.db.PlaceEventsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetCouponsWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceEventsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

public class PlaceDetailACDialog extends Dialog implements View.OnClickListener,
		WebServiceCommunicatorListener, DialogInterface.OnDismissListener {

	private Place place;

	/**
	 * Local tables of coupons and events, keyed by the place's article ID. They seed the list
	 * before the network answers and are rewritten once it does.
	 */
	private CouponsTableAdapter mTACoupons;
	private PlaceEventsTableAdapter mTAEvents;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslation;

	private Button mBtnOK;
	private LinearLayout mLnProgressBar;
	private ListView mLstView;
	private TextView mTvNodata;

	private GetCouponsWSControl mWSGetCoupons;
	private GetPlaceEventsWSControl mWSGetEvents;

	private PlaceCouponsAdapter mCouponsAdapter;
	private PlaceEventsAdapter mAgendarAdapter;
	/**
	 * Any value other than MODE_LOAD_AGENDA is treated as coupon mode.
	 */
	private int mode;
	public static final int MODE_LOAD_AGENDA = 0;
	public static final int MODE_LOAD_COUPON = 1;

	public PlaceDetailACDialog(Context context, Place place, int mode) {
		super(context);
		this.mode = mode;
		this.place = place;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_place_ac);
		// initUI must come first: initAction and setDynamicColor both use the views it looks up.
		initUI();
		initAction();
		setDynamicColor();
	}

	private void initUI() {
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mLnProgressBar = (LinearLayout) findViewById(R.id.ln_progressbar);
		mLstView = (ListView) findViewById(R.id.list);
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);

		mLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mLstView.getAdapter() == mAgendarAdapter
						&& mAgendarAdapter != null) {

				} else if (mLstView.getAdapter() == mCouponsAdapter
						&& mCouponsAdapter != null) {

				}
			}
		});
	}

	private void initAction() {
		mTATranslation = TranslationsDataHelper.getInstance(getContext());
		mTAConfigs = ConfigsDataHelper.getInstance(getContext());
		mTAEvents = new PlaceEventsTableAdapter(getContext());
		mTACoupons = new CouponsTableAdapter(getContext());

		mWSGetCoupons = new GetCouponsWSControl(getContext(), this);
		mWSGetEvents = new GetPlaceEventsWSControl(getContext(), this);

		mBtnOK.setText(mTATranslation.getTranslation("ok", "OK").getValue());
		if (mode == MODE_LOAD_AGENDA) {
			mTvNodata.setText(mTATranslation.getTranslation(
					"no_event", "No Agenda").getValue());

			// On a first onCreate the adapter is null, so it is built from the stored events and a
			// request follows. The request is skipped only when an adapter that already has rows
			// exists.
			if (mAgendarAdapter == null || mAgendarAdapter.isEmpty()) {
				if (mAgendarAdapter == null) {
					mAgendarAdapter = new PlaceEventsAdapter(getContext(), mTAEvents.getEvents(place.getArticleID()));
				} else {
					mAgendarAdapter.setData(mTAEvents.getEvents(place.getArticleID()));
				}
				mAgendarAdapter.setTitle(place.getTitle());

				// The language code sent with the request is always "fr"; the coupon request below
				// does the same.
				mWSGetEvents.getEvents(place.getArticleID(), "fr");
			}
			mLstView.setAdapter(mAgendarAdapter);
		} else {
			mTvNodata.setText(mTATranslation.getTranslation(
					"no_coupon", "No Coupon").getValue());

			if (mCouponsAdapter == null || mCouponsAdapter.isEmpty()) {
				if (mCouponsAdapter == null) {
					mCouponsAdapter = new PlaceCouponsAdapter(getContext(), mTACoupons.getCoupons(place.getArticleID()));
				} else {
					mCouponsAdapter.setData(mTACoupons.getCoupons(place.getArticleID()));
				}
				mCouponsAdapter.setTitle(place.getTitle());

				mWSGetCoupons.getCoupons(place.getArticleID(), "fr");
			}
			mLstView.setAdapter(mCouponsAdapter);
		}
		// The dialog listens to its own dismissal so it can cancel the web requests.
		setOnDismissListener(this);
		mBtnOK.setOnClickListener(this);
	}

	/**
	 * Colors are stored as hex without the leading "#", so "FF8800" becomes #FF8800, and
	 * Color.parseColor throws IllegalArgumentException for text it cannot parse. Each color is
	 * applied only when its config value is non-null. The SDK check picks setBackground on Jelly
	 * Bean and later and the older call before it, which is why the NewApi lint warning is
	 * suppressed.
	 */
	@SuppressLint("NewApi")
	private void setDynamicColor() {
		String color = mTAConfigs.getConfig("color_bg", null);
		if (color != null) {
			int c = Color.parseColor("#" + color);
			findViewById(R.id.rl_bg).setBackgroundColor(c);
		}

		color = mTAConfigs.getConfig("color_nav_text");
		if (color != null) {
			int c = Color.parseColor("#" + color);
			mBtnOK.setTextColor(c);
		}

		color = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig(
				"color_active", null);
		// The button gets a state drawable only when both the nav color and the active color are
		// set.
		if (color != null && colorPressed != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnOK.setBackground(new IStateListDrawable(color, colorPressed));
			} else {
				mBtnOK.setBackgroundDrawable(new IStateListDrawable(color,
						colorPressed));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnOK) {
			dismiss();
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl ctr,
			WebServiceCommunicator.WebServiceFlag webServiceFlag) {
		// Both requests share these callbacks, so the list is hidden while any request runs and
		// shown again on error or completion.
		mLnProgressBar.setVisibility(View.VISIBLE);
		mLstView.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl ctr,
			WebServiceCommunicator.WebServiceFlag webServiceFlag, String message) {
		// On error the list keeps whatever was loaded from the local table.
		mLnProgressBar.setVisibility(View.GONE);
		mLstView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionDone(BaseWSControl ctr,
			WebServiceCommunicator.WebServiceFlag webServiceFlag, String message) {
		mLnProgressBar.setVisibility(View.GONE);
		mLstView.setVisibility(View.VISIBLE);
		// The flag tells which request finished. The stored rows for the place are cleared first,
		// then each parsed item is added with its position, so the stored order matches the
		// response.
		if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.GET_COUPON) {
			int index = 0;
			ArrayList<Coupon> lst = mWSGetCoupons.parseCoupons(message);
			mTACoupons.clearCoupons(place.getArticleID());
			for (Coupon item: lst) {
				mTACoupons.addCoupon(item, place.getArticleID(), index++);
			}
			setCoupon(lst);
		} else if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.GET_EVENT) {
			int index = 0;
			ArrayList<Event> lst = mWSGetEvents.parseEvents(message);
			mTAEvents.clearEvents(place.getArticleID());
			for (Event item : lst) {
				// Logs every event with its ID as the tag and its title as the message.
				Log.e("" + item.getID(), item.getTitle());
				// An event that fails to store is skipped and index is not advanced, so the next
				// event takes its position. If the second of three fails, the third is stored at
				// index 1.
				try {
					mTAEvents.addEvent(item, place.getArticleID(), index);
					index++;
				} catch (Exception e) {
				}
			}

			setAgenda(lst);
		}
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its data. A count of at least one shows
	 * the list, and zero shows the no-data text in its place.
	 */
	public void setCoupon(ArrayList<Coupon> lst) {
		if (mCouponsAdapter == null) {
			mCouponsAdapter = new PlaceCouponsAdapter(getContext(), lst);
		} else {
			mCouponsAdapter.setData(lst);
		}

		mLstView.setAdapter(mCouponsAdapter);
		if (mCouponsAdapter != null && mCouponsAdapter.getCount() >= 1) {
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
		}else{
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
		}
	}

	/**
	 * Works like setCoupon, for events.
	 */
	public void setAgenda(ArrayList<Event> lst) {
		if (mAgendarAdapter == null) {
			mAgendarAdapter = new PlaceEventsAdapter(getContext(), lst);
		} else {
			mAgendarAdapter.setData(lst);
		}
		mLstView.setAdapter(mAgendarAdapter);
		if (mAgendarAdapter != null && mAgendarAdapter.getCount() >= 1) {
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
		}else{
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels each web control and clears the reference, so the null checks make a second
		// dismissal do nothing.
		if (mWSGetCoupons != null) {
			mWSGetCoupons.cancel();
			mWSGetCoupons = null;
		}
		if (mWSGetEvents != null) {
			mWSGetEvents.cancel();
			mWSGetEvents = null;
		}
	}
}
