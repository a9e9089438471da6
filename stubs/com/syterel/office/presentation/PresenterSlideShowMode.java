/* Stand-in for the vendored office library's com.syterel.office.presentation.PresenterSlideShowMode (missing from the first commit): keeps the p:present element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class PresenterSlideShowMode extends ShowMode
{
	private final String xml;

	PresenterSlideShowMode(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private PresenterSlideShowMode(String xml)
	{
		this.xml = xml;
	}

	public PresenterSlideShowMode clone()
	{
		return new PresenterSlideShowMode(xml);
	}

	public String toString()
	{
		return xml;
	}
}
