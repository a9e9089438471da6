/*
 * Fills local database tables from web services for the sections the stored configuration enables,
 * then downloads the images those rows name into the image loader's disc cache and missing videos
 * into external storage. downloadAll issues requests through controls that share one thread pool.
 * onConnectionDone parses each reply, rewrites tables and, for nested data, advances index cursors
 * through the loadNext methods one request at a time. Each pending section is an integer key in
 * mUpdating; when the set empties after downloadAll finishes, checkToFinishUpdateAll releases the
 * latch doInBackground waits on. The image loader stays paused from onPreExecute until
 * onPostExecute or onCancelled.
 */
package com.pribedor.placeapp.controls.ws;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.AdsImageTableAdapter;
import com.pribedor.placeapp.controls.db.AdsSubThemesTableAdapter;
import com.pribedor.placeapp.controls.db.AdsTableAdapter;
import com.pribedor.placeapp.controls.db.AdsThemeTableAdapter;
import com.pribedor.placeapp.controls.db.AlertsTableAdapter;
import com.pribedor.placeapp.controls.db.CouponsTableAdapter;
import com.pribedor.placeapp.controls.db.EventCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.EventsHomeTableAdapter;
import com.pribedor.placeapp.controls.db.EventsNewsTableAdapter;
import com.pribedor.placeapp.controls.db.EventsTableAdapter;
import com.pribedor.placeapp.controls.db.GalleryCategoriesTableAdapter;
import com.pribedor.placeapp.controls.db.LanguagesTableAdapter;
import com.pribedor.placeapp.controls.db.MyContacts2TableAdapter;
import com.pribedor.placeapp.controls.db.MyContacts3TableAdapter;
import com.pribedor.placeapp.controls.db.MyContacts4TableAdapter;
import com.pribedor.placeapp.controls.db.MyContacts5TableAdapter;
import com.pribedor.placeapp.controls.db.MyContactsTableAdapter;
import com.pribedor.placeapp.controls.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.db.NotifyThemesTableAdapter;
import com.pribedor.placeapp.controls.db.PicturesTableAdapter;
import com.pribedor.placeapp.controls.db.PlaceEventsTableAdapter;
import com.pribedor.placeapp.controls.db.PlacesTableAdapter;
import com.pribedor.placeapp.controls.db.StoreCategoriesTableAdapter;
import com.pribedor.placeapp.controls.db.StoreCountriesTableAdapter;
import com.pribedor.placeapp.controls.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.db.StoreSubCategoriesTableAdapter;
import com.pribedor.placeapp.controls.db.ThemeCategoriesTableAdapter;
import com.pribedor.placeapp.controls.db.ThemesTableAdapter;
import com.pribedor.placeapp.controls.db.VideosTableAdapter;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.AlertSetting;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Language;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.NotifyTheme;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.utils.ServerSetting;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs as an AsyncTask with no input, String progress and no result. It is also the listener for
 * every web-service control it creates, so all replies and errors of a run come back through
 * onConnectionDone and onConnectionError below.
 */
