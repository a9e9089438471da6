/*
 * Holds a day, a month and a year with a background id and a color, and compares instances by date
 * alone.
 */
package com.pribedor.placeapp.objects;

import java.util.Calendar;

public class MyDate {
	private int	idBackground;
	private int	date;
	private int	month;
	private int	year;
	private int color;
	/**
	 * Leaves day, month and year at 0.
	 */
	public MyDate(int idBackground){
		this.idBackground = idBackground;
	}

	/**
	 * Fills in today's date from the default Calendar; month is zero-based as Calendar returns it,
	 * so January is 0.
	 */
	public MyDate() {
		idBackground = 0;
		Calendar calendar = Calendar.getInstance();
		date 		 = calendar.get(Calendar.DAY_OF_MONTH);
		month 		 = calendar.get(Calendar.MONTH);
		year 		 = calendar.get(Calendar.YEAR);
	}

	public int getIdBackground() {
		return idBackground;
	}

	public void setIdBackground(int idBackground) {
		this.idBackground = idBackground;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
	
	/**
	 * Ignores background and color; any non-MyDate argument, including null, falls back to
	 * identity and yields false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean equalsDate;
		if(o instanceof MyDate){
			MyDate myDate = (MyDate) o;
			equalsDate =  (myDate.date == date && myDate.month == month && myDate.year == year);
		}else{
			equalsDate = super.equals(o);
		}
		return equalsDate;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
