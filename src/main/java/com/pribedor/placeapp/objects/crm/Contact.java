/*
 * Holds one contact person as a serializable bean with name, phone and mail strings, a function
 * name, a user category id, and company details kept both as flat fields and as an optional
 * Company object. Accessors store and return values as given.
 */
package com.pribedor.placeapp.objects.crm;

import java.io.Serializable;

public class Contact implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private long	id;
	/**
	 * Field and accessors keep this spelling: getCilvilite and setCilvilite.
	 */
	private String	cilvilite;
	private String	firstName;
	private String	lastName;
	private String	email;
	private String	tel;
	private String	tel2;
	/**
	 * The flat company fields are not derived from the company field below; setting one leaves the
	 * other as it was, so the two can hold different companies.
	 */
	private long	companyId;
	private String	companyName;
	private String	companyAddress;
	private String	companyVille;
	private String	companyZip;
	private String	functionName;
	private long	userCategoryId;
	/**
	 * A Company can list this contact in its own contact list, which makes a cycle; Java
	 * serialization writes each shared object once and restores such cycles.
	 */
	private Company	company;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCilvilite() {
		return cilvilite;
	}

	public void setCilvilite(String cilvilite) {
		this.cilvilite = cilvilite;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTel2() {
		return tel2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public String getCompanyVille() {
		return companyVille;
	}

	public void setCompanyVille(String companyVille) {
		this.companyVille = companyVille;
	}

	public String getCompanyZip() {
		return companyZip;
	}

	public void setCompanyZip(String companyZip) {
		this.companyZip = companyZip;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public long getUserCategoryId() {
		return userCategoryId;
	}

	public void setUserCategoryId(long userCategoryId) {
		this.userCategoryId = userCategoryId;
	}

	public Company getCompany() {
		return company;
	}

	public void setCompany(Company company) {
		this.company = company;
	}
}
