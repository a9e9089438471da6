/*
 * Models a target inside a graphic frame, the p:graphicEl element, holding one animation element
 * that is either a chart or a diagram part. The reader constructor scans to the p:graphicEl end
 * tag. It builds an AnimationChartElement for a DrawingML chart child or an
 * AnimationDiagramElement for a dgm child. toString wraps that element's markup, and clone copies
 * it through its own clone.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class GraphicTargetElement extends ShapeTargetElement
{
	private AnimationElement animationElement;

	public GraphicTargetElement()
	{
	}

	GraphicTargetElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		while (true)
		{
			// Both children are matched in the DrawingML main namespace, not Util.P; elements of
			// other names are skipped, and a later match overwrites an earlier one.
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("chart") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				animationElement = new AnimationChartElement(reader);
			}
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("dgm") && reader.get().getNamespaceURI().equals("http://schemas.openxmlformats.org/drawingml/2006/main"))
			{
				animationElement = new AnimationDiagramElement(reader);
			}

			// Stops on p:graphicEl's end tag without consuming it, leaving the cursor there for
			// the caller.
			if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("graphicEl") && reader.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}

			reader.get().next();
		}
	}
	
	public GraphicTargetElement clone()
	{
		GraphicTargetElement clone = new GraphicTargetElement();
		
		if (animationElement != null)
		{
			clone.animationElement = animationElement.clone();
		}
		
		return clone;
	}
	
	public String toString()
	{
		// With no animation element the output is an empty <p:graphicEl></p:graphicEl> pair.
		String outputString = "<p:graphicEl>";

		if (animationElement != null)
		{
			outputString += animationElement.toString();
		}

		outputString += "</p:graphicEl>";

		return outputString;
	}

	public AnimationElement getAnimationElement()
	{
		return animationElement;
	}

	public void setAnimationElement(AnimationElement animationElement)
	{
		this.animationElement = animationElement;
	}
}
