/*
 * Holds a reply with an integer ok status, a name, an email and a place lock type. First name,
 * last name and email have setters only, so this class gives no way to read them back.
 */
package com.pribedor.placeapp.objects;

public class AskCodeObject {
	/**
	 * An int rather than a boolean; this class gives its values no meaning.
	 */
	private int	ok;
	private String	firstName;
	private String	lastName;
	private String	email;
	private String	placeLockType;

	public int getOk() {
		return ok;
	}

	public void setOk(int ok) {
		this.ok = ok;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPlaceLockType() {
		return placeLockType;
	}

	public void setPlaceLockType(String placeLockType) {
		this.placeLockType = placeLockType;
	}
}
