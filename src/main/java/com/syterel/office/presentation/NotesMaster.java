/*
 * Models the notes master part: it parses a whole XML part from a byte array and writes it back as
 * a standalone document. Parsing scans every event and hands the clrMap, cSld, hf and notesStyle
 * start tags to their classes, each of which moves the shared reader over its own content; other
 * elements are passed over. toString writes the non-null children in a fixed order, cSld, clrMap,
 * hf, notesStyle, whatever order they had when parsed. The theme is held and cloned but toString
 * does not write it.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Relationship;
import com.syterel.office.Util;
import com.syterel.office.themes.Theme;
import com.syterel.xml.stream.XMLStreamException;

import java.io.ByteArrayInputStream;

public class NotesMaster {
	private CommonSlideData commonSlideData;
	private ColorMap colorMap;
	private HeaderFooter headerFooter;
	private NotesTextStyle textStyle;
	private Theme theme;
	/**
	 * The relationship given to the parsing constructor goes only to the reader and is not stored
	 * here. This field is replaced with a new empty Relationship on every toString call.
	 */
	private Relationship relationship = new Relationship();

	public NotesMaster() {

	}

	NotesMaster(byte[] value, Relationship relationship) throws XMLStreamException {
		parse(value, relationship);
	}

	private void parse(byte[] value, Relationship notesMasterRealationship) throws XMLStreamException {
		ByteArrayInputStream  input = new ByteArrayInputStream(value);
		InternalXMLStreamReader reader = new InternalXMLStreamReader(input, notesMasterRealationship);

		// hasNext is checked first so the loop ends at the end of the stream. The > 0 test mainly
		// serves to call next() inside the condition.
		while (reader.get().hasNext() && reader.get().next() > 0) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("clrMap") && reader.get().getNamespaceURI().equals(Util.P) ) {
				colorMap = new ColorMap(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cSld") && reader.get().getNamespaceURI().equals(Util.P) ) {
				commonSlideData = new CommonSlideData(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("hf") && reader.get().getNamespaceURI().equals(Util.P) ) {
				headerFooter = new HeaderFooter(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("notesStyle") && reader.get().getNamespaceURI().equals(Util.P) ) {
				textStyle = new NotesTextStyle(reader);
			}
		}

	}
	
	/**
	 * Clones each non-null child, theme included. The relationship is not copied, so the copy
	 * keeps its own new empty one.
	 */
	public NotesMaster clone() {
		NotesMaster copy = new NotesMaster();
		
		if (colorMap != null) {
			copy.colorMap = colorMap.clone();
		}
		
		if (commonSlideData != null) {
			copy.commonSlideData = commonSlideData.clone();
		}
		
		if (headerFooter != null) {
			copy.headerFooter = headerFooter.clone();
		}
		
		if (textStyle != null) {
			copy.textStyle = textStyle.clone();
		}
		
		if (theme != null) {
			copy.theme = theme.clone();
		}
		
		return copy;
	}

	public String toString() {
		// Discards whatever relationship the field held, so getRelationship afterwards returns the
		// object made by this call.
		relationship = new Relationship();
		
		String result = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";

		result += "<p:notesMaster xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\">";
		
		if (commonSlideData != null) {
			final String value = commonSlideData.toString(); 
			result += value;
		}

		if (colorMap != null) {
			final String value = colorMap.toString(); 
			result += value;
		}

		if (headerFooter != null) {
			final String value = headerFooter.toString(); 
			result += value;
		}

		if (textStyle != null) {
			final String value = textStyle.toString(); 
			result += value;
		}

		result += "</p:notesMaster>";

		return result;
	}

	public CommonSlideData getCommonSlideData() {
		return commonSlideData;
	}

	public void setCommonSlideData(CommonSlideData commonSlideData) {
		this.commonSlideData = commonSlideData;
	}

	public ColorMap getColorMap() {
		return colorMap;
	}

	public void setColorMap(ColorMap colorMap) {
		this.colorMap = colorMap;
	}

	public HeaderFooter getHeaderFooter() {
		return headerFooter;
	}

	public void setHeaderFooter(HeaderFooter headerFooter) {
		this.headerFooter = headerFooter;
	}

	public NotesTextStyle getTextStyle() {
		return textStyle;
	}
	
	public void setTextStyle(NotesTextStyle textStyle) {
		this.textStyle = textStyle;
	}

	public Theme getTheme() {
		return theme;
	}
	
	public void setTheme(Theme theme) {
		this.theme = theme;
	}
	
	public Relationship getRelationship() {
		return relationship;
	}
}
