/*
 * Holds the notes page width and height as Unit values, read from the cx and cy attributes of
 * notesSz and written back as a self-closing element using toEnglishMetricUnit. Either dimension
 * may be null: an absent or empty attribute leaves it null, and a null dimension is left out of
 * the output.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Unit;
import com.syterel.office.UnitType;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class NotesSlideSize {
	private Unit width;
	private Unit height;

	public NotesSlideSize() {
		
	}
	
	public NotesSlideSize(Unit width, Unit height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Raw numbers are tagged as English Metric Units, the unit toString converts to when writing.
	 */
	public NotesSlideSize(long width, long height) {
		this.width = new Unit(width, UnitType.ENGLISH_METRIC_UNIT);
		this.height = new Unit(height, UnitType.ENGLISH_METRIC_UNIT);
	}

	NotesSlideSize(InternalXMLStreamReader reader) throws XMLStreamException {
		parse(reader);
	}
	
	private void parse(InternalXMLStreamReader reader) throws XMLStreamException {
		String widthString = reader.get().getAttributeValue(null, "cx");
		String heightString = reader.get().getAttributeValue(null, "cy");

		// Each attribute is parsed only when present and non-empty, so a missing cy leaves height
		// null rather than zero.
		if (widthString != null && widthString.length() > 0) {
			width = new Unit(widthString); 
		}
		
		if (heightString != null && heightString.length() > 0) {
			height = new Unit(heightString); 
		}
		
		// Stops on the notesSz end tag without advancing, leaving the caller's loop to step past
		// it.
		while (true) {
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("notesSz") && reader.get().getNamespaceURI().equals(Util.P) ) {
				break;
			}
			
			reader.get().next();
		}
	}

	/**
	 * Clones each non-null dimension so the copy shares no Unit object with this one.
	 */
	public NotesSlideSize clone() {
		NotesSlideSize copy = new NotesSlideSize();
		
		if (height != null) {
			copy.height = height.clone();
		}
		
		if (width != null) {
			copy.width = width.clone();
		}
		
		return copy;
	}
	
	public String toString() {
		String result = "";
		
		String size = "";
		
		if (width != null) {
			size += " cx=\"" + width.toEnglishMetricUnit() + "\"";
		}
		
		if (height != null) {
			size += " cy=\"" + height.toEnglishMetricUnit() + "\"";
		}
		
		result = "<p:notesSz" + size + "/>";
		
		return result;
	}

	public Unit getWidth() {
		return width;
	}

	public void setWidth(Unit width) {
		this.width = width;
	}

	public Unit getHeight() {
		return height;
	}

	public void setHeight(Unit height) {
		this.height = height;
	}
}
