/* Stand-in for the vendored office library's com.syterel.office.presentation.TimeNodePresetClassType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum TimeNodePresetClassType
{
	NONE,
	EMPHASIS,
	ENTRANCE,
	EXIT,
	MEDIA_CALL,
	PATH,
	VERB
}
