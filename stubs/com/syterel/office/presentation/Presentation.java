/* Stand-in for the vendored office library's com.syterel.office.presentation.Presentation (missing from the first commit): writes the .pptx package; reads the slides of one. */
package com.syterel.office.presentation;

import com.syterel.office.ContentTypeTable;
import com.syterel.office.OfficeDocument;
import com.syterel.office.Relationship;
import com.syterel.office.RelationshipItem;
import com.syterel.office.SharedOfficeDocument;
import com.syterel.office.Util;
import com.syterel.office.themes.Theme;
import com.syterel.xml.stream.XMLStreamException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

public class Presentation extends OfficeDocument
{
	static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
	static final String NAMESPACES = "xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" "
			+ "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" xmlns:p=\"" + Util.P + "\"";
	private static final String TYPE = "application/vnd.openxmlformats-officedocument.";

	private final List<SlideMaster> slideMasters = new ArrayList<SlideMaster>();
	private final List<Slide> slides = new ArrayList<Slide>();
	private SlideSize slideSize;
	private NotesSlideSize notesSlideSize;

	private Slide currentSlide;
	private final Map<String, byte[]> media = new LinkedHashMap<String, byte[]>();

	public Presentation()
	{
		mainDocumentFolderName = "ppt";
		mainDocumentFileName = "presentation.xml";
	}

	public List<SlideMaster> getSlideMasters()
	{
		return slideMasters;
	}

	public List<Slide> getSlides()
	{
		return slides;
	}

	public void setSlideSize(SlideSize slideSize)
	{
		this.slideSize = slideSize;
	}

	public void setNotesSlideSize(NotesSlideSize notesSlideSize)
	{
		this.notesSlideSize = notesSlideSize;
	}

	@Override
	public void open(String filePath) throws IOException, XMLStreamException
	{
		InputStream inputStream = new FileInputStream(filePath);
		try
		{
			open(inputStream);
		}
		finally
		{
			inputStream.close();
		}
	}

	/** Reads the package and its slides, in the order of the presentation's relationships. */
	@Override
	public void open(InputStream inputStream) throws IOException, XMLStreamException
	{
		SharedOfficeDocument.getInstance().setOfficeDocument(this);
		openImplementation(inputStream);
		String part = mainDocumentFolderName + "/" + mainDocumentFileName;
		for (RelationshipItem item : packageRelationship.getItems())
		{
			if (item.getType().endsWith("/officeDocument"))
			{
				part = Util.trim(item.getTarget(), "/");
				mainDocumentFolderName = part.substring(0, Math.max(0, part.lastIndexOf('/')));
			}
		}
		documentRelationship = new Relationship(inputFileTable.get(Util.getRelationshipFilePath(part)));
		for (RelationshipItem item : documentRelationship.getItems())
		{
			if (item.getType().endsWith("/slide"))
			{
				String slidePart = mainDocumentFolderName + "/" + item.getTarget();
				byte[] relationship = inputFileTable.get(Util.getRelationshipFilePath(slidePart));
				slides.add(new Slide(inputFileTable.get(slidePart), relationship != null ? new Relationship(relationship) : new Relationship()));
			}
		}
	}

	@Override
	public void save(String filePath) throws IOException
	{
		save(filePath, true);
	}

	/** With overwrite false an existing file is left alone and an IOException is thrown. */
	@Override
	public void save(String filePath, boolean overwrite) throws IOException
	{
		if (!overwrite && new File(filePath).exists())
		{
			throw new IOException("File exists: " + filePath);
		}
		OutputStream stream = new FileOutputStream(filePath);
		try
		{
			save(stream);
		}
		finally
		{
			stream.close();
		}
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return new ByteArrayInputStream(getBytes());
	}

