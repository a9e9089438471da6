package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.office.drawing.BlackWhiteMode;
import com.syterel.office.drawing.DrawingEnumUtil;
import com.syterel.office.drawing.EffectDag;
import com.syterel.office.drawing.EffectList;
import com.syterel.office.drawing.GradientFill;
import com.syterel.office.drawing.GroupFill;
import com.syterel.office.drawing.NoFill;
import com.syterel.office.drawing.PatternFill;
import com.syterel.office.drawing.PictureFill;
import com.syterel.office.drawing.SolidFill;
import com.syterel.xml.stream.XMLStreamException;

/**
 * Background of a slide, read from and written as p:bg; holds either a style reference or
 * background properties.
 */
public class SlideBackground
{
	private BackgroundStyleReference styleReference;
	/**
	 * NONE marks an unset mode and suppresses the bwMode attribute on output.
	 */
	private BlackWhiteMode blackWhiteMode = BlackWhiteMode.NONE;
	/**
	 * Always non-null so the fill and effect delegates below need no null checks.
	 */
	private BackgroundProperties properties = new BackgroundProperties();
	
	public SlideBackground()
	{
	}
	
	/**
	 * Expects the reader on the p:bg start element and leaves it on the matching end element.
	 */
	SlideBackground(InternalXMLStreamReader reader) throws XMLStreamException
	{
		parseContent(reader);
	}
	
