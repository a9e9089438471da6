/*
 * Builds the app's navigation from the static SECTIONS table. initMenu keeps the entries whose
 * visibility config reads "true" or that have none. onMenuSelected maps the chosen id through
 * getSection to a fragment placed by setNewPage, while store slots divert to onStore. Static
 * fields such as isHome, isFav, isCard and the CURRENT_STORE_* values are set here for other
 * screens to read. A broadcast receiver links it to UpdateService: a full update is requested
 * shortly after start, a configs-and-translations completion rebuilds the menu, a finished full
 * pass triggers sendUpdates, and cart and payment broadcasts switch the page.
 */
package com.pribedor.placeapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.incident.RegisterActivity;
import com.pribedor.placeapp.adapters.NavigationMenuAdapter;
import com.pribedor.placeapp.controls.db.StoreCategoriesTableAdapter;
import com.pribedor.placeapp.dialogs.MenuDialog;
import com.pribedor.placeapp.fragments.AdsThemesFragment;
import com.pribedor.placeapp.fragments.BeaconScanFragment;
import com.pribedor.placeapp.fragments.carts.CartsFragment;
import com.pribedor.placeapp.fragments.carts.PaymentFragment;
import com.pribedor.placeapp.fragments.ContactFragment;
import com.pribedor.placeapp.fragments.CouponsFragment;
import com.pribedor.placeapp.fragments.DemoFragment;
import com.pribedor.placeapp.fragments.events.EventCategoriesFragment;
import com.pribedor.placeapp.fragments.events.EventHomeVerticalFragment;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.fragments.events.MapFragment;
import com.pribedor.placeapp.fragments.FacebookFragment;
import com.pribedor.placeapp.fragments.FavoriteFragment2;
import com.pribedor.placeapp.fragments.FormFragment;
import com.pribedor.placeapp.fragments.GalleryCategoryFragment;
import com.pribedor.placeapp.fragments.HomeFragment;
import com.pribedor.placeapp.fragments.HomeTabFragment;
import com.pribedor.placeapp.fragments.ItinaryFragment;
import com.pribedor.placeapp.fragments.MyContacts3Fragment;
import com.pribedor.placeapp.fragments.MyContacts4Fragment;
import com.pribedor.placeapp.fragments.MyContactsFragment;
import com.pribedor.placeapp.fragments.NearMeFragment;
import com.pribedor.placeapp.fragments.NewsFragment;
import com.pribedor.placeapp.fragments.NewsHomeVerticalFragment;
import com.pribedor.placeapp.fragments.PlaceGroupsFragment;
import com.pribedor.placeapp.fragments.PlanningFragment;
import com.pribedor.placeapp.fragments.PostCardFragment;
import com.pribedor.placeapp.fragments.profiles.DashboardFragment;
import com.pribedor.placeapp.fragments.profiles.NotConnectFragment;
import com.pribedor.placeapp.fragments.profiles.ProfileLoyaltyFragment;
import com.pribedor.placeapp.fragments.profiles.ProfileMembershipFragment;
import com.pribedor.placeapp.fragments.QRCodeFragment;
import com.pribedor.placeapp.fragments.RSS1Fragment;
import com.pribedor.placeapp.fragments.RSS1VerticalFragment;
import com.pribedor.placeapp.fragments.RSS2Fragment;
import com.pribedor.placeapp.fragments.RSS2VerticalFragment;
import com.pribedor.placeapp.fragments.RSS3Fragment;
import com.pribedor.placeapp.fragments.RSS3VerticalFragment;
import com.pribedor.placeapp.fragments.RSS4Fragment;
import com.pribedor.placeapp.fragments.RSS4VerticalFragment;
import com.pribedor.placeapp.fragments.RSS5Fragment;
import com.pribedor.placeapp.fragments.RSS6Fragment;
import com.pribedor.placeapp.fragments.RSS7Fragment;
import com.pribedor.placeapp.fragments.RSS8Fragment;
import com.pribedor.placeapp.fragments.RSS9Fragment;
import com.pribedor.placeapp.fragments.ScanContactFragment;
import com.pribedor.placeapp.fragments.SearchFragment;
import com.pribedor.placeapp.fragments.SettingFragment;
import com.pribedor.placeapp.fragments.SiteFragment;
import com.pribedor.placeapp.fragments.SliderFragment;
import com.pribedor.placeapp.fragments.SliderVerticalFragment;
import com.pribedor.placeapp.fragments.stores.StoreCategoryFragment;
import com.pribedor.placeapp.fragments.stores.StoreItemFragment;
import com.pribedor.placeapp.fragments.stores.StoreSubCategoryFragment;
import com.pribedor.placeapp.fragments.stores.StoreUnlockFragment;
import com.pribedor.placeapp.fragments.SurveyFragment;
import com.pribedor.placeapp.fragments.themes.ThemeCategoriesFragment;
import com.pribedor.placeapp.fragments.themes.ThemesFragment;
import com.pribedor.placeapp.fragments.TwitterFragment;
import com.pribedor.placeapp.fragments.valeo.ValeoFragment;
import com.pribedor.placeapp.fragments.valeo.ValeoLoginFragment;
import com.pribedor.placeapp.fragments.VideosFragment;
import com.pribedor.placeapp.objects.HomeTabItem;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.services.RegisterDeviceService;
import com.pribedor.placeapp.services.UpdateService;
import com.pribedor.placeapp.services.UpdateService.UpdateType;
import com.pribedor.placeapp.utils.CRMClientConfigsHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.views.ASlidingPaneLayout;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Main shell: a side menu (or the popup MenuDialog) of the sections the configs switch on, each
 * shown in frame_main. It also starts the sync and registration services and asks UpdateService
 * for the data whose stored version is older than "PlaceMainVersion".
 */
