/*
 * Holds one company as a serializable bean: its own, category and origin ids, postal and contact
 * strings, and lists of its contacts and projects. Each getter and setter stores and returns its
 * value as given.
 */
package com.pribedor.placeapp.objects.crm;

import java.io.Serializable;
import java.util.ArrayList;

public class Company implements Serializable {
	/**
	 * Java serialization checks this value on read, so it ties saved instances to this class
	 * layout.
	 */
	private static final long	serialVersionUID	= 1L;

	private long				id;
	private String				name;
	/**
	 * categoryId and categoryName are kept separately; setting one does not change the other.
	 */
	private long				categoryId;
	private String				categoryName;
	private long				originId;
	private String				address;
	private String				zip;
	private String				ville;
	private String				country;
	private String				tel;
	private String				email;
	/**
	 * Both lists are held by reference and are null until set: the getters return the same
	 * ArrayList that was passed in, so a caller's changes to it show in this company.
	 */
	private ArrayList<Contact>	listContact;
	private ArrayList<Project>	listProject;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public long getOriginId() {
		return originId;
	}

	public void setOriginId(long originId) {
		this.originId = originId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getVille() {
		return ville;
	}

	public void setVille(String ville) {
		this.ville = ville;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public ArrayList<Contact> getListContact() {
		return listContact;
	}

	public void setListContact(ArrayList<Contact> listContact) {
		this.listContact = listContact;
	}

	public ArrayList<Project> getListProject() {
		return listProject;
	}

	public void setListProject(ArrayList<Project> listProject) {
		this.listProject = listProject;
	}
}
