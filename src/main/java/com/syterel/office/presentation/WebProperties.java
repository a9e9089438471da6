/*
 * Holds the web-publishing settings of a presentation, read from and written back to a p:webPr
 * element. The reader constructor takes the attributes from the reader's current event and then
 * advances the reader to the matching webPr end tag, skipping any child content unread. toString
 * writes the element back as a self-closing tag that carries only non-default values. isEmpty
 * checks that output against the bare tag so a caller can leave the element out. clone copies
 * every field into a new instance.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class WebProperties
{
	private boolean showAnimation;
	/**
	 * Defaults to true, so toString writes resizeGraphics="0" only when it is false;
	 * organizeInFolders and useLongFileNames follow the same rule.
	 */
	private boolean resizeGraphics = true;
	private boolean allowPng;
	private boolean relyOnVml;
	private boolean organizeInFolders = true;
	private boolean useLongFileNames = true;
	/**
	 * Null means the attribute is absent and nothing is written for it.
	 */
	private String encoding;
	/**
	 * NONE marks an unset size or color type, and toString skips that attribute.
	 */
	private ScreenSize imageSize = ScreenSize.NONE;
	private WebColorType colorType = WebColorType.NONE;	

	public WebProperties()
	{

	}

	WebProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{
		parseElement(reader);
	}

	/**
	 * Attributes that are absent or empty keep their field defaults (the format's true or false,
	 * null or NONE), so a later toString omits them.
	 */
	private void parseElement(InternalXMLStreamReader reader) throws XMLStreamException
	{
		// Read without the empty check the other attributes get, so an empty attribute yields ""
		// rather than null, and toString then writes encoding="".
		encoding = reader.get().getAttributeValue(null, "encoding");

		String showAnimationString = reader.get().getAttributeValue(null, "showAnimation");
		String resizeGraphicsString = reader.get().getAttributeValue(null, "resizeGraphics");
		String allowPngString = reader.get().getAttributeValue(null, "allowPng");
		String relyOnVmlString = reader.get().getAttributeValue(null, "relyOnVml");
		String organizeInFoldersString = reader.get().getAttributeValue(null, "organizeInFolders");
		// The XML attribute is spelled with a lowercase "n" here and in toString, unlike the field
		// name.
		String useLongFilenamesString = reader.get().getAttributeValue(null, "useLongFilenames");
		String imgSzString = reader.get().getAttributeValue(null, "imgSz");
		String clrString = reader.get().getAttributeValue(null, "clr");

		if(showAnimationString != null && showAnimationString.length() > 0)
		{
			showAnimation = PresentationEnumUtil.parseBoolean(showAnimationString);
		}

		if (resizeGraphicsString != null && resizeGraphicsString.length() > 0)
		{
			resizeGraphics = PresentationEnumUtil.parseBoolean(resizeGraphicsString);
		}

		if (allowPngString != null && allowPngString.length() > 0)
		{
			allowPng = PresentationEnumUtil.parseBoolean(allowPngString);
		}

		if (relyOnVmlString != null && relyOnVmlString.length() > 0)
		{
			relyOnVml = PresentationEnumUtil.parseBoolean(relyOnVmlString);
		}

		if (organizeInFoldersString != null && organizeInFoldersString.length() > 0)
		{
			organizeInFolders = PresentationEnumUtil.parseBoolean(organizeInFoldersString);
		}

		if (useLongFilenamesString != null && useLongFilenamesString.length() > 0)
		{
			useLongFileNames = PresentationEnumUtil.parseBoolean(useLongFilenamesString);
		}

		if(imgSzString != null && imgSzString.length() > 0)
		{
			imageSize = PresentationEnumUtil.parseScreenSize(imgSzString);
		}

		if(clrString != null && clrString.length() > 0)
		{
			colorType = PresentationEnumUtil.parseWebColorType(clrString);
		}

		// Stops only at an end tag named webPr in the Util.P namespace and leaves the reader on
		// that tag, so the caller's next advance moves past the element.
		while (!(reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("webPr") && reader.get().getNamespaceURI().equals(Util.P)))
		{
			reader.get().next();
		}
	}

	@Override
	public WebProperties clone()
	{
		// Starts from the no-arg constructor and then overwrites every field, so no default
		// survives into the copy; the String and enum values are shared by reference.
		WebProperties webProperties = new WebProperties();
		webProperties.showAnimation = showAnimation;
		webProperties.resizeGraphics = resizeGraphics;
		webProperties.allowPng = allowPng;
		webProperties.relyOnVml = relyOnVml;
		webProperties.organizeInFolders = organizeInFolders;
		webProperties.useLongFileNames = useLongFileNames;
		webProperties.imageSize = imageSize;
		webProperties.encoding = encoding;
		webProperties.colorType = colorType;		

		return webProperties;
	}

	/**
	 * Writes only flags that differ from their defaults and only set values, so a default object
	 * yields "<p:webPr/>", which isEmpty detects.
	 */
	@Override
	public String toString()
	{
		String xml = "";

		if (showAnimation)
		{
			xml = xml + " showAnimation=\"1\"";
		}

		if (!resizeGraphics)
		{
			xml = xml + " resizeGraphics=\"0\"";
		}

		if (allowPng)
		{
			xml = xml + " allowPng=\"1\"";
		}

		if (relyOnVml)
		{
			xml = xml + " relyOnVml=\"1\"";
		}

		if (!organizeInFolders)
		{
			xml = xml + " organizeInFolders=\"0\"";
		}

		if (!useLongFileNames)
		{
			xml = xml + " useLongFilenames=\"0\"";
		}

		// Attributes are emitted in a fixed order with clr last. For example, showAnimation true
		// and a color type set gives <p:webPr showAnimation="1" clr="..."/>.
		if(imageSize != ScreenSize.NONE)
		{
			xml = xml + " imgSz=\"" + PresentationEnumUtil.formatScreenSize(imageSize) + "\"";
		}

		// The text is escaped through Util.encodeEscapeCharacters so it can sit inside the quoted
		// attribute.
		if(encoding != null)
		{
			xml = xml + " encoding=\"" + Util.encodeEscapeCharacters(encoding) + "\"";
		}

		String clrXml = "";

		if(colorType != WebColorType.NONE)
		{
			clrXml = " clr=\"" + PresentationEnumUtil.formatWebColorType(colorType) + "\"";
		}

		xml = "<p:webPr" + xml + clrXml + "/>";

		return xml;
	}

	/**
	 * An exact string match, so it relies on toString producing "<p:webPr/>" with no spaces when
	 * every value is at its default; any attribute makes it false.
	 */
	static boolean isEmpty(String xml)
	{
		return xml.equals("<p:webPr/>");
	}

	public boolean isShowAnimation() 
	{
		return showAnimation;
	}

	public void setShowAnimation(boolean showAnimation)
	{
		this.showAnimation = showAnimation;
	}

	public boolean isResizeGraphics() 
	{
		return resizeGraphics;
	}

	public void setResizeGraphics(boolean resizeGraphics) 
	{
		this.resizeGraphics = resizeGraphics;
	}

	public boolean isAllowPng() 
	{
		return allowPng;
	}

	public void setAllowPng(boolean allowPng)
	{
		this.allowPng = allowPng;
	}

	public boolean isRelyOnVml() 
	{
		return relyOnVml;
	}

	public void setRelyOnVml(boolean relyOnVml) 
	{
		this.relyOnVml = relyOnVml;
	}

	public boolean isOrganizeInFolders()
	{
		return organizeInFolders;
	}

	public void setOrganizeInFolders(boolean organizeInFolders)
	{
		this.organizeInFolders = organizeInFolders;
	}

	/**
	 * Breaks the is/get naming the other accessors use and returns the field as is.
	 */
	public boolean useLongFileNames()
	{
		return useLongFileNames;
	}

	public void setUseLongFileNames(boolean useLongFileNames) 
	{
		this.useLongFileNames = useLongFileNames;
	}

	public ScreenSize getImageSize()
	{
		return imageSize;
	}

	public void setImageSize(ScreenSize imageSize)
	{
		this.imageSize = imageSize;
	}

	public String getEncoding() 
	{
		return encoding;
	}

	public void setEncoding(String encoding) 
	{
		this.encoding = encoding;
	}

	public WebColorType getColorType() 
	{
		return colorType;
	}

	public void setColorType(WebColorType colorType) 
	{
		this.colorType = colorType;
	}

}
