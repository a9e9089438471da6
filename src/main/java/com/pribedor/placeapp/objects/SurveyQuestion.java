/*
 * Holds one survey question with an id, a title, a type code, the offered answers, the chosen
 * answers and an untyped reports value.
 */
package com.pribedor.placeapp.objects;

import java.util.ArrayList;

public class SurveyQuestion {
	/**
	 * Sixteen distinct two-letter codes; type is any String, so nothing here forces it to one of
	 * them, and comparing against them needs equals.
	 */
	public static final String	DD	= "DD";
	public static final String	DL	= "DL";
	public static final String	CB	= "CB";
	public static final String	TM	= "TM";
	public static final String	RB	= "RB";
	public static final String	UP	= "UP";
	public static final String	LI	= "LI";
	public static final String	DS	= "DS";
	public static final String	TQ	= "TQ";
	public static final String	TI	= "TI";
	public static final String	UD	= "UD";
	public static final String	TX	= "TX";
	public static final String	DT	= "DT";
	public static final String	FI	= "FI";
	public static final String	BT	= "BT";
	public static final String	PA	= "PA";

	private int					id;
	private String				title;
	private String				type;
	private ArrayList<SurveyAnswer>	answers;
	private ArrayList<SurveyAnswer>	selectedAnswers;
	/**
	 * Typed Object and null at first, so a reader must cast it to whatever was stored.
	 */
	private Object				reports			= null;

	/**
	 * Both answer lists start empty, not null; the setters store the caller's list itself, so null
	 * is kept as given.
	 */
	public SurveyQuestion() {
		answers = new ArrayList<SurveyAnswer>();
		selectedAnswers = new ArrayList<SurveyAnswer>();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<SurveyAnswer> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<SurveyAnswer> answers) {
		this.answers = answers;
	}

	public ArrayList<SurveyAnswer> getSelectedAnswers() {
		return selectedAnswers;
	}

	public void setSelectedAnswers(ArrayList<SurveyAnswer> selectedAnswers) {
		this.selectedAnswers = selectedAnswers;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Object getReports() {
		return reports;
	}

	public void setReports(Object reports) {
		this.reports = reports;
	}
}
