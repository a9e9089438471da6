/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideSorterViewProperties (missing from the first commit): keeps the p:sorterViewPr element as read, or an empty one. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SlideSorterViewProperties
{
	private static final String DEFAULT = "<p:sorterViewPr></p:sorterViewPr>";

	private String xml = DEFAULT;

	public SlideSorterViewProperties()
	{
	}

	SlideSorterViewProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{
		xml = reader.get().readElement();
	}

	public SlideSorterViewProperties clone()
	{
		SlideSorterViewProperties copy = new SlideSorterViewProperties();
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
