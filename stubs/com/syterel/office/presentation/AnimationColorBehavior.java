/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationColorBehavior (missing from the first commit): keeps the p:animClr element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class AnimationColorBehavior extends TimeNode
{
	private final String xml;

	AnimationColorBehavior(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private AnimationColorBehavior(String xml)
	{
		this.xml = xml;
	}

	public AnimationColorBehavior clone()
	{
		return new AnimationColorBehavior(xml);
	}

	public String toString()
	{
		return xml;
	}
}
