/* Stand-in for the vendored office library's com.syterel.office.CoreProperty and ApplicationProperty common part (missing from the first commit): a docProps part as element -> text. */
package com.syterel.office;

import com.syterel.xml.stream.XMLStreamException;
import com.syterel.xml.stream.XMLStreamReader;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

abstract class PropertyPart
{
	/** Values by qualified element name; those of elements with child elements hold their inner XML. */
	protected final Map<String, String> values = new LinkedHashMap<String, String>();

	PropertyPart()
	{
	}

	PropertyPart(byte[] buffer, String[] names) throws XMLStreamException
	{
		XMLStreamReader reader = new InternalXMLStreamReader(new ByteArrayInputStream(buffer)).get();
		int depth = 0;
		while (reader.hasNext())
		{
			if (reader.isStartElement() && ++depth == 2)
			{
				for (String name : names)
				{
					if (name.endsWith(":" + reader.getLocalName()))
					{
						String xml = reader.readElement();
						xml = xml.substring(xml.indexOf('>') + 1, xml.lastIndexOf('<'));
						values.put(name, xml.startsWith("<") ? xml : xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
					}
				}
			}
			if (reader.isEndElement())
			{
				depth--;
			}
			reader.next();
		}
	}

	protected String get(String name)
	{
		return values.get(name);
	}

	protected int getInt(String name)
	{
		return values.containsKey(name) ? Integer.parseInt(values.get(name)) : 0;
	}

	protected boolean getBoolean(String name)
	{
		return "true".equals(values.get(name)) || "1".equals(values.get(name));
	}

	protected Date getDate(String name)
	{
		try
		{
			return values.containsKey(name) ? dateFormat().parse(values.get(name)) : null;
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	protected void set(String name, Object value)
	{
		if (value == null)
		{
			values.remove(name);
		}
		else
		{
			values.put(name, value instanceof Date ? dateFormat().format((Date) value) : value.toString());
		}
	}

	private static SimpleDateFormat dateFormat()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	/** The part's XML: root is the root element's start tag. */
	protected String toXml(String root, String end)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>").append(root);
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			String value = entry.getValue();
			xml.append('<').append(entry.getKey()).append(entry.getKey().startsWith("dcterms:") ? " xsi:type=\"dcterms:W3CDTF\">" : ">")
					.append(value.startsWith("<") ? value : Util.encodeEscapeCharacters(value)).append("</").append(entry.getKey()).append('>');
		}
		return xml.append(end).toString();
	}
}
