/*
 * Holds the look and target of one home page tile: its slot, which of several display flags apply,
 * three colors, a logo, label and URL, two opacities, and a fallback icon and label taken from the
 * section. All values come in through setters and are read back unchanged; the class itself never
 * chooses between the tile's own logo or label and the defaults.
 */
package com.pribedor.placeapp.objects;

import android.util.Pair;

/**
 * A tile of a home page. Opacities are percentages and start at 100, because the server sends none.
 */
public class HomeTabItem {
	private String					id;
	/**
	 * The tile's slot as an int, 0 until set.
	 */
	private int						position;
	private boolean					isGhost1;
	private boolean					isGhost2;
	private boolean					isColor;
	private boolean					isLogo;
	private boolean					isText;
	/**
	 * Three int colors, each 0 until set; how each one is used is left to whoever reads this
	 * object.
	 */
	private int						color1;
	private int						color2;
	private int						color3;
	private String					logo;
	private String					label;
	private String					url;
	/**
	 * Stored as given: setOpacity and setOpacityText do no clamping, so a value such as 150 comes
	 * back as 150.
	 */
	private int						opacity		= 100;
	private int						opacityText	= 100;
	/**
	 * The section's own icon (drawable id, icon URL) and label, used when the tile has none.
	 */
	private Pair<Integer, String>	defaultIcon;
	/**
	 * Null until setDefaultLabel runs, like defaultIcon, so readers should expect both to be
	 * unset.
	 */
	private String					defaultLabel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isGhost1() {
		return isGhost1;
	}

	public void setIsGhost1(boolean isGhost1) {
		this.isGhost1 = isGhost1;
	}

	public boolean isGhost2() {
		return isGhost2;
	}

	public void setIsGhost2(boolean isGhost2) {
		this.isGhost2 = isGhost2;
	}

	public boolean isColor() {
		return isColor;
	}

	public void setIsColor(boolean isColor) {
		this.isColor = isColor;
	}

	public boolean isLogo() {
		return isLogo;
	}

	public void setIsLogo(boolean isLogo) {
		this.isLogo = isLogo;
	}

	public boolean isText() {
		return isText;
	}

	public void setIsText(boolean isText) {
		this.isText = isText;
	}

	public int getColor1() {
		return color1;
	}

	public void setColor1(int color1) {
		this.color1 = color1;
	}

	public int getColor2() {
		return color2;
	}

	public void setColor2(int color2) {
		this.color2 = color2;
	}

	public int getColor3() {
		return color3;
	}

	public void setColor3(int color3) {
		this.color3 = color3;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getOpacityText() {
		return opacityText;
	}

	public void setOpacityText(int opacityText) {
		this.opacityText = opacityText;
	}

	public Pair<Integer, String> getDefaultIcon() {
		return defaultIcon;
	}

	public void setDefaultIcon(Pair<Integer, String> defaultIcon) {
		this.defaultIcon = defaultIcon;
	}

	public String getDefaultLabel() {
		return defaultLabel;
	}

	public void setDefaultLabel(String defaultLabel) {
		this.defaultLabel = defaultLabel;
	}
}
