/*
 * Describes a planning service by id, name, icon string and a color held as one int, with a getter
 * and a setter for each.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class PlanningService implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	id;
	/**
	 * The color is packed into a single int; this class neither interprets nor checks it.
	 */
	private int	color;
	private String	icon;
	private String	name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
