/*
 * Holds slide view settings (p:cSldViewPr): three grid and guide flags, a nested view-properties
 * element and a list of guides. The package-private constructor reads them from a reader placed on
 * the cSldViewPr start tag. toString writes only non-default flags and non-empty children. clone
 * copies the guides and nested properties so the copy can change on its own, and isEmptyElement
 * tells when the output carries nothing.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

import java.util.ArrayList;
import java.util.List;

public class CommonSlideViewProperties 
{
	/**
	 * Never null here: both constructors create one and there is no setter, so clone and toString
	 * call it unchecked.
	 */
	private CommonViewProperties viewProperties;
	/**
	 * Created once in each constructor and only appended to. getGuides hands out this same list,
	 * so callers edit the guides in place.
	 */
	private List<Guide> guides;
	private boolean showGuides;
	private boolean snapToGrid = true;
	private boolean snapToObjects;
	
	public CommonSlideViewProperties()
	{
		viewProperties = new CommonViewProperties();
		guides = new ArrayList<Guide>();
	}
	
	CommonSlideViewProperties(InternalXMLStreamReader parser) throws XMLStreamException
	{
		viewProperties = new CommonViewProperties();
		guides = new ArrayList<Guide>();
		
		parseXml(parser);
	}
	
	private void parseXml(InternalXMLStreamReader parser) throws XMLStreamException
	{
		String showGuidesValue = parser.get().getAttributeValue(null, "showGuides");
		String snapToGridValue = parser.get().getAttributeValue(null, "snapToGrid");
		String snapToObjectsValue = parser.get().getAttributeValue(null, "snapToObjects");
		
		// A missing flag keeps its default (snapToGrid true, the others false), which matches how
		// toString leaves default flags out.
		if (showGuidesValue != null && showGuidesValue.length() > 0)
		{
			showGuides = PresentationEnumUtil.parseBoolean(showGuidesValue);
		}
		
		if (snapToGridValue != null && snapToGridValue.length() > 0)
		{
			snapToGrid = PresentationEnumUtil.parseBoolean(snapToGridValue);
		}
		
		if (snapToObjectsValue != null && snapToObjectsValue.length() > 0)
		{
			snapToObjects = PresentationEnumUtil.parseBoolean(snapToObjectsValue);
		}
		
		while (true)
		{	
			if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("cViewPr") && parser.get().getNamespaceURI().equals(Util.P))
			{
				viewProperties = new CommonViewProperties(parser);
			}
			else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("guideLst") && parser.get().getNamespaceURI().equals(Util.P))
			{
				// Every guide element inside guideLst is appended in document order, duplicates
				// included. A second guideLst adds to the same list rather than replacing it.
				while (true)
				{
					if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("guide") && parser.get().getNamespaceURI().equals(Util.P))
					{
						Guide newGuide = new Guide(parser);
						guides.add(newGuide);
					}
					
					if (parser.get().isEndElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("guideLst") && parser.get().getNamespaceURI().equals(Util.P))
					{
						break;
					}
					
					parser.get().next();
				}
			}
			
			// Stops on the cSldViewPr end tag without moving past it.
			if (parser.get().isEndElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("cSldViewPr") && parser.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			parser.get().next();
		}
	}
	
	@Override
	public CommonSlideViewProperties clone() 
	{
		CommonSlideViewProperties clonedCommonSlideViewProperties = new CommonSlideViewProperties();
		// The nested properties and each guide are cloned, so the copy's list holds new Guide
		// objects in the same order.
		clonedCommonSlideViewProperties.viewProperties = viewProperties.clone();
		
		for (Guide guide : guides)
		{
			clonedCommonSlideViewProperties.guides.add(guide.clone());
		}
		
		clonedCommonSlideViewProperties.showGuides = showGuides;
		clonedCommonSlideViewProperties.snapToGrid = snapToGrid;
		clonedCommonSlideViewProperties.snapToObjects = snapToObjects;
		
		return clonedCommonSlideViewProperties;
	}
	
	@Override
	public String toString()
	{
		String xml = "";
		
		// snapToGrid defaults to true, so only false is written, as 0. snapToObjects and
		// showGuides are written only when true, as 1, and showGuides goes last on the start tag.
		if (!snapToGrid)
		{
			xml = xml + " snapToGrid=" + "\"" + 0 + "\"";
		}
		
		if (snapToObjects)
		{
			xml = xml + " snapToObjects=" + "\"" + 1 + "\"";
		}
		
		String result = "<p:cSldViewPr";
		
		if (showGuides)
		{
			result = result + xml + " showGuides=" + "\"" + 1 + "\"" + ">";
		}
		else
		{
			result = result + xml + ">";
		}
			
		String viewPropertiesString = viewProperties.toString();
			
		// The nested view properties are left out when CommonViewProperties.isEmptyElement matches
		// their text, and guideLst is left out when the list is empty. A default instance
		// therefore renders as the bare open and close tags.
		if (!CommonViewProperties.isEmptyElement(viewPropertiesString))
		{
			result = result + viewPropertiesString;
		}
			
		if (guides.size() > 0)
		{
			result = result + "<p:guideLst>";
			
			for (int i = 0; i < guides.size(); i++)
			{
				result = result + guides.get(i).toString();
			}
			
			result = result + "</p:guideLst>";
		}
			
		result = result + "</p:cSldViewPr>";
			
		return result;
	}
	
	/**
	 * True only for this exact text, which a default instance with no guides produces when its
	 * nested view properties render empty.
	 */
	static boolean isEmptyElement(String value)
	{
		if (value.equals("<p:cSldViewPr></p:cSldViewPr>"))
		{
			return true;
		}
		
		return false;
	}
	
	public CommonViewProperties getCommonViewProperties() 
	{
		return viewProperties;
	}

	public List<Guide> getGuides() 
	{
		return guides;
	}
	
	public boolean isShowGuides() 
	{
		return showGuides;
	}

	public void setShowGuides(boolean showGuides) 
	{
		this.showGuides = showGuides;
	}

	public boolean isSnapToGrid() 
	{
		return snapToGrid;
	}

	public void setSnapToGrid(boolean snapToGrid) 
	{
		this.snapToGrid = snapToGrid;
	}

	public boolean isSnapToObjects() 
	{
		return snapToObjects;
	}

	public void setSnapToObjects(boolean snapToObjects) 
	{
		this.snapToObjects = snapToObjects;
	}	
}
