/* Stand-in for the vendored office library's com.syterel.office.presentation.NotesTextStyle (missing from the first commit): keeps the p:notesStyle element as read. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.xml.stream.XMLStreamException;

public class NotesTextStyle
{
	private final String xml;

	NotesTextStyle(InternalXMLStreamReader reader) throws XMLStreamException
	{
		this(reader.get().readElement());
	}

	private NotesTextStyle(String xml)
	{
		this.xml = xml;
	}

	public NotesTextStyle clone()
	{
		return new NotesTextStyle(xml);
	}

	public String toString()
	{
		return xml;
	}
}
