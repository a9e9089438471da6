/* Stand-in for the vendored office library's com.syterel.office.presentation.Command (missing from the first commit): keeps the p:cmd element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class Command extends TimeNode
{
	private final String xml;

	Command(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private Command(String xml)
	{
		this.xml = xml;
	}

	public Command clone()
	{
		return new Command(xml);
	}

	public String toString()
	{
		return xml;
	}
}
