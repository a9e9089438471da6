package com.pribedor.placeapp.fragments.themes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.ThemesActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ThemeCategoriesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetThemeCategoriesWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Fragment that contains all themes category
 * 
 */
public class ThemeCategoriesFragment extends BaseFragment 
	implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener {

	private ListView mLvItem;
	private View mLayoutProgressBar;
	private TextView mTvNodata;
	
	private GetThemeCategoriesWSControl mWSGetThemes;
	private SessionManager mSessionManager;
	private ThemeCategoriesTableAdapter mTableAdapter;
	private ArrayAdapter<ThemeCategory> mAdapter;
	private int mIntTextColor;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTranslationsDataHelper;
	private String mStringNoItem;
	private String mStringWebConnectFailt;


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// load data to fragment
		loadData();
	}

	// ==============================================
	// FRAGMENT METHODS & PROGRAMMING METHODS
	// ==============================================
	
	/**
	 * Function initialize all components in fragment
	 */
	@Override
	protected void initComponents() {
		// ListView object
		mLvItem			= (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata	= (TextView) getView().findViewById(R.id.tv_nodata);
		
		// The control is built with this fragment as listener, so every web service result arrives
		// through the callbacks below.
		mWSGetThemes = new GetThemeCategoriesWSControl(getActivity(), this);
		
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mTableAdapter = new ThemeCategoriesTableAdapter(getActivity());
		mTranslationsDataHelper = TranslationsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mStringNoItem = mTranslationsDataHelper.getTranslation("no_item", "No data available").getValue();
		mStringWebConnectFailt = mTranslationsDataHelper.getTranslation("web_connexion_problem", "Can't connect to server").getValue();
		
		String value = mTAConfigs.getConfig("color_text");
		if (value != null) {
			// The config holds the color without its leading "#", so it is prefixed before
			// parsing; a value that is not a valid color makes parseColor throw.
			mIntTextColor = Color.parseColor("#" + value);
		} else {
			mIntTextColor = getActivity().getResources().getColor(R.color.color_blue);
		}
	}

	/**
	 * Function setup all events for components in fragment
	 */
	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}

	/**
	 * Function load data for listview, if data not exist => call web services
	 */
	public void loadData() {
		ArrayList<ThemeCategory> lstItem;
		lstItem = mTableAdapter.getThemeCategories();
		
		// Only an empty local table triggers a download; once categories are stored, the list is
		// always served from SQLite and never refreshed here.
		if (lstItem.size() == 0) {
			if (Utils.isNetworkConnected(getActivity())) {
				// get theme categories data from webservice
				mWSGetThemes.getThemeCategories("YOUR_FRAMEWORK_CODE",
												mSessionManager.getLanguage("fr"),
												"fr");
			} else {
				// Offline with no stored data, this shows the no-item message instead of an empty
				// list.
				setAdapter(lstItem);
			}
		} else {
			setAdapter(lstItem);
		}
	}

	/**
	 * Function to display listview from listitem
	 * 
	 * @param mListItem
	 */
	private void setAdapter(ArrayList<ThemeCategory> mListItem) {
		// An empty list leaves the previous adapter, if any, in place and only reveals the no-data
		// text.
		if (mListItem.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mTvNodata.setText(mStringNoItem);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mAdapter = new ArrayAdapter<ThemeCategory>(getActivity(), R.layout.spinner_item, mListItem) {
				
				@Override
				public View getView(int position,
						View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					// The cast relies on R.layout.spinner_item having a TextView as its root view.
					final TextView mTv = (TextView)v;
					mTv.setTextColor(mIntTextColor);
					return v;
				}
				
			};
			mLvItem.setAdapter(mAdapter);
		}
	}
	
	/**
	 * Function to navigate to listitem detail screen when click in listview
	 * 
	 * @param parent 
	 * @param view
	 * @param position 
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// get item detail for current clicked
		ThemeCategory item = mAdapter.getItem(position);

		// navigate to theme list
		Intent i = new Intent(getActivity(), ThemesActivity.class);
		// ThemeCategory must be Serializable or Parcelable to be passed as an extra.
		i.putExtra("_category_item", item);
		startActivityForResult(i, 1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the one used in onItemClick; a successful choice downstream
		// closes this screen too.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				getActivity().finish();
			}
		}
	}

	// ==============================================
	// WEB SERVICE COMMUNICATOR LISTENER & CALLBACKS
	// ==============================================
	
	/**
	 * Function to handle connection open communicator
	 * 
	 * @param wsControl
	 *            webservice control object
	 * @param flag
	 *            webservice flag
	 */
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
	}

	/**
	 * Function to handle exception for connection communicator
	 * 
	 * @param wsControl
	 *            webservice control object
	 * @param flag
	 *            webservice flag
	 * @param error
	 *            error message content
	 */
	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setText(mStringWebConnectFailt);
	}

	/**
	 * Function to handle connection done communicator
	 * 
	 * @param wsControl
	 *            webservice control object
	 * @param flag
	 *            webservice flag
	 * @param response
	 *            data.response content
	 */
	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		
		if (flag == WebServiceFlag.GET_THEME_CATEGORY) {
			ArrayList<ThemeCategory> mLstThemeCategories = mWSGetThemes.parseThemeCategories(response);
			// clear all exist themes category before insert
			mTableAdapter.clearThemeCategories();
			// insert all themes category to SQLite
			for (int i = 0; i < mLstThemeCategories.size(); i++) {
				ThemeCategory item = mLstThemeCategories.get(i);
				// The loop index is stored as the display order, so the list keeps the server's
				// ordering.
				mTableAdapter.addThemeCategory(item, i);
			}
			// set arrayadapter for listview
			setAdapter(mLstThemeCategories);
		}
	}
	
	@Override
	public void onDestroyView() {
		if (mWSGetThemes != null ) {
			// Cancelling stops a pending request from calling back into views that no longer
			// exist.
			mWSGetThemes.cancel();
		}
		super.onDestroyView();
	}

}
