package com.pribedor.placeapp.objects.crmclient;

/**
 * toString() gives the name: the dropdown rows of AddTicketFragment's category spinner show it.
 */
public class TicketCategory {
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

	@Override
	public String toString() {
		// Returns null while setName has not been called.
		return name;
	}
}
