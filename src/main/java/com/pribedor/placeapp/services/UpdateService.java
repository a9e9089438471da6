/*
 * Keeps the app's local database in step with a set of web services. All work is driven by
 * ACTION_UPDATE broadcasts, whose "type" extra picks one content area. The receiver sends the
 * area's first request and marks the area as running, in mUpdating or, for five areas, in
 * mUpdateAll. Each reply comes back through onConnectionDone, which parses and stores it on a pool
 * AsyncTask; for nested content such as store categories, sub-categories and items, the next level
 * is requested from onPostExecute using index cursors held in fields. onConnectionError drops the
 * failing area's mark. A full refresh runs configs, then translations, then broadcasts the main
 * areas, and checkToFinishUpdateAll saves the app version once every tracked area has ended
 * without failure.
 */
package com.pribedor.placeapp.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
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
import com.pribedor.placeapp.controls.db.HomeItemTableAdapter;
import com.pribedor.placeapp.controls.db.ItinaryPlacesTableAdapter;
import com.pribedor.placeapp.controls.db.ItinaryTableAdapter;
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
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ConfigsWSControl;
import com.pribedor.placeapp.controls.ws.GetAlertDeviceWSControl;
import com.pribedor.placeapp.controls.ws.GetCouponsWSControl;
import com.pribedor.placeapp.controls.ws.GetEventCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsHomeWSControl;
import com.pribedor.placeapp.controls.ws.GetEventsLanguageWSControl;
import com.pribedor.placeapp.controls.ws.GetLanguageDeviceWSControl;
import com.pribedor.placeapp.controls.ws.GetNewsWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceEventsWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceWSControl;
import com.pribedor.placeapp.controls.ws.GetThemeCategoriesWSControl;
import com.pribedor.placeapp.controls.ws.GetThemesWSControl;
import com.pribedor.placeapp.controls.ws.GetVersionWSControl;
import com.pribedor.placeapp.controls.ws.GetVideosWSControl;
import com.pribedor.placeapp.controls.ws.HomeEventNewsWSControl;
import com.pribedor.placeapp.controls.ws.ItinaryWSControl;
import com.pribedor.placeapp.controls.ws.MyContactsWSControl;
import com.pribedor.placeapp.controls.ws.NotifyWSControl;
import com.pribedor.placeapp.controls.ws.PicturesWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.controls.ws.TranslationsWSControl;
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
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.objects.Itinary;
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
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs as a started, unbound service: onBind returns null and onStartCommand does nothing, so all
 * work arrives through the registered receiver. Every web-service control created here reports
 * back to this object as its listener, so onConnectionDone and onConnectionError see the replies
 * of all areas and tell them apart by flag and, for stores, by store id.
 */
public class UpdateService extends Service implements WebServiceCommunicatorListener {
	public static final String TAG = "UPDATE_SERVICE";

	/**
	 * Action the receiver listens on. Its "type" extra selects the area, and the optional
	 * "version", "is_update_all" and "reload" extras shape the run. updateMain and updateAll send
	 * this same action back to the service to start each area.
	 */
	public static final String ACTION_UPDATE = "com.sollatra.cemacsf.sevices.UpdateService";
	/**
	 * Sent with start=true when a configs-first refresh begins, and sent again without that extra
	 * by updateMain once the main area types have been broadcast.
	 */
	public static final String ACTION_UPDATE_ALL_COMPLETED = "com.sollatra.cemacsf.sevices.UpdateService.UpdateAllCompleted";
	/**
	 * Sent after the new translations are saved and before updateMain broadcasts the main area
	 * types, so listeners can redraw texts while the content is still loading.
	 */
	public static final String ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE = "com.sollatra.cemacsf.sevices.UpdateConfigsTranslationComplete";
	/**
	 * Values of the "type" extra and keys of mUpdating and mUpdateAll. The numbering is not
	 * contiguous: stores 1 to 3 are 1 to 3, stores 4 to 10 are 21 to 27, and contact lists 4 and 5
	 * are 28 and 29. onConnectionError removes store entries by those literal numbers, so any
	 * change here must be repeated there.
	 */
	public class UpdateType {
		public static final int CANCEL = -2;
		/**
		 * The receiver reads a missing "type" extra as -1, so an ACTION_UPDATE intent without a
		 * type is handled as RELOAD.
		 */
		public static final int RELOAD = -1;
		/**
		 * Either starts the configs-then-translations chain or, when is_update_all is true, fans
		 * out every enabled area through updateAll.
		 */
		public static final int UPDATE_ALL = 0;

		/**
		 * Each store slot has its own type, id, control, category and sub-category lists, cursors
		 * and chain methods, all numbered alike.
		 */
		public static final int UPDATE_STORE1 = 1;
		public static final int UPDATE_STORE2 = 2;
		public static final int UPDATE_STORE3 = 3;
		public static final int UPDATE_STORE4 = 21;
		public static final int UPDATE_STORE5 = 22;
		public static final int UPDATE_STORE6 = 23;
		public static final int UPDATE_STORE7 = 24;
		public static final int UPDATE_STORE8 = 25;
		public static final int UPDATE_STORE9 = 26;
		public static final int UPDATE_STORE10 = 27;

		public static final int UPDATE_HOME = 4;
		public static final int UPDATE_EVENT = 5;
		public static final int UPDATE_NEWS = 6;
		public static final int UPDATE_PICTURES = 7;
		public static final int UPDATE_MYCONTACTS = 8;
		public static final int UPDATE_MYVIDEOS = 9;
		public static final int UPDATE_MYPLACES = 10;
		public static final int UPDATE_MYCOUPONS = 11;
		public static final int UPDATE_MYCONTACTS2 = 18;
		public static final int UPDATE_MYCONTACTS3 = 19;
		public static final int UPDATE_MYCONTACTS4 = 28;
		public static final int UPDATE_MYCONTACTS5 = 29;
		public static final int UPDATE_ALERT = 17;
		public static final int UPDATE_ANNONCEO = 12;
		public static final int UPDATE_MYAPPS = 13;
		public static final int UPDATE_CART = 14;
		public static final int UPDATE_NOTIFY = 15;
		public static final int UPDATE_SETTINGS = 16;
		public static final int UPDATE_ITINARY = 20;
	}

	/**
	 * Capacity of the executor's work queue. ThreadPoolExecutor adds threads above the core size
	 * only once this queue is full, and it rejects new tasks when the queue is full and the
	 * maximum pool size is reached.
	 */
	private static final int MAXSIZE_OF_QUEUE = 1000;
	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * Pool sizes follow the processor count. For example, with 4 processors the pool keeps 5 core
	 * threads and may grow to 4 * 2 + 1 = 9.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	/**
	 * Created in onCreate and handed to every web-service control through setExecutor. It also
	 * runs every parsing AsyncTask, so replies and their database writes share the same threads.
	 */
	private Executor mExecutor;

	/**
	 * Failure flag for the current full refresh. It starts true and is cleared only by updateMain
	 * and updateAll. A failure in the home, my-apps, notify, cart or settings area sets it again.
	 * While it is true, checkToFinishUpdateAll abandons the refresh instead of finishing it.
	 */
	private boolean isFail = true;

	private ConfigsWSControl mWSConfigs;
	private HomeEventNewsWSControl mWSGetEventsNewsHome;
	/**
	 * Holds the server configuration pairs, which decide flags, ids, home type and gallery mode.
	 * It must exist before reloadIsShowParam and reloadSomeParam read from it.
	 */
	private ConfigsDataHelper mTAConfigs;
	private StoreCategoriesTableAdapter mTACategories;
	private StoreSubCategoriesTableAdapter mTASubCategories;
	private StoreItemsTableAdapter mTAItems;
	private EventCategoryTableAdapter mTAEventCategories;
	/**
	 * Stores both the home news list and the news-area list. GET_NEWS_HOME passes true to
	 * clearNews and addNew, and GET_NEWS passes false.
	 */
	private NewsTableAdapter mTANewsHome;
	private GalleryCategoriesTableAdapter mTAGalleryCategories;
	private EventsNewsTableAdapter mTASliderHome;
	private EventsHomeTableAdapter mTAEventsHome;
	private EventsTableAdapter mTAEvents;
	private MyContactsTableAdapter mTAMyContacts;
	private MyContacts2TableAdapter mTAMyContacts2;
	private MyContacts3TableAdapter mTAMyContacts3;
	private MyContacts4TableAdapter mTAMyContacts4;
	private MyContacts5TableAdapter mTAMyContacts5;
	private PicturesTableAdapter mTAPictures;
	private VideosTableAdapter mTAMyVideos;
	private PlaceEventsTableAdapter mTAPlaceEvent;
	private PlacesTableAdapter mTAMyPlaces;
	private CouponsTableAdapter mTACoupons;
	private NotifyThemesTableAdapter mTANotify;
	private ThemeCategoriesTableAdapter mTAThemeCategories;
	private ThemesTableAdapter mTAThemes;
	private StoreCountriesTableAdapter mTAStoreCountries;
	private TranslationsDataHelper mTAtranslations;
	private AdsImageTableAdapter mTAImageAds;
	private AdsTableAdapter mTAAds;
	private AdsThemeTableAdapter mTAAdsTheme;
	private AdsSubThemesTableAdapter mTAAdsSubTheme;
	private AlertsTableAdapter mTAAlert;
	private LanguagesTableAdapter mTALanguage;

	/**
	 * One control per store slot, each given that slot's store id. Replies and failures are
	 * matched back to a slot through getStoreId, so each slot needs its own control.
	 */
	private StoreWSControl mWSStore1;
	private StoreWSControl mWSStore2;
	private StoreWSControl mWSStore3;
	private StoreWSControl mWSStore4;
	private StoreWSControl mWSStore5;
	private StoreWSControl mWSStore6;
	private StoreWSControl mWSStore7;
	private StoreWSControl mWSStore8;
	private StoreWSControl mWSStore9;
	private StoreWSControl mWSStore10;
	private TranslationsWSControl mWSTranslations;
	private GetLanguageDeviceWSControl mWSGetLanguage;
	private GetNewsWSControl mWSGetNews;
	private GetNewsWSControl mWSGetNewsHome;
	private GetEventsHomeWSControl mWSGetEventsHome;
	private MyContactsWSControl mWSGetContacts;
	private MyContactsWSControl mWSGetContacts2;
	private MyContactsWSControl mWSGetContacts3;
	private MyContactsWSControl mWSGetContacts4;
	private MyContactsWSControl mWSGetContacts5;
	private PicturesWSControl mWSGetPictures;
	private GetVideosWSControl mWSGetVideos;
	private GetPlaceEventsWSControl mWSGetPlaceEvent;
	private GetPlaceWSControl mWSGetPlaces;
	private GetCouponsWSControl mWSGetCoupons;

	private GetThemesWSControl mWSGetThemes;
	private NotifyWSControl mWSGetNotify;
	private AnnonceoWSControl mWSGetAds;
	private GetEventCategoriesWSControl mWSGetEventCategories;
	private GetEventsLanguageWSControl mWSGetEvents;
	private GetAlertDeviceWSControl mWsGetAlertDevice;
	private ItinaryWSControl mWSGetItinary;
	private ItinaryWSControl mWSGetItinaryPlaces;

	private GetVersionWSControl mWSGetVersion;
	private GetThemeCategoriesWSControl mWSGetThemeCates;

	/**
	 * Separate store control, used only for the cart's country list. It gets no store id of its
	 * own; getStoreId supplies the id on each call.
	 */
	private StoreWSControl mCartWSControl;

	private SessionManager mSessionManager;
	HashMap<String, Integer> mAllVersion;
	/**
	 * Areas with a fetch in progress, keyed by UpdateType, each holding the version sent with its
	 * start. A present key blocks a second start of the same area. On completion the version is
	 * saved when above 0 and the entry is removed. Errors, RELOAD and updateAll remove entries
	 * too.
	 */
	private Map<Integer, UpdateBean> mUpdating = new LinkedHashMap<>();
	/**
	 * Types still outstanding in the current update-all pass. checkToFinishUpdateAll treats an
	 * empty set as done. Only HOME, MYAPPS, CART, NOTIFY and SETTINGS are tracked here: their
	 * receive handlers add them and their own completion or failure handlers remove them.
	 */
	private Set<Integer> mUpdateAll = new LinkedHashSet<>();

	/**
	 * Store id for slot 1, with the categories and sub-categories last fetched for it. The lists
	 * are filled on a pool thread and then indexed by the slot's loading cursors, which advance on
	 * the main thread.
	 */
	private int mStore1ID;
	private List<StoreCategory> mStoreCategories1;
	private List<StoreSubCategory> mStoreSubCategories1;
	private int mStore2ID;
	private List<StoreCategory> mStoreCategories2;
	private List<StoreSubCategory> mStoreSubCategories2;
	private int mStore3ID;
	private List<StoreCategory> mStoreCategories3;
	private List<StoreSubCategory> mStoreSubCategories3;
	private int mStore4ID;
	private List<StoreCategory> mStoreCategories4;
	private List<StoreSubCategory> mStoreSubCategories4;
	private int mStore5ID;
	private List<StoreCategory> mStoreCategories5;
	private List<StoreSubCategory> mStoreSubCategories5;
	private int mStore6ID;
	private List<StoreCategory> mStoreCategories6;
	private List<StoreSubCategory> mStoreSubCategories6;
	private int mStore7ID;
	private List<StoreCategory> mStoreCategories7;
	private List<StoreSubCategory> mStoreSubCategories7;
	private int mStore8ID;
	private List<StoreCategory> mStoreCategories8;
	private List<StoreSubCategory> mStoreSubCategories8;
	private int mStore9ID;
	private List<StoreCategory> mStoreCategories9;
	private List<StoreSubCategory> mStoreSubCategories9;
	private int mStore10ID;
	private List<StoreCategory> mStoreCategories10;
	private List<StoreSubCategory> mStoreSubCategories10;
	/**
	 * Both ids are read from the articleid config. mFunSpotId keeps whatever getConfig returns
	 * with no default, and it is sent as is by the news, gallery-category, contacts and videos
	 * requests. mArticleID falls back to "0" and is the value passed to Long.parseLong.
	 */
	private String mFunSpotId;
	private String mArticleID;
	/**
	 * Per-area switches filled by reloadIsShowParam. An area is fetched only when its switch is
	 * on, unless a store broadcast carries "reload".
	 */
	private boolean isShowStore1, isShowStore2, isShowStore3, isShowStore4,
			isShowStore5, isShowStore6, isShowStore7, isShowStore8,
			isShowStore9, isShowStore10, isShowEvent, isShowNews,
			isShowPicture, isShowMyContact, isShowMyContact2,
			isShowMyContact3, isShowMyContact4, isShowMyContact5,
			isShowMyVideo, isShowMyCoupon, isShowMyPlace, isShowAnnonceo,
			isShowMyApps, isShowCart, isShowNotify, isShowItinary;

	/**
	 * Parent lists kept between replies so that each child reply can find its parent through the
	 * matching cursor.
	 */
	private List<EventCategory> mListEventCate;
	private ArrayList<GalleryCategory> mListGalleryCate;
	private ArrayList<ThemeCategory> mListThemeCate;
	private List<SubTheme> mListThemeAds;
	private List<SubTheme> mListSubThemeAds;
	private List<AdsItem> mListAds;
	private List<Itinary> mListItinary;

