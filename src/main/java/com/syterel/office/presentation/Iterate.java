package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

/** Specifies a list of timing lists that specifies timing effects on a shape/text level. As opposed to to an entire shape/text.
 *
 */
public class Iterate {

	private boolean backwards;
	/**
	 * NONE means no type attribute is written.
	 */
	private IterateType type = IterateType.NONE;
	private IterateTimeInterval timeInterval;
	
	public Iterate() {
	
	}
	
	Iterate(InternalXMLStreamReader reader) throws XMLStreamException {
		readXml(reader);
	}
	
	private void readXml(InternalXMLStreamReader reader) throws XMLStreamException {
		String backwardsAttribute = reader.get().getAttributeValue(null, "backwards");
		String typeAttribute = reader.get().getAttributeValue(null, "type");

		if (backwardsAttribute != null && backwardsAttribute.length() > 0) {
			backwards = PresentationEnumUtil.parseBoolean(backwardsAttribute);
		}

		if (typeAttribute != null && typeAttribute.length() > 0) {
			type = PresentationEnumUtil.parseIterateType(typeAttribute);
		}

		// The last tmAbs or tmPct element replaces any earlier time interval.
		while (true) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("tmAbs") && reader.get().getNamespaceURI().equals(Util.P)) {
				timeInterval = new TimeAbsolute(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("tmPct") && reader.get().getNamespaceURI().equals(Util.P)) {
				timeInterval = new TimePercentage(reader);
			}

			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("iterate") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
	}
	
	/** Creates a deep copy of the current Iterate object.
	 * 
	 * @return deep copy of the current Iterate object.
	 */
	@Override
	public Iterate clone() {
		Iterate copy = new Iterate();
		
		if(timeInterval != null) {
			copy.timeInterval = timeInterval.clone();
		}
		
		copy.backwards = backwards;
		copy.type = type;
		
		return copy;
	}
	
	@Override
	public String toString() {
		String attributes = "";
		
		if(type != IterateType.NONE) {
			// Plain assignment works here only because type is the first attribute to be built.
			attributes = " type=\"" + PresentationEnumUtil.formatIterateType(type) + "\"";
		}
		
		// Only true is written, so an absent attribute reads back as false.
		if(backwards) {
			attributes += " backwards=\"1\"";
		}
		
		String str = "<p:iterate" + attributes + ">";
		
		if(timeInterval != null) {
			str += timeInterval.toString();
		}
		
		str += "</p:iterate>";
	
		return str;
	}

	/** Specifies the interval in milliseconds between two animating entities.
	 * Specifies the timing as a percentage of an animating entity's time.
	 * 
	 * @return interval in milliseconds between two animating entities or percentage of an animating entity's time.
	 */
	public IterateTimeInterval getTimeInterval() {
		return timeInterval;
	}

	/** Specifies the interval in milliseconds between two animating entities.
	 * Specifies the timing as a percentage of an animating entity's time.
	 * 
	 * @param timeIntervalValue interval in milliseconds between two animating entities or percentage of an animating entity's time.
	 */
	public void setTimeInterval(IterateTimeInterval timeIntervalValue) {
		this.timeInterval = timeIntervalValue;
	}

	/** Specifies whether the iteration process should continue in reverse order.
	 * 
	 * @return true if the iteration process should continue in reverse order, false otherwise.
	 */
	public boolean isBackwards() {
		return backwards;
	}

	/** Specifies whether the iteration process should continue in reverse order.
	 * 
	 * @param value true if the iteration process should continue in reverse order, false otherwise.
	 */
	public void setBackwards(boolean value) {
		this.backwards = value;
	}

	/** Specifies the type of built iterate timing for the current slide timing.
	 * 
	 * @return type of built iterate timing for the current slide timing.
	 */
	public IterateType getType() {
		return type;
	}

	/** Specifies the type of built iterate timing for the current slide timing.
	 * 
	 * @param type type of built iterate timing for the current slide timing.
	 */
	public void setType(IterateType type) {
		this.type = type;
	}
	
}
