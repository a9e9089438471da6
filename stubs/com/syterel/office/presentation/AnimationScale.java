/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationScale (missing from the first commit): keeps the p:animScale element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class AnimationScale extends TimeNode
{
	private final String xml;

	AnimationScale(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private AnimationScale(String xml)
	{
		this.xml = xml;
	}

	public AnimationScale clone()
	{
		return new AnimationScale(xml);
	}

	public String toString()
	{
		return xml;
	}
}
