/* Stand-in for the vendored office library's com.syterel.office.presentation.TimeNodeType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum TimeNodeType
{
	NONE,
	AFTER_EFFECT,
	AFTER_GROUP,
	CLICK_EFFECT,
	CLICK_PARAGRAPH,
	INTERACTIVE_SEQUENCE,
	MAIN_SEQUENCE,
	TIMING_ROOT,
	WITH_EFFECT,
	WITH_GROUP
}
