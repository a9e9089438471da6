package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Unit;
import com.syterel.office.UnitType;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

/** Specifies a preset placement guide that the user cannot edit
 *
 */
public class Guide {

    /**
     * NONE marks an unset orientation, and toString leaves the orient attribute out while it
     * holds.
     */
    private Direction orientation = Direction.NONE;
    /**
     * A null position means no pos attribute is written.
     */
    private Unit position;
    
    public Guide() {
    	
    }

    /** Initializes a new instance of the Guide class.
	 * 
	 * @param position specifies the position of the guide in EMUs (English Metric Units).
	 */
    public Guide(long position) {
        // The long is taken as English Metric Units, so 914400 stays 914400 EMUs when written as
        // pos.
        this.position = new Unit(position, UnitType.ENGLISH_METRIC_UNIT);
    }
    
    /** Initializes a new instance of the Guide class.
	 * 
	 * @param position specifies the position of the guide.
	 */
    public Guide(Unit position) {
        this.position = position;
    }
    
    /** Initializes a new instance of the Guide class.
     * 
     * @param orientation specifies the orientation of the guide. Specify either vertical or horizontal.
     */
    public Guide(Direction orientation) {
        this.orientation = orientation;
    }  
    
    /** Initializes a new instance of the Guide class.
     * 
     * @param orientation specifies the orientation of the guide. Specify either vertical or horizontal.
     * @param position specifies the position of the guide in EMUs (English Metric Units).
     */
    public Guide(Direction orientation, long position) {
        this.orientation = orientation;
        this.position = new Unit(position, UnitType.ENGLISH_METRIC_UNIT);
    }
    
    /** Initializes a new instance of the Guide class.
     * 
     * @param orientation specifies the orientation of the guide. Specify either vertical or horizontal.
     * @param position specifies the position of the guide.
     */
    public Guide(Direction orientation, Unit position) {
        this.orientation = orientation;
        this.position = position;
    }
    
    /**
     * Expects the reader to be on the guide start element and leaves it on the matching end
     * element.
     */
    Guide(InternalXMLStreamReader reader) throws XMLStreamException {
        readXml(reader);
    }

    private void readXml(InternalXMLStreamReader reader) throws XMLStreamException {
    	// The attributes are read first, while the reader is still on the start element that
    	// carries them.
    	String orientationAttribute = reader.get().getAttributeValue( null, "orient" );
        String positionAttribute = reader.get().getAttributeValue( null, "pos" );

        // An absent or empty orient attribute keeps the NONE default.
        if (orientationAttribute != null && orientationAttribute.length() > 0) {
            orientation = PresentationEnumUtil.parseDirection(orientationAttribute);
        }

        if (positionAttribute != null && positionAttribute.length() > 0) {
            position = new Unit(positionAttribute);
        }
        
        // Skips every event up to the closing p:guide element, so the caller resumes after this
        // element. If the stream ends before that element appears, this loop does not stop on its
        // own.
        while (true) {
        	if(reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null &&
        		reader.get().getLocalName().equals("guide") && reader.get().getNamespaceURI().equals(Util.P)) {
        		break;
        	}
        	
			 reader.get().next();
		}
    }

    /** Creates a deep copy of the current Guide object.
	 * 
	 * @return deep copy of the current Guide object.
	 */
    @Override
    public Guide clone() {
    	// Direction is assigned directly, while the position Unit is cloned so the copy does not
    	// share it.
    	Guide copy = new Guide();
    	copy.orientation = orientation;
    	
    	if (position != null) {
    		copy.position = position.clone();
        }
    	
        return copy;
    }

    @Override
    public String toString() {
    	String attributes = "";
    	
        if (orientation != Direction.NONE) {
            attributes += " orient=\"" + PresentationEnumUtil.parseDirection(orientation) + "\"";
        }

        if (position != null) {
            // The position is always written in EMUs, whatever unit it was built with.
            attributes += " pos=\"" + position.toEnglishMetricUnit() + "\"";
        }

		return "<p:guide" + attributes + "/>";
    }

    /** Specifies information about the orientation of the guide.
	 * 
	 * @return Direction.VERTICAL such that the guide is vertical and every slide contains a top attribute which specifies where along the x axis the guide is positioned or Direction.HORIZONTAL where the slide contains a left attribute which specifies where along the y axis the guide is positioned.
	 */
    public Direction getOrientation() {
        return orientation;
    }

    /** Specifies information about the orientation of the guide.
	 * 
	 * @param orientationValue Direction.VERTICAL such that the guide is vertical and every slide contains a top attribute which
	 *            specifies where along the x axis the guide is positioned or Direction.HORIZONTAL where the slide contains a left attribute
	 *            which specifies where along the y axis the guide is positioned.
	 */
    public void setOrientation(Direction orientationValue) {
        this.orientation = orientationValue;
    }

    /** Specifies where the guide is placed.
	 * 
	 * @return a position measurement in EMUs (English Metric Units). Contains a fixed location for this guide specified in positive EMUs
	 *         which are used to compute the distance of this "guide" from the beginning or top of the slide, in particular:
	 *         <ul>
	 *         <li>Vertical : the position of this guide is the length in EMUs from the left edge of the slide to this guide.</li>
	 *         <li>Horizontal : computed by using the slide height and top margin. For a top aligned header get the length in EMUs from the top edge of the slide to the top edge of the guide.</li>
	 *         </ul>
	 */
    public Unit getPosition() {
        return position;
    }

    /** Specifies where the guide is placed.
	 * 
	 * @param positionValue a position measurement in EMUs (English Metric Units). Contains a fixed location for this guide specified in
	 *            positive EMUs which are used to compute the distance of this "guide" from the beginning or top of the slide, in particular:
	 *            <ul>
	 *            <li>Vertical : the position of this guide is the length in EMUs from the left edge of the slide to this guide.</li>
	 *            <li>Horizontal : computed by using the slide height and top margin. For a top aligned header get the length in EMUs from the top edge of the slide to the top edge of the guide.</li>
	 *            </ul>
	 */
    public void setPosition(Unit positionValue) {
        this.position = positionValue;
    }
    
}
