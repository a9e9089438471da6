/*
 * Serves one SQLite database to the rest of the app through an Android ContentProvider, where the
 * last path segment of the request URI names the table, so callers pick a table by appending its
 * name to CONTENT_URI. The inner helper holds the whole schema: it creates every table on first
 * open, and on a version change drops tables by version threshold and then re-runs the creation
 * script, so each dropped table comes back empty with its current columns. Before any query,
 * onCreate tries to copy a prebuilt database file from the app assets when none exists at the
 * expected path. clearAllData empties tables through table adapter classes, resets the sync
 * version counters kept in SessionManager to zero, broadcasts a cancel request and empties the
 * image loader caches.
 */
package com.pribedor.placeapp.controls.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.services.UpdateService.UpdateType;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Insert, query, update and delete all go through the one helper and take the table from the URI's
 * last segment without checking it, so any table name can be used and a name with no table shows
 * up as an SQLite error from the database call.
 */
public class ContentProviderDB extends ContentProvider {

	/**
	 * Set in onCreate; every data method dereferences it, so they depend on onCreate having run
	 * first, which the framework does before it dispatches any call to the provider.
	 */
	private DatabaseHelper mDbHelper;

	/**
	 * Prepended to table names and to nearly every column name. COL_PLACE_CATEGORY_ID and the raw
	 * columns in the form_questions, home_items, home_tab_items and valeo tables do not use it, so
	 * queries on those columns must use the bare names.
	 */
	public static final String PREFIX = "placeapp_pro_";

	/**
	 * Booleans are stored as these text values, for example is_cart defaults to 'false', so
	 * readers compare strings rather than 0 and 1.
	 */
	public static final String KEY_FALSE = "false";
	public static final String KEY_TRUE = "true";

	/**
	 * Forms CONTENT_URI; the content resolver only routes a URI here when this string matches the
	 * authority the provider is registered under.
	 */
	public static final String AUTHORITY = "com.sollatra.cemacsf.database";
	
