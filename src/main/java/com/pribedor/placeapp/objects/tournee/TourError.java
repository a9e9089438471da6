/*
 * Write-only holder of a tour code, a body, a reponse string and a date: it has setters but no
 * getters.
 */
package com.pribedor.placeapp.objects.tournee;

public class TourError {
	private String	tourCode;
	private String	body;
	private String	reponse;
	private long	date;

	public void setTourCode(String tourCode) {
		this.tourCode = tourCode;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setReponse(String reponse) {
		this.reponse = reponse;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
