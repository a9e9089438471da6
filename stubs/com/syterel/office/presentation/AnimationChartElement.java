/* Stand-in for the vendored office library's com.syterel.office.presentation.AnimationChartElement (missing from the first commit): keeps the a:chart element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class AnimationChartElement extends AnimationElement
{
	private final String xml;

	AnimationChartElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private AnimationChartElement(String xml)
	{
		this.xml = xml;
	}

	public AnimationChartElement clone()
	{
		return new AnimationChartElement(xml);
	}

	public String toString()
	{
		return xml;
	}
}
