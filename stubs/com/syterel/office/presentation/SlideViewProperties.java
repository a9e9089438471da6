/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideViewProperties (missing from the first commit): keeps the p:slideViewPr element as read, or an empty one. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SlideViewProperties
{
	private static final String DEFAULT = "<p:slideViewPr></p:slideViewPr>";

	private String xml = DEFAULT;

	public SlideViewProperties()
	{
	}

	SlideViewProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{
		xml = reader.get().readElement();
	}

	public SlideViewProperties clone()
	{
		SlideViewProperties copy = new SlideViewProperties();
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
