/*
 * Holds one ticket as a serializable bean: string ids for itself and its project, text fields, two
 * file names, open and close dates as longs, a status, a flag and the list of its exchanges. Each
 * is stored and returned as given.
 */
package com.pribedor.placeapp.objects.crmclient;

import java.io.Serializable;
import java.util.ArrayList;

public class Ticket implements Serializable {
	private static final long	serialVersionUID	= 1L;

	/**
	 * These ids are Strings, unlike the long ids of the crm package, so they must be compared with
	 * equals rather than ==.
	 */
	private String						id;
	private String						projectId;
	private String						categoryName;
	private String						title;
	private String						description;
	private String						code;
	private String						file;
	private String						file1;
	private long						date;
	/**
	 * Reads 0 when never set.
	 */
	private long						closeDate;
	private int							status;
	/**
	 * Accessors keep this spelling, isBlouquant and setBlouquant; the flag is false until set.
	 */
	private boolean						blouquant;
	/**
	 * Held by reference and null until set. Each TicketExchange carries its own ticketId, and this
	 * list does not keep those ids in step with id above.
	 */
	private ArrayList<TicketExchange>	ticketExchanges;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFile1() {
		return file1;
	}

	public void setFile1(String file1) {
		this.file1 = file1;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(long closeDate) {
		this.closeDate = closeDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isBlouquant() {
		return blouquant;
	}

	public void setBlouquant(boolean blouquant) {
		this.blouquant = blouquant;
	}

	public ArrayList<TicketExchange> getTicketExchanges() {
		return ticketExchanges;
	}

	public void setTicketExchanges(ArrayList<TicketExchange> ticketExchanges) {
		this.ticketExchanges = ticketExchanges;
	}
}
