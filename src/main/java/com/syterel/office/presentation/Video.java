/*
 * Represents a p:video time node: a full-screen flag plus the shared media node properties in
 * cMediaNode. The reader constructor reads fullScrn and then replaces the default properties with
 * any parsed cMediaNode until the closing p:video. toString writes the flag only when it is set
 * and leaves out cMediaNode when it serialises as empty.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class Video extends TimeNode
{
	private CommonMediaNodeProperties commonMediaNodeProperties;
	/**
	 * Defaults to false when the attribute is absent.
	 */
	private boolean fullScrn;
	
	public Video()
	{
		commonMediaNodeProperties = new CommonMediaNodeProperties();
	}
	
	Video(InternalXMLStreamReader reader) throws XMLStreamException
	{
		commonMediaNodeProperties = new CommonMediaNodeProperties();
		
		String str = reader.get().getAttributeValue(null, "fullScrn");
		
		if (str != null && str.length() > 0)
		{
			fullScrn = PresentationEnumUtil.parseBoolean(str);
		}
		
		while(true)
		{
			// Replaces the default empty properties created above; with no cMediaNode child, that
			// default is kept.
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cMediaNode") && reader.get().getNamespaceURI().equals(Util.P))
			{
				commonMediaNodeProperties = new CommonMediaNodeProperties(reader);
			}
			
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("video") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}
			
			reader.get().next();
		}
	}
	
	public Video clone()
	{
		Video copy = new Video();
		// commonMediaNodeProperties is never null here, because both constructors assign it and no
		// setter replaces it.
		copy.commonMediaNodeProperties = commonMediaNodeProperties.clone();
		copy.fullScrn = fullScrn;
		
		return copy;
	}
	
	public String toString()
	{
		String temp = "<p:video";
		
		// Only true is written, as "1"; false is left out.
		if (fullScrn)
		{
			temp += " fullScrn=\"1\"";
		}
		
		temp += ">";
		
		String str = commonMediaNodeProperties.toString();
		
		// Child content is added only when CommonMediaNodeProperties.isEmptyElement reports that
		// the serialised string is not empty.
		if (!CommonMediaNodeProperties.isEmptyElement(str))
		{
			temp += str;
		}
		
		temp += "</p:video>";
		
		return temp;
	}

	public CommonMediaNodeProperties getCommonMediaNodeProperties()
	{
		return commonMediaNodeProperties;
	}
	
	public boolean isFullScreen()
	{
		return fullScrn;
	}

	public void setFullScreen(boolean fullScrn)
	{
		this.fullScrn = fullScrn;
	}
}
