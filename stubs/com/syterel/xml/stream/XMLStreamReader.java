/* Stand-in for the vendored office library's StAX-style reader (missing from the first commit), built on Android's XmlPullParser. */
package com.syterel.xml.stream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class XMLStreamReader
{
	public static final int START_ELEMENT = 1;
	public static final int END_ELEMENT = 2;
	public static final int CHARACTERS = 4;
	public static final int END_DOCUMENT = 8;

	private final XmlPullParser parser;

	public XMLStreamReader(XmlPullParser parser)
	{
		this.parser = parser;
	}

	private int event() throws XMLStreamException
	{
		try
		{
			switch (parser.getEventType())
			{
				case XmlPullParser.START_TAG: return START_ELEMENT;
				case XmlPullParser.END_TAG: return END_ELEMENT;
				case XmlPullParser.END_DOCUMENT: return END_DOCUMENT;
				// Every other pull event, document start and comments included, is reported as
				// CHARACTERS, whereas StAX gives these their own codes, such as START_DOCUMENT and
				// COMMENT.
				default: return CHARACTERS;
			}
		}
		catch (XmlPullParserException e)
		{
			throw new XMLStreamException(e);
		}
	}

	public boolean hasNext() throws XMLStreamException
	{
		return event() != END_DOCUMENT;
	}

	public int next() throws XMLStreamException
	{
		try
		{
			parser.next();
		}
		catch (XmlPullParserException | IOException e)
		{
			throw new XMLStreamException(e);
		}
		return event();
	}

	public boolean isStartElement() throws XMLStreamException
	{
		return event() == START_ELEMENT;
	}

	public boolean isEndElement() throws XMLStreamException
	{
		return event() == END_ELEMENT;
	}

	/** Null on anything but an element, where StAX would throw; callers test for null. */
	public String getLocalName() throws XMLStreamException
	{
		int event = event();
		return event == START_ELEMENT || event == END_ELEMENT ? parser.getName() : null;
	}

	public String getNamespaceURI() throws XMLStreamException
	{
		return getLocalName() != null ? parser.getNamespace() : null;
	}

	public String getAttributeValue(String namespaceURI, String localName)
	{
		return parser.getAttributeValue(namespaceURI, localName);
	}

	/** Reads an element's text; leaves the reader on its end tag, as StAX does. */
	public String getElementText() throws XMLStreamException
	{
		try
		{
			return parser.nextText();
		}
		catch (XmlPullParserException | IOException e)
		{
			throw new XMLStreamException(e);
		}
	}

	/** Reads the element the reader is on and returns it as XML; leaves the reader on its end tag. */
	public String readElement() throws XMLStreamException
	{
		StringBuilder xml = new StringBuilder();
		int depth = 0;
		while (true)
		{
			int event = event();
			if (event == START_ELEMENT)
			{
				depth++;
				xml.append('<').append(qName());
				appendNamespaces(xml, depth == 1);
				for (int i = 0; i < parser.getAttributeCount(); i++)
				{
					String prefix = parser.getAttributePrefix(i);
					xml.append(' ').append(prefix != null ? prefix + ":" : "").append(parser.getAttributeName(i))
							.append("=\"").append(escape(parser.getAttributeValue(i))).append('"');
				}
				xml.append('>');
			}
			else if (event == END_ELEMENT)
			{
				xml.append("</").append(qName()).append('>');
				if (--depth == 0)
				{
					return xml.toString();
				}
			}
			else if (event == END_DOCUMENT)
			{
				return xml.toString();
			}
			else if (parser.getText() != null)
			{
				xml.append(escape(parser.getText()));
			}
			next();
		}
	}

	/**
	 * Declares the namespaces the element declares; on the element read, also those declared
	 * above it, but for a, r and p, which the parts written declare on their root.
	 */
	private void appendNamespaces(StringBuilder xml, boolean inScope) throws XMLStreamException
	{
		try
		{
			int depth = parser.getDepth();
			for (int i = inScope ? 0 : parser.getNamespaceCount(depth - 1); i < parser.getNamespaceCount(depth); i++)
			{
				String prefix = parser.getNamespacePrefix(i);
				if (i >= parser.getNamespaceCount(depth - 1) || !(prefix == null || prefix.equals("a") || prefix.equals("r") || prefix.equals("p")))
				{
					xml.append(" xmlns").append(prefix != null ? ":" + prefix : "").append("=\"").append(escape(parser.getNamespaceUri(i))).append('"');
				}
			}
		}
		catch (XmlPullParserException e)
		{
			throw new XMLStreamException(e);
		}
	}

	private String qName()
	{
		String prefix = parser.getPrefix();
		return prefix != null && prefix.length() > 0 ? prefix + ":" + parser.getName() : parser.getName();
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
