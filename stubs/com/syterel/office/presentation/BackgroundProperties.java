/* Stand-in for the vendored office library's com.syterel.office.presentation.BackgroundProperties (missing from the first commit): p:bgPr, one fill and one effect. */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.office.drawing.EffectDag;
import com.syterel.office.drawing.EffectList;
import com.syterel.office.drawing.GradientFill;
import com.syterel.office.drawing.GroupFill;
import com.syterel.office.drawing.NoFill;
import com.syterel.office.drawing.PatternFill;
import com.syterel.office.drawing.PictureFill;
import com.syterel.office.drawing.SolidFill;
import com.syterel.xml.stream.XMLStreamException;

public class BackgroundProperties
{
	private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";

	private Object fill;
	private Object effect;
	private boolean shadeToTitle;

	public BackgroundProperties()
	{
	}

	BackgroundProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{
		shadeToTitle = PresentationEnumUtil.parseBoolean(reader.get().getAttributeValue(null, "shadeToTitle"));
		while (!(reader.get().isEndElement() && "bgPr".equals(reader.get().getLocalName()) && Util.P.equals(reader.get().getNamespaceURI())))
		{
			String name = reader.get().isStartElement() && A.equals(reader.get().getNamespaceURI()) ? reader.get().getLocalName() : "";
			if (name.equals("noFill")) fill = new NoFill(reader);
			else if (name.equals("solidFill")) fill = new SolidFill(reader);
			else if (name.equals("gradFill")) fill = new GradientFill(reader);
			else if (name.equals("blipFill")) fill = new PictureFill(reader);
			else if (name.equals("pattFill")) fill = new PatternFill(reader);
			else if (name.equals("grpFill")) fill = new GroupFill(reader);
			else if (name.equals("effectLst")) effect = new EffectList(reader);
			else if (name.equals("effectDag")) effect = new EffectDag(reader);
			reader.get().next();
		}
	}

	public BackgroundProperties clone()
	{
		BackgroundProperties clone = new BackgroundProperties();
		// Only a solid fill can change once made; the other fills and the effects keep their element as read.
		clone.fill = fill instanceof SolidFill ? ((SolidFill) fill).clone() : fill;
		clone.effect = effect;
		clone.shadeToTitle = shadeToTitle;
		return clone;
	}

	public String toString()
	{
		return "<p:bgPr" + (shadeToTitle ? " shadeToTitle=\"1\"" : "") + ">" + (fill != null ? fill : "") + (effect != null ? effect : "") + "</p:bgPr>";
	}

	public boolean isShadeToTitle() { return shadeToTitle; }
	public void setShadeToTitle(boolean value) { shadeToTitle = value; }
	public NoFill getNoFill() { return fill instanceof NoFill ? (NoFill) fill : null; }
	public void setNoFill(NoFill value) { fill = value; }
	public SolidFill getSolidFill() { return fill instanceof SolidFill ? (SolidFill) fill : null; }
	public void setSolidFill(SolidFill value) { fill = value; }
	public GradientFill getGradientFill() { return fill instanceof GradientFill ? (GradientFill) fill : null; }
	public void setGradientFill(GradientFill value) { fill = value; }
	public PictureFill getPictureFill() { return fill instanceof PictureFill ? (PictureFill) fill : null; }
	public void setPictureFill(PictureFill value) { fill = value; }
	public PatternFill getPatternFill() { return fill instanceof PatternFill ? (PatternFill) fill : null; }
	public void setPatternFill(PatternFill value) { fill = value; }
	public GroupFill getGroupFill() { return fill instanceof GroupFill ? (GroupFill) fill : null; }
	public void setGroupFill(GroupFill value) { fill = value; }
	public EffectList getEffectList() { return effect instanceof EffectList ? (EffectList) effect : null; }
	public void setEffectList(EffectList value) { effect = value; }
	public EffectDag getEffectDag() { return effect instanceof EffectDag ? (EffectDag) effect : null; }
	public void setEffectDag(EffectDag value) { effect = value; }
}
