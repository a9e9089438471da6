/* Stand-in for the vendored office library's com.syterel.office.presentation.CustomShow (missing from the first commit): keeps the p:custShow element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class CustomShow extends SlideList
{
	private final String xml;

	CustomShow(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private CustomShow(String xml)
	{
		this.xml = xml;
	}

	public CustomShow clone()
	{
		return new CustomShow(xml);
	}

	public String toString()
	{
		return xml;
	}
}
