/*
 * Holds the print settings of a presentation as three flags and two enum choices, read from and
 * written back to a p:prnPr element. The reader constructor pulls all five attributes from the
 * current start element, then advances the stream to the matching end tag, leaving the caller's
 * reader on that end element. toString rebuilds the element, writing an attribute only when its
 * field differs from the default, and isEmpty recognises the result when nothing was written.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class PrintingProperties {
	
	/**
	 * NONE marks the output as unset, and toString then leaves out prnWhat; colorMode uses NONE
	 * the same way.
	 */
	private DefaultPrintOutput defaultPrintOutput = DefaultPrintOutput.NONE;
	private PrintColorMode colorMode = PrintColorMode.NONE;
	private boolean printHiddenSlides;
	private boolean scaleToFitPaper;
	private boolean frameSlides;
	
	public PrintingProperties() {
		
	}

	/**
	 * Expects the reader to sit on the p:prnPr start element, since the attributes are read from
	 * the current event before any call to next.
	 */
	PrintingProperties(InternalXMLStreamReader reader) throws XMLStreamException {
		readXml(reader);
	}

	private void readXml(InternalXMLStreamReader reader) throws XMLStreamException {
		String prnWhat = reader.get().getAttributeValue(null, "prnWhat");
		String clrMode = reader.get().getAttributeValue(null, "clrMode");
		String hiddenSlides = reader.get().getAttributeValue(null, "hiddenSlides");
		String scaleToFitPaper = reader.get().getAttributeValue(null, "scaleToFitPaper");
		String frameSlides = reader.get().getAttributeValue(null, "frameSlides");
		
		// Absent and empty attributes are treated alike and keep the field at its default.
		if (prnWhat != null && prnWhat.length() > 0) {
			defaultPrintOutput = PresentationEnumUtil.parseDefaultPrintOutput(prnWhat);
		}

		if (clrMode != null && clrMode.length() > 0) {
			colorMode = PresentationEnumUtil.parsePrintColorMode(clrMode);
		}
		
		// A false attribute and a missing one give the same field value, and toString writes
		// neither.
		if (hiddenSlides != null && hiddenSlides.length() > 0) {
			printHiddenSlides = PresentationEnumUtil.parseBoolean(hiddenSlides);
		}
	
		if (scaleToFitPaper != null && scaleToFitPaper.length() > 0) {
			this.scaleToFitPaper = PresentationEnumUtil.parseBoolean(scaleToFitPaper);
		}
		
		if (frameSlides != null && frameSlides.length() > 0) {
			this.frameSlides = PresentationEnumUtil.parseBoolean(frameSlides);
		}

		// Skips any content until the end of p:prnPr in the Util.P namespace; a prnPr end tag in
		// another namespace does not stop the loop.
		while (true) {
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null
					&& reader.get().getLocalName().equals("prnPr") && reader.get().getNamespaceURI().equals(Util.P)) {
				break;
			}

			reader.get().next();
		}
	}

	@Override
	public PrintingProperties clone() {
		PrintingProperties copy = new PrintingProperties();

		copy.defaultPrintOutput = defaultPrintOutput;
		copy.colorMode = colorMode;
		copy.printHiddenSlides = printHiddenSlides;
		copy.scaleToFitPaper = scaleToFitPaper;
		copy.frameSlides = frameSlides;
		
		return copy;
	}

	@Override
	public String toString() {
		String xml = "";
		
		// Example: with colorMode set, printHiddenSlides true and the rest at defaults, the result
		// is <p:prnPr clrMode="..." hiddenSlides="1"/>, with the mode text taken from
		// formatPrintColorMode.
		if (defaultPrintOutput != DefaultPrintOutput.NONE) {
			xml += " prnWhat=\"" + PresentationEnumUtil.formatDefaultPrintOutput(defaultPrintOutput) + "\"";
		}
		
		if (colorMode != PrintColorMode.NONE) {
			xml += " clrMode=\"" + PresentationEnumUtil.formatPrintColorMode(colorMode) + "\"";
		}
		
		if (printHiddenSlides) {
			xml += " hiddenSlides=\"1\"";
		}
		
		if (scaleToFitPaper) {
			xml += " scaleToFitPaper=\"1\"";
		}
		
		if (frameSlides) {
			xml += " frameSlides=\"1\"";
		}

		return "<p:prnPr" +  xml  + "/>"; 
	}

	/**
	 * Matches only the exact string toString produces when every field holds its default.
	 */
	static boolean isEmpty(String xmlString) {
		if (xmlString.equals("<p:prnPr/>")) {
			return true;
		}

		return false;
	}

	public DefaultPrintOutput getDefaultPrintOutput() {
		return defaultPrintOutput;
	}

	public void setDefaultPrintOutput(DefaultPrintOutput defaultPrintOutput) {
		this.defaultPrintOutput = defaultPrintOutput;
	}

	public PrintColorMode getColorMode() {
		return colorMode;
	}

	public void setColorMode(PrintColorMode colorMode) {
		this.colorMode = colorMode;
	}

	public boolean isPrintHiddenSlides() {
		return printHiddenSlides;
	}

	public void setPrintHiddenSlides(boolean printHiddenSlides) {
		this.printHiddenSlides = printHiddenSlides;
	}

	public boolean isScaleToFitPaper() {
		return scaleToFitPaper;
	}

	public void setScaleToFitPaper(boolean scaleToFitPaper) {
		this.scaleToFitPaper = scaleToFitPaper;
	}

	public boolean isFrameSlides() {
		return frameSlides;
	}

	public void setFrameSlides(boolean frameSlides) {
		this.frameSlides = frameSlides;
	}
}
