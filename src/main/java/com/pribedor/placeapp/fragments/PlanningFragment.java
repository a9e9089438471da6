/*
 * Lets the user type a street into an autocomplete field and opens PlanningDetailActivity for the
 * chosen street. Loading is a chain of three web requests driven by onConnectionDone. The street
 * list is fetched first, then the service list, then the planning list, and each request starts
 * only after the previous response is parsed. After the third response, showData binds the street
 * and service adapters. When a street is picked, its planning items are selected by group id and
 * passed on together with all services.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.PlanningDetailActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.PlanningServiceAdapter;
import com.pribedor.placeapp.adapters.PlanningStreetAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.PlanningWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.PlanningItem;
import com.pribedor.placeapp.objects.PlanningService;
import com.pribedor.placeapp.objects.PlanningStreet;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.ExpandableHeightListView;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanningFragment extends BaseFragment implements
		WebServiceCommunicatorListener {

	private TranslationsDataHelper mTATranslation;
	private SessionManager mSessionManager;

	private AutoCompleteTextView mEdtStreet;
	
	private View mProgressBar;
	private View mLayoutContent;
	private ExpandableHeightListView mListService;

	/**
	 * Filled in chain order by onConnectionDone; each stays null until its own response arrives.
	 */
	private List<PlanningStreet> mStreets;
	private List<PlanningService> mServices;
	private List<PlanningItem> mPlanningItems;

	/**
	 * Null until showData, which runs only after mPlanningItems is set. The text watcher checks
	 * for null, so typing before loading ends does nothing, and the click handler always has
	 * planning items to filter.
	 */
	PlanningStreetAdapter mStreetAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_planning, container, false);
		return v;
	}

	@Override
	protected void initComponents() {
		mTATranslation = TranslationsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());

		mEdtStreet = (AutoCompleteTextView) getView().findViewById(R.id.edt_street);
		mEdtStreet.setHint(mTATranslation.getTranslation("enter_street", "Enter your street").getValue());

		mListService = (ExpandableHeightListView) getView().findViewById(R.id.list_service);
		mLayoutContent = getView().findViewById(R.id.layout_content);
		mProgressBar = getView().findViewById(R.id.prg_loading);
		
		TextView tvIntro = (TextView) getView().findViewById(R.id.tv_intro_planning);
		tvIntro.setTextColor(((BaseActivity) getActivity()).getTextColor());
		// The layout's own intro text is the fallback when no translation exists.
		tvIntro.setText(mTATranslation.getTranslation("intro_planning", tvIntro.getText().toString()).getValue());
		
		// The request chain starts from here, once the views and the session manager are in place.
		loadStreet();
	}

	@Override
	protected void addListener() {
		mEdtStreet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filtering starts at the third character: "Ma" does nothing, while "Mai" filters
				// the adapter and opens the dropdown.
				if (s.length() >= 3 && mStreetAdapter != null) {
					mStreetAdapter.getFilter().filter(s);
					mEdtStreet.showDropDown();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mEdtStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PlanningStreet street = mStreetAdapter.getItem(position);

				// Set the text
				mEdtStreet.setText(street.getName());
				// Puts the cursor after the street name that was just set.
				mEdtStreet.setSelection(mEdtStreet.getText().length());

				ArrayList<PlanningItem> items = new ArrayList<PlanningItem>();
				// Only items whose group id matches the street's group are sent to the detail
				// screen.
				for (PlanningItem item : mPlanningItems) {
					if (item.getGroupId() == street.getGroupId()) {
						items.add(item);
					}
				}

				Intent intent = new Intent(getActivity(), PlanningDetailActivity.class);
				intent.putExtra("street", street);
				// The cast requires the parsed service list to be Serializable at runtime;
				// otherwise it throws ClassCastException here.
				intent.putExtra("services", (Serializable) mServices);
				intent.putExtra("items", items);
				startActivity(intent);
			}
		});
	}

	private void showData() {
		mLayoutContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);

		// Stores the street adapter in the field and sets it on the field in one step, which
		// enables the text watcher's filtering.
		mEdtStreet.setAdapter(mStreetAdapter = new PlanningStreetAdapter(getActivity(), mStreets));
		mListService.setAdapter(new PlanningServiceAdapter(getActivity(), mServices));
	}
	
	private void loadStreet() {
		// Each load builds its own control with this fragment as listener, so all three responses
		// return to the callbacks below.
		PlanningWSControl ws = new PlanningWSControl(getActivity(), this);
		ws.getStreetList(mSessionManager.getAppCode());
	}

	private void loadService() {
		PlanningWSControl ws = new PlanningWSControl(getActivity(), this);
		ws.getServiceList(mSessionManager.getAppCode(), mSessionManager.getLanguage());
	}

	private void loadPlanning() {
		PlanningWSControl ws = new PlanningWSControl(getActivity(), this);
		ws.getPlanningList(mSessionManager.getAppCode());
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag method) {
		// Only the first request of the chain hides the content and shows progress. The content
		// stays hidden until showData runs after the last response.
		if (method == WebServiceCommunicator.WebServiceFlag.PLANNING_GET_STREET) {
			mLayoutContent.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag method, String err) {
		// Any error stops the chain: progress is hidden, the content stays hidden, and no message
		// is shown.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag method, String result) {
		if (method == WebServiceCommunicator.WebServiceFlag.PLANNING_GET_STREET) {
			mStreets = PlanningWSControl.parseStreetList(result);
			loadService();
		} else if (method == WebServiceCommunicator.WebServiceFlag.PLANNING_GET_SERVICE) {
			mServices = PlanningWSControl.parseServiceList(result);
			loadPlanning();
		} else if (method == WebServiceCommunicator.WebServiceFlag.PLANNING_LIST) {
			mPlanningItems = PlanningWSControl.parsePlanningList(result);
			showData();
		}
	}
}
