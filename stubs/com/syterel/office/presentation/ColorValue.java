/* Stand-in for the vendored office library's com.syterel.office.presentation.ColorValue (missing from the first commit): keeps the p:clrVal element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class ColorValue implements ITimeAnimationValue
{
	private final String xml;

	ColorValue(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private ColorValue(String xml)
	{
		this.xml = xml;
	}

	public ColorValue clone()
	{
		return new ColorValue(xml);
	}

	public String toString()
	{
		return xml;
	}
}
