/* Stand-in for the vendored office library's com.syterel.office.drawing.BlackWhiteMode (missing from the first commit): the a:bwMode tokens. */
package com.syterel.office.drawing;

public enum BlackWhiteMode
{
	NONE(null), AUTOMATIC("auto"), BLACK("black"), BLACK_GRAY("blackGray"), BLACK_WHITE("blackWhite"), COLOR("clr"), GRAY("gray"),
	GRAY_WHITE("grayWhite"), HIDDEN("hidden"), INVERSE_GRAY("invGray"), LIGHT_GRAY("ltGray"), WHITE("white");

	final String token;

	BlackWhiteMode(String token)
	{
		this.token = token;
	}
}
