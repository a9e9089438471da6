/*
 * Wraps a common slide view properties child in a notesViewPr element. It parses the child from a
 * reader and writes it back, omitting the child whenever CommonSlideViewProperties reports its
 * output as empty. isDefault matches the wrapper with no content.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class NotesViewProperties {
	/**
	 * Starts as a default object and is replaced only when a cSldViewPr child is parsed. It is
	 * never null, so clone and toString call it directly.
	 */
	private CommonSlideViewProperties commonSlideViewProperties = new CommonSlideViewProperties();
	
	public NotesViewProperties() {
		
	}
	
	NotesViewProperties(InternalXMLStreamReader reader) throws XMLStreamException {
		parse(reader);
	}
	
	private void parse(InternalXMLStreamReader reader) throws XMLStreamException {
		// The end-tag test comes before next(), so the loop halts on the parent's own end tag. The
		// child parser leaves the reader on the cSldViewPr end tag, and next() moves past it.
		while (true) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cSldViewPr") && reader.get().getNamespaceURI().equals(Util.P) ) {
				commonSlideViewProperties = new CommonSlideViewProperties(reader);
			} 
			
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("notesViewPr") && reader.get().getNamespaceURI().equals(Util.P) ) {
				break;
			}
			
			reader.get().next();
		}
	}
	
	public NotesViewProperties clone() {
		NotesViewProperties copy = new NotesViewProperties();
		copy.commonSlideViewProperties = commonSlideViewProperties.clone();
		
		return copy;
	}
	
	public String toString() {
		String result = "";
		
		String value = commonSlideViewProperties.toString(); 
		
		// An empty child yields <p:notesViewPr></p:notesViewPr>, the exact string isDefault
		// returns true for.
		if (!CommonSlideViewProperties.isEmptyElement(value)) {
			result = "<p:notesViewPr>" + value;
		} else {
			result = "<p:notesViewPr>";
		}
		
		result += "</p:notesViewPr>";
			
		return result;
	}
	
	static boolean isDefault(String value) {
		if (value.equals("<p:notesViewPr></p:notesViewPr>")) {
			return true;
		} else {
			return false;
		}
	}
	
	public CommonSlideViewProperties getCommonSlideViewProperties() {
		return commonSlideViewProperties;
	}
}
