/*
 * Shows a list of themes and lets the user switch the whole app to one of them. reload reads the
 * local themes table and calls the web service only when that is empty; onConnectionDone stores
 * the parsed themes and hands them to setData, and onConnectionError shows a retryable error. mode
 * and mCurThemeCategory pick between all themes, kept under category ID 0, and the themes of one
 * category. They must be set before onActivityCreated calls reload, which also relies on the views
 * from initComponents and the helpers built in addListener. Confirming a different theme resets
 * session state, clears local data and restarts through SplashActivity.
 */
package com.pribedor.placeapp.fragments.themes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.activities.ThemesMapFragmentActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.ContentProviderDB;
import com.pribedor.placeapp.controls.db.ThemesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetThemesWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;

/**
 * Class to handle display theme features.
 * 
 */
public class ThemesFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener, View.OnClickListener {
	
	// =============================================================
	// CONSTANCES & ATTRIBUTES
	// =============================================================
	public static final int MODE_LOAD_ALL = 0;
	/**
	 * MODE_LOAD_ONCE loads only the themes of mCurThemeCategory; any other mode value, including
	 * the default 0 of an unset field, takes the all-themes path in reload.
	 */
	public static final int MODE_LOAD_ONCE = 1;
	/**
	 * Request code for ThemesMapFragmentActivity; onActivityResult matches it to pass a RESULT_OK
	 * up to the hosting activity.
	 */
	public static final int REQUEST_CODE_MAP_THEME = 1012;
	
	private ListView mLstView;
	private TextView mTvNodata;
	/**
	 * Category whose themes are shown in MODE_LOAD_ONCE; if it is still null when reload runs, the
	 * empty message is shown instead.
	 */
	private ThemeCategory mCurThemeCategory;
	private LinearLayout mLnProgressbar;
	private GetThemesWSControl mWSGetThemes;
	private ArrayAdapter<Theme> mAdapter;
	/**
	 * Load mode, one of the MODE_ constants; read by reload, onConnectionDone and the map button
	 * title.
	 */
	private int mode;
	private ThemesTableAdapter mTAThemes;
	/**
	 * Single confirmation dialog, kept so that a later click or destroying the view can dismiss
	 * the previous one.
	 */
	private AlertDialog mDialog;
	private TranslationsDataHelper mTATranslations;
	private SessionManager mSessionManager;
	private ConfigsDataHelper mTAConfigs;
	private Button mBtnMap;
	/**
	 * Colour for each list row, taken from the color_text config as a hex string without '#', or
	 * else from R.color.color_blue.
	 */
	private int mIntTextColor;

