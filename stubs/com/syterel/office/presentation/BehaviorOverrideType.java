/* Stand-in for the vendored office library's com.syterel.office.presentation.BehaviorOverrideType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum BehaviorOverrideType
{
	NONE,
	CHILD_STYLE,
	NORMAL
}
