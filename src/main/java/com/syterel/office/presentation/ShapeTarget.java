/*
 * Parses and writes a p:spTgt animation target that names a shape by its spid attribute and may
 * hold one sub-element: a background, graphic, embedded chart, sub-shape or text target. The
 * parsing constructor reads the attribute from the current event. It then scans forward, handing
 * the shared reader to the matching element constructor, and stops on the closing p:spTgt. The
 * clone and toString methods copy or serialize the shape ID together with that single element.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class ShapeTarget extends Target
{
	/**
	 * Raw spid value. It is null when the attribute is absent, and toString then leaves the
	 * attribute out.
	 */
	private String shapeID;
	/**
	 * At most one target element is kept. Null means the target refers to the whole shape and
	 * serializes with no child.
	 */
	private ShapeTargetElement element;
	
	/**
	 * Leaves both fields null. The clone method builds its copy on this constructor.
	 */
	public ShapeTarget()
    {

    }
	
	/**
	 * The reader must be on the p:spTgt start element, because spid is read from the current event
	 * before any call to next. The constructor returns with the reader on the matching end
	 * element.
	 */
	ShapeTarget(InternalXMLStreamReader reader) throws XMLStreamException
    {	
		shapeID = reader.get().getAttributeValue(null, "spid");

		// If several recognized children appear, each one overwrites element, so the last one
		// parsed is kept.
		while (true)
        {
            if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("bg") && reader.get().getNamespaceURI().equals(Util.P))
            {
				element = new BackgroundTargetElement(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("graphicEl") && reader.get().getNamespaceURI().equals(Util.P))
            {
				element = new GraphicTargetElement(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("oleChartEl") && reader.get().getNamespaceURI().equals(Util.P))
            {
				element = new EmbeddedChartTargetElement(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("subSp") && reader.get().getNamespaceURI().equals(Util.P))
            {
				element = new SubShapeTargetElement(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("txEl") && reader.get().getNamespaceURI().equals(Util.P))
            {
				element = new TextTargetElement(reader);
            }

            // This test runs after the dispatch and before next(), so the loop stops on the
            // closing tag rather than past it.
            if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null &&  reader.get().getLocalName().equals("spTgt") && reader.get().getNamespaceURI().equals(Util.P))
            {
                break;
            }

            reader.get().next();
        }
    }
	
	/**
	 * The element is copied through its own clone, so changes to the copy's element leave this
	 * target untouched. The shape ID is shared as an immutable string.
	 */
	public ShapeTarget clone()
    {
		ShapeTarget items = new ShapeTarget();

        if (element != null)
        {
        	items.element = element.clone();
        }

        items.shapeID = shapeID;        

        return items;
    }	

	/**
	 * For example, shapeID "4" and no element give <p:spTgt spid="4"></p:spTgt>. The shape ID goes
	 * through Util.encodeEscapeCharacters, while the element writes its own markup.
	 */
	public String toString()
	{
	    String str = "<p:spTgt";

		if (shapeID != null)
        {
			str += " spid=\"" + Util.encodeEscapeCharacters(shapeID) + "\"";
        }

        str += ">";

        if (element != null)
        {
        	str += element.toString();
        }

        str += "</p:spTgt>";

        return str;		
	}
	
    /**
     * Gets shape target element.
     * 
     * @return shape element
     */
	public ShapeTargetElement getElement()
    {
        return element;
    }

    /**
     * Sets shape target element.
     * 
     * @param value shape target element
     */
	public void setElement(ShapeTargetElement value)
    {
    	element = value;
    }
    
    /**
     * Gets shape ID.
     * 
     * @return shape ID
     */
	public String getShapeID()
    {
        return shapeID;
    }
	
    /**
     * Sets shape ID.
     * @param value shape ID
     */
	public void setShapeID(String value)
    {
		shapeID = value;
    }	
}
