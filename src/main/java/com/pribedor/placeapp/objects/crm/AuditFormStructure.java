/*
 * Names one structure entry and links it through formId to the form it belongs to; id, name and
 * formId each have a getter and a setter.
 */
package com.pribedor.placeapp.objects.crm;

public class AuditFormStructure {
	private long	id;
	private String	name;
	private long	formId;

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

	public long getFormId() {
		return formId;
	}

	public void setFormId(long formId) {
		this.formId = formId;
	}
}
