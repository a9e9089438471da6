/* Stand-in for the vendored office library's com.syterel.office.vml.VmlDrawing (missing from the first commit): keeps a VML part as read. */
package com.syterel.office.vml;

import com.syterel.office.Relationship;

import java.util.ArrayList;
import java.util.List;

public class VmlDrawing
{
	private final List<IVmlElement> content = new ArrayList<IVmlElement>();
	private byte[] buffer;
	private Relationship relationship;

	public VmlDrawing()
	{
	}

	public VmlDrawing(byte[] buffer, Relationship relationship)
	{
		this.buffer = buffer;
		this.relationship = relationship;
	}

	public VmlDrawing clone()
	{
		return new VmlDrawing(buffer, relationship);
	}

	public List<IVmlElement> getContent()
	{
		return content;
	}
}
