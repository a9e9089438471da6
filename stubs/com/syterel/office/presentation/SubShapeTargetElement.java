/* Stand-in for the vendored office library's com.syterel.office.presentation.SubShapeTargetElement (missing from the first commit): keeps the p:subSp element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SubShapeTargetElement extends ShapeTargetElement
{
	private final String xml;

	SubShapeTargetElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private SubShapeTargetElement(String xml)
	{
		this.xml = xml;
	}

	public SubShapeTargetElement clone()
	{
		return new SubShapeTargetElement(xml);
	}

	public String toString()
	{
		return xml;
	}
}
