/* Stand-in for the vendored office library's com.syterel.office.presentation.BackgroundTargetElement (missing from the first commit): keeps the p:bg element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class BackgroundTargetElement extends ShapeTargetElement
{
	private final String xml;

	BackgroundTargetElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private BackgroundTargetElement(String xml)
	{
		this.xml = xml;
	}

	public BackgroundTargetElement clone()
	{
		return new BackgroundTargetElement(xml);
	}

	public String toString()
	{
		return xml;
	}
}
