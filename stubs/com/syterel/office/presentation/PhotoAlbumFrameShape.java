/* Stand-in for the vendored office library's com.syterel.office.presentation.PhotoAlbumFrameShape (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum PhotoAlbumFrameShape
{
	NONE,
	RECTANGLE_PHOTO_FRAME,
	ROUNDED_RECTANGLE_PHOTO_FRAME,
	SIMPLE_WHITE_PHOTO_FRAME,
	SIMPLE_BLACK_PHOTO_FRAME,
	COMPOUND_BLACK_PHOTO_FRAME,
	CENTER_SHADOW_PHOTO_FRAME,
	SOFT_EDGE_PHOTO_FRAME
}
