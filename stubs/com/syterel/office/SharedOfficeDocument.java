/* Stand-in for the vendored office library's com.syterel.office.SharedOfficeDocument (missing from the first commit): the document being read or written. */
package com.syterel.office;

public class SharedOfficeDocument
{
	private static final SharedOfficeDocument instance = new SharedOfficeDocument();

	private OfficeDocument officeDocument;

	public static SharedOfficeDocument getInstance()
	{
		return instance;
	}

	public OfficeDocument getOfficeDocument()
	{
		return officeDocument;
	}

	public void setOfficeDocument(OfficeDocument officeDocument)
	{
		this.officeDocument = officeDocument;
	}
}
