/*
 * Models the random bar slide transition with a single optional Direction. Construction from a
 * reader takes dir from the current start element, then moves forward until the end of p:randomBar
 * in the Util.P namespace; toString writes <p:randomBar/> plus a dir attribute whenever the
 * direction is not NONE.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class RandomBarSlideTransition extends Transition{

	private Direction direction = Direction.NONE;
	
	public RandomBarSlideTransition() {
		
	}
	
	RandomBarSlideTransition(InternalXMLStreamReader reader) throws XMLStreamException {
		String dir = reader.get().getAttributeValue(null, "dir");
		
		if (dir != null && dir.length() > 0) {
			direction = PresentationEnumUtil.parseDirection(dir);
		}
		 
		while (true) {
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("randomBar") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
	}
	
	/**
	 * Enum constants are shared by reference, so copying the field is enough for an independent
	 * copy.
	 */
	public RandomBarSlideTransition clone() {
		RandomBarSlideTransition copy = new RandomBarSlideTransition();
		
		copy.direction = direction;
		
		return copy;
	}
	
	public String toString() {	
		String xml = "<p:randomBar";
	
		if (direction != Direction.NONE) {
			xml += " dir=\"" + PresentationEnumUtil.parseDirection(direction) + "\"";
		}
		
		xml += "/>";
		
		return xml;		
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}	
}
