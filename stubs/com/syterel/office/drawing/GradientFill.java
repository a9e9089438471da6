/* Stand-in for the vendored office library's com.syterel.office.drawing.GradientFill (missing from the first commit): keeps the a:gradFill element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class GradientFill
{
	private final String xml;

	public GradientFill(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private GradientFill(String xml)
	{
		this.xml = xml;
	}

	public GradientFill clone()
	{
		return new GradientFill(xml);
	}

	public String toString()
	{
		return xml;
	}
}
