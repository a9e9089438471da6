/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.PlaceholderType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation.drawing;

public enum PlaceholderType
{
	NONE,
	BODY,
	CHART,
	CLIP_ART,
	CENTERED_TITLE,
	DIAGRAM,
	DATE_AND_TIME,
	FOOTER,
	HEADER,
	MEDIA,
	OBJECT,
	PICTURE,
	SLIDE_IMAGE,
	SLIDE_NUMBER,
	SUBTITLE,
	TABLE,
	TITLE
}
