/*
 * Models a notes slide part: it parses the part from a byte array and writes it back as a complete
 * XML document with a p:notes root. One loop over all events reads the two show flags from the
 * root start tag. The same loop passes clrMapOvr and cSld start tags to their classes, which move
 * the shared reader over their content. toString writes only false flags as attributes, then cSld
 * before clrMapOvr, skipping null children, and starts a new empty relationship each time.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Relationship;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

import java.io.ByteArrayInputStream;

public class NotesSlide {
	private boolean showMasterPlaceholderAnimations = true;
	private boolean showMasterShapes = true;
	private CommonSlideData commonSlideData;
	private ColorMappingOverride colorMappingOverride;
	private Relationship relationship = new Relationship();

	public NotesSlide() {

	}

	/**
	 * The given relationship is passed only to the reader; the relationship field keeps its own
	 * new instance.
	 */
	NotesSlide(byte[] value, Relationship relationship) throws XMLStreamException {
		parse(value, relationship);
	}

	private void parse(byte[] value, Relationship slideRealationship) throws XMLStreamException {
		ByteArrayInputStream  input = new ByteArrayInputStream(value);
		InternalXMLStreamReader reader = new InternalXMLStreamReader(input, slideRealationship);
		
		// The notes attributes are read on the root start tag, while its children are handled as
		// later events in the same loop. Flags keep the format default of true when their
		// attributes are absent or empty.
		while (reader.get().hasNext() && reader.get().next() > 0) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("notes") && reader.get().getNamespaceURI().equals(Util.P) ) {
				String showMasterPlaceholderAnimationsString = reader.get().getAttributeValue(null, "showMasterPhAnim");
				String showMasterShapesString = reader.get().getAttributeValue(null, "showMasterSp");

				// PresentationEnumUtil.parseBoolean decides which spellings count as true. This
				// code only keeps it from being called on absent or empty values.
				if (showMasterPlaceholderAnimationsString != null && showMasterPlaceholderAnimationsString.length() > 0) {
					this.showMasterPlaceholderAnimations = PresentationEnumUtil.parseBoolean(showMasterPlaceholderAnimationsString);
				}
				
				if (showMasterShapesString != null && showMasterShapesString.length() > 0) {
					this.showMasterShapes = PresentationEnumUtil.parseBoolean(showMasterShapesString);
				}
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("clrMapOvr") && reader.get().getNamespaceURI().equals(Util.P) ) {
				colorMappingOverride = new ColorMappingOverride(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cSld") && reader.get().getNamespaceURI().equals(Util.P) ) {
				commonSlideData = new CommonSlideData(reader);
			}
		}

	}
	
	/**
	 * Copies both flags and clones the non-null children. The relationship is not carried over, so
	 * the copy starts with a new empty one.
	 */
	public NotesSlide clone() {
		NotesSlide copy = new NotesSlide();
		
		if (colorMappingOverride != null) {
			copy.colorMappingOverride = colorMappingOverride.clone();
		}
		
		if (commonSlideData != null) {
			copy.commonSlideData = commonSlideData.clone();
		}
		
		copy.showMasterPlaceholderAnimations = showMasterPlaceholderAnimations;
		copy.showMasterShapes = showMasterShapes;
		
		return copy;
	}

	public String toString() {
		// Each call replaces the previous relationship, so getRelationship returns the object
		// created by the most recent toString.
		relationship = new Relationship();
		
		String result = "";
		
		// Despite the variable name, this holds both root attributes. Only false flags are written,
		// so true and absent read back the same.
		String showMasterPlaceholderAnimationsString = "";
		
		// Attributes are written in the order showMasterSp then showMasterPhAnim. With both flags
		// false the root reads <p:notes ... showMasterSp="0" showMasterPhAnim="0">.
		if (!showMasterShapes) {
			showMasterPlaceholderAnimationsString += " showMasterSp=\"0\"";
		}

		if (!showMasterPlaceholderAnimations) {
			showMasterPlaceholderAnimationsString += " showMasterPhAnim=\"0\"";
		}

		// Unlike the nested elements, this output begins with the XML declaration and declares the
		// a, r and p namespaces on the root.
		result = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><p:notes xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"" + showMasterPlaceholderAnimationsString + ">";

		// Children are written cSld first and then clrMapOvr, in this fixed order whatever order
		// they had in the parsed part.
		if (commonSlideData != null) {
			final String value = commonSlideData.toString(); 
			result += value;
		}
		
		if (colorMappingOverride != null) {
			final String value = colorMappingOverride.toString(); 
			result += value;
		}

		result += "</p:notes>";

		return result;
	}

	public CommonSlideData getCommonSlideData() {
		return commonSlideData;
	}

	public void setCommonSlideData(CommonSlideData commonSlideData) {
		this.commonSlideData = commonSlideData;
	}

	public ColorMappingOverride getColorMappingOverride() {
		return colorMappingOverride;
	}

	public void setColorMappingOverride(ColorMappingOverride colorMappingOverride) {
		this.colorMappingOverride = colorMappingOverride;
	}

	public boolean isShowMasterPlaceholderAnimations() {
		return this.showMasterPlaceholderAnimations;
	}
	
	public void setShowMasterPlaceholderAnimations(boolean showMasterPlaceholderAnimations) {
		this.showMasterPlaceholderAnimations = showMasterPlaceholderAnimations;
	}

	public boolean isShowMasterShapes() {
		return this.showMasterShapes;
	}

	public void setShowMasterShapes(boolean showMasterShapes) {
		this.showMasterShapes = showMasterShapes;
	}
	
	public Relationship getRelationship() {
		return relationship;
	}
}
