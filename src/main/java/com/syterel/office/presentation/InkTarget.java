package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

/** Specifies an ink target that is targetting an entire shape by specifying shape id.
 *
 */
public class InkTarget extends Target {

	private String shapeID;

	public InkTarget() {
		
	}
	
	/**
	 * The spid value is kept as raw text, and an absent spid leaves it null.
	 */
	InkTarget(InternalXMLStreamReader reader) throws XMLStreamException {
		shapeID = reader.get().getAttributeValue( null, "spid" );

        // Skips events up to the closing p:inkTgt element.
        while (true) {
        	if(reader.get().isEndElement() && reader.get().getLocalName() != null &&
        			reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("inkTgt") && 
        			reader.get().getNamespaceURI().equals(Util.P)) {
        		break;
        	}
        	
        	 reader.get().next();
        }
	}
	
	/** Creates a deep copy of the current InkTarget object.
	 * 
	 * @return deep copy of the current InkTarget object.
	 */
	@Override
	public InkTarget clone() {
		InkTarget copy = new InkTarget();
		copy.shapeID = shapeID;
		return copy;
	}
	
	@Override
	public String toString() {
		String str = "";
		
		if(shapeID != null) {
			str += " spid=\"" + Util.encodeEscapeCharacters(shapeID) + "\"";
		}
		
		return "<p:inkTgt" + str + "/>";
	}

	/** Specifies the shape id that the annotation targets.
	 * 
	 * @return shape id that the annotation targets.
	 */
	public String getShapeID() {
		return shapeID;
	}

	/** Specifies the shape id that the annotation targets.
	 * 
	 * @param shapeID shape id that the annotation targets.
	 */
	public void setShapeID(String shapeID) {
		this.shapeID = shapeID;
	}
	
}
