/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideTiming (missing from the first commit): keeps the p:timing element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SlideTiming
{
	private final String xml;

	SlideTiming(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private SlideTiming(String xml)
	{
		this.xml = xml;
	}

	public SlideTiming clone()
	{
		return new SlideTiming(xml);
	}

	public String toString()
	{
		return xml;
	}
}
