/* Stand-in for the vendored office library's com.syterel.office.RelationshipItem (missing from the first commit): one Relationship element of a .rels part. */
package com.syterel.office;

public class RelationshipItem
{
	private final String id;
	private final String type;
	private final String target;
	private final String targetMode;

	public RelationshipItem(String id, String type, String target, String targetMode)
	{
		this.id = id;
		this.type = type;
		this.target = target;
		this.targetMode = targetMode;
	}

	public String getType()
	{
		return type;
	}

	public String getTarget()
	{
		return target;
	}

	public String toString()
	{
		return "<Relationship Id=\"" + id + "\" Type=\"" + type + "\" Target=\"" + Util.encodeEscapeCharacters(target) + "\""
				+ (targetMode != null ? " TargetMode=\"" + targetMode + "\"" : "") + "/>";
	}
}
