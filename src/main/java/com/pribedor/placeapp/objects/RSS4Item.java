/*
 * Holds one feed entry with a wider set of fields: strings for image, title, link, comments,
 * creator, guid, description and comment feed, a publish date as a long, a comment count as an
 * int, and a growing list of category names. Categories can only be added through addCategory, and
 * the class has no getter for the list or for guid.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class RSS4Item implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	imageUrl;
	private String	title;
	private String	link;
	private String	comments;
	private long	publishDate;
	private String	creator;
	private String	guid;
	private String	description;
	private String	commentRSS;
	/**
	 * An int count with no lower bound enforced; it reads 0 until set.
	 */
	private int	slashComments;
	/**
	 * Created together with the object, so addCategory can append without a null check; duplicates
	 * and null entries are kept as given, in call order.
	 */
	private ArrayList<String>	categories	= new ArrayList<String>();

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCommentRSS() {
		return commentRSS;
	}

	public void setCommentRSS(String commentRSS) {
		this.commentRSS = commentRSS;
	}

	public int getSlashComments() {
		return slashComments;
	}

	public void setSlashComments(int slashComments) {
		this.slashComments = slashComments;
	}

	public void addCategory(String category) {
		categories.add(category);
	}
}
