/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.ShapeStyle (missing from the first commit): keeps the p:style element as read. */
package com.syterel.office.presentation.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class ShapeStyle
{
	private final String xml;

	ShapeStyle(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private ShapeStyle(String xml)
	{
		this.xml = xml;
	}

	public ShapeStyle clone()
	{
		return new ShapeStyle(xml);
	}

	public String toString()
	{
		return xml;
	}
}
