/*
 * Loads a slide part from raw XML bytes and writes it back as a complete p:sld document. Parsing
 * walks the stream once. The p:sld start element supplies three display flags and triggers loading
 * of any VML drawing named in the slide's relationships, fetched from the shared office document's
 * input files. The child elements cSld, clrMapOvr, transition and timing are each handed to their
 * own constructor with the shared reader. Layout and notes slide are never parsed here; they are
 * only set from outside, copied by clone, and left out of toString.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Relationship;
import com.syterel.office.RelationshipItem;
import com.syterel.office.SharedOfficeDocument;
import com.syterel.office.Util;
import com.syterel.office.vml.IVmlElement;
import com.syterel.office.vml.VmlDrawing;
import com.syterel.xml.stream.XMLStreamException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 
 * Represents a slide.
 *
 */
public class Slide 
{
	private ColorMappingOverride colorMappingOverride;
	private CommonSlideData commonSlideData;
	/**
	 * The three flags default to true. Parsing only overrides them when the attribute is present
	 * and non-empty, and toString writes them only when they are false.
	 */
	private boolean show = true;
	private boolean showMasterPlaceholderAnimations = true;
	private boolean showMasterShapes = true;
	private SlideTransition transition;
	private SlideTiming timing;
	
	/**
	 * These two are filled only through their setters. They are deep-copied by clone but not
	 * serialized.
	 */
	private SlideLayout layout;
	private NotesSlide notesSlide;
	
	/**
	 * This starts as an empty drawing and is only ever replaced by a new one. It is therefore
	 * never null, which getVmlObjects and clone rely on.
	 */
	private VmlDrawing vmlDrawing = new VmlDrawing();
	/**
	 * This is not the relationship passed to the parsing constructor; that one goes to the reader.
	 * Each toString call resets this field to a new empty Relationship.
	 */
	private Relationship relationship = new Relationship();
	
	/**
	 * Default constructor.
	 */
	public Slide() 
    {
		
	}
	
	/**
	 * The buffer must hold the whole slide part. The relationship must be non-null, because parse
	 * iterates its items without a check.
	 */
	Slide(byte[] buffer, Relationship relationship) throws XMLStreamException, IOException
	{	
		parse(buffer, relationship);
	}
	
