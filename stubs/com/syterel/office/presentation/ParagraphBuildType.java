/* Stand-in for the vendored office library's com.syterel.office.presentation.ParagraphBuildType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum ParagraphBuildType
{
	NONE,
	ALL_AT_ONCE,
	CUSTOM,
	PARAGRAPH,
	WHOLE
}