	/**
	 * Cursors into the parent lists. A cursor is -1 before the first child request, then holds the
	 * index of the parent whose children are being fetched. Each loadNext method increments its
	 * cursor first and then compares it with the list size.
	 */
	private int mLoadingCategory1 = -1;
	private int mLoadingSubCategory1 = -1;
	private int mLoadingCategory2 = -1;
	private int mLoadingSubCategory2 = -1;
	private int mLoadingCategory3 = -1;
	private int mLoadingSubCategory3 = -1;
	private int mLoadingCategory4 = -1;
	private int mLoadingSubCategory4 = -1;
	private int mLoadingCategory5 = -1;
	private int mLoadingSubCategory5 = -1;
	private int mLoadingCategory6 = -1;
	private int mLoadingSubCategory6 = -1;
	private int mLoadingCategory7 = -1;
	private int mLoadingSubCategory7 = -1;
	private int mLoadingCategory8 = -1;
	private int mLoadingSubCategory8 = -1;
	private int mLoadingCategory9 = -1;
	private int mLoadingSubCategory9 = -1;
	private int mLoadingCategory10 = -1;
	private int mLoadingSubCategory10 = -1;
	private int mLoadingGalleryCate = -1;
	private int mLoadingEventCate = -1;
	private int mLoadingThemeCate = -1;
	private int mLoadingListThemeAds = -1;
	private int mLoadingListSubThemeAds = -1;
	private int mLoadingListAds = -1;
	/**
	 * Set to -1 when the itinerary list is stored, before loadNextItinary advances it.
	 */
	private int mLoadingItinary;

