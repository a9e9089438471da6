/*
 * Describes one video by its ID, title, the id of the article it belongs to, video and thumbnail
 * strings and a local path, all readable and writable.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

/**
 * A video; localPath is set once the file is downloaded.
 */
public class Video implements Serializable {
	/**
	 * A fixed stream class id for serialization.
	 */
	private static final long	serialVersionUID	= 1L;

	private long	ID;
	private String	title;
	/**
	 * articleID is an int while ID is a long, so an article id above Integer.MAX_VALUE cannot be
	 * held here.
	 */
	private int	articleID;
	private String	video;
	private String	thumbnail;
	private String	localPath;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getArticleID() {
		return articleID;
	}

	public void setArticleID(int articleID) {
		this.articleID = articleID;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
