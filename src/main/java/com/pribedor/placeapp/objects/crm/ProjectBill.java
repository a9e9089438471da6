/*
 * Extends ProjectQuote with data that only a bill has: a pay date as a long, the names and
 * addresses of the transmitter and the receiver, a siret string, an external code, a relanceNb
 * count and a title.
 */
package com.pribedor.placeapp.objects.crm;

/**
 * A bill has every field of a quote, plus the ones below.
 */
public class ProjectBill extends ProjectQuote {
	/**
	 * A long stored without conversion; it reads 0 until set.
	 */
	private long	payDate;
	/**
	 * The transmitter and the receiver each have a name and an address, stored as separate strings
	 * with no link between them.
	 */
	private String	transmitterName;
	private String	transmitterAddress;
	private String	receiverName;
	private String	receiverAddress;
	/**
	 * Kept as a String, so leading zeros and spaces stay as entered; no format check is made.
	 */
	private String	siret;
	private String	externalCode;
	/**
	 * An int count with no bound check; 0 until set.
	 */
	private int		relanceNb;
	private String	title;

	public long getPayDate() {
		return payDate;
	}

	public void setPayDate(long payDate) {
		this.payDate = payDate;
	}

	public String getTransmitterName() {
		return transmitterName;
	}

	public void setTransmitterName(String transmitterName) {
		this.transmitterName = transmitterName;
	}

	public String getTransmitterAddress() {
		return transmitterAddress;
	}

	public void setTransmitterAddress(String transmitterAddress) {
		this.transmitterAddress = transmitterAddress;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getSiret() {
		return siret;
	}

	public void setSiret(String siret) {
		this.siret = siret;
	}

	public String getExternalCode() {
		return externalCode;
	}

	public void setExternalCode(String externalCode) {
		this.externalCode = externalCode;
	}

	public int getRelanceNb() {
		return relanceNb;
	}

	public void setRelanceNb(int relanceNb) {
		this.relanceNb = relanceNb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
