/*
 * Holds the fields of one advertisement, with plain getters and setters and no validation. Any
 * field never set stays null, 0 or false. Because it is Serializable, an instance can be put whole
 * into a Bundle or Intent extra and passed between screens.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class AdsItem implements Serializable {
	/**
	 * Changing this value makes copies serialized under the old value fail to deserialize.
	 */
	private static final long	serialVersionUID	= 1L;

	private long	id;
	private String	type;
	/**
	 * Held as a long number rather than text, while price is kept as a String and is not parsed
	 * anywhere in this class.
	 */
	private long	dateCreated;
	private String	price;
	private String	title;
	private String	emailContact;
	private String	telContact;
	private String	description;
	private String	video;
	private String	file;
	private String	sound;
	private String	creatorName;
	private String	image;
	/**
	 * Stored next to the contact fields but not tied to them here. Whether the contact details are
	 * shown is decided by the code that reads this flag.
	 */
	private boolean	showContact;
	private String	nameContact;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEmailContact() {
		return emailContact;
	}

	public void setEmailContact(String emailContact) {
		this.emailContact = emailContact;
	}

	public String getTelContact() {
		return telContact;
	}

	public void setTelContact(String telContact) {
		this.telContact = telContact;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isShowContact() {
		return showContact;
	}

	public void setShowContact(boolean showContact) {
		this.showContact = showContact;
	}

	public String getNameContact() {
		return nameContact;
	}

	public void setNameContact(String nameContact) {
		this.nameContact = nameContact;
	}
}
