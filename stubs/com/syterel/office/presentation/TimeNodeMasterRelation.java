/* Stand-in for the vendored office library's com.syterel.office.presentation.TimeNodeMasterRelation (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum TimeNodeMasterRelation
{
	NONE,
	LAST_CLICK,
	NEXT_CLICK,
	SAME_CLICK
}
