/*
 * Describes a next step by id, name and an int order, each with a getter and a setter; the order
 * is only stored, and nothing here sorts by it.
 */
package com.pribedor.placeapp.objects.crm;

public class TaskNextStep {
	private long	id;
	private String	name;
	private int		order;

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

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
