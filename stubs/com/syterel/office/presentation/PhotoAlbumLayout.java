/* Stand-in for the vendored office library's com.syterel.office.presentation.PhotoAlbumLayout (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum PhotoAlbumLayout
{
	NONE,
	ONE_PHOTO_PER_SLIDE,
	ONE_PHOTO_PER_SLIDE_WITH_TITLE,
	TWO_PHOTOS_PER_SLIDE,
	TWO_PHOTOS_PER_SLIDE_WITH_TITLES,
	FOUR_PHOTOS_PER_SLIDE,
	FOUR_PHOTOS_PER_SLIDE_WITH_TITLES,
	FIT_PHOTOS_TO_SLIDE
}
