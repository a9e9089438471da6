/* Stand-in for the vendored office library's com.syterel.office.presentation.drawing.Picture (missing from the first commit): writes p:pic; its image goes in the package when the slide is written. */
package com.syterel.office.presentation.drawing;

import com.syterel.office.Util;
import com.syterel.office.drawing.PictureLocking;
import com.syterel.office.drawing.Stretch;
import com.syterel.office.presentation.Presentation;
import com.syterel.office.presentation.SharedPresentation;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Picture implements IGroupElement
{
	private final byte[] image;
	private final String extension;
	private String id;
	private String name;
	private Stretch stretch;
	private PictureLocking locking;
	private final ShapeProperties shapeProperties = new ShapeProperties();

	public Picture(String filePath) throws IOException
	{
		this(filePath, new FileInputStream(filePath));
	}

	/** The name gives the image type by its extension. */
	public Picture(String name, InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try
		{
			for (int count; (count = inputStream.read(buffer)) > 0; )
			{
				bytes.write(buffer, 0, count);
			}
		}
		finally
		{
			inputStream.close();
		}
		image = bytes.toByteArray();
		extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Stretch getStretch()
	{
		return stretch;
	}

	public void setStretch(Stretch stretch)
	{
		this.stretch = stretch;
	}

	public PictureLocking getLocking()
	{
		return locking;
	}

	public void setLocking(PictureLocking locking)
	{
		this.locking = locking;
	}

	public ShapeProperties getShapeProperties()
	{
		return shapeProperties;
	}

	/** Adds the image to the presentation being written and refers to it from the slide. */
	public String toString()
	{
		Presentation presentation = SharedPresentation.getInstance().getPresentation();
		String embed = presentation != null ? presentation.addImage(image, extension) : "";
		return "<p:pic><p:nvPicPr><p:cNvPr id=\"" + id + "\" name=\"" + Util.encodeEscapeCharacters(name) + "\"/><p:cNvPicPr>"
				+ (locking != null ? locking : "") + "</p:cNvPicPr><p:nvPr/></p:nvPicPr><p:blipFill><a:blip r:embed=\"" + embed + "\"/>"
				+ (stretch != null ? stretch : "") + "</p:blipFill>" + shapeProperties + "</p:pic>";
	}
}
