/* Stand-in for the vendored office library's com.syterel.office.presentation.Animation (missing from the first commit): keeps the p:anim element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class Animation extends TimeNode
{
	private final String xml;

	Animation(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private Animation(String xml)
	{
		this.xml = xml;
	}

	public Animation clone()
	{
		return new Animation(xml);
	}

	public String toString()
	{
		return xml;
	}
}
