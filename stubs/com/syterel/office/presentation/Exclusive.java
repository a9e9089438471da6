/* Stand-in for the vendored office library's com.syterel.office.presentation.Exclusive (missing from the first commit): keeps the p:excl element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class Exclusive extends TimeNode
{
	private final String xml;

	Exclusive(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private Exclusive(String xml)
	{
		this.xml = xml;
	}

	public Exclusive clone()
	{
		return new Exclusive(xml);
	}

	public String toString()
	{
		return xml;
	}
}
