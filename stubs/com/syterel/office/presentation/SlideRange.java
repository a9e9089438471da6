/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideRange (missing from the first commit): keeps the p:sldRg element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SlideRange extends SlideList
{
	private final String xml;

	SlideRange(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private SlideRange(String xml)
	{
		this.xml = xml;
	}

	public SlideRange clone()
	{
		return new SlideRange(xml);
	}

	public String toString()
	{
		return xml;
	}
}
