/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideMaster (missing from the first commit): writes a slide master part. */
package com.syterel.office.presentation;

import java.util.ArrayList;
import java.util.List;

public class SlideMaster
{
	private CommonSlideData commonSlideData;
	private final ColorMap colorMap = new ColorMap();
	private final List<SlideLayout> layouts = new ArrayList<SlideLayout>();
	private SlideMasterTextStyles textStyles;

	public void setCommonSlideData(CommonSlideData commonSlideData)
	{
		this.commonSlideData = commonSlideData;
	}

	public List<SlideLayout> getLayouts()
	{
		return layouts;
	}

	public SlideMasterTextStyles getTextStyles()
	{
		return textStyles;
	}

	public void setTextStyles(SlideMasterTextStyles textStyles)
	{
		this.textStyles = textStyles;
	}

	/** The part, with the given p:sldLayoutId elements. */
	String toXml(String layoutIds)
	{
		return Presentation.XML_HEADER + "<p:sldMaster " + Presentation.NAMESPACES + ">" + (commonSlideData != null ? commonSlideData : "<p:cSld/>")
				+ colorMap + "<p:sldLayoutIdLst>" + layoutIds + "</p:sldLayoutIdLst>" + (textStyles != null ? textStyles : "") + "</p:sldMaster>";
	}
}
