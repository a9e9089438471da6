/*
 * Models the pull slide transition, an element whose only setting is an optional eight-way
 * direction. Reading takes dir from the current start element and then steps the stream to the
 * closing p:pull tag; toString writes the element back, omitting dir while the direction is NONE.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class PullSlideTransition extends Transition{

	private TransitionEightDirection direction = TransitionEightDirection.NONE;
	
	public PullSlideTransition() {
		
	}
	
	/**
	 * The dir attribute must be read before the loop, because next moves the reader off the start
	 * element.
	 */
	PullSlideTransition(InternalXMLStreamReader reader) throws XMLStreamException {
		String dir = reader.get().getAttributeValue(null, "dir");
		
		if (dir != null && dir.length() > 0) {
			direction = PresentationEnumUtil.parseTransitionEightDirection(dir);
		}
		 
		while (true) {
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("pull") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
	}
	
	public PullSlideTransition clone() {
		PullSlideTransition copy = new PullSlideTransition();
		
		copy.direction = direction;
		
		return copy;
	}
	
	public String toString() {	
		String xml = "<p:pull";
	
		if (direction != TransitionEightDirection.NONE) {
			xml += " dir=\"" + PresentationEnumUtil.formatTransitionEightDirection(direction) + "\"";
		}
		
		xml += "/>";
		
		return xml;
	}

	public TransitionEightDirection getDirection() {
		return direction;
	}

	public void setDirection(TransitionEightDirection direction) {
		this.direction = direction;
	}	
}
