package com.pribedor.placeapp.objects;

/**
 * What a share dialog posts. The picture is a URL for Facebook and a file path for Twitter.
 */
public class ShareKitMessage {
	/**
	 * A story shares a link with its name, caption, description and picture; a status is plain text.
	 */
	public enum MessageType {
		NMShareTypeStory, NMShareTypeStatus
	}

	/**
	 * null until set, which matches neither MessageType constant.
	 */
	private MessageType	type;
	/**
	 * message, name, caption, description, link and picture all stay null until set. Which of them
	 * a post uses depends on type. The class is not Serializable.
	 */
	private String		message;
	private String		name;
	private String		caption;
	private String		description;
	private String		link;
	private String		picture;

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
