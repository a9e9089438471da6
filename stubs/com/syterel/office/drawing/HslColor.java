/* Stand-in for the vendored office library's com.syterel.office.drawing.HslColor (missing from the first commit): keeps the a:hslClr element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class HslColor implements IColorChoice
{
	private final String xml;

	public HslColor(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private HslColor(String xml)
	{
		this.xml = xml;
	}

	public HslColor clone()
	{
		return new HslColor(xml);
	}

	public String toString()
	{
		return xml;
	}
}
