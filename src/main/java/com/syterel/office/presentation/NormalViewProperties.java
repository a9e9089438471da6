/*
 * Holds the normal view settings: two splitter bar states, three flags, and the restored left and
 * top regions as child objects. The package-private constructor reads from a stream reader placed
 * on the normalViewPr start tag. It reads the attributes first, then passes each restoredLeft or
 * restoredTop start tag to that class, which moves the shared reader up to its own end tag.
 * toString writes the element back, leaving out attributes at their defaults and children whose
 * output is their bare default form. isDefault recognises the output when nothing at all was
 * written.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class NormalViewProperties {
	/**
	 * Both children start as default objects rather than null, so toString can call them without a
	 * check. Parsing replaces one only when its child element appears.
	 */
	private NormalViewRestoredLeftProperties restoredLeft = new NormalViewRestoredLeftProperties();
	private NormalViewRestoredTopProperties restoredTop = new NormalViewRestoredTopProperties();
	private SplitterBarState horizontalSplitterBarState = SplitterBarState.NONE;
	private boolean preferSingleView;
	/**
	 * The only flag here that defaults to true, so toString writes it only when it is false.
	 */
	private boolean showOutlineIcons = true;
	private boolean snapVerticalSplitter;
	private SplitterBarState verticalSplitterBarState = SplitterBarState.NONE;
	
	public NormalViewProperties() {
		
	}
	
	NormalViewProperties(InternalXMLStreamReader reader) throws XMLStreamException {
		parse(reader);
	}
	
	/**
	 * Expects the reader positioned on the normalViewPr start tag, since attributes are read
	 * before the reader advances. Absent or empty attributes leave the field defaults: false (true
	 * for showOutlineIcons), or SplitterBarState.NONE for bar states.
	 */
	private void parse(InternalXMLStreamReader reader) throws XMLStreamException {
		String horizontalSplitterBarStateString = reader.get().getAttributeValue(null, "horzBarState");
		String preferSingleViewString = reader.get().getAttributeValue(null, "preferSingleView");
		String showOutlineIconsString = reader.get().getAttributeValue(null, "showOutlineIcons");
		String snapVerticalSplitterString = reader.get().getAttributeValue(null, "snapVertSplitter");
		String verticalSplitterBarStateString = reader.get().getAttributeValue(null, "vertBarState");

		if (horizontalSplitterBarStateString != null && horizontalSplitterBarStateString.length() > 0) {
			this.horizontalSplitterBarState = PresentationEnumUtil.parseSplitterBarState(horizontalSplitterBarStateString);
		}
		
		if (preferSingleViewString != null && preferSingleViewString.length() > 0) {
			this.preferSingleView = PresentationEnumUtil.parseBoolean(preferSingleViewString);
		}
		
		if (showOutlineIconsString != null && showOutlineIconsString.length() > 0) {
			this.showOutlineIcons = PresentationEnumUtil.parseBoolean(showOutlineIconsString);
		}
		
		if (snapVerticalSplitterString != null && snapVerticalSplitterString.length() > 0) {
			this.snapVerticalSplitter = PresentationEnumUtil.parseBoolean(snapVerticalSplitterString);
		}
		
		if (verticalSplitterBarStateString != null && verticalSplitterBarStateString.length() > 0) {
			this.verticalSplitterBarState = PresentationEnumUtil.parseSplitterBarState(verticalSplitterBarStateString);
		}
		
		// Walks events until the normalViewPr end tag. A child parser returns with the reader on
		// the child's end tag, which the end-tag test below does not match, so next() moves past
		// it. The end-tag test runs before next(), so the loop stops on the parent's own end tag
		// and leaves advancing to the caller.
		while (true) {
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("restoredLeft") && reader.get().getNamespaceURI().equals(Util.P) ) {
				restoredLeft = new NormalViewRestoredLeftProperties(reader);
			} else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("restoredTop") && reader.get().getNamespaceURI().equals(Util.P) ) {
				restoredTop = new NormalViewRestoredTopProperties(reader);
			} 
			
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("normalViewPr") && reader.get().getNamespaceURI().equals(Util.P) ) {
				break;
			}
			
			reader.get().next();
		}
	}
	
	/**
	 * Deep copy: children are cloned, while enum and boolean fields are copied by value. A null
	 * child leaves the copy with its fresh default instance rather than null.
	 */
	public NormalViewProperties clone() {
		NormalViewProperties copy = new NormalViewProperties();
		
		if (restoredLeft != null) {
			copy.restoredLeft = restoredLeft.clone();	
		}
		
		if (restoredTop != null) {
			copy.restoredTop = restoredTop.clone();	
		}
		
		copy.horizontalSplitterBarState = horizontalSplitterBarState;	
		copy.preferSingleView = preferSingleView;	
		copy.showOutlineIcons = showOutlineIcons;	
		copy.snapVerticalSplitter = snapVerticalSplitter;	
		copy.verticalSplitterBarState = verticalSplitterBarState;
		
		return copy;
	}
	
	/**
	 * Attributes are written only when they differ from the parse defaults: true flags, a false
	 * showOutlineIcons and non-NONE bar states. The result therefore round-trips to the same
	 * field values.
	 */
	public String toString() {
		String result = "";
		
		String part = "";
		
		if (!showOutlineIcons) {
			part += " showOutlineIcons=\"0\"";
		}
		
		if (snapVerticalSplitter) {
			part += " snapVertSplitter=\"1\"";
		}
		
		if (verticalSplitterBarState != SplitterBarState.NONE) {
			part += " vertBarState=\"" + PresentationEnumUtil.formatSplitterBarState(verticalSplitterBarState) + "\"";
		}
		
		if (horizontalSplitterBarState != SplitterBarState.NONE) {
			part += " horzBarState=\"" + PresentationEnumUtil.formatSplitterBarState(horizontalSplitterBarState) + "\"";
		}
				
		if (preferSingleView) {
			part += " preferSingleView=\"1\"";
		}
		
		result = "<p:normalViewPr" + part + ">";
		
		// A child is appended only when it carries something. For example, a restoredLeft with
		// size -1 and autoAdjust true writes <p:restoredLeft/>, which its isDefault matches, so it
		// is dropped.
		String value = restoredLeft.toString();
		
		if (!NormalViewRestoredLeftProperties.isDefault(value)) {
			result += value;
		}
		
		value = restoredTop.toString();
		
		if (!NormalViewRestoredTopProperties.isDefault(value)) {
			result += value;
		}
		
		result += "</p:normalViewPr>";
		
		return result;
	}
	
	/**
	 * True only for the exact string toString gives when every attribute is at its default and
	 * both children are dropped. Equivalent XML spelled differently, such as a self-closing tag,
	 * returns false.
	 */
	static boolean isDefault(String value) {
		if (value.equals("<p:normalViewPr></p:normalViewPr>")) {
			return true;
		} else {
			return false;
		}
	}

	public NormalViewRestoredLeftProperties getRestoredLeft() {
		return restoredLeft;
	}
	
	public NormalViewRestoredTopProperties getRestoredTop() {
		return restoredTop;
	}
	
	public SplitterBarState getHorizontalSplitterBarState() {
		return horizontalSplitterBarState;
	}
	
	public void setHorizontalSplitterBarState(SplitterBarState horizontalSplitterBarState) {
		this.horizontalSplitterBarState = horizontalSplitterBarState;
	}
	
	public boolean isPreferSingleView() {
		return preferSingleView;
	}
	
	public void setPreferSingleView(boolean preferSingleView) {
		this.preferSingleView = preferSingleView;
	}
	
	public boolean isShowOutlineIcons() {
		return showOutlineIcons;
	}
	
	public void setShowOutlineIcons(boolean showOutlineIcons) {
		this.showOutlineIcons = showOutlineIcons;
	}
	
	public boolean isSnapVerticalSplitter() {
		return snapVerticalSplitter;
	}
	
	public void setSnapVerticalSplitter(boolean snapVerticalSplitter) {
		this.snapVerticalSplitter = snapVerticalSplitter;
	}
	
	public SplitterBarState getVerticalSplitterBarState() {
		return verticalSplitterBarState;
	}
	
	public void setVerticalSplitterBarState(SplitterBarState verticalSplitterBarState) {
		this.verticalSplitterBarState = verticalSplitterBarState;
	}
}
