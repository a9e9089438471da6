/* Stand-in for the vendored office library's com.syterel.office.drawing.SchemeColor (missing from the first commit): keeps the a:schemeClr element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SchemeColor implements IColorChoice
{
	private final String xml;

	public SchemeColor(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private SchemeColor(String xml)
	{
		this.xml = xml;
	}

	public SchemeColor clone()
	{
		return new SchemeColor(xml);
	}

	public String toString()
	{
		return xml;
	}
}
