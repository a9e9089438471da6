package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

import java.util.ArrayList;
import java.util.List;

/**
 * Sequence time node: child time nodes run in series, and its conditions govern moving to the next
 * or previous node.
 */
public class SequenceTimeNode extends TimeNode {

	/**
	 * Starts non-null, and clone and toString call it without a null check, so it should not be
	 * set to null.
	 */
	private CommonTimeNodeProperties commonTimeNodeProperties = new CommonTimeNodeProperties(); //(Common Time Node Properties) This element specifies the common time node properties of this time node.
	/**
	 * The list is created once and exposed directly through the getter; callers add to it in
	 * place.
	 */
	private List<TimeCondition> nextConditions = new ArrayList<TimeCondition>(); //(Next Time Conditions) This element specifies the set of time conditions which shall indicate when the next time node in the series shall be activated.
	private List<TimeCondition> previousConditions = new ArrayList<TimeCondition>(); //(Previous Time Condition) This element specifies the set of time conditions which shall indicate when the previous time node in the series shall be de-activated.
	private boolean concurrent; //(Allow Concurrent/Overlapping Child Time Nodes) This attribute specifies a Boolean flag indicating whether the child time nodes of this parent time node can be run concurrently.
	private NextActionType nextAction = NextActionType.NONE; //(Action to Perform when Switching to the Next Node) This attribute specifies the action which shall be taken when switching control to the next child time node within the sequence time node.
	private PreviousActionType previousAction = PreviousActionType.NONE; //(Action to Perform when Switching to the Previous Node) This attribute specifies the action which shall be taken when switching control to the previous child time node within the sequence time node.
	
	public SequenceTimeNode() {
		
	}
	
	SequenceTimeNode(InternalXMLStreamReader reader) throws XMLStreamException {
		readXml(reader);
	}
	
	/**
	 * Attributes are read before the loop, while the reader is still on the p:seq start tag.
	 */
	private void readXml(InternalXMLStreamReader reader) throws XMLStreamException {
		String concurrent = reader.get().getAttributeValue(null, "concurrent");
		String nextAc = reader.get().getAttributeValue(null, "nextAc");
		String prevAc = reader.get().getAttributeValue(null, "prevAc");
		
		if (concurrent != null && concurrent.length() > 0) {
			this.concurrent = PresentationEnumUtil.parseBoolean(concurrent);
		}
		
		if (nextAc != null && nextAc.length() > 0) {
			nextAction = PresentationEnumUtil.parseNextActionType(nextAc);
		}
		
		if (prevAc != null && prevAc.length() > 0) {
			previousAction = PresentationEnumUtil.parsePreviousActionType(prevAc);
		}
		
		// A cTn element replaces the default properties. Each cond inside nextCondLst or
		// prevCondLst is appended to its list in document order.
		while (true) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("cTn") && reader.get().getNamespaceURI().equals(Util.P)) {
				commonTimeNodeProperties = new CommonTimeNodeProperties(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("nextCondLst") && reader.get().getNamespaceURI().equals(Util.P)) {
				// Inner loop reads conditions until the nextCondLst end tag. The outer end check
				// then sees that tag, which is not seq, and moves on.
				while (true) {
					if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("cond") && reader.get().getNamespaceURI().equals(Util.P)) {
						TimeCondition nextCondition = new TimeCondition(reader);
						nextConditions.add(nextCondition);
					}
					
					if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("nextCondLst") && reader.get().getNamespaceURI().equals(Util.P)) {
						break;
					}
					
					reader.get().next();
				}
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("prevCondLst") && reader.get().getNamespaceURI().equals(Util.P)) {
				// Same inner loop as for the next list, ending on the prevCondLst end tag.
				while (true) {
					if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("cond") && reader.get().getNamespaceURI().equals(Util.P)) {
						TimeCondition previousCondition = new TimeCondition(reader);
						previousConditions.add(previousCondition);
					}
					
					if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
							&& reader.get().getLocalName().equals("prevCondLst") && reader.get().getNamespaceURI().equals(Util.P)) {
						break;
					}
					
					reader.get().next();
				}
			}
			
			// Stops at the closing p:seq, the element's own end, leaving the reader there for the
			// caller.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("seq") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
	}

	public SequenceTimeNode clone() {
		SequenceTimeNode copy = new SequenceTimeNode();
		
		// Conditions are cloned one by one, so the copy's lists are independent of this node's.
		copy.commonTimeNodeProperties = commonTimeNodeProperties.clone();
		
		for (TimeCondition timeCondition : nextConditions) {
			copy.nextConditions.add(timeCondition.clone());
		}
		
		for (TimeCondition timeCondition : previousConditions) {
			copy.previousConditions.add(timeCondition.clone());
		}
		
		copy.concurrent = concurrent;
		copy.nextAction = nextAction;
		copy.previousAction = previousAction;
		
		return copy;
	}
	
	public String toString() {	
		String xml = "<p:seq";
		
		if (concurrent) {
			xml += " concurrent=\"1\"";
		}
	
		if (nextAction != NextActionType.NONE) {
			xml += " nextAc=\"" + PresentationEnumUtil.formatNextActionType(nextAction) + "\"";
		}
		
		if (previousAction != PreviousActionType.NONE) {
			xml += " prevAc=\"" + PresentationEnumUtil.formatPreviousActionType(previousAction) + "\"";
		}
		
		xml += ">";
		
		// Properties are left out when isEmptyNode reports the default serialization, so a default
		// node does not produce an empty cTn.
		String commonTimeNodeXml = commonTimeNodeProperties.toString();
		
		if (!CommonTimeNodeProperties.isEmptyNode(commonTimeNodeXml)) {
			xml += commonTimeNodeXml;
		}
		
		// Writes prevCondLst before nextCondLst, and omits each wrapper when its list is empty.
		if (previousConditions.size() > 0) {
			xml += "<p:prevCondLst>";
			
			for (int i = 0; i < previousConditions.size(); i++) {
				xml += previousConditions.get(i).toString();
			}
			
			xml += "</p:prevCondLst>";
		}
		
		if (nextConditions.size() > 0) {
			xml += "<p:nextCondLst>";
			
			for (int i = 0; i < nextConditions.size(); i++) {
				xml += nextConditions.get(i).toString();
			}
			
			xml += "</p:nextCondLst>";
		}
		
		xml += "</p:seq>";
		
		return xml;
	}

	public CommonTimeNodeProperties getCommonTimeNodeProperties() {
		return commonTimeNodeProperties;
	}

	public List<TimeCondition> getNextConditions() {
		return nextConditions;
	}

	public List<TimeCondition> getPreviousConditions() {
		return previousConditions;
	}

	public boolean isConcurrent() {
		return concurrent;
	}

	public void setConcurrent(boolean concurrent) {
		this.concurrent = concurrent;
	}

	public NextActionType getNextAction() {
		return nextAction;
	}

	public void setNextAction(NextActionType nextAction) {
		this.nextAction = nextAction;
	}

	public PreviousActionType getPreviousAction() {
		return previousAction;
	}

	public void setPreviousAction(PreviousActionType previousAction) {
		this.previousAction = previousAction;
	}	
}
