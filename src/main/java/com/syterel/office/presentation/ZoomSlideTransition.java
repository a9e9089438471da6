/*
 * Represents a p:zoom slide transition, whose only setting is an in/out direction. The reader
 * constructor parses the dir attribute through PresentationEnumUtil and then advances the reader
 * to the zoom end tag in the Util.P namespace. toString writes dir back only when a direction has
 * been set.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class ZoomSlideTransition extends Transition
{
	/**
	 * NONE stands for an absent dir attribute and suppresses it on output.
	 */
	private TransitionInOutDirection direction = TransitionInOutDirection.NONE;
	
	public ZoomSlideTransition()
	{
		
	}
	
	ZoomSlideTransition(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String directionString = reader.get().getAttributeValue(null, "dir");
		
		if(directionString != null && directionString.length() > 0)
		{
			// An absent or empty attribute leaves the NONE default in place.
			direction = PresentationEnumUtil.parseTransitionInOutDirection(directionString);
		}
						
		// Any child events are skipped, and the loop leaves the reader on the closing zoom tag.
		while(!(reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("zoom") && reader.get().getNamespaceURI().equals(Util.P)))
		{
			reader.get().next();
		}
	}

	@Override
	public ZoomSlideTransition clone()
	{
		ZoomSlideTransition zoomSlideTransition = new ZoomSlideTransition();
		zoomSlideTransition.direction = direction;

		return zoomSlideTransition;
	}
	
	@Override
	public String toString()
	{
		String xml = "";
		
		if(direction != TransitionInOutDirection.NONE)
		{
			// With no direction set the output is just <p:zoom/>.
			xml = xml + " dir=\"" + PresentationEnumUtil.formatTransitionInOutDirection(direction) + "\"";
		}
		
		xml = "<p:zoom" + xml + "/>";
		
		return xml;
	}

	public TransitionInOutDirection getDirection() 
	{
		return direction;
	}

	public void setDirection(TransitionInOutDirection direction)
	{
		this.direction = direction;
	}
}
