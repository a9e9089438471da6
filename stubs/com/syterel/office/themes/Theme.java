/* Stand-in for the vendored office library's com.syterel.office.themes.Theme (missing from the first commit): writes a plain default theme. */
package com.syterel.office.themes;

public class Theme
{
	private static final String A = "http://schemas.openxmlformats.org/drawingml/2006/main";

	public Theme clone()
	{
		return new Theme();
	}

	private static String fills(String fill)
	{
		return fill + fill + fill;
	}

	/** The theme part: colour, font and format schemes with the three entries each list needs. */
	public String toString()
	{
		String[] colors = {"dk1", "000000", "lt1", "FFFFFF", "dk2", "44546A", "lt2", "E7E6E6", "accent1", "4472C4", "accent2", "ED7D31",
				"accent3", "A5A5A5", "accent4", "FFC000", "accent5", "5B9BD5", "accent6", "70AD47", "hlink", "0563C1", "folHlink", "954F72"};
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><a:theme xmlns:a=\"" + A
				+ "\" name=\"Office Theme\"><a:themeElements><a:clrScheme name=\"Office\">");
		for (int i = 0; i < colors.length; i += 2)
		{
			xml.append("<a:").append(colors[i]).append("><a:srgbClr val=\"").append(colors[i + 1]).append("\"/></a:").append(colors[i]).append('>');
		}
		String font = "<a:latin typeface=\"Calibri\"/><a:ea typeface=\"\"/><a:cs typeface=\"\"/>";
		String solid = "<a:solidFill><a:schemeClr val=\"phClr\"/></a:solidFill>";
		return xml.append("</a:clrScheme><a:fontScheme name=\"Office\"><a:majorFont>").append(font).append("</a:majorFont><a:minorFont>")
				.append(font).append("</a:minorFont></a:fontScheme><a:fmtScheme name=\"Office\"><a:fillStyleLst>").append(fills(solid))
				.append("</a:fillStyleLst><a:lnStyleLst>").append(fills("<a:ln w=\"6350\">" + solid + "</a:ln>"))
				.append("</a:lnStyleLst><a:effectStyleLst>").append(fills("<a:effectStyle><a:effectLst/></a:effectStyle>"))
				.append("</a:effectStyleLst><a:bgFillStyleLst>").append(fills(solid))
				.append("</a:bgFillStyleLst></a:fmtScheme></a:themeElements></a:theme>").toString();
	}
}
