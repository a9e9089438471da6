/* Stand-in for the vendored office library's com.syterel.office.presentation.ColorMappingOverride (missing from the first commit): keeps the p:clrMapOvr element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class ColorMappingOverride
{
	private final String xml;

	ColorMappingOverride(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private ColorMappingOverride(String xml)
	{
		this.xml = xml;
	}

	public ColorMappingOverride clone()
	{
		return new ColorMappingOverride(xml);
	}

	public String toString()
	{
		return xml;
	}
}
