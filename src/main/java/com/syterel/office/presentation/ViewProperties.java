/*
 * Loads and saves the presentation view settings part (p:viewPr) from a byte buffer. The buffer
 * constructor streams the XML once: it reads lastView and showComments from the viewPr element and
 * hands the shared reader to each child-view constructor when that child's start tag appears.
 * Every child view starts as a default instance, so getters return non-null values, except
 * gridSpacing, which stays null unless it appears in the input. toString writes a complete
 * standalone part with an XML declaration, a fixed child order and defaults left out.
 */
package com.syterel.office.presentation;

import com.syterel.office.InternalXMLStreamReader;
import com.syterel.office.Util;
import com.syterel.xml.stream.XMLStreamException;

import java.io.ByteArrayInputStream;

public class ViewProperties 
{
	/**
	 * The only child field that can be null; clone and toString both check it.
	 */
	private GridSpacing gridSpacing;
	private NormalViewProperties normalViewPr;
	private NotesTextViewProperties notesTextViewPr;
	private NotesViewProperties notesViewPr;
	private OutlineViewProperties outlineViewPr;
	private SlideViewProperties slideViewPr;
	private SlideSorterViewProperties sldSorterViewPr;	
	private ViewType lastView;
	/**
	 * Defaults to true, so an absent showComments attribute means comments are shown.
	 */
	private boolean showComments = true;
	
	public ViewProperties()
	{
		normalViewPr = new NormalViewProperties();
		notesTextViewPr = new NotesTextViewProperties();
		notesViewPr = new NotesViewProperties();
		outlineViewPr = new OutlineViewProperties();
		slideViewPr = new SlideViewProperties();
		sldSorterViewPr = new SlideSorterViewProperties();
		lastView = ViewType.NONE;
	}
	
	/**
	 * The buffer must hold a complete viewPr XML document; parse errors surface as
	 * XMLStreamException.
	 */
	public ViewProperties(byte[] buffer) throws XMLStreamException
	{
		normalViewPr = new NormalViewProperties();
		notesTextViewPr = new NotesTextViewProperties();
		notesViewPr = new NotesViewProperties();
		outlineViewPr = new OutlineViewProperties();
		slideViewPr = new SlideViewProperties();
		sldSorterViewPr = new SlideSorterViewProperties();
		lastView = ViewType.NONE;
		
		parse(buffer);
	}
	
