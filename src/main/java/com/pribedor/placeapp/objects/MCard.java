/*
 * Holds one card: id, title, an active flag, quantity and remain counts, an expiry time and two
 * codes. Values start at 0, false or null and are set one by one.
 */
package com.pribedor.placeapp.objects;

public class MCard {
	private long	ID;
	private String	title;
	private boolean	active;
	/**
	 * quantity and remain are separate longs; nothing here keeps remain at or below quantity.
	 */
	private long	quantity;
	private long	remain;
	private long	dateExpire;
	/**
	 * code and QCode are two separate strings, each set on its own.
	 */
	private String	code;
	private String	QCode;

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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getRemain() {
		return remain;
	}

	public void setRemain(long remain) {
		this.remain = remain;
	}

	public long getDateExpire() {
		return dateExpire;
	}

	public void setDateExpire(long dateExpire) {
		this.dateExpire = dateExpire;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getQCode() {
		return QCode;
	}

	public void setQCode(String QCode) {
		this.QCode = QCode;
	}
}
