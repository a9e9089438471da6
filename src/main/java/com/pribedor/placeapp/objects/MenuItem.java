/*
 * Describes one menu entry by an integer ID, a resource ID, a title and a URL, and declares int
 * constants for the kinds of entry an ID can name.
 */
package com.pribedor.placeapp.objects;

public class MenuItem {
	/**
	 * Values run from 0 to 88 with no gaps or repeats, so the next free value is 89; changing an
	 * existing value changes the meaning of any ID built from it.
	 */
	public static final int HOME						= 0;
	public static final int STORE						= 1;
	public static final int STORE2						= 2;
	public static final int STORE3						= 3;
	public static final int LOCATION					= 4;
	public static final int GALLERY						= 5;
	public static final int EVENT						= 6;
	public static final int NEWS						= 7;
	public static final int CONTACT						= 8;
	public static final int COUPON						= 9;
	public static final int PLACE						= 10;
	public static final int VIDEO						= 11;
	public static final int SITE						= 12;
	public static final int SITE2						= 13;
	public static final int SITE3						= 14;
	public static final int THEME						= 15;
	public static final int CART						= 16;
	public static final int PROFILE						= 17;
	public static final int SETTINGS					= 18;
	public static final int RSS1						= 19;
	public static final int RSS2						= 20;
	public static final int RSS3						= 21;
	public static final int ANNONCE 					= 22;
	public static final int QUESTION 					= 23;
	public static final int FIDELITY 					= 24;
	public static final int MEMBER_SHIP 				= 25;
	public static final int QRCODE 						= 26;
	public static final int FAVOURITE 					= 27;
	public static final int MY_CONTACT 					= 28;
	public static final int NOTIFY 						= 29;
	public static final int SEARCH 						= 30;
	public static final int POSTCARD 						= 31;
	public static final int SPECIFIC 						= 32;
	public static final int NOTIFY2 						= 33;
	public static final int BAR_CODE 						= 34;
	public static final int RFID 						= 35;
	public static final int IBEACON 					= 36;
	public static final int FORM 						= 37;
	public static final int DEMO 						= 38;
	public static final int INTRANET 					= 39;
	public static final int MAINTENANCE 					= 40;
	public static final int SCAN_CONTACT 					= 41;
	public static final int MY_CONTACT_2 					= 42;
	public static final int MY_CONTACT_3 					= 43;
	public static final int FACEBOOK 					= 44;
	public static final int TWITTER 					= 45;
	public static final int YOUTUBE 					= 46;
	public static final int ITINARY 					= 47;
	/**
	 * The store series jumps: STORE to STORE3 are 1 to 3 but STORE4 to STORE10 are 48 to 54, so
	 * STOREn cannot be computed as STORE plus an offset.
	 */
	public static final int STORE4 						= 48;
	public static final int STORE5 						= 49;
	public static final int STORE6 						= 50;
	public static final int STORE7 						= 51;
	public static final int STORE8 						= 52;
	public static final int STORE9 						= 53;
	public static final int STORE10 					= 54;
	/**
	 * SITE4 to SITE20 are consecutive from 55, so SITEn equals 51 + n for n in that span, e.g.
	 * SITE10 = 61, while SITE2 and SITE3 sit at 13 and 14.
	 */
	public static final int SITE4 						= 55;
	public static final int SITE5 						= 56;
	public static final int SITE6 						= 57;
	public static final int SITE7 						= 58;
	public static final int SITE8 						= 59;
	public static final int SITE9 						= 60;
	public static final int SITE10 						= 61;
	public static final int SITE11 						= 62;
	public static final int SITE12 						= 63;
	public static final int SITE13 						= 64;
	public static final int SITE14 						= 65;
	public static final int SITE15 						= 66;
	public static final int SITE16 						= 67;
	public static final int SITE17 						= 68;
	public static final int SITE18 						= 69;
	public static final int SITE19 						= 70;
	public static final int SITE20 						= 71;
	/**
	 * HOME1 to HOME5 are 72 to 76 and are separate from HOME at 0.
	 */
	public static final int HOME1 						= 72;
	public static final int HOME2 						= 73;
	public static final int HOME3 						= 74;
	public static final int HOME4 						= 75;
	public static final int HOME5 						= 76;
	/**
	 * MY_CONTACT variants are spread out: 28, 42, 43, then 77 and 78.
	 */
	public static final int MY_CONTACT_4 					= 77;
	public static final int MY_CONTACT_5 					= 78;
	public static final int PLANNING 					= 79;
	public static final int NEAR_ME1 					= 80;
	public static final int NEAR_ME2 					= 81;
	public static final int NEAR_ME3 					= 82;
	public static final int INCIDENT 					= 83;
	/**
	 * NOTIFY3 at 84 follows NOTIFY at 29 and NOTIFY2 at 33.
	 */
	public static final int NOTIFY3 					= 84;
	public static final int CRM 						= 85;
	public static final int INVENTORY 					= 86;
	public static final int TOURNEES 					= 87;
	public static final int CRM_CLIENT 					= 88;
	
	/**
	 * Nothing here checks that ID matches one of the constants; any int is stored as given.
	 */
	private int					ID;
	private String				title;
	private String				url;
	private int					resourceID;

	/**
	 * Parameters come as ID, resourceID, title, url, unlike the field order; both leading
	 * parameters are int, so swapping them still compiles.
	 */
	public MenuItem(int ID, int resourceID, String title, String url) {
		this.resourceID  = resourceID;
		this.title       = title;
		this.ID          = ID;
		this.url         = url;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getResourceID() {
		return resourceID;
	}

	public void setResourceID(int resourceID) {
		this.resourceID = resourceID;
	}
}