	 /**
	  * Column constants are shared across tables, and the same name can have different types:
	  * COL_ID is an integer in most tables but text in languages, store_countries, profile_cities,
	  * my_contacts and the form tables. Changing a stored string changes the schema for new
	  * databases only; existing ones keep the old column until an upgrade block drops that table.
	  */
	 public static final String COL_ID = PREFIX + "id";
	    public static final String COL_APP_ID = PREFIX + "app_id";
	    public static final String COL_USER_ID = PREFIX + "user_id";
	    public static final String COL_APP_CODE = PREFIX + "app_code";
	    public static final String COL_VERSION = PREFIX + "version";
	    public static final String COL_TITLE = PREFIX + "title";
	    public static final String COL_DESCRIPTION = PREFIX + "description";
	    public static final String COL_IS_CART = PREFIX + "is_cart";
	    public static final String COL_CART_COUNT = PREFIX + "cart_count";
	    public static final String COL_INVENTORY = PREFIX + "inventory";
	    public static final String COL_URL = PREFIX + "url";
	    public static final String COL_PRICE = PREFIX + "price";
	    public static final String COL_EMAIL = PREFIX + "email";
	    public static final String COL_PHONE = PREFIX + "phone";
	    public static final String COL_ARTICLE_ID = PREFIX + "article_id";
	    public static final String COL_THUMNAIL = PREFIX + "thumnail";
	    public static final String COL_LOCAL_PATH = PREFIX + "local_path";
	    public static final String COL_FILE = PREFIX + "file";
	    public static final String COL_SHIP_FEED = PREFIX + "ship_feed";
	    public static final String COL_VAT = PREFIX + "vat";
	    public static final String COL_SOUND = PREFIX + "sound";
	    public static final String COL_VIDEO = PREFIX + "video";
	    public static final String COL_LOGO = PREFIX + "logo";
	    public static final String COL_SUB_STORE_CATEGORY_ID = PREFIX + "sub_store_categoty_id";
	    public static final String COL_STORE_ID = PREFIX + "store_id";
	    public static final String COL_ORDER = PREFIX + "order";
	    public static final String COL_DISTANCE = PREFIX + "distance";
	    public static final String COL_IS_ACTIVE = PREFIX + "is_active";
	    public static final String COL_IS_REQUIRED = PREFIX + "is_required";
	    public static final String COL_IS_SELECTED = PREFIX + "is_selected";
	    public static final String COL_TEXT = PREFIX + "text";
	    public static final String COL_LATITUDE = PREFIX + "latitude";
	    public static final String COL_LONGITUDE = PREFIX + "longitude";
	    public static final String COL_INTRODUCE = PREFIX + "introduce";
	    public static final String COL_ADDRESS = PREFIX + "address";
	    public static final String COL_PHOTO = PREFIX + "photo";
	    public static final String COL_PLACE_GROUP_ID = PREFIX+"p_group_id";
	    public static final String COL_PLACE_GROUP_TITLE = PREFIX+"p_group_title";
	    public static final String COL_PLACE_GROUP_LOGO = PREFIX+"p_group_logo";
	    /**
	     * Without PREFIX, so the column is literally place_category_id in places, places_favourite
	     * and itinary_places.
	     */
	    public static final String COL_PLACE_CATEGORY_ID = "place_category_id";
	    public static final String COL_DATE = PREFIX + "date";
	    public static final String COL_HOUR = PREFIX + "hour";
	    public static final String COL_DATE_EXPIRE = PREFIX + "date_expire";
	    public static final String COL_QUANTITY = PREFIX + "quantity";
	    public static final String COL_REMAIN = PREFIX + "remain";
	    public static final String COL_SLICE = PREFIX + "slice";
	    public static final String COL_LABEL = PREFIX + "label";
	    public static final String COL_NB = PREFIX + "nb";
	    public static final String COL_POINT = PREFIX + "point";
	    public static final String COL_DURATION = PREFIX + "duration";
	    public static final String COL_MINUTE = PREFIX + "minute";
	    public static final String COL_HOUR_END = PREFIX + "hour_end";
	    public static final String COL_MINUTE_END = PREFIX + "minute_end";
	    public static final String COL_LOCATION = PREFIX+ "location";
	    public static final String COL_STORE_CATEGORY_ID = PREFIX + "store_category_id";
	    public static final String COL_CITY_CP = PREFIX+ "city_cp";
	    public static final String COL_CITY = PREFIX+ "city";
	    public static final String COL_KEY = PREFIX+ "key";
	    public static final String COL_VALUE = PREFIX+ "value";
	    public static final String COL_ADS_ID = PREFIX+ "ads_id";
	    public static final String COL_STATUS = PREFIX+ "status";
	    public static final String COL_TYPE = PREFIX+ "type";
	    public static final String COL_CATEGORY_NAME = PREFIX+ "category_name";
	    public static final String COL_FACEBOOK = PREFIX+ "facebook";
	    public static final String COL_TWITTER = PREFIX+ "twitter";
	    public static final String COL_VISU1 = PREFIX+ "visu1";
	    public static final String COL_VISU2 = PREFIX+ "visu2";
	    public static final String COL_VISU3 = PREFIX+ "visu3";
	    public static final String COL_SUB_THEM_ID = PREFIX+ "sub_theme_id";
	    public static final String COL_THEME_ID = PREFIX+ "theme_id";
	    public static final String COL_THEME_CATEGORY_ID = PREFIX+ "theme_category_id";
	    public static final String COL_CATEGORY_ID = PREFIX+ "category_id";
	    public static final String COL_FORM_ID = PREFIX+ "form_id";
	    public static final String COL_RESPONSE_ID = PREFIX+ "response_id";
	    public static final String COL_QUESTION_ID = PREFIX+ "question_id";
	    public static final String COL_QUESTION_ITEM_ID = PREFIX+ "question_item_id";
	    public static final String COL_SCAN_RESULT = PREFIX+ "scan_result";
	    public static final String COL_CODE = PREFIX+ "code";
	    public static final String COL_QRCODE = PREFIX+ "qr_code";
	    public static final String COL_ZIP = PREFIX+ "zip";
	    public static final String COL_LOCATION_BILLET = PREFIX+ "location_billet";
	    public static final String COL_ADDRESS_TYPE = PREFIX+ "address_type";
	    public static final String COL_PHOTO_URL = PREFIX+ "photo_url";
	    public static final String COL_END_DATE = PREFIX+ "end_date";
	    public static final String COL_START_DATE = PREFIX+ "start_date";
	    public static final String COL_ITEM_ID_PERE = PREFIX+ "itme_id_pere";
	    public static final String COL_CHILD_TYPE = PREFIX+ "child_type";
	    public static final String COL_IS_HOME = PREFIX+ "is_home";
	    public static final String COL_NEWS_TEXT_PUBLISH = PREFIX+ "news_text_publish";
	    public static final String COL_NAME_CONTACT = PREFIX+ "name_contact";
	    public static final String COL_CREATOR_NAME = PREFIX+ "creator_name";
	    public static final String COL_IS_SHOW_CONTACT = PREFIX+ "is_show_contact";
	    public static final String COL_IS_PRINCIPAL = PREFIX+"is_principal";
	    public static final String COL_LOCAL_ID = PREFIX+"local_id";
	    public static final String COL_ECHANGE = PREFIX+ "exchange";
	    public static final String COL_LINKED_ITEM = PREFIX+ "linked_item";
	    public static final String COL_IS_CLIENT = PREFIX+ "is_client";
	    public static final String COL_LOYALTY_ID = PREFIX+ "loyalty_id";
	    public static final String COL_STORE_ITEM_ID = PREFIX+ "store_item_id";
	    public static final String COL_LEVEL = PREFIX+ "level";
	    public static final String COL_TIME = PREFIX+"time";
	    public static final String COL_CONDITION = PREFIX+"condition";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file and calls
	 * onUpgrade with the stored value as oldVersion when it is lower. A schema change in onCreate
	 * needs this raised plus a matching oldVersion block that drops the changed tables, because
	 * CREATE TABLE IF NOT EXISTS leaves an existing table untouched.
	 */
	private static final int DATABASE_VERSION = 55;
	/**
	 * Used both as the database file name under DB_PATH and as the asset name that copyDataBase
	 * reads.
	 */
	private static final String DATABASE_NAME = "PlaceAppDatabase";

	/**
	 * Has no path, so callers add the table as the last segment; for example CONTENT_URI with
	 * placeapp_pro_news appended selects the news table. insert builds its result URIs on this
	 * bare base.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://"+AUTHORITY);

	/**
	 * Left empty because the framework creates the provider itself; all setup happens in onCreate.
	 */
	public ContentProviderDB() {

	}
	
