/* Stand-in for the vendored office library's com.syterel.office.drawing.SystemColor (missing from the first commit): keeps the a:sysClr element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SystemColor implements IColorChoice
{
	private final String xml;

	public SystemColor(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private SystemColor(String xml)
	{
		this.xml = xml;
	}

	public SystemColor clone()
	{
		return new SystemColor(xml);
	}

	public String toString()
	{
		return xml;
	}
}
