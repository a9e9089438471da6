/* Stand-in for the vendored office library's com.syterel.office.Util (missing from the first commit). */
package com.syterel.office;

public class Util
{
	public static final String P = "http://schemas.openxmlformats.org/presentationml/2006/main";

	private Util()
	{
	}

	public static String encodeEscapeCharacters(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** Strips the given characters from both ends. */
	public static String trim(String text, String chars)
	{
		int start = 0, end = text.length();
		while (start < end && chars.indexOf(text.charAt(start)) >= 0)
		{
			start++;
		}
		while (end > start && chars.indexOf(text.charAt(end - 1)) >= 0)
		{
			end--;
		}
		return text.substring(start, end);
	}

	/** "a/x.vml" gives "a/_rels/x.vml.rels". */
	public static String getRelationshipFilePath(String partPath)
	{
		int slash = partPath.lastIndexOf('/');
		return partPath.substring(0, slash + 1) + "_rels/" + partPath.substring(slash + 1) + ".rels";
	}
}
