/* Stand-in for the vendored office library's com.syterel.office.UnitType (missing from the first commit). */
package com.syterel.office;

public enum UnitType
{
	ENGLISH_METRIC_UNIT
}
