/*
 * Serializable per-project state: an identity, a begin date, four current version counters with a
 * matching set of old counters, and five boolean flags. Each field is set and read on its own. No
 * method here compares versions or ties flags to counters, so any such logic belongs to the
 * caller.
 */
package com.pribedor.placeapp.objects.crmclient;

import java.io.Serializable;

public class Project implements Serializable {
	/**
	 * Kept at 1L, so serialized copies written with an older field layout still load, with any
	 * added fields at their defaults; changing a field's type breaks that.
	 */
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private String	name;
	private long	beginDate;
	/**
	 * The four current versions pair by name with the four old* fields below; all eight read 0
	 * until set.
	 */
	private long	messageVersion;
	private long	ticketVersion;
	private long	documentVersion;
	private long	billVersion;
	/**
	 * The old* counters are separate values that no setter here copies from the current ones; a
	 * caller must copy them explicitly.
	 */
	private long	oldMessageVersion;
	private long	oldTicketVersion;
	private long	oldDocumentVersion;
	private long	oldBillVersion;
	/**
	 * Five independent flags, each false until set; none is derived from the version counters.
	 */
	private boolean	quote;
	private boolean	bill;
	private boolean	ticket;
	private boolean	doc;
	private boolean	message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	public long getMessageVersion() {
		return messageVersion;
	}

	public void setMessageVersion(long messageVersion) {
		this.messageVersion = messageVersion;
	}

	public long getTicketVersion() {
		return ticketVersion;
	}

	public void setTicketVersion(long ticketVersion) {
		this.ticketVersion = ticketVersion;
	}

	public long getDocumentVersion() {
		return documentVersion;
	}

	public void setDocumentVersion(long documentVersion) {
		this.documentVersion = documentVersion;
	}

	public long getBillVersion() {
		return billVersion;
	}

	public void setBillVersion(long billVersion) {
		this.billVersion = billVersion;
	}

	public long getOldMessageVersion() {
		return oldMessageVersion;
	}

	public void setOldMessageVersion(long oldMessageVersion) {
		this.oldMessageVersion = oldMessageVersion;
	}

	public long getOldTicketVersion() {
		return oldTicketVersion;
	}

	public void setOldTicketVersion(long oldTicketVersion) {
		this.oldTicketVersion = oldTicketVersion;
	}

	public long getOldDocumentVersion() {
		return oldDocumentVersion;
	}

	public void setOldDocumentVersion(long oldDocumentVersion) {
		this.oldDocumentVersion = oldDocumentVersion;
	}

	public long getOldBillVersion() {
		return oldBillVersion;
	}

	public void setOldBillVersion(long oldBillVersion) {
		this.oldBillVersion = oldBillVersion;
	}

	public boolean isQuote() {
		return quote;
	}

	public void setQuote(boolean quote) {
		this.quote = quote;
	}

	public boolean isBill() {
		return bill;
	}

	public void setBill(boolean bill) {
		this.bill = bill;
	}

	public boolean isTicket() {
		return ticket;
	}

	public void setTicket(boolean ticket) {
		this.ticket = ticket;
	}

	public boolean isDoc() {
		return doc;
	}

	public void setDoc(boolean doc) {
		this.doc = doc;
	}

	public boolean isMessage() {
		return message;
	}

	public void setMessage(boolean message) {
		this.message = message;
	}
}