	/**
	 * Resets local content: rows are removed through each table's adapter but the tables
	 * themselves stay, so the schema and the database version are unchanged.
	 */
	public static void clearAllData(Context context){
		
		new StoreCategoriesTableAdapter(context).clearStoreCategory();
		new StoreSubCategoriesTableAdapter(context).clearStoreSubCategory();
		new StoreItemsTableAdapter(context).clearStoreItem();
		new AlertsTableAdapter(context).clearAlerts();
		new LanguagesTableAdapter(context).clearLanguages();
		new PicturesTableAdapter(context).clearPictures();
		new VideosTableAdapter(context).clearVideos();
		new PlacesTableAdapter(context).clearPlace();
		new EventCategoryTableAdapter(context).clearEventCategories();
		new EventsTableAdapter(context).clearEvents();
		new EventsHomeTableAdapter(context).clearEvents();
		new PlaceEventsTableAdapter(context).clearEvents();
		new CouponsTableAdapter(context).clearCoupons();
		new NewsTableAdapter(context).clearNews();
		new ThemeCategoriesTableAdapter(context).clearThemeCategories();
		new ThemesTableAdapter(context).clearThemes();
		// These two helpers and the itinerary adapters are reached through getInstance rather than
		// constructed like the others.
		TranslationsDataHelper.getInstance(context).clear();
		ConfigsDataHelper.getInstance(context).clear();
		new StoreCountriesTableAdapter(context).clearStoreCountries();
		new LoyaltyGiftsTableAdapter(context).clear();
		new LoyaltyProgramTableAdapter(context).clear();
		new ProfileCitiesTableAdapter(context).clear();
		new AnnonceoCitiesTableAdapter(context).clear();
		new AnnonceoThemesTableAdapter(context).clear();
		new AnnonceoSubThemesTableAdapter(context).clear();
		new AdsThemeTableAdapter(context).clear();
		new AdsSubThemesTableAdapter(context).clear();
		new AdsTableAdapter(context).clear();
		new AdsImageTableAdapter(context).clear();
		new GalleryCategoriesTableAdapter(context).clear();
		new MyContactsTableAdapter(context).clear();
		new EventsNewsTableAdapter(context).clear();
		new NotifyThemesTableAdapter(context).clear();
		new FormsTableAdapter(context).clear();
		new EventsFavTableAdapter(context).clearEvents();
		new NewsFavTableAdapter(context).clearNews();
		new StoreItemsFavTableAdapter(context).clearStoreItem();
		new VideosFavTableAdapter(context).clear();
		new CouponsFavTableAdapter(context).clear();
		ItinaryTableAdapter.getInstance(context).clear();
		new HomeItemTableAdapter(context).clear();
		// Home tab items are cleared per tab index, and only indices 1 to 5 are covered here.
		for(int i = 1; i <= 5; i++)
			new HomeTabItemTableAdapter(context).clear(i);
		
		// Every stored version counter is set to 0 alongside the table clears above; store
		// versions are kept per store index, and indices 1 to 10 are reset, the same range that
		// onUpgrade resets.
		SessionManager sm = new SessionManager(context);
		for(int i = 1; i <= 10; i++){
			sm.setStoreVersion(i, 0);
		}
		
		sm.setNewVersion(0);
		sm.setEventVersion(0);
		sm.setCouponVersion(0);
		sm.setAnnonceVersion(0);
		sm.setAppVersion(0);
		sm.setGalleryVersion(0);
    	sm.setHomeScreenVersion(0);
    	sm.setAlertVersion(0);
    	sm.setMyContactVersion(0);
    	sm.setMyContact2Version(0);
    	sm.setMyContact3Version(0);
    	sm.setItinaryVersion(0);
    	// The user id here is reset to null, while the member and manager ids below are reset to
    	// 0L.
    	sm.setValeoUserId(null);
		sm.setIntranetMemberID(0L);
		sm.setIntranetMemberID(0L);
		sm.setMaintenanceManagerID(0L);
		
		sm.setPlaceVersion(0);
		// Clears the registration flag together with the place version.
		sm.setRegister(false);
		
		// Sent only after the tables and counters are cleared; receivers registered for this
		// action string get UpdateType.CANCEL in the type extra.
		Intent broadcastIntent = new Intent("com.sollatra.cemacsf.sevices.UpdateService");
		broadcastIntent.putExtra("type", UpdateType.CANCEL);
		context.sendBroadcast(broadcastIntent);
		
		// Itinerary places are cleared after the broadcast, unlike the other tables.
		ItinaryPlacesTableAdapter.getInstance(context).clearPlace();
		
		// Empties both the in-memory and the on-disk caches of Universal Image Loader, so images
		// load again from their URLs.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	
	}

	/**
	 * Passes where and whereArgs straight to SQLite; a null where removes every row of the table
	 * and the count of removed rows is returned. No change notification is sent here, unlike
	 * insert.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		String _table = getTableName(uri);
		SQLiteDatabase _dataBase = mDbHelper.getWritableDatabase();
		int count = _dataBase.delete(_table, where, whereArgs);
		return count;
	}

	/**
	 * No MIME type is given for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * CONFLICT_REPLACE deletes a row that clashes on a primary key or unique constraint and
	 * inserts the new one, so saving an alert with an existing id overwrites it. Tables without a
	 * key, such as store_categories, just gain another row with the same id.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase mDB = mDbHelper.getWritableDatabase();
		long rowID = mDB.insertWithOnConflict(getTableName(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);

		if (rowID > 0) {
			Uri _uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		// Reached when the insert failed, including when the URI names no existing table.
		throw new SQLException("Failed to add a record into " + uri);
	}

	/**
	 * Builds the helper and makes sure a database file exists before the framework first opens it.
	 * The result of createDataBase is ignored, so if the copy fails the helper's own onCreate
	 * builds an empty schema on first open. On this path existed stays false and that is the value
	 * returned.
	 */
	@Override
	public boolean onCreate() {
		boolean existed = false;
		mDbHelper = new DatabaseHelper(getContext());

		if (mDbHelper != null) {
			mDbHelper.createDataBase();
		} else
			existed = true;
		return existed;
	}

	/**
	 * Group by and having are always null. The cursor is returned as is, so the caller must close
	 * it; no notification URI is set on it, so it does not requery when data changes.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String _table = getTableName(uri);
		SQLiteDatabase dataBase = mDbHelper.getReadableDatabase();
		Cursor c = dataBase.query(_table, projection, selection, selectionArgs, null, null, sortOrder);
		return c;
	}

	/**
	 * Returns the number of rows changed; like delete, it sends no change notification.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		String _table = getTableName(uri);
		SQLiteDatabase dataBase = mDbHelper.getWritableDatabase();
		int count = dataBase.update(_table, values, where, whereArgs);
		return count;
	}

	public String getTableName(Uri uri) {
		String tableName = uri.getLastPathSegment();
		return tableName;
	}

	/**
	 * An inner class, so it reaches the provider's getContext for the database path and assets; it
	 * is built inside the provider's onCreate, by which point the context is already set.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Built from the package name; checkDataBase and copyDataBase both use DB_PATH plus
		 * DATABASE_NAME, which must be the same file this helper opens by DATABASE_NAME.
		 */
		private String DB_PATH = "/data/data/"
				+ getContext().getApplicationContext().getPackageName()
				+ "/databases/";

