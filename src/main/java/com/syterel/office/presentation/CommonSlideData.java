/*
 * Holds the common data of a slide (p:cSld): an optional name, an optional background and the
 * shape tree. The package-private constructor reads them from a reader placed on the cSld start
 * tag. toString writes them back in the order name, bg, spTree, and clone copies both children
 * deeply.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.office.presentation.drawing.GroupShape;
import com.syterel.xml.stream.XMLStreamException;

public class CommonSlideData 
{
	/**
	 * background and shapeTree stay null when absent from the XML or after the public constructor;
	 * every method below checks them before use.
	 */
	private SlideBackground background;
	private GroupShape shapeTree;
	private String name;
	
	public CommonSlideData()
	{
		
	}
	
	CommonSlideData(InternalXMLStreamReader parser) throws XMLStreamException
	{
		parseXml(parser);
	}
	
	private void parseXml(InternalXMLStreamReader parser) throws XMLStreamException
	{
		// Read from the current event before the loop moves, so the reader must start on the cSld
		// start tag. An absent name stays null and is not written back.
		name = parser.get().getAttributeValue(null, "name");
		
		while (true)
		{	
			if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("bg") && parser.get().getNamespaceURI().equals(Util.P))
			{
				background = new SlideBackground(parser);
			}
			else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("spTree") && parser.get().getNamespaceURI().equals(Util.P))
			{
				// The same spTree tag name is passed here and to toXml in toString, so reading and
				// writing use one element name.
				shapeTree = new GroupShape(parser, "spTree");
			}
			
			// Stops on the cSld end tag without moving past it, leaving that event for the caller.
			if (parser.get().isEndElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("cSld") && parser.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}
			
			parser.get().next();
		}
	}
	
	@Override
	public CommonSlideData clone() 
	{
		CommonSlideData clonedCommonSlideData = new CommonSlideData();
		
		if (background != null)
		{
			clonedCommonSlideData.background = background.clone();
		}
		
		if (shapeTree != null)
		{
			clonedCommonSlideData.shapeTree = shapeTree.clone();
		}
		
		clonedCommonSlideData.name = name;
		
		return clonedCommonSlideData;
	}
	
	@Override
	public String toString()
	{
		String result = "<p:cSld";
			
		if (name != null)
		{
			result = result + " name=\"" + Util.encodeEscapeCharacters(name) + "\"";
		}
			
		result = result + ">";
			
		if (background != null)
		{
			result = result + background.toString();
		}
			
		if (shapeTree != null)
		{
			result = result + shapeTree.toXml("spTree");
		}
			
		result = result + "</p:cSld>";
			
		return result;
	}
	
	public SlideBackground getSlideBackground() 
	{
		return background;
	}

	public void setSlideBackground(SlideBackground background) 
	{
		this.background = background;
	}

	public GroupShape getShapeTree() 
	{
		return shapeTree;
	}

	public void setShapeTree(GroupShape shapeTree) 
	{
		this.shapeTree = shapeTree;
	}

	public String getName() 
	{
		return name;
	}

	public void setName(String name) 
	{
		this.name = name;
	}
}
