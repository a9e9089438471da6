/* Stand-in for the vendored office library's com.syterel.office.drawing.DrawingEnumUtil (missing from the first commit): token conversions of the drawing enums. */
package com.syterel.office.drawing;

public class DrawingEnumUtil
{
	private DrawingEnumUtil()
	{
	}

	/** Unknown text gives NONE. */
	public static BlackWhiteMode parseBlackWhiteMode(String value)
	{
		for (BlackWhiteMode mode : BlackWhiteMode.values())
		{
			if (mode.token != null && mode.token.equals(value))
			{
				return mode;
			}
		}
		return BlackWhiteMode.NONE;
	}

	public static String parseBlackWhiteMode(BlackWhiteMode mode)
	{
		return mode == null || mode.token == null ? "auto" : mode.token;
	}
}
