/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.Shape (missing from the first commit): writes p:sp. */
package com.syterel.office.presentation.drawing;

import com.syterel.office.Util;
import com.syterel.office.drawing.ShapeLocking;

public class Shape implements IGroupElement
{
	private String id;
	private String name;
	private ShapeLocking locking;
	private Placeholder placeholder;
	private ShapeTextBody textBody;
	private final ShapeProperties shapeProperties = new ShapeProperties();

	public void setID(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ShapeLocking getLocking()
	{
		return locking;
	}

	public void setLocking(ShapeLocking locking)
	{
		this.locking = locking;
	}

	public void setPlaceholder(Placeholder placeholder)
	{
		this.placeholder = placeholder;
	}

	public void setTextBody(ShapeTextBody textBody)
	{
		this.textBody = textBody;
	}

	public ShapeProperties getShapeProperties()
	{
		return shapeProperties;
	}

	public String toString()
	{
		return "<p:sp><p:nvSpPr><p:cNvPr id=\"" + id + "\" name=\"" + Util.encodeEscapeCharacters(name) + "\"/><p:cNvSpPr>"
				+ (locking != null ? locking : "") + "</p:cNvSpPr><p:nvPr>" + (placeholder != null ? placeholder : "") + "</p:nvPr></p:nvSpPr>"
				+ shapeProperties + (textBody != null ? textBody : "") + "</p:sp>";
	}
}