	private void parse(byte[] buffer, Relationship existingRelationship) throws XMLStreamException, IOException
	{
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
		// The slide's relationships go to the reader so that nested parsers can reach them.
		InternalXMLStreamReader reader = new InternalXMLStreamReader(byteArrayInputStream, existingRelationship);

		while (reader.get().hasNext())
        {
			// Here the loop advances before testing, unlike the child parsers, which test first.
			// Each event is examined once, after the move.
			int eventType = reader.get().next();
			
			// A non-positive event type ends parsing at once, even if hasNext still reports more.
			if(eventType <= 0)
			{
				break;
			}

			// Slide flags come from p:sld attributes; absent ones stay true.
			if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sld") && reader.get().getNamespaceURI().equals(Util.P))
            {
				String showStr = reader.get().getAttributeValue(null, "show");
				String showMasterPhAnimStr = reader.get().getAttributeValue(null, "showMasterPhAnim");
				String showMasterSpStr = reader.get().getAttributeValue(null, "showMasterSp");
				
				if(showStr != null && showStr.length() > 0)
				{
					show = PresentationEnumUtil.parseBoolean(showStr);
				}

				if(showMasterPhAnimStr != null && showMasterPhAnimStr.length() > 0)
				{
					showMasterPlaceholderAnimations = PresentationEnumUtil.parseBoolean(showMasterPhAnimStr);
				}
				
				if(showMasterSpStr != null && showMasterSpStr.length() > 0)
				{
					showMasterShapes = PresentationEnumUtil.parseBoolean(showMasterSpStr);
				}
				
				// This runs once per p:sld start element. If several vmlDrawing relationships
				// exist, each one replaces vmlDrawing, so the last one wins.
				for (RelationshipItem relationshipItem : existingRelationship.getItems())
                {
					if(relationshipItem.getType().equals("http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing"))
					{
						String vmlDrawingPartName = relationshipItem.getTarget();
						// The target is trimmed of "." and then of "/" before the main document
						// folder name and a single "/" are put in front of it.
						vmlDrawingPartName = Util.trim(vmlDrawingPartName, ".");
						vmlDrawingPartName = Util.trim(vmlDrawingPartName, "/");
						
						SharedOfficeDocument sharedOfficeDocument = SharedOfficeDocument.getInstance();
						String vmlDrawingPartPath = sharedOfficeDocument.getOfficeDocument().getMainDocumentFolderName() + "/" + vmlDrawingPartName;
						byte[] vmlContent = sharedOfficeDocument.getOfficeDocument().getInputFileTable().get(vmlDrawingPartPath);			
						// The VML part's own relationship file is looked up next to it in the same
						// input table.
						String vmlRelationshipPartPath = Util.getRelationshipFilePath(vmlDrawingPartPath);
						byte[] vmlRelationshipContent = sharedOfficeDocument.getOfficeDocument().getInputFileTable().get(vmlRelationshipPartPath);
						
						Relationship vmlRelationship = null;
						// A missing relationship part is allowed. The drawing is then built with a
						// null relationship.
						if(vmlRelationshipContent != null)
						{
							vmlRelationship = new Relationship(vmlRelationshipContent);
						}
						
						vmlDrawing = new VmlDrawing(vmlContent, vmlRelationship);
					}
                }
            }
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("clrMapOvr") && reader.get().getNamespaceURI().equals(Util.P))
            {
				// The child constructors share this reader and consume their subtrees from the
				// current position. The outer loop then carries on from wherever they leave it.
				colorMappingOverride = new ColorMappingOverride(reader);				
            }
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("cSld") && reader.get().getNamespaceURI().equals(Util.P))
            {
				commonSlideData = new CommonSlideData(reader);
			
            }
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("transition") && reader.get().getNamespaceURI().equals(Util.P))
            {
				transition = new SlideTransition(reader);			
            }
			else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("timing") && reader.get().getNamespaceURI().equals(Util.P))
            {
				timing = new SlideTiming(reader);
			}
        }
	}
	
	/**
	 * Every non-null part is deep-copied, including layout and notes slide. The copy's
	 * relationship is the fresh empty one from the field initializer.
	 */
	public Slide clone()
    {
		Slide items = new Slide();

		if(colorMappingOverride != null)
        {
			items.colorMappingOverride = colorMappingOverride.clone();
		}
		
		if(commonSlideData != null)
        {
			items.commonSlideData = commonSlideData.clone();
		}
		
		items.show = show;
		items.showMasterPlaceholderAnimations = showMasterPlaceholderAnimations;
		items.showMasterShapes = showMasterShapes;
		
		if(transition != null)
        {
			items.transition = transition.clone();
		}
		
		if(timing != null)
        {
			items.timing = timing.clone();
		}
		
		if(layout != null)
        {
			items.layout = layout.clone();
		}
		
		if(notesSlide != null)
        {
			items.notesSlide = notesSlide.clone();
		}
		
		items.vmlDrawing = vmlDrawing.clone(); 

        return items;
    }

	public String toString()
	{
		// Any relationship content from an earlier call is dropped, so getRelationship reflects
		// only the latest serialization.
		this.relationship = new Relationship();
		
		// The output is a whole part: an XML declaration plus the a, r and p namespace
		// declarations on the root element.
		String str = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><p:sld xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" " +
				"xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
		
		// Only false flags are written. For example, show false with the other two flags true
		// gives <p:sld ... show="0">.
		if(!showMasterShapes)
		{
			str += " showMasterSp=\"0\"";
		}
		
		if(!showMasterPlaceholderAnimations)
		{
			str += " showMasterPhAnim=\"0\"";
		}
		
		if(!show)
		{
			str += " show=\"0\"";
		}
		
		str += ">";
		
		// Children are always written in the order cSld, clrMapOvr, transition, timing, whatever
		// order they were parsed in. VML, layout and notes are not included.
		if(commonSlideData != null)
		{
			str += commonSlideData.toString();
		}
		
		if(colorMappingOverride != null)
		{
			str += colorMappingOverride.toString();
		}
	
		if(transition != null)
		{
			str += transition.toString();
		}
				
		if(timing != null)
		{
			str += timing.toString();
		}
		
		str += "</p:sld>";
		return str;		
    }

    /**
     * Gets the common slide data
     * 
     * @return common slide data
     */
	public CommonSlideData getCommonSlideData()
	{
		return commonSlideData;
	}
	
    /**
     * Sets the common slide data
     * 
     * @param value common slide data
     */
	public void setCommonSlideData(CommonSlideData value)
	{
		this.commonSlideData = value;
	}
	
    /**
     * Gets the color mapping override
     * 
     * @return color mapping override
     */
	public ColorMappingOverride getColorMappingOverride()
	{
		return colorMappingOverride;
	}
	
    /**
     * Sets the color mapping override
     * 
     * @param colorMappingOverride color mapping override
     */
	public void setColorMappingOverride(ColorMappingOverride colorMappingOverride)
	{
		this.colorMappingOverride = colorMappingOverride;
	}
	
	public boolean isShow() 
	{
		return show;
	}
	
	public void setShow(boolean show) 
	{
		this.show = show;
	}
	
	public boolean isShowMasterPlaceholderAnimations()
	{
		return showMasterPlaceholderAnimations;
	}
	
	public void setShowMasterPlaceholderAnimations(boolean showMasterPlaceholderAnimations) {
		this.showMasterPlaceholderAnimations = showMasterPlaceholderAnimations;
	}
	
	public boolean isShowMasterShapes() 
	{
		return showMasterShapes;
	}
	
	public void setShowMasterShapes(boolean showMasterShapes)
	{
		this.showMasterShapes = showMasterShapes;
	}
	
    /**
     * Gets the slide transition
     * 
     * @return slide transition
     */
	public SlideTransition getTransition()
	{
		return transition;
	}
	
    /**
     * Sets the slide transition
     * 
     * @param transition slide transition
     */
	public void setTransition(SlideTransition transition)
	{
		this.transition = transition;
	}
	
    public SlideTiming getTiming()
	{
		return timing;
	}
	
    public void setTiming(SlideTiming timing)
	{
		this.timing = timing;
	}

    /**
     * Gets the slide layout
     * 
     * @return slide layout
     */
	public SlideLayout getLayout() 
	{
		return layout;
	}

    /**
     * Sets the slide layout
     * 
     * @param layout slide layout
     */
	public void setLayout(SlideLayout layout) 
	{
		this.layout = layout;
	}

    /**
     * Gets the notes slide
     * 
     * @return notes slide
     */
	public NotesSlide getNotesSlide() 
	{
		return notesSlide;
	}

    /**
     * Sets the notes slide
     * 
     * @param notesSlide notes slide
     */
	public void setNotesSlide(NotesSlide notesSlide) 
	{
		this.notesSlide = notesSlide;
	}
	
	public List<IVmlElement> getVmlObjects()
	{
		// This returns the drawing's content list as the drawing provides it. It is empty until a
		// VML relationship has been parsed.
		return vmlDrawing.getContent();
	}
	
    /**
     * Gets the VML drawing.
     * 
     * @return VML drawing
     */
	public VmlDrawing getVmlDrawing()
    {
		return vmlDrawing;
    }
	
	public Relationship getRelationship()
	{
		// This is empty until toString has run, and it is reset on each call.
		return relationship;
	}
}
