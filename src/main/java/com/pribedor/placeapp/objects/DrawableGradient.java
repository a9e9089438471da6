/*
 * Builds a rounded rectangle fading top to bottom from a hex color (opaque red if unparsable) to
 * that color at half alpha, with opacity cut by a percentage.
 */
package com.pribedor.placeapp.objects;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class DrawableGradient extends GradientDrawable {
	public DrawableGradient(String colorValue, int cornerRadius, int transparentPercent) {
		super(Orientation.TOP_BOTTOM,getColorArray(colorValue));
		setShape(RECTANGLE);
		setGradientType(LINEAR_GRADIENT);
		setCornerRadius(cornerRadius);
		// Integer math: 25 percent gives 255 - 63 = 192, and 100 gives 0.
		setAlpha(255 - 255*transparentPercent/100);
	}
	private static int[] getColorArray(String strColor) {
		int mainColor = 0xFFFF0000;
		try {
			mainColor = Color.parseColor("#"+strColor);
		} catch (Exception e) {}
		
		int alphaColor = Color.argb(128, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
		return new int[]{mainColor, alphaColor};
	}
}