	private void parse(byte[] buffer) throws XMLStreamException
	{
		ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
		InternalXMLStreamReader reader = new InternalXMLStreamReader(inputStream);
		
		// Walks the whole stream; each recognised element is handled when the reader reaches its
		// start tag.
		while (reader.get().hasNext())
		{
			int next = reader.get().next();
			
			// A non-positive event code stops the scan early.
			if (next > 0)
			{
				if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("viewPr") && reader.get().getNamespaceURI().equals(Util.P))
				{
					String str = reader.get().getAttributeValue(null, "lastView");
					String str2 = reader.get().getAttributeValue(null, "showComments");
					
					if (str != null && str.length() > 0)
					{
						lastView = PresentationEnumUtil.parseViewType(str);
					}
					
					if (str2 != null && str2.length() > 0)
					{
						showComments = PresentationEnumUtil.parseBoolean(str2);
					}		
				}
				else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("gridSpacing") && reader.get().getNamespaceURI().equals(Util.P))
				{
					// Each child constructor is handed the same reader and consumes its own
					// element before the outer loop calls next() again.
					gridSpacing = new GridSpacing(reader);
				}
				else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("normalViewPr") && reader.get().getNamespaceURI().equals(Util.P))
				{
					normalViewPr = new NormalViewProperties(reader);
				}
				else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("notesTextViewPr") && reader.get().getNamespaceURI().equals(Util.P))
				{
					notesTextViewPr = new NotesTextViewProperties(reader);
				}
				else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("notesViewPr") && reader.get().getNamespaceURI().equals(Util.P))
				{
					notesViewPr = new NotesViewProperties(reader);
				}
				else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("outlineViewPr") && reader.get().getNamespaceURI().equals(Util.P))
				{
					outlineViewPr = new OutlineViewProperties(reader);
				}
				else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("slideViewPr") && reader.get().getNamespaceURI().equals(Util.P))
				{
					slideViewPr = new SlideViewProperties(reader);
				}
				else if (reader.get().isStartElement() && reader.get().getLocalName() != null && reader.get().getNamespaceURI() != null && reader.get().getLocalName().equals("sorterViewPr") && reader.get().getNamespaceURI().equals(Util.P))
				{
					// The XML element is sorterViewPr, and it fills the slide sorter field.
					sldSorterViewPr = new SlideSorterViewProperties(reader);
				}
			}
			else
			{
				break;
			}
		}		
	}
	
	/**
	 * The seven child objects other than gridSpacing are never null, because both constructors
	 * assign them and no setter replaces them, so they can be cloned without checks.
	 */
	public ViewProperties clone()
	{
		ViewProperties copy = new ViewProperties();
		if (gridSpacing != null)
		{
			copy.gridSpacing = gridSpacing.clone();
		}	
		copy.normalViewPr = normalViewPr.clone();
		copy.notesTextViewPr = notesTextViewPr.clone();
		copy.notesViewPr = notesViewPr.clone();
		copy.outlineViewPr = outlineViewPr.clone();
		copy.slideViewPr = slideViewPr.clone();
		copy.sldSorterViewPr = sldSorterViewPr.clone();
		copy.lastView = lastView; 
		copy.showComments = showComments;
		
		return copy;
	}
	
	public String toString()
	{
		String temp = "";
		String str = "";
		
		if (lastView != ViewType.NONE)
		{
			temp += " lastView=\"" + PresentationEnumUtil.formatViewType(lastView) + "\"";
		}
		
		// The root declares the a, r and p prefixes, so the child strings appended below can use
		// those prefixes without declaring them.
		str = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><p:viewPr xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\"";
		
		str += temp;
		
		// Only false is written, as "0", because true is the default.
		if (!showComments)
		{
			str += " showComments=\"0\"";
		}
		
		str += ">";
		
		// Children are written in a fixed order (normal, slide, outline, notes text, sorter,
		// notes, then grid spacing), and each is left out when its class's isDefault matches its
		// serialised string.
		String content = normalViewPr.toString();
		
		if (!NormalViewProperties.isDefault(content))
		{
			str += content;
		}
		
		content = slideViewPr.toString();
		
		if (!SlideViewProperties.isDefault(content))
		{
			str += content;
		}
		
		content = outlineViewPr.toString();
		
		if (!OutlineViewProperties.isDefault(content))
		{
			str += content;
		}
		
		content = notesTextViewPr.toString();
		
		if (!NotesTextViewProperties.isDefault(content))
		{
			str += content;
		}
		
		content = sldSorterViewPr.toString();
		
		if (!SlideSorterViewProperties.isDefault(content))
		{
			str += content;
		}
		
		content = notesViewPr.toString();
		
		if (!NotesViewProperties.isDefault(content))
		{
			str += content;
		}
			
		// Grid spacing is written last, and only when it was parsed or set.
		if (gridSpacing != null)
		{
			str += gridSpacing.toString();
		}
		
		str += "</p:viewPr>";
		
		return str;
	}
	
	public GridSpacing getGridSpacing()
	{
		return gridSpacing;
	}
	
	public void setGridSpacing(GridSpacing gridSpacing)
	{
		this.gridSpacing = gridSpacing;
	}
	
	public NormalViewProperties getNormalViewProperties()
	{
		return normalViewPr;
	}	
	
	public NotesTextViewProperties getNotesTextViewProperties()
	{
		return notesTextViewPr;
	}	
	
	public NotesViewProperties getNotesViewProperties()
	{
		return notesViewPr;
	}	
	
	public OutlineViewProperties getOutlineViewProperties()
	{
		return outlineViewPr;
	}
	
	public SlideViewProperties getSlideViewProperties()
	{
		return slideViewPr;
	}

	public SlideSorterViewProperties getSlideSorterViewProperties()
	{
		return sldSorterViewPr;
	}
	
	public ViewType getLastView()
	{
		return lastView;
	}
	
	public void setLastView(ViewType lastView)
	{
		this.lastView = lastView;
	}

	public boolean isShowComments()
	{
		return showComments;
	}
	
	public void setShowComments(boolean showComments)
	{
		this.showComments = showComments;
	}
}
