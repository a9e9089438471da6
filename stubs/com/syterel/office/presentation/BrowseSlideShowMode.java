/* Stand-in for the vendored office library's com.syterel.office.presentation.BrowseSlideShowMode (missing from the first commit): keeps the p:browse element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class BrowseSlideShowMode extends ShowMode
{
	private final String xml;

	BrowseSlideShowMode(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private BrowseSlideShowMode(String xml)
	{
		this.xml = xml;
	}

	public BrowseSlideShowMode clone()
	{
		return new BrowseSlideShowMode(xml);
	}

	public String toString()
	{
		return xml;
	}
}
