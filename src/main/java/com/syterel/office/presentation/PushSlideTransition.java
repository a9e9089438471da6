/*
 * Models the push slide transition, whose only setting is an optional TransitionSideDirection. The
 * reader constructor parses dir from the current start element and advances to the closing p:push
 * tag, leaving the reader on it; toString emits a self-closing p:push with dir only when the
 * direction is not NONE.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class PushSlideTransition extends Transition{

	private TransitionSideDirection direction = TransitionSideDirection.NONE;
	
	public PushSlideTransition() {
		
	}
	
	PushSlideTransition(InternalXMLStreamReader reader) throws XMLStreamException {
		String dir = reader.get().getAttributeValue(null, "dir");
		
		if (dir != null && dir.length() > 0) {
			direction = PresentationEnumUtil.parseTransitionSideDirection(dir);
		}
		 
		while (true) {
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("push") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
	}
	
	public PushSlideTransition clone() {
		PushSlideTransition copy = new PushSlideTransition();
		
		copy.direction = direction;
		
		return copy;
	}
	
	public String toString() {	
		String xml = "<p:push";
	
		// A default instance, or one reset to NONE, serialises as just <p:push/>.
		if (direction != TransitionSideDirection.NONE) {
			xml += " dir=\"" + PresentationEnumUtil.formatTransitionSideDirection(direction) + "\"";
		}
		
		xml += "/>";
		
		return xml;
	}

	public TransitionSideDirection getDirection() {
		return direction;
	}

	public void setDirection(TransitionSideDirection direction) {
		this.direction = direction;
	}	
}
