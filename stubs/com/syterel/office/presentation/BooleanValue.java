/* Stand-in for the vendored office library's com.syterel.office.presentation.BooleanValue (missing from the first commit): keeps the p:boolVal element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class BooleanValue implements ITimeAnimationValue
{
	private final String xml;

	BooleanValue(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private BooleanValue(String xml)
	{
		this.xml = xml;
	}

	public BooleanValue clone()
	{
		return new BooleanValue(xml);
	}

	public String toString()
	{
		return xml;
	}
}
