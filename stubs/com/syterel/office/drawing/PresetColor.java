/* Stand-in for the vendored office library's com.syterel.office.drawing.PresetColor (missing from the first commit): keeps the a:prstClr element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class PresetColor implements IColorChoice
{
	private final String xml;

	public PresetColor(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private PresetColor(String xml)
	{
		this.xml = xml;
	}

	public PresetColor clone()
	{
		return new PresetColor(xml);
	}

	public String toString()
	{
		return xml;
	}
}