	/**
	 * Copied from the is_update_all extra of every broadcast the receiver handles, so it reflects
	 * the most recent intent only. Area completions call checkToFinishUpdateAll only while it is
	 * true.
	 */
	private boolean isUpdateAll = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Threads above the core count are kept alive for 1800 seconds when idle. With 8
		// processors, 9 core threads run first; up to 17 are used only after 1000 tasks are
		// queued.
		mExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
				1800, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(
						MAXSIZE_OF_QUEUE));
		IntentFilter updateFilter = new IntentFilter(ACTION_UPDATE);
		// From Android 13, a receiver registered at runtime must declare whether other apps may
		// send to it. RECEIVER_NOT_EXPORTED keeps ACTION_UPDATE to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, updateFilter);
		}
		// The order matters. The adapters and config helper must exist before flags and store ids
		// are read, and store ids must be read before the controls are created and given them.
		createTableAdapter();
		reloadIsShowParam();
		reloadSomeParam();
		createWebServiceController();
	}

	/**
	 * Reads the store ids and article ids from configs. A missing StoreIdN becomes 0 through the
	 * "0" default. A value that is not an integer makes Integer.parseInt throw
	 * NumberFormatException out of the caller, whether that is onCreate, RELOAD, updateMain or
	 * updateAll.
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

		mFunSpotId = mTAConfigs.getConfig("articleid");
		mArticleID = mTAConfigs.getConfig("articleid", "0");
	}

	/**
	 * Takes the configs and translations helpers as singletons and builds a new adapter for each
	 * other table. The itinerary adapters are not kept here; they are fetched through getInstance
	 * at each use in onConnectionDone.
	 */
	private void createTableAdapter() {
		mSessionManager = new SessionManager(this);
		mTAConfigs = ConfigsDataHelper.getInstance(this);
		mTAtranslations = TranslationsDataHelper.getInstance(this);
		mTACategories = new StoreCategoriesTableAdapter(this);
		mTASubCategories = new StoreSubCategoriesTableAdapter(this);
		mTAItems = new StoreItemsTableAdapter(this);
		mTANewsHome = new NewsTableAdapter(this);
		mTASliderHome = new EventsNewsTableAdapter(this);
		mTAEventsHome = new EventsHomeTableAdapter(this);
		mTAEventCategories = new EventCategoryTableAdapter(this);
		mTAGalleryCategories = new GalleryCategoriesTableAdapter(this);
		mTAMyContacts = new MyContactsTableAdapter(this);
		mTAMyContacts2 = new MyContacts2TableAdapter(this);
		mTAMyContacts3 = new MyContacts3TableAdapter(this);
		mTAMyContacts4 = new MyContacts4TableAdapter(this);
		mTAMyContacts5 = new MyContacts5TableAdapter(this);
		mTAPictures = new PicturesTableAdapter(this);
		mTAMyVideos = new VideosTableAdapter(this);
		mTAMyPlaces = new PlacesTableAdapter(this);
		mTACoupons = new CouponsTableAdapter(this);
		mTAThemeCategories = new ThemeCategoriesTableAdapter(this);
		mTAThemes = new ThemesTableAdapter(this);
		mTAStoreCountries = new StoreCountriesTableAdapter(this);
		mTANotify = new NotifyThemesTableAdapter(this);
		mTAAdsSubTheme = new AdsSubThemesTableAdapter(this);
		mTAAdsTheme = new AdsThemeTableAdapter(this);
		mTAAds = new AdsTableAdapter(this);
		mTAAlert = new AlertsTableAdapter(this);
		mTALanguage = new LanguagesTableAdapter(this);
		mTAEvents = new EventsTableAdapter(this);
		mTAPlaceEvent = new PlaceEventsTableAdapter(this);
		mTAImageAds = new AdsImageTableAdapter(this);

	}

	/**
	 * Every control gets this service as both context and listener and shares mExecutor. Store
	 * slots also get the id read by reloadSomeParam; the receiver sets that id again before each
	 * store request, because this method runs only once, from onCreate.
	 */
	private void createWebServiceController() {
		mWSStore1 = new StoreWSControl(this, this);
		mWSStore1.setStoreId(mStore1ID);
		mWSStore1.setExecutor(mExecutor);

		mCartWSControl = new StoreWSControl(this, this);
		mCartWSControl.setExecutor(mExecutor);

		mWSStore2 = new StoreWSControl(this, this);
		mWSStore2.setStoreId(mStore2ID);
		mWSStore2.setExecutor(mExecutor);

		mWSStore3 = new StoreWSControl(this, this);
		mWSStore3.setStoreId(mStore3ID);
		mWSStore3.setExecutor(mExecutor);

		mWSStore4 = new StoreWSControl(this, this);
		mWSStore4.setStoreId(mStore4ID);
		mWSStore4.setExecutor(mExecutor);

		mWSStore5 = new StoreWSControl(this, this);
		mWSStore5.setStoreId(mStore5ID);
		mWSStore5.setExecutor(mExecutor);

		mWSStore6 = new StoreWSControl(this, this);
		mWSStore6.setStoreId(mStore6ID);
		mWSStore6.setExecutor(mExecutor);

		mWSStore7 = new StoreWSControl(this, this);
		mWSStore7.setStoreId(mStore7ID);
		mWSStore7.setExecutor(mExecutor);

		mWSStore8 = new StoreWSControl(this, this);
		mWSStore8.setStoreId(mStore8ID);
		mWSStore8.setExecutor(mExecutor);

		mWSStore9 = new StoreWSControl(this, this);
		mWSStore9.setStoreId(mStore9ID);
		mWSStore9.setExecutor(mExecutor);

		mWSStore10 = new StoreWSControl(this, this);
		mWSStore10.setStoreId(mStore10ID);
		mWSStore10.setExecutor(mExecutor);

		mWSConfigs = new ConfigsWSControl(this, this);
		mWSConfigs.setExecutor(mExecutor);

		mWSTranslations = new TranslationsWSControl(this, this);
		mWSTranslations.setExecutor(mExecutor);

		mWSGetNews = new GetNewsWSControl(this, this);
		mWSGetNews.setExecutor(mExecutor);

		// A second GetNewsWSControl, used for the home news list, while mWSGetNews serves the news
		// area.
		mWSGetNewsHome = new GetNewsWSControl(this, this);
		mWSGetNewsHome.setExecutor(mExecutor);

		// Control for the home event-news slider, used when the home type is SL or S2.
		mWSGetEventsNewsHome = new HomeEventNewsWSControl(this, this);
		mWSGetEventsNewsHome.setExecutor(mExecutor);

		mWSGetEventsHome = new GetEventsHomeWSControl(this, this);
		mWSGetEventsHome.setExecutor(mExecutor);

		mWSGetEventCategories = new GetEventCategoriesWSControl(this, this);
		mWSGetEventCategories.setExecutor(mExecutor);

		mWSGetContacts = new MyContactsWSControl(this, this);
		mWSGetContacts.setExecutor(mExecutor);

		mWSGetContacts2 = new MyContactsWSControl(this, this);
		mWSGetContacts2.setExecutor(mExecutor);

		mWSGetContacts3 = new MyContactsWSControl(this, this);
		mWSGetContacts3.setExecutor(mExecutor);

		mWSGetContacts4 = new MyContactsWSControl(this, this);
		mWSGetContacts4.setExecutor(mExecutor);

		mWSGetContacts5 = new MyContactsWSControl(this, this);
		mWSGetContacts5.setExecutor(mExecutor);

		mWSGetPictures = new PicturesWSControl(this, this);
		mWSGetPictures.setExecutor(mExecutor);

		mWSGetVideos = new GetVideosWSControl(this, this);
		mWSGetVideos.setExecutor(mExecutor);

		mWSGetPlaces = new GetPlaceWSControl(this, this);
		mWSGetPlaces.setExecutor(mExecutor);

		mWSGetCoupons = new GetCouponsWSControl(this, this);
		mWSGetCoupons.setExecutor(mExecutor);

		mWSGetThemeCates = new GetThemeCategoriesWSControl(this, this);
		mWSGetThemeCates.setExecutor(mExecutor);

		mWSGetThemes = new GetThemesWSControl(this, this);
		mWSGetThemes.setExecutor(mExecutor);

		mWSGetNotify = new NotifyWSControl(this, this);
		mWSGetNotify.setExecutor(mExecutor);

		mWSGetAds = new AnnonceoWSControl(this, this);
		mWSGetAds.setExecutor(mExecutor);

		mWsGetAlertDevice = new GetAlertDeviceWSControl(this, this);
		mWsGetAlertDevice.setExecutor(mExecutor);

		mWSGetLanguage = new GetLanguageDeviceWSControl(this, this);
		mWSGetLanguage.setExecutor(mExecutor);

		mWSGetEvents = new GetEventsLanguageWSControl(this, this);
		mWSGetEvents.setExecutor(mExecutor);

		mWSGetPlaceEvent = new GetPlaceEventsWSControl(this, this);
		mWSGetPlaceEvent.setExecutor(mExecutor);

		mWSGetVersion = new GetVersionWSControl(this, this);
		mWSGetVersion.setExecutor(mExecutor);

		// Two ItinaryWSControl instances: this one fetches the list, and the next fetches the
		// places of each itinerary in turn.
		mWSGetItinary = new ItinaryWSControl(this, this);
		mWSGetItinary.setExecutor(mExecutor);

		mWSGetItinaryPlaces = new ItinaryWSControl(this, this);
		mWSGetItinaryPlaces.setExecutor(mExecutor);
	}

	/**
	 * Uses "true".equals, so a null or any other value reads as false instead of throwing. It runs
	 * in onCreate, on RELOAD and at the start of updateMain and updateAll, so new configs take
	 * effect only from one of those points.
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
		isShowMyContact2 = "true".equals(mTAConfigs.getConfig("PlaceIsMyContact2"));
		isShowMyContact3 = "true".equals(mTAConfigs.getConfig("PlaceIsMyContact3"));
		isShowMyContact4 = "true".equals(mTAConfigs.getConfig("PlaceIsMyContact4"));
		isShowMyContact5 = "true".equals(mTAConfigs.getConfig("PlaceIsMyContact5"));
		isShowMyContact = "true".equals(mTAConfigs.getConfig("PlaceIsMyContact"));
		isShowMyVideo = "true".equals(mTAConfigs.getConfig("PlaceIsShowVideo"));
		isShowMyCoupon = "true".equals(mTAConfigs.getConfig("PlaceIsShowCoupon"));
		isShowMyPlace = "true".equals(mTAConfigs.getConfig("PlaceIsShowPlace"));
		isShowAnnonceo = "true".equals(mTAConfigs.getConfig("PlaceIsShowAnnonce"));
		isShowMyApps = false;
		isShowCart = "true".equals(mTAConfigs.getConfig("PlaceIsMCom"));
		isShowNotify = "true".equals(mTAConfigs.getConfig("PlaceIsNotify"));
		isShowItinary = "true".equals(mTAConfigs.getConfig("PlaceIsItinary"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		Log.d(TAG, wsControl.toString() + " - " + flag);
		switch (flag) {
			case GET_TRANSLATION:
			// A failure at either step of the configs-first chain frees UPDATE_ALL, so a later
			// UPDATE_ALL broadcast can start the chain again.
			case GET_CONFIG_LANGUAGE:
				mUpdating.remove(UpdateType.UPDATE_ALL);
				Log.i(TAG, "Fail UpdateAll");
				break;

			case GET_STORE_CATEGORY:
			case GET_STORE_ITEM:
			case GET_STORE_SUB_CATEGORY:
				// The slot is found by the failing control's store id, checked from slot 1 upward.
				// If two slots share an id, only the earlier slot's entry is removed.
				final int sID = ((StoreWSControl) wsControl).getStoreId();
				if (sID == mStore1ID) {
					mUpdating.remove(1);
					Log.i(TAG, "Fail Update Store1");
				} else if (sID == mStore2ID) {
					mUpdating.remove(2);
					Log.i(TAG, "Fail Update Store2");
				} else if (sID == mStore3ID) {
					mUpdating.remove(3);
					Log.i(TAG, "Fail Update Store3");
				} else if (sID == mStore4ID) {
					mUpdating.remove(21);
					Log.i(TAG, "Fail Update Store4");
				} else if (sID == mStore5ID) {
					mUpdating.remove(22);
					Log.i(TAG, "Fail Update Store5");
				} else if (sID == mStore6ID) {
					mUpdating.remove(23);
					Log.i(TAG, "Fail Update Store6");
				} else if (sID == mStore7ID) {
					mUpdating.remove(24);
					Log.i(TAG, "Fail Update Store7");
				} else if (sID == mStore8ID) {
					mUpdating.remove(25);
					Log.i(TAG, "Fail Update Store8");
				} else if (sID == mStore9ID) {
					mUpdating.remove(26);
					Log.i(TAG, "Fail Update Store9");
				} else if (sID == mStore10ID) {
					mUpdating.remove(27);
					Log.i(TAG, "Fail Update Store10");
				}
				break;

			case GET_EVENT_CATEGORY:
			case GET_EVENT_LANGUAGE:
				mUpdating.remove(UpdateType.UPDATE_EVENT);
				Log.i(TAG, "Fail Update Event");
				break;

			// All three home variants share one area, and its failure marks the whole refresh as
			// failed.
			case GET_EVENT_HOME:
			case GET_NEWS_HOME:
			case GET_EVENT_NEWS_HOME:
				mUpdating.remove(UpdateType.UPDATE_HOME);
				isFail = true;
				checkToFinishUpdateAll();
				Log.i(TAG, "Fail Update Home");
				break;

			case GET_NEWS:
				mUpdating.remove(UpdateType.UPDATE_NEWS);
				Log.i(TAG, "Fail Update New");
				break;

			// Both gallery paths, the flat picture list and the category-then-items chain, end the
			// same area.
			case GET_PICTURE:
			case GET_GALLERY_CATS:
			case GET_GALLERY_ITEMS:
				mUpdating.remove(UpdateType.UPDATE_PICTURES);
				Log.i(TAG, "Fail Update Picture");
				break;

			case GET_MY_CONTACTS:
				mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
				break;

			case GET_MY_CONTACTS2:
				mUpdating.remove(UpdateType.UPDATE_MYCONTACTS2);
				break;
			case GET_MY_CONTACTS3:
				mUpdating.remove(UpdateType.UPDATE_MYCONTACTS3);
				break;
			case GET_MY_CONTACTS4:
				mUpdating.remove(UpdateType.UPDATE_MYCONTACTS4);
				break;
			case GET_MY_CONTACTS5:
				mUpdating.remove(UpdateType.UPDATE_MYCONTACTS5);
				break;
			case GET_VIDEO:
				mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
				Log.i(TAG, "Fail Update Videos");
				break;

			// The places area has two steps, places and then place events, and a failure at either
			// step ends it.
			case GET_PLACE:
			case GET_EVENT:
				mUpdating.remove(UpdateType.UPDATE_MYPLACES);
				Log.i(TAG, "Fail Update Place");
				break;

			case GET_COUPON:
				mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
				Log.i(TAG, "Fail Update Coupon");
				break;

			// My-apps is tracked in mUpdateAll rather than mUpdating, so its mark is removed from
			// there.
			case GET_THEME_CATEGORY:
			case GET_THEME:
			case GET_ALL_THEME:
				mUpdateAll.remove(UpdateType.UPDATE_MYAPPS);
				isFail = true;
				checkToFinishUpdateAll();
				Log.i(TAG, "Fail Update MyApps");
				break;

			case GET_NOTIFY_THEMES:
				mUpdateAll.remove(UpdateType.UPDATE_NOTIFY);
				isFail = true;
				Log.i(TAG, "Fail Update Notify");
				checkToFinishUpdateAll();
				break;

			// The country list is the only request of the cart area.
			case GET_COUNTRY:
				mUpdateAll.remove(UpdateType.UPDATE_CART);
				isFail = true;
				checkToFinishUpdateAll();
				Log.i(TAG, "Fail Update Cart");
				break;

			// The language list is the only request of the settings area.
			case GET_LANGUAGE:
				mUpdateAll.remove(UpdateType.UPDATE_SETTINGS);
				isFail = true;
				Log.i(TAG, "Fail Update Setting");
				checkToFinishUpdateAll();
				break;

			// A failure at any level of the ads chain ends the whole ads area. The chain advances
			// only from successful replies, so no further ads requests are sent for this run.
			case GET_ADS_THEMS:
			case GET_ADS_LIST:
			case GET_ADS_SUBTHEMES:
			case GET_ADS_IMAGES:
				mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
				Log.i(TAG, "Fail Update Annonceo");
				break;
			case GET_ALERT_SETTINGS:
				mUpdating.remove(UpdateType.UPDATE_ALERT);
				Log.i(TAG, "Fail Update Alert");
				break;
			// The itinerary list and the places of each itinerary both end the same area on
			// failure.
			case GET_ITINARY:
			case GET_ITINARY_PLACES:
				mUpdating.remove(UpdateType.UPDATE_ITINARY);
				Log.i(TAG, "Fail Update Place");
				break;
		}
	}

	/**
	 * Handles each ACTION_UPDATE on the main thread, because it is registered without a handler.
	 * Most cases check the area's mark and visibility flag, send the area's first request and
	 * record the mark. The rest of the area's work follows from onConnectionDone.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The version is kept in the area's UpdateBean and saved to the session only when the
			// area completes with a value above 0. It is 0 when the extra is absent.
			int ver = intent.getIntExtra("version", 0);
			int type = intent.getIntExtra("type", -1);
			isUpdateAll = intent.getBooleanExtra("is_update_all", false);
			switch (type) {
				case UpdateType.CANCEL:
					// Cancels the running requests but, unlike RELOAD, leaves mUpdating,
					// mUpdateAll and the cursors as they are.
					if (mWSStore1 != null)
						mWSStore1.cancel();
					if (mWSStore2 != null)
						mWSStore2.cancel();
					if (mWSStore3 != null)
						mWSStore3.cancel();
					if (mWSStore4 != null)
						mWSStore4.cancel();
					if (mWSStore5 != null)
						mWSStore5.cancel();
					if (mWSStore6 != null)
						mWSStore6.cancel();
					if (mWSStore7 != null)
						mWSStore7.cancel();
					if (mWSStore8 != null)
						mWSStore8.cancel();
					if (mWSStore9 != null)
						mWSStore9.cancel();
					if (mWSStore10 != null)
						mWSStore10.cancel();
					if (mWSConfigs != null)
						mWSConfigs.cancel();
					if (mWSTranslations != null)
						mWSTranslations.cancel();
					if (mWSGetNews != null)
						mWSGetNews.cancel();
					if (mWSGetNewsHome != null)
						mWSGetNewsHome.cancel();
					if (mWSGetEventsNewsHome != null)
						mWSGetEventsNewsHome.cancel();
					if (mWSGetEventsHome != null)
						mWSGetEventsHome.cancel();
					if (mWSGetEventCategories != null)
						mWSGetEventCategories.cancel();
					if (mWSGetEvents != null)
						mWSGetEvents.cancel();
					if (mWSGetPictures != null)
						mWSGetPictures.cancel();
					if (mWSGetContacts != null)
						mWSGetContacts.cancel();
					if (mWSGetContacts2 != null)
						mWSGetContacts2.cancel();
					if (mWSGetContacts3 != null)
						mWSGetContacts3.cancel();
					if (mWSGetVideos != null)
						mWSGetVideos.cancel();
					if (mWSGetPlaces != null)
						mWSGetPlaces.cancel();
					if (mWSGetCoupons != null)
						mWSGetCoupons.cancel();
					if (mWSGetThemeCates != null)
						mWSGetThemeCates.cancel();
					if (mWSGetThemes != null)
						mWSGetThemes.cancel();
					if (mWSGetNotify != null)
						mWSGetNotify.cancel();
					if (mWSGetAds != null)
						mWSGetAds.cancel();
					if (mWsGetAlertDevice != null)
						mWsGetAlertDevice.cancel();
					if (mWSGetLanguage != null)
						mWSGetLanguage.cancel();
					if (mWSGetPlaceEvent != null)
						mWSGetPlaceEvent.cancel();
					if (mWSGetVersion != null)
						mWSGetVersion.cancel();
					if (mCartWSControl != null)
						mCartWSControl.cancel();
					if (mWSGetItinary != null)
						mWSGetItinary.cancel();
					if (mWSGetItinaryPlaces != null)
						mWSGetItinaryPlaces.cancel();
					break;

				// Reloads flags and ids from configs, then cancels every control and clears
				// mUpdating, so the next broadcast for any area starts fresh with the new
				// settings.
				case UpdateType.RELOAD:
					reloadIsShowParam();
					reloadSomeParam();
					cancelAll();
					break;

				case UpdateType.UPDATE_ALL:
					// With is_update_all, every enabled area is broadcast at once and the configs
					// are not fetched again.
					if (isUpdateAll) {
						updateAll();
					} else if (!mUpdating.containsKey(UpdateType.UPDATE_ALL)) {
						new HomeItemTableAdapter(context).clear();
						Intent broastCastIntent = new Intent(
								ACTION_UPDATE_ALL_COMPLETED);
						broastCastIntent.putExtra("start", true);
						sendBroadcast(broastCastIntent);
						mWSConfigs
								.getConfigs(
										mSessionManager.getAppCode(),
										mSessionManager
												.getLanguage("fr"),
										"fr");
						mUpdating.put(UpdateType.UPDATE_ALL, new UpdateBean(
								UpdateType.UPDATE_ALL, ver));
					}
					break;

				case UpdateType.UPDATE_STORE1:
					// Starts slot 1 unless it is running or hidden. A "reload" extra, whatever its
					// value, overrides both checks, restarts even a running slot and replaces its
					// UpdateBean.
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE1) && isShowStore1)
							|| intent.hasExtra("reload")) {
						// The id is set again on each start so that a RELOAD which changed
						// StoreId1 reaches the control.
						mWSStore1.setStoreId(mStore1ID);
						mWSStore1.getStoreCategory(mStore1ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						// The mark is recorded right after the request is sent. The chain
						// continues in the GET_STORE_CATEGORY branch, which only builds a task
						// while this mark is present.
						mUpdating.put(UpdateType.UPDATE_STORE1, new UpdateBean(
								UpdateType.UPDATE_STORE1, ver));
					}
					break;
				// Slot 2, same rules as slot 1, with its own id, control and flag.
				case UpdateType.UPDATE_STORE2:
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE2) && isShowStore2)
							|| intent.hasExtra("reload")) {
						mWSStore2.setStoreId(mStore2ID);
						mWSStore2.getStoreCategory(mStore2ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						mUpdating.put(UpdateType.UPDATE_STORE2, new UpdateBean(
								UpdateType.UPDATE_STORE2, ver));
					}
					break;
				// Slot 3, same rules as slot 1.
				case UpdateType.UPDATE_STORE3:
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE3) && isShowStore3)
							|| intent.hasExtra("reload")) {
						mWSStore3.setStoreId(mStore3ID);
						mWSStore3.getStoreCategory(mStore3ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						mUpdating.put(UpdateType.UPDATE_STORE3, new UpdateBean(
								UpdateType.UPDATE_STORE3, ver));
					}
					break;
				// Slot 4 uses type 21; the same value is removed literally in onConnectionError.
				case UpdateType.UPDATE_STORE4:
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE4) && isShowStore4)
							|| intent.hasExtra("reload")) {
						mWSStore4.setStoreId(mStore4ID);
						mWSStore4.getStoreCategory(mStore4ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						mUpdating.put(UpdateType.UPDATE_STORE4, new UpdateBean(
								UpdateType.UPDATE_STORE4, ver));
					}
					break;
				// Slot 5, type 22, same rules as slot 1.
				case UpdateType.UPDATE_STORE5:
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE5) && isShowStore5)
							|| intent.hasExtra("reload")) {
						mWSStore5.setStoreId(mStore5ID);
						mWSStore5.getStoreCategory(mStore5ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						mUpdating.put(UpdateType.UPDATE_STORE5, new UpdateBean(
								UpdateType.UPDATE_STORE5, ver));
					}
					break;
				// Slot 6, type 23, same rules as slot 1.
				case UpdateType.UPDATE_STORE6:
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE6) && isShowStore6)
							|| intent.hasExtra("reload")) {
						mWSStore6.setStoreId(mStore6ID);
						mWSStore6.getStoreCategory(mStore6ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						mUpdating.put(UpdateType.UPDATE_STORE6, new UpdateBean(
								UpdateType.UPDATE_STORE6, ver));
					}
					break;
				// Slot 7, type 24, same rules as slot 1.
				case UpdateType.UPDATE_STORE7:
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE7) && isShowStore7)
							|| intent.hasExtra("reload")) {
						mWSStore7.setStoreId(mStore7ID);
						mWSStore7.getStoreCategory(mStore7ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						mUpdating.put(UpdateType.UPDATE_STORE7, new UpdateBean(
								UpdateType.UPDATE_STORE7, ver));
					}
					break;
				// Slot 8, type 25, same rules as slot 1.
				case UpdateType.UPDATE_STORE8:
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE8) && isShowStore8)
							|| intent.hasExtra("reload")) {
						mWSStore8.setStoreId(mStore8ID);
						mWSStore8.getStoreCategory(mStore8ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						mUpdating.put(UpdateType.UPDATE_STORE8, new UpdateBean(
								UpdateType.UPDATE_STORE8, ver));
					}
					break;
				// Slot 9, type 26, same rules as slot 1.
				case UpdateType.UPDATE_STORE9:
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE9) && isShowStore9)
							|| intent.hasExtra("reload")) {
						mWSStore9.setStoreId(mStore9ID);
						mWSStore9.getStoreCategory(mStore9ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						mUpdating.put(UpdateType.UPDATE_STORE9, new UpdateBean(
								UpdateType.UPDATE_STORE9, ver));
					}
					break;
				// Slot 10, type 27, same rules as slot 1.
				case UpdateType.UPDATE_STORE10:
					if ((!mUpdating.containsKey(UpdateType.UPDATE_STORE10) && isShowStore10)
							|| intent.hasExtra("reload")) {
						mWSStore10.setStoreId(mStore10ID);
						mWSStore10.getStoreCategory(mStore10ID, mSessionManager
								.getLanguage("fr"),
								"fr");
						mUpdating.put(UpdateType.UPDATE_STORE10,
								new UpdateBean(UpdateType.UPDATE_STORE10, ver));
					}
					break;

				case UpdateType.UPDATE_HOME:
					// Home is tracked in mUpdateAll, not mUpdating, and its request depends on the
					// PlaceHomeTypeId config: NW or N2 ask for home news, SL or S2 for the
					// event-news slider, EV or E2 for home events, and SP for nothing. Example:
					// "E2" sends getEvents with the parsed article id and marks HOME, while an
					// unknown type removes any HOME mark.
					if (!mUpdateAll.contains(UpdateType.UPDATE_HOME)) {
						String type_home = mTAConfigs.getConfig("PlaceHomeTypeId");
						if ("SP".equals(type_home)) {
							// this home type has nothing to load
						} else if ("NW".equals(type_home) || "N2".equals(type_home)) {
							mWSGetNewsHome.getNewsHome(mArticleID,
									mSessionManager.getLanguage("fr"),
									40);
							mUpdateAll.add(UpdateType.UPDATE_HOME);
						} else if ("SL".equals(type_home) || "S2".equals(type_home)) {
							mWSGetEventsNewsHome.getEventNews(
									mArticleID,
									mSessionManager
											.getLanguage("fr"),
									"fr");
							mUpdateAll.add(UpdateType.UPDATE_HOME);
						} else if ("EV".equals(type_home) || "E2".equals(type_home)) {
							// Long.parseLong throws NumberFormatException when articleid is not a
							// whole number; without that config it parses the "0" fallback.
							mWSGetEventsHome.getEvents(
									Long.parseLong(mArticleID),
									mSessionManager
											.getLanguage("fr"),
									40);

							mUpdateAll.add(UpdateType.UPDATE_HOME);
						} else {
							mUpdateAll.remove(UpdateType.UPDATE_HOME);
						}
					}

					break;

				case UpdateType.UPDATE_EVENT:
					// Starts with the event categories. The events of each category follow one
					// request at a time through loadNextEventCategory.
					if (!mUpdating.containsKey(UpdateType.UPDATE_EVENT)
							&& isShowEvent) {
						mWSGetEventCategories.getEventCategories(Long.parseLong(mArticleID), "fr",
								mSessionManager.getLanguage("fr"));
						mUpdating.put(UpdateType.UPDATE_EVENT, new UpdateBean(UpdateType.UPDATE_EVENT, ver));
					}
					break;

				case UpdateType.UPDATE_NEWS:
					if (!mUpdating.containsKey(UpdateType.UPDATE_NEWS)
							&& isShowNews) {
						// The request is sent only when mFunSpotId is set, but the area is marked
						// either way.
						if (mFunSpotId != null)
							mWSGetNews.getNews(
									mFunSpotId,
									"fr",
									mSessionManager
											.getLanguage("fr"));

						mUpdating.put(UpdateType.UPDATE_NEWS, new UpdateBean(UpdateType.UPDATE_NEWS, ver));
					}
					break;

				case UpdateType.UPDATE_PICTURES:
					// PlaceIsGalleryTheme set to "true" selects the two-level path, categories and
					// then items per category. Any other value fetches one flat picture list for
					// the article.
					if (!mUpdating.containsKey(UpdateType.UPDATE_PICTURES) && isShowPicture) {
						if ("true".equals(mTAConfigs.getConfig("PlaceIsGalleryTheme")))
							mWSGetPictures.getCategories(mFunSpotId, "fr");
						else
							mWSGetPictures.getPictures(mArticleID, "fr");
						mUpdating.put(UpdateType.UPDATE_PICTURES, new UpdateBean(UpdateType.UPDATE_PICTURES, ver));
					}
					break;

				case UpdateType.UPDATE_MYCONTACTS:
					// Each of the five contact lists has its own control, visibility flag,
					// ContactsListIdN config and version setter, and is tracked as a separate area
					// with its own reply flag.
					if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS) && isShowMyContact) {
						mWSGetContacts.getContacts(mFunSpotId, mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId1"));
						mUpdating.put(UpdateType.UPDATE_MYCONTACTS, new UpdateBean(UpdateType.UPDATE_MYCONTACTS, ver));
					}
					break;
				case UpdateType.UPDATE_MYCONTACTS2:
					if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS2) && isShowMyContact2) {
						mWSGetContacts2.getContacts2(mFunSpotId, mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId2"));
						mUpdating.put(UpdateType.UPDATE_MYCONTACTS2, new UpdateBean(UpdateType.UPDATE_MYCONTACTS2, ver));
					}
					break;
				case UpdateType.UPDATE_MYCONTACTS3:
					if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS3) && isShowMyContact3) {
						mWSGetContacts3.getContacts3(mFunSpotId, mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId3"));
						mUpdating.put(UpdateType.UPDATE_MYCONTACTS3, new UpdateBean(UpdateType.UPDATE_MYCONTACTS3, ver));
					}
					break;
				case UpdateType.UPDATE_MYCONTACTS4:
					if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS4) && isShowMyContact4) {
						mWSGetContacts4.getContacts4(mFunSpotId, mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId4"));
						mUpdating.put(UpdateType.UPDATE_MYCONTACTS4, new UpdateBean(UpdateType.UPDATE_MYCONTACTS4, ver));
					}
					break;
				case UpdateType.UPDATE_MYCONTACTS5:
					if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS5) && isShowMyContact5) {
						mWSGetContacts5.getContacts5(mFunSpotId, mSessionManager.getAppCode(), mTAConfigs.getConfig("ContactsListId5"));
						mUpdating.put(UpdateType.UPDATE_MYCONTACTS5, new UpdateBean(UpdateType.UPDATE_MYCONTACTS5, ver));
					}
					break;

				case UpdateType.UPDATE_MYVIDEOS:
					// Videos come in one request and are finished in the GET_VIDEO branch.
					if (!mUpdating.containsKey(UpdateType.UPDATE_MYVIDEOS) && isShowMyVideo) {
						mWSGetVideos.getVideos(mFunSpotId, "fr");
						mUpdating.put(UpdateType.UPDATE_MYVIDEOS, new UpdateBean(UpdateType.UPDATE_MYVIDEOS, ver));
					}
					break;

				case UpdateType.UPDATE_MYPLACES:
					// The places area takes two requests: places here, then place events once the
					// places are stored.
					if (!mUpdating.containsKey(UpdateType.UPDATE_MYPLACES) && isShowMyPlace) {
						mWSGetPlaces.getPlace(mSessionManager.getAppCode(), mSessionManager.getLanguage("fr"), "fr");
						mUpdating.put(UpdateType.UPDATE_MYPLACES, new UpdateBean(UpdateType.UPDATE_MYPLACES, ver));
					}
					break;

				case UpdateType.UPDATE_MYCOUPONS:
					if (!mUpdating.containsKey(UpdateType.UPDATE_MYCOUPONS) && isShowMyCoupon) {
						// The request goes out only when mFunSpotId is set. It carries mArticleID
						// parsed as a long, and the area is marked either way.
						if (mFunSpotId != null)
							mWSGetCoupons.getCoupons(Long.parseLong(mArticleID), "fr");
						mUpdating.put(UpdateType.UPDATE_MYCOUPONS, new UpdateBean(UpdateType.UPDATE_MYCOUPONS, ver));
					}
					break;

				case UpdateType.UPDATE_MYAPPS:
					// PlaceAppIsChooseTheme set to "true" fetches theme categories and then the
					// themes of each category in turn. Any other value requests themes in a single
					// call.
					if (!mUpdateAll.contains(UpdateType.UPDATE_MYAPPS) && isShowMyApps) {
						if ("true".equals(mTAConfigs.getConfig("PlaceAppIsChooseTheme"))) {
							mWSGetThemeCates.getThemeCategories("00000000-0000-0000-0000-000000000000", mSessionManager.getLanguage("fr"), "fr");
						} else {
							mWSGetThemes.getThemes(mSessionManager.getAppCode(), "00000000-0000-0000-0000-000000000000", "fr");
						}
						mUpdateAll.add(UpdateType.UPDATE_MYAPPS);
					}
					break;

				case UpdateType.UPDATE_CART:
					if (!mUpdateAll.contains(UpdateType.UPDATE_CART) && isShowCart) {
						// The store id comes from getStoreId: the first slot whose type is 10 or
						// 11, or 0 when there is none.
						mCartWSControl.getCountries("00000000-0000-0000-0000-000000000000", getStoreId(), mSessionManager.getLanguage("fr"), "fr");
						mUpdateAll.add(UpdateType.UPDATE_CART);
					}
					break;

				case UpdateType.UPDATE_NOTIFY:
					if (!mUpdateAll.contains(UpdateType.UPDATE_NOTIFY) && isShowNotify) {
						// The notify themes come in one request and finish in the
						// GET_NOTIFY_THEMES branch.
						mWSGetNotify.getThemeList(mArticleID, mSessionManager.getLanguage("fr"), "fr");
						mUpdateAll.add(UpdateType.UPDATE_NOTIFY);
					}
					break;

				case UpdateType.UPDATE_SETTINGS:
					// Settings has no visibility flag. The language list is fetched whenever this
					// area is not already outstanding.
					if (!mUpdateAll.contains(UpdateType.UPDATE_SETTINGS)) {
						mWSGetLanguage.getLanguage(mSessionManager.getAppCode(), "fr");
						mUpdateAll.add(UpdateType.UPDATE_SETTINGS);
					}
					break;

				case UpdateType.UPDATE_ANNONCEO:
					if (!mUpdating.containsKey(UpdateType.UPDATE_ANNONCEO)
							&& isShowAnnonceo) {
						// First level of the ads chain: themes, then the sub-themes of each theme,
						// the ads of each sub-theme and the images of each ad, all one request at
						// a time.
						mWSGetAds.getThemeList("00000000-0000-0000-0000-000000000000",
								mSessionManager.getLanguage("fr"), "fr");
						mUpdating.put(UpdateType.UPDATE_ANNONCEO, new UpdateBean(
								UpdateType.UPDATE_ANNONCEO, ver));
					}
					break;
				case UpdateType.UPDATE_ALERT:
					// Alert settings are requested only when the session has a non-empty device
					// id, but the area is marked either way.
					if (!mUpdating.containsKey(UpdateType.UPDATE_ALERT)) {
						String mDeviceID = mSessionManager.getDeviceID();
						if (mDeviceID != null && mDeviceID.length() > 0) {
							mWsGetAlertDevice.getAlertDevice(mSessionManager.getAppCode(), mDeviceID, "fr", mSessionManager.getLanguage("fr"));
						}
						mUpdating.put(UpdateType.UPDATE_ALERT, new UpdateBean(
								UpdateType.UPDATE_ALERT, ver));
					}
					break;
				case UpdateType.UPDATE_ITINARY:
					// The itinerary list comes first; the places of each itinerary follow through
					// loadNextItinary.
					if (!mUpdating.containsKey(UpdateType.UPDATE_ITINARY)
							&& isShowItinary) {
						mWSGetItinary.getItinaryList(mSessionManager.getAppCode(), mSessionManager.getLanguage());
						mUpdating.put(UpdateType.UPDATE_ITINARY, new UpdateBean(UpdateType.UPDATE_ITINARY, ver));
					}
					break;
			}

		}
	};


	/**
	 * Receives every successful reply. Configs and translations are stored directly on the calling
	 * thread. Every other handled flag builds an AsyncTask: its doInBackground parses the reply
	 * text and rewrites its tables on the pool, and its onPostExecute, on the main thread, either
	 * advances a multi-step chain or saves the area's version and clears its mark. A flag or store
	 * id with no matching branch leaves the task null, and the reply is dropped.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String result) {
		// Stays null unless a branch below builds a task. The task receives the raw reply text as
		// params[0].
		AsyncTask<String, Void, Void> _tk = null;
		// A store's sub-categories are asked for once its categories are stored, its items once
		// the sub-categories are: the open store screens reload then.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_SUB_CATEGORY || flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_ITEM)
			sendBroadcast(new Intent("com.pribedor.placeapp.sevices.UpdateService.LoadedStore" + (flag == WebServiceCommunicator.WebServiceFlag.GET_STORE_ITEM
					? "SubCategory" : "Category")).putExtra("store_id", ((StoreWSControl) wsControl).getStoreId()));
		// The store broadcast is sent before the matching task has stored anything. For example,
		// items for store id 7 announce LoadedStoreSubCategory with store_id 7 while those items
		// are still unsaved.
		switch (flag) {
			// Last step of the configs-first chain. All translations are replaced, listeners are
			// told, and updateMain broadcasts the main area types using the configs just saved.
			case GET_TRANSLATION:
				mTAtranslations.clear();
				ArrayList<Translation> translations = mWSTranslations.
						parseTranslations(result);
				mTAtranslations.saveAll(translations);

				sendBroadcast(new Intent(ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE));
				updateMain();
				break;

			// Configs are saved before clearCacheMainData, so it reads the new values. The image
			// memory cache is then emptied, and the translations request continues the chain.
			case GET_CONFIG_LANGUAGE:
				ArrayList<IPair> pairs = mWSConfigs.parseConfigs(result);
				mTAConfigs.clear();
				mTAConfigs.saveAll(pairs);
                clearCacheMainData();
                ImageLoader.getInstance().getMemoryCache().clear();
				mWSTranslations.getTranslation(mSessionManager.getLanguage("fr"), "fr");
				break;

			case GET_STORE_CATEGORY:
				// The stored categories of this store id are cleared even when no slot below
				// matches an outstanding store update; in that case nothing is added back.
				final int id = ((StoreWSControl) wsControl).getStoreId();
				mTACategories.clearStoreCategory(id);
				// Slot 1 handles the reply only if its id matches and its update is still marked.
				// After RELOAD or cancelAll has cleared mUpdating, late replies fall through with
				// no task.
				if (id == mStore1ID && mUpdating.containsKey(UpdateType.UPDATE_STORE1)) {
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							// The list is kept in a field because the sub-category and item
							// replies of this store index into it with the cursors.
							mStoreCategories1 = mWSStore1
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories1) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Reset to -1 so that the increment in loadNextStore1Category starts
							// at category 0, even after an earlier run left the cursor elsewhere.
							mLoadingCategory1 = -1;
							loadNextStore1Category();
						}
					};
				} else if (id == mStore2ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE2)) {
					// Slot 2 repeats slot 1 with its own list, cursor and chain method.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreCategories2 = mWSStore2
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories2) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingCategory2 = -1;
							loadNextStore2Category();
						}
					};
				} else if (id == mStore3ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE3)) {
					// Slot 3, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreCategories3 = mWSStore3
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories3) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingCategory3 = -1;
							loadNextStore3Category();
						}
					};
				} else if (id == mStore4ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE4)) {
					// Slot 4, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreCategories4 = mWSStore4
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories4) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingCategory4 = -1;
							loadNextStore4Category();
						}
					};
				} else if (id == mStore5ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE5)) {
					// Slot 5, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreCategories5 = mWSStore5
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories5) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingCategory5 = -1;
							loadNextStore5Category();
						}
					};
				} else if (id == mStore6ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE6)) {
					// Slot 6, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreCategories6 = mWSStore6
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories6) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingCategory6 = -1;
							loadNextStore6Category();
						}
					};
				} else if (id == mStore7ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE7)) {
					// Slot 7, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreCategories7 = mWSStore7
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories7) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingCategory7 = -1;
							loadNextStore7Category();
						}
					};
				} else if (id == mStore8ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE8)) {
					// Slot 8, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreCategories8 = mWSStore8
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories8) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingCategory8 = -1;
							loadNextStore8Category();
						}
					};
				} else if (id == mStore9ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE9)) {
					// Slot 9, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreCategories9 = mWSStore9
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories9) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingCategory9 = -1;
							loadNextStore9Category();
						}
					};
				} else if (id == mStore10ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE10)) {
					// Slot 10, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreCategories10 = mWSStore10
									.parseStoreCategories(params[0]);
							for (StoreCategory cate : mStoreCategories10) {
								mTACategories.addStoreCategory(cate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingCategory10 = -1;
							loadNextStore10Category();
						}
					};
				}
				break;

			case GET_STORE_SUB_CATEGORY:
				int idSub = ((StoreWSControl) wsControl).getStoreId();

				// The reply belongs to the category at mLoadingCategory1, because each store has
				// at most one sub-category request out at a time.
				if (idSub == mStore1ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE1)) {
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories1 = mWSStore1
									.parseStoreSubCategories(params[0]);
							// Old sub-categories are cleared by store id and category id before
							// the new ones are added, so other categories of the store keep
							// theirs.
							mTASubCategories
									.clearStoreSubCategory(
											mStore1ID,
											mStoreCategories1
													.get(mLoadingCategory1)
													.getID());
							for (StoreSubCategory subCate : mStoreSubCategories1) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Reset so that loadNextStore1SubCategory starts at sub-category 0 of
							// this category. An empty reply goes straight on to the next category.
							mLoadingSubCategory1 = -1;
							loadNextStore1SubCategory();
						}
					};
				} else if (idSub == mStore2ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE2)) {
					// Slot 2 sub-categories, keyed by the category at mLoadingCategory2.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories2 = mWSStore2
									.parseStoreSubCategories(params[0]);
							mTASubCategories
									.clearStoreSubCategory(
											mStore2ID,
											mStoreCategories2
													.get(mLoadingCategory2)
													.getID());
							for (StoreSubCategory subCate : mStoreSubCategories2) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingSubCategory2 = -1;
							loadNextStore2SubCategory();
						}
					};
				} else if (idSub == mStore3ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE3)) {
					// Slot 3 sub-categories, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories3 = mWSStore3
									.parseStoreSubCategories(params[0]);
							mTASubCategories
									.clearStoreSubCategory(
											mStore3ID,
											mStoreCategories3
													.get(mLoadingCategory3)
													.getID());
							for (StoreSubCategory subCate : mStoreSubCategories3) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingSubCategory3 = -1;
							loadNextStore3SubCategory();
						}
					};
				} else if (idSub == mStore4ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE4)) {
					// Slot 4 sub-categories, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories4 = mWSStore4
									.parseStoreSubCategories(params[0]);
							mTASubCategories
									.clearStoreSubCategory(
											mStore4ID,
											mStoreCategories4
													.get(mLoadingCategory4)
													.getID());
							for (StoreSubCategory subCate : mStoreSubCategories4) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingSubCategory4 = -1;
							loadNextStore4SubCategory();
						}
					};
				} else if (idSub == mStore5ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE5)) {
					// Slot 5 sub-categories, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories5 = mWSStore5
									.parseStoreSubCategories(params[0]);
							mTASubCategories
									.clearStoreSubCategory(
											mStore5ID,
											mStoreCategories5
													.get(mLoadingCategory5)
													.getID());
							for (StoreSubCategory subCate : mStoreSubCategories5) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingSubCategory5 = -1;
							loadNextStore5SubCategory();
						}
					};
				} else if (idSub == mStore6ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE6)) {
					// Slot 6 sub-categories, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories6 = mWSStore6
									.parseStoreSubCategories(params[0]);
							mTASubCategories
									.clearStoreSubCategory(
											mStore6ID,
											mStoreCategories6
													.get(mLoadingCategory6)
													.getID());
							for (StoreSubCategory subCate : mStoreSubCategories6) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingSubCategory6 = -1;
							loadNextStore6SubCategory();
						}
					};
				} else if (idSub == mStore7ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE7)) {
					// Slot 7 sub-categories, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories7 = mWSStore7
									.parseStoreSubCategories(params[0]);
							mTASubCategories
									.clearStoreSubCategory(
											mStore7ID,
											mStoreCategories7
													.get(mLoadingCategory7)
													.getID());
							for (StoreSubCategory subCate : mStoreSubCategories7) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingSubCategory7 = -1;
							loadNextStore7SubCategory();
						}
					};
				} else if (idSub == mStore8ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE8)) {
					// Slot 8 sub-categories, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories8 = mWSStore8
									.parseStoreSubCategories(params[0]);
							mTASubCategories
									.clearStoreSubCategory(
											mStore8ID,
											mStoreCategories8
													.get(mLoadingCategory8)
													.getID());
							for (StoreSubCategory subCate : mStoreSubCategories8) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingSubCategory8 = -1;
							loadNextStore8SubCategory();
						}
					};
				} else if (idSub == mStore9ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE9)) {
					// Slot 9 sub-categories, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories9 = mWSStore9
									.parseStoreSubCategories(params[0]);
							mTASubCategories
									.clearStoreSubCategory(
											mStore9ID,
											mStoreCategories9
													.get(mLoadingCategory9)
													.getID());
							for (StoreSubCategory subCate : mStoreSubCategories9) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingSubCategory9 = -1;
							loadNextStore9SubCategory();
						}
					};
				} else if (idSub == mStore10ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE10)) {
					// Slot 10 sub-categories, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mStoreSubCategories10 = mWSStore10
									.parseStoreSubCategories(params[0]);
							mTASubCategories.clearStoreSubCategory(mStore10ID,
									mStoreCategories10.get(mLoadingCategory10)
											.getID());
							for (StoreSubCategory subCate : mStoreSubCategories10) {
								mTASubCategories.addStoreSubCategory(subCate);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							mLoadingSubCategory10 = -1;
							loadNextStore10SubCategory();
						}
					};
				}
				break;

			case GET_STORE_ITEM:
				final int itemID = ((StoreWSControl) wsControl).getStoreId();
				// Items belong to the sub-category at mLoadingSubCategory1, the only items request
				// this slot has outstanding.
				if (itemID == mStore1ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE1)) {

					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							// Old items of that sub-category are cleared. Each parsed item is then
							// stamped with the sub-category id and store id before it is added.
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories1.get(
											mLoadingSubCategory1).getID());
							long subCatId = mStoreSubCategories1.get(
									mLoadingSubCategory1).getID();
							for (StoreItem item : mWSStore1
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore1ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// No cursor reset here: the same sub-category cursor moves on to the
							// next sub-category or, past the end, to the next category.
							loadNextStore1SubCategory();
						}
					};
				} else if (itemID == mStore2ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE2)) {
					// Slot 2 items, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories2.get(
											mLoadingSubCategory2).getID());
							long subCatId = mStoreSubCategories2.get(
									mLoadingSubCategory2).getID();
							for (StoreItem item : mWSStore2
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore2ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadNextStore2SubCategory();
						}
					};
				} else if (itemID == mStore3ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE3)) {
					// Slot 3 items, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories3.get(
											mLoadingSubCategory3).getID());
							long subCatId = mStoreSubCategories3.get(
									mLoadingSubCategory3).getID();
							for (StoreItem item : mWSStore3
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore3ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadNextStore3SubCategory();
						}
					};
				} else if (itemID == mStore4ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE4)) {
					// Slot 4 items, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories4.get(
											mLoadingSubCategory4).getID());
							long subCatId = mStoreSubCategories4.get(
									mLoadingSubCategory4).getID();
							for (StoreItem item : mWSStore4
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore4ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadNextStore4SubCategory();
						}
					};
				} else if (itemID == mStore5ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE5)) {
					// Slot 5 items, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories5.get(
											mLoadingSubCategory5).getID());
							long subCatId = mStoreSubCategories5.get(
									mLoadingSubCategory5).getID();
							for (StoreItem item : mWSStore5
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore5ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadNextStore5SubCategory();
						}
					};
				} else if (itemID == mStore6ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE6)) {
					// Slot 6 items, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories6.get(
											mLoadingSubCategory6).getID());
							long subCatId = mStoreSubCategories6.get(
									mLoadingSubCategory6).getID();
							for (StoreItem item : mWSStore6
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore6ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadNextStore6SubCategory();
						}
					};
				} else if (itemID == mStore7ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE7)) {
					// Slot 7 items, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories7.get(
											mLoadingSubCategory7).getID());
							long subCatId = mStoreSubCategories7.get(
									mLoadingSubCategory7).getID();
							for (StoreItem item : mWSStore7
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore7ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadNextStore7SubCategory();
						}
					};
				} else if (itemID == mStore8ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE8)) {
					// Slot 8 items, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories8.get(
											mLoadingSubCategory8).getID());
							long subCatId = mStoreSubCategories8.get(
									mLoadingSubCategory8).getID();
							for (StoreItem item : mWSStore8
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore8ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadNextStore8SubCategory();
						}
					};
				} else if (itemID == mStore9ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE9)) {
					// Slot 9 items, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories9.get(
											mLoadingSubCategory9).getID());
							long subCatId = mStoreSubCategories9.get(
									mLoadingSubCategory9).getID();
							for (StoreItem item : mWSStore9
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore9ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadNextStore9SubCategory();
						}
					};
				} else if (itemID == mStore10ID
						&& mUpdating.containsKey(UpdateType.UPDATE_STORE10)) {
					// Slot 10 items, same steps as slot 1.
					_tk = new AsyncTask<String, Void, Void>() {
						@Override
						protected Void doInBackground(String... params) {
							mTAItems.clearStoreItem(itemID,
									mStoreSubCategories10.get(
											mLoadingSubCategory10).getID());
							long subCatId = mStoreSubCategories10.get(
									mLoadingSubCategory10).getID();
							for (StoreItem item : mWSStore10
									.parseStoreItem(params[0])) {

								item.setSubCategoryID(subCatId);
								item.setStoreID(mStore10ID);

								mTAItems.addStoreItem(item);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							loadNextStore10SubCategory();
						}
					};
				}
				break;

			// Home news replaces the home list in mTANewsHome, which this branch selects by
			// passing true. Each item's index in the reply is stored as its order.
			case GET_NEWS_HOME:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						List<News> newList = mWSGetNewsHome.parseNews(params[0]);
						mTANewsHome.clearNews(true);
						for (int i = 0; i < newList.size(); i++) {
							mTANewsHome.addNew(newList.get(i), i, true);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Clearing HOME from mUpdateAll lets checkToFinishUpdateAll close the
						// refresh if nothing else is outstanding and no failure was seen.
						mUpdateAll.remove(UpdateType.UPDATE_HOME);
						checkToFinishUpdateAll();
						Log.i(TAG, "Finish Update Home");
					}
				};
				break;
			// Home events replace the stored ones and keep their reply order as position.
			case GET_EVENT_HOME:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						List<Event> mEvents = mWSGetEventsHome.parseEvents(
								params[0], true);
						mTAEventsHome.clearEvents();
						for (int i = 0; i < mEvents.size(); i++) {
							mTAEventsHome.addEvent(mEvents.get(i), i);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mUpdateAll.remove(UpdateType.UPDATE_HOME);
						Log.i(TAG, "Finish Update Home");
						checkToFinishUpdateAll();
					}
				};
				break;
			// The event-news slider is replaced whole, and each entry keeps its reply index.
			case GET_EVENT_NEWS_HOME:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						List<EventNews> mItems = mWSGetEventsNewsHome
								.parseEventNews(params[0]);
						mTASliderHome.clear();
						for (int i = 0; i < mItems.size(); i++) {
							mTASliderHome.addEvent(mItems.get(i), i);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mUpdateAll.remove(UpdateType.UPDATE_HOME);
						Log.i(TAG, "Finish Update Home");
						checkToFinishUpdateAll();
					}
				};
				break;

			// Categories are stored with their index as order and kept in mListEventCate for the
			// per-category events replies.
			case GET_EVENT_CATEGORY:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mListEventCate = mWSGetEventCategories
								.parseEventCategories(params[0]);
						mTAEventCategories.clearEventCategories();
						for (int i = 0; i < mListEventCate.size(); i++) {
							mTAEventCategories.addEventCategory(
									mListEventCate.get(i), i);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Reset so that loadNextEventCategory requests the events of category 0
						// first. An empty category list ends the area at once.
						mLoadingEventCate = -1;
						loadNextEventCategory();
					}
				};
				break;

			case GET_EVENT_LANGUAGE:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						// The category is the one at the cursor, because loadNextEventCategory
						// sends only one events request at a time.
						EventCategory eCate = mListEventCate
								.get(mLoadingEventCate);
						List<Event> events = mWSGetEvents
								.parseEvents(params[0]);
						mTAEvents.clearEvents(eCate.getId());
						for (int i = 0; i < events.size(); i++) {
							mTAEvents.addEvent(events.get(i), eCate.getId(), i);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						loadNextEventCategory();
					}
				};
				break;

			// Replaces the news-area list, which this branch selects by passing false to clearNews
			// and addNew.
			case GET_NEWS:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						List<News> mNewsList = mWSGetNews.parseNews(params[0]);
						mTANewsHome.clearNews(false);
						for (int i = 0; i < mNewsList.size(); i++) {
							mTANewsHome.addNew(mNewsList.get(i), i, false);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Nothing is left to finish if the entry was removed, for example by a
						// reload, before this completion runs.
						if (!mUpdating.containsKey(UpdateType.UPDATE_NEWS)) return;
						// Example: a broadcast with version 12 saves 12 as the news version, while
						// one without a version extra carries 0 and saves nothing.
						if (mUpdating.get(UpdateType.UPDATE_NEWS).version > 0) {
							mSessionManager.setNewVersion(mUpdating
									.get(UpdateType.UPDATE_NEWS).version);
						}
						mUpdating.remove(UpdateType.UPDATE_NEWS);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
						Log.i(TAG, "Finish Update New");
					}
				};
				break;

			// Gallery categories replace the stored ones and are kept for the per-category picture
			// replies.
			case GET_GALLERY_CATS:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mListGalleryCate = mWSGetPictures
								.parseCategories(params[0]);
						mTAGalleryCategories.clear();
						for (GalleryCategory item : mListGalleryCate) {
							mTAGalleryCategories.add(item);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mLoadingGalleryCate = -1;
						loadNextGalleryItem();
					}
				};
				break;

			case GET_GALLERY_ITEMS:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<Picture> items = mWSGetPictures
								.parsePicturesGallery(params[0]);
						// Each picture is given the current category id and mFunSpotId parsed as a
						// long before it is stored. Only that category's old pictures are cleared.
						GalleryCategory cate = mListGalleryCate
								.get(mLoadingGalleryCate);
						mTAPictures.clearPictures(cate.getId());
						for (Picture item : items) {
							item.setCatId(cate.getId());
							item.setArticleID(Long.parseLong(mFunSpotId));
							mTAPictures.addPicture(item);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						loadNextGalleryItem();
					}
				};
				break;

			// The flat path clears every stored picture, not only one category's.
			case GET_PICTURE:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<Picture> lst = mWSGetPictures
								.parsePictures(params[0]);
						mTAPictures.clearPictures();
						for (Picture item : lst) {
							mTAPictures.addPicture(item);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Returns early when the mark is gone, for example after a RELOAD, so no
						// version is saved for a cancelled run.
						if (!mUpdating.containsKey(UpdateType.UPDATE_PICTURES)) return;
						if (mUpdating.get(UpdateType.UPDATE_PICTURES).version > 0) {
							mSessionManager.setGalleryVersion(mUpdating
									.get(UpdateType.UPDATE_PICTURES).version);
						}
						mUpdating.remove(UpdateType.UPDATE_PICTURES);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
						Log.i(TAG, "Finish Update Picture");
					}
				};
				break;

			// Contacts are stored with positions 0, 1, 2 and so on, in reply order.
			case GET_MY_CONTACTS:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						int pos = 0;
						mTAMyContacts.clear();
						for (MyContact item : mWSGetContacts
								.parseContacts(params[0])) {
							mTAMyContacts.add(item, pos);
							pos++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						Log.i(TAG, "Finish Update Contacts");
						// The log runs even when the mark is already gone; only the version save
						// and removal are skipped.
						if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS)) return;
						if (mUpdating.get(UpdateType.UPDATE_MYCONTACTS).version > 0) {
							mSessionManager
									.setMyContactVersion(mUpdating
											.get(UpdateType.UPDATE_MYCONTACTS).version);
						}
						mUpdating.remove(UpdateType.UPDATE_MYCONTACTS);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
					}
				};
				break;

			// List 2 follows the same steps as list 1, with its own table and version setter.
			case GET_MY_CONTACTS2:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						int pos = 0;
						mTAMyContacts2.clear();
						for (MyContact item : mWSGetContacts2
								.parseContacts(params[0])) {
							mTAMyContacts2.add(item, pos);
							pos++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						Log.i(TAG, "Finish Update Contacts");
						if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS2)) return;
						if (mUpdating.get(UpdateType.UPDATE_MYCONTACTS2).version > 0) {
							mSessionManager
									.setMyContact2Version(mUpdating
											.get(UpdateType.UPDATE_MYCONTACTS2).version);
						}
						mUpdating.remove(UpdateType.UPDATE_MYCONTACTS2);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
					}
				};
				break;
			// List 3 follows the same steps as list 1.
			case GET_MY_CONTACTS3:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						int pos = 0;
						mTAMyContacts3.clear();
						for (MyContact item : mWSGetContacts3
								.parseContacts(params[0])) {
							mTAMyContacts3.add(item, pos);
							pos++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						Log.i(TAG, "Finish Update Contacts");
						if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS3)) return;
						if (mUpdating.get(UpdateType.UPDATE_MYCONTACTS3).version > 0) {
							mSessionManager
									.setMyContact3Version(mUpdating
											.get(UpdateType.UPDATE_MYCONTACTS3).version);
						}
						mUpdating.remove(UpdateType.UPDATE_MYCONTACTS3);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
					}
				};
				break;
			// List 4 follows the same steps as list 1.
			case GET_MY_CONTACTS4:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						int pos = 0;
						mTAMyContacts4.clear();
						for (MyContact item : mWSGetContacts4
								.parseContacts(params[0])) {
							mTAMyContacts4.add(item, pos);
							pos++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						Log.i(TAG, "Finish Update Contacts");
						if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS4)) return;
						if (mUpdating.get(UpdateType.UPDATE_MYCONTACTS4).version > 0) {
							mSessionManager
									.setMyContact4Version(mUpdating
											.get(UpdateType.UPDATE_MYCONTACTS4).version);
						}
						mUpdating.remove(UpdateType.UPDATE_MYCONTACTS4);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
					}
				};
				break;
			// List 5 follows the same steps as list 1.
			case GET_MY_CONTACTS5:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						int pos = 0;
						mTAMyContacts5.clear();
						for (MyContact item : mWSGetContacts5
								.parseContacts(params[0])) {
							mTAMyContacts5.add(item, pos);
							pos++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						Log.i(TAG, "Finish Update Contacts");
						if (!mUpdating.containsKey(UpdateType.UPDATE_MYCONTACTS5)) return;
						if (mUpdating.get(UpdateType.UPDATE_MYCONTACTS5).version > 0) {
							mSessionManager
									.setMyContact5Version(mUpdating
											.get(UpdateType.UPDATE_MYCONTACTS5).version);
						}
						mUpdating.remove(UpdateType.UPDATE_MYCONTACTS5);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
					}
				};
				break;
			// Videos replace the stored list, each keeping its reply index as position.
			case GET_VIDEO:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<Video> mLstVideo = mWSGetVideos
								.parseVideos(params[0]);
						mTAMyVideos.clearVideos();
						for (int i = 0; i < mLstVideo.size(); i++) {
							mTAMyVideos.addVideo(mLstVideo.get(i), i);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (!mUpdating.containsKey(UpdateType.UPDATE_MYVIDEOS)) return;
						if (mUpdating.get(UpdateType.UPDATE_MYVIDEOS).version > 0) {
							mSessionManager.setVideoVersion(mUpdating
									.get(UpdateType.UPDATE_MYVIDEOS).version);
						}
						mUpdating.remove(UpdateType.UPDATE_MYVIDEOS);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
						Log.i(TAG, "Finish Update Videos");
					}
				};
				break;

			// Storing places does not finish the area. onPostExecute asks for the article's place
			// events, and the GET_EVENT branch finishes the area.
			case GET_PLACE:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<Place> mLst = GetPlaceWSControl
								.parsePlaces(params[0]);
						mTAMyPlaces.clearPlace();
						for (int i = 0; i < mLst.size(); i++) {
							Place item = mLst.get(i);
							mTAMyPlaces.addPlace(item, i);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mWSGetPlaceEvent.getEvents(
								Long.parseLong(mArticleID),
								"fr"
						);
					}
				};
				break;

			// Place events replace those stored under the article id and keep their reply order.
			case GET_EVENT:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<Event> listEvent = mWSGetEvents
								.parseEvents(params[0]);
						mTAPlaceEvent.clearEvents(Long.parseLong(mArticleID));
						for (int i = 0; i < listEvent.size(); i++) {
							mTAPlaceEvent.addEvent(listEvent.get(i), Long.parseLong(mArticleID), i);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (!mUpdating.containsKey(UpdateType.UPDATE_MYPLACES)) return;
						if (mUpdating.get(UpdateType.UPDATE_MYPLACES).version > 0) {
							mSessionManager.setPlaceVersion(mUpdating
									.get(UpdateType.UPDATE_MYPLACES).version);
						}
						mUpdating.remove(UpdateType.UPDATE_MYPLACES);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
						Log.i(TAG, "Finish Update Place");
					}
				};
				break;

			// Coupons replace those of the article id and are stored with their index as order.
			case GET_COUPON:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<Coupon> listCoupon = mWSGetCoupons
								.parseCoupons(params[0]);
						mTACoupons.clearCoupons(Long.parseLong(mArticleID));
						for (int i = 0; i < listCoupon.size(); i++) {
							Coupon item = listCoupon.get(i);
							mTACoupons.addCoupon(item,
									Long.parseLong(mArticleID), i);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						if (!mUpdating.containsKey(UpdateType.UPDATE_MYCOUPONS)) return;
						if (mUpdating.get(UpdateType.UPDATE_MYCOUPONS).version > 0) {
							mSessionManager.setCouponVersion(mUpdating
									.get(UpdateType.UPDATE_MYCOUPONS).version);
						}
						mUpdating.remove(UpdateType.UPDATE_MYCOUPONS);
						if (isUpdateAll) {
							checkToFinishUpdateAll();
						}
						Log.i(TAG, "Finish Update Coupon");
					}
				};
				break;

			// Theme categories are replaced and kept in mListThemeCate for the per-category theme
			// replies.
			case GET_THEME_CATEGORY:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mListThemeCate = mWSGetThemeCates
								.parseThemeCategories(params[0]);
						mTAThemeCategories.clearThemeCategories();
						for (int i = 0; i < mListThemeCate.size(); i++) {
							mTAThemeCategories.addThemeCategory(
									mListThemeCate.get(i), i);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mLoadingThemeCate = -1;
						loadNextThemeCategory();
					}
				};
				break;

			case GET_THEME:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						// The category is the one at mLoadingThemeCate, because themes are fetched
						// one category at a time.
						ThemeCategory cate = mListThemeCate
								.get(mLoadingThemeCate);
						mTAThemes.clearThemes(cate.getID());
						if (cate != null) {
							ArrayList<Theme> listTheme = mWSGetThemes
									.parseTheme(params[0]);
							int orderapp = 0;
							for (Theme item : listTheme) {
								item.setThemeCategoryID(cate.getID());
								item.setOrder(orderapp);
								// A theme that fails to store is skipped without advancing the
								// order. Example: with three themes where the second throws, the
								// first and third get orders 0 and 1.
								try {
									mTAThemes.addTheme(item);
									orderapp++;
								} catch (Exception e) {
								}
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						loadNextThemeCategory();
					}
				};
				break;

			// Every stored theme is cleared first, and the whole list goes under category id 0
			// with the same skip-on-failure ordering.
			case GET_ALL_THEME:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<Theme> lstTheme = mWSGetThemes
								.parseTheme(params[0]);
						int orderAllTheme = 0;
						mTAThemes.clearThemes();
						for (Theme item : lstTheme) {
							item.setThemeCategoryID(0L);
							item.setOrder(orderAllTheme);
							try {
								mTAThemes.addTheme(item);
								orderAllTheme++;
							} catch (Exception e) {
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mUpdateAll.remove(UpdateType.UPDATE_MYAPPS);
						Log.i(TAG, "Finish Update MyApps");
						checkToFinishUpdateAll();
					}
				};
				break;

			// Countries replace those of the store id from getStoreId and are stored with their
			// position in the reply as order.
			case GET_COUNTRY:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<Country> lstCountry = mWSStore1
								.parseStoreCountries(params[0]);
						mTAStoreCountries.clearStoreCountries(getStoreId());
						int orderCart = 0;
						for (Country item : lstCountry) {
							mTAStoreCountries.addCountry(item, getStoreId(),
									orderCart);
							orderCart++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mUpdateAll.remove(UpdateType.UPDATE_CART);
						Log.i(TAG, "Finish Update Cart");
						checkToFinishUpdateAll();
					}
				};
				break;

			// Notify themes replace the stored list, after which the NOTIFY slot in mUpdateAll is
			// cleared.
			case GET_NOTIFY_THEMES:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						List<NotifyTheme> themes = mWSGetNotify
								.parseTheme(params[0]);
						mTANotify.clear();
						for (NotifyTheme item : themes) {
							mTANotify.addTheme(item);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mUpdateAll.remove(UpdateType.UPDATE_NOTIFY);
						Log.i(TAG, "Finish Update Notify");
						checkToFinishUpdateAll();
					}
				};
				break;

			// Themes are stored in reply order and kept in mListThemeAds, so the sub-theme replies
			// can find their theme through the cursor.
			case GET_ADS_THEMS:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mListThemeAds = AnnonceoWSControl
								.parseThemes(params[0]);
						mTAAdsTheme.clear();
						int orderThemeAds = 0;
						for (SubTheme t : mListThemeAds) {
							mTAAdsTheme.addTheme(t, orderThemeAds);
							orderThemeAds++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mLoadingListThemeAds = -1;
						loadNextThemeAds();
					}
				};
				break;

			// Sub-themes replace those of the theme at mLoadingListThemeAds, and the list is kept
			// for the ads replies.
			case GET_ADS_SUBTHEMES:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mListSubThemeAds = AnnonceoWSControl
								.parseSubThemes(params[0]);
						mTAAdsSubTheme.clear(mListThemeAds.get(
								mLoadingListThemeAds).getID());
						int orderSubThemeAds = 0;
						for (SubTheme t : mListSubThemeAds) {
							mTAAdsSubTheme.addSubTheme(t, mListThemeAds.get(
									mLoadingListThemeAds).getID(), orderSubThemeAds);
							orderSubThemeAds++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mLoadingListSubThemeAds = -1;
						loadNextSubThemeAds();
					}
				};
				break;

			// mListAds is replaced by each sub-theme's reply, which is why its cursor restarts at
			// -1 here before the images of the first ad are requested.
			case GET_ADS_LIST:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						mListAds = AnnonceoWSControl.pareAdsList(params[0]);
						mTAAds.clear(mListSubThemeAds.get(
								mLoadingListSubThemeAds).getID());
						int orderAds = 0;
						for (AdsItem item : mListAds) {
							mTAAds.add(item, mListSubThemeAds.get(
									mLoadingListSubThemeAds).getID(), orderAds);
							orderAds++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mLoadingListAds = -1;
						loadNextAds();
					}
				};
				break;

			// Images replace those of the ad at mLoadingListAds.
			case GET_ADS_IMAGES:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						List<AdsImage> images = AnnonceoWSControl
								.parseImage(params[0]);
						AdsItem curItem = mListAds.get(mLoadingListAds);
						mTAImageAds.clear(curItem.getId());
						for (AdsImage img : images) {
							mTAImageAds.add(img, curItem.getId());
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						loadNextAds();
					}
				};
				break;

			case GET_ALERT_SETTINGS:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<AlertSetting> settingss = GetAlertDeviceWSControl
								.parseAlertSettings(params[0]);
						// A null parse result leaves the stored alerts untouched, while a list,
						// even an empty one, replaces them.
						if (settingss != null) {
							mTAAlert.clearAlerts();
							for (int i = 0; i < settingss.size(); i++) {
								mTAAlert.addAlert(settingss.get(i), i);
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Unlike the other areas, the alert version is saved even when it is 0,
						// and checkToFinishUpdateAll is not called.
						if (!mUpdating.containsKey(UpdateType.UPDATE_ALERT)) return;
						UpdateBean uBean = mUpdating.get(UpdateType.UPDATE_ALERT);
						mSessionManager.setAlertVersion(uBean.version);
						mUpdating.remove(UpdateType.UPDATE_ALERT);
						Log.i(TAG, "Finish Update Alert");
					}
				};
				break;

			case GET_LANGUAGE:
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... params) {
						ArrayList<Language> languages = mWSGetLanguage
								.parseAlertSettings(params[0]);
						// The same null rule as the alerts applies: only a non-null list replaces
						// the stored languages.
						if (languages != null) {
							mTALanguage.clearLanguages();
							for (int i = 0; i < languages.size(); i++) {
								Language lang = languages.get(i);
								mTALanguage.addLanguage(lang, i);
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mUpdateAll.remove(UpdateType.UPDATE_SETTINGS);
						Log.i(TAG, "Finish Update Setting");
						checkToFinishUpdateAll();
					}
				};
				break;
			// The itinerary list is replaced and kept in mListItinary for the per-itinerary places
			// replies.
			case GET_ITINARY: {
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... strings) {
						mListItinary = ItinaryWSControl.parseItinaryList(strings[0]);
						ItinaryTableAdapter.getInstance(getApplicationContext()).clear();
						for (Itinary item : mListItinary) {
							ItinaryTableAdapter.getInstance(getApplicationContext()).add(item);
						}
						return null;
					}

						@Override
						protected void onPostExecute(Void aVoid) {
							mLoadingItinary = -1;
							loadNextItinary();
						}
					};
				}
			break;
			case GET_ITINARY_PLACES: {
				_tk = new AsyncTask<String, Void, Void>() {
					@Override
					protected Void doInBackground(String... strings) {
						List<Place> places = GetPlaceWSControl.parsePlaces(strings[0]);
						// Places are stored for the itinerary at mLoadingItinary with orders
						// starting at 1, so three places get orders 1, 2 and 3.
						Itinary curItinaryItem = mListItinary.get(mLoadingItinary);
						ItinaryPlacesTableAdapter.getInstance(getApplicationContext()).clearPlace(curItinaryItem.getId());
						int order = 1;
						for (Place item : places) {
							ItinaryPlacesTableAdapter.getInstance(getApplicationContext()).addPlace(item, order, curItinaryItem.getId());
							order++;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						loadNextItinary();
					}
			};
			}
			break;

		}
		// executeOnExecutor is available only from Honeycomb on. There the task runs on the shared
		// pool, where tasks from different areas may run side by side; on older systems execute
		// uses AsyncTask's own scheduling.
		if (_tk != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& mExecutor != null) {
				_tk.executeOnExecutor(mExecutor, result);
			} else {
				_tk.execute(result);
			}
		}
	}

	/**
	 * Binding is not offered; callers reach the service only through broadcasts.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Advances the itinerary cursor and asks for that itinerary's places or, past the end, saves
	 * the version and ends the area. Example: with two itineraries the cursor goes from -1 to 0,
	 * then 1, and at 2 the area ends.
	 */
	private void loadNextItinary() {
		mLoadingItinary = mLoadingItinary + 1;
		if (mLoadingItinary < mListItinary.size()) {
			mWSGetItinaryPlaces.getItinaryPlace(mSessionManager.getAppCode(), mSessionManager.getLanguage("fr"), mListItinary.get(mLoadingItinary).getId());
		} else {
			// Returns quietly when a reload or an error has already removed the mark.
			if (!mUpdating.containsKey(UpdateType.UPDATE_ITINARY)) return;
			Log.i(TAG, "Finish Update Itinary");
			if (mUpdating.get(UpdateType.UPDATE_ITINARY).version > 0) {
				mSessionManager.setItinaryVersion(mUpdating.get(UpdateType.UPDATE_ITINARY).version);
			}
			mUpdating.remove(UpdateType.UPDATE_ITINARY);
			if (isUpdateAll) {
				checkToFinishUpdateAll();
			}
		}
	}

	/**
	 * Advances the category cursor and asks for that category's events or, past the end, ends the
	 * event area. Example: with three categories, requests go out for indexes 0, 1 and 2, and the
	 * fourth call finishes.
	 */
	private void loadNextEventCategory() {
		mLoadingEventCate = mLoadingEventCate + 1;
		if (mLoadingEventCate < mListEventCate.size()) {
			mWSGetEvents.getEvents(Long.parseLong(mArticleID), mListEventCate.get(mLoadingEventCate).getId(),
					"fr", mSessionManager
							.getLanguage("fr"));
		} else {
			if (!mUpdating.containsKey(UpdateType.UPDATE_EVENT)) return;
			Log.i(TAG, "Finish Update Event");
			if (mUpdating.get(UpdateType.UPDATE_EVENT).version > 0) {
				mSessionManager.setEventVersion(mUpdating
						.get(UpdateType.UPDATE_EVENT).version);
			}
			mUpdating.remove(UpdateType.UPDATE_EVENT);
			if (isUpdateAll) {
				checkToFinishUpdateAll();
			}
		}
	}

	/**
	 * Outermost step of the ads chain: moves to the next theme and asks for its sub-themes, or
	 * ends the ads area once all themes are done. Example: theme 0 with one sub-theme holding two
	 * ads requests images for ads 0 and 1, then the sub-theme cursor reaches 1 and control returns
	 * here for theme 1.
	 */
	private void loadNextThemeAds() {
		this.mLoadingListThemeAds = this.mLoadingListThemeAds + 1;
		if (this.mLoadingListThemeAds < this.mListThemeAds.size()) {
			this.mWSGetAds.getSubThemeList("00000000-0000-0000-0000-000000000000", this.mListThemeAds.get(mLoadingListThemeAds).getID(),
					mSessionManager.getLanguage("fr"), "fr");
		} else {
			if (!this.mUpdating.containsKey(UpdateType.UPDATE_ANNONCEO)) return;
			Log.i(TAG, "Finish Update Announceo");
			if (this.mUpdating.get(UpdateType.UPDATE_ANNONCEO).version > 0) {
				this.mSessionManager.setAnnonceVersion(this.mUpdating.get(UpdateType.UPDATE_ANNONCEO).version);
			}
			this.mUpdating.remove(UpdateType.UPDATE_ANNONCEO);
			if (this.isUpdateAll) {
				this.checkToFinishUpdateAll();
			}
		}
	}

	/**
	 * Middle step: asks for the ads of the next sub-theme or, when the sub-themes of the current
	 * theme are done, returns to the theme level.
	 */
	private void loadNextSubThemeAds() {
		this.mLoadingListSubThemeAds = this.mLoadingListSubThemeAds + 1;
		if (this.mLoadingListSubThemeAds < this.mListSubThemeAds.size()) {
			this.mWSGetAds.getAdsList("00000000-0000-0000-0000-000000000000", this.mListSubThemeAds
					.get(mLoadingListSubThemeAds).getID(), "fr");
		} else
			this.loadNextThemeAds();
	}

	/**
	 * Inner step: asks for the images of the next ad or, when this sub-theme's ads are done,
	 * returns to the sub-theme level.
	 */
	private void loadNextAds() {
		this.mLoadingListAds = this.mLoadingListAds + 1;
		if (this.mLoadingListAds < this.mListAds.size()) {
			this.mWSGetAds.getImages(this.mListAds.get(mLoadingListAds)
					.getId(), "fr");
		} else
			this.loadNextSubThemeAds();
	}

	/**
	 * Asks for the themes of the next category or, past the last one, ends my-apps by removing it
	 * from mUpdateAll, if still present, and checking whether the full refresh is done.
	 */
	private void loadNextThemeCategory() {
		mLoadingThemeCate = mLoadingThemeCate + 1;
		if (mLoadingThemeCate < mListThemeCate.size()) {
			mWSGetThemes.getThemes("00000000-0000-0000-0000-000000000000",
					mListThemeCate.get(mLoadingThemeCate).getID(),
					mSessionManager.getLanguage("fr"));
		} else {
			if (mUpdateAll.contains(UpdateType.UPDATE_MYAPPS)) {
				mUpdateAll.remove(UpdateType.UPDATE_MYAPPS);
				Log.i(TAG, "Finish Update MyApps");
				checkToFinishUpdateAll();
			}
		}
	}

	/**
	 * Asks for the pictures of the next gallery category or, past the end, saves the gallery
	 * version and ends the pictures area if it is still marked.
	 */
	private void loadNextGalleryItem() {
		mLoadingGalleryCate = mLoadingGalleryCate + 1;
		if (mLoadingGalleryCate < mListGalleryCate.size()) {
			mWSGetPictures.getPicturesGallery(mListGalleryCate.get(
							mLoadingGalleryCate).getId(), "fr");
		} else {
			if (mUpdating.containsKey(UpdateType.UPDATE_PICTURES)) {
				if (mUpdating.get(UpdateType.UPDATE_PICTURES).version > 0) {
					mSessionManager.setGalleryVersion(mUpdating
							.get(UpdateType.UPDATE_PICTURES).version);
				}
				mUpdating.remove(UpdateType.UPDATE_PICTURES);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
				Log.i(TAG, "Finish Update Picture");
			}
		}
	}

	/**
	 * Outer step of the store 1 chain. Example: categories [A, B], where A has sub-categories [a1,
	 * a2] and B has none. The sub-categories of A are requested, then items of a1 and a2; the
	 * sub-category cursor passing 2 returns here, the sub-categories of B come back empty and
	 * return here again, and the cursor reaching 2 finishes the slot.
	 */
	private void loadNextStore1Category() {
		mLoadingCategory1 = mLoadingCategory1 + 1;
		if (mLoadingCategory1 < mStoreCategories1.size()) {
			Log.i(TAG, "Updating store1 cat: " + mLoadingCategory1 + " of "
					+ mStoreCategories1.size());
			mWSStore1.getStoreSubCategory(
					mStore1ID,
					mStoreCategories1.get(mLoadingCategory1).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store1");
			// The version is saved and the mark removed only if the slot is still marked, so a run
			// cleared by RELOAD does not record a version.
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE1)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE1).version > 0) {
					mSessionManager.setStoreVersion(1, mUpdating.get(UpdateType.UPDATE_STORE1).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE1);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}
		}
	}

	/**
	 * Inner step: asks for the items of the next sub-category of the current category or, past the
	 * end, moves to the next category.
	 */
	private void loadNextStore1SubCategory() {
		mLoadingSubCategory1 = mLoadingSubCategory1 + 1;
		if (mLoadingSubCategory1 < mStoreSubCategories1.size()) {
			Log.i(TAG, "Updating store1 subcat: " + mLoadingSubCategory1
					+ " of " + mStoreSubCategories1.size());
			mWSStore1.getStoreItems(
					mStore1ID,
					mStoreSubCategories1.get(mLoadingSubCategory1).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore1Category();
		}
	}

	/**
	 * Same outer step for slot 2; its version is saved under store number 2.
	 */
	private void loadNextStore2Category() {
		mLoadingCategory2 = mLoadingCategory2 + 1;
		if (mLoadingCategory2 < mStoreCategories2.size()) {
			Log.i(TAG, "Update store2 cat: " + mLoadingCategory2 + " of "
					+ mStoreCategories2.size());
			mWSStore2.getStoreSubCategory(
					mStore2ID,
					mStoreCategories2.get(mLoadingCategory2).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store2");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE2)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE2).version > 0) {
					mSessionManager.setStoreVersion(2, mUpdating.get(UpdateType.UPDATE_STORE2).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE2);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}

		}
	}

	/**
	 * Same inner step for slot 2.
	 */
	private void loadNextStore2SubCategory() {
		mLoadingSubCategory2 = mLoadingSubCategory2 + 1;
		if (mLoadingSubCategory2 < mStoreSubCategories2.size()) {
			Log.i(TAG, "Updating store2 subcat: " + mLoadingSubCategory2
					+ " of " + mStoreSubCategories2.size());
			mWSStore2.getStoreItems(
					mStore2ID,
					mStoreSubCategories2.get(mLoadingSubCategory2).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore2Category();
		}
	}

	/**
	 * Same outer step for slot 3.
	 */
	private void loadNextStore3Category() {
		mLoadingCategory3 = mLoadingCategory3 + 1;
		if (mLoadingCategory3 < mStoreCategories3.size()) {
			Log.i(TAG, "Updating store3 cat: " + mLoadingCategory3 + " of "
					+ mStoreCategories3.size());
			mWSStore3.getStoreSubCategory(
					mStore3ID,
					mStoreCategories3.get(mLoadingCategory3).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store3");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE3)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE3).version > 0) {
					mSessionManager.setStoreVersion(3, mUpdating.get(UpdateType.UPDATE_STORE3).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE3);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}

		}
	}

	/**
	 * Same inner step for slot 3.
	 */
	private void loadNextStore3SubCategory() {
		mLoadingSubCategory3 = mLoadingSubCategory3 + 1;
		if (mLoadingSubCategory3 < mStoreSubCategories3.size()) {
			Log.i(TAG, "Updating store3 subcat: " + mLoadingSubCategory3
					+ " of " + mStoreSubCategories3.size());
			mWSStore3.getStoreItems(
					mStore3ID,
					mStoreSubCategories3.get(mLoadingSubCategory3).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore3Category();
		}
	}

	/**
	 * Same outer step for slot 4, whose version is saved under store number 4 though its type is
	 * 21.
	 */
	private void loadNextStore4Category() {
		mLoadingCategory4 = mLoadingCategory4 + 1;
		if (mLoadingCategory4 < mStoreCategories4.size()) {
			Log.i(TAG, "Updating store4 cat: " + mLoadingCategory4 + " of "
					+ mStoreCategories4.size());
			mWSStore4.getStoreSubCategory(
					mStore4ID,
					mStoreCategories4.get(mLoadingCategory4).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store4");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE4)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE4).version > 0) {
					mSessionManager.setStoreVersion(4, mUpdating.get(UpdateType.UPDATE_STORE4).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE4);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}

		}
	}

	/**
	 * Same inner step for slot 4.
	 */
	private void loadNextStore4SubCategory() {
		mLoadingSubCategory4 = mLoadingSubCategory4 + 1;
		if (mLoadingSubCategory4 < mStoreSubCategories4.size()) {
			Log.i(TAG, "Updating store4 subcat: " + mLoadingSubCategory4
					+ " of " + mStoreSubCategories4.size());
			mWSStore4.getStoreItems(
					mStore4ID,
					mStoreSubCategories4.get(mLoadingSubCategory4).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore4Category();
		}
	}

	/**
	 * Same outer step for slot 5, version under store number 5.
	 */
	private void loadNextStore5Category() {
		mLoadingCategory5 = mLoadingCategory5 + 1;
		if (mLoadingCategory5 < mStoreCategories5.size()) {
			Log.i(TAG, "Updating store5 cat: " + mLoadingCategory5 + " of "
					+ mStoreCategories5.size());
			mWSStore5.getStoreSubCategory(
					mStore5ID,
					mStoreCategories5.get(mLoadingCategory5).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store5");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE5)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE5).version > 0) {
					mSessionManager.setStoreVersion(5, mUpdating.get(UpdateType.UPDATE_STORE5).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE5);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}

		}
	}

	/**
	 * Same inner step for slot 5.
	 */
	private void loadNextStore5SubCategory() {
		mLoadingSubCategory5 = mLoadingSubCategory5 + 1;
		if (mLoadingSubCategory5 < mStoreSubCategories5.size()) {
			Log.i(TAG, "Updating store5 subcat: " + mLoadingSubCategory5
					+ " of " + mStoreSubCategories5.size());
			mWSStore5.getStoreItems(
					mStore5ID,
					mStoreSubCategories5.get(mLoadingSubCategory5).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore5Category();
		}
	}

	/**
	 * Same outer step for slot 6, version under store number 6.
	 */
	private void loadNextStore6Category() {
		mLoadingCategory6 = mLoadingCategory6 + 1;
		if (mLoadingCategory6 < mStoreCategories6.size()) {
			Log.i(TAG, "Updating store6 cat: " + mLoadingCategory6 + " of "
					+ mStoreCategories6.size());
			mWSStore6.getStoreSubCategory(
					mStore6ID,
					mStoreCategories6.get(mLoadingCategory6).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store6");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE6)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE6).version > 0) {
					mSessionManager.setStoreVersion(6, mUpdating.get(UpdateType.UPDATE_STORE6).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE6);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}

		}
	}

	/**
	 * Same inner step for slot 6.
	 */
	private void loadNextStore6SubCategory() {
		mLoadingSubCategory6 = mLoadingSubCategory6 + 1;
		if (mLoadingSubCategory6 < mStoreSubCategories6.size()) {
			Log.i(TAG, "Updating store6 subcat: " + mLoadingSubCategory6
					+ " of " + mStoreSubCategories6.size());
			mWSStore6.getStoreItems(
					mStore6ID,
					mStoreSubCategories6.get(mLoadingSubCategory6).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore6Category();
		}
	}

	/**
	 * Same outer step for slot 7, version under store number 7.
	 */
	private void loadNextStore7Category() {
		mLoadingCategory7 = mLoadingCategory7 + 1;
		if (mLoadingCategory7 < mStoreCategories7.size()) {
			Log.i(TAG, "Updating store7 cat: " + mLoadingCategory7 + " of "
					+ mStoreCategories7.size());
			mWSStore7.getStoreSubCategory(
					mStore7ID,
					mStoreCategories7.get(mLoadingCategory7).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store7");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE7)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE7).version > 0) {
					mSessionManager.setStoreVersion(7, mUpdating.get(UpdateType.UPDATE_STORE7).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE7);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}

		}
	}

	/**
	 * Same inner step for slot 7.
	 */
	private void loadNextStore7SubCategory() {
		mLoadingSubCategory7 = mLoadingSubCategory7 + 1;
		if (mLoadingSubCategory7 < mStoreSubCategories7.size()) {
			Log.i(TAG, "Updating store7 subcat: " + mLoadingSubCategory7
					+ " of " + mStoreSubCategories7.size());
			mWSStore7.getStoreItems(
					mStore7ID,
					mStoreSubCategories7.get(mLoadingSubCategory7).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore7Category();
		}
	}

	/**
	 * Same outer step for slot 8, version under store number 8.
	 */
	private void loadNextStore8Category() {
		mLoadingCategory8 = mLoadingCategory8 + 1;
		if (mLoadingCategory8 < mStoreCategories8.size()) {
			Log.i(TAG, "Updating store8 cat: " + mLoadingCategory8 + " of "
					+ mStoreCategories8.size());
			mWSStore8.getStoreSubCategory(
					mStore8ID,
					mStoreCategories8.get(mLoadingCategory8).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store8");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE8)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE8).version > 0) {
					mSessionManager.setStoreVersion(8, mUpdating.get(UpdateType.UPDATE_STORE8).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE8);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}

		}
	}

	/**
	 * Same inner step for slot 8.
	 */
	private void loadNextStore8SubCategory() {
		mLoadingSubCategory8 = mLoadingSubCategory8 + 1;
		if (mLoadingSubCategory8 < mStoreSubCategories8.size()) {
			Log.i(TAG, "Updating store8 subcat: " + mLoadingSubCategory8
					+ " of " + mStoreSubCategories8.size());
			mWSStore8.getStoreItems(
					mStore8ID,
					mStoreSubCategories8.get(mLoadingSubCategory8).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore8Category();
		}
	}

	/**
	 * Same outer step for slot 9, version under store number 9.
	 */
	private void loadNextStore9Category() {
		mLoadingCategory9 = mLoadingCategory9 + 1;
		if (mLoadingCategory9 < mStoreCategories9.size()) {
			Log.i(TAG, "Updating store9 cat: " + mLoadingCategory9 + " of "
					+ mStoreCategories9.size());
			mWSStore9.getStoreSubCategory(
					mStore9ID,
					mStoreCategories9.get(mLoadingCategory9).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store9");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE9)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE9).version > 0) {
					mSessionManager.setStoreVersion(9, mUpdating.get(UpdateType.UPDATE_STORE9).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE9);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}

		}
	}

	/**
	 * Same inner step for slot 9.
	 */
	private void loadNextStore9SubCategory() {
		mLoadingSubCategory9 = mLoadingSubCategory9 + 1;
		if (mLoadingSubCategory9 < mStoreSubCategories9.size()) {
			Log.i(TAG, "Updating store9 subcat: " + mLoadingSubCategory9
					+ " of " + mStoreSubCategories9.size());
			mWSStore9.getStoreItems(
					mStore9ID,
					mStoreSubCategories9.get(mLoadingSubCategory9).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore9Category();
		}
	}

	/**
	 * Same outer step for slot 10, version under store number 10.
	 */
	private void loadNextStore10Category() {
		mLoadingCategory10 = mLoadingCategory10 + 1;
		if (mLoadingCategory10 < mStoreCategories10.size()) {
			Log.i(TAG, "Updating store10 cat: " + mLoadingCategory10 + " of "
					+ mStoreCategories10.size());
			mWSStore10.getStoreSubCategory(
					mStore10ID,
					mStoreCategories10.get(mLoadingCategory10).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			Log.i(TAG, "Finish update store10");
			if (mUpdating.containsKey(UpdateType.UPDATE_STORE10)) {
				if (mUpdating.get(UpdateType.UPDATE_STORE10).version > 0) {
					mSessionManager.setStoreVersion(10, mUpdating.get(UpdateType.UPDATE_STORE10).version);
				}
				mUpdating.remove(UpdateType.UPDATE_STORE10);
				if (isUpdateAll) {
					checkToFinishUpdateAll();
				}
			}

		}
	}

	/**
	 * Same inner step for slot 10.
	 */
	private void loadNextStore10SubCategory() {
		mLoadingSubCategory10 = mLoadingSubCategory10 + 1;
		if (mLoadingSubCategory10 < mStoreSubCategories10.size()) {
			Log.i(TAG, "Updating store10 subcat: " + mLoadingSubCategory10
					+ " of " + mStoreSubCategories10.size());
			mWSStore10.getStoreItems(
					mStore10ID,
					mStoreSubCategories10.get(mLoadingSubCategory10).getID(),
					mSessionManager.getLanguage("fr"),
					"fr");
		} else {
			loadNextStore10Category();
		}
	}

	// Id of the first store whose type is 10 or 11, or 0 if there is none.
	private long getStoreId() {
		// Slots are checked from 1 to 10, and a missing type reads as "1", which never matches.
		// Example: MagasinTypeId1=3 and MagasinTypeId2=11 return StoreId2. A non-numeric type or
		// id throws NumberFormatException.
		if (Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId1",
				"1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId1",
						"1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId1",
					"0"));
		} else if (Integer.parseInt(mTAConfigs.getConfig(
				"MagasinTypeId2", "1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId2", "1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId2",
					"0"));
		} else if (Integer.parseInt(mTAConfigs.getConfig(
				"MagasinTypeId3", "1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId3", "1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId3",
					"0"));
		} else if (Integer.parseInt(mTAConfigs.getConfig(
				"MagasinTypeId4", "1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId4", "1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId4",
					"0"));
		} else if (Integer.parseInt(mTAConfigs.getConfig(
				"MagasinTypeId5", "1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId5", "1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId5",
					"0"));
		} else if (Integer.parseInt(mTAConfigs.getConfig(
				"MagasinTypeId6", "1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId6", "1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId6",
					"0"));
		} else if (Integer.parseInt(mTAConfigs.getConfig(
				"MagasinTypeId7", "1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId7", "1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId7",
					"0"));
		} else if (Integer.parseInt(mTAConfigs.getConfig(
				"MagasinTypeId8", "1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId8", "1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId8",
					"0"));
		} else if (Integer.parseInt(mTAConfigs.getConfig(
				"MagasinTypeId9", "1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId9", "1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId9",
					"0"));
		} else if (Integer.parseInt(mTAConfigs.getConfig(
				"MagasinTypeId10", "1")) == 10
				|| Integer.parseInt(mTAConfigs.getConfig(
						"MagasinTypeId10", "1")) == 11) {
			return Long.parseLong(mTAConfigs.getConfig("StoreId10",
					"0"));
		}
		return 0;
	}

	/**
	 * Second half of the configs-first chain, run when the translations arrive. It clears isFail,
	 * reloads flags and ids from the new configs, and sends one ACTION_UPDATE for each main area
	 * whose isShow slot is true. HOME is added only for home types that load something.
	 */
	private void updateMain() {
		isFail = false;
		reloadIsShowParam();
		reloadSomeParam();
		List<Integer> arrUpdateType;
		// Matches arrUpdateType by index: my apps, cart, notify, settings, home. Cart, settings
		// and home are always sent, and the receiver still checks isShowCart for the cart.
		boolean[] isShow = {
				isShowMyApps,
				true,
				isShowNotify,
				true,
				true

		};
		String type_home = mTAConfigs.getConfig("PlaceHomeTypeId");
		// Example: a home type of "SP", or a value not listed, gives four types, so HOME is
		// neither broadcast nor waited for.
		if ("NW".equals(type_home) || "N2".equals(type_home) ||
				"SL".equals(type_home) || "S2".equals(type_home) ||
				"EV".equals(type_home) || "E2".equals(type_home)) {
			int[] arr = {UpdateType.UPDATE_MYAPPS,
					     UpdateType.UPDATE_CART,
					     UpdateType.UPDATE_NOTIFY,
					     UpdateType.UPDATE_SETTINGS,
					     UpdateType.UPDATE_HOME};
			arrUpdateType = Arrays.asList(arr[0], arr[1], arr[2], arr[3], arr[4]);
		}
		else {
			int[] arr = {UpdateType.UPDATE_MYAPPS,
					     UpdateType.UPDATE_CART,
					     UpdateType.UPDATE_NOTIFY,
					     UpdateType.UPDATE_SETTINGS};
			arrUpdateType = Arrays.asList(arr[0], arr[1], arr[2], arr[3]);
		}

		// One intent is reused, with its type overwritten before each send. It carries no version
		// or is_update_all extra, so the receiver reads version 0 and sets isUpdateAll to false.
		Intent intent = new Intent(ACTION_UPDATE);
		for (int i = 0; i < arrUpdateType.size(); i++) {
			if (isShow[i]) {
				intent.putExtra("type", arrUpdateType.get(i));
				sendBroadcast(intent);
			}
		}

		// Sent right after the type broadcasts, without waiting for those areas to finish.
		Intent broastCastIntent = new Intent(ACTION_UPDATE_ALL_COMPLETED);
		sendBroadcast(broastCastIntent);
	}

	/**
	 * Starts a full refresh of every enabled area without fetching the configs again. Flags and
	 * ids are reloaded, all marks are cleared, UPDATE_ALL is marked, and one ACTION_UPDATE is
	 * broadcast for each enabled area.
	 */
	private void updateAll() {
		isFail = false;
		reloadIsShowParam();
		reloadSomeParam();
		mUpdating.clear();
		mUpdateAll.clear();
		// Version 0 means checkToFinishUpdateAll saves no app version when this pass finishes.
		mUpdating.put(UpdateType.UPDATE_ALL, new UpdateBean(UpdateType.UPDATE_ALL, 0));
		// isShow[i] decides whether arrUpdateType[i] is requested
		boolean[] isShow = {
				true,
				isShowAnnonceo,
				isShowCart,
				isShowEvent,
				true, // home
				isShowMyApps,
				isShowMyContact,
				isShowMyContact2,
				isShowMyContact3,
				isShowMyContact4,
				isShowMyContact5,
				isShowMyCoupon,
				isShowMyPlace,
				isShowMyVideo,
				isShowNews,
				isShowNotify,
				isShowPicture,
				true,  // settings
				isShowStore1,
				isShowStore2,
				isShowStore3,
				isShowItinary,
				isShowStore4,
				isShowStore5,
				isShowStore6,
				isShowStore7,
				isShowStore8,
				isShowStore9,
				isShowStore10
		};
		// 29 types, paired by index with isShow, so adding a type means adding its flag at the
		// same position. For example, index 21 pairs UPDATE_ITINARY with isShowItinary.
		int[] arrUpdateType = {
				UpdateType.UPDATE_ALERT,
				UpdateType.UPDATE_ANNONCEO,
				UpdateType.UPDATE_CART,
				UpdateType.UPDATE_EVENT,
				UpdateType.UPDATE_HOME,
				UpdateType.UPDATE_MYAPPS, UpdateType.UPDATE_MYCONTACTS,
				UpdateType.UPDATE_MYCONTACTS2,
				UpdateType.UPDATE_MYCONTACTS3,
				UpdateType.UPDATE_MYCONTACTS4,
				UpdateType.UPDATE_MYCONTACTS5,
				UpdateType.UPDATE_MYCOUPONS,
				UpdateType.UPDATE_MYPLACES,
				UpdateType.UPDATE_MYVIDEOS,
				UpdateType.UPDATE_NEWS,
				UpdateType.UPDATE_NOTIFY,
				UpdateType.UPDATE_PICTURES,
				UpdateType.UPDATE_SETTINGS,
				UpdateType.UPDATE_STORE1,
				UpdateType.UPDATE_STORE2,
				UpdateType.UPDATE_STORE3,
				UpdateType.UPDATE_ITINARY,
				UpdateType.UPDATE_STORE4,
				UpdateType.UPDATE_STORE5,
				UpdateType.UPDATE_STORE6,
				UpdateType.UPDATE_STORE7,
				UpdateType.UPDATE_STORE8,
				UpdateType.UPDATE_STORE9,
				UpdateType.UPDATE_STORE10
		};
		// The same single intent is reused as in updateMain, with the same absence of version and
		// is_update_all extras.
		Intent intent = new Intent(ACTION_UPDATE);
		for (int i = 0; i < arrUpdateType.length; i++) {
			if (isShow[i]) {
				// The receiver marks the types it tracks in mUpdateAll when it handles them.
				intent.putExtra("type", arrUpdateType[i]);
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Only mUpdateAll is counted; areas marked in mUpdating do not hold the refresh open. Example:
	 * with HOME and CART outstanding and no failure, HOME finishing leaves CART and nothing
	 * happens, then CART finishing closes the refresh and saves the version if above 0. After a
	 * failure it instead drops UPDATE_ALL and forgets the outstanding areas.
	 */
	private void checkToFinishUpdateAll() {
		if (mUpdating.containsKey(UpdateType.UPDATE_ALL)
				&& mUpdateAll.size() == 0 && !isFail) {
			UpdateBean up = mUpdating.get(UpdateType.UPDATE_ALL);
			if (up.version > 0) {
				mSessionManager.setAppVersion(up.version);
			}
			mUpdating.remove(UpdateType.UPDATE_ALL);
			Log.i(TAG, "Finish Update All");
		} else if (isFail) {
			mUpdating.remove(UpdateType.UPDATE_ALL);
			mUpdateAll.clear();
		}
	}

	/**
	 * Cancels the web-service controls and clears mUpdating. mUpdateAll, isFail, the cursors and
	 * the parent lists keep their values; the cursors are reset when a new parent list arrives.
	 */
	private void cancelAll() {
		if (mWSConfigs != null)
			mWSConfigs.cancel();
		if (mWSGetAds != null)
			mWSGetAds.cancel();
		if (mWSGetContacts != null)
			mWSGetContacts.cancel();
		if (mWSGetContacts2 != null)
			mWSGetContacts2.cancel();
		if (mWSGetContacts3 != null)
			mWSGetContacts3.cancel();
		if (mWSGetContacts4 != null)
			mWSGetContacts4.cancel();
		if (mWSGetContacts5 != null)
			mWSGetContacts5.cancel();
		if (mWSGetCoupons != null)
			mWSGetCoupons.cancel();
		if (mWSGetEventCategories != null)
			mWSGetEventCategories.cancel();
		if (mWSGetEventCategories != null)
			mWSGetEventCategories.cancel();
		if (mWSGetEvents != null)
			mWSGetEvents.cancel();
		if (mWSGetEventsHome != null)
			mWSGetEventsHome.cancel();
		if (mWSGetEventsNewsHome != null)
			mWSGetEventsNewsHome.cancel();
		if (mWSGetLanguage != null)
			mWSGetLanguage.cancel();
		if (mWSGetNews != null)
			mWSGetNews.cancel();
		if (mWSGetNewsHome != null)
			mWSGetNewsHome.cancel();
		if (mWSGetNotify != null)
			mWSGetNotify.cancel();
		if (mWSGetPictures != null)
			mWSGetPictures.cancel();
		if (mWSGetPictures != null)
			mWSGetPictures.cancel();
		if (mWSGetPlaceEvent != null)
			mWSGetPlaceEvent.cancel();
		if (mWSGetPlaces != null)
			mWSGetPlaces.cancel();
		if (mWSGetThemeCates != null)
			mWSGetThemeCates.cancel();
		if (mWSGetThemes != null)
			mWSGetThemes.cancel();
		if (mWSGetVersion != null)
			mWSGetVersion.cancel();
		if (mWSGetVideos != null)
			mWSGetVideos.cancel();
		if (mWSStore1 != null)
			mWSStore1.cancel();
		if (mWSStore2 != null)
			mWSStore2.cancel();
		if (mWSStore3 != null)
			mWSStore3.cancel();
		if (mWSStore4 != null)
			mWSStore4.cancel();
		if (mWSStore5 != null)
			mWSStore5.cancel();
		if (mWSStore6 != null)
			mWSStore6.cancel();
		if (mWSStore7 != null)
			mWSStore7.cancel();
		if (mWSStore8 != null)
			mWSStore8.cancel();
		if (mWSStore9 != null)
			mWSStore9.cancel();
		if (mWSStore10 != null)
			mWSStore10.cancel();
		if (mWSTranslations != null)
			mWSTranslations.cancel();
		if (mWsGetAlertDevice != null)
			mWsGetAlertDevice.cancel();
		if (mWSGetItinary != null)
			mWSGetItinary.cancel();
		if (mWSGetItinaryPlaces != null)
			mWSGetItinaryPlaces.cancel();
		mUpdating.clear();
	}

	/**
	 * In-progress record for one area: its type and the version from the broadcast that started
	 * it. The version is saved to the session on success when above 0, except for alerts, which
	 * save it always.
	 */
	private class UpdateBean {
		int type;
		int version;

		public UpdateBean(int type, int version) {
			super();
			this.type = type;
			this.version = version;
		}
	}

    /**
     * Deletes the disc-cached image file for every config value that contains a slash, so images
     * named in the configs are fetched again. Example: a value such as img/logo.png is looked up
     * in the disc cache and its file removed if present, while values without a slash are skipped.
     */
    private void clearCacheMainData() {
        Map<String, ?> vals = mTAConfigs.getAll();
        Iterator<String> keys = vals.keySet().iterator();
        String key = null;
        while (keys.hasNext()) {
            key = keys.next();
            Object val = vals.get(key);
            // Only string values are checked; instanceof also skips nulls.
            if (val instanceof String && val.toString().contains("/")) {
                File file = ImageLoader.getInstance().getDiscCache().get(val.toString());
                if (file.exists()) {
                    file.delete();
                }
            }
        }

    }
}
