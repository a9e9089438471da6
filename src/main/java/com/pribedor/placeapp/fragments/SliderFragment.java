/*
 * Builds a home screen with an auto-sliding pager of event/news items, a row of social-network
 * icons and, when configured, a grid of home tabs. initComponents reads config and translation
 * helpers to size, style and wire the views. loadData uses fields set there, so initComponents
 * must have run first. Events and tabs both follow a cache-then-fetch path: rows from a local
 * table are shown when present, otherwise a web-service request is made. The
 * WebServiceCommunicatorListener callbacks then toggle the progress bar, rewrite the table with
 * the parsed response and bind the adapters. onPause stops the sliding and onDestroyView cancels
 * the event request.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.adapters.HomeTabAdapter;
import com.pribedor.placeapp.adapters.SliderAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.EventsNewsTableAdapter;
import com.pribedor.placeapp.controls.db.HomeItemTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.controls.ws.HomeEventNewsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.HomeTabItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.FixedSpeedScroller;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SliderFragment extends BaseFragment implements WebServiceCommunicatorListener, View.OnClickListener{
	private ViewPager mPager;
	private SliderAdapter mAdapter;
	private LinearLayout mLayoutIndicator;
	private GridView mGridView;
	private List<EventNews> mItems;
	private View mLayoutProgressBar;
	private FixedSpeedScroller mScroller; 	
	private EventsNewsTableAdapter mTableAdapter;
	private HomeItemTableAdapter mHomeItemTableAdapter;
	private HomeEventNewsWSControl mWSGetEventsNewsHome;
	private ImageView mImvLinked, mImvFacebook,mImvDailyMotion, mImvGooglePlus, mImvTwitter,
						mImvYoutube, mImvInstagram,mImvVine, mImvSettingLanguage,mImvMenu;
	private SessionManager mSessionManager;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;
	private View mHeaderView;
	private TextView mTvNodata;
	/**
	 * Sent with the event request; initComponents replaces the "0" default with the "articleid"
	 * config value.
	 */
	private String articleID = "0";
	/**
	 * Home tabs for the grid; when built from the local table, slot n holds the item whose
	 * position is n+1.
	 */
	private List<HomeTabItem> mHomeTabItems;
	
	/**
	 * Social profile URLs read from config; a null value means the matching icon is hidden and
	 * gets no click listener.
	 */
	private String mSFacebookURL, mSDailyMotionURL, mSGooglePlusURL,
				mSLinkedURL, mSTwitterURL, mSYoutubeURL,mSInstagramURL,mSVineURL;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_slider, container, false);
		return rootView;
	}

	/**
	 * loadData needs mTableAdapter, mWSGetEventsNewsHome and mSessionManager, which are all
	 * created in initComponents.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		loadData();
	}

	@Override
	protected void initComponents() {
		
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		
		mWSGetEventsNewsHome =  new HomeEventNewsWSControl(getActivity(), this);
		mTableAdapter =  new EventsNewsTableAdapter(getActivity());
		mHomeItemTableAdapter =  new HomeItemTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		
		mPager = (ViewPager) getView().findViewById(R.id.viewpager);
		mGridView = (GridView) getView().findViewById(R.id.gridView);
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPager.getLayoutParams();

		// The pager takes the full display width and two thirds of it as height; e.g. 1080 wide
		// gives 1080*2 = 2160, /3.0 = 720 high.
		layoutParams.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		layoutParams.height = (int)(layoutParams.width * 2/3.0);
		mPager.setLayoutParams(layoutParams);
		mPager.requestLayout();
				
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		
		mLayoutIndicator = (LinearLayout) getView().findViewById(R.id.layout_indicator);
		
		
		mImvMenu = (ImageView) getView().findViewById(R.id.imv_menu);
		
		// The menu icon's image URL comes from config, and ic_three_line is shown while loading,
		// on failure or for an empty URL.
		String menuUrl = mTAConfigs.getConfig("PlaceTabLogo");
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.ic_three_line)
		.showImageOnFail(R.drawable.ic_three_line).showImageForEmptyUri(R.drawable.ic_three_line)
		.displayer(new SimpleBitmapDisplayer()).build();
		ImageLoader.getInstance().displayImage(menuUrl, mImvMenu,options);
		
		DisplayImageOptions options1 = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.bg_splash)
		.showImageOnFail(R.drawable.bg_splash).showImageForEmptyUri(R.drawable.bg_splash)
		.displayer(new SimpleBitmapDisplayer()).build();
		
		// The no-data text is the "no_event" translation, with "No data available" when no
		// translation exists.
		mTvNodata.setText(mTATranslations.getTranslation("no_event", "No data available").getValue());
		
		articleID = mTAConfigs.getConfig("articleid","0");
		
				
		TextView tvMessage = (TextView) getView().findViewById(R.id.tv_message);
		// The config holds the color without '#', e.g. "FF0000" becomes "#FF0000"; if that parse
		// throws, the "color_text" config is used instead, and with no config the text keeps its
		// layout color.
		String colorText = mTAConfigs.getConfig("color_text_home",null);
		if (colorText!=null) {
			try {
				tvMessage.setTextColor(Color.parseColor("#" + colorText));
				
			} catch (Exception e) {
				String colorDefault = mTAConfigs.getConfig("color_text");
				tvMessage.setTextColor(Color.parseColor("#" + colorDefault));
			}
		}
		
		// The cast requires the host activity to be a DashboardFragmentActivity; an empty title
		// hides the message view entirely.
		String title = ((DashboardFragmentActivity)getActivity()).homeTitle;
        
		tvMessage.setText(title);
		if(TextUtils.isEmpty(title)){
			tvMessage.setVisibility(View.GONE);	
		}
		
		// Swap the pager's private scroller for one with a fixed slide speed
		try {
			Class<?> viewpager = ViewPager.class;
	        Field scroller;
			// sInterpolator is static, so it is read with get(null) and reused by the new scroller
			// so only speed changes; if either field is missing or inaccessible the exceptions are
			// swallowed and the pager keeps its default scroller.
			scroller = viewpager.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = viewpager.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			
			mScroller = new FixedSpeedScroller(getActivity(),(Interpolator)interpolator.get(null));
			scroller.set(mPager, mScroller);
			
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		
		
		initsSocialMenu();
		
		// The listener watches the pager's grandparent; previousSize lives in this one listener
		// instance, so each distinct non-zero width causes exactly one re-add, and the layout pass
		// that the re-add triggers sees the same width and does nothing.
		final View parentView = (View) mPager.getParent().getParent();
		ViewTreeObserver vto = parentView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private int previousSize = 0;

			@Override
			public void onGlobalLayout() {
				
				ViewGroup parent = (ViewGroup) mPager.getParent().getParent();
				
				// Re-add the pager container whenever the parent width changes
				if (parent.getWidth() > 0 && parent.getWidth() != previousSize) {
					previousSize = parent.getWidth();
					View v = (View) mPager.getParent();
					parent.removeView(v);
					ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					parent.addView(v, mParams);
				}
			}
		});
		
		// Places
		if("true".equalsIgnoreCase(mTAConfigs.getConfig("PlaceIsHomeTab"))){
			// The column count must be set before an adapter is attached in setHomeTabAdapter.
			initGridView();
			List<HomeTabItem> items = mHomeItemTableAdapter.getAll();
			if(items.size() > 0){
				mHomeTabItems = new ArrayList<>();
				// Placeholder count is the last row's position, e.g. rows at positions 1 and 3
				// give three slots with slot index 1 left as an empty HomeTabItem; rows with
				// position 0 or less are not placed.
				for(int i=0;i<items.get(items.size()-1).getPosition();i++){
					mHomeTabItems.add(new HomeTabItem());				
				}
				for(HomeTabItem i:items){
					if(i.getPosition()>0L)
					mHomeTabItems.set(i.getPosition()-1, i);					
				}
				setHomeTabAdapter(mHomeTabItems);	
			}else{
				// With no cached tabs, the result arrives in onConnectionDone under GET_HOME_TAB.
				new ConfigsWSControl(getActivity(), SliderFragment.this).getHomeTab(mSessionManager.getAppCode(), mSessionManager.getLanguage());
			}
		}
	}
	
	public void initGridView(){
		// Defaults to three columns; a non-numeric config value makes parseInt throw.
		int tabNb = Integer.parseInt(mTAConfigs.getConfig("PlaceNbHomeTab","3"));
		
		mGridView.setNumColumns(tabNb);
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void addListener() {
		mImvMenu.setOnClickListener(this);
	}
		
	public void loadData(){
		
		// Cached rows win; the network is used only when the table yields null or an empty list.
		mItems = mTableAdapter.getAll();
		if(mItems == null || mItems.isEmpty()){
			// Language falls back to "fr" when the session has none, and "fr" is also passed as
			// the third argument.
			mWSGetEventsNewsHome.getEventNews(articleID, mSessionManager.getLanguage("fr"),"fr");
		}else{
			setAdapter(mItems);
		}
		
	}
	/**
	 * Empty or null input only shows the no-data text and leaves the pager untouched. The adapter
	 * below is built from mItems, which is the same list every caller passes here.
	 */
	private void setAdapter(List<EventNews> events){
		if(events == null || events.size() == 0){
			mTvNodata.setVisibility(View.VISIBLE);
			return;
		}else{
			mTvNodata.setVisibility(View.GONE);
			mPager.setVisibility(View.VISIBLE);
		}
		// Indicators must exist before the SliderAdapter receives mLayoutIndicator.
		initIndicator();
		mAdapter = new SliderAdapter(getActivity(), mPager,mLayoutIndicator, mItems);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(1);
		startSlide();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	/**
	 * Adds one indicator view per item, with the first one selected; clearing first keeps a retry
	 * from doubling the dots.
	 */
	private void initIndicator(){
		mLayoutIndicator.removeAllViews();
		for(int i=0;i<mItems.size();i++){
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.slider_indicator, mLayoutIndicator,false);
			mLayoutIndicator.addView(v);
			if(i==0){
				v.setSelected(true);
			}
		}
	}

	/**
	 * Needs mAdapter, which exists only after setAdapter bound a non-empty list.
	 */
	public void startSlide(){
		mAdapter.startSlide();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		
		// The adapter is null while no events have been shown, e.g. while the first request is
		// pending or after an error.
		if(mAdapter!=null){
			mAdapter.stopSlide();	
		}
		
	}
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag webServiceFlag) {
		// Only the event request shows the progress bar; the home-tab request runs without it.
		if(webServiceFlag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_NEWS_HOME){
			mLayoutProgressBar.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag webServiceFlag, String error) {
		// An event failure hides the pager and shows the error on the no-data text; home-tab
		// failures are ignored and the grid stays empty.
		if(webServiceFlag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_NEWS_HOME){
			mLayoutProgressBar.setVisibility(View.GONE);
			setError(error);
		}else if(webServiceFlag == WebServiceCommunicator.WebServiceFlag.GET_HOME_TAB){
		}
		
	}
	/**
	 * Making the no-data text clickable turns it into a retry button: onClick calls loadData
	 * again.
	 */
	private void setError(String error){
		mPager.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		mTvNodata.setOnClickListener(this);
	}
	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag webServiceFlag, String response) {
		// Hidden for every flag, since only the event request showed it.
		mLayoutProgressBar.setVisibility(View.GONE);
		
		if(webServiceFlag == WebServiceCommunicator.WebServiceFlag.GET_EVENT_NEWS_HOME){
			mItems = mWSGetEventsNewsHome.parseEventNews(response);
			// The table is emptied and refilled with each item's list index as its order, so the
			// cache always mirrors the last response.
			mTableAdapter.clear();
			for(int i=0; i<mItems.size();i++){
				mTableAdapter.addEvent(mItems.get(i),i);
			}
			setAdapter(mItems);
		}else if(webServiceFlag == WebServiceCommunicator.WebServiceFlag.GET_HOME_TAB){
			try {
				// Any parse or storage exception is printed and swallowed, leaving the grid
				// unchanged.
				List<HomeTabItem> items = ConfigsWSControl.parseHomeTab(response);
				mHomeItemTableAdapter.clear();
				for(HomeTabItem i:items){
					mHomeItemTableAdapter.add(i);
				}
				// Freshly fetched items go straight to the adapter in response order, without the
				// position-slot layout used for cached rows.
				setHomeTabAdapter(items);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void setHomeTabAdapter(List<HomeTabItem> items){
		// Each item with a non-empty id is passed to the host activity's getLogo; items with an
		// empty id, such as placeholder slots, are skipped.
		for(HomeTabItem i:items){
			if(!TextUtils.isEmpty(i.getId())){
				((DashboardFragmentActivity)getActivity()).getLogo(i);
			}
		}
		// The grid adapter is rebuilt on every call, replacing any earlier one.
		mHomeTabItems = items;
		mGridView.setAdapter(new HomeTabAdapter(getActivity(), mHomeTabItems));
	}
	
	@Override
	public void onDestroyView() {
		if(mWSGetEventsNewsHome!=null){
			// Cancelling stops the request from later calling back into views that are gone.
			mWSGetEventsNewsHome.cancel();
			mWSGetEventsNewsHome = null;
		}
		super.onDestroyView();
	}
	@Override
	public void onClick(View v) {
		
		// Tapping the no-data text retries loading; each social icon opens its URL titled by the
		// translated name stored in its tag, with "" for a null tag.
		if(v==mTvNodata){
			loadData();
			
		}else if(v==mImvFacebook){
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
			
		}else if(v==mImvDailyMotion){
			// DailyMotion is the only link that gets "/#/" appended.
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),mSDailyMotionURL+"/#/");
			
		}else if(v==mImvGooglePlus){
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),mSGooglePlusURL);
			
		}else if(v==mImvLinked){
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),mSLinkedURL);
			
		}else if(v==mImvTwitter){
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),mSTwitterURL);
			
		}else if(v==mImvYoutube){
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),mSYoutubeURL);
			
		}else if(v==mImvInstagram){
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),mSInstagramURL);
			
		}else if(v==mImvVine){
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(),mSVineURL);
		}
		else if(v==mImvSettingLanguage){
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			// Request code 1 marks the result of the language screen.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v==mImvMenu){
			((DashboardFragmentActivity)getActivity()).onNavigation(v);
		}
		
	}
	/**
	 * Each network follows one rule: its config key gives the URL, a null URL hides the icon, and
	 * otherwise the icon is shown with its translated name as tag and this fragment as click
	 * listener.
	 */
	private void initsSocialMenu()
	{
		mHeaderView = getView().findViewById(R.id.social_menu);
		mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		// Instagram, Vine and the language icon are looked up from the whole fragment view rather
		// than from mHeaderView.
		mImvInstagram= (ImageView) getView().findViewById(R.id.imv_instagram);
		mImvVine= (ImageView) getView().findViewById(R.id.imv_vine);
		mImvSettingLanguage= (ImageView) getView().findViewById(R.id.imv_setting_language);
		
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB",null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM",null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP",null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK",null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW",null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT",null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG",null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI",null);
		
		if(mSFacebookURL==null){
			mImvFacebook.setVisibility(View.GONE);
		}else{
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);

		}
		
		if(mSDailyMotionURL==null){
			mImvDailyMotion.setVisibility(View.GONE);
		}else{
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);

		}
		
		
		if(mSYoutubeURL==null){
			mImvYoutube.setVisibility(View.GONE);
		}else{
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
			
		}
		
		if(mSTwitterURL==null){
			mImvTwitter.setVisibility(View.GONE);	
		}else{
			mImvTwitter.setVisibility(View.VISIBLE);	
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}
		
		
		if(mSLinkedURL==null){
			mImvLinked.setVisibility(View.GONE);
		}else{
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);

		}
		
		
		
		if(mSGooglePlusURL==null){
			mImvGooglePlus.setVisibility(View.GONE);
		}else{
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);

		}
		
		if(mSInstagramURL==null){
			mImvInstagram.setVisibility(View.GONE);
		}else{
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}
		
		
		if(mSVineURL==null){
			mImvVine.setVisibility(View.GONE);
		}else{
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
			mImvVine.setOnClickListener(this);
		}
		
		// The language icon is hidden in every case, regardless of config.
		mImvSettingLanguage.setVisibility(View.GONE);

	}
	
	
	/**
	 * BrowserActivity receives the title under "_title" and the URL under "_url".
	 */
	private void openBrowser(String title,String link)
	{
		Intent intent = new Intent(getActivity(),BrowserActivity.class);
		intent.putExtra("_title",title);
		intent.putExtra("_url",link);
		getActivity().startActivity(intent);
	}
	
}
