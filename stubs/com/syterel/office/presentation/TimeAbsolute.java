/* Stand-in for the vendored office library's com.syterel.office.presentation.TimeAbsolute (missing from the first commit): keeps the p:tmAbs element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class TimeAbsolute extends IterateTimeInterval
{
	private final String xml;

	TimeAbsolute(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private TimeAbsolute(String xml)
	{
		this.xml = xml;
	}

	public TimeAbsolute clone()
	{
		return new TimeAbsolute(xml);
	}

	public String toString()
	{
		return xml;
	}
}