public class DashboardFragmentActivity extends BaseFragmentActivity implements MenuDialog.Delegate {

	/**
	 * isHome and isFav are set on each shown section and cleared by search. isCard is true when
	 * Utils.isShowCart returns non-zero for the store being opened.
	 */
	public static boolean isCard, isHome, isFav;
	/**
	 * Set in getSection and onStore. The type id and view type come from the slot whose
	 * "StoreId<n>" matches CURRENT_STORE_ID.
	 */
	public static int CURRENT_STORE_ID, CURRENT_MAGASIN_TYPE_ID;
	public static String CURRENT_STORE_VIEW_TYPE;

	public int mCurrentStoreLevel;
	/**
	 * Title of the home entry, refreshed by each initMenu so it follows config and translation
	 * changes.
	 */
	public String homeTitle;
	/**
	 * Receives Facebook activity results forwarded from onActivityResult; it must exist before any
	 * result arrives.
	 */
	public CallbackManager callbackManager;

	/**
	 * Actions of the broadcasts that open the cart and payment screens; both are matched in
	 * mReceiver.
	 */
	private static final String ACTION_VIEW_CARTS = "com.pribedor.placeapp.viewCards";
	private static final String ACTION_PAYMENT = "com.pribedor.placeapp.payment";
	/**
	 * Menu order; per section id: visibility config (null = always shown), title config, title
	 * translation; getSection gives each its screen (stores 1-3 and 48-54 through onStore). The
	 * search box opens the search screen (onSearch).
	 */
	private static final Map<Integer, String[]> SECTIONS = new LinkedHashMap<>();

	/**
	 * Stores the three keys per id. As a LinkedHashMap, insertion order is menu order, and a
	 * repeated id keeps its first position but takes the new keys.
	 */
	private static void section(int id, String show, String tab, String translation) {
		SECTIONS.put(id, new String[]{show, tab, translation});
	}

