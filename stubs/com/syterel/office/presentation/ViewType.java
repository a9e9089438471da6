/* Stand-in for the vendored office library's com.syterel.office.presentation.ViewType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum ViewType
{
	NONE,
	HANDOUT,
	NOTES_MASTER,
	NOTES,
	OUTLINE,
	SLIDE_MASTER,
	SLIDE_SORTER,
	SLIDE_THUMBNAIL,
	NORMAL_SLIDE
}
