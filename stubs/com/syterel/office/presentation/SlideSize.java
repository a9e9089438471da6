/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideSize (missing from the first commit): writes p:sldSz. */
package com.syterel.office.presentation;

public class SlideSize
{
	private final long width;
	private final long height;
	private final SlideSizeType type;

	/** In English Metric Units. */
	public SlideSize(long width, long height, SlideSizeType type)
	{
		this.width = width;
		this.height = height;
		this.type = type;
	}

	public String toString()
	{
		return "<p:sldSz cx=\"" + width + "\" cy=\"" + height + "\" type=\"" + PresentationEnumUtil.formatSlideSizeType(type) + "\"/>";
	}
}
