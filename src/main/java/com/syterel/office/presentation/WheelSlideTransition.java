/*
 * Represents a p:wheel slide transition, whose only setting is the spokes count. The reader
 * constructor reads that attribute and skips to the wheel end tag. toString writes the count back
 * only when it has been set.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class WheelSlideTransition extends Transition
{
	/**
	 * -1 means unset. toString writes the value only when it is greater than -1, so any negative
	 * value is left out.
	 */
	private long spokes = -1;
	
	public WheelSlideTransition()
	{
		
	}
	
	WheelSlideTransition(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String spokesString = reader.get().getAttributeValue(null, "spokes");
		
		if(spokesString != null && spokesString.length() > 0)
		{
			// Long.parseLong throws NumberFormatException for non-numeric text.
			spokes = Long.parseLong(spokesString);
		}						

		while(!(reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("wheel") && reader.get().getNamespaceURI().equals(Util.P)))
		{
			reader.get().next();
		}
	}
	
	@Override
	public WheelSlideTransition clone()
	{
		WheelSlideTransition wheelSlideTransition = new WheelSlideTransition();
		wheelSlideTransition.spokes = spokes;

		return wheelSlideTransition;
	}
	
	@Override
	public String toString()
	{
		String xml = "";
		
		// For spokes = 4 this yields <p:wheel spokes="4"/>; for -1 it yields <p:wheel/>.
		if(spokes > -1)
		{
			xml = xml + " spokes=\"" + spokes + "\"";
		}
		
		xml = "<p:wheel" + xml + "/>";
		
		return xml;
	}

	public long getSpokes() 
	{
		return spokes;
	}

	public void setSpokes(long spokes) 
	{
		this.spokes = spokes;
	}	
}
