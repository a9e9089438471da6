/*
 * Holds one picture as a serializable record: a long id, an int category id, title, the long id of
 * an article, image URL, city and cityCP strings, and a long sort order.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Picture implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	ID;
	/**
	 * An int while ID and articleID are longs, so mixing them needs a cast or widening.
	 */
	private int	catId;
	private String	title;
	private long	articleID;
	private String	url;
	private String	city;
	private String	cityCP;
	/**
	 * A long, 0 until setOrder runs.
	 */
	private long	order;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getArticleID() {
		return articleID;
	}

	public void setArticleID(long articleID) {
		this.articleID = articleID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCP() {
		return cityCP;
	}

	public void setCityCP(String cityCP) {
		this.cityCP = cityCP;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}
}