		/**
		 * Only read in close, which closes it when it is not null before the helper's own close.
		 */
		private SQLiteDatabase dataBase;

		/**
		 * No cursor factory is passed; the name and version constants decide which file is opened
		 * and whether onUpgrade runs.
		 */
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The store tables have no primary key on COL_ID, so insert's replace never applies
			// and rows with the same id build up unless they are deleted first.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"store_categories ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_LOGO+" text, "+COL_STORE_ID+" integer not null, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"store_sub_categories ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_LOGO+" text, "+COL_STORE_CATEGORY_ID+" integer not null, "+COL_STORE_ID+" integer not null, "+COL_IS_PRINCIPAL+" integer default 0, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"store_items ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_DESCRIPTION+" text, "+COL_IS_CART+" text not null default '"+KEY_FALSE+"', "+COL_CART_COUNT+" integer not null default 0, "+COL_INVENTORY+" text, "+COL_URL+" text, "+COL_PRICE+" text, "+COL_SHIP_FEED+" text, "+COL_VAT+" text, "+COL_SOUND+" text, "+COL_VIDEO+" text, "+COL_LOGO+" text, "+COL_FILE+" text, "+COL_SUB_STORE_CATEGORY_ID+" integer not null, "+COL_STORE_ID+" integer not null, "+COL_ORDER+" integer not null)");
			// The three flags are text columns defaulting to KEY_FALSE; distance and order are
			// required.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"alerts ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_DISTANCE+" integer not null, "+COL_IS_ACTIVE+" text not null default '"+KEY_FALSE+"', "+COL_IS_REQUIRED+" text not null default '"+KEY_FALSE+"', "+COL_IS_SELECTED+" text not null default '"+KEY_FALSE+"', "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"languages ("+COL_ID+" text primary key, "+COL_TITLE+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"pictures ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_ARTICLE_ID+" integer not null, "+COL_URL+" text, "+COL_CITY+" text, "+COL_CITY_CP+" text, "+COL_CATEGORY_ID+" integer default 0,"+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"videos ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_ARTICLE_ID+" integer not null, "+COL_VIDEO+" text, "+COL_THUMNAIL+" text, "+COL_LOCAL_PATH+" text, "+COL_ORDER+" integer not null)");
			// COL_ID autoincrements, so each insert without an id gets a new one and rows are
			// never merged by article id.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"places ("+COL_ID+" integer primary key autoincrement, "+COL_ARTICLE_ID+" integer, "+COL_TITLE+" text, "+COL_INTRODUCE+" text, "+COL_LATITUDE+" text, "+COL_LONGITUDE+" text, "+COL_PHONE+" text, "+COL_EMAIL+" text, "+COL_ADDRESS+" text, "+COL_PHOTO+" text, "+COL_PLACE_GROUP_ID+" integer not null, "+COL_PLACE_GROUP_TITLE+" text, "+COL_PLACE_GROUP_LOGO+" text, "+COL_PLACE_CATEGORY_ID+" integer not null, "+COL_VERSION+" integer not null, "+COL_CITY+" text, "+COL_CITY_CP+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"event_category ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_PHOTO+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"events ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_DESCRIPTION+" text, "+COL_CATEGORY_ID+" integer, "+COL_START_DATE+" integer, "+COL_END_DATE+" integer, "+COL_PHOTO+" text, "+COL_PHOTO_URL+" text, "+COL_ADDRESS+" text, "+COL_ADDRESS_TYPE+" integer, "+COL_CITY+" text, "+COL_ZIP+" text, "+COL_LOCATION+" text, "+COL_LOCATION_BILLET+" text, "+COL_LATITUDE+" text, "+COL_LONGITUDE+" text, "+COL_SOUND+" text, "+COL_URL+" text, "+COL_VIDEO+" text, "+COL_HOUR+" integer, "+COL_MINUTE+" integer, "+COL_HOUR_END+" integer, "+COL_MINUTE_END+" integer, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"events_home ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_DESCRIPTION+" text, "+COL_START_DATE+" integer, "+COL_END_DATE+" integer, "+COL_PHOTO+" text, "+COL_PHOTO_URL+" text, "+COL_ADDRESS+" text, "+COL_ADDRESS_TYPE+" integer, "+COL_CITY+" text, "+COL_ZIP+" text, "+COL_LOCATION+" text, "+COL_LOCATION_BILLET+" text, "+COL_LATITUDE+" text, "+COL_LONGITUDE+" text, "+COL_SOUND+" text, "+COL_URL+" text, "+COL_VIDEO+" text, "+COL_HOUR+" integer, "+COL_MINUTE+" integer, "+COL_HOUR_END+" integer, "+COL_MINUTE_END+" integer, "+COL_ORDER+" integer not null)");		
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"place_events ("+COL_ID+" integer primary key, "+COL_ARTICLE_ID+" integer, "+COL_TITLE+" text, "+COL_DESCRIPTION+" text, "+COL_START_DATE+" integer, "+COL_END_DATE+" integer, "+COL_PHOTO+" text, "+COL_PHOTO_URL+" text, "+COL_ADDRESS+" text, "+COL_ADDRESS_TYPE+" integer, "+COL_CITY+" text, "+COL_ZIP+" text, "+COL_LOCATION+" text, "+COL_LOCATION_BILLET+" text, "+COL_LATITUDE+" text, "+COL_LONGITUDE+" text, "+COL_SOUND+" text, "+COL_URL+" text, "+COL_VIDEO+" text, "+COL_ORDER+" integer not null)");		
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"coupons ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_ARTICLE_ID+" integer not null, "+COL_TEXT+" text, "+COL_PHOTO+" text, "+COL_START_DATE+" integer not null, "+COL_END_DATE+" integer not null, "+COL_ORDER+" integer not null)");
			// COL_LOCAL_ID is the autoincrement key and COL_ID is required but not unique, so the
			// same news id can appear in more than one row; news_fav below uses the same layout.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"news ("+COL_LOCAL_ID+" integer primary key autoincrement, "+COL_ID+" integer not null, "+COL_TITLE+" text, "+COL_DATE+" integer, "+COL_IS_HOME+" text not null default '"+KEY_FALSE+"', "+COL_DESCRIPTION+" text, "+COL_URL+" text, "+COL_PHOTO+" text, "+COL_VIDEO+" text, "+COL_NEWS_TEXT_PUBLISH+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"theme_categories ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"themes ("+COL_CODE+" text, "+COL_TITLE+" text, "+COL_LATITUDE+" text, "+COL_LONGITUDE+" text, "+COL_THEME_CATEGORY_ID+" integer, "+COL_ORDER+" integer not null)");
			// The key is the pair of id and store id, so one country id can exist once per store,
			// and replace overwrites a row only when both values match.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"store_countries ("+COL_ID+" text not null, "+COL_TITLE+" text, "+COL_STORE_ID+" integer not null, "+COL_ORDER+" integer not null, primary key ("+COL_ID+", "+COL_STORE_ID+"))");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"profile_cities ("+COL_ID+" text primary key, "+COL_TITLE+" text, "+COL_ORDER+" integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"profile_mcards ("+COL_ID+" integer primary key, "+COL_USER_ID+" integer not null, "+COL_TITLE+" text, "+COL_IS_ACTIVE+" text not null default '"+KEY_FALSE+"', "+COL_QUANTITY+" integer not null, "+COL_REMAIN+" integer not null, "+COL_DATE_EXPIRE+" integer not null, "+COL_CODE+" text, "+COL_QRCODE+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"loyalty_programs ("+COL_ID+" integer primary key, "+COL_APP_ID+" integer not null, "+COL_USER_ID+" integer not null, "+COL_TYPE+" integer, "+COL_DURATION+" integer, "+COL_SLICE+" integer, "+COL_LABEL+" text, "+COL_NB+" integer, "+COL_CONDITION+" text, "+COL_DATE_EXPIRE+" integer not null, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"loyalty_gifts ("+COL_ID+" integer primary key, "+COL_LOYALTY_ID+" integer not null, "+COL_TITLE+" text, "+COL_POINT+" integer, "+COL_LOCATION+" text, "+COL_DESCRIPTION+" text, "+COL_LOGO+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"annonceo_cities ("+COL_ID+" text primary key, "+COL_TITLE+" text, "+COL_ORDER+" integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"annonceo_themes ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"annonceo_sub_themes ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_THEME_ID+" integer not null, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"ads_themes ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_LOGO+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"ads_sub_theme ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_THEME_ID+" integer not null, "+COL_LOGO+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"ads_item ("+COL_ID+" integer, "+COL_TYPE+" text, "+COL_DATE+" integer, "+COL_PRICE+" text, "+COL_TITLE+" text, "+COL_EMAIL+" text, "+COL_PHONE+" text, "+COL_DESCRIPTION+" text, "+COL_VIDEO+" text, "+COL_FILE+" text, "+COL_SOUND+" text, "+COL_CREATOR_NAME+" text, "+COL_PHOTO+" text, "+COL_IS_SHOW_CONTACT+" integer default 0, "+COL_NAME_CONTACT+" text, "+COL_SUB_THEM_ID+" integer not null, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"ads_images ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_PHOTO+" text, "+COL_ADS_ID+" integer not null, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"gallery_categories ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_LOGO+" text, "+COL_ORDER+" integer not null)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"my_contacts ("+COL_ID+" text, "+COL_TITLE+" text, "+COL_NAME_CONTACT+" text, "+COL_ADDRESS+" text, "+COL_PHONE+" text, "+COL_EMAIL+" text,"+COL_URL+" text,"+COL_FACEBOOK+" text,"+COL_TWITTER+" text,"+COL_LATITUDE+" text,"+COL_LONGITUDE+" text,"+COL_CATEGORY_NAME+" text,"+COL_ORDER+" integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"my_contacts_2 ("+COL_ID+" text, "+COL_TITLE+" text, "+COL_NAME_CONTACT+" text, "+COL_ADDRESS+" text, "+COL_PHONE+" text, "+COL_EMAIL+" text,"+COL_URL+" text,"+COL_FACEBOOK+" text,"+COL_TWITTER+" text,"+COL_LATITUDE+" text,"+COL_LONGITUDE+" text,"+COL_CATEGORY_NAME+" text,"+COL_ORDER+" integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"my_contacts_3 ("+COL_ID+" text, "+COL_TITLE+" text, "+COL_NAME_CONTACT+" text, "+COL_ADDRESS+" text, "+COL_PHONE+" text, "+COL_EMAIL+" text,"+COL_URL+" text,"+COL_FACEBOOK+" text,"+COL_TWITTER+" text,"+COL_LATITUDE+" text,"+COL_LONGITUDE+" text,"+COL_CATEGORY_NAME+" text,"+COL_ORDER+" integer)");
			

			// The favourite tables add COL_APP_CODE, so favourites from different app codes share
			// one table.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"fav_store_items ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_DESCRIPTION+" text, "+COL_CART_COUNT+" integer not null default 0, "+COL_INVENTORY+" text, "+COL_URL+" text, "+COL_PRICE+" text, "+COL_SHIP_FEED+" text, "+COL_VAT+" text, "+COL_SOUND+" text, "+COL_VIDEO+" text, "+COL_LOGO+" text, "+COL_FILE+" text, "+COL_SUB_STORE_CATEGORY_ID+" integer not null, "+COL_STORE_ID+" integer not null, "+COL_APP_CODE+" text, "+COL_ORDER+" integer not null)");

			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"events_news_home ("+COL_ID+" text, "+COL_TITLE+" text, "+COL_DESCRIPTION+" text, "+COL_START_DATE+" integer, "+COL_END_DATE+" integer, "+COL_PHOTO+" text, "+COL_HOUR+" integer, "+COL_MINUTE+" integer, "+COL_VIDEO+" text, "+COL_URL+" text, "+COL_TEXT+" text, "+COL_TYPE+" text, "+COL_ORDER+" integer not null)");

			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"notify_themes ("+COL_ID+" text primary key, "+COL_TITLE+" text, "+COL_EMAIL+" text)");

			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"events_fav ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_DESCRIPTION+" text, "+COL_CATEGORY_ID+" integer, "+COL_START_DATE+" integer, "+COL_END_DATE+" integer, "+COL_PHOTO+" text, "+COL_PHOTO_URL+" text, "+COL_ADDRESS+" text, "+COL_ADDRESS_TYPE+" integer, "+COL_CITY+" text, "+COL_ZIP+" text, "+COL_LOCATION+" text, "+COL_LOCATION_BILLET+" text, "+COL_LATITUDE+" text, "+COL_LONGITUDE+" text, "+COL_SOUND+" text, "+COL_URL+" text, "+COL_VIDEO+" text, "+COL_HOUR+" integer, "+COL_MINUTE+" integer, "+COL_HOUR_END+" integer, "+COL_MINUTE_END+" integer, "+COL_APP_CODE+" text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"fav_pictures ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_ARTICLE_ID+" integer not null, "+COL_URL+" text, "+COL_CITY+" text, "+COL_CITY_CP+" text, "+COL_CATEGORY_ID+" integer default 0, "+COL_APP_CODE+" text, "+COL_ORDER+" integer not null)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"news_fav ("+COL_LOCAL_ID+" integer primary key autoincrement, "+COL_ID+" integer not null, "+COL_TITLE+" text, "+COL_DATE+" integer, "+COL_DESCRIPTION+" text, "+COL_URL+" text, "+COL_PHOTO+" text, "+COL_VIDEO+" text, "+COL_NEWS_TEXT_PUBLISH+" text, "+COL_APP_CODE+" text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"places_favourite ("+COL_ARTICLE_ID+" integer, "+COL_TITLE+" text, "+COL_INTRODUCE+" text, "+COL_LATITUDE+" text, "+COL_LONGITUDE+" text, "+COL_PHONE+" text, "+COL_EMAIL+" text, "+COL_ADDRESS+" text, "+COL_PHOTO+" text, "+COL_PLACE_GROUP_ID+" integer not null, "+COL_PLACE_GROUP_TITLE+" text, "+COL_PLACE_GROUP_LOGO+" text, "+COL_PLACE_CATEGORY_ID+" integer not null, "+COL_VERSION+" integer not null, "+COL_CITY+" text, "+COL_CITY_CP+" text, "+COL_APP_CODE+" text)");
			// Keyed on id and app code together: the same coupon id can be saved once for each app
			// code.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"coupons_favourite ("+COL_ID+" integer not null, "+COL_TITLE+" text, "+COL_TEXT+" text, "+COL_PHOTO+" text, "+COL_START_DATE+" integer not null, "+COL_END_DATE+" integer not null, "+COL_APP_CODE+" text, primary key ("+COL_ID+", "+COL_APP_CODE+"))");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"videos_favourite ("+COL_ID+" integer primary key, "+COL_TITLE+" text, "+COL_ARTICLE_ID+" integer not null, "+COL_VIDEO+" text, "+COL_THUMNAIL+" text, "+COL_APP_CODE+" text)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"form ("+COL_ID+" integer, "+COL_TITLE+" text, "+COL_DESCRIPTION+" text, "+COL_LOGO+" text, "+COL_VERSION+" text, "+COL_TYPE+" text)");
			// The last four columns are raw unprefixed names, and COL_ID is a text primary key
			// here rather than an integer.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"form_questions ("+COL_ID+" text  primary key, "+COL_FORM_ID+" integer, "+COL_TITLE+" text, "+COL_DESCRIPTION+" text, "+COL_TYPE+" text,"+COL_CHILD_TYPE+" integer,"+COL_ITEM_ID_PERE+" text,"+COL_QUESTION_ITEM_ID+" text, is_required text, display_type text, next_type text, photo_size integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"form_question_items ("+COL_ID+" text  primary key, "+COL_QUESTION_ID+" text, "+COL_VALUE+" text, "+COL_ITEM_ID_PERE+" text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"form_question_answers ("+COL_ID+" text, "+COL_QUESTION_ID+" text,"+COL_FORM_ID+" integer,"+COL_VALUE+" text)");
			// COL_ID autoincrements; status, exchange and date default to 0 when an insert leaves
			// them out.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"form_save ("+COL_ID+" integer  primary key autoincrement, "+COL_FORM_ID+" integer,"+COL_RESPONSE_ID+" text, "+COL_STATUS+" integer default 0, "+COL_ECHANGE+" integer default 0, "+COL_DATE+" integer default 0, "+COL_SCAN_RESULT+" text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"form_exchanges ("+COL_ID+" text, "+COL_RESPONSE_ID+" text,"+COL_IS_CLIENT+" integer,"+COL_DATE+" integer,"+COL_FILE+" text,"+COL_TEXT+" text)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"group_form ("+COL_ID+" integer  primary key autoincrement, "+COL_FORM_ID+" integer, "+COL_CATEGORY_ID+" text, "+COL_TITLE+" text, "+COL_DATE+" integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"group_form_question_answers ("+COL_ID+" text, "+COL_QUESTION_ID+" text,"+COL_FORM_ID+" integer,"+COL_VALUE+" text)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"maintenance_form ("+COL_ID+" integer  primary key autoincrement, "+COL_FORM_ID+" integer, "+COL_USER_ID+" text, "+COL_TITLE+" text, "+COL_DATE+" integer, "+COL_SCAN_RESULT+" text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"maintenace_form_question_answers ("+COL_ID+" text, "+COL_QUESTION_ID+" text,"+COL_FORM_ID+" integer,"+COL_VALUE+" text)");
			
			// Every column here is unprefixed and the statement is split across two string
			// literals joined with a plus sign; home_tab_items below has the same columns plus
			// home_id.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"home_items (id text, position integer, is_ghost1 integer, is_ghost2 integer, is_text integer, is_color integer,is_logo integer,color1 integer,color2 integer,color3 integer,logo text,label text,url text," +
					"opacity integer,opacity_text integer)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"itinary_places ("+COL_ID+" integer primary key autoincrement, "+COL_ARTICLE_ID+" integer, "+COL_CATEGORY_ID+" integer, "+COL_TITLE+" text, "+COL_INTRODUCE+" text, "+COL_LATITUDE+" text, "+COL_LONGITUDE+" text, "+COL_PHONE+" text, "+COL_EMAIL+" text, "+COL_ADDRESS+" text, "+COL_PHOTO+" text, "+COL_PLACE_GROUP_ID+" integer not null, "+COL_PLACE_GROUP_TITLE+" text, "+COL_PLACE_GROUP_LOGO+" text, "+COL_PLACE_CATEGORY_ID+" integer not null, "+COL_VERSION+" integer not null, "+COL_CITY+" text, "+COL_CITY_CP+" text, "+COL_ORDER+" integer not null)");
			// Keyed on a text id, so a repeat insert with the same id replaces the row.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"itinary (" +
					COL_ID+" text primary key, "+
					COL_TITLE+" text, "+
					COL_DESCRIPTION+" text, "+
					COL_TIME+" text, "+
					COL_LEVEL+" text, "+
					COL_VISU1+" text, "+
					COL_VISU2+" text, "+
					COL_VISU3+" text)");
			
			// Uses raw unprefixed columns. The version 44 upgrade block drops this table, and the
			// onCreate call at the end of onUpgrade recreates it empty.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"valeo (id integer  primary key autoincrement, code text, user_id text, name text, status text, state text, comment text)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"home_tab_items (id text, home_id integer, position integer, is_ghost1 integer, is_ghost2 integer, is_text integer, is_color integer,is_logo integer,color1 integer,color2 integer,color3 integer,logo text,label text,url text," +
					"opacity integer,opacity_text integer)");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"my_contacts_4 ("+COL_ID+" text, "+COL_TITLE+" text, "+COL_NAME_CONTACT+" text, "+COL_ADDRESS+" text, "+COL_PHONE+" text, "+COL_EMAIL+" text,"+COL_URL+" text,"+COL_FACEBOOK+" text,"+COL_TWITTER+" text,"+COL_LATITUDE+" text,"+COL_LONGITUDE+" text,"+COL_CATEGORY_NAME+" text,"+COL_ORDER+" integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"my_contacts_5 ("+COL_ID+" text, "+COL_TITLE+" text, "+COL_NAME_CONTACT+" text, "+COL_ADDRESS+" text, "+COL_PHONE+" text, "+COL_EMAIL+" text,"+COL_URL+" text,"+COL_FACEBOOK+" text,"+COL_TWITTER+" text,"+COL_LATITUDE+" text,"+COL_LONGITUDE+" text,"+COL_CATEGORY_NAME+" text,"+COL_ORDER+" integer)");

			// Three integer columns with no key, so repeated inserts of the same link give
			// duplicate rows.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"store_linked_items ("
					+COL_SUB_THEM_ID+" integer, "
					+COL_STORE_ITEM_ID+" integer, "
					+COL_LINKED_ITEM+" integer)");
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
				// Resets the loaded flag and these version counters together with dropping most
				// content tables, so the stored counters match the emptied tables.
				if (oldVersion < 30) {
					
					SessionManager sm2 = new SessionManager(getContext());
					sm2.setLoaded(false);
					sm2.setAnnonceVersion(0);
					sm2.setAlertVersion(0);
					sm2.setCouponVersion(0);
					sm2.setAppVersion(0);
					sm2.setEventVersion(0);
					sm2.setGalleryVersion(0);
					sm2.setMyContactVersion(0);
					sm2.setNewVersion(0);
					sm2.setPlaceVersion(0);
					
					// Store versions are reset per store index, 1 to 10, the same range
					// clearAllData uses.
					sm2.setStoreVersion(1, 0);
					sm2.setStoreVersion(2, 0);
					sm2.setStoreVersion(3, 0);
					sm2.setStoreVersion(4, 0);
					sm2.setStoreVersion(5, 0);
					sm2.setStoreVersion(6, 0);
					sm2.setStoreVersion(7, 0);
					sm2.setStoreVersion(8, 0);
					sm2.setStoreVersion(9, 0);
					sm2.setStoreVersion(10, 0);
					
					sm2.setVideoVersion(0);

					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"store_categories");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"store_sub_categories");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"store_items");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"alerts");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"languages");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"pictures");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"videos");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"places");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"event_category");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"events");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"events_home");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"place_events");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"coupons");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"news");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"theme_categories");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"themes");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"store_countries");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"profile_cities");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"profile_mcards");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"loyalty_programs");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"loyalty_gifts");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"annonceo_cities");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"annonceo_themes");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"annonceo_sub_themes");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"ads_themes");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"ads_sub_theme");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"ads_item");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"ads_images");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"gallery_categories");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts");
					
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"events_news_home");	
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"notify_themes");	
					
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form");	
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form_questions");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form_question_items");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form_exchanges");
				}
				// Dropping a table that is already gone is harmless because of IF EXISTS; a
				// database at version 29 drops events_home both here and in the block above.
				if (oldVersion < 31) {
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"events_home");
				}
				if(oldVersion < 33){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts");
				}
				if(oldVersion < 38){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts_2");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts_3");
				}
				// Both tables are also in onCreate, so the call at the end finds them present and
				// leaves them.
				if(oldVersion < 39){
					db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"itinary_places ("+COL_ID+" integer primary key autoincrement, "+COL_ARTICLE_ID+" integer, "+COL_CATEGORY_ID+" integer, "+COL_TITLE+" text, "+COL_INTRODUCE+" text, "+COL_LATITUDE+" text, "+COL_LONGITUDE+" text, "+COL_PHONE+" text, "+COL_EMAIL+" text, "+COL_ADDRESS+" text, "+COL_PHOTO+" text, "+COL_PLACE_GROUP_ID+" integer not null, "+COL_PLACE_GROUP_TITLE+" text, "+COL_PLACE_GROUP_LOGO+" text, "+COL_PLACE_CATEGORY_ID+" integer not null, "+COL_VERSION+" integer not null, "+COL_CITY+" text, "+COL_CITY_CP+" text, "+COL_ORDER+" integer not null)");
					db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"itinary (" +
							COL_ID+" text primary key, "+
							COL_TITLE+" text, "+
							COL_DESCRIPTION+" text, "+
							COL_TIME+" text, "+
							COL_LEVEL+" text, "+
							COL_VISU1+" text, "+
							COL_VISU2+" text, "+
							COL_VISU3+" text)");
				}
				// Drops the event tables and resets only the event version counter, then drops the
				// form table.
				if(oldVersion < 42){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"events_fav");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"events_home");					
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"event_category");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"events");
					
					SessionManager sm2 = new SessionManager(getContext());
					sm2.setEventVersion(0);

					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form");
				}
				
				// A database below 43 runs this and the next block too, so the table is created
				// and then dropped, and the final onCreate recreates it empty; a database at
				// exactly 43 only has it dropped.
				if(oldVersion <43){
					db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"valeo (id integer  primary key autoincrement, code text, user_id text, name text, status text, state text, comment text)");
				}	
				if(oldVersion < 44){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"valeo");
				}
				if(oldVersion < 46){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form_questions");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form_question_items");					
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form");
				}
				// This definition lacks the url column, but every database below 47 also runs the
				// blocks for below 51 and 55, which drop home_tab_items again, and versions 47 to
				// 54 hit the 55 block, so every upgrade ends with the onCreate definition
				// including url.
				if(oldVersion < 47){

					db.execSQL("CREATE TABLE IF NOT EXISTS "+PREFIX+"home_tab_items (id text, home_id integer, position integer, is_ghost1 integer, is_ghost2 integer, is_text integer, is_color integer,is_logo integer,color1 integer,color2 integer,color3 integer,logo text,label text," +
							"opacity integer,opacity_text integer)");
				}
				
				if(oldVersion < 48){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form_questions");
				}
				
				if(oldVersion < 50){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"store_sub_categories");
				}
				
				if(oldVersion < 51){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"home_items");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"home_tab_items");
				}
				
				if(oldVersion<52){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form_questions");
				}
				
				if(oldVersion<53){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"form");
				}
				
				if(oldVersion<54){
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts_2");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts_3");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts_4");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"my_contacts_5");
				}
				if(oldVersion<55){ // home tiles gained a url column, place events their place's article id
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"home_items");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"home_tab_items");
					db.execSQL("DROP TABLE IF EXISTS "+PREFIX+"place_events");
				}
		
				// Must come last: it recreates every table dropped above with the current columns.
				// A table that no block dropped keeps its old columns even if onCreate's
				// definition changed.
				onCreate(db);
		}

		/**
		 * Closes the extra handle, if any, and then lets SQLiteOpenHelper close the database it
		 * opened.
		 */
		@Override
		public synchronized void close() {

			if (dataBase != null)
				dataBase.close();

			super.close();

		}

		/**
		 * Returns true when the file already exists or the copy succeeded, and false after
		 * printing the stack trace when copying throws; the caller ignores the result.
		 */
		public boolean createDataBase() {
			boolean dbExist = checkDataBase();
			if (!dbExist) {
				try {
					copyDataBase();
				} catch (IOException e) {

					e.printStackTrace();
					return false;
				}
			}
			return true;
		}

		/**
		 * Opening read-only fails with SQLiteException when the file is missing or unreadable,
		 * which leaves checkDB null and gives false; on success the handle is closed before
		 * returning, so it only tests for existence.
		 */
		private boolean checkDataBase() {
			SQLiteDatabase checkDB = null;
			try {
				String myPath = DB_PATH + DATABASE_NAME;
				checkDB = SQLiteDatabase.openDatabase(myPath, null,
						SQLiteDatabase.OPEN_READONLY);

			} catch (SQLiteException e) {

				if (checkDB != null) {

					checkDB.close();

				}

			}
			if (checkDB != null) {

				checkDB.close();

			}

			return checkDB != null ? true : false;
		}

		/**
		 * Streams the asset named DATABASE_NAME to DB_PATH in 1024-byte chunks; AssetManager.open
		 * throws FileNotFoundException, an IOException, when the asset is absent, and
		 * FileOutputStream throws when the databases directory does not exist yet.
		 */
		private void copyDataBase() throws IOException {

			InputStream myInput = getContext().getAssets().open(DATABASE_NAME);

			String outFileName = DB_PATH + DATABASE_NAME;

			OutputStream myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop; a 2500-byte asset is written
			// as 1024, 1024 and 452 bytes.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Flushes before closing so every buffered byte reaches the file before the input
			// stream is released.
			myOutput.flush();
			myOutput.close();
			myInput.close();

		}
	}

}
