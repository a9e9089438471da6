/*
 * Searches locally stored items for up to three configured stores, plus news and events, for a
 * query, and shows one button for each category that has matches. initComponents reads the query
 * from the arguments, binds and styles the views from config colours and labels, and reads the
 * store IDs and per-category flags before calling doSearch, which depends on all of them. doSearch
 * fills the result lists that onClick later hands to the list screens. Submitting new text in the
 * search field, or finishing a download through the get-all button, runs doSearch again against
 * the current query.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventsActivity;
import com.pribedor.placeapp.activities.NewsActivity;
import com.pribedor.placeapp.activities.StoreItemActivity;
import com.pribedor.placeapp.controls.db.EventsTableAdapter;
import com.pribedor.placeapp.controls.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.ws.DownloadDataTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.io.Serializable;
import java.util.List;

public class SearchFragment extends BaseFragment implements
			View.OnClickListener
{
	private EditText mEdtSearch;
	
	private Button mBtnStore1;
	private Button mBtnStore2;
	private Button mBtnStore3;
	
	private Button mBtnNews;
	private Button mBtnEvent;
	private Button mBtnGetAllData;
	
	/**
	 * Each result list stays null until doSearch runs its query, which happens only when the
	 * matching show flag is on; a null list keeps its button hidden.
	 */
	private List<StoreItem> mStore1Items;
	private List<StoreItem> mStore2Items;
	private List<StoreItem> mStore3Items;
	
	private List<News> mNewsList;
	private List<Event> mEvents;
	
	/**
	 * Current search text: first taken from the arguments, then replaced whenever the user submits
	 * the field.
	 */
	private String mQuery;
	
	private boolean isShowStore1;
	private boolean isShowStore2;
	private boolean isShowStore3;
	private boolean isShowNews;
	private boolean isShowEvent;
    
	private View mProgressBar;
	private View mLayoutContent;
    
	private StoreItemsTableAdapter mStoreItemTableAdapter;
	private NewsTableAdapter mNewsTableAdapter;
	private EventsTableAdapter mEventTableApdapter;
	
	private LoadingDialog mLoadingDialog;
	
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	
	private int mStore1ID;
	private int mStore2ID;
	private int mStore3ID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@SuppressLint("NewApi") @Override
	protected void initComponents()
	{
		// Expects an arguments Bundle; if "key" is absent the query is null and is passed
		// unchanged to the search adapters.
		mQuery = getArguments().getString("key");
		
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		
		mStoreItemTableAdapter = new StoreItemsTableAdapter(getActivity());
		mNewsTableAdapter = new NewsTableAdapter(getActivity());
		mEventTableApdapter = new EventsTableAdapter(getActivity());
		
		mLoadingDialog = new LoadingDialog(getActivity());
		mLoadingDialog.setCancelable(false);
		
		mEdtSearch = (EditText) getView().findViewById(R.id.edt_search);
		mEdtSearch.setText(mQuery);
		mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search").getValue());
		
		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				String text = mEdtSearch.getText().toString().trim();
				// Because && binds tighter than ||, an IME_NULL action runs the search whatever
				// the text, while IME_ACTION_SEARCH runs it only for non-empty trimmed text.
				if(actionId == EditorInfo.IME_NULL ||
						actionId == EditorInfo.IME_ACTION_SEARCH && text.length() > 0)
				{
					mQuery = mEdtSearch.getText().toString().trim();
					// The keyboard is hidden before searching so the result buttons are not
					// covered.
					InputMethodManager inputManager = (InputMethodManager) 
			                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(mEdtSearch.getApplicationWindowToken(), 
			                InputMethodManager.HIDE_NOT_ALWAYS);
					doSearch();
					return true;
				}
				return false;
			}
		});
		
		// Posting the focus request defers it until the queued view work has run, rather than
		// calling it during setup.
		mEdtSearch.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				mEdtSearch.requestFocus();
			}
		});
		
		mBtnStore1 = (Button) getView().findViewById(R.id.btn_store1);
		mBtnStore2 = (Button) getView().findViewById(R.id.btn_store2);
		mBtnStore3 = (Button) getView().findViewById(R.id.btn_store3);
		
		mBtnNews = (Button) getView().findViewById(R.id.btn_news);
		mBtnEvent = (Button) getView().findViewById(R.id.btn_event);
		mBtnGetAllData = (Button) getView().findViewById(R.id.btn_getall_data);
		
		String color = mTAConfigs.getConfig("color_nav_text");    	
		// The config holds a hex value without the leading '#'; parseColor throws
		// IllegalArgumentException if the result is not a valid colour, including when the config
		// is missing.
		int colorInt = Color.parseColor("#" + color);
		mBtnStore1.setTextColor(colorInt);
		mBtnStore2.setTextColor(colorInt);
		mBtnStore3.setTextColor(colorInt);
		mBtnNews.setTextColor(colorInt);
		mBtnEvent.setTextColor(colorInt);
		mBtnGetAllData.setTextColor(colorInt);
		
		mBtnGetAllData.setText(mTATranslations.getTranslation("get_all_datas", "Get All Data").getValue());
		
		color = mTAConfigs.getConfig("color_nav");	
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		
		// Both the normal and the pressed colour must be configured; otherwise the buttons keep
		// their layout backgrounds.
		if(color != null && colorPressed != null)
		{
			// setBackground exists only from API 16; older devices use the deprecated
			// setBackgroundDrawable with the same drawables.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				// Each button gets its own drawable instance because a Drawable holds per-view
				// bounds and state.
				mBtnStore1.setBackground(new IStateListDrawable(color, colorPressed));
				mBtnStore2.setBackground(new IStateListDrawable(color, colorPressed));
				mBtnStore3.setBackground(new IStateListDrawable(color, colorPressed));
				
				mBtnNews.setBackground(new IStateListDrawable(color, colorPressed));
				mBtnEvent.setBackground(new IStateListDrawable(color, colorPressed));
				mBtnGetAllData.setBackground(new IStateListDrawable(color, colorPressed));	
			}
			else
			{
				mBtnStore1.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
				mBtnStore2.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
				mBtnStore3.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
				
				mBtnNews.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
				mBtnEvent.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));
				mBtnGetAllData.setBackgroundDrawable(new IStateListDrawable(color, colorPressed));				
			}
		}
		
		// Labels prefer the store tab name from config and fall back to the translated default,
		// which in turn falls back to its own key.
		mBtnStore1.setText(mTAConfigs.getConfig("TabStore", 
    			mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
    	mBtnStore2.setText(mTAConfigs.getConfig("TabStore2", 
    			mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
    	mBtnStore3.setText(mTAConfigs.getConfig("TabStore3", 
    			mTATranslations.getTranslation("menu_store_default", "menu_store_default").getValue()));
    	mBtnNews.setText(mTAConfigs.getConfig("TabNews",
    			mTATranslations.getTranslation("menu_news", "menu_news").getValue()));
    	mBtnEvent.setText(mTAConfigs.getConfig("TabEvent",
    			mTATranslations.getTranslation("menu_event", "menu_event").getValue()));
		
		mLayoutContent = getView().findViewById(R.id.layout_content);
		mProgressBar = getView().findViewById(R.id.prg_loading);
		
		// Missing store IDs default to "0"; a non-numeric config value makes parseInt throw
		// NumberFormatException.
		mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
		mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
		mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
		
		// Only the exact string "true" turns a category on; a null or other value leaves it off,
		// so its list is never searched.
		isShowStore1 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag"));
		isShowStore2 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag2"));
		isShowStore3 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag3"));
		isShowNews = "true".equals(mTAConfigs.getConfig("PlaceIsShowNews"));
		isShowEvent = "true".equals(mTAConfigs.getConfig("PlaceIsShowEvent"));
		
		doSearch();
	}

	@Override
	protected void addListener()
	{
		mBtnStore1.setOnClickListener(this);
		mBtnStore2.setOnClickListener(this);
		mBtnStore3.setOnClickListener(this);
		mBtnNews.setOnClickListener(this);
		mBtnEvent.setOnClickListener(this);
		mBtnGetAllData.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		Intent intent;
		// The flag is cleared first so news, events and get-all always leave it false; only the
		// store buttons may set it again.
		DashboardFragmentActivity.isCard = false;
		switch (v.getId())
		{
		case R.id.btn_store1:
			// The cart flag is true for any nonzero result from Utils.isShowCart for that store's
			// ID.
			DashboardFragmentActivity.isCard = Utils.isShowCart(getActivity(), mStore1ID) == 0 ? false : true;
			intent = new Intent(getActivity(), StoreItemActivity.class);
			// The matching items travel as an Intent extra, which requires the list returned by
			// the adapter to be Serializable at runtime.
			intent.putExtra("items", (Serializable) mStore1Items);
			intent.putExtra("title", mBtnStore1.getText().toString());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_store2:
			DashboardFragmentActivity.isCard = Utils.isShowCart(getActivity(), mStore2ID) == 0 ? false : true;
			intent = new Intent(getActivity(), StoreItemActivity.class);
			intent.putExtra("items", (Serializable) mStore2Items);
			intent.putExtra("title", mBtnStore2.getText().toString());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_store3:
			DashboardFragmentActivity.isCard = Utils.isShowCart(getActivity(), mStore3ID) == 0 ? false : true;
			intent = new Intent(getActivity(), StoreItemActivity.class);
			intent.putExtra("items", (Serializable) mStore3Items);
			intent.putExtra("title", mBtnStore3.getText().toString());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_news:
			intent = new Intent(getActivity(), NewsActivity.class);
			// News results are not put in the Intent; they are handed over through a static field
			// on NewsFragment, which must be set before the activity starts.
			NewsFragment.NEWS = mNewsList;
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_event:
			intent = new Intent(getActivity(), EventsActivity.class);
			intent.putExtra("events", (Serializable) mEvents);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.btn_getall_data:
			getAllData(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the queries on the calling thread, then updates the views: it shows the content, hides
	 * the progress bar, and shows each button only when its list is non-null and non-empty. For
	 * example, with isShowNews false, mNewsList stays null and the news button is GONE. A list
	 * whose flag is off keeps its earlier value, so repeated searches only refresh the enabled
	 * categories.
	 */
	private void doSearch()
	{
		if(isShowStore1)
		mStore1Items = mStoreItemTableAdapter.searchStoreItem(mStore1ID, mQuery);
		if(isShowStore2)
		mStore2Items = mStoreItemTableAdapter.searchStoreItem(mStore2ID, mQuery);
		if(isShowStore3)
		mStore3Items = mStoreItemTableAdapter.searchStoreItem(mStore3ID, mQuery);
		if(isShowNews)
		mNewsList = mNewsTableAdapter.searchNews(mQuery);
		if(isShowEvent)
		mEvents = mEventTableApdapter.searchEvent(mQuery);
		mLayoutContent.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		
		if(mStore1Items != null && mStore1Items.size() > 0)
			mBtnStore1.setVisibility(View.VISIBLE);
		else mBtnStore1.setVisibility(View.GONE);
		
		if(mStore2Items != null && mStore2Items.size() > 0)
			mBtnStore2.setVisibility(View.VISIBLE);
		else mBtnStore2.setVisibility(View.GONE);
		
		if(mStore3Items != null && mStore3Items.size() > 0)
			mBtnStore3.setVisibility(View.VISIBLE);
		else mBtnStore3.setVisibility(View.GONE);
		
		if(mNewsList != null && mNewsList.size() > 0)
			mBtnNews.setVisibility(View.VISIBLE);
		else mBtnNews.setVisibility(View.GONE);
		
		if(mEvents != null && mEvents.size() > 0)
			mBtnEvent.setVisibility(View.VISIBLE);
		else mBtnEvent.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	public void getAllData(int step){
		// The dialog is not cancelable, so the screen stays blocked until the download reports
		// finish or error.
		mLoadingDialog.show();
		new DownloadDataTask(getActivity(), new DownloadDataTask.DowloadDataListener() {
			
			@Override
			public void onFinish() {
				mLoadingDialog.dismiss();
				// After new data is stored, the same mQuery is searched again so the buttons
				// reflect the downloaded content; on error the earlier results stay as they were.
				doSearch();
			}
			
			@Override
			public void onError(String msg) {
				mLoadingDialog.dismiss();
			}
		}).execute();
	}
}
