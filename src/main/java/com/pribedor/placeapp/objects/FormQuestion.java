/*
 * Holds one form question as serializable state: plain string and int attributes written through
 * setters, plus two lists of FormQuestionItem that start empty and grow through addAnswer and
 * addQuestion or through the lists the getters hand back. Given answers and offered choices share
 * the FormQuestionItem shape, so one item type serves both sides of a question. Java serialization
 * writes the question together with both lists and their items, which works because
 * FormQuestionItem is Serializable as well.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class FormQuestion implements Serializable {
	/**
	 * Fixed at 1L; changing it makes Java serialization reject instances written under the old
	 * value.
	 */
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private String	title;
	private String	description;
	private String	type;
	/**
	 * An int, unlike the string type field, and 0 until setChildType is called.
	 */
	private int	childType;
	private String	itemIdPere;
	private String	childQuestionItemId;
	private String	isRequired;
	private String	displayType;
	private String	next;
	private int	photoSize;
	private String	file;
	private String	categoryId;
	private String	order;
	/**
	 * Both lists are never null.
	 */
	private ArrayList<FormQuestionItem>	answers		= new ArrayList<FormQuestionItem>();
	private ArrayList<FormQuestionItem>	questions	= new ArrayList<FormQuestionItem>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getChildType() {
		return childType;
	}

	public void setChildType(int childType) {
		this.childType = childType;
	}

	public String getItemIdPere() {
		return itemIdPere;
	}

	public void setItemIdPere(String itemIdPere) {
		this.itemIdPere = itemIdPere;
	}

	public String getChildQuestionItemId() {
		return childQuestionItemId;
	}

	public void setChildQuestionItemId(String childQuestionItemId) {
		this.childQuestionItemId = childQuestionItemId;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public int getPhotoSize() {
		return photoSize;
	}

	public void setPhotoSize(int photoSize) {
		this.photoSize = photoSize;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * The given answers, as the question's own list.
	 */
	public ArrayList<FormQuestionItem> getAnswers() {
		// Callers that add or remove through this list change the question directly, the same as
		// calling addAnswer.
		return answers;
	}

	/**
	 * Appends at the end with no check, so the same item, or a null, can be added more than once.
	 */
	public void addAnswer(FormQuestionItem answer) {
		answers.add(answer);
	}

	/**
	 * The choices offered, as the question's own list.
	 */
	public ArrayList<FormQuestionItem> getQuestions() {
		return questions;
	}

	/**
	 * Same rule as addAnswer: a plain append with no duplicate or null check.
	 */
	public void addQuestion(FormQuestionItem question) {
		questions.add(question);
	}
}
