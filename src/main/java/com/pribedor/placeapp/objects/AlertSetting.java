/*
 * Holds one alert setting: an id, a name, a distance kept as text and four independent flags. The
 * setters store values as given.
 */
package com.pribedor.placeapp.objects;

public class AlertSetting {
	private long	id;
	private String	name;
	/**
	 * Kept as a String; this class never parses it as a number.
	 */
	private String	distance;
	private boolean	active;
	private boolean	selected;
	private boolean	obligatoire;
	/**
	 * Changes only through setChanged. setActive and setSelected leave it alone, so a caller that
	 * edits a setting must also mark it changed.
	 */
	private boolean	changed;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isObligatoire() {
		return obligatoire;
	}

	public void setObligatoire(boolean obligatoire) {
		this.obligatoire = obligatoire;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
