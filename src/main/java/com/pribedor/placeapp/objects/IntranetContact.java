/*
 * Holds one intranet directory contact as a serializable record: names, company and function, a
 * two-line address with zip, city and country, two phone numbers, email, category name, photo and
 * device type. Every field is a string that stays null until its setter runs, and toString builds
 * the display name from first and last name.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class IntranetContact implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private String	firstName;
	private String	lastName;
	private String	company;
	private String	function;
	private String	address;
	private String	address2;
	/**
	 * tel and tel2 are separate fields; nothing here ties one to the other or requires either.
	 */
	private String	tel;
	private String	zip;
	private String	city;
	private String	email;
	private String	country;
	private String	categoryName;
	/**
	 * Kept as a plain string; this class does not load or check it.
	 */
	private String	photo;
	private String	tel2;
	private String	deviceType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTel2() {
		return tel2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Always puts one space between the parts and turns null parts into empty strings: first "A"
	 * and last "B" give "A B"; first "A" and last null give "A " with a trailing space; both null
	 * give a single space, never null.
	 */
	@Override
	public String toString() {
		return (firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName);
	}
}
