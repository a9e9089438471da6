/*
 * Holds the settings of a media timing node (p:cMediaNode): mute, slide count, whether the media
 * stays shown when stopped, volume, plus its timing node and target element. The package-private
 * constructor reads these from a reader placed on the cMediaNode start tag. toString writes the
 * element back and leaves out every value still at its default. numberOfSlides and volume use -1
 * as the unset marker, which toString tests before writing them. isEmptyElement recognises output
 * that carries nothing.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

public class CommonMediaNodeProperties 
{
	/**
	 * Never null in instances built here, since both constructors create one and no setter exists;
	 * clone and toString call it unchecked.
	 */
	private CommonTimeNodeProperties commonTimeNodeProperties;
	private Target target;
	private boolean mute;
	/**
	 * -1 means unset; any value above -1, including 0, is written as numSld.
	 */
	private long numberOfSlides;
	private boolean showWhenStopped = true;
	/**
	 * Stored as the XML vol value divided by 1000, with -1.0 meaning unset.
	 */
	private double volume;
	
	/**
	 * The -1 markers are needed because the field defaults of 0 would pass the checks in toString
	 * and be written out as numSld="0" and vol="0".
	 */
	public CommonMediaNodeProperties()
	{
		this.commonTimeNodeProperties = new CommonTimeNodeProperties();
		this.numberOfSlides = -1L;
		this.volume = -1.0;
	}	
	
	/**
	 * Sets the same defaults as the public constructor before parsing, so attributes missing from
	 * the XML stay unset. The reader must sit on the cMediaNode start tag.
	 */
	CommonMediaNodeProperties(InternalXMLStreamReader parser) throws XMLStreamException
	{
		this.commonTimeNodeProperties = new CommonTimeNodeProperties();
		this.numberOfSlides = -1L;
		this.volume = -1.0;
		
		parseXml(parser);
	}
	
	private void parseXml(InternalXMLStreamReader parser) throws XMLStreamException
	{
		String muteValue = parser.get().getAttributeValue(null, "mute");
		String numberOfSlidesValue = parser.get().getAttributeValue(null, "numSld");
		String showWhenStoppedValue = parser.get().getAttributeValue(null, "showWhenStopped");
		String volumeValue = parser.get().getAttributeValue(null, "vol");
		
		if (muteValue != null && muteValue.length() > 0)
		{
			mute = PresentationEnumUtil.parseBoolean(muteValue);
		}
		
		if (numberOfSlidesValue != null && numberOfSlidesValue.length() > 0)
		{
			// Parsed as an int and widened to long. Text that is not an integer throws
			// NumberFormatException out of the constructor.
			numberOfSlides = Integer.parseInt(numberOfSlidesValue);
		}
		
		if (showWhenStoppedValue != null && showWhenStoppedValue.length() > 0)
		{
			showWhenStopped = PresentationEnumUtil.parseBoolean(showWhenStoppedValue);			
		}
		
		if (volumeValue != null && volumeValue.length() > 0)
		{
			// For example, vol="80000" gives 80.0. A negative reading such as "-5000" gives -5.0,
			// which toString then leaves out because it is not above -1.
			volume = Integer.parseInt(volumeValue) / 1000.0;
		}
		
		while (true)
		{	
			if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("cTn") && parser.get().getNamespaceURI().equals(Util.P))
			{
				commonTimeNodeProperties = new CommonTimeNodeProperties(parser);
			}
			else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("tgtEl") && parser.get().getNamespaceURI().equals(Util.P))
			{
				// Each match overwrites target, so only the last target element inside tgtEl is
				// kept.
				while (true)
				{
					if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("inkTgt") && parser.get().getNamespaceURI().equals(Util.P))
					{
						target = new InkTarget(parser);							
					}
					else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("spTgt") && parser.get().getNamespaceURI().equals(Util.P))
					{
						target = new ShapeTarget(parser);							
					}
					else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("sldTgt") && parser.get().getNamespaceURI().equals(Util.P))
					{
						target = new SlideTarget(parser);							
					}
					else if (parser.get().isStartElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("sndTgt") && parser.get().getNamespaceURI().equals(Util.P))
					{
						target = new SoundTarget(parser);							
					}
					
					if (parser.get().isEndElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("tgtEl") && parser.get().getNamespaceURI().equals(Util.P))
					{
						break;
					}
					
					parser.get().next();
				}
			}
			
			// Stops on the cMediaNode end tag without moving past it, leaving that event for the
			// caller.
			if (parser.get().isEndElement() && parser.get().getLocalName() != null && parser.get().getNamespaceURI() != null && parser.get().getLocalName().equals("cMediaNode") && parser.get().getNamespaceURI().equals(Util.P))
			{
				break;
			}
			
			parser.get().next();
		}
	}
	
	@Override
	public CommonMediaNodeProperties clone() 
	{
		CommonMediaNodeProperties clonedCommonMediaNodeProperties = new CommonMediaNodeProperties();
		// The timing node and target are cloned; the scalar fields below are copied by value.
		clonedCommonMediaNodeProperties.commonTimeNodeProperties = commonTimeNodeProperties.clone();
		
		if (target != null)
		{
			clonedCommonMediaNodeProperties.target = target.clone();
		}
		
		clonedCommonMediaNodeProperties.mute = mute;
		clonedCommonMediaNodeProperties.numberOfSlides = numberOfSlides;
		clonedCommonMediaNodeProperties.showWhenStopped = showWhenStopped;
		clonedCommonMediaNodeProperties.volume = volume;
		
		return clonedCommonMediaNodeProperties;
	}
	
	@Override
	public String toString()
	{
		String xml = "";
		
		// Booleans are written only when they differ from their defaults: mute only as 1, and
		// showWhenStopped only as 0.
		if (mute)
		{
			xml = xml + " mute=" + "\"" + 1 + "\"";
		}
		
		if (numberOfSlides > -1)
		{
			xml = xml + " numSld=" + "\"" + numberOfSlides + "\"";
		}
		
		if (!showWhenStopped)
		{
			xml = xml + " showWhenStopped=" + "\"" + 0 + "\"";
		}
		
		String result = "<p:cMediaNode";
			
		// Written only for volumes from just above -1 up to 100; 50.0 becomes vol="50000". The
		// value is rounded to a whole number, so a volume read back is written as it was read.
		if (volume > -1.0 && volume <= 100.0)
		{
			result = result + xml + " vol=" + "\"" + (int)Math.round(volume * 1000) + "\"" + ">";
		}
		else
		{
			result = result + xml + ">";
		}
			
		String commonTimeNodeProperitesPropertiesString = commonTimeNodeProperties.toString();
			
		// An empty timing node is left out, as is a null target. A default instance therefore
		// renders as the bare open and close tags that isEmptyElement detects.
		if (!CommonTimeNodeProperties.isEmptyNode(commonTimeNodeProperitesPropertiesString))
		{
			result = result + commonTimeNodeProperitesPropertiesString;
		}
		
		if (target != null)
		{
			result = result + "<p:tgtEl>";
			result = result + target.toString();
			result = result + "</p:tgtEl>";
		}
			
		result = result + "</p:cMediaNode>";
			
		return result;
	}
	
	/**
	 * True only for this exact text, produced when no attribute was written, the timing node
	 * rendered empty and there is no target. Any attribute or child makes it false.
	 */
	static boolean isEmptyElement(String value)
	{
		if (value.equals("<p:cMediaNode></p:cMediaNode>"))
		{
			return true;
		}
		
		return false;
	}
	
	public CommonTimeNodeProperties getCommonTimeNodeProperties() 
	{
		return commonTimeNodeProperties;
	}
	
	public Target getTarget() 
	{
		return target;
	}

	public void setTarget(Target target) 
	{
		this.target = target;
	}

	public boolean isMute() 
	{
		return mute;
	}

	public void setMute(boolean mute) 
	{
		this.mute = mute;
	}

	public long getNumberOfSlides() 
	{
		return numberOfSlides;
	}

	public void setNumberOfSlides(long numberOfSlides) 
	{
		this.numberOfSlides = numberOfSlides;
	}

	public boolean isShowWhenStopped() 
	{
		return showWhenStopped;
	}

	public void setShowWhenStopped(boolean showWhenStopped) 
	{
		this.showWhenStopped = showWhenStopped;
	}

	public double getVolume() 
	{
		return volume;
	}

	public void setVolume(double volume) 
	{
		this.volume = volume;
	}	
}
