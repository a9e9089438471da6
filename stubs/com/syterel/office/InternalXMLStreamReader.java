/* Stand-in for the vendored office library's com.syterel.office.InternalXMLStreamReader (missing from the first commit): the shared reader of a part, on Android's XmlPullParser. */
package com.syterel.office;

import android.util.Xml;

import com.syterel.xml.stream.XMLStreamException;
import com.syterel.xml.stream.XMLStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;

public class InternalXMLStreamReader
{
	private final XMLStreamReader reader;

	public InternalXMLStreamReader(InputStream inputStream) throws XMLStreamException
	{
		this(inputStream, null);
	}

	/** The part's relationships are not needed to read it. */
	public InternalXMLStreamReader(InputStream inputStream, Relationship relationship) throws XMLStreamException
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(inputStream, null);
			reader = new XMLStreamReader(parser);
		}
		catch (XmlPullParserException e)
		{
			throw new XMLStreamException(e);
		}
	}

	public XMLStreamReader get()
	{
		return reader;
	}
}
