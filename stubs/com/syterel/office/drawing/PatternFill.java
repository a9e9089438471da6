/* Stand-in for the vendored office library's com.syterel.office.drawing.PatternFill (missing from the first commit): keeps the a:pattFill element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class PatternFill
{
	private final String xml;

	public PatternFill(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private PatternFill(String xml)
	{
		this.xml = xml;
	}

	public PatternFill clone()
	{
		return new PatternFill(xml);
	}

	public String toString()
	{
		return xml;
	}
}
