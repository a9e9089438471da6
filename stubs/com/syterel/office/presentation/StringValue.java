/* Stand-in for the vendored office library's com.syterel.office.presentation.StringValue (missing from the first commit): keeps the p:strVal element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class StringValue implements ITimeAnimationValue
{
	private final String xml;

	StringValue(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private StringValue(String xml)
	{
		this.xml = xml;
	}

	public StringValue clone()
	{
		return new StringValue(xml);
	}

	public String toString()
	{
		return xml;
	}
}
