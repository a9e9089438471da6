/* Stand-in for the vendored office library's com.syterel.office.drawing.NoFill (missing from the first commit): keeps the a:noFill element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class NoFill
{
	private final String xml;

	public NoFill(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private NoFill(String xml)
	{
		this.xml = xml;
	}

	public NoFill clone()
	{
		return new NoFill(xml);
	}

	public String toString()
	{
		return xml;
	}
}
