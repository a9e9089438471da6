/*
 * Persists app-wide settings and per-user form data as key/value pairs in one private
 * SharedPreferences file, so they survive restarts. The constructor opens the file and creates a
 * single Editor that every setter reuses. Each setter puts one value and calls commit(), which
 * writes synchronously before returning, so a get right after a set sees the new value. Getters
 * read straight from the preferences with a fixed default that marks a key never written: null for
 * text, false for flags, -1 for most numbers and versions, and 0 for a few positions and member
 * ids. reset() wipes every key in the file at once.
 */
package com.pribedor.placeapp.controls;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
	
	/**
	 * Read side of the file. Android returns the same preferences object for the same file name
	 * within a process, so several SessionManager instances see each other's committed values.
	 */
	private SharedPreferences prefs;
	/**
	 * Created once in the constructor and shared by all setters. Each setter commits right after
	 * its put, so no edit stays pending between calls.
	 */
	private SharedPreferences.Editor editor;
	
	/**
	 * Format pattern whose %d slot is filled with the store type, giving each store type its own
	 * version key; type 3, for example, gives "_store3_version".
	 */
	private static final String STORE_VERSION_KEY = "_store%d_version";
	private static final String KEY_IS_LOADED = "_is_loaded";
	private static final String KEY_IS_REGISTERED = "_is_registered";
	private static final String KEY_APP_CODE = "_app_code";
	private static final String KEY_DEVICE_ID = "_device_id";
	private static final String KEY_LANGUAGE = "_language";
	private static final String KEY_ADD_CART_FIRST_NAME = "_add_cart_first_name";
	private static final String KEY_ADD_CART_LAST_NAME = "_add_cart_last_name";
	private static final String KEY_ADD_CART_PHONE = "_add_cart_phone";
	private static final String KEY_ADD_CART_EMAIL = "_add_cart_mail";
	private static final String KEY_ADD_CART_COUNTRY_POS = "_add_cart_country_pos";
	private static final String KEY_ADD_CART_CITY = "_add_cart_city";
	private static final String KEY_ADD_CART_ZIP = "_add_cart_zip";
	private static final String KEY_ADD_CART_ADDRESS = "_add_cart_address";
	private static final String KEY_USER_NAME = "_user_name";
	private static final String KEY_USER_ID = "_user_id";
	private static final String KEY_USER_QRCODE = "_user_qrcode";
	private static final String KEY_APP_VERSION = "_app_version";
	private static final String KEY_NEW_VERSION = "_new_version";
	private static final String KEY_EVENT_VERSION = "_event_version";
	private static final String KEY_GALLERY_VERSION = "_gallery_version";
	private static final String KEY_COUPON_VERSION = "_coupon_version";
	private static final String KEY_PLACE_VERSION = "_place_version";
	private static final String KEY_VIDEO_VERSION = "_video_version";
	private static final String KEY_ALERT_VERSION = "_alert_version";
	private static final String KEY_ANNONCEO_VERSION = "_annonceo_version";
	private static final String KEY_SHOWED_ALERT_TIME = "_showed_alert_time";
	private static final String KEY_MYCONTACT_VERSION = "_mycontact_version";
	private static final String KEY_MYCONTACT2_VERSION = "_mycontact2_version";
	private static final String KEY_MYCONTACT3_VERSION = "_mycontact3_version";
	private static final String KEY_MYCONTACT4_VERSION = "_mycontact4_version";
	private static final String KEY_MYCONTACT5_VERSION = "_mycontact5_version";
	private static final String KEY_ITINARY_VERSION = "_itinary_version";
	/**
	 * Used as a prefix with the store id appended, unlike the other keys, which are used as they
	 * are.
	 */
	private static final String KEY_IS_UNLOCKED_STORE = "is_unlocked_store";
	private static final String KEY_IS_UNLOCKED_MAIN_APP = "is_unlocked_main_app";
    private static final String KEY_VALEO_USER_ID = "_valeo_user_id";
    private static final String KEY_VALEO_ACCOUNT = "_valeo_user_account";

	/**
	 * Any Context works here; MODE_PRIVATE keeps the named file private to this app.
	 */
	public SessionManager(Context context){

	    this.prefs = context.getSharedPreferences("_placeapp_pro_prefrence", Context.MODE_PRIVATE);
	    this.editor = prefs.edit();
	    
	}

	/**
	 * False when the flag was never set or after reset().
	 */
	public boolean isLoaded() {
		return prefs.getBoolean(KEY_IS_LOADED, false);
	}

	public void setLoaded(boolean isLoaded) {
		editor.putBoolean(KEY_IS_LOADED, isLoaded);
	    editor.commit();
	}
	
	public boolean isRegistered() {
		return prefs.getBoolean(KEY_IS_REGISTERED, false);
	}
	
	public void setRegister(boolean isRegistered) {
		editor.putBoolean(KEY_IS_REGISTERED, isRegistered);
	    editor.commit();
	}

	/**
	 * Returns the literal "YOUR_APP_CODE" when nothing is stored, so a null check on the result
	 * does not reveal the unset state.
	 */
	public String getAppCode() {
		return prefs.getString(KEY_APP_CODE, "YOUR_APP_CODE");
	}
	
	public void setAppCode(String appCode) {
		editor.putString(KEY_APP_CODE, appCode);
	    editor.commit();
	}
	
	/**
	 * Null until setDeviceID has stored a value.
	 */
	public String getDeviceID() {
		return prefs.getString(KEY_DEVICE_ID, null);
	}
	
	public void setDeviceID(String deviceID) {
		editor.putString(KEY_DEVICE_ID, deviceID);
	    editor.commit();
	}

	/**
	 * Falls back to the caller's default instead of the fixed one used by the no-argument
	 * overload.
	 */
	public String getLanguage(String defaultlangFR) {
		return prefs.getString(KEY_LANGUAGE, defaultlangFR);
	}

    /**
     * Falls back to "fr" when no language is stored, as on first launch or after reset().
     */
    public String getLanguage() {
        return prefs.getString(KEY_LANGUAGE, "fr");
    }
	
	public void setLanguage(String language) {
		editor.putString(KEY_LANGUAGE, language);
	    editor.commit();
	}
	
	/**
	 * The add-cart getters below return null for any field not yet saved. Each field lives under
	 * its own key and is set independently, so a partly filled form can be restored field by
	 * field.
	 */
	public String getAddCartEmail() {
		return prefs.getString(KEY_ADD_CART_EMAIL, null);
	}
	
	public void setAddCartEmail(String email) {
		editor.putString(KEY_ADD_CART_EMAIL, email);
	    editor.commit();
	}
	
	public String getAddCartPhone() {
		return prefs.getString(KEY_ADD_CART_PHONE, null);
	}
	
	public void setAddCartPhone(String phone) {
		editor.putString(KEY_ADD_CART_PHONE, phone);
	    editor.commit();
	}

	public String getAddCartFirstName() {
		return prefs.getString(KEY_ADD_CART_FIRST_NAME, null);
	}
	
	public void setAddCartFirstName(String firstName) {
		editor.putString(KEY_ADD_CART_FIRST_NAME, firstName);
	    editor.commit();
	}
	
	public String getAddCartLastName() {
		return prefs.getString(KEY_ADD_CART_LAST_NAME, null);
	}
	
	public void setAddCartLastName(String lastName) {
		editor.putString(KEY_ADD_CART_LAST_NAME, lastName);
	    editor.commit();
	}
	
	public String getAddCartAddress() {
		return prefs.getString(KEY_ADD_CART_ADDRESS, null);
	}
	
	public void setAddCartAddress(String address) {
		editor.putString(KEY_ADD_CART_ADDRESS, address);
	    editor.commit();
	}
	
	public String getAddCartZip() {
		return prefs.getString(KEY_ADD_CART_ZIP, null);
	}
	
	public void setAddCartZip(String zip) {
		editor.putString(KEY_ADD_CART_ZIP, zip);
	    editor.commit();
	}

	public String getAddCartCity() {
		return prefs.getString(KEY_ADD_CART_CITY, null);
	}

	public void setAddCartCity(String city) {
		editor.putString(KEY_ADD_CART_CITY, city);
	    editor.commit();
	}

	/**
	 * -1 means no country position was saved. A stored position is returned as is, so 0 is a real
	 * selection.
	 */
	public int  getAddCartCountryPos() {
		return prefs.getInt(KEY_ADD_CART_COUNTRY_POS, -1);
	}
	
	public void setAddCartCountryPos(int countryPos) {
		editor.putInt(KEY_ADD_CART_COUNTRY_POS, countryPos);
	    editor.commit();
	}
	
	/**
	 * -1 when no user id has been stored.
	 */
	public long getUserID() {
		return prefs.getLong(KEY_USER_ID, -1);
	}

	public void setUserID(long userId) {
		editor.putLong(KEY_USER_ID, userId);
	    editor.commit();
	}
	
	public String getUserName() {
		return prefs.getString(KEY_USER_NAME, null);
	}
	
	public void setUserName(String userName) {
		editor.putString(KEY_USER_NAME, userName);
	    editor.commit();
	}
	
	public String getUserQRCode(){
		return prefs.getString(KEY_USER_QRCODE, null);
	}
	
	public void setUserQRCode(String qrCode) {
		editor.putString(KEY_USER_QRCODE, qrCode);
	    editor.commit();
	}
	
	/**
	 * Clears every key in the file, not only user data. Language, app code, all version counters
	 * and unlock flags return to their defaults afterwards. Since setters commit immediately, no
	 * puts are pending on the shared editor when the clear is applied.
	 */
	public void reset(){
		editor.clear();
	    editor.commit();		
	}

	/**
	 * Unlike the cart country position, these annonceo and notify positions default to 0, so an
	 * unset value cannot be told apart from the first entry.
	 */
	public int getAddAnnonceoCityPos() {
		return prefs.getInt("annonceo_add_city", 0);
	}

	public void setAddAnnonceoCityPos(int addAnnonceoCityPos) {
		editor.putInt("annonceo_add_city", addAnnonceoCityPos);
	    editor.commit();
	}
	
	public int getAddAnnonceoThemePos() {
		return prefs.getInt("annonceo_add_theme", 0);
	}
	
	public void setAddAnnonceoThemePos(int addAnnonceoThemePos) {
		editor.putInt("annonceo_add_theme", addAnnonceoThemePos);
	    editor.commit();
	}

    public int getAddNotifyThemePos() {
        return prefs.getInt("notify_add_theme", 0);
    }

    public void setAddNotifyThemePos(int addNotifyThemePos) {
        editor.putInt("notify_add_theme", addNotifyThemePos);
        editor.commit();
    }

	/**
	 * Null until a phone number has been saved.
	 */
	public String getAddAnnonceoPhone() {
		return prefs.getString("annonceo_add_phone", null);
	}
	
	public void setAddAnnonceoPhone(String addAnnonceoPhone) {
		editor.putString("annonceo_add_phone", addAnnonceoPhone);
	    editor.commit();
	}
	
	/**
	 * Null until an email has been saved.
	 */
	public String getAddAnnonceoEmail() {
		return prefs.getString("annonceo_add_email", null);
	}
	
	public void setAddAnnonceoEmail(String addAnnonceoEmail) {
		editor.putString("annonceo_add_email", addAnnonceoEmail);
	    editor.commit();
	}

    /**
     * Builds the key from the pattern, so each store type keeps an independent counter. Returns -1
     * when that type's version was never stored.
     */
    public int getStoreVersion(int storeType){
        return prefs.getInt(String.format(STORE_VERSION_KEY, storeType), -1);
    }

    /**
     * Overwrites only the key for this store type. For example, setStoreVersion(3, 12) writes 12
     * to "_store3_version" and leaves other types unchanged.
     */
    public void setStoreVersion(int storeType, int storeVersion){
        editor.putInt(String.format(STORE_VERSION_KEY, storeType), storeVersion);
        editor.commit();
    }
	
	/**
	 * The version getters from here down share the -1 default, which is lower than any stored
	 * version of 0 or more.
	 */
	public int getAppVersion(){
		return prefs.getInt(KEY_APP_VERSION, -1);
	}
	
	public void setAppVersion(int appVersion){
		editor.putInt(KEY_APP_VERSION, appVersion);
	    editor.commit();
	}
	
	public int getNewVersion(){
		return prefs.getInt(KEY_NEW_VERSION, -1);
	}
	
	public void setNewVersion(int newVersion){
		editor.putInt(KEY_NEW_VERSION, newVersion);
	    editor.commit();
	}
	
	public int getEventVersion(){
		return prefs.getInt(KEY_EVENT_VERSION, -1);
	}
	
	public void setEventVersion(int eventVersion){
		editor.putInt(KEY_EVENT_VERSION, eventVersion);
	    editor.commit();
	}
	
	public int getGalleryVersion(){
		return prefs.getInt(KEY_GALLERY_VERSION, -1);
	}
	
	public void setGalleryVersion(int galleryVersion){
		editor.putInt(KEY_GALLERY_VERSION, galleryVersion);
	    editor.commit();
	}
	
	public int getCouponVersion(){
		return prefs.getInt(KEY_COUPON_VERSION, -1);
	}

	public void setCouponVersion(int couponVersion){
		editor.putInt(KEY_COUPON_VERSION, couponVersion);
	    editor.commit();
	}
	
	public int getPlaceVersion(){
		return prefs.getInt(KEY_PLACE_VERSION, -1);
	}
	
	public void setPlaceVersion(int placeVersion){
		editor.putInt(KEY_PLACE_VERSION, placeVersion);
	    editor.commit();
	}
	
	public int getVideoVersion(){
		return prefs.getInt(KEY_VIDEO_VERSION, -1);
	}
	
	public void setVideoVersion(int videoVersion){
		editor.putInt(KEY_VIDEO_VERSION, videoVersion);
		editor.commit();
	}
	
	public int getAlertVersion(){
		return prefs.getInt(KEY_ALERT_VERSION, -1);
	}
	
	public void setAlertVersion(int alertVersion){
		editor.putInt(KEY_ALERT_VERSION, alertVersion);
		editor.commit();
	}
	
	public int getAnnonceVersion(){
		return prefs.getInt(KEY_ANNONCEO_VERSION, -1);
	}
	
	public void setAnnonceVersion(int annonceoVersion){
		editor.putInt(KEY_ANNONCEO_VERSION, annonceoVersion);
		editor.commit();
	}
	
	public int getMyContactVersion(){
		return prefs.getInt(KEY_MYCONTACT_VERSION, -1);
	}
	
	public void setMyContactVersion(int myContactVersion){
	    editor.putInt(KEY_MYCONTACT_VERSION, myContactVersion);
	    editor.commit();
	}
	
	public int getMyContact2Version(){
		return prefs.getInt(KEY_MYCONTACT2_VERSION, -1);
	}
	
	public void setMyContact2Version(int myContact2Version){
	    editor.putInt(KEY_MYCONTACT2_VERSION, myContact2Version);
	    editor.commit();
	}
	
	public int getMyContact3Version(){
		return prefs.getInt(KEY_MYCONTACT3_VERSION, -1);
	}
	
	public void setMyContact3Version(int myContact3Version){
	    editor.putInt(KEY_MYCONTACT3_VERSION, myContact3Version);
	    editor.commit();
	}
	
	public int getMyContact4Version(){
		return prefs.getInt(KEY_MYCONTACT4_VERSION, -1);
	}
	
	public void setMyContact4Version(int myContact4Version){
	    editor.putInt(KEY_MYCONTACT4_VERSION, myContact4Version);
	    editor.commit();
	}
	
	public int getMyContact5Version(){
		return prefs.getInt(KEY_MYCONTACT5_VERSION, -1);
	}
	
	public void setMyContact5Version(int myContact5Version){
	    editor.putInt(KEY_MYCONTACT5_VERSION, myContact5Version);
	    editor.commit();
	}
	
	public int getItinaryVersion(){
		return prefs.getInt(KEY_ITINARY_VERSION, -1);
	}

	public void setItinaryVersion(int itinaryVersion){
	    editor.putInt(KEY_ITINARY_VERSION, itinaryVersion);
	    editor.commit();
	}

	/**
	 * -1 when no time has been recorded. The long is stored exactly as given, with no unit
	 * conversion.
	 */
	public long getShowedAlertTime() {
		return prefs.getLong(KEY_SHOWED_ALERT_TIME, -1);
	}

	public void setShowedAlertTime(long timeAtive){
	    editor.putLong(KEY_SHOWED_ALERT_TIME, timeAtive);
	    editor.commit();
	}
	
	/**
	 * The key is the prefix plus the decimal id, so store 7 reads "is_unlocked_store7", and ids 1
	 * and 12 map to different keys. Returns false for stores never unlocked.
	 */
	public boolean isUnlockedStore(int storeId){
		return prefs.getBoolean(KEY_IS_UNLOCKED_STORE + storeId, false);
	}
	
	/**
	 * Writes only this store's flag. The main-app unlock flag is a separate key and is not
	 * touched.
	 */
	public void setUnlockedStore(int storeId, boolean usUnlockedStore){
		editor.putBoolean(KEY_IS_UNLOCKED_STORE + storeId, usUnlockedStore);
	    editor.commit();
	}
	
	public boolean isUnlockedMainApp(){
		return prefs.getBoolean(KEY_IS_UNLOCKED_MAIN_APP, false);
	}
	
	public void setUnlockedMainApp(boolean usUnlockedMainApp){
		editor.putBoolean(KEY_IS_UNLOCKED_MAIN_APP, usUnlockedMainApp);
	    editor.commit();
	}

	/**
	 * Defaults to 0 rather than the -1 used by getUserID, so 0 marks an unset member id here.
	 */
	public long getIntranetMemberID() {
		return prefs.getLong("intranet_member_id", 0);
	}
	
	public void setIntranetMemberID(long intranetMemberID) {
		editor.putLong("intranet_member_id", intranetMemberID);
	    editor.commit();
	}
	
	/**
	 * Uses the same 0 default as the intranet member id.
	 */
	public long getMaintenanceManagerID() {
		return prefs.getLong("maintenance_member_id", 0);
	}
	
	public void setMaintenanceManagerID(long maintenanceManagerID) {
		editor.putLong("maintenance_member_id", maintenanceManagerID);
	    editor.commit();
	}

	/**
	 * -1 until a home-screen version is stored.
	 */
	public int getHomeScreenVersion() {
		return prefs.getInt("home_screen_version", -1);
	}
	
	public void setHomeScreenVersion(int homeScreenversion) {
		editor.putInt("home_screen_version", homeScreenversion);
		editor.commit();
	}

	/**
	 * Null when no message has been stored.
	 */
	public String getPlaceAppMessage() {
		return prefs.getString("PlaceAppMessage", null);
	}
	
	public void setPlaceAppMessage(String placeAppMessage) {
		editor.putString("PlaceAppMessage", placeAppMessage);
	    editor.commit();
	}

    /**
     * Stored as text, unlike the long user id above, and null until set.
     */
    public String getValeoUserId() {
        return prefs.getString(KEY_VALEO_USER_ID, null);
    }

    public void setValeoUserId(String valeoUserId) {
        editor.putString(KEY_VALEO_USER_ID, valeoUserId);
        editor.commit();
    }


    public String getValeoUserAccount() {
        return prefs.getString(KEY_VALEO_ACCOUNT, null);
    }

    /**
     * Stores the given string unchanged under the account key; the getter returns null until this
     * has been called.
     */
    public void setValeoUserAccount(String email) {
        editor.putString(KEY_VALEO_ACCOUNT, email);
        editor.commit();
    }
}
