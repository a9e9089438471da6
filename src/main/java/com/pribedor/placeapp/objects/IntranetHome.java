/*
 * Holds one entry of the intranet feed: the entry and group ids, an admin flag, the entry type, a
 * date, title, description, photo URL and profile type. Not Serializable; fields stay null, false
 * or 0 until set.
 */
package com.pribedor.placeapp.objects;

/**
 * An intranet feed entry; type is one of ph, dc, ev, ms, fo, su, bd.
 */
public class IntranetHome {
	private String	homeID;
	private String	groupID;
	/**
	 * false until setHomeAdmin(true) runs.
	 */
	private boolean	homeAdmin;
	private String	type;
	/**
	 * A long, 0 until set, with no unit fixed here.
	 */
	private long	date;
	private String	title;
	private String	desc;
	private String	urlPhoto;
	private String	profileType;

	public String getHomeID() {
		return homeID;
	}

	public void setHomeID(String homeID) {
		this.homeID = homeID;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public boolean isHomeAdmin() {
		return homeAdmin;
	}

	public void setHomeAdmin(boolean homeAdmin) {
		this.homeAdmin = homeAdmin;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrlPhoto() {
		return urlPhoto;
	}

	public void setUrlPhoto(String urlPhoto) {
		this.urlPhoto = urlPhoto;
	}

	public String getProfileType() {
		return profileType;
	}

	public void setProfileType(String profileType) {
		this.profileType = profileType;
	}
}
