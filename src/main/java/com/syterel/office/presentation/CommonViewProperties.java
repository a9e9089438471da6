/*
 * Holds the shared view settings of a presentation view, read from and written back as a p:cViewPr
 * element: a variable-scale flag plus optional scale and origin children. The reader constructor
 * reads the attribute first. It then walks the stream and hands each scale or origin start tag to
 * that child's own constructor, stopping at the matching end tag. toString rebuilds the markup
 * from the fields, clone copies them deeply, and isEmptyElement detects output that carries
 * nothing.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class CommonViewProperties 
{
    private Origin origin;
	private Scale scale;
	private boolean variableScale;

	public CommonViewProperties()
	{		
	}
	
	CommonViewProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{
		readElement(reader);
	}
	
	private void readElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		// Only varScale is read as an attribute; a missing or empty value leaves the flag false.
		String variableScaleString = reader.get().getAttributeValue(null, "varScale");
		
		if (variableScaleString != null && variableScaleString.length() > 0) 
		{
			variableScale = PresentationEnumUtil.parseBoolean(variableScaleString);
		}
		
		while (true)
		{
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("scale") && reader.get().getNamespaceURI().equals(Util.P))
			{
				scale = new Scale(reader);
			}		
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("origin") && reader.get().getNamespaceURI().equals(Util.P))
			{
				origin = new Origin(reader);
			}
			
			// This end check runs on whatever event a child constructor left the reader at; the
			// loop stops on p:cViewPr's end tag without advancing past it.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cViewPr") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			reader.get().next();
		}
	}
	
	public CommonViewProperties clone()
	{
		CommonViewProperties newCommonViewProperties = new CommonViewProperties();
		
		if (origin != null)
		{
			newCommonViewProperties.origin = origin.clone();
		}
		
		if (scale != null)
		{
			newCommonViewProperties.scale = scale.clone();
		}
		
		newCommonViewProperties.variableScale = variableScale;
		
		return newCommonViewProperties;
	}
	
	public String toString()
	{
		// A false flag writes no attribute, so false and absent give the same output; scale is
		// always written before origin, whatever order they were read in.
		String outputString = "<p:cViewPr" + (variableScale ? "" + " varScale=\"1\"" : "") + ">";
	
		if (scale != null)
		{
			outputString += scale.toString();
		}

		if (origin != null)
		{
			outputString += origin.toString();
		}
			
		outputString += "</p:cViewPr>";
		
		return outputString;
	}
	
	static boolean isEmptyElement(String startElement)
	{
		// Matches only the exact text toString gives when the flag is false and both children are
		// null.
		if (startElement.equals("<p:cViewPr></p:cViewPr>"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public Origin getOrigin()
	{
		return origin;
	}

	public void setOrigin(Origin origin)
	{
		this.origin = origin;
	}

	public Scale getScale()
	{
		return scale;
	}

	public void setScale(Scale scale)
	{
		this.scale = scale;
	}

	public boolean isVariableScale() 
	{
		return variableScale;
	}

	public void setVariableScale(boolean variableScale) 
	{
		this.variableScale = variableScale;
	}
}
