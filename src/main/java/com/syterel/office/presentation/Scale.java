/*
 * Pairs an optional horizontal and vertical ratio into a p:scale element. Reading walks the
 * stream, hands each sx or sy start element in the DrawingML main namespace to the matching ratio
 * constructor, and stops on the end of p:scale. toString writes the wrapper with whichever ratios
 * are set, horizontal first.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class Scale {
	
	private HorizontalRatio horizontalRatio; //(Presentation Horizontal Ratio) This element specifies the horizontal scale for a given scaling operation.
	private VerticalRatio verticalRatio; //(Presentation Vertical Ratio) This element specifies the vertical scale for a given scaling operation.
	
	public Scale() {
		
	}
	
	public Scale(HorizontalRatio horizontalRatio, VerticalRatio verticalRatio) {
		this.horizontalRatio = horizontalRatio;
		this.verticalRatio = verticalRatio;
	}
	
	Scale(InternalXMLStreamReader reader) throws XMLStreamException {
		readXml(reader);
	}
	
	private void readXml(InternalXMLStreamReader reader) throws XMLStreamException {
		// If sx or sy occurs more than once, the last one read replaces the earlier value.
		while (true) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("sx") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main")) {
				horizontalRatio = new HorizontalRatio(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("sy") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main")) {
				verticalRatio = new VerticalRatio(reader);
			}
			
			// This end check runs on the same event right after a child parse returns, so the
			// child constructors decide where the reader stands when it is tested.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("scale") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
	}

	public Scale clone() {
		Scale copy = new Scale();
		
		// Null ratios stay null in the copy, while set ones are cloned rather than shared.
		if (horizontalRatio != null) {
			copy.horizontalRatio = horizontalRatio.clone();
		}
		
		if (verticalRatio != null) {
			copy.verticalRatio = verticalRatio.clone();
		}
		
		return copy;
	}
	
	public String toString() {	
		// With both ratios null the result is <p:scale></p:scale>, never a self-closing tag.
		String xml = "<p:scale>";
		
		if (horizontalRatio != null) {
			xml += horizontalRatio.toString();
		}
		
		if (verticalRatio != null) {
			xml += verticalRatio.toString();
		}
		
		xml += "</p:scale>";
		
		return xml;
	}

	public HorizontalRatio getHorizontalRatio() {
		return horizontalRatio;
	}

	public void setHorizontalRatio(HorizontalRatio horizontalRatio) {
		this.horizontalRatio = horizontalRatio;
	}

	public VerticalRatio getVerticalRatio() {
		return verticalRatio;
	}

	public void setVerticalRatio(VerticalRatio verticalRatio) {
		this.verticalRatio = verticalRatio;
	}
}
