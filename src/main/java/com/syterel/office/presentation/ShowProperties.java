package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

/**
 * Slide show settings read from and written as p:showPr.
 */
public class ShowProperties 
{
	private boolean loop;
	private boolean showAnimation = true;
	private boolean showNarration;
	private boolean useTimings = true;
	
	private ShowMode showMode;	
	private SlideList slideList;
	private PenColor penColor;

	public ShowProperties() 
    {
		
	}
	
	ShowProperties(InternalXMLStreamReader reader) throws XMLStreamException
	{	
		parseContent(reader);
	}
	
	/**
	 * Attributes must be read before the loop advances the reader past the start element.
	 */
	private void parseContent(InternalXMLStreamReader reader) throws XMLStreamException
	{
		String loopStr = reader.get().getAttributeValue(null, "loop");
		String showNarrationStr = reader.get().getAttributeValue(null, "showNarration");
		String showAnimationStr = reader.get().getAttributeValue(null, "showAnimation");
		String useTimingsStr = reader.get().getAttributeValue(null, "useTimings");
    	
    	// Absent or empty attributes leave the flag at its default: false for loop and
    	// showNarration, true for showAnimation and useTimings.
    	if(loopStr != null && loopStr.length() > 0)
    	{
    		loop = PresentationEnumUtil.parseBoolean(loopStr);
    	}
    	
    	if(showNarrationStr != null && showNarrationStr.length() > 0)
    	{
    		showNarration = PresentationEnumUtil.parseBoolean(showNarrationStr);
    	}
    	
    	if(showAnimationStr != null && showAnimationStr.length() > 0)
    	{
    		showAnimation = PresentationEnumUtil.parseBoolean(showAnimationStr);
    	}
    	
    	if(useTimingsStr != null && useTimingsStr.length() > 0)
    	{
    		useTimings = PresentationEnumUtil.parseBoolean(useTimingsStr);
    	}

		// Slide list and show mode each keep only the last matching child, so sldAll, sldRg and
		// custShow are mutually exclusive in practice.
		while (true)
        {
            if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sldAll") && reader.get().getNamespaceURI().equals(Util.P))
            {
            	slideList = new AllSlides(reader);            	
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sldRg") && reader.get().getNamespaceURI().equals(Util.P))
            {
            	slideList = new SlideRange(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("custShow") && reader.get().getNamespaceURI().equals(Util.P))
            {
				slideList = new CustomShow(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("present") && reader.get().getNamespaceURI().equals(Util.P))
            {
				showMode = new PresenterSlideShowMode(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("browse") && reader.get().getNamespaceURI().equals(Util.P))
            {
				showMode = new BrowseSlideShowMode(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("kiosk") && reader.get().getNamespaceURI().equals(Util.P))
            {
				showMode = new KioskSlideShowMode(reader);
            }
            else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("penClr") && reader.get().getNamespaceURI().equals(Util.P))
            {
				penColor = new PenColor(reader);
            }

            // Only the p:showPr end tag ends parsing; nested end tags of children are skipped
            // over.
            if (reader.get().isEndElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("showPr") && reader.get().getNamespaceURI().equals(Util.P))
            {
                break;
            }

            reader.get().next();
        }
    }
	
	public ShowProperties clone()
    {
		ShowProperties items = new ShowProperties();

        items.loop = loop;
        items.showAnimation = showAnimation;
        items.showNarration = showNarration;
        items.useTimings = useTimings;

        if (showMode != null)
        {
            items.showMode = showMode.clone();
        }

        if (slideList != null)
        {
            items.slideList = slideList.clone();
        }

        if (penColor != null)
        {
            items.penColor = penColor.clone();
        }

        return items;
    }

	/**
	 * Flags are written only when they differ from the format's default (true for showAnimation
	 * and useTimings, false for the others), so a default value and an absent attribute serialize
	 * the same way.
	 */
	public String toString()
	{
		String str = "";

        if (loop)
        {
            str += " loop=\"1\"";
        }

        if (!showAnimation)
        {
            str += " showAnimation=\"0\"";
        }

        if (showNarration)
        {
            str += " showNarration=\"1\"";
        }

        if (!useTimings)
        {
            str += " useTimings=\"0\"";
        }

        // Attributes are collected first and wrapped afterwards so the opening tag is built in one
        // place.
        str = "<p:showPr" + str + ">";

        // Children are written in the order mode, slide list, pen color, which differs from the
        // order they are accepted when parsing.
        if (showMode != null)
        {
            str += showMode.toString();
        }

        if (slideList != null)
        {
            str += slideList.toString();
        }

        if (penColor != null)
        {
            str += penColor.toString();
        }

        str += "</p:showPr>";

        return str;
	}
	
	/**
	 * Compares against the exact output of toString with all flags at their defaults and no
	 * children; any change to that output must be mirrored here. Throws on a null argument.
	 */
	static boolean isEmpty(String s)
	{
		if(s.equals("<p:showPr></p:showPr>"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isLoop()
	{
		return loop;
	}
	
	public void setLoop(boolean loop)
	{
		this.loop = loop;
	}

	public boolean isShowAnimation()
	{
		return showAnimation;
	}

	public void setShowAnimation(boolean value)
	{
		this.showAnimation = value;
	}
	
	public boolean isShowNarration()
	{
		return showNarration;
	}

	public void setShowNarration(boolean value)
	{
		this.showNarration = value;
	}

	/**
	 * Named without the usual is prefix, unlike the other flag getters.
	 */
	public boolean useTimings()
	{
		return useTimings;
	}
	
	public void setUseTimings(boolean value)
	{
		this.useTimings = value;
	}

    /**
     * Gets current slide show mode.
     * 
     * @return current slide show mode 
     */
    public ShowMode getShowMode()
    {
        return showMode;
    }

    /**
     * Sets current slide show mode.
     * 
     * @param value current slide show mode 
     */
    public void setShowMode(ShowMode value)
    {
        showMode = value;
    }
	
    /**
     * Gets current show slides.
     * 
     * @return current slides 
     */
	public SlideList getSlideList()
    {
        return slideList;
    }

    /**
     * Sets current show slides.
     * 
     * @param value current slides 
     */
	public void setSlideList(SlideList value)
    {
        slideList = value;
    }
    
    /**
     * Gets the color of the pen when drawing on slides during the presentation.
     * 
     * @return pen color 
     */
    public PenColor getPenColor()
    {
        return penColor;
    }

    /**
     * Sets the color of the pen when drawing on slides during the presentation.
     * 
     * @param value pen color 
     */
    public void setPenColor(PenColor value)
    {
        penColor = value;
    }
}
