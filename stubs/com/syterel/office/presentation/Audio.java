/* Stand-in for the vendored office library's com.syterel.office.presentation.Audio (missing from the first commit): keeps the p:audio element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class Audio extends TimeNode
{
	private final String xml;

	Audio(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private Audio(String xml)
	{
		this.xml = xml;
	}

	public Audio clone()
	{
		return new Audio(xml);
	}

	public String toString()
	{
		return xml;
	}
}
