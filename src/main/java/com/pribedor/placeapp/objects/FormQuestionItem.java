/*
 * Holds one item of a form question, either a given answer or an offered choice, with ids linking
 * it to its question and parent and a value for display.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class FormQuestionItem implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private String	questionId;
	private String	itemValue;
	private String	value;
	private String	itemIdPere;
	private String	itemType;

	public FormQuestionItem() {
	}

	/**
	 * Sets only id and value; the other four fields stay null.
	 */
	public FormQuestionItem(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getItemIdPere() {
		return itemIdPere;
	}

	public void setItemIdPere(String itemIdPere) {
		this.itemIdPere = itemIdPere;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	@Override
	public String toString() {
		// The display text is value alone, and null when value was never set.
		return value;
	}
}
