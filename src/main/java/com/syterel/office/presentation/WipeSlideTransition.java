/*
 * Represents a p:wipe slide transition, whose only setting is a side direction. The reader
 * constructor parses the dir attribute through PresentationEnumUtil and then advances the reader
 * to the wipe end tag in the Util.P namespace. toString writes dir back only when a direction has
 * been set.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class WipeSlideTransition extends Transition
{
	/**
	 * NONE stands for an absent dir attribute and suppresses it on output.
	 */
	private TransitionSideDirection direction = TransitionSideDirection.NONE;
	
	public WipeSlideTransition()
	{
		
	}
	
	WipeSlideTransition(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String directionString = reader.get().getAttributeValue(null, "dir");
		
		if(directionString != null && directionString.length() > 0)
		{
			// An absent or empty attribute leaves the NONE default in place.
			direction = PresentationEnumUtil.parseTransitionSideDirection(directionString);
		}
						
		// Any child events are skipped, and the loop leaves the reader on the closing wipe tag.
		while(!(reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("wipe") && reader.get().getNamespaceURI().equals(Util.P)))
		{
			reader.get().next();
		}
	}
	
	@Override
	public WipeSlideTransition clone()
	{
		WipeSlideTransition wipeSlideTransition = new WipeSlideTransition();
		wipeSlideTransition.direction = direction;

		return wipeSlideTransition;
	}
	
	@Override
	public String toString()
	{
		String xml = "";
		
		if(direction != TransitionSideDirection.NONE)
		{
			// With no direction set the output is just <p:wipe/>.
			xml = xml + " dir=\"" + PresentationEnumUtil.formatTransitionSideDirection(direction) + "\"";
		}
		
		xml = "<p:wipe" + xml + "/>";
		
		return xml;
	}

	public TransitionSideDirection getDirection() 
	{
		return direction;
	}

	public void setDirection(TransitionSideDirection direction) 
	{
		this.direction = direction;
	}	
}
