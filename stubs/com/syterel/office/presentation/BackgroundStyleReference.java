/* Stand-in for the vendored office library's com.syterel.office.presentation.BackgroundStyleReference (missing from the first commit): keeps the p:bgRef element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class BackgroundStyleReference
{
	private final String xml;

	BackgroundStyleReference(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private BackgroundStyleReference(String xml)
	{
		this.xml = xml;
	}

	public BackgroundStyleReference clone()
	{
		return new BackgroundStyleReference(xml);
	}

	public String toString()
	{
		return xml;
	}
}