public class DownloadDataTask extends AsyncTask<Void, String, Void> implements
		WebServiceCommunicatorListener {
	/**
	 * Callback for whoever started the task; onFinish is called from onPostExecute, after the
	 * image and video downloads in doInBackground have returned.
	 */
	public interface DowloadDataListener {
		void onFinish();

		void onError(String error);
	}

	private final String TAG = "Download All";
	// flags to check pending update task
	private Set<Integer> mUpdating = Collections.synchronizedSet(new LinkedHashSet<Integer>());

	// store helpers
	private StoreCategoriesTableAdapter mTACategories;
	private StoreSubCategoriesTableAdapter mTASubCategories;
	private StoreItemsTableAdapter mTAItems;
	private StoreCountriesTableAdapter mTAStoreCountries;
	// web service controls
	private StoreWSControl mWSStore1;
	/**
	 * One control per store slot, each bound in createWebServiceController to the id read for that
	 * slot. Replies are routed back by comparing the control's getStoreId with mStore1ID to
	 * mStore10ID in order, so the lowest-numbered slot wins when two slots hold the same id.
	 */
	private StoreWSControl mWSStore2;
	private StoreWSControl mWSStore3;
	private StoreWSControl mWSStore4;
	private StoreWSControl mWSStore5;
	private StoreWSControl mWSStore6;
	private StoreWSControl mWSStore7;
	private StoreWSControl mWSStore8;
	private StoreWSControl mWSStore9;
	private StoreWSControl mWSStore10;
	/**
	 * Separate store control with no store id set, used in downloadAll only for the cart countries
	 * request; that reply is parsed with mWSStore1's parser.
	 */
	private StoreWSControl mCartWSControl;

	private ConfigsWSControl mWSConfigs;
	private TranslationsWSControl mWSTranslations;
	private GetNewsWSControl mWSGetNews;
	/**
	 * Home news and full news use two instances of the same control type, so each reply is parsed
	 * by the control that sent its request.
	 */
	private GetNewsWSControl mWSGetNewsHome;
	private HomeEventNewsWSControl mWSGetEventsNewsHome;
	private GetEventsHomeWSControl mWSGetEventsHome;
	private GetEventCategoriesWSControl mWSGetEventCategories;

	/**
	 * Five contact controls, one per contact list; each is requested with its own ContactsListIdN
	 * config value and tracked under its own key (8, 18, 19, 28, 29).
	 */
	private MyContactsWSControl mWSGetContacts;
	private MyContactsWSControl mWSGetContacts2;
	private MyContactsWSControl mWSGetContacts3;
	private MyContactsWSControl mWSGetContacts4;
	private MyContactsWSControl mWSGetContacts5;

	private GetVideosWSControl mWSGetVideos;
	private GetCouponsWSControl mWSGetCoupons;
	private GetThemeCategoriesWSControl mWSGetThemeCates;
	private GetThemesWSControl mWSGetThemes;
	private GetPlaceWSControl mWSGetPlaces;
	private PicturesWSControl mWSGetPictures;
	private NotifyWSControl mWSGetNotify;
	private AnnonceoWSControl mWSGetAds;
	private GetEventsLanguageWSControl mWSGetEvents;
	private GetPlaceEventsWSControl mWSGetPlaceEvent;

	private GetVersionWSControl mWSGetVersion;

	// theme category
	private ArrayList<ThemeCategory> mListThemeCate;
	/**
	 * Index into mListThemeCate of the category whose themes are being fetched; -1 means before
	 * the first, because loadNextThemeCategory increments before it reads.
	 */
	private int mLoadingThemeCate = -1;

	// announceo
	private List<SubTheme> mListThemeAds;
	/**
	 * Lists for the current level of the ad walk: themes, the subthemes of the current theme, and
	 * the ads of the current subtheme. The lower two are replaced each time the walk moves to a
	 * new parent.
	 */
	private List<SubTheme> mListSubThemeAds;
	private List<AdsItem> mListAds;
	/**
	 * Cursors for the three ad levels, using the same -1 start convention as the store cursors.
	 */
	private int mLoadingListThemeAds = -1;
	private int mLoadingListSubThemeAds = -1;
	private int mLoadingListAds = -1;

	// helpers
	private ConfigsDataHelper mTAConfigs;
	private EventsNewsTableAdapter mTASliderHome;
	private EventsHomeTableAdapter mTAEventsHome;
	private EventCategoryTableAdapter mTAEventCategories;
	private NewsTableAdapter mTANewsHome;
	private GalleryCategoriesTableAdapter mTAGalleryCategories;
	private MyContactsTableAdapter mTAMyContacts;
	private MyContacts2TableAdapter mTAMyContacts2;
	private MyContacts3TableAdapter mTAMyContacts3;
	private MyContacts4TableAdapter mTAMyContacts4;
	private MyContacts5TableAdapter mTAMyContacts5;
	private PicturesTableAdapter mTAPictures;
	private VideosTableAdapter mTAMyVideos;
	private PlacesTableAdapter mTAMyPlaces;
	private PlaceEventsTableAdapter mTAPlaceEvent;
	private CouponsTableAdapter mTACoupons;
	private ThemeCategoriesTableAdapter mTAThemeCategories;
	private ThemesTableAdapter mTAThemes;
	private NotifyThemesTableAdapter mTANotify;
	private AdsSubThemesTableAdapter mTAAdsSubTheme;
	private AdsThemeTableAdapter mTAAdsTheme;
	private AdsTableAdapter mTAAds;
	private AdsImageTableAdapter mTAImageAds;
	private AlertsTableAdapter mTAAlert;
	private LanguagesTableAdapter mTALanguage;
	private EventsTableAdapter mTAEvents;
	// configs
	private SessionManager mSessionManager;

	// link to main app context
	private Context mContext;

	// store item/category/subcategory
	private ArrayList<GalleryCategory> mListGalleryCate;
	/**
	 * Categories of store N currently being walked, loaded either from the table or from the
	 * server reply; mLoadingCategoryN indexes into it.
	 */
	private List<StoreCategory> mStoreCategories1;
	private List<StoreCategory> mStoreCategories2;
	private List<StoreCategory> mStoreCategories3;
	private List<StoreCategory> mStoreCategories4;
	private List<StoreCategory> mStoreCategories5;
	private List<StoreCategory> mStoreCategories6;
	private List<StoreCategory> mStoreCategories7;
	private List<StoreCategory> mStoreCategories8;
	private List<StoreCategory> mStoreCategories9;
	private List<StoreCategory> mStoreCategories10;
	/**
	 * Subcategories of the store category at mLoadingCategoryN; replaced each time the category
	 * walk advances and indexed by mLoadingSubCategoryN.
	 */
	private List<StoreSubCategory> mStoreSubCategories1;
	private List<StoreSubCategory> mStoreSubCategories2;
	private List<StoreSubCategory> mStoreSubCategories3;
	private List<StoreSubCategory> mStoreSubCategories4;
	private List<StoreSubCategory> mStoreSubCategories5;
	private List<StoreSubCategory> mStoreSubCategories6;
	private List<StoreSubCategory> mStoreSubCategories7;
	private List<StoreSubCategory> mStoreSubCategories8;
	private List<StoreSubCategory> mStoreSubCategories9;
	private List<StoreSubCategory> mStoreSubCategories10;

	/**
	 * Walk cursors per store. -1 means before the first entry; each loadNext call increments
	 * before comparing with the list size, so resetting to -1 and calling loadNext starts at index
	 * 0.
	 */
	private int mLoadingCategory1 = -1, mLoadingSubCategory1 = -1;
	private int mLoadingCategory2 = -1, mLoadingSubCategory2 = -1;
	private int mLoadingCategory3 = -1, mLoadingSubCategory3 = -1;
	private int mLoadingCategory4 = -1, mLoadingSubCategory4 = -1;
	private int mLoadingCategory5 = -1, mLoadingSubCategory5 = -1;
	private int mLoadingCategory6 = -1, mLoadingSubCategory6 = -1;
	private int mLoadingCategory7 = -1, mLoadingSubCategory7 = -1;
	private int mLoadingCategory8 = -1, mLoadingSubCategory8 = -1;
	private int mLoadingCategory9 = -1, mLoadingSubCategory9 = -1;
	private int mLoadingCategory10 = -1, mLoadingSubCategory10 = -1;
	/**
	 * Cursors into mListGalleryCate and mListEventCate, with the same -1 convention.
	 */
	private int mLoadingGalleryCate = -1;
	private int mLoadingEventCate = -1;

	// store ids
	private int mStore1ID, mStore2ID, mStore3ID, mStore4ID, mStore5ID,
			mStore6ID, mStore7ID, mStore8ID, mStore9ID, mStore10ID;
	/**
	 * Raw articleid config, left null when the key is absent; the news, gallery, contacts and
	 * video requests pass it, while mArticleID holds the same key with a "0" default.
	 */
	private String mFunSpotId;
	private List<EventCategory> mListEventCate;

	/**
	 * Count of one: doInBackground awaits it while keys are pending and checkToFinishUpdateAll
	 * counts it down; countdowns after it reaches zero have no effect.
	 */
	private CountDownLatch mCountDownLatch1;

	/**
	 * articleid parsed as a long, falling back to 0 when it is missing or not a number; it names
	 * the per-article video folder and is used for the gallery image URLs and the coupon lookup.
	 */
	private long funsportId;
	/**
	 * Thread pool handed to every web-service control, so all their requests share the same
	 * workers and queue.
	 */
	private Executor mExecutor;

	private DowloadDataListener mListener;

	/**
	 * Reads configuration and prepares every table adapter and web-service control up front, so
	 * doInBackground only has to issue requests and handle replies.
	 */
	public DownloadDataTask(final Context context,
			final DowloadDataListener listener) {
		super();

		mContext = context;
		// A fresh latch per instance; a latch that has been counted down cannot be reset, so each
		// run needs its own task object.
		mCountDownLatch1 = new CountDownLatch(1);

		// Makes sure the external videos folder exists; the per-article subfolder is created later
		// in doInBackground.
		mDownloadFolder = context.getExternalFilesDir("videos");
		if (!mDownloadFolder.exists())
			mDownloadFolder.mkdirs();

		mListener = listener;

		// Any exception here, such as parsing a missing or non-numeric articleid, leaves
		// funsportId at 0.
		try {
			funsportId = Long.parseLong(ConfigsDataHelper.getInstance(mContext)
					.getConfig("articleid"));
		} catch (Exception e) {
			funsportId = 0;
		}

		// Core size is the CPU count plus one and the maximum is twice the count plus one, with an
		// 1800-second idle timeout; with 4 CPUs that is 5 core and 9 maximum threads. Because the
		// queue holds up to 1000 tasks, threads beyond the core ones only start once the queue is
		// full.
		mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
				1800L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
						MAXSIZE_OF_QUEUE));

		// param data
		createTableAdapter();
		// Order matters: the adapters and config helper must exist before the switches and ids are
		// read from them, and the store ids must be read before the controls are built, because
		// createWebServiceController passes mStoreNID to setStoreId.
		reloadIsShowParam();
		reloadSomeParam();

		// create the web service control
		createWebServiceController();
	}

	/**
	 * Reads the ten store ids with a "0" default; a stored value that is not an integer makes
	 * Integer.parseInt throw out of the constructor.
	 */
	private void reloadSomeParam() {
		mStore1ID = Integer.parseInt(mTAConfigs.getConfig("StoreId1", "0"));
		mStore2ID = Integer.parseInt(mTAConfigs.getConfig("StoreId2", "0"));
		mStore3ID = Integer.parseInt(mTAConfigs.getConfig("StoreId3", "0"));
		mStore4ID = Integer.parseInt(mTAConfigs.getConfig("StoreId4", "0"));
		mStore5ID = Integer.parseInt(mTAConfigs.getConfig("StoreId5", "0"));
		mStore6ID = Integer.parseInt(mTAConfigs.getConfig("StoreId6", "0"));
		mStore7ID = Integer.parseInt(mTAConfigs.getConfig("StoreId7", "0"));
		mStore8ID = Integer.parseInt(mTAConfigs.getConfig("StoreId8", "0"));
		mStore9ID = Integer.parseInt(mTAConfigs.getConfig("StoreId9", "0"));
		mStore10ID = Integer.parseInt(mTAConfigs.getConfig("StoreId10", "0"));
		// mFunSpotId stays null when articleid is absent, while mArticleID falls back to "0"; many
		// requests and table lookups parse mArticleID with Long.parseLong.
		mFunSpotId = mTAConfigs.getConfig("articleid");
		mArticleID = mTAConfigs.getConfig("articleid", "0");
	}

	/**
	 * Builds the session manager and one adapter per table; the load* image collectors further
	 * down build their own adapters instead of reusing these.
	 */
	private void createTableAdapter() {
		mSessionManager = new SessionManager(mContext);
		mTAConfigs = ConfigsDataHelper.getInstance(mContext);
		mTACategories = new StoreCategoriesTableAdapter(mContext);
		mTASubCategories = new StoreSubCategoriesTableAdapter(mContext);
		mTAItems = new StoreItemsTableAdapter(mContext);
		mTANewsHome = new NewsTableAdapter(mContext);
		mTASliderHome = new EventsNewsTableAdapter(mContext);
		mTAEventsHome = new EventsHomeTableAdapter(mContext);
		mTAEventCategories = new EventCategoryTableAdapter(mContext);
		mTAGalleryCategories = new GalleryCategoriesTableAdapter(mContext);
		mTAMyContacts = new MyContactsTableAdapter(mContext);
		mTAMyContacts2 = new MyContacts2TableAdapter(mContext);
		mTAMyContacts3 = new MyContacts3TableAdapter(mContext);
		mTAMyContacts4 = new MyContacts4TableAdapter(mContext);
		mTAMyContacts5 = new MyContacts5TableAdapter(mContext);
		mTAPictures = new PicturesTableAdapter(mContext);
		mTAMyVideos = new VideosTableAdapter(mContext);
		mTAMyPlaces = new PlacesTableAdapter(mContext);
		mTACoupons = new CouponsTableAdapter(mContext);
		mTAThemeCategories = new ThemeCategoriesTableAdapter(mContext);
		mTAThemes = new ThemesTableAdapter(mContext);
		mTAStoreCountries = new StoreCountriesTableAdapter(mContext);
		mTANotify = new NotifyThemesTableAdapter(mContext);
		mTAAdsSubTheme = new AdsSubThemesTableAdapter(mContext);
		mTAAdsTheme = new AdsThemeTableAdapter(mContext);
		mTAAds = new AdsTableAdapter(mContext);
		mTAAlert = new AlertsTableAdapter(mContext);
		mTALanguage = new LanguagesTableAdapter(mContext);
		mTAEvents = new EventsTableAdapter(mContext);
		mTAPlaceEvent = new PlaceEventsTableAdapter(mContext);
		mTAImageAds = new AdsImageTableAdapter(mContext);

	}

	/**
	 * Every control gets this task as listener and the shared executor; store controls also get
	 * the id of their slot, which reply routing depends on.
	 */
	private void createWebServiceController() {
		mWSStore1 = new StoreWSControl(mContext, this);
		mWSStore1.setStoreId(mStore1ID);
		mWSStore1.setExecutor(mExecutor);

		// The cart control has no store id; its countries request passes the id from getStoreId
		// explicitly.
		mCartWSControl = new StoreWSControl(mContext, this);
		mCartWSControl.setExecutor(mExecutor);

		mWSStore2 = new StoreWSControl(mContext, this);
		mWSStore2.setStoreId(mStore2ID);
		mWSStore2.setExecutor(mExecutor);

		mWSStore3 = new StoreWSControl(mContext, this);
		mWSStore3.setStoreId(mStore3ID);
		mWSStore3.setExecutor(mExecutor);

		mWSStore4 = new StoreWSControl(mContext, this);
		mWSStore4.setStoreId(mStore4ID);
		mWSStore4.setExecutor(mExecutor);

		mWSStore5 = new StoreWSControl(mContext, this);
		mWSStore5.setStoreId(mStore5ID);
		mWSStore5.setExecutor(mExecutor);

		mWSStore6 = new StoreWSControl(mContext, this);
		mWSStore6.setStoreId(mStore6ID);
		mWSStore6.setExecutor(mExecutor);

		mWSStore7 = new StoreWSControl(mContext, this);
		mWSStore7.setStoreId(mStore7ID);
		mWSStore7.setExecutor(mExecutor);

		mWSStore8 = new StoreWSControl(mContext, this);
		mWSStore8.setStoreId(mStore8ID);
		mWSStore8.setExecutor(mExecutor);

		mWSStore9 = new StoreWSControl(mContext, this);
		mWSStore9.setStoreId(mStore9ID);
		mWSStore9.setExecutor(mExecutor);

		mWSStore10 = new StoreWSControl(mContext, this);
		mWSStore10.setStoreId(mStore10ID);
		mWSStore10.setExecutor(mExecutor);

		mWSConfigs = new ConfigsWSControl(mContext, this);
		mWSConfigs.setExecutor(mExecutor);

		mWSTranslations = new TranslationsWSControl(mContext, this);
		mWSTranslations.setExecutor(mExecutor);

		mWSGetNews = new GetNewsWSControl(mContext, this);
		mWSGetNews.setExecutor(mExecutor);

		mWSGetNewsHome = new GetNewsWSControl(mContext, this);
		mWSGetNewsHome.setExecutor(mExecutor);

		mWSGetEventsNewsHome = new HomeEventNewsWSControl(mContext, this);
		mWSGetEventsNewsHome.setExecutor(mExecutor);

		mWSGetEventsHome = new GetEventsHomeWSControl(mContext, this);
		mWSGetEventsHome.setExecutor(mExecutor);

		mWSGetEventCategories = new GetEventCategoriesWSControl(mContext, this);
		mWSGetEventCategories.setExecutor(mExecutor);

		mWSGetContacts = new MyContactsWSControl(mContext, this);
		mWSGetContacts.setExecutor(mExecutor);

		mWSGetContacts2 = new MyContactsWSControl(mContext, this);
		mWSGetContacts2.setExecutor(mExecutor);
		mWSGetContacts3 = new MyContactsWSControl(mContext, this);
		mWSGetContacts3.setExecutor(mExecutor);
		mWSGetContacts4 = new MyContactsWSControl(mContext, this);
		mWSGetContacts4.setExecutor(mExecutor);
		mWSGetContacts5 = new MyContactsWSControl(mContext, this);
		mWSGetContacts5.setExecutor(mExecutor);

		mWSGetPictures = new PicturesWSControl(mContext, this);
		mWSGetPictures.setExecutor(mExecutor);

		mWSGetVideos = new GetVideosWSControl(mContext, this);
		mWSGetVideos.setExecutor(mExecutor);

		mWSGetPlaces = new GetPlaceWSControl(mContext, this);
		mWSGetPlaces.setExecutor(mExecutor);

		mWSGetCoupons = new GetCouponsWSControl(mContext, this);
		mWSGetCoupons.setExecutor(mExecutor);

		mWSGetThemeCates = new GetThemeCategoriesWSControl(mContext, this);
		mWSGetThemeCates.setExecutor(mExecutor);

		mWSGetThemes = new GetThemesWSControl(mContext, this);
		mWSGetThemes.setExecutor(mExecutor);

		mWSGetNotify = new NotifyWSControl(mContext, this);
		mWSGetNotify.setExecutor(mExecutor);

		mWSGetAds = new AnnonceoWSControl(mContext, this);
		mWSGetAds.setExecutor(mExecutor);

		// The alert and language control fields are declared near the end of the class but are set
		// up here like the others.
		mWsGetAlertDevice = new GetAlertDeviceWSControl(mContext, this);
		mWsGetAlertDevice.setExecutor(mExecutor);

		mWSGetLanguage = new GetLanguageDeviceWSControl(mContext, this);
		mWSGetLanguage.setExecutor(mExecutor);

		mWSGetEvents = new GetEventsLanguageWSControl(mContext, this);
		mWSGetEvents.setExecutor(mExecutor);

		mWSGetPlaceEvent = new GetPlaceEventsWSControl(mContext, this);
		mWSGetPlaceEvent.setExecutor(mExecutor);

		mWSGetVersion = new GetVersionWSControl(mContext, this);
		mWSGetVersion.setExecutor(mExecutor);

	}

	/**
	 * Section switches read from configuration once at construction; downloadAll consults them to
	 * decide which sections to fetch.
	 */
	private boolean isShowStore1, isShowStore2, isShowStore3, isShowStore4,
			isShowStore5, isShowStore6, isShowStore7, isShowStore8,
			isShowStore9, isShowStore10, isShowEvent, isShowNews,
			isShowPicture, isShowMyContact, isShowMyVideo, isShowMyCoupon,
			isShowMyPlace, isShowAnnonceo, isShowMyApps, isShowCart,
			isShowNotify;

	private boolean isShowMyContact2;
	private boolean isShowMyContact3;
	private boolean isShowMyContact4;
	private boolean isShowMyContact5;

	/**
	 * Each flag is true only when its config value is exactly "true"; a missing key, other casing
	 * or any other text gives false.
	 */
	private void reloadIsShowParam() {
		isShowStore1 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag"));
		isShowStore2 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag2"));
		isShowStore3 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag3"));
		isShowStore4 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag4"));
		isShowStore5 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag5"));
		isShowStore6 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag6"));
		isShowStore7 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag7"));
		isShowStore8 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag8"));
		isShowStore9 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag9"));
		isShowStore10 = "true".equals(mTAConfigs.getConfig("PlaceIsShowMag10"));
		isShowEvent = "true".equals(mTAConfigs.getConfig("PlaceIsShowEvent"));
		isShowNews = "true".equals(mTAConfigs.getConfig("PlaceIsShowNews"));
		isShowPicture = "true".equals(mTAConfigs.getConfig("PlaceIsGallery"));
		isShowMyContact = "true".equals(mTAConfigs
				.getConfig("PlaceIsMyContact"));
		isShowMyContact2 = "true".equals(mTAConfigs
				.getConfig("PlaceIsMyContact2"));
		isShowMyContact3 = "true".equals(mTAConfigs
				.getConfig("PlaceIsMyContact3"));
		isShowMyContact4 = "true".equals(mTAConfigs
				.getConfig("PlaceIsMyContact4"));
		isShowMyContact5 = "true".equals(mTAConfigs
				.getConfig("PlaceIsMyContact5"));
		isShowMyVideo = "true".equals(mTAConfigs.getConfig("PlaceIsShowVideo"));
		isShowMyCoupon = "true".equals(mTAConfigs
				.getConfig("PlaceIsShowCoupon"));
		isShowMyPlace = "true".equals(mTAConfigs.getConfig("PlaceIsShowPlace"));
		isShowAnnonceo = "true".equals(mTAConfigs
				.getConfig("PlaceIsShowAnnonce"));
		// Set to false here instead of being read from configuration, so the my-apps branch in
		// downloadAll does not run.
		isShowMyApps = false;
		isShowCart = "true".equals(mTAConfigs.getConfig("PlaceIsMCom"));
		isShowNotify = "true".equals(mTAConfigs.getConfig("PlaceIsNotify"));
	}

	/**
	 * Runs on the background thread in three stages: issue requests and wait for all replies,
	 * gather and fetch images, then fetch videos.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		Log.d("Download", "Download started");
		downloadAll();

		// If downloadAll started nothing, or every reply already arrived, the set is empty and the
		// wait is skipped; otherwise this blocks until checkToFinishUpdateAll counts the latch
		// down. An interrupt ends the wait early and the downloads below still run.
		if (mUpdating.size() > 0)
			try {
				mCountDownLatch1.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		// Must follow the wait because the image URLs come from the rows the replies wrote, and
		// must precede the video loop because loadVideoThumbnails fills mDownloadingVideos.
		this.downloadImage();
		// Videos go into a subfolder named after funsportId, for example videos/0 when articleid
		// could not be parsed.
		File dir = new File(mContext.getExternalFilesDir("videos"),
				String.valueOf(funsportId));
		if (!dir.exists())
			dir.mkdirs();

		for (final Video video : mDownloadingVideos) {
			// A video whose stored local path is non-empty is skipped, so only videos with no
			// recorded path are fetched here.
			if (!TextUtils.isEmpty(video.getLocalPath()))
				continue;

			// The URL is built from the video's article id and file name; saveUrl passes it
			// through ServerSetting.apply before connecting.
			final String url = "http://fr.content-server.example/upload/videos/"
					+ video.getArticleID() + "/" + video.getVideo();
			// Kept in a field so onCancelled can delete a partly written file.
			mDownloadingVideo = new File(dir, video.getVideo());
			// Rejects file names that resolve outside dir, such as ones containing "../"; the
			// video is logged and skipped.
			if (!isInsideFolder(dir, mDownloadingVideo)) {
				Log.e("Download", "Invalid video file name: " + video.getVideo());
				mDownloadingVideo = null;
				continue;
			}
			// An existing file is left as it is and the video's row is not updated.
			if (mDownloadingVideo.exists()) {
				mDownloadingVideo = null;
				continue;
			}

			try {
				saveUrl(mDownloadingVideo.getAbsolutePath(), url);
				// Records the path on the object and in the videos table, so the next run's
				// loadVideoThumbnails sees an existing file and does not queue the video again.
				video.setLocalPath(mDownloadingVideo.getAbsolutePath());
				mTAMyVideos.updateLocalPath(video.getID(),
						mDownloadingVideo.getAbsolutePath());
				Log.d("Download", "Downloaded video:" + video);
			} catch (MalformedURLException ex) {
				Log.e("Download", ex.getMessage());
				mDownloadingVideo.delete();
				mDownloadingVideo = null;
				ex.printStackTrace();
			} catch (IOException e) {
				Log.e("Download", String.valueOf(e.getMessage()));
				mDownloadingVideo.delete();
				mDownloadingVideo = null;
				e.printStackTrace();
			}
		}

		// Cleared so a later onCancelled does not delete a file that finished downloading.
		mDownloadingVideo = null;
		Log.d("Download", "Download completed");
		return null;
	}

	/**
	 * Compares canonical paths so "..", "." and symbolic links are resolved first. For folder
	 * /x/videos/12, the name "a.mp4" gives /x/videos/12/a.mp4, which starts with "/x/videos/12/"
	 * and passes; "../a.mp4" gives /x/videos/a.mp4 and fails.
	 */
	private static boolean isInsideFolder(final File folder, final File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			// Appending the separator keeps a sibling such as /x/videos/123 from matching base
			// /x/videos/12, and also rejects the folder itself.
			return path.startsWith(base + File.separator);
		} catch (IOException e) {
			// If either canonical path cannot be computed, the file is treated as outside the
			// folder.
			return false;
		}
	}

	/**
	 * Collects image URLs from every table the sync may have filled into mDowloadingURLs, in a
	 * fixed order that becomes the download order, then fetches them.
	 */
	private void downloadImage() {
		// Besides queuing thumbnails, this fills the video list used by the download loop in
		// doInBackground.
		loadVideoThumbnails();

		loadStoreCategory();
		loadStoreSubCategory();
		loadStore();

		loadGalleryCategory();
		loadGallery();

		loadEventCategory();
		loadEvent();

		loadEventHome();
		loadNews();

		loadCoupon();

		loadPlaceGroup();
		loadPlace();

		loadAnnonceoCategory();
		loadAnnonceoSubCategory();
		loadAnnonceo();
		loadAnnonceoImage();

		// Runs only after every collector has added its URLs, because it works from a snapshot of
		// the set.
		this.performDownloadImage();
	}

	/**
	 * Pauses the image loader while the task runs; onPostExecute and onCancelled resume it.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ImageLoader.getInstance().pause();
	}

	protected void onProgressUpdate(String... count) {
		super.onProgressUpdate(count);

	}

	/**
	 * Adds a URL once; the linked set keeps first-insertion order, so an image named by several
	 * rows is fetched a single time.
	 */
	private void addImage(final String imageUrl) {
		if (!mDowloadingURLs.contains(imageUrl))
			mDowloadingURLs.add(imageUrl);
	}

	/**
	 * Pending image URLs, filled by the load* collectors and emptied by performDownloadImage.
	 */
	private Set<String> mDowloadingURLs = new LinkedHashSet<String>();

	/**
	 * Downloads each queued URL directly into the file the image loader's disc cache maps it to,
	 * so a later display finds the image already cached.
	 */
	@SuppressLint("NewApi")
	private void performDownloadImage() {
		// Iterates over an array copy because URLs are removed from the set inside the loop, which
		// would break iteration over the set itself.
		String[] urls = new String[mDowloadingURLs.size()];
		mDowloadingURLs.toArray(urls);

		File file;
		for (int i = 0; i < urls.length; i++) {
			String url = urls[i];
			// A URL whose cache file already exists counts as done and is not fetched again.
			file = ImageLoader.getInstance().getDiscCache().get(url);
			if (file != null && file.exists()) {
				Log.d("Download Image", "Exist " + (i + 1) + " of "
						+ urls.length);
				mDowloadingURLs.remove(url);
				continue;
			}

			// Any exception during the fetch is logged as a failure and the loop moves on to the
			// next URL.
			try {
				DownloadImageTask.saveImageFromUrl(file.getAbsolutePath(), url);
				Log.d("Download Image", "Success " + (i + 1) + " of "
						+ urls.length);
			} catch (Exception e) {
				Log.d("Download Image", "Fail " + (i + 1) + " of " + urls.length);
				e.printStackTrace();
			}
			// Removed whether or not the download succeeded, so the set is empty once the loop
			// ends.
			mDowloadingURLs.remove(url);
		}

		Log.d("Download Image", "Finished downloading image");
	}

	/**
	 * Called on the UI thread after doInBackground returns; notifies the listener before resuming
	 * the image loader that onPreExecute paused.
	 */
	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null)
			mListener.onFinish();
		super.onPostExecute(result);
		System.gc();
		ImageLoader.getInstance().resume();
	}

	/**
	 * Queues each store category logo under upload/itemstore/<storeId>/<logo>; a category with a
	 * null or empty logo adds nothing. Example: store 5 with logo "a.png" gives
	 * .../itemstore/5/a.png.
	 */
	private void loadStoreCategory() {
		StoreCategoriesTableAdapter TA = new StoreCategoriesTableAdapter(
				mContext);
		List<StoreCategory> arr = TA.getAllStoreCategory();
		for (StoreCategory model : arr) {
			String photo = "http://fr.content-server.example/upload/itemstore/"
					+ model.getStoreID() + "/" + model.getLogo();
			if (model.getLogo() != null && model.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Same URL pattern as the categories, for every stored store item.
	 */
	private void loadStore() {
		StoreItemsTableAdapter TA = new StoreItemsTableAdapter(mContext);
		List<StoreItem> arr = TA.getAllStoreItems();
		for (StoreItem model : arr) {
			String photo = "http://fr.content-server.example/upload/itemstore/"
					+ model.getStoreID() + "/" + model.getLogo();
			if (model.getLogo() != null && model.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Same pattern again, for subcategory logos.
	 */
	private void loadStoreSubCategory() {
		StoreSubCategoriesTableAdapter TA = new StoreSubCategoriesTableAdapter(
				mContext);
		List<StoreSubCategory> arr = TA.getAllStoreSubCategories();
		for (StoreSubCategory model : arr) {
			String photo = "http://fr.content-server.example/upload/itemstore/"
					+ model.getStoreID() + "/" + model.getLogo();
			if (model.getLogo() != null && model.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Event category logos are filed under the category's own id rather than a store id.
	 */
	private void loadEventCategory() {
		EventCategoryTableAdapter TA = new EventCategoryTableAdapter(mContext);
		List<EventCategory> arr = TA.getEventCategories();
		for (EventCategory model : arr) {
			String photo = "http://fr.content-server.example/upload/EventCategory/"
					+ model.getId() + "/" + model.getLogo();
			if (model.getLogo() != null && model.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Event photos are keyed by event id under EventGroup.
	 */
	private void loadEvent() {
		EventsTableAdapter TA = new EventsTableAdapter(mContext);
		List<Event> arr = TA.getAllEvents();
		for (Event model : arr) {
			String photo = "http://fr.content-server.example/upload/EventGroup/"
					+ model.getID() + "/" + model.getPhoto();
			if (model.getPhoto() != null && model.getPhoto().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Home-screen events use the same EventGroup URL as the per-category events, so an event
	 * present in both tables is queued once.
	 */
	private void loadEventHome() {
		EventsHomeTableAdapter TA = new EventsHomeTableAdapter(mContext);
		List<Event> arr = TA.getEvents();
		for (Event model : arr) {
			String photo = "http://fr.content-server.example/upload/EventGroup/"
					+ model.getID() + "/" + model.getPhoto();
			if (model.getPhoto() != null && model.getPhoto().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Gallery category logos sit under the location folder of funsportId, on a different host name
	 * than the other collectors use.
	 */
	private void loadGalleryCategory() {
		GalleryCategoriesTableAdapter TA = new GalleryCategoriesTableAdapter(
				mContext);
		List<GalleryCategory> arr = TA.getAll();
		for (GalleryCategory model : arr) {
			String photo = "http://content-server.example/upload/location/"
					+ funsportId + "/" + model.getLogo();
			if (model.getLogo() != null && model.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Pictures use the same location folder keyed by funsportId, with the picture's url field as
	 * the file name.
	 */
	private void loadGallery() {
		PicturesTableAdapter TA = new PicturesTableAdapter(mContext);
		List<Picture> arr = TA.getPictures();
		for (Picture model : arr) {
			String photo = "http://content-server.example/upload/location/"
					+ funsportId + "/" + model.getUrl();
			if (model.getUrl() != null && model.getUrl().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Queues photos for the news rows returned by getAll, keyed by news id.
	 */
	private void loadNews() {
		NewsTableAdapter TA = new NewsTableAdapter(mContext);
		List<News> arr = TA.getAll();
		for (News model : arr) {
			String photo = "http://fr.content-server.example/upload/news/" + model.getID()
					+ "/" + model.getPhoto();
			if (model.getPhoto() != null && model.getPhoto().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Coupons are looked up here by funsportId, while the sync stores them under mArticleID; both
	 * come from the articleid config.
	 */
	private void loadCoupon() {
		CouponsTableAdapter TA = new CouponsTableAdapter(mContext);
		List<Coupon> arr = TA.getCoupons(funsportId);
		for (Coupon model : arr) {
			String photo = "http://fr.content-server.example/upload/coupon/"
					+ model.getID() + "/" + model.getPhoto();
			if (model.getPhoto() != null && model.getPhoto().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Group logos of places are keyed by the place category id under placeactivity.
	 */
	private void loadPlaceGroup() {
		PlacesTableAdapter TA = new PlacesTableAdapter(mContext);
		List<Place> arr = TA.getGroupPlaces();
		for (Place model : arr) {
			String photo = "http://fr.content-server.example/upload/placeactivity/"
					+ model.getPlaceCatelogyID() + "/"
					+ model.getGroupLogo();
			if (model.getGroupLogo() != null
					&& model.getGroupLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Place images live in the location folder of the place's own article id.
	 */
	private void loadPlace() {
		PlacesTableAdapter TA = new PlacesTableAdapter(mContext);
		List<Place> arr = TA.getPlaces();
		for (Place model : arr) {
			String photo = "http://fr.content-server.example/upload/location/"
					+ model.getArticleID() + "/" + model.getImage();
			if (model.getImage() != null && model.getImage().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Ad theme logos are keyed by the theme's own id.
	 */
	private void loadAnnonceoCategory() {
		AdsThemeTableAdapter TA = new AdsThemeTableAdapter(mContext);
		List<SubTheme> arr = TA.getThemes();
		for (SubTheme model : arr) {
			String photo = "http://fr.content-server.example/upload/typeannonce/"
					+ model.getID() + "/" + model.getLogo();
			if (model.getLogo() != null && model.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Ad subtheme logos use the parent theme id, so a theme and its subthemes share one folder.
	 */
	private void loadAnnonceoSubCategory() {
		AdsSubThemesTableAdapter TA = new AdsSubThemesTableAdapter(mContext);
		List<SubTheme> arr = TA.getAll();
		for (SubTheme model : arr) {
			String photo = "http://fr.content-server.example/upload/typeannonce/"
					+ model.getThemeID() + "/" + model.getLogo();
			if (model.getLogo() != null && model.getLogo().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Main ad images are keyed by ad id under annonce.
	 */
	private void loadAnnonceo() {
		AdsTableAdapter TA = new AdsTableAdapter(mContext);
		List<AdsItem> arr = TA.getAll();
		for (AdsItem model : arr) {
			String photo = "http://fr.content-server.example/upload/annonce/"
					+ model.getId() + "/" + model.getImage();
			if (model.getImage() != null && model.getImage().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Extra ad images share the annonce folder of the ad they belong to.
	 */
	private void loadAnnonceoImage() {
		AdsImageTableAdapter TA = new AdsImageTableAdapter(mContext);
		List<AdsImage> arr = TA.getAll();
		for (AdsImage model : arr) {
			String photo = "http://fr.content-server.example/upload/annonce/"
					+ model.getAdsId() + "/" + model.getName();
			if (model.getName() != null && model.getName().length() > 0)
				addImage(photo);
		}
	}

	/**
	 * Queues each video's thumbnail and adds to mDownloadingVideos every video whose local path is
	 * null, empty, or names a file that no longer exists.
	 */
	private void loadVideoThumbnails() {
		VideosTableAdapter TA = new VideosTableAdapter(mContext);
		List<Video> arr = TA.getVideos();
		for (Video video : arr) {
			String photo = "http://fr.content-server.example/upload/videos/"
					+ video.getArticleID() + "/" + video.getThumbnail();
			if (video.getThumbnail() != null && video.getThumbnail().length() > 0)
				addImage(photo);
			if (video.getLocalPath() == null || video.getLocalPath().length() == 0 || !new File(video.getLocalPath()).exists())
				mDownloadingVideos.add(video);
		}
	}

	/* Web service status change */
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag webserviceFlag) {
	}

	/**
	 * Streams the response body at urlString into filename, replacing any existing file;
	 * exceptions propagate to the caller, which deletes the partial file.
	 */
	@SuppressLint("HandlerLeak")
	public void saveUrl(final String filename, final String urlString)
			throws MalformedURLException, IOException {
		BufferedInputStream in = null;
		FileOutputStream fout = null;
		try {
			// The URL is passed through ServerSetting.apply before the connection is opened.
			HttpURLConnection httpConnection = (HttpURLConnection) (new URL(
					ServerSetting.apply(urlString)).openConnection());
			in = new BufferedInputStream(httpConnection.getInputStream());
			Log.d("Download", "Downloading video:" + urlString);
			Log.d("Download",
					"Downloading video:" + httpConnection.getContentLength());

			fout = new FileOutputStream(filename);

			// Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream;
			// a 5,000-byte body needs at least five reads before the final -1.
			final byte data[] = new byte[1024];
			int count;
			while ((count = in.read(data, 0, 1024)) != -1) {
				fout.write(data, 0, count);
			}
		} finally {
			// Both streams are closed in finally, so they are released on success and on error.
			if (in != null) {
				in.close();
			}
			if (fout != null) {
				fout.close();
			}

		}
	}

	/**
	 * A failed request drops the key of the section it belongs to, so the run no longer waits on
	 * it; no further request for that section follows.
	 */
	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag webserviceFlag, String error) {
		Log.d(TAG, wsControl.toString() + " - " + webserviceFlag);

		switch (webserviceFlag) {
		case GET_STORE_CATEGORY:
		case GET_STORE_SUB_CATEGORY:
		case GET_STORE_ITEM:
			// Store failures are mapped back to their slot by store id. A failed subcategory or
			// item request therefore ends that store's whole walk, since no loadNext call follows.
			// Slots 4 to 10 use keys 21 to 27.
			int storeId = ((StoreWSControl) wsControl).getStoreId();
			if (storeId == mStore1ID) {
				mUpdating.remove(1);
				Log.i(TAG, "Fail Update Store1");
			} else if (storeId == mStore2ID) {
				mUpdating.remove(2);
				Log.i(TAG, "Fail Update Store2");
			} else if (storeId == mStore3ID) {
				mUpdating.remove(3);
				Log.i(TAG, "Fail Update Store3");
			} else if (storeId == mStore4ID) {
				mUpdating.remove(21);
				Log.i(TAG, "Fail Update Store4");
			} else if (storeId == mStore5ID) {
				mUpdating.remove(22);
				Log.i(TAG, "Fail Update Store5");
			} else if (storeId == mStore6ID) {
				mUpdating.remove(23);
				Log.i(TAG, "Fail Update Store6");
			} else if (storeId == mStore7ID) {
				mUpdating.remove(24);
				Log.i(TAG, "Fail Update Store7");
			} else if (storeId == mStore8ID) {
				mUpdating.remove(25);
				Log.i(TAG, "Fail Update Store8");
			} else if (storeId == mStore9ID) {
				mUpdating.remove(26);
				Log.i(TAG, "Fail Update Store9");
			} else if (storeId == mStore10ID) {
				mUpdating.remove(27);
				Log.i(TAG, "Fail Update Store10");
			}
			break;
		// Key 0 is never added by downloadAll; removing an absent key from the set has no effect.
		case GET_CONFIG:
		case GET_TRANSLATION:
			mUpdating.remove(0);
			Log.i(TAG, "Fail UpdateAll");
			break;
		case GET_NEWS_HOME:
		case GET_EVENT_NEWS_HOME:
		case GET_EVENT_HOME:
			mUpdating.remove(4);
			Log.i(TAG, "Fail Update Home");
			break;
		case GET_EVENT_CATEGORY:
		case GET_EVENT_LANGUAGE:
			mUpdating.remove(5);
			Log.i(TAG, "Fail Update Event");
			break;
		case GET_NEWS:
			mUpdating.remove(6);
			Log.i(TAG, "Fail Update New");
			break;
		case GET_GALLERY_CATS:
		case GET_GALLERY_ITEMS:
		case GET_PICTURE:
			mUpdating.remove(7);
			Log.i(TAG, "Fail Update Picture");
			break;
		// Contact failures drop their key without a log line.
		case GET_MY_CONTACTS:
			mUpdating.remove(8);
			break;
		case GET_MY_CONTACTS2:
			mUpdating.remove(18);
			break;
		case GET_MY_CONTACTS3:
			mUpdating.remove(19);
			break;
		case GET_MY_CONTACTS4:
			mUpdating.remove(28);
			break;
		case GET_MY_CONTACTS5:
			mUpdating.remove(29);
			break;
		case GET_VIDEO:
			mUpdating.remove(9);
			Log.i(TAG, "Fail Update Videos");
			break;
		// Places and the place-event request that follows them share key 10.
		case GET_PLACE:
		case GET_EVENT:
			mUpdating.remove(10);
			Log.i(TAG, "Fail Update Place");
			break;
		case GET_COUPON:
			mUpdating.remove(11);
			Log.i(TAG, "Fail Update Coupon");
			break;
		case GET_THEME_CATEGORY:
		case GET_THEME:
		case GET_ALL_THEME:
			mUpdating.remove(13);
			Log.i(TAG, "Fail Update MyApps");
			break;
		case GET_COUNTRY:
			mUpdating.remove(14);
			Log.i(TAG, "Fail Update Cart");
			break;
		case GET_NOTIFY_THEMES:
			mUpdating.remove(15);
			Log.i(TAG, "Fail Update Notify");
			break;
		case GET_ADS_THEMS:
		case GET_ADS_SUBTHEMES:
		case GET_ADS_LIST:
		case GET_ADS_IMAGES:
			mUpdating.remove(12);
			Log.i(TAG, "Fail Update Annonceo");
			break;
		case GET_ALERT_SETTINGS:
			mUpdating.remove(17);
			Log.i(TAG, "Fail Update Alert");
			break;
		case GET_LANGUAGE:
			mUpdating.remove(16);
			Log.i(TAG, "Fail Update Setting");
			break;
		default:
			break;
		}

		// May release the latch if this was the last pending key.
		checkToFinishUpdateAll();
	}

	/**
	 * Handles each successful reply: parse, clear the target rows, insert in reply order, then
	 * either drop the section's key or advance the next step of a nested walk. It relies on the
	 * walk cursors still pointing at the entry whose request is in flight.
	 */
	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag webserviceFlag, String response) {
		switch (webserviceFlag) {
		case GET_STORE_CATEGORY:
			// Categories for a store: all of the store's stored categories are replaced, then the
			// walk starts at index 0 through loadNextStoreNCategory.
			int storeId = ((StoreWSControl) wsControl).getStoreId();
			// Clearing happens before parsing, so a reply that parses to nothing leaves the store
			// with no categories and the walk finishes at once.
			mTACategories.clearStoreCategory(storeId);
			if (storeId == mStore1ID) {
				mStoreCategories1 = mWSStore1.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories1) {

					mTACategories.addStoreCategory(model);
				}
				// Reset to -1 so the loadNext call that follows begins at the first category.
				mLoadingCategory1 = -1;
				this.loadNextStore1Category();
			} else if (storeId == mStore2ID) {
				// Store 2 resets its cursor before parsing rather than after; either order works
				// because the walk only starts in the call below.
				mLoadingCategory2 = -1;
				mStoreCategories2 = mWSStore2.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories2) {

					mTACategories.addStoreCategory(model);
				}
				this.loadNextStore2Category();
			} else if (storeId == mStore3ID) {
				mStoreCategories3 = mWSStore3.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories3) {

					mTACategories.addStoreCategory(model);
				}

				mLoadingCategory3 = -1;
				this.loadNextStore3Category();
			} else if (storeId == mStore4ID) {
				mStoreCategories4 = mWSStore4.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories4) {

					mTACategories.addStoreCategory(model);
				}

				mLoadingCategory4 = -1;
				this.loadNextStore4Category();
			} else if (storeId == mStore5ID) {
				mStoreCategories5 = mWSStore5.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories5) {
					mTACategories.addStoreCategory(model);
				}
				mLoadingCategory5 = -1;
				this.loadNextStore5Category();
			} else if (storeId == mStore6ID) {
				mStoreCategories6 = mWSStore6.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories6) {
					mTACategories.addStoreCategory(model);
				}
				mLoadingCategory6 = -1;
				this.loadNextStore6Category();
			} else if (storeId == mStore7ID) {
				mStoreCategories7 = mWSStore7.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories7) {
					mTACategories.addStoreCategory(model);
				}
				mLoadingCategory7 = -1;
				this.loadNextStore7Category();
			} else if (storeId == mStore8ID) {
				mStoreCategories8 = mWSStore8.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories8) {
					mTACategories.addStoreCategory(model);
				}
				mLoadingCategory8 = -1;
				this.loadNextStore8Category();
			} else if (storeId == mStore9ID) {
				mStoreCategories9 = mWSStore9.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories9) {
					mTACategories.addStoreCategory(model);
				}
				mLoadingCategory9 = -1;
				this.loadNextStore9Category();
			} else if (storeId == mStore10ID) {
				mStoreCategories10 = mWSStore10.parseStoreCategories(response);
				for (StoreCategory model : mStoreCategories10) {
					mTACategories.addStoreCategory(model);
				}

				mLoadingCategory10 = -1;
				this.loadNextStore10Category();
			}

			break;
		case GET_STORE_SUB_CATEGORY:

			// Store id taken from the control that sent the request, then matched against the
			// slots.
			int _storeId = ((StoreWSControl) wsControl).getStoreId();
			if (_storeId == mStore1ID) {
				mStoreSubCategories1 = mWSStore1.parseStoreSubCategories(response);
				// Clears subcategories for the category under the cursor, which is the one whose
				// request produced this reply.
				mTASubCategories.clearStoreSubCategory(mStore1ID,
						mStoreCategories1.get(mLoadingCategory1).getID());
				for (StoreSubCategory model : mStoreSubCategories1)
					mTASubCategories.addStoreSubCategory(model);

				// The subcategory walk restarts at index 0 for the newly stored list.
				mLoadingSubCategory1 = -1;
				this.loadNextStore1SubCategory();
			} else if (_storeId == mStore2ID) {
				mStoreSubCategories2 = mWSStore2.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore2ID,
						mStoreCategories2.get(mLoadingCategory2).getID());
				for (StoreSubCategory model : mStoreSubCategories2)
					mTASubCategories.addStoreSubCategory(model);

				mLoadingSubCategory2 = -1;
				this.loadNextStore2SubCategory();
			} else if (_storeId == mStore3ID) {
				mStoreSubCategories3 = mWSStore3.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore3ID,
						mStoreCategories3.get(mLoadingCategory3).getID());
				for (StoreSubCategory model : mStoreSubCategories3)
					mTASubCategories.addStoreSubCategory(model);

				mLoadingSubCategory3 = -1;
				this.loadNextStore3SubCategory();
			} else if (_storeId == mStore4ID) {
				mStoreSubCategories4 = mWSStore4.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore4ID,
						mStoreCategories4.get(mLoadingCategory4).getID());
				for (StoreSubCategory model : mStoreSubCategories4)
					mTASubCategories.addStoreSubCategory(model);
				mLoadingSubCategory4 = -1;
				this.loadNextStore4SubCategory();
			} else if (_storeId == mStore5ID) {
				mStoreSubCategories5 = mWSStore5.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore5ID,
						mStoreCategories5.get(mLoadingCategory5).getID());
				for (StoreSubCategory model : mStoreSubCategories5)
					mTASubCategories.addStoreSubCategory(model);

				mLoadingSubCategory5 = -1;
				this.loadNextStore5SubCategory();
			} else if (_storeId == mStore6ID) {
				mStoreSubCategories6 = mWSStore6.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore6ID,
						mStoreCategories6.get(mLoadingCategory6).getID());
				for (StoreSubCategory model : mStoreSubCategories6)
					mTASubCategories.addStoreSubCategory(model);
				mLoadingSubCategory6 = -1;
				this.loadNextStore6SubCategory();
			} else if (_storeId == mStore7ID) {
				mStoreSubCategories7 = mWSStore7.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore7ID,
						mStoreCategories7.get(mLoadingCategory7).getID());
				for (StoreSubCategory model : mStoreSubCategories7)
					mTASubCategories.addStoreSubCategory(model);
				mLoadingSubCategory7 = -1;
				this.loadNextStore7SubCategory();
			} else if (_storeId == mStore8ID) {
				mStoreSubCategories8 = mWSStore8.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore8ID,
						mStoreCategories8.get(mLoadingCategory8).getID());
				for (StoreSubCategory model : mStoreSubCategories8)
					mTASubCategories.addStoreSubCategory(model);
				mLoadingSubCategory8 = -1;
				this.loadNextStore8SubCategory();
			} else if (_storeId == mStore9ID) {
				mStoreSubCategories9 = mWSStore9.parseStoreSubCategories(response);
				mTASubCategories.clearStoreSubCategory(mStore9ID,
						mStoreCategories9.get(mLoadingCategory9).getID());
				for (StoreSubCategory model : mStoreSubCategories9)
					mTASubCategories.addStoreSubCategory(model);
				mLoadingSubCategory9 = -1;
				this.loadNextStore9SubCategory();
			} else if (_storeId == mStore10ID) {
				mStoreSubCategories10 = mWSStore10.parseStoreSubCategories(response);

				mTASubCategories.clearStoreSubCategory(mStore10ID,
						mStoreCategories10.get(mLoadingCategory10).getID());
				for (StoreSubCategory model : mStoreSubCategories10)
					mTASubCategories.addStoreSubCategory(model);
				mLoadingSubCategory10 = -1;
				this.loadNextStore10SubCategory();
			}
			break;
		case GET_STORE_ITEM:

			int __storeId = ((StoreWSControl) wsControl).getStoreId();
			if (__storeId == mStore1ID) {
				// Items replace the stored ones for the subcategory under the cursor; each parsed
				// item is stamped with that subcategory id and the store id before insertion.
				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories1.get(mLoadingSubCategory1).getID());
				List<StoreItem> list =  mWSStore1.parseStoreItem(response);
				long subCatId = mStoreSubCategories1.get(mLoadingSubCategory1).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore1ID);
					mTAItems.addStoreItem(model);
				}

				// Moves on to the next subcategory; when the list runs out the walk returns to the
				// next category.
				this.loadNextStore1SubCategory();
			} else if (__storeId == mStore2ID) {

				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories2.get(mLoadingSubCategory2).getID());
				List<StoreItem> list =  mWSStore2.parseStoreItem(response);
				long subCatId = mStoreSubCategories2.get(mLoadingSubCategory2).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore2ID);
					mTAItems.addStoreItem(model);
				}

				this.loadNextStore2SubCategory();
			} else if (__storeId == mStore3ID) {
				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories3.get(mLoadingSubCategory3).getID());
				List<StoreItem> list =  mWSStore3.parseStoreItem(response);
				long subCatId = mStoreSubCategories3.get(mLoadingSubCategory3).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore3ID);
					mTAItems.addStoreItem(model);
				}

				this.loadNextStore3SubCategory();
			} else if (__storeId == mStore4ID) {
				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories4.get(mLoadingSubCategory4).getID());

				List<StoreItem> list =  mWSStore4.parseStoreItem(response);
				long subCatId = mStoreSubCategories4.get(mLoadingSubCategory4).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore4ID);
					mTAItems.addStoreItem(model);
				}
				this.loadNextStore4SubCategory();
			} else if (__storeId == mStore5ID) {
				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories5.get(mLoadingSubCategory5).getID());
				List<StoreItem> list =  mWSStore5.parseStoreItem(response);
				long subCatId = mStoreSubCategories5.get(mLoadingSubCategory5).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore5ID);
					mTAItems.addStoreItem(model);
				}

				this.loadNextStore5SubCategory();
			} else if (__storeId == mStore6ID) {
				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories6.get(mLoadingSubCategory6).getID());
				List<StoreItem> list =  mWSStore6.parseStoreItem(response);
				long subCatId = mStoreSubCategories6.get(mLoadingSubCategory6).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore6ID);
					mTAItems.addStoreItem(model);
				}

				this.loadNextStore6SubCategory();
			} else if (__storeId == mStore7ID) {
				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories7.get(mLoadingSubCategory7).getID());
				List<StoreItem> list =  mWSStore7.parseStoreItem(response);
				long subCatId = mStoreSubCategories7.get(mLoadingSubCategory7).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore7ID);
					mTAItems.addStoreItem(model);
				}

				this.loadNextStore7SubCategory();
			} else if (__storeId == mStore8ID) {
				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories8.get(mLoadingSubCategory8).getID());
				List<StoreItem> list =  mWSStore8.parseStoreItem(response);
				long subCatId = mStoreSubCategories8.get(mLoadingSubCategory8).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore8ID);
					mTAItems.addStoreItem(model);
				}
				this.loadNextStore8SubCategory();
			} else if (__storeId == mStore9ID) {
				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories9.get(mLoadingSubCategory9).getID());
				List<StoreItem> list =  mWSStore9.parseStoreItem(response);
				long subCatId = mStoreSubCategories9.get(mLoadingSubCategory9).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore9ID);
					mTAItems.addStoreItem(model);
				}

				this.loadNextStore9SubCategory();
			} else if (__storeId == mStore10ID) {
				mTAItems.clearStoreItem(__storeId,
						mStoreSubCategories10.get(mLoadingSubCategory10).getID());
				List<StoreItem> list =  mWSStore10.parseStoreItem(response);
				long subCatId = mStoreSubCategories10.get(mLoadingSubCategory10).getID();
				for (StoreItem model : list) {
					model.setSubCategoryID(subCatId);
					model.setStoreID(mStore10ID);
					mTAItems.addStoreItem(model);
				}

				this.loadNextStore10SubCategory();
			}
			break;
		// Home news replaces the stored home news rows, each written with its list position as
		// order, and then key 4 is dropped.
		case GET_NEWS_HOME:
			List<News> newList = mWSGetNewsHome.parseNews(response);
			mTANewsHome.clearNews(true);
			for (int i = 0; i < newList.size(); i++) {
				News item = newList.get(i);
				mTANewsHome.addNew(item, i, true);

			}
			// Key 4 is shared by the three home-screen variants; downloadAll requests at most one
			// of them per run.
			mUpdating.remove(4);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Home");

			break;
		// Slider entries for the home screen replace the previous ones, in reply order.
		case GET_EVENT_NEWS_HOME:
			List<EventNews> mItems = mWSGetEventsNewsHome
					.parseEventNews(response);

			mTASliderHome.clear();
			for (int i = 0; i < mItems.size(); i++) {
				EventNews model = mItems.get(i);

				mTASliderHome.addEvent(model, i);
			}

			mUpdating.remove(4);
			Log.i(TAG, "Finish Update Home");
			checkToFinishUpdateAll();

			break;
		// Events for the home screen replace the stored ones in reply order, then key 4 is
		// dropped.
		case GET_EVENT_HOME:
			List<Event> mEvents = mWSGetEventsHome.parseEvents(response, true);
			mTAEventsHome.clearEvents();
			for (int i = 0; i < mEvents.size(); i++) {
				Event model = mEvents.get(i);
				mTAEventsHome.addEvent(model, i);

			}
			mUpdating.remove(4);
			Log.i(TAG, "Finish Update Home");
			checkToFinishUpdateAll();
			break;
		// Stores the event categories with their list positions, then starts the per-category
		// event walk at index 0; key 5 is dropped when that walk ends.
		case GET_EVENT_CATEGORY:
			mListEventCate = mWSGetEventCategories
					.parseEventCategories(response);
			mTAEventCategories.clearEventCategories();
			for (int i = 0; i < mListEventCate.size(); i++) {
				EventCategory model = mListEventCate.get(i);
				mTAEventCategories.addEventCategory(model, i);
			}
			mLoadingEventCate = -1;
			loadNextEventCategory();

			break;
		// Events of the category under mLoadingEventCate replace that category's stored events,
		// then the walk advances.
		case GET_EVENT_LANGUAGE:
			EventCategory curEventCategory = mListEventCate
					.get(mLoadingEventCate);

			List<Event> events = mWSGetEvents.parseEvents(response);
			mTAEvents.clearEvents(curEventCategory.getId());
			for (int i = 0; i < events.size(); i++) {
				Event model = events.get(i);
				mTAEvents.addEvent(model, curEventCategory.getId(), i);
			}
			loadNextEventCategory();
			break;
		// The full news list replaces the non-home news rows and drops key 6.
		case GET_NEWS:
			List<News> mNewsList = mWSGetNews.parseNews(response);
			mTANewsHome.clearNews(false);
			for (int i = 0; i < mNewsList.size(); i++) {
				News item = mNewsList.get(i);
				mTANewsHome.addNew(item, i, false);
			}

			mUpdating.remove(6);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update New");

			break;
		// Gallery categories replace the stored ones and the per-category picture walk starts at
		// index 0.
		case GET_GALLERY_CATS:
			mListGalleryCate = mWSGetPictures.parseCategories(response);
			mTAGalleryCategories.clear();
			for (GalleryCategory item : mListGalleryCate)
				mTAGalleryCategories.add(item);

			mLoadingGalleryCate = -1;
			loadNextGalleryItem();
			break;
		// Pictures for the category under the cursor; each one is tagged with the category id and
		// with mFunSpotId parsed as a long.
		case GET_GALLERY_ITEMS:
			ArrayList<Picture> _mItems = mWSGetPictures
					.parsePicturesGallery(response);

			GalleryCategory category = mListGalleryCate
					.get(mLoadingGalleryCate);
			// Only this category's pictures are cleared, leaving the other categories' pictures
			// intact.
			mTAPictures.clearPictures(category.getId());
			for (Picture item : _mItems) {
				item.setCatId(category.getId());
				item.setArticleID(Long.parseLong(mFunSpotId));
				mTAPictures.addPicture(item);
			}
			loadNextGalleryItem();
			break;
		// Flat gallery mode: all stored pictures are replaced and key 7 is dropped.
		case GET_PICTURE:
			ArrayList<Picture> lst = mWSGetPictures.parsePictures(response);
			mTAPictures.clearPictures();
			for (Picture item : lst)
				mTAPictures.addPicture(item);

			mUpdating.remove(7);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Picture");

			break;
		// Contacts are rewritten with a running order starting at 0, in reply order.
		case GET_MY_CONTACTS:
			mTAMyContacts.clear();
			int order = 0;
			for (MyContact item : mWSGetContacts.parseContacts(response)) {
				mTAMyContacts.add(item, order++);
			}
			Log.i(TAG, "Finish Update Contacts");
			mUpdating.remove(8);
			checkToFinishUpdateAll();

			break;
		case GET_MY_CONTACTS2:
			mTAMyContacts2.clear();
			// The order variable declared in the first contacts case is in scope for the whole
			// switch, so each later contacts case resets it to 0.
			order = 0;
			for (MyContact item : mWSGetContacts2.parseContacts(response)) {
				mTAMyContacts2.add(item, order++);
			}
			Log.i(TAG, "Finish Update Contacts");
			mUpdating.remove(18);
			checkToFinishUpdateAll();

			break;
		case GET_MY_CONTACTS3:
			mTAMyContacts3.clear();
			order = 0;
			for (MyContact item : mWSGetContacts3.parseContacts(response)) {
				mTAMyContacts3.add(item, order++);
			}
			Log.i(TAG, "Finish Update Contacts");
			mUpdating.remove(19);
			checkToFinishUpdateAll();

			break;
		case GET_MY_CONTACTS4:
			mTAMyContacts4.clear();
			order = 0;
			for (MyContact item : mWSGetContacts4.parseContacts(response)) {
				mTAMyContacts4.add(item, order++);
			}
			Log.i(TAG, "Finish Update Contacts");
			mUpdating.remove(28);
			checkToFinishUpdateAll();

			break;
		case GET_MY_CONTACTS5:
			mTAMyContacts5.clear();
			order = 0;
			for (MyContact item : mWSGetContacts5.parseContacts(response)) {
				mTAMyContacts5.add(item, order++);
			}
			Log.i(TAG, "Finish Update Contacts");
			mUpdating.remove(29);
			checkToFinishUpdateAll();

			break;
		// Videos are replaced with their reply position as order; the download loop in
		// doInBackground fills in local paths later.
		case GET_VIDEO:
			ArrayList<Video> mLstVideo = mWSGetVideos.parseVideos(response);
			mTAMyVideos.clearVideos();

			for (int i = 0; i < mLstVideo.size(); i++) {
				Video model = mLstVideo.get(i);
				mTAMyVideos.addVideo(model, i);
			}

			mUpdating.remove(9);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Videos");

			break;
		// After storing places the place-event request is sent at once; key 10 stays pending until
		// the GET_EVENT branch or an error removes it.
		case GET_PLACE:
			ArrayList<Place> mLst = GetPlaceWSControl.parsePlaces(response);
			mTAMyPlaces.clearPlace();
			for (int i = 0; i < mLst.size(); i++) {
				Place model = mLst.get(i);
				mTAMyPlaces.addPlace(model, i);
			}

			mWSGetPlaceEvent.getEvents(Long.parseLong(mArticleID), "fr");
			break;
		// Place events are stored under mArticleID with their reply position as order, then key 10
		// is dropped.
		case GET_EVENT:
			ArrayList<Event> listEvent = mWSGetEvents.parseEvents(response);
			mTAPlaceEvent.clearEvents(Long.parseLong(mArticleID));
			for (int i = 0; i < listEvent.size(); i++) {
				Event model = listEvent.get(i);
				mTAPlaceEvent.addEvent(model, Long.parseLong(mArticleID), i);
			}

			mUpdating.remove(10);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Place");

			break;
		// Coupons replace those stored under mArticleID and key 11 is dropped.
		case GET_COUPON:
			ArrayList<Coupon> listCoupon = mWSGetCoupons.parseCoupons(response);
			mTACoupons.clearCoupons(Long.parseLong(mArticleID));
			for (int i = 0; i < listCoupon.size(); i++) {
				Coupon model = listCoupon.get(i);
				mTACoupons.addCoupon(model, Long.parseLong(mArticleID), i);
			}
			mUpdating.remove(11);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Coupon");

			break;
		// Theme categories replace the stored ones, then themes are requested for each category in
		// turn.
		case GET_THEME_CATEGORY:
			mListThemeCate = mWSGetThemeCates.parseThemeCategories(response);
			mTAThemeCategories.clearThemeCategories();
			for (int i = 0; i < mListThemeCate.size(); i++) {
				ThemeCategory model = mListThemeCate.get(i);
				mTAThemeCategories.addThemeCategory(model, i);
			}
			mLoadingThemeCate = -1;
			loadNextThemeCategory();

			break;
		// Themes for the category under mLoadingThemeCate replace that category's stored themes.
		case GET_THEME:
			ThemeCategory curThemeCategory = mListThemeCate
					.get(mLoadingThemeCate);
			mTAThemes.clearThemes(curThemeCategory.getID());
			if(curThemeCategory != null){
				ArrayList<Theme> listTheme = mWSGetThemes.parseTheme(response);
				// The order advances only after a successful insert, so a theme whose insert
				// throws leaves no gap: with three themes and the second failing, the others get
				// orders 0 and 1.
				int orderapp = 0;
				for (Theme theme1 : listTheme) {
					theme1.setThemeCategoryID(curThemeCategory.getID());
					theme1.setOrder(orderapp);
					try {
						mTAThemes.addTheme(theme1);
						orderapp++;
					} catch (Exception e) {
					}
				}

			}

			loadNextThemeCategory();
			break;
		// Flat theme list, stored under category id 0 with the same gap-free ordering, then key 13
		// is dropped.
		case GET_ALL_THEME:
			ArrayList<Theme> lstTheme = mWSGetThemes.parseTheme(response);
			int orderAllTheme = 0;
			mTAThemes.clearThemes();
			for (Theme theme : lstTheme) {
				theme.setThemeCategoryID(0L);
				theme.setOrder(orderAllTheme);
				try {
					mTAThemes.addTheme(theme);
					orderAllTheme++;
				} catch (Exception e) {
				}
			}

			mUpdating.remove(13);
			Log.i(TAG, "Finish Update MyApps");
			checkToFinishUpdateAll();

			break;
		// Cart countries are parsed with mWSStore1's parser and stored under getStoreId, the same
		// id the request was built with.
		case GET_COUNTRY:

			ArrayList<Country> lstCountry = mWSStore1
					.parseStoreCountries(response);

			mTAStoreCountries.clearStoreCountries(this.getStoreId());
			int orderCart = 0;
			for (Country item : lstCountry) {
				// Countries are numbered from 0 in reply order.
				mTAStoreCountries.addCountry(item, this.getStoreId(),
						orderCart++);
			}
			mUpdating.remove(14);
			Log.i(TAG, "Finish Update Cart");
			checkToFinishUpdateAll();

			break;
		// Notification themes replace the stored ones and key 15 is dropped.
		case GET_NOTIFY_THEMES:
			List<NotifyTheme> themes = mWSGetNotify.parseTheme(response);
			mTANotify.clear();
			for (NotifyTheme item : themes) {
				mTANotify.addTheme(item);
			}
			mUpdating.remove(15);
			Log.i(TAG, "Finish Update Notify");
			checkToFinishUpdateAll();

			break;
		// Ad themes replace the stored list, then the three-level ad walk starts at index 0; key
		// 12 is dropped when the walk ends.
		case GET_ADS_THEMS:
			mListThemeAds = AnnonceoWSControl.parseThemes(response);
			mTAAdsTheme.clear();
			int orderThemeAds = 0;
			for (SubTheme t : mListThemeAds)
				mTAAdsTheme.addTheme(t, orderThemeAds++);

			mLoadingListThemeAds = -1;
			loadNextThemeAds();
			break;
		// Subthemes of the theme under mLoadingListThemeAds replace its stored ones and become the
		// list the middle level of the walk iterates.
		case GET_ADS_SUBTHEMES:
			mListSubThemeAds = AnnonceoWSControl.parseSubThemes(response);
			mTAAdsSubTheme.clear(mListThemeAds.get(mLoadingListThemeAds)
					.getID());

			int orderSubThemeAds = 0;
			for (SubTheme t : mListSubThemeAds)
				mTAAdsSubTheme.addSubTheme(t, mListThemeAds.get(
						mLoadingListThemeAds).getID(), orderSubThemeAds++);

			mLoadingListSubThemeAds = -1;
			loadNextSubThemeAds();

			break;
		// Ads of the subtheme under the cursor replace its stored ads; mListAds becomes the list
		// whose images are walked next.
		case GET_ADS_LIST:
			mListAds = AnnonceoWSControl.pareAdsList(response);
			mTAAds.clear(mListSubThemeAds.get(mLoadingListSubThemeAds).getID());
			int orderAds = 0;
			for (AdsItem item : mListAds) {
				mTAAds.add(item, mListSubThemeAds.get(mLoadingListSubThemeAds)
						.getID(), orderAds++);
			}

			mLoadingListAds = -1;
			loadNextAds();
			break;
		case GET_ADS_IMAGES:
			List<AdsImage> images = AnnonceoWSControl.parseImage(response);
			// The ad under mLoadingListAds is the one whose image request produced this reply; its
			// stored images are replaced before the walk continues.
			AdsItem curAdsItem = mListAds.get(mLoadingListAds);
			mTAImageAds.clear(curAdsItem.getId());
			for (AdsImage image : images) {
				mTAImageAds.add(image, curAdsItem.getId());
			}

			loadNextAds();
			break;
		// A null parse result leaves the stored alerts untouched, but key 17 is still dropped.
		case GET_ALERT_SETTINGS:
			ArrayList<AlertSetting> settings = GetAlertDeviceWSControl
					.parseAlertSettings(response);
			if (settings != null) {
				mTAAlert.clearAlerts();
				for (int i = 0; i < settings.size(); i++) {
					AlertSetting model = settings.get(i);
					mTAAlert.addAlert(model, i);
				}
			}
			mUpdating.remove(17);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Alert");

			break;
		// Languages are parsed with the control's parseAlertSettings method; a null result keeps
		// the stored languages, and key 16 is still dropped.
		case GET_LANGUAGE:
			ArrayList<Language> languages = mWSGetLanguage
					.parseAlertSettings(response);
			if (languages != null) {
				mTALanguage.clearLanguages();
				for (int i = 0; i < languages.size(); i++) {
					Language model = languages.get(i);
					mTALanguage.addLanguage(model, i);
				}
			}
			mUpdating.remove(16);
			Log.i(TAG, "Finish Update Setting");
			checkToFinishUpdateAll();
			break;
		default:
			break;
		}

	}

	/**
	 * Advances store 1's category walk. For each category it first reads subcategories from the
	 * table; if none are stored it requests them and returns, the reply re-entering through
	 * GET_STORE_SUB_CATEGORY, otherwise it walks the stored ones directly. Example: with 3
	 * categories, indexes 0, 1 and 2 are visited and the call that reaches 3 finishes the store.
	 */
	private void loadNextStore1Category() {
		mLoadingCategory1++;
		if (mLoadingCategory1 < mStoreCategories1.size()) {
			Log.i(TAG,
					"Updating store1 cat: " + mLoadingCategory1 + " of "
							+ mStoreCategories1.size());
			mStoreSubCategories1 = mTASubCategories.getStoreSubCategories(
					mStore1ID,
					mStoreCategories1.get(mLoadingCategory1).getID());

			if (mStoreSubCategories1.size() == 0)
				mWSStore1.getStoreSubCategory(mStore1ID, mStoreCategories1
						.get(mLoadingCategory1).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory1 = -1;
				this.loadNextStore1SubCategory();
			}
		} else {
			Log.i(TAG, "Finish update store1");
			// The contains check limits the finish check to the call that actually removes the
			// key.
			if (mUpdating.contains(1)) {
				mUpdating.remove(1);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Store 2's category walk, with the same steps as store 1, finishing on key 2.
	 */
	private void loadNextStore2Category() {
		mLoadingCategory2++;
		if (mLoadingCategory2 < mStoreCategories2.size()) {
			Log.i(TAG,
					"Update store2 cat: " + mLoadingCategory2 + " of "
							+ mStoreCategories2.size());
			mStoreSubCategories2 = mTASubCategories.getStoreSubCategories(
					mStore2ID,
					mStoreCategories2.get(mLoadingCategory2).getID());
			if (mStoreSubCategories2.size() == 0)
				mWSStore2.getStoreSubCategory(mStore2ID, mStoreCategories2.get(
						mLoadingCategory2).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory2 = -1;
				this.loadNextStore2SubCategory();
			}

		} else {
			Log.i(TAG, "Finish update store2");
			if (mUpdating.contains(2)) {
				mUpdating.remove(2);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Store 3's category walk, finishing on key 3.
	 */
	private void loadNextStore3Category() {
		mLoadingCategory3++;
		if (mLoadingCategory3 < mStoreCategories3.size()) {
			Log.i(TAG,
					"Updating store3 cat: " + mLoadingCategory3 + " of "
							+ mStoreCategories3.size());

			mStoreSubCategories3 = mTASubCategories.getStoreSubCategories(
					mStore3ID,
					mStoreCategories3.get(mLoadingCategory3).getID());

			if (mStoreSubCategories3.size() == 0)
				mWSStore3.getStoreSubCategory(mStore3ID, mStoreCategories3.get(
						mLoadingCategory3).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory3 = -1;
				this.loadNextStore3SubCategory();
			}

		} else {
			Log.i(TAG, "Finish update store3");
			if (mUpdating.contains(3)) {
				mUpdating.remove(3);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Advances store 1's subcategory walk: a subcategory with no stored items triggers an item
	 * request and returns, the reply calling back here; one that already has items is skipped by
	 * recursing. Each skipped subcategory adds a nested call, so 50 filled subcategories in a row
	 * nest 50 calls deep. Past the end, control returns to the category walk.
	 */
	private void loadNextStore1SubCategory() {
		mLoadingSubCategory1++;
		if (mLoadingSubCategory1 < mStoreSubCategories1.size()) {

			Log.i(TAG,
					"Updating store1 subcat: " + mLoadingSubCategory1 + " of "
							+ mStoreSubCategories1.size());

			if (mTAItems.getStoreItems(
					mStore1ID,
					mStoreSubCategories1.get(mLoadingSubCategory1).getID())
					.size() == 0)
				mWSStore1.getStoreItems(mStore1ID,
						mStoreSubCategories1.get(mLoadingSubCategory1).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else
				loadNextStore1SubCategory();
		} else
			this.loadNextStore1Category();
	}

	/**
	 * Store 2's subcategory walk, identical in steps to store 1's.
	 */
	private void loadNextStore2SubCategory() {
		mLoadingSubCategory2++;
		if (mLoadingSubCategory2 < mStoreSubCategories2.size()) {

			Log.i(TAG,
					"Updating store2 subcat: " + mLoadingSubCategory2 + " of "
							+ mStoreSubCategories2.size());

			if (mTAItems.getStoreItems(
					mStore2ID,
					mStoreSubCategories2.get(mLoadingSubCategory2).getID())
					.size() == 0)
				mWSStore2.getStoreItems(mStore2ID,
						mStoreSubCategories2.get(mLoadingSubCategory2).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else
				loadNextStore2SubCategory();
		} else
			this.loadNextStore2Category();
	}

	/**
	 * Store 3's subcategory walk, identical in steps to store 1's.
	 */
	private void loadNextStore3SubCategory() {
		mLoadingSubCategory3++;
		if (mLoadingSubCategory3 < mStoreSubCategories3.size()) {

			Log.i(TAG,
					"Updating store3 subcat: " + mLoadingSubCategory3 + " of "
							+ mStoreSubCategories3.size());

			if (mTAItems.getStoreItems(
					mStore3ID,
					mStoreSubCategories3.get(mLoadingSubCategory3).getID())
					.size() == 0)
				mWSStore3.getStoreItems(mStore3ID,
						mStoreSubCategories3.get(mLoadingSubCategory3).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else
				loadNextStore3SubCategory();
		} else
			this.loadNextStore3Category();
	}

	/**
	 * Store 4's category walk; slots 4 to 10 use keys 21 to 27, so this one finishes on key 21.
	 */
	private void loadNextStore4Category() {
		mLoadingCategory4++;
		if (mLoadingCategory4 < mStoreCategories4.size()) {
			Log.i(TAG,
					"Updating store4 cat: " + mLoadingCategory4 + " of "
							+ mStoreCategories4.size());
			mStoreSubCategories4 = mTASubCategories.getStoreSubCategories(
					mStore4ID,
					mStoreCategories4.get(mLoadingCategory4).getID());

			if (mStoreSubCategories4.size() == 0)
				mWSStore4.getStoreSubCategory(mStore4ID, mStoreCategories4.get(
						mLoadingCategory4).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory4 = -1;
				this.loadNextStore4SubCategory();
			}

		} else {
			Log.i(TAG, "Finish update store4");
			if (mUpdating.contains(21)) {
				mUpdating.remove(21);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Store 4's subcategory walk, same steps as store 1's.
	 */
	private void loadNextStore4SubCategory() {
		mLoadingSubCategory4++;
		if (mLoadingSubCategory4 < mStoreSubCategories4.size()) {
			Log.i(TAG,
					"Updating store4 subcat: " + mLoadingSubCategory4 + " of "
							+ mStoreSubCategories4.size());

			if (mTAItems.getStoreItems(
					mStore4ID,
					mStoreSubCategories4.get(mLoadingSubCategory4).getID())
					.size() == 0)
				mWSStore4.getStoreItems(mStore4ID,
						mStoreSubCategories4.get(mLoadingSubCategory4).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else
				loadNextStore4SubCategory();
		} else
			this.loadNextStore4Category();
	}

	/**
	 * Store 5's category walk, finishing on key 22.
	 */
	private void loadNextStore5Category() {
		mLoadingCategory5++;
		if (mLoadingCategory5 < mStoreCategories5.size()) {
			Log.i(TAG,
					"Updating store5 cat: " + mLoadingCategory5 + " of "
							+ mStoreCategories5.size());

			mStoreSubCategories5 = mTASubCategories.getStoreSubCategories(
					mStore5ID,
					mStoreCategories5.get(mLoadingCategory5).getID());

			if (mStoreSubCategories5.size() == 0)
				mWSStore5.getStoreSubCategory(mStore5ID, mStoreCategories5.get(
						mLoadingCategory5).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory5 = -1;
				this.loadNextStore5SubCategory();
			}

		} else {
			Log.i(TAG, "Finish update store5");
			if (mUpdating.contains(22)) {
				mUpdating.remove(22);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Store 5's subcategory walk, same steps as store 1's.
	 */
	private void loadNextStore5SubCategory() {
		mLoadingSubCategory5++;
		if (mLoadingSubCategory5 < mStoreSubCategories5.size()) {
			Log.i(TAG,
					"Updating store5 subcat: " + mLoadingSubCategory5 + " of "
							+ mStoreSubCategories5.size());

			if (mTAItems.getStoreItems(
					mStore5ID,
					mStoreSubCategories5.get(mLoadingSubCategory5).getID())
					.size() == 0)
				mWSStore5.getStoreItems(mStore5ID,
						mStoreSubCategories5.get(mLoadingSubCategory5).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else
				loadNextStore5SubCategory();
		} else
			this.loadNextStore5Category();
	}

	/**
	 * Store 6's category walk, finishing on key 23.
	 */
	private void loadNextStore6Category() {
		mLoadingCategory6++;
		if (mLoadingCategory6 < mStoreCategories6.size()) {
			Log.i(TAG,
					"Updating store6 cat: " + mLoadingCategory6 + " of "
							+ mStoreCategories6.size());
			mStoreSubCategories6 = mTASubCategories.getStoreSubCategories(
					mStore6ID,
					mStoreCategories6.get(mLoadingCategory6).getID());

			if (mStoreSubCategories6.size() == 0)
				mWSStore6.getStoreSubCategory(mStore6ID, mStoreCategories6.get(
						mLoadingCategory6).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory6 = -1;
				this.loadNextStore6SubCategory();
			}

		} else {
			Log.i(TAG, "Finish update store6");
			if (mUpdating.contains(23)) {
				mUpdating.remove(23);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Store 6's subcategory walk, same steps as store 1's.
	 */
	private void loadNextStore6SubCategory() {
		mLoadingSubCategory6++;
		if (mLoadingSubCategory6 < mStoreSubCategories6.size()) {
			Log.i(TAG,
					"Updating store6 subcat: " + mLoadingSubCategory6 + " of "
							+ mStoreSubCategories6.size());
			if (mTAItems.getStoreItems(
					mStore6ID,
					mStoreSubCategories6.get(mLoadingSubCategory6).getID())
					.size() == 0)
				mWSStore6.getStoreItems(mStore6ID,
						mStoreSubCategories6.get(mLoadingSubCategory6).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else
				loadNextStore6SubCategory();
		} else
			this.loadNextStore6Category();
	}

	/**
	 * Store 7's category walk, finishing on key 24.
	 */
	private void loadNextStore7Category() {
		mLoadingCategory7++;
		if (mLoadingCategory7 < mStoreCategories7.size()) {
			Log.i(TAG,
					"Updating store7 cat: " + mLoadingCategory7 + " of "
							+ mStoreCategories7.size());
			mStoreSubCategories7 = mTASubCategories.getStoreSubCategories(
					mStore7ID,
					mStoreCategories7.get(mLoadingCategory7).getID());

			if (mStoreSubCategories7.size() == 0)
				mWSStore7.getStoreSubCategory(mStore7ID, mStoreCategories7.get(
						mLoadingCategory7).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory7 = -1;
				this.loadNextStore7SubCategory();
			}

		} else {
			Log.i(TAG, "Finish update store7");
			if (mUpdating.contains(24)) {
				mUpdating.remove(24);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Store 7's subcategory walk, same steps as store 1's.
	 */
	private void loadNextStore7SubCategory() {
		mLoadingSubCategory7++;
		if (mLoadingSubCategory7 < mStoreSubCategories7.size()) {

			Log.i(TAG,
					"Updating store7 subcat: " + mLoadingSubCategory7 + " of "
							+ mStoreSubCategories7.size());
			if (mTAItems.getStoreItems(
					mStore7ID,
					mStoreSubCategories7.get(mLoadingSubCategory7).getID())
					.size() == 0)
				mWSStore7.getStoreItems(mStore7ID,
						mStoreSubCategories7.get(mLoadingSubCategory7).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else
				loadNextStore7SubCategory();
		} else
			this.loadNextStore7Category();
	}

	/**
	 * Store 8's category walk, finishing on key 25.
	 */
	private void loadNextStore8Category() {
		mLoadingCategory8++;
		if (mLoadingCategory8 < mStoreCategories8.size()) {
			Log.i(TAG,
					"Updating store8 cat: " + mLoadingCategory8 + " of "
							+ mStoreCategories8.size());
			mStoreSubCategories8 = mTASubCategories.getStoreSubCategories(
					mStore8ID,
					mStoreCategories8.get(mLoadingCategory8).getID());

			if (mStoreSubCategories8.size() == 0)
				mWSStore8.getStoreSubCategory(mStore8ID, mStoreCategories8.get(
						mLoadingCategory8).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory8 = -1;
				this.loadNextStore8SubCategory();
			}

		} else {
			Log.i(TAG, "Finish update store8");
			if (mUpdating.contains(25)) {
				mUpdating.remove(25);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Store 8's subcategory walk, same steps as store 1's.
	 */
	private void loadNextStore8SubCategory() {
		mLoadingSubCategory8++;
		if (mLoadingSubCategory8 < mStoreSubCategories8.size()) {
			Log.i(TAG,
					"Updating store8 subcat: " + mLoadingSubCategory8 + " of "
							+ mStoreSubCategories8.size());
			if (mTAItems.getStoreItems(
					mStore8ID,
					mStoreSubCategories8.get(mLoadingSubCategory8).getID())
					.size() == 0)
				mWSStore8.getStoreItems(mStore8ID,
						mStoreSubCategories8.get(mLoadingSubCategory8).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else
				loadNextStore8SubCategory();
		} else
			this.loadNextStore8Category();
	}

	/**
	 * Store 9's category walk, finishing on key 26.
	 */
	private void loadNextStore9Category() {
		mLoadingCategory9++;
		if (mLoadingCategory9 < mStoreCategories9.size()) {
			Log.i(TAG,
					"Updating store9 cat: " + mLoadingCategory9 + " of "
							+ mStoreCategories9.size());

			mStoreSubCategories9 = mTASubCategories.getStoreSubCategories(
					mStore9ID,
					mStoreCategories9.get(mLoadingCategory9).getID());

			if (mStoreSubCategories9.size() == 0)
				mWSStore9.getStoreSubCategory(mStore9ID, mStoreCategories9.get(
						mLoadingCategory9).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory9 = -1;
				this.loadNextStore9SubCategory();
			}

		} else {
			Log.i(TAG, "Finish update store9");
			if (mUpdating.contains(26)) {
				mUpdating.remove(26);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Store 9's subcategory walk, same steps as store 1's.
	 */
	private void loadNextStore9SubCategory() {
		mLoadingSubCategory9++;
		if (mLoadingSubCategory9 < mStoreSubCategories9.size()) {
			Log.i(TAG,
					"Updating store9 subcat: " + mLoadingSubCategory9 + " of "
							+ mStoreSubCategories9.size());
			if (mTAItems.getStoreItems(
					mStore9ID,
					mStoreSubCategories9.get(mLoadingSubCategory9).getID())
					.size() == 0)
				mWSStore9.getStoreItems(mStore9ID,
						mStoreSubCategories9.get(mLoadingSubCategory9).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else
				loadNextStore9SubCategory();
		} else
			this.loadNextStore9Category();
	}

	/**
	 * Store 10's category walk, finishing on key 27.
	 */
	private void loadNextStore10Category() {
		mLoadingCategory10++;
		if (mLoadingCategory10 < mStoreCategories10.size()) {
			Log.i(TAG,
					"Updating store10 cat: " + mLoadingCategory10 + " of "
							+ mStoreCategories10.size());
			mStoreSubCategories10 = mTASubCategories.getStoreSubCategories(
					mStore10ID,
					mStoreCategories10.get(mLoadingCategory10).getID());

			if (mStoreSubCategories10.size() == 0)
				mWSStore10.getStoreSubCategory(mStore10ID, mStoreCategories10
						.get(mLoadingCategory10).getID(), mSessionManager
						.getLanguage("fr"), "fr");
			else {
				mLoadingSubCategory10 = -1;
				this.loadNextStore10SubCategory();
			}

		} else {
			Log.i(TAG, "Finish update store10");
			if (mUpdating.contains(27)) {
				mUpdating.remove(27);
				checkToFinishUpdateAll();
			}

		}
	}

	/**
	 * Store 10's subcategory walk, same steps as store 1's.
	 */
	private void loadNextStore10SubCategory() {
		mLoadingSubCategory10++;
		if (mLoadingSubCategory10 < mStoreSubCategories10.size()) {

			Log.i(TAG,
					"Updating store10 subcat: " + mLoadingSubCategory10
							+ " of " + mStoreSubCategories10.size());
			if (mTAItems.getStoreItems(
					mStore10ID,
					mStoreSubCategories10.get(mLoadingSubCategory10).getID())
					.size() == 0)
				mWSStore10.getStoreItems(mStore10ID,
						mStoreSubCategories10.get(mLoadingSubCategory10)
								.getID(), mSessionManager.getLanguage("fr"),
						"fr");
			else
				loadNextStore10SubCategory();
		} else
			this.loadNextStore10Category();
	}

	/**
	 * Picks the store id used for the cart: StoreIdN of the first slot from 1 to 10 whose
	 * MagasinTypeIdN is 10 or 11, or 0 if none is. A missing type defaults to 1 and never matches.
	 * Example: type 3 in slot 1 and 11 in slot 2 with StoreId2 "42" returns 42 without reading
	 * slots 3 to 10. Non-numeric config values make parseInt or parseLong throw.
	 */
	private long getStoreId() {

		int magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId1",
				"1"));
		if (magasin == 10 || magasin == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId1", "0"));
		} else {
			magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId2",
					"1"));
			if (magasin == 10 || magasin == 11)
				return Long.parseLong(mTAConfigs.getConfig("StoreId2", "0"));
			else {
				magasin = Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId3", "1"));
				if (magasin == 10 || magasin == 11)
					return Long.parseLong(mTAConfigs.getConfig("StoreId3", "0"));
				else {
					magasin = Integer.parseInt(mTAConfigs.getConfig(
							"MagasinTypeId4", "1"));
					if (magasin == 10 || magasin == 11)
						return Long.parseLong(mTAConfigs
								.getConfig("StoreId4", "0"));
					else {
						magasin = Integer.parseInt(mTAConfigs.getConfig(
								"MagasinTypeId5", "1"));
						if (magasin == 10 || magasin == 11)
							return Long.parseLong(mTAConfigs.getConfig(
									"StoreId5", "0"));
						else {
							magasin = Integer.parseInt(mTAConfigs.getConfig(
									"MagasinTypeId6", "1"));
							if (magasin == 10 || magasin == 11)
								return Long.parseLong(mTAConfigs.getConfig(
										"StoreId6", "0"));
							else {
								magasin = Integer.parseInt(mTAConfigs
										.getConfig("MagasinTypeId7", "1"));
								if (magasin == 10 || magasin == 11)
									return Long.parseLong(mTAConfigs.getConfig(
											"StoreId7", "0"));
								else {
									magasin = Integer.parseInt(mTAConfigs
											.getConfig("MagasinTypeId8", "1"));
									if (magasin == 10 || magasin == 11)
										return Long.parseLong(mTAConfigs
												.getConfig("StoreId8", "0"));
									else {
										magasin = Integer
												.parseInt(mTAConfigs.getConfig(
														"MagasinTypeId9", "1"));
										if (magasin == 10 || magasin == 11)
											return Long
													.parseLong(mTAConfigs
															.getConfig(
																	"StoreId9",
																	"0"));
										else {
											magasin = Integer
													.parseInt(mTAConfigs
															.getConfig(
																	"MagasinTypeId10",
																	"1"));
											if (magasin == 10 || magasin == 11)
												return Long
														.parseLong(mTAConfigs
																.getConfig(
																		"StoreId10",
																		"0"));
											else
												return 0;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Advances the event-category walk: categories that already have stored events are skipped by
	 * recursion, and the first empty one triggers a request whose reply calls back here. Past the
	 * end it drops key 5.
	 */
	private void loadNextEventCategory() {
		mLoadingEventCate++;
		if (mLoadingEventCate < mListEventCate.size()) {
			if (mTAEvents.getEvents(mListEventCate.get(mLoadingEventCate).getId()).size() == 0) {
				mWSGetEvents.getEvents(Long.parseLong(mArticleID),
						mListEventCate.get(mLoadingEventCate).getId(), "fr",
						mSessionManager.getLanguage("fr"));
			} else
				loadNextEventCategory();
		} else {
			Log.i(TAG, "Finish Update Event");
			mUpdating.remove(5);
			checkToFinishUpdateAll();
		}

	}

	/**
	 * Advances the gallery walk the same way as the event walk; past the end it drops key 7 only
	 * if still pending, then runs the finish check.
	 */
	private void loadNextGalleryItem() {
		mLoadingGalleryCate++;
		if (mLoadingGalleryCate < mListGalleryCate.size()) {
			if (mTAPictures.getPictures(
					mListGalleryCate.get(mLoadingGalleryCate).getId()).size() == 0)
				mWSGetPictures.getPicturesGallery(mListGalleryCate.get(
						mLoadingGalleryCate).getId(), "fr");
			else
				loadNextGalleryItem();
		} else if (mUpdating.contains(7)) {
			mUpdating.remove(7);
			checkToFinishUpdateAll();
			Log.i(TAG, "Finish Update Picture");
		}

	}

	/**
	 * Requests themes for the next category without checking for stored themes; past the end only
	 * the finish check runs.
	 */
	private void loadNextThemeCategory() {
		mLoadingThemeCate++;
		if (mLoadingThemeCate < mListThemeCate.size()) {
			mWSGetThemes.getThemes(
					"YOUR_APP_KEY",
					mListThemeCate.get(mLoadingThemeCate).getID(),
					mSessionManager.getLanguage("fr"));
		} else
			checkToFinishUpdateAll();
	}

	/**
	 * Top level of the ad walk: for the next theme it walks stored subthemes if there are any,
	 * otherwise requests them and returns. Past the last theme it drops key 12.
	 */
	private void loadNextThemeAds() {
		mLoadingListThemeAds++;
		if (mLoadingListThemeAds < mListThemeAds.size()) {
			mListSubThemeAds = mTAAdsSubTheme
					.getSubThemes(mListThemeAds.get(mLoadingListThemeAds)
							.getID());
			if (mListSubThemeAds.size() == 0)
				mWSGetAds.getSubThemeList(
						"YOUR_APP_KEY",
						mListThemeAds.get(mLoadingListThemeAds).getID(),
						mSessionManager.getLanguage("fr"), "fr");
			else {
				mLoadingListSubThemeAds = -1;
				loadNextSubThemeAds();
			}
		} else {
			Log.i(TAG, "Finish Update Announceo");
			mUpdating.remove(12);
			checkToFinishUpdateAll();
		}
	}

	/**
	 * Middle level: for the next subtheme it walks stored ads if there are any, otherwise requests
	 * them; past the last subtheme control returns to the theme level.
	 */
	private void loadNextSubThemeAds() {
		mLoadingListSubThemeAds++;
		if (mLoadingListSubThemeAds < mListSubThemeAds.size()) {
			mListAds = mTAAds.get(mListSubThemeAds.get(mLoadingListSubThemeAds)
					.getID());
			if (mListAds.size() == 0) {
				mWSGetAds.getAdsList("YOUR_APP_KEY",
						mListSubThemeAds.get(mLoadingListSubThemeAds).getID(),
						"fr");
			} else {
				mLoadingListAds = -1;
				loadNextAds();
			}
		} else
			loadNextThemeAds();
	}

	/**
	 * Bottom level: an image request is sent only while the cursor is in range, the ad has an
	 * image name and no images are stored for it; in any other case control passes to the next
	 * subtheme.
	 */
	private void loadNextAds() {
		mLoadingListAds++;
		if (mLoadingListAds < mListAds.size()
				&& !TextUtils.isEmpty(mListAds.get(mLoadingListAds).getImage())
				&& mTAImageAds.get(mListAds.get(mLoadingListAds).getId())
						.size() == 0)
			mWSGetAds.getImages(mListAds.get(mLoadingListAds).getId(),
					"fr");
		else
			loadNextSubThemeAds();
	}

	/**
	 * True while downloadAll is still issuing requests, so a reply that empties mUpdating midway
	 * cannot release the latch early; volatile so the write is seen by whichever thread runs the
	 * callbacks.
	 */
	private volatile boolean isLoadData = true;
	/**
	 * File the video loop is currently writing, or null; onCancelled deletes it.
	 */
	private File mDownloadingVideo;
	/**
	 * Videos still to fetch, filled by loadVideoThumbnails.
	 */
	private List<Video> mDownloadingVideos = new ArrayList<Video>();
	/**
	 * Base videos folder, created in the constructor if missing.
	 */
	private File mDownloadFolder;

	/**
	 * Issues the first request of every enabled section whose table is empty, adding its key to
	 * mUpdating before the request goes out; sections with stored data start their walk from the
	 * table or are skipped. Keys: stores 1-3 and 21-27, home 4, events 5, news 6, pictures 7,
	 * contacts 8/18/19/28/29, videos 9, places 10, coupons 11, ads 12, apps 13, cart 14, notify
	 * 15, languages 16, alerts 17.
	 */
	private void downloadAll() {
		isLoadData = true;
		// Store 1: with no stored categories they are requested; otherwise the stored ones are
		// walked, which may still request missing subcategories or items.
		if (isShowStore1) {
			mStoreCategories1 = mTACategories.getStoreCategory(mStore1ID);
			if (mStoreCategories1.size() == 0) {
				mWSStore1.setStoreId(mStore1ID);
				mUpdating.add(1);
				mWSStore1.getStoreCategory(mStore1ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				// The key is added before the walk because a walk that finds everything stored
				// finishes synchronously and removes it again.
				mUpdating.add(1);
				loadNextStore1Category();
			}
		}

		// Store 2 follows the same pattern on key 2.
		if (isShowStore2) {
			mStoreCategories2 = mTACategories.getStoreCategory(mStore2ID);
			if (mStoreCategories2.size() == 0) {
				mWSStore2.setStoreId(mStore2ID);
				mUpdating.add(2);
				mWSStore2.getStoreCategory(mStore2ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				mUpdating.add(2);
				loadNextStore2Category();
			}

		}

		// Store 3 follows the same pattern on key 3.
		if (isShowStore3) {
			mStoreCategories3 = mTACategories.getStoreCategory(mStore3ID);
			if (mStoreCategories3.size() == 0) {
				mWSStore3.setStoreId(mStore3ID);
				mUpdating.add(3);
				mWSStore3.getStoreCategory(mStore3ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				mUpdating.add(3);
				loadNextStore3Category();
			}

		}

		// Stores 4 to 10 follow the same pattern on keys 21 to 27.
		if (isShowStore4) {
			mStoreCategories4 = mTACategories.getStoreCategory(mStore4ID);
			if (mStoreCategories4.size() == 0) {
				mWSStore4.setStoreId(mStore4ID);
				mUpdating.add(21);
				mWSStore4.getStoreCategory(mStore4ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				mUpdating.add(21);
				loadNextStore4Category();
			}

		}

		if (isShowStore5) {
			mStoreCategories5 = mTACategories.getStoreCategory(mStore5ID);

			if (mStoreCategories5.size() == 0) {
				mWSStore5.setStoreId(mStore5ID);
				mUpdating.add(22);
				mWSStore5.getStoreCategory(mStore5ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				mUpdating.add(22);
				loadNextStore5Category();
			}

		}

		if (isShowStore6) {
			mStoreCategories6 = mTACategories.getStoreCategory(mStore6ID);

			if (mStoreCategories6.size() == 0) {
				mWSStore6.setStoreId(mStore6ID);
				mUpdating.add(23);
				mWSStore6.getStoreCategory(mStore6ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				mUpdating.add(23);
				loadNextStore6Category();
			}

		}

		if (isShowStore7) {
			mStoreCategories7 = mTACategories.getStoreCategory(mStore7ID);
			if (mStoreCategories7.size() == 0) {
				mWSStore7.setStoreId(mStore7ID);
				mUpdating.add(24);
				mWSStore7.getStoreCategory(mStore7ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				mUpdating.add(24);
				loadNextStore7Category();
			}

		}

		if (isShowStore8) {
			mStoreCategories8 = mTACategories.getStoreCategory(mStore8ID);
			if (mStoreCategories8.size() == 0) {
				mWSStore8.setStoreId(mStore8ID);
				mUpdating.add(25);
				mWSStore8.getStoreCategory(mStore8ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				mUpdating.add(25);
				loadNextStore8Category();
			}

		}

		if (isShowStore9) {
			mStoreCategories9 = mTACategories.getStoreCategory(mStore9ID);
			if (mStoreCategories9.size() == 0) {
				mWSStore9.setStoreId(mStore9ID);
				mUpdating.add(26);
				mWSStore9.getStoreCategory(mStore9ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				mUpdating.add(26);
				loadNextStore9Category();
			}

		}

		if (isShowStore10) {
			mStoreCategories10 = mTACategories.getStoreCategory(mStore10ID);
			if (mStoreCategories10.size() == 0) {
				mWSStore10.setStoreId(mStore10ID);
				mUpdating.add(27);
				mWSStore10.getStoreCategory(mStore10ID,
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				mUpdating.add(27);
				loadNextStore10Category();
			}

		}

		// One home request at most, chosen by PlaceHomeTypeId: NW or N2 for news, SL or S2 for the
		// slider, EV or E2 for events, each only when its table is empty; SP or any other value
		// requests nothing.
		String homeType = mTAConfigs.getConfig("PlaceHomeTypeId");
		if (!"SP".equals(homeType)) {
			if (("NW".equals(homeType) || "N2".equals(homeType))
					&& (mTANewsHome.getAll().size() == 0)) {
				mUpdating.add(4);
				mWSGetNewsHome.getNewsHome(mArticleID,
						mSessionManager.getLanguage("fr"), 40);

			} else if (("SL".equals(homeType) || "S2".equals(homeType))
					&& (mTASliderHome.getAll().size() == 0)) {
				mUpdating.add(4); // before the request, as a reply may come first
				mWSGetEventsNewsHome.getEventNews(mArticleID,
						mSessionManager.getLanguage("fr"), "fr");

			} else if (("EV".equals(homeType) || "E2".equals(homeType))
					&& (mTAEventsHome.getEvents().size() == 0)) {
				mUpdating.add(4);
				mWSGetEventsHome.getEvents(Long.parseLong(mArticleID),
						mSessionManager.getLanguage("fr"), 40);
			}
		}

		// Events: categories are fetched when none are stored, otherwise the stored categories are
		// walked to fill any that have no events.
		if (isShowEvent) {

			mListEventCate = mTAEventCategories.getEventCategories();
			if (mListEventCate.size() == 0) {
				mUpdating.add(5);
				mWSGetEventCategories.getEventCategories(
						Long.parseLong(mArticleID), "fr",
						mSessionManager.getLanguage("fr"));
			} else {
				mUpdating.add(5);
				loadNextEventCategory();
			}

		}

		// Requires a non-null mFunSpotId, since it is the article argument of the news request.
		if (isShowNews && (mFunSpotId != null)
				&& (mTANewsHome.getNews(false).size() == 0)) { // the home news do not count
			mUpdating.add(6);
			mWSGetNews.getNews(mFunSpotId, "fr",
					mSessionManager.getLanguage("fr"));
		}
		// PlaceIsGalleryTheme "true" selects the per-category gallery walk; otherwise a single
		// flat picture request is made when no pictures are stored.
		if (isShowPicture) {
			if ("true".equals(mTAConfigs.getConfig("PlaceIsGalleryTheme"))) {
				mListGalleryCate = mTAGalleryCategories.getAll();
				if (mListGalleryCate.size() == 0) {
					mUpdating.add(7);
					mWSGetPictures.getCategories(mFunSpotId, "fr");
				} else {
					// Key 7 is added on both paths, so the end of the gallery walk has a key to
					// drop.
					mUpdating.add(7);
					loadNextGalleryItem();
				}

			} else {
				if (mTAPictures.getPictures().size() == 0) {
					mUpdating.add(7);
					mWSGetPictures.getPictures(mArticleID, "fr");
				}
			}
		}

		// Each contact list is fetched independently, when its switch is on and its own table is
		// empty.
		if (this.isShowMyContact && mTAMyContacts.getAll().size() == 0) {
			mUpdating.add(8);
			mWSGetContacts.getContacts(mFunSpotId,
					mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId1"));
		}
		if (this.isShowMyContact2 && mTAMyContacts2.getAll().size() == 0) {
			mUpdating.add(18);
			mWSGetContacts2.getContacts2(mFunSpotId,
					mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId2"));
		}
		if (this.isShowMyContact3 && mTAMyContacts3.getAll().size() == 0) {
			mUpdating.add(19);
			mWSGetContacts3.getContacts3(mFunSpotId,
					mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId3"));
		}
		if (this.isShowMyContact4 && mTAMyContacts4.getAll().size() == 0) {
			mUpdating.add(28);
			mWSGetContacts4.getContacts4(mFunSpotId,
					mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId4"));
		}
		if (this.isShowMyContact5 && mTAMyContacts5.getAll().size() == 0) {
			mUpdating.add(29);
			mWSGetContacts5.getContacts5(mFunSpotId,
					mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId5"));
		}

		// Videos are fetched only when none are stored; local files for stored videos are handled
		// by the download loop.
		if (this.isShowMyVideo) {
			if (mTAMyVideos.getVideos().size() == 0) {
				mUpdating.add(9);
				mWSGetVideos.getVideos(mFunSpotId, "fr");
			}
		}

		// With no places stored, places are requested and the place events follow from that reply;
		// with places stored but no events under mArticleID, only the events are requested. Both
		// paths use key 10.
		if (this.isShowMyPlace) {
			if (mTAMyPlaces.getPlaces().size() == 0) {
				mUpdating.add(10);
				String lang = mSessionManager.getLanguage("fr");
				mWSGetPlaces.getPlace(mSessionManager.getAppCode(), lang, "fr");
			}else if(mTAPlaceEvent.getEvents(Long.parseLong(mArticleID)).size() == 0){
				mUpdating.add(10);
				mWSGetPlaceEvent.getEvents(Long.parseLong(mArticleID), "fr");
			}
		}

		// Coupon presence is checked under mArticleID; a non-numeric mArticleID makes parseLong
		// throw here.
		if (this.isShowMyCoupon && (mFunSpotId != null)
				&& (mTACoupons.getCoupons(Long.parseLong(mArticleID)).size() == 0)) {
			mUpdating.add(11);
			mWSGetCoupons.getCoupons(Long.parseLong(mArticleID), "fr");
		}

		// Stored ad themes are read even when ads are disabled; loadNextThemeAds iterates this
		// list.
		mListThemeAds = mTAAdsTheme.getThemes();
		// Annonceo
		if (this.isShowAnnonceo) {
			if (mListThemeAds.size() == 0) {
				mUpdating.add(12);
				mWSGetAds.getThemeList(
						"YOUR_APP_KEY",
						mSessionManager.getLanguage("fr"), "fr");
			} else {
				// Resetting the image cursor here has no bearing on the walk, which resets its own
				// cursors as it descends.
				mLoadingListAds = -1;
				mUpdating.add(12);
				loadNextThemeAds();
			}

		}

		// my app
		if (this.isShowMyApps) {
			// PlaceAppIsChooseTheme "true" fetches theme categories, whose reply drives a
			// per-category theme walk; otherwise a single flat theme list is fetched.
			if ("true".equals(mTAConfigs.getConfig("PlaceAppIsChooseTheme"))) {
				if (mTAThemeCategories.getThemeCategories().size() == 0) {
					mUpdating.add(13);
					mWSGetThemeCates.getThemeCategories(
							"YOUR_APP_KEY",
							mSessionManager.getLanguage("fr"), "fr");
				}
			} else {
				if (mTAThemes.getThemes().size() == 0) {
					mUpdating.add(13);
					mWSGetThemes.getThemes(mSessionManager.getAppCode(),
							"YOUR_APP_KEY", "fr");
				}
			}
		}
		// cart
		if (this.isShowCart
				&& mTAStoreCountries.getStoreCountries(this.getStoreId())
						.size() == 0) {
			// getStoreId is evaluated again for the request and gives the same id as in the check
			// as long as configuration is unchanged.
			mUpdating.add(14);
			mCartWSControl.getCountries("YOUR_APP_KEY",
					this.getStoreId(), mSessionManager.getLanguage("fr"), "fr");
		}
		// notify
		if (this.isShowNotify && mTANotify.getAll().size() == 0) {
			// Notification themes are fetched only when the switch is on and none are stored.
			mUpdating.add(15);
			mWSGetNotify.getThemeList(mArticleID,
					mSessionManager.getLanguage("fr"), "fr");
		}
		// setting
		if (mTALanguage.getLanguages().size() == 0) {
			// Languages are fetched whenever none are stored, regardless of any section switch.
			mUpdating.add(16);
			mWSGetLanguage.getLanguage(mSessionManager.getAppCode(), "fr");
		}
		// alert setting
		String mDeviceId = mSessionManager.getDeviceID();
		// Alert settings need a non-empty device id; without one no request is made and key 17 is
		// never added.
		if (mDeviceId != null && mDeviceId.length() > 0)
			if (mTAAlert.getAlerts().size() == 0) {
				mUpdating.add(17);
				mWsGetAlertDevice.getAlertDevice(mSessionManager.getAppCode(),
						mDeviceId, "fr", mSessionManager.getLanguage("fr"));
			}
		// All requests have been issued; clearing the flag and checking lets the latch open here
		// when every reply already arrived or nothing was requested.
		isLoadData = false;

		checkToFinishUpdateAll();
	}

	// releases the waiting background thread once no update is pending
	private void checkToFinishUpdateAll() {
		// The latch opens only when both conditions hold; calls after it has reached zero change
		// nothing.
		if (mUpdating.size() == 0 && !isLoadData) {
            mCountDownLatch1.countDown();
			Log.i(TAG, "Finish Update All");
		}
	}

	/**
	 * Pool sizing follows the processor count, read once when the class is loaded.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

	private GetLanguageDeviceWSControl mWSGetLanguage;
	private GetAlertDeviceWSControl mWsGetAlertDevice;
	/**
	 * Bound on queued requests; once the queue and all threads are busy, ThreadPoolExecutor's
	 * default policy rejects further tasks with RejectedExecutionException.
	 */
	private static final int MAXSIZE_OF_QUEUE = 1000;

	/**
	 * articleid with a "0" default, used as the article argument for home, events, pictures,
	 * places, coupons and notify, often parsed with Long.parseLong.
	 */
	private String mArticleID;

	/**
	 * On cancellation, deletes the video file being written so no partial file is left, then
	 * resumes the image loader; onPostExecute, and with it the listener's onFinish, does not run
	 * in this case.
	 */
	@Override
	protected void onCancelled() {
		if (mDownloadingVideo != null)
			mDownloadingVideo.delete();
		super.onCancelled();
		ImageLoader.getInstance().resume();
	}

}
