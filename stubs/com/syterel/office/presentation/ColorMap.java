/* Stand-in for the vendored office library's com.syterel.office.presentation.ColorMap (missing from the first commit): keeps the p:clrMap element as read, or the usual mapping of the theme colours. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class ColorMap
{
	private static final String DEFAULT = "<p:clrMap bg1=\"lt1\" tx1=\"dk1\" bg2=\"lt2\" tx2=\"dk2\" accent1=\"accent1\" accent2=\"accent2\" accent3=\"accent3\" accent4=\"accent4\" accent5=\"accent5\" accent6=\"accent6\" hlink=\"hlink\" folHlink=\"folHlink\"/>";

	private String xml = DEFAULT;

	public ColorMap()
	{
	}

	ColorMap(InternalXMLStreamReader reader) throws XMLStreamException
	{
		xml = reader.get().readElement();
	}

	public ColorMap clone()
	{
		ColorMap copy = new ColorMap();
		copy.xml = xml;
		return copy;
	}

	public String toString()
	{
		return xml;
	}
}
