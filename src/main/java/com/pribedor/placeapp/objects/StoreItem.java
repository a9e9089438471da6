/*
 * Holds one store item: ids that tie it to its store and sub-category, descriptive strings, price,
 * shipping fee, VAT and sort order as numbers, and a list of other StoreItem objects linked to it.
 * The list is part of the serialized state, so serializing one item also writes every item
 * reachable through its links. Java serialization writes back-references for objects it has
 * already written, so items that link to each other still serialize.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A store item; inventory is its reference.
 */
public class StoreItem implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	ID;
	private long	subCategoryID;
	private long	storeID;
	private String	title;
	private String	description;
	/**
	 * price, shipFeed and vat are plain doubles; no total is computed here and no sign or range
	 * check is made.
	 */
	private double	price;
	private String	logo;
	private String	url;
	private String	inventory;
	private double	shipFeed;
	private String	video;
	private String	file;
	private String	sound;
	private long	order;
	private double	vat;
	/**
	 * Created together with the item, so callers can fill it through getLinkedItems without a
	 * setter; an item may list itself or repeat an entry, because ArrayList allows both.
	 */
	private ArrayList<StoreItem>	linkedItems	= new ArrayList<StoreItem>();

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getSubCategoryID() {
		return subCategoryID;
	}

	public void setSubCategoryID(long subCategoryID) {
		this.subCategoryID = subCategoryID;
	}

	public long getStoreID() {
		return storeID;
	}

	public void setStoreID(long storeID) {
		this.storeID = storeID;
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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getInventory() {
		return inventory;
	}

	public void setInventory(String inventory) {
		this.inventory = inventory;
	}

	public double getShipFeed() {
		return shipFeed;
	}

	public void setShipFeed(double shipFeed) {
		this.shipFeed = shipFeed;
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

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public double getVat() {
		return vat;
	}

	public void setVat(double vat) {
		this.vat = vat;
	}

	/**
	 * The linked items, as the item's own list; never null.
	 */
	public ArrayList<StoreItem> getLinkedItems() {
		return linkedItems;
	}
}
