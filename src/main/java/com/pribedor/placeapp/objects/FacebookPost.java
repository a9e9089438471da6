/*
 * Built once from a JSON object and read-only afterwards, since only the constructor writes the
 * fields. The constructor copies each text field, picks the author and the action link through
 * fallbacks, and parses the creation time. If parsing fails, the current time is used.
 */
package com.pribedor.placeapp.objects;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A post of a Facebook page feed, read from one Graph API "data" entry. Absent texts are null,
 * except type and statusType, which are empty; a post without "from" is credited to the page.
 */
public class FacebookPost {
	private String	id;
	private String	link;
	private String	action;
	private String	caption;
	private long	createdDate;
	private String	fromUserId;
	private String	fromUserName;
	private String	message;
	private String	name;
	private String	objectId;
	private String	picture;
	private String	source;
	private String	statusType;
	private String	story;
	private String	type;

	public FacebookPost(JSONObject json, String pageName, String pageId) {
		id = opt(json, "id");
		link = opt(json, "link");
		caption = opt(json, "caption");
		message = opt(json, "message");
		name = opt(json, "name");
		objectId = opt(json, "object_id");
		picture = opt(json, "picture");
		source = opt(json, "source");
		story = opt(json, "story");
		// optString returns "" for a missing key, so these two are never null, unlike the fields
		// read through opt.
		statusType = json.optString("status_type");
		type = json.optString("type");
		JSONObject from = json.optJSONObject("from");
		// When "from" is present but has no id or name, that field becomes null; it does not fall
		// back to the page.
		fromUserId = from != null ? opt(from, "id") : pageId;
		fromUserName = from != null ? opt(from, "name") : pageName;
		// The post's own page on Facebook, else its link.
		JSONArray actions = json.optJSONArray("actions");
		// Only the first actions entry is read. If actions is missing or empty, or its first entry
		// has no link, action falls back to link, which may itself be null.
		action = actions != null && actions.optJSONObject(0) != null ? opt(actions.optJSONObject(0), "link") : null;
		if (action == null)
			action = link;
		try {
			// The Z pattern takes a numeric offset such as +0000. A missing created_time gives "",
			// which makes parse throw, so the post is stamped with the current time.
			createdDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(json.optString("created_time")).getTime();
		} catch (Exception e) {
			createdDate = System.currentTimeMillis();
		}
	}

	/**
	 * isNull is true both for a missing key and for JSON null, so both give null. Any other value
	 * comes back as text, so a number is returned in its string form.
	 */
	private static String opt(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public String getId() {
		return id;
	}

	public String getLink() {
		return link;
	}

	public String getAction() {
		return action;
	}

	public String getCaption() {
		return caption;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getPicture() {
		return picture;
	}

	public String getSource() {
		return source;
	}

	public String getStatusType() {
		return statusType;
	}

	public String getStory() {
		return story;
	}

	public String getType() {
		return type;
	}
}
