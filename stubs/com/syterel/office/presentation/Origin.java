/* Stand-in for the vendored office library's com.syterel.office.presentation.Origin (missing from the first commit): keeps the p:origin element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class Origin
{
	private final String xml;

	Origin(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private Origin(String xml)
	{
		this.xml = xml;
	}

	public Origin clone()
	{
		return new Origin(xml);
	}

	public String toString()
	{
		return xml;
	}
}
