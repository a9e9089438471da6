/* Stand-in for the vendored office library's com.syterel.office.presentation.OutlineViewProperties (missing from the first commit): keeps the p:outlineViewPr element as read, or an empty one. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class OutlineViewProperties
{
	private static final String DEFAULT = "<p:outlineViewPr></p:outlineViewPr>";

	private String xml = DEFAULT;

	public OutlineViewProperties()
	{
	}

	OutlineViewProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{
		xml = reader.get().readElement();
	}

	public OutlineViewProperties clone()
	{
		OutlineViewProperties copy = new OutlineViewProperties();
		copy.xml = xml;
		return copy;
	}

	public String toString()
	{
		return xml;
	}

	/** True for the XML of an empty element. */
	public static boolean isDefault(String xml)
	{
		return xml.equals(DEFAULT);
	}
}
