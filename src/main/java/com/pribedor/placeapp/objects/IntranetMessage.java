/*
 * Holds one intranet message as a serializable record: text, creation time, the sender's name, id
 * and avatar, an optional file URL and the destinator. Fields stay null, or 0 for createdDate,
 * until set.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class IntranetMessage implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private String	content;
	/**
	 * A long with no unit fixed here; GroupDocument and GroupDocumentComment store their times the
	 * same way.
	 */
	private long	createdDate;
	private String	creatorName;
	private String	creatorID;
	private String	fileUrl;
	/**
	 * A single string, so one message holds one destinator value.
	 */
	private String	destinator;
	private String	creatorAvatar;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getCreatorID() {
		return creatorID;
	}

	public void setCreatorID(String creatorID) {
		this.creatorID = creatorID;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getDestinator() {
		return destinator;
	}

	public void setDestinator(String destinator) {
		this.destinator = destinator;
	}

	public String getCreatorAvatar() {
		return creatorAvatar;
	}

	public void setCreatorAvatar(String creatorAvatar) {
		this.creatorAvatar = creatorAvatar;
	}
}
