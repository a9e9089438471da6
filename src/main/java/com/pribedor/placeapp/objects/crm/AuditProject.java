/*
 * A serializable pair of a string id and a name, each stored and returned unchanged through its
 * getter and setter.
 */
package com.pribedor.placeapp.objects.crm;

import java.io.Serializable;

public class AuditProject implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String	id;
	private String	name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
