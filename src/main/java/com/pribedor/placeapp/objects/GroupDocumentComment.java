/*
 * Holds one comment as plain state: text, creation time, author name and an optional attached file
 * given by name and URL. Unlike GroupDocument it is not Serializable, so it cannot go where Java
 * serialization is required.
 */
package com.pribedor.placeapp.objects;

/**
 * A comment on a group document or photo.
 */
public class GroupDocumentComment {
	private String	id;
	private String	content;
	/**
	 * 0 until setCreatedDate runs.
	 */
	private long	createdDate;
	private String	creatorName;
	private String	fileName;
	private String	fileUrl;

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

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
