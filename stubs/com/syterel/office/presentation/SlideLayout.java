/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideLayout (missing from the first commit): writes a slide layout part. */
package com.syterel.office.presentation;

public class SlideLayout
{
	private CommonSlideData commonSlideData;

	public void setCommonSlideData(CommonSlideData commonSlideData)
	{
		this.commonSlideData = commonSlideData;
	}

	public SlideLayout clone()
	{
		SlideLayout clone = new SlideLayout();
		clone.commonSlideData = commonSlideData != null ? commonSlideData.clone() : null;
		return clone;
	}

	public String toString()
	{
		return Presentation.XML_HEADER + "<p:sldLayout " + Presentation.NAMESPACES + ">" + (commonSlideData != null ? commonSlideData : "<p:cSld/>")
				+ "<p:clrMapOvr><a:masterClrMapping/></p:clrMapOvr></p:sldLayout>";
	}
}
