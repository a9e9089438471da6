/*
 * Wraps a common view properties child in a notesTextViewPr element. It parses the child from a
 * reader and writes it back, leaving the child out when CommonViewProperties reports its output as
 * empty. isDefault recognises the resulting wrapper with nothing inside.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class NotesTextViewProperties {
	/**
	 * Never null after construction: it starts as a default object and is replaced only when a
	 * cViewPr child is parsed, so clone and toString use it without a check.
	 */
	private CommonViewProperties commonViewProperties = new CommonViewProperties();
	
	public NotesTextViewProperties() {
		
	}
	
	NotesTextViewProperties(InternalXMLStreamReader reader) throws XMLStreamException {
		parse(reader);
	}
	
	private void parse(InternalXMLStreamReader reader) throws XMLStreamException {
		// The end tag is tested before next(), so parsing stops on the parent's own end tag. The
		// cViewPr parser returns on its own end tag, which the following next() passes.
		while (true) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cViewPr") && reader.get().getNamespaceURI().equals(Util.P) ) {
				commonViewProperties = new CommonViewProperties(reader);
			} 
			
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("notesTextViewPr") && reader.get().getNamespaceURI().equals(Util.P) ) {
				break;
			}
			
			reader.get().next();
		}
	}
	
	public NotesTextViewProperties clone() {
		NotesTextViewProperties copy = new NotesTextViewProperties();
		copy.commonViewProperties = commonViewProperties.clone();
		
		return copy;
	}
	
	public String toString() {
		String result = "";
		
		String value = commonViewProperties.toString(); 
		
		// When the child counts as empty, the result is <p:notesTextViewPr></p:notesTextViewPr>,
		// exactly the string isDefault matches.
		if (!CommonViewProperties.isEmptyElement(value)) {
			result = "<p:notesTextViewPr>" + value;
		} else {
			result = "<p:notesTextViewPr>";
		}
		
		result += "</p:notesTextViewPr>";
			
		return result;
	}
	
	static boolean isDefault(String value) {
		if (value.equals("<p:notesTextViewPr></p:notesTextViewPr>")) {
			return true;
		} else {
			return false;
		}
	}

	public CommonViewProperties getCommonViewProperties() {
		return commonViewProperties;
	}
}