	static {
		section(MenuItem.HOME, null, "TabHome", "menu_home");
		// Home tabs 1..5 take consecutive ids from HOME1; for example n=3 gives HOME1+2 with show
		// key "PlaceIsHome3" and tab key "TabHome3".
		for (int n = 1; n <= 5; n++)
			section(MenuItem.HOME1 + n - 1, "PlaceIsHome" + n, "TabHome" + n, "menu_home");
		section(MenuItem.LOCATION, "PlaceIsShowMap", "TabMap", "menu_map");
		section(MenuItem.COUPON, "PlaceIsShowCoupon", "TabCoupon", "menu_discount_coupon");
		section(MenuItem.GALLERY, "PlaceIsGallery", "TabGallery", "menu_galery");
		section(MenuItem.POSTCARD, "PlaceIsPostCard", "TabPostCard", "menu_postcard");
		section(MenuItem.CART, "PlaceIsMCom", "TabCart", "menu_cart");
		// Slot 1 has unsuffixed keys: n=1 gives "PlaceIsShowMag" and "TabStore", n=2 gives
		// "PlaceIsShowMag2" and "TabStore2"; ids come from store(n).
		for (int n = 1; n <= 10; n++)
			section(store(n), "PlaceIsShowMag" + (n == 1 ? "" : n), "TabStore" + (n == 1 ? "" : n), "menu_store_default");
		section(MenuItem.ANNONCE, "PlaceIsShowAnnonce", "TabAnnonce", "menu_ads");
		section(MenuItem.PROFILE, "PlaceIsProfile", "TabProfile", "menu_profile");
		section(MenuItem.FIDELITY, "PlaceProgFidelity", "TabFidelity", "menu_loyalty");
		section(MenuItem.MEMBER_SHIP, "PlaceProgMember", "TabMember", "menu_membership");
		section(MenuItem.CONTACT, "PlaceIsShowContact", "TabContact", "menu_contact");
		section(MenuItem.MY_CONTACT, "PlaceIsMyContact", "TabMyContact", "menu_mycontact");
		section(MenuItem.MY_CONTACT_3, "PlaceIsMyContact3", "TabMyContact3", "menu_mycontact");
		section(MenuItem.MY_CONTACT_4, "PlaceIsMyContact4", "TabMyContact4", "menu_mycontact");
		for (int n = 1; n <= 3; n++)
			section(MenuItem.NEAR_ME1 + n - 1, "PlaceIsNearMe" + n, "TabNearMe" + n, "menu_nearme");
		for (int n = 1; n <= 3; n++)
			section(MenuItem.RSS1 + n - 1, "PlaceIsRss" + n, "TabRss" + n, "menu_rss");
		section(MenuItem.EVENT, "PlaceIsShowEvent", "TabEvent", "menu_event");
		section(MenuItem.NEWS, "PlaceIsShowNews", "TabNews", "menu_news");
		section(MenuItem.PLACE, "PlaceIsShowPlace", "TabPlace", "menu_place");
		section(MenuItem.VIDEO, "PlaceIsShowVideo", "TabVideo", "menu_video");
		section(MenuItem.ITINARY, "PlaceIsItinary", "TabItinary", "menu_itinary");
		section(MenuItem.FAVOURITE, "PlaceIsFavoris", "TabFavoris", "menu_favorite");
		// Twenty site entries, with ids from site(n); for example n=4 gives SITE4 and key
		// "PlaceIsSite4".
		for (int n = 1; n <= 20; n++)
			section(site(n), "PlaceIsSite" + n, "TabSite" + n, "menu_site");
		section(MenuItem.YOUTUBE, "PlaceIsYoutube", "TabYoutube", "menu_yt");
		section(MenuItem.THEME, "PlaceIsShowTheme", "TabChoose", "menu_choose");
		section(MenuItem.PLANNING, "PlaceIsPlanning", "TabPlanning", "menu_planning");
		section(MenuItem.QRCODE, "PlaceIsQRReader", "TabQRReader", "menu_qrreader");
		section(MenuItem.BAR_CODE, "PlaceIsBarCode", "TabBarCode", "menu_barcode");
		section(MenuItem.SCAN_CONTACT, "PlaceIsScanContact", "TabScanContact", "menu_scancontact");
		section(MenuItem.RFID, "PlaceIsRFReader", "TabRFReader", "menu_rfidreader");
		section(MenuItem.IBEACON, "PlaceIsBeacon", "TabBeacon", "menu_beacon");
		section(MenuItem.DEMO, "PlaceIsDemo", "TabDemo", "menu_demo");
		section(MenuItem.FACEBOOK, "PlaceIsFacebook", "TabFacebook", "menu_fb");
		section(MenuItem.TWITTER, "PlaceIsTwitter", "TabTwitter", "menu_tw");
		section(MenuItem.SPECIFIC, "PlaceIsSpecific", "TabSpecific", "menu_specific");
		section(MenuItem.INCIDENT, "PlaceIsIncident", "TabIncident", "menu_incident");
		section(MenuItem.MAINTENANCE, "PlaceIsMaintenance", "TabMaintenance", "menu_maintenance");
		section(MenuItem.QUESTION, "PlaceIsSurvey", "TabSurvey", "menu_survey");
		section(MenuItem.FORM, "PlaceIsForm", "TabForm", "menu_form");
		section(MenuItem.INTRANET, "PlaceIsIntranet", "TabIntranet", "menu_intranet");
		section(MenuItem.INVENTORY, "PlaceIsInventory", "TabInventory", "menu_inventory");
		section(MenuItem.TOURNEES, "PlaceIsTournees", "TabTournees", "menu_tournees");
		section(MenuItem.CRM, "PlaceIsCRM", "TabCRM", "menu_crm");
		section(MenuItem.CRM_CLIENT, "PlaceIsCRMClient", "TabCRMClient", "menu_crm_client");
		// Settings has a null visibility key, so it is always listed, like Home.
		section(MenuItem.SETTINGS, null, "TabSetting", "menu_setting");
	}

	private ASlidingPaneLayout mSlidingLayout;
	private ListView mListMenu;
	private EditText mEdtSearch;
	private NavigationMenuAdapter mAdapter;
	/**
	 * The visible menu, rebuilt in place by initMenu; the adapter and MenuDialog are given this
	 * same list object.
	 */
	private ArrayList<MenuItem> mMenuItems = new ArrayList<>();
	/**
	 * Last section shown in frame_main. RFID and INCIDENT open activities and never become
	 * current; search leaves it unchanged.
	 */
	private MenuItem mCurrentItem;

	/** Menu id of STORE n (1..10): STORE..STORE3 are 1..3, STORE4..STORE10 are 48..54. */
	private static int store(int n) {
		// Example: n=2 gives STORE+1, and n=5 gives STORE4+1.
		return n <= 3 ? MenuItem.STORE + n - 1 : MenuItem.STORE4 + n - 4;
	}

	/** Menu id of SITE n (1..20): SITE..SITE3 are 12..14, SITE4..SITE20 are 55..71. */
	private static int site(int n) {
		// Example: n=3 gives SITE+2, and n=20 gives SITE4+16.
		return n <= 3 ? MenuItem.SITE + n - 1 : MenuItem.SITE4 + n - 4;
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_dashboard;
	}

