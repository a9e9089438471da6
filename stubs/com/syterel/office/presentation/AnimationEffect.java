/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationEffect (missing from the first commit): keeps the p:animEffect element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class AnimationEffect extends TimeNode
{
	private final String xml;

	AnimationEffect(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private AnimationEffect(String xml)
	{
		this.xml = xml;
	}

	public AnimationEffect clone()
	{
		return new AnimationEffect(xml);
	}

	public String toString()
	{
		return xml;
	}
}
