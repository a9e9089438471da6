/*
 * Holds one exchange message of a ticket as a serializable bean: string ids, a type, creator,
 * content, file name and a long date, each stored and returned as given.
 */
package com.pribedor.placeapp.objects.crmclient;

import java.io.Serializable;

public class TicketExchange implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	/**
	 * The only link back to the ticket is this string id.
	 */
	private String	ticketId;
	private String	type;
	private String	creator;
	private String	content;
	private String	file;
	private long	date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