	// =============================================================
	// METHODS FROM FRAGMENT
	// =============================================================
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_themes, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Call function to load data
		reload();
	}
	
	// =============================================================
	// PROGRAMMING METHODS
	// =============================================================
	
	/**
	 * Function to set the theme category of this page.
	 * 
	 * @param mCurThemeCategory
	 */
	public void setCurThemeCategory(ThemeCategory mCurThemeCategory) {
		this.mCurThemeCategory = mCurThemeCategory;
	}
	
	/**
	 * Function to set the mode use to load data.
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Function to load data, from the local database or else from the web service.
	 */
	public void reload() {
		// The map button stays disabled until setData receives a non-empty list, and the retry
		// click on the empty text is detached so it is live only after an error.
		mBtnMap.setEnabled(false);
		mTvNodata.setOnClickListener(null);
		
		// Check load mode
		if (mode == MODE_LOAD_ONCE) {
			if (mCurThemeCategory != null) {
				// Cached themes for this category come from the local table; the web service is
				// called only when that yields null or an empty list.
				ArrayList<Theme> lstTheme = mTAThemes.getThemes(mCurThemeCategory.getID());
				
				// Check data exist
				if (lstTheme == null || lstTheme.isEmpty()) {
					// The result arrives asynchronously in onConnectionDone with the GET_THEME
					// flag and is stored under this category's ID.
					mWSGetThemes.getThemes("YOUR_FRAMEWORK_CODE", mCurThemeCategory.getID(), mSessionManager.getLanguage("fr"));
				} else {
					setData(lstTheme);
				}
			} else {
				setData(null);
			}
		} else {
			// All-themes mode keeps its rows under category ID 0, matching what onConnectionDone
			// writes for GET_ALL_THEME.
			ArrayList<Theme> lstTheme = mTAThemes.getThemes(0L);
			// Check data exist
			if (lstTheme == null || lstTheme.isEmpty()) {
				mWSGetThemes.getThemes(mSessionManager.getAppCode(), "YOUR_FRAMEWORK_CODE", "fr");
			} else {
				setData(lstTheme);
			}
		}
	}
	
	/**
	 * Function to set error message if occurs when get remote data.
	 * 
	 * @param error
	 */
	private void setError(String error) {
		mLstView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		// TextView.setError shows the message as an error indicator on the empty text, and the
		// click listener makes a tap on it call reload to retry.
		mTvNodata.setError(error);
		mTvNodata.setOnClickListener(this);
	}
	
	/**
	 * Function to set data to listview.
	 * 
	 * @param lstItem
	 */
	private void setData(ArrayList<Theme> lstItem) {
		mLnProgressbar.setVisibility(View.GONE);
		if (lstItem != null && lstItem.size() > 0) {
			// Set flexible list theme
			((IApplication)getActivity().getApplication()).setLstTheme(lstItem);
			
			// Each row is the spinner_item text view filled from the Theme's toString, as
			// ArrayAdapter does by default, and recoloured with mIntTextColor.
			mAdapter = new ArrayAdapter<Theme>(getActivity(), R.layout.spinner_item, lstItem) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					final TextView mTv = (TextView)v;
					mTv.setTextColor(mIntTextColor);
					return v;
				}
			};
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);
			
			mBtnMap.setEnabled(true);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
			// A null adapter marks that no list is shown, and the map button stays disabled as
			// reload left it.
			mAdapter = null;
		}
	}
	
	@Override
	public void onDestroy() {
		if (mWSGetThemes != null) {
			// The pending web request is cancelled and the reference dropped before the shared
			// theme list on the application is cleared.
			mWSGetThemes.cancel();
			mWSGetThemes = null;
		}
		
		// Reset flexible list theme
		((IApplication)getActivity().getApplication()).setLstTheme(null);
		
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        final Theme item = mAdapter.getItem(pos);
		// Choosing the theme that is already the current app code does nothing; any other theme
		// asks for confirmation first.
		if (!item.getCode().equalsIgnoreCase(mSessionManager.getAppCode())) {
			// A dialog left over from an earlier click is dismissed, so only one is shown at a
			// time.
			if (mDialog != null) {
    			mDialog.dismiss();
    			mDialog = null;
    		}
    		
    		mDialog = new AlertDialog.Builder(getActivity()).create();
    		mDialog.setMessage(mTATranslations.getTranslation("confirm_choose", "Confirm your choice?").getValue());
    		mDialog.setCancelable(false);
        	mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mTATranslations.getTranslation("continue", "Continue").getValue(), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
              	  mDialog.dismiss();
              	  
              	  // Confirming switches the app to the chosen theme: the unlock flag is cleared
              	  // and every stored data version and member ID is reset to 0. The app code is
              	  // replaced, and the language too when it is non-empty. Local data is then wiped
              	  // and SplashActivity is started to load everything again.
              	  PreferenceManager.getDefaultSharedPreferences(getActivity())
	  	            .edit()
	  	            .putBoolean("PlaceIsUnlocked", false)
	  	            .commit();
              	  
              	  // reset version for data
              	  mSessionManager.setStoreVersion(1, 0);
              	  // Store versions 1 to 10 are each set to 0 along with the other per-type
              	  // versions, so their data counts as never loaded.
              	  mSessionManager.setStoreVersion(2, 0);
              	  mSessionManager.setStoreVersion(3, 0);
              	  mSessionManager.setStoreVersion(4, 0);
              	  mSessionManager.setStoreVersion(5, 0);
              	  mSessionManager.setStoreVersion(6, 0);
              	  mSessionManager.setStoreVersion(7, 0);
              	  mSessionManager.setStoreVersion(8, 0);
              	  mSessionManager.setStoreVersion(9, 0);
              	  mSessionManager.setStoreVersion(10, 0);
              	  mSessionManager.setAlertVersion(0);
              	  mSessionManager.setAnnonceVersion(0);
              	  mSessionManager.setAppVersion(0);
              	  mSessionManager.setCouponVersion(0);
              	  mSessionManager.setEventVersion(0);
              	  mSessionManager.setGalleryVersion(0);
              	  mSessionManager.setMyContactVersion(0);
              	  mSessionManager.setNewVersion(0);
              	  mSessionManager.setPlaceVersion(0);
              	  mSessionManager.setVideoVersion(0);
              	  
              	  // reset intranet member id
  				  mSessionManager.setIntranetMemberID(0L);
  				  mSessionManager.setMaintenanceManagerID(0L);
              	  
              	  // change current selection theme
  				  mSessionManager.setAppCode(item.getCode());
  				  // A null or empty language on the theme keeps the current session language.
  				  if (item.getLanguage() != null && item.getLanguage().length() > 0) {
  					mSessionManager.setLanguage(item.getLanguage());
  				  }
  				  
  				  // reset var to load data again
  				  mSessionManager.setLoaded(false);
  				  
  				  // clear all default data
  				  ContentProviderDB.clearAllData(getActivity());
  				  
  				  // The splash screen starts before this activity finishes, and RESULT_OK lets the
  				  // activity that opened this one close too, as ThemeCategoriesFragment does for
  				  // request code 1.
  				  Intent intent = new Intent(getActivity(), SplashActivity.class);
              	  getActivity().startActivity(intent);
              	  
              	  getActivity().setResult(Activity.RESULT_OK);
          		  getActivity().finish();
    			}
    		});
        	mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mTATranslations.getTranslation("cancel", "Cancel").getValue(), new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
              	  mDialog.dismiss();
    			}
    		});
        	mDialog.show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the map screen returns RESULT_OK, the same result is passed up and this activity
		// closes, so the chain of screens unwinds.
		if (requestCode == REQUEST_CODE_MAP_THEME) {
			if (resultCode == Activity.RESULT_OK) {
				getActivity().setResult(Activity.RESULT_OK);
    			getActivity().finish();
			}
		}
	}
	
	// =============================================================
	// WEB SERVICE COMMUNICATOR LISTENER & CALLBACKS
	// =============================================================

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
		// The progress bar is shown only if it is hidden, and the empty or error text is hidden
		// while loading.
		if (mLnProgressbar.getVisibility() == View.GONE) {
			mLnProgressbar.setVisibility(View.VISIBLE);
		}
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
		mLnProgressbar.setVisibility(View.GONE);
		setError(error);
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
		// GET_ALL_THEME results are stored under category ID 0. GET_THEME results are used only in
		// MODE_LOAD_ONCE with a category set, and are otherwise dropped.
		if (flag == WebServiceFlag.GET_ALL_THEME) {
			ArrayList<Theme> lstTheme = mWSGetThemes.parseTheme(response);
			int i = 0;
			// The order counter counts only successful inserts. For A, B and C where adding B
			// throws, A gets 0, B gets 1 and C also gets 1, so stored rows keep consecutive orders
			// while the failed item is still listed.
			for (Theme item : lstTheme) {
				item.setThemeCategoryID(0L);
				item.setOrder(i);
				try {
					mTAThemes.addTheme(item);
					i += 1;
				} catch (Exception e) {
					
				}
			}
			
			// Update UI
			setData(lstTheme);
		} else if (flag == WebServiceFlag.GET_THEME && mode == MODE_LOAD_ONCE && mCurThemeCategory != null) {
			ArrayList<Theme> lstTheme = mWSGetThemes.parseTheme(response);
			int i = 0;
			for (Theme item : lstTheme) {
				item.setThemeCategoryID(mCurThemeCategory.getID());
				item.setOrder(i);
				try {
					mTAThemes.addTheme(item);
					i += 1;
				} catch (Exception e) {
					
				}
			}
			
			// Update UI
			setData(lstTheme);
		}
	}

	// =============================================================
	// COMPONENT LISTENER IMPLEMENTATION  
	// =============================================================
	@Override
	public void onClick(View v) {
		// A tap on the empty or error text retries loading; setError is the only place that
		// attaches this listener.
		if (v == mTvNodata) {
			reload();
		} else if (v == mBtnMap) {
			Intent i = new Intent(getActivity(), ThemesMapFragmentActivity.class);
			// In all-themes mode the title is the TabChoose config, falling back to the
			// menu_choose translation; in category mode it is the category title, left out when
			// there is no category.
			if (mode == MODE_LOAD_ALL) {
				i.putExtra("title", mTAConfigs.getConfig("TabChoose", mTATranslations.getTranslation("menu_choose", "menu_choose").getValue()));
			} else {
				if (mCurThemeCategory != null) {
					i.putExtra("title", mCurThemeCategory.getTitle());
				}
			}
			startActivityForResult(i, REQUEST_CODE_MAP_THEME);
		}
	}
	
	@Override
	public void onDestroyView() {
		// The dialog is dismissed and dropped together with the view it was opened over.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Only the views are looked up here; the helpers that reload uses are created in addListener.
	 */
	@Override
	protected void initComponents() {
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mLstView = (ListView) getView().findViewById(R.id.list);
		mLnProgressbar = (LinearLayout) getView().findViewById(R.id.ln_progressbar);
		mBtnMap = (Button) getView().findViewById(R.id.btn_map);
	}

	@Override
	@SuppressLint("NewApi")
	protected void addListener() {
		mLstView.setOnItemClickListener(this);
		// The web-service control, session, table and config helpers are created here, so reload
		// works only after this method has run.
		mWSGetThemes = new GetThemesWSControl(getActivity(), this);
		mSessionManager = new SessionManager(getActivity());
		mTAThemes = new ThemesTableAdapter(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		
		// Init items of fragment
		String value = mTAConfigs.getConfig("PlaceIsChildMap", "false");
		// The map button is shown only when the PlaceIsChildMap config equals "true", ignoring
		// case.
		if (!value.equalsIgnoreCase("true")) {
			mBtnMap.setVisibility(View.GONE);
		}
		
		// Translation string data
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
		
		// TextColor
		value = mTAConfigs.getConfig("color_text");
		// Config colours are hex strings without '#', so "FF0000" becomes "#FF0000"; when the
		// config is missing, the fallback colour is used.
		if (value != null) {
			mIntTextColor = Color.parseColor("#" + value);
		} else {
			mIntTextColor = getActivity().getResources().getColor(R.color.color_blue);
		}
		
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// The state-list background needs both colours. setBackground needs Jelly Bean or later,
		// and older versions use setBackgroundDrawable.
		if (colorNormal != null && colorPressed != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnMap.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnMap.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
		
		value = mTAConfigs.getConfig("color_nav_text");
		if (value != null) {
			int colorInt = Color.parseColor("#" + value);
			mBtnMap.setTextColor(colorInt);
		}
		
		mBtnMap.setText(mTATranslations.getTranslation("map", "Map").getValue());
		mBtnMap.setOnClickListener(this);
	}

}
