package com.pribedor.placeapp.objects.tournee;

/**
 * A code and its label (TourneeConstant). toString() gives the label: AddReportActivity's spinners
 * show it.
 */
public class CommonObject {
	/**
	 * No equals or hashCode: two objects with the same key are still distinct in lists and maps.
	 */
	private String	key;
	private String	label;

	public CommonObject(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return label;
	}
}
