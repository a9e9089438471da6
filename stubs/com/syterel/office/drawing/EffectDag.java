/* Stand-in for the vendored office library's com.syterel.office.drawing.EffectDag (missing from the first commit): keeps the a:effectDag element as read. */
package com.syterel.office.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class EffectDag
{
	private final String xml;

	public EffectDag(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private EffectDag(String xml)
	{
		this.xml = xml;
	}

	public EffectDag clone()
	{
		return new EffectDag(xml);
	}

	public String toString()
	{
		return xml;
	}
}
