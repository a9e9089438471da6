/* Stand-in for the vendored office library's com.syterel.office.presentation.DefaultPrintOutput (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum DefaultPrintOutput
{
	HANDOUTS_1,
	HANDOUTS_2,
	HANDOUTS_3,
	HANDOUTS_4,
	HANDOUTS_6,
	HANDOUTS_9,
	NOTES,
	OUTLINE,
	SLIDES,
	NONE
}
