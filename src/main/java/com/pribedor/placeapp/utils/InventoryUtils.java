package com.pribedor.placeapp.utils;

import java.text.DecimalFormat;

/**
 *
 * This class offers utilities for displaying a float or double
 *
 * Example:
 * InventoryUtils.toString(0.23432);
 */
public class InventoryUtils {
    /**
     * "#.##" keeps at most two fraction digits, drops trailing zeros and uses no grouping. For
     * example, 0.23432 gives "0.23", 2.50 gives "2.5" and 3.0 gives "3".
     */
    private static DecimalFormat mInventoryDecimalFormatter = new DecimalFormat("#.##");

	/**
	 * 
	 * @param number
	 *            the number to format in a string
	 * @return a String with this number to display, with at most two decimals
	 *         and a dot as decimal separator, whether the device's region
	 *         settings divide decimals via comma or dot
	 */
	public static String toString(double number) {
		// With no grouping separator in the pattern, a comma can only be the locale's decimal
		// separator, so replacing it yields a dot in every locale.
		return mInventoryDecimalFormatter.format(number).replaceAll(",", ".");
	}

}
