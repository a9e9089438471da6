/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationDiagramElement (missing from the first commit): keeps the a:dgm element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class AnimationDiagramElement extends AnimationElement
{
	private final String xml;

	AnimationDiagramElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private AnimationDiagramElement(String xml)
	{
		this.xml = xml;
	}

	public AnimationDiagramElement clone()
	{
		return new AnimationDiagramElement(xml);
	}

	public String toString()
	{
		return xml;
	}
}
