/*
 * A Serializable holder for one exchange in a form thread: a string id, a date as a long, a client
 * flag, and file and text values. The setters store everything as given and check nothing.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class FormExchange implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private long	date;
	/**
	 * A plain flag; this class does not define what true or false stands for.
	 */
	private boolean	client;
	private String	file;
	private String	text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isClient() {
		return client;
	}

	public void setClient(boolean client) {
		this.client = client;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
