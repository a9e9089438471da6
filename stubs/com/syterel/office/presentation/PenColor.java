/* Stand-in for the vendored office library's com.syterel.office.presentation.PenColor (missing from the first commit): keeps the p:penClr element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.drawing.Color;
import com.syterel.xml.stream.XMLStreamException;

public class PenColor extends Color
{
	private final String xml;

	PenColor(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private PenColor(String xml)
	{
		this.xml = xml;
	}

	public PenColor clone()
	{
		return new PenColor(xml);
	}

	public String toString()
	{
		return xml;
	}
}
