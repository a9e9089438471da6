/*
 * Serializable inventory line for one item: item, store and box codes, descriptive strings, site
 * and set ids, a date, a double quantity and three flags. Every accessor is plain. updated is set
 * only by callers; nothing here sets it when another field changes. Store holds these objects in
 * its inventories list.
 */
package com.pribedor.placeapp.objects.inventory;

import java.io.Serializable;

public class Inventory implements Serializable {
	/**
	 * Kept at 1L, so serialized instances stay readable after fields are added; the added fields
	 * then load with their defaults.
	 */
	private static final long	serialVersionUID	= 1L;

	private String	itemCode;
	private String	storeCode;
	private String	box;
	private String	description;
	private String	photo;
	private String	unit;
	private String	criticity;
	private String	refSNCF;
	/**
	 * An ordinary String field, not a Java constructor; the class keeps only its implicit
	 * no-argument constructor.
	 */
	private String	constructor;
	private String	lot;
	private String	serialNumber;
	private String	comment;
	private String	siteId;
	/**
	 * The field is named setId, so its accessors are getSetId and setSetId; setSetId(x) assigns
	 * this field and nothing else.
	 */
	private String	setId;
	private long	dateInventory;
	/**
	 * A double, so fractional amounts fit; it reads 0.0 until set, which cannot be told apart from
	 * a real zero count.
	 */
	private double	quantity;
	private boolean	conformity;
	private boolean	tournant;
	/**
	 * Callers must set this after edits; no setter here changes it on its own.
	 */
	private boolean	updated;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getStoreCode() {
		return storeCode;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	public String getBox() {
		return box;
	}

	public void setBox(String box) {
		this.box = box;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getCriticity() {
		return criticity;
	}

	public void setCriticity(String criticity) {
		this.criticity = criticity;
	}

	public String getRefSNCF() {
		return refSNCF;
	}

	public void setRefSNCF(String refSNCF) {
		this.refSNCF = refSNCF;
	}

	public String getConstructor() {
		return constructor;
	}

	public void setConstructor(String constructor) {
		this.constructor = constructor;
	}

	public String getLot() {
		return lot;
	}

	public void setLot(String lot) {
		this.lot = lot;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSetId() {
		return setId;
	}

	public void setSetId(String setId) {
		this.setId = setId;
	}

	public long getDateInventory() {
		return dateInventory;
	}

	public void setDateInventory(long dateInventory) {
		this.dateInventory = dateInventory;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public boolean isConformity() {
		return conformity;
	}

	public void setConformity(boolean conformity) {
		this.conformity = conformity;
	}

	public boolean isTournant() {
		return tournant;
	}

	public void setTournant(boolean tournant) {
		this.tournant = tournant;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}
}