	@Override
	protected void initComponents() {
		callbackManager = CallbackManager.Factory.create();
		mSlidingLayout = (ASlidingPaneLayout) findViewById(R.id.sliding_layout);
		mListMenu = (ListView) findViewById(R.id.lstv_menu);
		mEdtSearch = (EditText) findViewById(R.id.edt_search);
		mEdtSearch.setHint(mTATranslations.getTranslation("search", "Search").getValue());
		// 0 means no nav colour is configured, so the menu keeps its layout background.
		if (mColorNav != 0)
			findViewById(R.id.layout_slide_menu).setBackgroundColor(mColorNav);
		showNavBtnLeft(mTAConfigs.getConfig("PlaceTabLogo"), R.drawable.ic_three_line, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNavigation(v);
			}
		});
		// The menu and its adapter must exist before onMenuSelected below, which calls
		// mAdapter.setCurrentItem.
		initMenu();

		// UpdateService starts on every creation; RegisterDeviceService starts only while the
		// session is unregistered.
		startService(new Intent(this, UpdateService.class));
		if (!mSessionManager.isRegistered())
			startService(new Intent(this, RegisterDeviceService.class));
		// UpdateService registers its receiver in its own onCreate, which runs after this
		// activity has started: the first requests wait for it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// With a stored version of -1, sendUpdate's check passes for any PlaceMainVersion
				// of 0 or more, including the default 0.
				sendUpdate(UpdateType.UPDATE_ALL, -1); // always: fresh configs and translations
			}
		}, 1000);

		// Home has a null visibility key, so findItem finds the listed item rather than building a
		// new one.
		if (getSupportFragmentManager().findFragmentById(R.id.frame_main) == null) // else restored
			onMenuSelected(findItem(MenuItem.HOME));
	}

	@Override
	protected void addListener() {
		mListMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMenuSelected(mAdapter.getItem(position));
			}
		});
		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL covers the Enter key; any other action returns false and gets the
				// default handling.
				if (actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_SEARCH)
					return false;
				onSearch(mEdtSearch.getText().toString().trim());
				return true;
			}
		});
		IntentFilter filter = new IntentFilter(ACTION_VIEW_CARTS);
		filter.addAction(ACTION_PAYMENT);
		filter.addAction(UpdateService.ACTION_UPDATE_ALL_COMPLETED);
		filter.addAction(UpdateService.ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE);
		// From API 33 (TIRAMISU) a runtime receiver must say whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_VIEW_CARTS.equals(intent.getAction())) {
				showCarts();
			} else if (ACTION_PAYMENT.equals(intent.getAction())) {
				showPayment(intent); // the order of the cart screen, paid or not: its confirmation
			} else if (UpdateService.ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE.equals(intent.getAction())) {
				initMenu(); // new configs and translations
			} else if (!intent.hasExtra("start")) {
				sendUpdates(); // the whole pass is done: the data of a newer "PlaceMainVersion" is asked for
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in addListener.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super hands results to the fragments (profile, payment) and to the share dialog.
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// An open side pane takes the back press before the fragment stack or the activity.
		if (mSlidingLayout.isOpen())
			mSlidingLayout.closePane();
		else
			super.onBackPressed();
	}

	// ---------------- Sync ----------------

	private int getMainVersion() {
		try {
			// A missing config reads as "0" and non-numeric text also returns 0. Either way, any
			// sendUpdate with a stored version of 0 or more sends nothing.
			return Integer.parseInt(mTAConfigs.getConfig("PlaceMainVersion", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Asks for each data type whose stored version is older than PlaceMainVersion. */
	private void sendUpdates() {
		// Slots 1..3 pass n itself as the type, and slots 4..10 count from UPDATE_STORE4: n=6
		// gives UPDATE_STORE4+2. Each slot compares its own getStoreVersion(n).
		for (int n = 1; n <= 10; n++)
			sendUpdate(n <= 3 ? n : UpdateType.UPDATE_STORE4 + n - 4, mSessionManager.getStoreVersion(n));
		// Pairs of {update type, stored version}, sent in this order after the store slots.
		int[][] types = {{UpdateType.UPDATE_EVENT, mSessionManager.getEventVersion()},
				{UpdateType.UPDATE_NEWS, mSessionManager.getNewVersion()},
				{UpdateType.UPDATE_PICTURES, mSessionManager.getGalleryVersion()},
				{UpdateType.UPDATE_MYCONTACTS, mSessionManager.getMyContactVersion()},
				{UpdateType.UPDATE_MYCONTACTS2, mSessionManager.getMyContact2Version()},
				{UpdateType.UPDATE_MYCONTACTS3, mSessionManager.getMyContact3Version()},
				{UpdateType.UPDATE_MYCONTACTS4, mSessionManager.getMyContact4Version()},
				{UpdateType.UPDATE_MYCONTACTS5, mSessionManager.getMyContact5Version()},
				{UpdateType.UPDATE_MYVIDEOS, mSessionManager.getVideoVersion()},
				{UpdateType.UPDATE_MYPLACES, mSessionManager.getPlaceVersion()},
				{UpdateType.UPDATE_MYCOUPONS, mSessionManager.getCouponVersion()},
				{UpdateType.UPDATE_ANNONCEO, mSessionManager.getAnnonceVersion()},
				{UpdateType.UPDATE_ALERT, mSessionManager.getAlertVersion()},
				{UpdateType.UPDATE_ITINARY, mSessionManager.getItinaryVersion()}};
		for (int[] t : types)
			sendUpdate(t[0], t[1]);
	}

	/** Sends one UpdateService request, tagged with PlaceMainVersion, when the stored one is older. */
	private void sendUpdate(int type, int storedVersion) {
		int version = getMainVersion();
		// Example: stored 3 with PlaceMainVersion 5 sends a request tagged 5, while stored 5 sends
		// nothing. The request is a broadcast, so it reaches UpdateService only through its
		// receiver.
		if (storedVersion < version) {
			Intent intent = new Intent(UpdateService.ACTION_UPDATE);
			intent.putExtra("type", type);
			intent.putExtra("version", version);
			sendBroadcast(intent);
		}
	}

	// ---------------- Menu ----------------

	private void initMenu() {
		// Filtering happens on each call, so a config change followed by
		// ACTION_UPDATE_CONFIGS_TRANSLATION_COMPLETE shows or hides sections.
		mMenuItems.clear();
		for (Map.Entry<Integer, String[]> s : SECTIONS.entrySet()) {
			// Only the exact string "true" shows an entry; a null key always shows it.
			if (s.getValue()[0] == null || "true".equals(mTAConfigs.getConfig(s.getValue()[0])))
				mMenuItems.add(createItem(s.getKey()));
		}
		homeTitle = createItem(MenuItem.HOME).getTitle();
		// A new adapter also picks up changed colours and alignment.
		mAdapter = new NavigationMenuAdapter(this, mMenuItems);
		mListMenu.setAdapter(mAdapter);
		// The current entry is swapped for the new object with the same id so the highlight
		// follows the rebuilt list. If that section is now hidden, findItem builds a fresh item
		// for it.
		if (mCurrentItem != null) {
			mCurrentItem = findItem(mCurrentItem.getID());
			mAdapter.setCurrentItem(mCurrentItem);
		}
	}

	private MenuItem createItem(int id) {
		String[] s = SECTIONS.get(id);
		// The id must be a key of SECTIONS. The title is the config under the tab key, falling
		// back to the translation, whose key is also its own default text. The icon URL uses the
		// tab key with "Tab" replaced by "TabLogo", so "TabStore2" becomes "TabLogoStore2". Only
		// Home gets the home drawable.
		return new MenuItem(id, id == MenuItem.HOME ? R.drawable.ic_home : R.drawable.ic_launcher, mTAConfigs.getConfig(s[1], mTATranslations.getTranslation(s[2], s[2]).getValue()),
				mTAConfigs.getConfig(s[1].replace("Tab", "TabLogo")));
	}

	private MenuItem findItem(int id) {
		for (MenuItem item : mMenuItems)
			if (item.getID() == id)
				return item;
		// Ids missing from the visible menu still get an item, so hidden sections can be opened by
		// id.
		return createItem(id);
	}

	public int getCurrentMenuId() {
		// Returns -1 until a section has been shown.
		return mCurrentItem == null ? -1 : mCurrentItem.getID();
	}

	/** Fills a home tile's default icon and label from its section id (the MenuItem id as text). */
	public void getLogo(HomeTabItem item) {
		// Non-numeric ids, and ids not in SECTIONS, leave the item untouched.
		try {
			int id = Integer.parseInt(item.getId());
			if (SECTIONS.containsKey(id)) {
				MenuItem m = createItem(id);
				item.setDefaultIcon(new Pair<>(m.getResourceID(), m.getUrl()));
				item.setDefaultLabel(m.getTitle());
			}
		} catch (NumberFormatException e) {
		}
	}

	public void openSection(String sectionId) {
		try {
			int id = Integer.parseInt(sectionId);
			// Unknown or non-numeric ids are ignored; known but hidden sections still open.
			if (SECTIONS.containsKey(id))
				onMenuSelected(findItem(id));
		} catch (NumberFormatException e) {
		}
	}

	public void onNavigation(View v) {
		// When "PlaceAppIsTabPopup" is "true", the menu shows as a dialog over the same list, with
		// this activity as delegate; otherwise the button toggles the side pane.
		if ("true".equals(mTAConfigs.getConfig("PlaceAppIsTabPopup")))
			new MenuDialog(this, mMenuItems, this, mCurrentItem, android.R.style.Theme_Holo_Light_Dialog_NoActionBar).show();
		else if (mSlidingLayout.isOpen())
			mSlidingLayout.closePane();
		else
			mSlidingLayout.openPane();
	}

	public void setChildMove(boolean isChildMove) {
		mSlidingLayout.setChildMove(isChildMove);
	}

	public void setSlidingEnable(boolean enable) {
		mSlidingLayout.setSlidingEnable(enable);
	}

	@Override
	public void onMenuSelected(MenuItem item) {
		mSlidingLayout.closePane();
		hideKeyboard();
		int id = item.getID();
		// These two sections start their own activities and leave the current page, highlight and
		// flags unchanged.
		if (id == MenuItem.RFID || id == MenuItem.INCIDENT) {
			startActivity(new Intent(this, id == MenuItem.RFID ? RFIDReaderActivity.class : RegisterActivity.class));
			return;
		}
		mCurrentItem = item;
		mAdapter.setCurrentItem(item);
		// Both flags are recomputed on every shown section, so they describe only the section now
		// shown.
		isHome = id == MenuItem.HOME;
		isFav = id == MenuItem.FAVOURITE;
		// Right-side nav controls left by the previous section are hidden before the new page is
		// placed.
		hideNavBtnRight();
		hideNavRight2();
		setNavTitle(item.getTitle());
		Fragment fragment = getSection(id);
		// Null means nothing is placed here: store slots place their own page through onStore, and
		// unknown ids or RSS types keep the old page.
		if (fragment != null)
			setNewPage(fragment);
	}

	@Override
	public void onSearch(String query) {
		mSlidingLayout.closePane();
		hideKeyboard();
		// Search replaces the page but not mCurrentItem, so the menu highlight stays on the last
		// section.
		isHome = isFav = false;
		hideNavBtnRight();
		setNavTitle(mTATranslations.getTranslation("search", "Search").getValue());
		SearchFragment search = new SearchFragment();
		Bundle args = new Bundle();
		args.putString("key", query);
		search.setArguments(args);
		setNewPage(search);
	}

	@Override
	public void onSettingsSelected() {
		// Goes through openSection so Settings is highlighted and titled as if tapped in the menu.
		openSection(String.valueOf(MenuItem.SETTINGS));
	}

	private int getInt(String key) {
		try {
			// Uses the same parse rule as getMainVersion: missing or non-numeric configs read as
			// 0.
			return Integer.parseInt(mTAConfigs.getConfig(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------- Sections ----------------

	private Fragment getSection(int id) {
		switch (id) {
			case MenuItem.HOME:
				return getHome();
			case MenuItem.LOCATION:
				return new MapFragment();
			case MenuItem.EVENT:
				return new EventCategoriesFragment();
			case MenuItem.NEWS:
				return new NewsFragment();
			case MenuItem.PLACE:
				return new PlaceGroupsFragment();
			case MenuItem.VIDEO:
				return new VideosFragment();
			case MenuItem.ITINARY:
				return new ItinaryFragment();
			case MenuItem.FAVOURITE: // the merged favourites; isFav hides "add to favourites" on their details
				return new FavoriteFragment2();
			case MenuItem.COUPON:
				return new CouponsFragment();
			case MenuItem.CART:
				return new CartsFragment();
			case MenuItem.GALLERY:
				return new GalleryCategoryFragment();
			case MenuItem.POSTCARD:
				return new PostCardFragment();
			case MenuItem.CONTACT:
				return new ContactFragment();
			case MenuItem.MY_CONTACT:
				return new MyContactsFragment();
			case MenuItem.MY_CONTACT_3:
				return new MyContacts3Fragment();
			case MenuItem.MY_CONTACT_4:
				return new MyContacts4Fragment();
			case MenuItem.YOUTUBE:
				// YouTube is a site page numbered 0, outside the 1..20 numbering of the site
				// sections.
				return getSite(mTAConfigs.getConfig("PlaceAppYT"), 0);
			case MenuItem.THEME:
				return "true".equals(mTAConfigs.getConfig("PlaceAppIsChooseTheme")) ? new ThemeCategoriesFragment() : new ThemesFragment();
			case MenuItem.PLANNING:
				return new PlanningFragment();
			case MenuItem.QRCODE:
			case MenuItem.BAR_CODE:
				QRCodeFragment qr = new QRCodeFragment();
				qr.setScanType(id == MenuItem.QRCODE ? QRCodeFragment.ScanType.QRCODE : QRCodeFragment.ScanType.BAR_CODE);
				return qr;
			case MenuItem.SCAN_CONTACT:
				return new ScanContactFragment();
			case MenuItem.IBEACON:
				return new BeaconScanFragment();
			case MenuItem.DEMO:
				return new DemoFragment();
			case MenuItem.FACEBOOK:
				return new FacebookFragment();
			case MenuItem.TWITTER:
				return new TwitterFragment();
			case MenuItem.SPECIFIC:
				// A null or empty Valeo user id gives the login screen.
				return TextUtils.isEmpty(mSessionManager.getValeoUserId()) ? new ValeoLoginFragment() : new ValeoFragment();
			case MenuItem.SETTINGS:
				return new SettingFragment();
			case MenuItem.QUESTION:
				return new SurveyFragment();
			case MenuItem.FORM:
				return new FormFragment();
			case MenuItem.MAINTENANCE:
				return new com.pribedor.placeapp.fragments.maintenance.LoginFragment();
			case MenuItem.INTRANET:
				return new com.pribedor.placeapp.fragments.intranet.LoginFragment();
			case MenuItem.ANNONCE:
				return new AdsThemesFragment();
			case MenuItem.PROFILE:
			case MenuItem.FIDELITY:
			case MenuItem.MEMBER_SHIP:
				// Profile, loyalty and membership need a logged-in user, meaning an id above 0;
				// otherwise all three show the not-connected screen.
				if (mSessionManager.getUserID() <= 0)
					return new NotConnectFragment();
				return id == MenuItem.PROFILE ? new DashboardFragment() : id == MenuItem.FIDELITY
						? new ProfileLoyaltyFragment() : new ProfileMembershipFragment();
			case MenuItem.INVENTORY: // logged in to Maximo: the counting tabs
				return SharedPreferenceHelper.getInstance(this).getInventoryAuthentication() != null
						? new com.pribedor.placeapp.fragments.inventory.MainFragment() : new com.pribedor.placeapp.fragments.inventory.LoginFragment();
			case MenuItem.TOURNEES:
				return SharedPreferenceHelper.getInstance(this).getTourneeAuthentication() != null
						? new com.pribedor.placeapp.fragments.tournees.MainFragment() : new com.pribedor.placeapp.fragments.tournees.LoginFragment();
			case MenuItem.CRM:
				return SharedPreferenceHelper.getInstance(this).getCRMUserId() == null ? new com.pribedor.placeapp.fragments.crm.LoginFragment()
						: com.pribedor.placeapp.fragments.crm.HomeFragment.newInstance(false);
			case MenuItem.CRM_CLIENT:
				return CRMClientConfigsHelper.getInstance().getUserId() == null ? new com.pribedor.placeapp.fragments.crmclient.LoginFragment()
						: com.pribedor.placeapp.fragments.crmclient.HomeFragment.newInstance(false);
		}
		// Ranges below apply only to ids no case matched. HOME1..HOME5 map to tabs 1..5, so
		// HOME1+2 gives tab 3.
		if (id >= MenuItem.HOME1 && id <= MenuItem.HOME5)
			return HomeTabFragment.newInstance(id - MenuItem.HOME1 + 1);
		if (id >= MenuItem.NEAR_ME1 && id <= MenuItem.NEAR_ME3) {
			NearMeFragment nearMe = new NearMeFragment();
			// Near-me n reads its list id from "NearMeListId<n>", so NEAR_ME1+1 reads
			// "NearMeListId2".
			nearMe.setContactListId(mTAConfigs.getConfig("NearMeListId" + (id - MenuItem.NEAR_ME1 + 1)));
			return nearMe;
		}
		if (id >= MenuItem.RSS1 && id <= MenuItem.RSS3)
			return getRss(id - MenuItem.RSS1 + 1);
		// A store slot sets the shared store values, and onStore places the page itself; null then
		// tells onMenuSelected to place nothing.
		for (int n = 1; n <= 10; n++)
			if (store(n) == id) {
				// Id and level are read by slot number n; onStore later finds n again from
				// CURRENT_STORE_ID.
				CURRENT_STORE_ID = getInt("StoreId" + n);
				mCurrentStoreLevel = getInt("StoreLevel" + n);
				isCard = Utils.isShowCart(this, CURRENT_STORE_ID) != 0;
				onStore();
				return null;
			}
		for (int n = 1; n <= 20; n++)
			if (site(n) == id)
				return getSite(mTAConfigs.getConfig("PlaceAppSiteUrl" + n), n);
		return null;
	}

	/** The home screen picked by "PlaceHomeTypeId": news NW/N2, slider SL/S2, events EV/E2, else the tiles. */
	private Fragment getHome() {
		// An unset config reads as "" and, like any unlisted code, gives the tile home.
		switch (mTAConfigs.getConfig("PlaceHomeTypeId", "")) {
			case "SL":
				return new SliderFragment();
			case "S2":
				return new SliderVerticalFragment();
			case "NW":
				NewsFragment news = new NewsFragment();
				news.setHome(true);
				return news;
			case "N2":
				return new NewsHomeVerticalFragment();
			case "EV":
				EventsFragment events = new EventsFragment();
				events.setHome(true);
				return events;
			case "E2":
				return new EventHomeVerticalFragment();
		}
		return new HomeFragment();
	}

	private Fragment getSite(String url, int number) {
		SiteFragment fragment = new SiteFragment();
		fragment.setUrl(url);
		fragment.setSiteNumber(number);
		return fragment;
	}

	/** RSS section n: feed "PlaceRssUrl<n>" shown by the screen "PlaceRssType<n>" (1..9, 1V..4V). */
	private Fragment getRss(int n) {
		String url = mTAConfigs.getConfig("PlaceRssUrl" + n);
		// An unset or unknown type returns null, and the page does not change.
		switch (mTAConfigs.getConfig("PlaceRssType" + n, "")) {
			case "1": { RSS1Fragment f = new RSS1Fragment(); f.setRss(url); return f; }
			case "2": { RSS2Fragment f = new RSS2Fragment(); f.setRss(url); return f; }
			case "3": { RSS3Fragment f = new RSS3Fragment(); f.setRss(url); return f; }
			case "4": { RSS4Fragment f = new RSS4Fragment(); f.setRss(url); return f; }
			case "5": { RSS5Fragment f = new RSS5Fragment(); f.setRss(url); return f; }
			case "6": { RSS6Fragment f = new RSS6Fragment(); f.setRss(url); return f; }
			case "7": { RSS7Fragment f = new RSS7Fragment(); f.setRss(url); return f; }
			case "8": { RSS8Fragment f = new RSS8Fragment(); f.setRss(url); return f; }
			case "9": { RSS9Fragment f = new RSS9Fragment(); f.setRss(url); return f; }
			case "1V": { RSS1VerticalFragment f = new RSS1VerticalFragment(); f.setRss(url); return f; }
			case "2V": { RSS2VerticalFragment f = new RSS2VerticalFragment(); f.setRss(url); return f; }
			case "3V": { RSS3VerticalFragment f = new RSS3VerticalFragment(); f.setRss(url); return f; }
			case "4V": { RSS4VerticalFragment f = new RSS4VerticalFragment(); f.setRss(url); return f; }
		}
		return null;
	}

	// ---------------- Stores, cart, profile ----------------

	/**
	 * Opens store CURRENT_STORE_ID (slot n of "StoreId<n>"): its unlock page while
	 * "StoreIsLock<n>" is "true" and the slot is not unlocked; else the store's screen by its
	 * level (mCurrentStoreLevel, "StoreLevel<n>"): 1 items, 2 sub-categories, else categories,
	 * of the categories that the sync stored.
	 */
	public void onStore() {
		int n = 1;
		// Takes the first slot 1..10 whose id matches, so with duplicate ids the lowest slot wins.
		// With no match n ends at 11, and the per-slot keys are read with suffix 11.
		while (n <= 10 && getInt("StoreId" + n) != CURRENT_STORE_ID)
			n++;
		CURRENT_MAGASIN_TYPE_ID = getInt("MagasinTypeId" + n);
		CURRENT_STORE_VIEW_TYPE = mTAConfigs.getConfig("StoreViewType" + n);
		// A slot counts as locked only when the config is exactly "true" and the session has not
		// unlocked slot n; the unlock page gets the store id and slot number.
		if ("true".equals(mTAConfigs.getConfig("StoreIsLock" + n)) && !mSessionManager.isUnlockedStore(n)) {
			StoreUnlockFragment unlock = new StoreUnlockFragment();
			unlock.setIdAndType(CURRENT_STORE_ID, n);
			setNewPage(unlock);
			return;
		}
		// Categories come from the local table for this store id and are passed on as read, even
		// when empty.
		ArrayList<StoreCategory> categories = new StoreCategoriesTableAdapter(this).getStoreCategory(CURRENT_STORE_ID);
		if (mCurrentStoreLevel == 1) {
			StoreItemFragment items = new StoreItemFragment();
			items.setLstCategory(categories);
			items.setMode(StoreItemFragment.MODE_LOAD_ALL);
			setNewPage(items);
		} else if (mCurrentStoreLevel == 2) {
			StoreSubCategoryFragment subCategories = new StoreSubCategoryFragment();
			subCategories.setLstStoreCategory(categories);
			subCategories.setMode(StoreSubCategoryFragment.MODE_LOAD_ALL);
			setNewPage(subCategories);
		} else {
			StoreCategoryFragment store = new StoreCategoryFragment();
			store.setLstItem(categories);
			setNewPage(store);
		}
	}

	private void showPayment(Intent intent) {
		PaymentFragment payment = new PaymentFragment();
		// The order extras come from the ACTION_PAYMENT broadcast; missing ones read as null, 0 or
		// false.
		payment.setCartOrderNumber(intent.getStringExtra("order_number"));
		payment.setOrderID(intent.getLongExtra("order_id", 0));
		payment.setPaypalReturn(intent.getStringExtra("payment"));
		payment.setStatus(intent.getBooleanExtra("result", false));
		// Titled as the cart, though mCurrentItem and the menu highlight are not changed.
		setNavTitle(mTATranslations.getTranslation("menu_cart", "Cart").getValue());
		setNewPage(payment);
	}

	public void showCarts() {
		// Goes by section id, so the cart opens even when its menu entry is hidden.
		openSection(String.valueOf(MenuItem.CART));
	}

	public void showProfile() {
		// Places the profile directly, skipping the login check and the menu highlight that
		// getSection and onMenuSelected apply.
		setNewPage(new DashboardFragment());
	}

	public void showMembership() {
		setNewPage(new ProfileMembershipFragment());
	}

	public void showFidelity() {
		setNewPage(new ProfileLoyaltyFragment());
	}

	public void showHome() {
		// Goes through openSection, so the page follows "PlaceHomeTypeId" and isHome is set again.
		openSection(String.valueOf(MenuItem.HOME));
	}
}
