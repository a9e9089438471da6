/*
 * Models a cover slide transition as a p:cover element with an optional eight-way direction.
 * Reading takes the dir attribute and then skips to the p:cover end tag, ignoring anything inside;
 * toString writes a self-closing tag.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class CoverSlideTransition extends Transition
{
	/**
	 * NONE marks that no direction was given and makes toString leave out dir.
	 */
	private TransitionEightDirection direction = TransitionEightDirection.NONE;

	public CoverSlideTransition()
	{
	}
	
	CoverSlideTransition(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String directionString = reader.get().getAttributeValue(null, "dir");

		if (directionString != null && directionString.length() > 0)
		{
			direction = PresentationEnumUtil.parseTransitionEightDirection(directionString);
		}

		// Skips events until p:cover's end tag and leaves the reader on it, so the caller's loop
		// sees that tag next.
		while (true)
		{
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cover") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			reader.get().next();
		}
	}
	
	public CoverSlideTransition clone()
	{
		CoverSlideTransition clone = new CoverSlideTransition();
		// The direction is an enum constant, so copying the reference is a full copy.
		clone.direction = direction;
		return clone;
	}
	
	public String toString()
	{
	        String outputString = "<p:cover" + (direction != TransitionEightDirection.NONE ? " dir=\"" + PresentationEnumUtil.formatTransitionEightDirection(direction) + "\"" : "");
	
		outputString += "/>";
		
		return outputString;
	}

	public TransitionEightDirection getDirection()
	{
		return direction;
	}

	public void setDirection(TransitionEightDirection direction)
	{
		this.direction = direction;
	}
}
