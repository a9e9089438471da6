/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationMotion (missing from the first commit): keeps the p:animMotion element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class AnimationMotion extends TimeNode
{
	private final String xml;

	AnimationMotion(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private AnimationMotion(String xml)
	{
		this.xml = xml;
	}

	public AnimationMotion clone()
	{
		return new AnimationMotion(xml);
	}

	public String toString()
	{
		return xml;
	}
}
