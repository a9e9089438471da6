/* Stand-in for the vendored office library's com.syterel.office.drawing.RgbColor (missing from the first commit): keeps the a:scrgbClr element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class RgbColor implements IColorChoice
{
	private final String xml;

	public RgbColor(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private RgbColor(String xml)
	{
		this.xml = xml;
	}

	public RgbColor clone()
	{
		return new RgbColor(xml);
	}

	public String toString()
	{
		return xml;
	}
}
