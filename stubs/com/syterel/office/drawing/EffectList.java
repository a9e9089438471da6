/* Stand-in for the vendored office library's com.syterel.office.drawing.EffectList (missing from the first commit): keeps the a:effectLst element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class EffectList
{
	private final String xml;

	public EffectList(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private EffectList(String xml)
	{
		this.xml = xml;
	}

	public EffectList clone()
	{
		return new EffectList(xml);
	}

	public String toString()
	{
		return xml;
	}
}
