/* Stand-in for the vendored office library's com.syterel.office.presentation.AllSlides (missing from the first commit): keeps the p:sldAll element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class AllSlides extends SlideList
{
	private final String xml;

	AllSlides(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private AllSlides(String xml)
	{
		this.xml = xml;
	}

	public AllSlides clone()
	{
		return new AllSlides(xml);
	}

	public String toString()
	{
		return xml;
	}
}