	private void parseContent(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String blackWhiteModeStr = reader.get().getAttributeValue(null, "bwMode");
		
		if(blackWhiteModeStr != null && blackWhiteModeStr.length() > 0)
		{
			blackWhiteMode = DrawingEnumUtil.parseBlackWhiteMode(blackWhiteModeStr);
		}

		while (true)
        {
            // If both bgPr and bgRef are present, both are kept, but only the reference is written
            // back out.
            if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("bgPr") && reader.get().getNamespaceURI().equals(Util.P))
            {
				properties = new BackgroundProperties(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("bgRef") && reader.get().getNamespaceURI().equals(Util.P))
            {
				styleReference = new BackgroundStyleReference(reader);
            }

            // Inner end tags are passed over; only the end of p:bg stops the loop.
            if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("bg") && reader.get().getNamespaceURI().equals(Util.P))
            {          	
                break;    
            }

            reader.get().next();
        }
	}

	/**
	 * The properties object is cloned, so fill or effect changes on either background leave the
	 * other as it was.
	 */
	public SlideBackground clone()
    {
		SlideBackground items = new SlideBackground();

        items.properties		= properties.clone();        
		items.blackWhiteMode	= blackWhiteMode;
		
		if(styleReference != null)
		{
			items.styleReference = styleReference.clone();
		}      

        return items;
    }
	
	public String toString()
	{
		String blackWhiteModeStr = "";
		if(blackWhiteMode != BlackWhiteMode.NONE)
		{
			// The same method name converts the enum back to its attribute text here, the reverse
			// of its use when parsing.
			blackWhiteModeStr = " bwMode=\"" + DrawingEnumUtil.parseBlackWhiteMode(blackWhiteMode) + "\"";
		}
		
		String str = "<p:bg" + blackWhiteModeStr + ">";
		
		// A style reference takes precedence; the properties are then omitted even if set.
		if(styleReference != null)
		{
			str += styleReference.toString();
		}
		else
		{
			String content = properties.toString();
			
			// Empty properties are left out entirely instead of writing an empty p:bgPr.
			if(!content.equals("<p:bgPr></p:bgPr>"))
			{
				str += content;
			}
		}
		
		str += "</p:bg>";	
		return str;
	}
	
	public BlackWhiteMode getBlackWhiteMode()
	{
		return blackWhiteMode;
	}

	public void setBlackWhiteMode(BlackWhiteMode blackWhiteMode)
	{
		this.blackWhiteMode = blackWhiteMode;
	}
	
    /**
     * Gets the background style reference.
     * 
     * @return the background style reference
     */
	public BackgroundStyleReference getStyleReference()
	{
		return styleReference;
	}
	
    /**
     * Sets the background style reference.
     * 
     * @param value the background style reference
     */
	public void setStyleReference(BackgroundStyleReference value)
	{
		styleReference = value;
	}
	
	/**
	 * This and the fill and effect accessors below read or write this background's properties
	 * object directly.
	 */
	public boolean isShadeToTitle()
	{
		return properties.isShadeToTitle();
	}

	public void setShadeToTitle(boolean value)
	{
		properties.setShadeToTitle(value);
	}
	
    /**
     * Get the background fill content by blip.
     * 
     * @return the background fill content by blip
     */
	public PictureFill getPictureFill()
    {
    	return properties.getPictureFill();
    }

	/**
	 * Specifies that an image shall be used as the fill type to render this background.
	 * @param value picture fill object
	 */
    public void setPictureFill(PictureFill value)
    {
    	properties.setPictureFill(value);
    }

    /**
     * Gets the effect container of the background.
     * 
     * @return the effect container
     */
    public EffectDag getEffectDag()
    {
    	return properties.getEffectDag();
    }

    /**
     * Sets the effect container of the background.
     * 
     * @param value the effect container
     */
    public void setEffectDag(EffectDag value)
    {
    	properties.setEffectDag(value);
    }

    /**
     * Set of effects (represented within an EffectList) are applied to the path being
     * specified.
     *  
     * @return the effect list content
     */
    public EffectList getEffectList()
    {
    	return properties.getEffectList();
    }

    /**
	 * Set of effects (represented within an EffectList) are applied to the path being
	 * specified.
	 * @param value the effect list content
	 */
    public void setEffectList(EffectList value)
    {
    	properties.setEffectList(value);
    }
    
    /**
     * Gets the gradient fill of the background.
     * 
     * @return gradient fill
     */
    public GradientFill getGradientFill()
    {
    	return properties.getGradientFill();
    }
    
    /**
     * Sets the gradient fill of the background.
     * 
     * @param value gradient fill
     */
    public void setGradientFill(GradientFill value)
    {
    	properties.setGradientFill(value);
	}
    
    /**
     * Gets the group fill of the background.
     * 
     * @return group fill
     */
    public GroupFill getGroupFill()
    {
    	return properties.getGroupFill();
    }
    
    /**
     * Sets the group fill of the background.
     * 
     * @param value group fill
     */
    public void setGroupFill(GroupFill value)
    {
    	properties.setGroupFill(value);
    }
    
    /**
     * Specifies no background shall be used in the rendering. This effectively creates
     * a "hole" in the picture where the lower elements of the z-order show through
     * 
     * @return no fill
     */
    public NoFill getNoFill()
    {
    	return properties.getNoFill();
    }
    
    /**
     * Specifies no background shall be used in the rendering. This effectively creates
     * a "hole" in the picture where the lower elements of the z-order show through
     * 
     * @param value no fill
     */
    public void setNoFill(NoFill value)
    {
    	properties.setNoFill(value);
    }

    /**
     * Pattern fill: Specifies the hatched fill pattern that shall be applied to the
     * full extents of the path which the corresponding DrawingML context is being
     * generated. Two colors based on the pattern preset also has to be provided (one for
     * the "foreground" and one for the "background")
     * 
     * @return pattern fill
     */
    public PatternFill getPatternFill()
    {
    	return properties.getPatternFill();
    }
    
	/**
	 * Pattern fill: Specifies the hatched fill pattern that shall be applied to the
	 * full extents of the path which the corresponding DrawingML context is being
	 * generated. Two colors based on the pattern preset also has to be provided (one for
	 * the "foreground" and one for the "background")
	 * 
	 * @param value pattern fill
	 */
    public void setPatternFill(PatternFill value)
    {
    	properties.setPatternFill(value);
    }

    /**
     * <p>
     * Solid fill: Specifies that the path which the corresponding DrawingML context is
     * being generated shall be filled with a single solid color. The single color is
     * specified by a single child color element following this solid fill.
     * </p>
     * 
     * @return solid fill
     */
    public SolidFill getSolidFill()
    {
    	return properties.getSolidFill();
    }
    
    /**
     * <p>
     * Solid fill: Specifies that the path which the corresponding DrawingML context is
     * being generated shall be filled with a single solid color. The single color is
     * specified by a single child color element following this solid fill.
     * </p>
     * 
     * @param value solid fill
     */
    public void setSolidFill(SolidFill value)
    {
    	properties.setSolidFill(value);
    }
}
