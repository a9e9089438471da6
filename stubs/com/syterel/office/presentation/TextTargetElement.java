/* Stand-in for the vendored office library's com.syterel.office.presentation.TextTargetElement (missing from the first commit): keeps the p:txEl element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class TextTargetElement extends ShapeTargetElement
{
	private final String xml;

	TextTargetElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private TextTargetElement(String xml)
	{
		this.xml = xml;
	}

	public TextTargetElement clone()
	{
		return new TextTargetElement(xml);
	}

	public String toString()
	{
		return xml;
	}
}
