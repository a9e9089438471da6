/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.ShapeProperties (missing from the first commit): writes p:spPr; one that was read is kept as read. */
package com.syterel.office.presentation.drawing;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.drawing.PresetGeometry;
import com.syterel.office.drawing.SolidFill;
import com.syterel.office.drawing.Transform2D;
import com.syterel.xml.stream.XMLStreamException;

public class ShapeProperties
{
	private Transform2D transform2D;
	private PresetGeometry presetGeometry;
	private SolidFill solidFill;
	private String xml;

	public ShapeProperties()
	{
	}

	ShapeProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{
		xml = reader.get().readElement();
	}

	/** True for the XML of an empty element. */
	public static boolean isEmpty(String xml)
	{
		return xml.equals("<p:spPr></p:spPr>");
	}

	public Transform2D getTransform2D()
	{
		return transform2D;
	}

	public void setTransform2D(Transform2D transform2D)
	{
		this.transform2D = transform2D;
	}

	public void setPresetGeometry(PresetGeometry presetGeometry)
	{
		this.presetGeometry = presetGeometry;
	}

	public void setSolidFill(SolidFill solidFill)
	{
		this.solidFill = solidFill;
	}

	/** The parts are shared with the copy. */
	public ShapeProperties clone()
	{
		ShapeProperties clone = new ShapeProperties();
		clone.transform2D = transform2D;
		clone.presetGeometry = presetGeometry;
		clone.solidFill = solidFill;
		clone.xml = xml;
		return clone;
	}

	public String toString()
	{
		if (xml != null)
		{
			return xml;
		}
		return "<p:spPr>" + (transform2D != null ? transform2D : "") + (presetGeometry != null ? presetGeometry : "")
				+ (solidFill != null ? solidFill : "") + "</p:spPr>";
	}
}
