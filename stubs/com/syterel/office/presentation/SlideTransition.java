/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideTransition (missing from the first commit): keeps the p:transition element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SlideTransition
{
	private final String xml;

	SlideTransition(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private SlideTransition(String xml)
	{
		this.xml = xml;
	}

	public SlideTransition clone()
	{
		return new SlideTransition(xml);
	}

	public String toString()
	{
		return xml;
	}
}
