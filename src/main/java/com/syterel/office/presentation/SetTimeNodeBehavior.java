/*
 * Models a p:set animation behaviour: common behaviour settings plus one target value that may be
 * a boolean, color, float, integer or string. The reader constructor scans the stream until the
 * end of p:set, parsing p:cBhvr directly and descending into p:to, where an inner loop picks the
 * value class from the child element name. toString nests cBhvr and a p:to wrapper inside p:set,
 * and clone deep-copies both parts.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class SetTimeNodeBehavior extends TimeNode {

	private CommonBehavior commonBehavior;
	/**
	 * Holds whichever of the five value kinds was read; when it is null, no p:to element is
	 * written.
	 */
	private ITimeAnimationValue to; //(To Value) This element specifies the to value for this time node behavior. 
	
	public SetTimeNodeBehavior() {
		
	}

	/**
	 * Both fields stay null unless the matching elements are found, so callers must allow null
	 * from the getters.
	 */
	SetTimeNodeBehavior(InternalXMLStreamReader reader) throws XMLStreamException {		
		while (true) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("cBhvr") && reader.get().getNamespaceURI().equals(Util.P)) {
				commonBehavior = new CommonBehavior(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("to") && reader.get().getNamespaceURI().equals(Util.P)) {
				// Runs until the end of p:to; if p:to holds several value elements the last one
				// wins, and unknown children are skipped.
				while (true) {
					if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("boolVal") && reader.get().getNamespaceURI().equals(Util.P)) {
						to = new BooleanValue(reader);
					} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("clrVal") && reader.get().getNamespaceURI().equals(Util.P)) {
						to = new ColorValue(reader);
					} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("fltVal") && reader.get().getNamespaceURI().equals(Util.P)) {
						to = new FloatValue(reader);
					} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("intVal") && reader.get().getNamespaceURI().equals(Util.P)) {
						to = new IntegerValue(reader);
					} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("strVal") && reader.get().getNamespaceURI().equals(Util.P)) {
						to = new StringValue(reader);
					}
					
					if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("to") && reader.get().getNamespaceURI().equals(Util.P)) {
						break;
					}
					
					reader.get().next();
				}
			}
			
			// After the inner loop the reader sits on the p:to end element, which fails this
			// check, so next moves on and scanning of p:set continues.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("set") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
	}

	public SetTimeNodeBehavior clone() {
		SetTimeNodeBehavior copy = new SetTimeNodeBehavior();
		
		if (commonBehavior != null) {
			copy.commonBehavior = commonBehavior.clone();
		}
		
		if (to != null) {
			copy.to = to.clone();
		}
		
		return copy;
	}
	
	public String toString() {	
		// A default instance serialises as <p:set></p:set> because both parts are skipped when
		// null.
		String xml = "<p:set>";
		
		if (commonBehavior != null) {
			xml += commonBehavior.toString();
		}
		
		if (to != null) {
			xml += "<p:to>";
			xml += to.toString();
			xml += "</p:to>";
		}
		
		xml += "</p:set>";
		
		return xml;
	}

	public CommonBehavior getCommonBehavior() {
		return commonBehavior;
	}

	public void setCommonBehavior(CommonBehavior commonBehavior) {
		this.commonBehavior = commonBehavior;
	}

	public ITimeAnimationValue getTo() {
		return to;
	}

	public void setTo(ITimeAnimationValue to) {
		this.to = to;
	}	
}
