/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationRotation (missing from the first commit): keeps the p:animRot element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class AnimationRotation extends TimeNode
{
	private final String xml;

	AnimationRotation(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private AnimationRotation(String xml)
	{
		this.xml = xml;
	}

	public AnimationRotation clone()
	{
		return new AnimationRotation(xml);
	}

	public String toString()
	{
		return xml;
	}
}
