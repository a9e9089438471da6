/* Stand-in for the vendored office library's com.syterel.office.presentation.SoundTarget (missing from the first commit): keeps the p:sndTgt element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class SoundTarget extends Target
{
	private final String xml;

	SoundTarget(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private SoundTarget(String xml)
	{
		this.xml = xml;
	}

	public SoundTarget clone()
	{
		return new SoundTarget(xml);
	}

	public String toString()
	{
		return xml;
	}
}
