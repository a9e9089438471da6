/* Stand-in for the vendored office library's com.syterel.office.Unit (missing from the first commit): a length, kept in English Metric Units. */
package com.syterel.office;

public class Unit
{
	private final double value;

	public Unit(double value, UnitType type)
	{
		this.value = value;
	}

	/** An OOXML coordinate: EMU, or a number with a unit (mm, cm, in, pt, pc, pi). */
	public Unit(String text)
	{
		String[] units = {"mm", "cm", "in", "pt", "pc", "pi"};
		double[] emu = {36000, 360000, 914400, 12700, 152400, 152400};
		double factor = 1;
		for (int i = 0; i < units.length; i++)
		{
			if (text.endsWith(units[i]))
			{
				text = text.substring(0, text.length() - 2);
				factor = emu[i];
			}
		}
		value = Double.parseDouble(text) * factor;
	}

	public long toEnglishMetricUnit()
	{
		return Math.round(value);
	}

	public Unit clone()
	{
		return new Unit(value, UnitType.ENGLISH_METRIC_UNIT);
	}
}
