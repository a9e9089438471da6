/* Stand-in for the vendored office library's com.syterel.office.presentation.SlideSizeType (missing from the first commit): the constants the code names. */
package com.syterel.office.presentation;

public enum SlideSizeType
{
	NONE,
	FILM_35_MM,
	A3,
	A4,
	B4_ISO,
	B4_JIS,
	B5_ISO,
	B5_JIS,
	BANNER,
	CUSTOM,
	HAGAKI_CARD,
	LEDGER,
	LETTER,
	OVERHEAD,
	SCREEN_16X10,
	SCREEN_16X9,
	SCREEN_4X3
}
