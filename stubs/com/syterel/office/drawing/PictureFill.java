/* Stand-in for the vendored office library's com.syterel.office.drawing.PictureFill (missing from the first commit): keeps the a:blipFill element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class PictureFill
{
	private final String xml;

	public PictureFill(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private PictureFill(String xml)
	{
		this.xml = xml;
	}

	public PictureFill clone()
	{
		return new PictureFill(xml);
	}

	public String toString()
	{
		return xml;
	}
}
