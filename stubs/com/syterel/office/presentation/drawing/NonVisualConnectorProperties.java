/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.NonVisualConnectorProperties (missing from the first commit): keeps the p:nvCxnSpPr element as read, or an empty one. */
package com.syterel.office.presentation.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class NonVisualConnectorProperties
{
	private static final String DEFAULT = "<p:nvCxnSpPr></p:nvCxnSpPr>";

	private String xml = DEFAULT;

	public NonVisualConnectorProperties()
	{
	}

	NonVisualConnectorProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{
		xml = reader.get().readElement();
	}

	public NonVisualConnectorProperties copy()
	{
		NonVisualConnectorProperties copy = new NonVisualConnectorProperties();
		copy.xml = xml;
		return copy;
	}

	public String toString()
	{
		return xml;
	}
}
