/* Stand-in for the vendored office library's com.syterel.office.drawing.TextAlignmentType (missing from the first commit): the alignments the code names. */
package com.syterel.office.drawing;

public enum TextAlignmentType
{
	CENTER("ctr"),
	LEFT("l");

	final String token;

	TextAlignmentType(String token)
	{
		this.token = token;
	}
}
