/*
 * Holds one line of a bill, tied to it by billId, with a name and four amounts: unit price, tax,
 * final price and quantity.
 */
package com.pribedor.placeapp.objects.crm;

public class ProjectBillLine {
	private long	id;
	private long	billId;
	private String	name;
	/**
	 * The amounts are Strings, not numbers, so nothing here adds or multiplies them, and
	 * priceFinal is not derived from priceUnit, quantity and tax; callers must parse them before
	 * any arithmetic.
	 */
	private String	priceUnit;
	private String	tax;
	private String	priceFinal;
	private String	quantity;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getBillId() {
		return billId;
	}

	public void setBillId(long billId) {
		this.billId = billId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getPriceFinal() {
		return priceFinal;
	}

	public void setPriceFinal(String priceFinal) {
		this.priceFinal = priceFinal;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
}
