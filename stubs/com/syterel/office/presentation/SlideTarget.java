/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideTarget (missing from the first commit): keeps the p:sldTgt element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SlideTarget extends Target
{
	private final String xml;

	SlideTarget(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private SlideTarget(String xml)
	{
		this.xml = xml;
	}

	public SlideTarget clone()
	{
		return new SlideTarget(xml);
	}

	public String toString()
	{
		return xml;
	}
}
