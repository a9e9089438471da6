/* Stand-in for the vendored office library's com.syterel.office.presentation.KioskSlideShowMode (missing from the first commit): keeps the p:kiosk element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class KioskSlideShowMode extends ShowMode
{
	private final String xml;

	KioskSlideShowMode(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private KioskSlideShowMode(String xml)
	{
		this.xml = xml;
	}

	public KioskSlideShowMode clone()
	{
		return new KioskSlideShowMode(xml);
	}

	public String toString()
	{
		return xml;
	}
}