	@Override
	public byte[] getBytes() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		save(bytes);
		return bytes.toByteArray();
	}

	/**
	 * Writes the package: masters with their layouts, slides (each related to its layout and its
	 * pictures), the theme, presentation.xml, the document properties and the content types.
	 */
	@Override
	public void save(OutputStream stream) throws IOException
	{
		SharedPresentation.getInstance().setPresentation(this);
		SharedOfficeDocument.getInstance().setOfficeDocument(this);
		outputStream = new ZipOutputStream(stream);
		contentTypeTable = new ContentTypeTable();
		contentTypeTable.addDefault("rels", "application/vnd.openxmlformats-package.relationships+xml");
		contentTypeTable.addDefault("xml", "application/xml");
		documentRelationship = new Relationship();
		List<SlideLayout> layouts = new ArrayList<SlideLayout>();
		StringBuilder xml = new StringBuilder(XML_HEADER + "<p:presentation " + NAMESPACES + "><p:sldMasterIdLst>");

		for (int i = 1; i <= slideMasters.size(); i++)
		{
			SlideMaster master = slideMasters.get(i - 1);
			Relationship masterRelationship = new Relationship();
			StringBuilder layoutIds = new StringBuilder();
			for (SlideLayout layout : master.getLayouts())
			{
				layouts.add(layout);
				String name = "slideLayouts/slideLayout" + layouts.size() + ".xml";
				layoutIds.append("<p:sldLayoutId id=\"").append(2147483648L + slideMasters.size() + layouts.size()).append("\" r:id=\"")
						.append(masterRelationship.add("slideLayout", "../" + name)).append("\"/>");
				Relationship layoutRelationship = new Relationship();
				layoutRelationship.add("slideMaster", "../slideMasters/slideMaster" + i + ".xml");
				addPart(name, layout.toString(), layoutRelationship, "presentationml.slideLayout+xml");
			}
			masterRelationship.add("theme", "../theme/theme1.xml");
			xml.append("<p:sldMasterId id=\"").append(2147483647L + i).append("\" r:id=\"")
					.append(documentRelationship.add("slideMaster", "slideMasters/slideMaster" + i + ".xml")).append("\"/>");
			addPart("slideMasters/slideMaster" + i + ".xml", master.toXml(layoutIds.toString()), masterRelationship, "presentationml.slideMaster+xml");
		}
		xml.append("</p:sldMasterIdLst>").append(slides.isEmpty() ? "" : "<p:sldIdLst>");

		media.clear();
		for (int i = 1; i <= slides.size(); i++)
		{
			currentSlide = slides.get(i - 1);
			String content = currentSlide.toString();
			int layout = 0;
			for (int j = 0; j < layouts.size(); j++)
			{
				layout = layouts.get(j) == currentSlide.getLayout() ? j : layout;
			}
			currentSlide.getRelationship().add("slideLayout", "../slideLayouts/slideLayout" + (layout + 1) + ".xml");
			xml.append("<p:sldId id=\"").append(255 + i).append("\" r:id=\"").append(documentRelationship.add("slide", "slides/slide" + i + ".xml")).append("\"/>");
			addPart("slides/slide" + i + ".xml", content, currentSlide.getRelationship(), "presentationml.slide+xml");
		}
		currentSlide = null;
		for (Map.Entry<String, byte[]> image : media.entrySet())
		{
			addFile(mainDocumentFolderName + "/" + image.getKey(), image.getValue());
		}

		documentRelationship.add("theme", "theme/theme1.xml");
		addPart("theme/theme1.xml", (theme != null ? theme : new Theme()).toString(), null, "theme+xml");
		xml.append(slides.isEmpty() ? "" : "</p:sldIdLst>").append(slideSize != null ? slideSize : "")
				.append(notesSlideSize != null ? notesSlideSize : "<p:notesSz cx=\"6858000\" cy=\"9144000\"/>").append("</p:presentation>");
		addPart(mainDocumentFileName, xml.toString(), documentRelationship, "presentationml.presentation.main+xml");

		packageRelationship = new Relationship();
		packageRelationship.add("officeDocument", mainDocumentFolderName + "/" + mainDocumentFileName);
		packageRelationship.add("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties", "docProps/core.xml");
		packageRelationship.add("extended-properties", "docProps/app.xml");
		addFile("_rels/.rels", packageRelationship.toString());
		addFile("docProps/core.xml", coreProperty.toString());
		contentTypeTable.addOverride("docProps/core.xml", "application/vnd.openxmlformats-package.core-properties+xml");
		addFile("docProps/app.xml", applicationProperty.toString());
		contentTypeTable.addOverride("docProps/app.xml", TYPE + "extended-properties+xml");
		addFile("[Content_Types].xml", contentTypeTable.toString());
		outputStream.finish();
	}

	/** Writes a part of the main folder, its relationships and its content type. */
	private void addPart(String name, String content, Relationship relationship, String type) throws IOException
	{
		String part = mainDocumentFolderName + "/" + name;
		addFile(part, content);
		if (relationship != null)
		{
			addFile(Util.getRelationshipFilePath(part), relationship.toString());
		}
		contentTypeTable.addOverride(part, TYPE + type);
	}

	/**
	 * Adds an image to the package (written after the slides) and relates the slide being written to it; gives the
	 * relationship id, or "" when no slide is being written.
	 */
	public String addImage(byte[] image, String extension)
	{
		if (currentSlide == null)
		{
			return "";
		}
		String name = "media/image" + (media.size() + 1) + "." + extension;
		media.put(name, image);
		contentTypeTable.addDefault(extension, "image/" + (extension.equals("jpg") ? "jpeg" : extension));
		return currentSlide.getRelationship().add("image", "../" + name);
	}
}
