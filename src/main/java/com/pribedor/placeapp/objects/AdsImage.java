/*
 * Holds an image record's id, title, name, an int order and a long adsId. The setters store values
 * unchecked, and nothing here sorts by order or looks up adsId.
 */
package com.pribedor.placeapp.objects;

public class AdsImage {
	private long	id;
	private String	title;
	private String	name;
	private int	order;
	private long	adsId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public long getAdsId() {
		return adsId;
	}

	public void setAdsId(long adsId) {
		this.adsId = adsId;
	}
}
