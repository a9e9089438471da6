package com.syterel.office;

import com.syterel.office.themes.Theme;
import com.syterel.xml.stream.XMLStreamException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This is the base for zip-packaged office documents. It keeps the parsed package parts and
 * property objects, and subclasses implement open and save on top of openImplementation and
 * addFile.
 */
public abstract class OfficeDocument {

	protected Charset utf8;
	protected CoreProperty coreProperty;
	protected ApplicationProperty applicationProperty;
	protected CustomProperties customProperties;
	protected ContentTypeTable contentTypeTable;
	protected Relationship packageRelationship;
	protected Relationship documentRelationship;
	protected FileTable inputFileTable; // raw
	protected FileTable customFileTable;

	/**
	 * This must be set before addFile is called, because addFile only writes into it.
	 */
	protected ZipOutputStream outputStream;
	protected Theme theme;
	protected byte[] macro;

	protected String mainDocumentFolderName;
	protected String mainDocumentFileName;

	/**
	 * These defaults let property accessors work on a new document without open. contentTypeTable,
	 * both relationships, theme and outputStream stay null here.
	 */
	public OfficeDocument() {
		utf8 = Charset.forName("UTF-8");
		coreProperty = new CoreProperty();
		applicationProperty = new ApplicationProperty();
		customProperties = new CustomProperties();
		inputFileTable = new FileTable();
		customFileTable = new FileTable();
		// These are empty until a subclass assigns the main part's location.
		mainDocumentFolderName = "";
		mainDocumentFileName = "";
	}

	public abstract void open(String filePath) throws IOException, XMLStreamException;

	public abstract void open(InputStream inputStream) throws IOException, XMLStreamException;

	public abstract void save(String filePath) throws IOException;

	public abstract void save(String filePath, boolean readOnly) throws IOException;

	public abstract void save(OutputStream outputStream) throws IOException;

	public abstract InputStream getInputStream() throws IOException;

	public abstract byte[] getBytes() throws IOException;

	// Reads every zip entry into the input file table, then parses the package parts
	protected void openImplementation(InputStream inputStream) throws IOException, XMLStreamException
	{
		final int bufferSize = 16384;
		byte[] buffer = null;
		String partName = "", extension = "";

		// The zip stream is not closed here, so the caller's stream stays open and remains the
		// caller's to close.
		ZipInputStream zipInputStream = new ZipInputStream(inputStream);

		for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream
				.getNextEntry()) {
			int count;
			buffer = new byte[bufferSize];
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			// read returns -1 at the end of the current entry, so each part is held in memory in
			// full. A 40,000-byte part takes at least three reads of at most 16384 bytes, for
			// example 16384, 16384 and 7232.
			while ((count = zipInputStream.read(buffer, 0, buffer.length)) > 0) {
				byteArrayOutputStream.write(buffer, 0, count);
			}

			byte[] bytes = byteArrayOutputStream.toByteArray();

			// With duplicate entry names the first entry wins, and later entries with the same
			// name are read and discarded.
			if (!inputFileTable.containsKey(zipEntry.getName())) {
				inputFileTable.put(zipEntry.getName(), bytes);
			}

			bytes = null;
		}

		// The content type table must be built first, because every later part is located through
		// it.
		byte[] bytes = inputFileTable.get("[Content_Types].xml");
		contentTypeTable = new ContentTypeTable(bytes);
		buffer = null;
		bytes = null;

		// Property parts are optional. When a type is absent, the empty objects from the
		// constructor stay in place.
		partName = contentTypeTable.getPartName("application/vnd.openxmlformats-package.core-properties+xml");

		if (partName != null) {
			bytes = inputFileTable.get(partName);
			coreProperty = new CoreProperty(bytes);
			bytes = null;
		}

		partName = contentTypeTable.getPartName("application/vnd.openxmlformats-officedocument.extended-properties+xml");

		if (partName != null) {
			bytes = inputFileTable.get(partName);
			applicationProperty = new ApplicationProperty(bytes);
			bytes = null;
		}

		partName = contentTypeTable
				.getPartName("application/vnd.openxmlformats-officedocument.custom-properties+xml");

		if (partName != null) {
			bytes = inputFileTable.get(partName);
			customProperties = new CustomProperties(bytes);
			bytes = null;
		}

		extension = contentTypeTable.getExtension("application/vnd.openxmlformats-package.relationships+xml");

		if (extension != null) {
			// For extension "rels" the key becomes "_rels/.rels". A missing extension is the only
			// case this method rejects.
			bytes = inputFileTable.get("_" + extension + "/." + extension);
			packageRelationship = new Relationship(bytes);
			bytes = null;
		} else {
			// The core, application and custom properties may already have been replaced when this
			// throws, so a failed open leaves those fields updated.
			throw new FileFormatException("Missing package relationship part!");
		}
	}

	protected void addFile(String partName, String content) throws IOException
	{
		// Text parts are always stored as UTF-8 bytes.
		byte[] bytes = content.getBytes("UTF-8");
		addFile(partName, bytes);
		bytes = null;
	}

	/**
	 * Each call writes one complete zip entry. outputStream must already be open, and
	 * ZipOutputStream throws ZipException for a repeated part name.
	 */
	protected void addFile(String partName, byte[] bytes) throws IOException
	{
		ZipEntry zipEntry = new ZipEntry(partName);
		outputStream.putNextEntry(zipEntry);
		outputStream.write(bytes, 0, bytes.length);
		zipEntry = null;
		outputStream.closeEntry();
	}

	/**
	 * Get the office theme document associated with this document.
	 * 
	 * @return theme
	 */
	public Theme getTheme() {
		// No default is assigned in this class.
		return theme;
	}

	/**
	 * Set the office theme document associated with this document.
	 * 
	 */
	public void setTheme(Theme theme) {
		this.theme = theme;
	}

	/**
	 * Get the content type table associated with this document.
	 * 
	 * @return table
	 */
	public ContentTypeTable getContentTypeTable() {
		// This is null until open has read [Content_Types].xml.
		return contentTypeTable;
	}

	/**
	 * Get the input file table of this document's package.
	 * 
	 * @return table
	 */
	public FileTable getInputFileTable() {
		// This returns the table itself, not a copy, so changes to it are seen by the document.
		return inputFileTable;
	}

	/**
	 * Get the custom file table of this document's package.
	 * 
	 * @return table
	 */
	public FileTable getCustomFileTable() {
		// This returns the table itself, not a copy.
		return customFileTable;
	}

	/**
	 * Get Category property of this document.
	 * 
	 * @return category
	 */
	public String getCategory() {
		// coreProperty is never null after construction, because open only replaces it with a new
		// object.
		return coreProperty.getCategory();
	}

	/**
	 * Set Category property of this document.
	 * 
	 */
	public void setCategory(String category) {
		coreProperty.setCategory(category);
	}

	/**
	 * Get ContentStatus property of this document.
	 * 
	 * @return status
	 */
	public String getContentStatus() {
		return coreProperty.getContentStatus();
	}

	/**
	 * Set ContentStatus property of this document.
	 * 
	 */
	public void setContentStatus(String status) {
		coreProperty.setContentStatus(status);
	}

	/**
	 * Get ContentType property of this document.
	 * 
	 * @return type
	 */
	public String getContentType() {
		return coreProperty.getContentType();
	}

	/**
	 * Set ContentType property of this document.
	 * 
	 */
	public void setContentType(String type) {
		coreProperty.setContentType(type);
	}

	/**
	 * Get Created property of this document.
	 * 
	 * @return date
	 */
	public Date getCreated() {
		return coreProperty.getCreated();
	}

	/**
	 * Set Created property of this document.
	 * 
	 */
	public void setCreated(Date date) {
		coreProperty.setCreated(date);
	}

	/**
	 * Get Creator property of this document.
	 * 
	 * @return creator
	 */
	public String getCreator() {
		return coreProperty.getCreator();
	}

	/**
	 * Set Creator property of this document.
	 * 
	 */
	public void setCreator(String creator) {
		coreProperty.setCreator(creator);
	}

	/**
	 * Get Description property of this document.
	 * 
	 * @return description
	 */
	public String getDescription() {
		return coreProperty.getDescription();
	}

	/**
	 * Set Description property of this document.
	 * 
	 */
	public void setDescription(String description) {
		coreProperty.setDescription(description);
	}

	/**
	 * Get Identifier property of this document.
	 * 
	 * @return id
	 */
	public String getIdentifier() {
		return coreProperty.getIdentifier();
	}

	/**
	 * Set Identifier property of this document.
	 * 
	 */
	public void setIdentifier(String id) {
		coreProperty.setIdentifier(id);
	}

	/**
	 * Get Keywords property of this document.
	 * 
	 * @return keywords
	 */
	public String getKeywords() {
		return coreProperty.getKeywords();
	}

	/**
	 * Set Keywords property of this document.
	 * 
	 */
	public void setKeywords(String keywords) {
		coreProperty.setKeywords(keywords);
	}

	/**
	 * Get Language property of this document.
	 * 
	 * @return language
	 */
	public String getLanguage() {
		return coreProperty.getLanguage();
	}

	/**
	 * Set Language property of this document.
	 * 
	 */
	public void setLanguage(String language) {
		coreProperty.setLanguage(language);
	}

	/**
	 * Get LastModifiedBy property of this document.
	 * 
	 * @return lastModifiedBy
	 */
	public String getLastModifiedBy() {
		return coreProperty.getLastModifiedBy();
	}

	/**
	 * Set LastModifiedBy property of this document.
	 * 
	 */
	public void setLastModifiedBy(String lastModifiedBy) {
		coreProperty.setLastModifiedBy(lastModifiedBy);
	}

	/**
	 * Get LastPrinted property of this document.
	 * 
	 * @return date
	 */
	public Date getLastPrinted() {
		return coreProperty.getLastPrinted();
	}

	/**
	 * Set LastPrinted property of this document.
	 * 
	 */
	public void setLastPrinted(Date date) {
		coreProperty.setLastPrinted(date);
	}

	/**
	 * Get Modified property of this document.
	 * 
	 * @return date
	 */
	public Date getModified() {
		return coreProperty.getModified();
	}

	/**
	 * Set Modified property of this document.
	 * 
	 */
	public void setModified(Date date) {
		coreProperty.setModified(date);
	}

	/**
	 * Get Revision property of this document.
	 * 
	 * @return revision
	 */
	public String getRevision() {
		return coreProperty.getRevision();
	}

	/**
	 * Set Revision property of this document.
	 * 
	 */
	public void setRevision(String revision) {
		coreProperty.setRevision(revision);
	}

	/**
	 * Get Subject property of this document.
	 * 
	 * @return subject
	 */
	public String getSubject() {
		return coreProperty.getSubject();
	}

	/**
	 * Set Subject property of this document.
	 * 
	 */
	public void setSubject(String subject) {
		coreProperty.setSubject(subject);
	}

	/**
	 * Get Title property of this document.
	 * 
	 * @return title
	 */
	public String getTitle() {
		return coreProperty.getTitle();
	}

	/**
	 * Set Title property of this document.
	 * 
	 */
	public void setTitle(String title) {
		coreProperty.setTitle(title);
	}

	/**
	 * Get Version property of this document.
	 * 
	 * @return version
	 */
	public String getVersion() {
		return coreProperty.getVersion();
	}

	/**
	 * Set Version property of this document.
	 * 
	 */
	public void setVersion(String version) {
		coreProperty.setVersion(version);
	}

	/**
	 * Get Application property of this document.
	 * 
	 * @return application
	 */
	public String getApplicationName() {
		// applicationProperty is set in the constructor and only replaced on open, so these
		// delegates never see null from this class.
		return applicationProperty.getApplicationName();
	}

	/**
	 * Set Application property of this document.
	 * 
	 */
	public void setApplicationName(String application) {
		applicationProperty.setApplicationName(application);
	}

	/**
	 * Get AppVersion property of this document.
	 * 
	 * @return appVersion
	 */
	public String getApplicationVersion() {
		return applicationProperty.getApplicationVersion();
	}

	/**
	 * Set AppVersion property of this document.
	 * 
	 */
	public void setApplicationVersion(String appVersion) {
		applicationProperty.setApplicationVersion(appVersion);
	}

	/**
	 * Get Characters property of this document.
	 * 
	 * @return characters
	 */
	public int getCharacterCount() {
		return applicationProperty.getCharacterCount();
	}

	/**
	 * Set Characters property of this document.
	 * 
	 */
	public void setCharacterCount(int characters) {
		applicationProperty.setCharacterCount(characters);
	}

	/**
	 * Get CharactersWithSpaces property of this document.
	 * 
	 * @return lastCharacterCount
	 */
	public int getLastCharacterCount() {
		return applicationProperty.getLastCharacterCount();
	}

	/**
	 * Set CharactersWithSpaces property of this document.
	 * 
	 */
	public void setLastCharacterCount(int lastCharacterCount) {
		applicationProperty.setLastCharacterCount(lastCharacterCount);
	}

	/**
	 * Get Company property of this document.
	 * 
	 * @return company
	 */
	public String getCompany() {
		return applicationProperty.getCompany();
	}

	/**
	 * Set Company property of this document.
	 * 
	 */
	public void setCompany(String company) {
		applicationProperty.setCompany(company);
	}

	/**
	 * Get DigSig property of this document.
	 * 
	 * @return digitalSignature
	 */
	public String getDigitalSignature() {
		return applicationProperty.getDigitalSignature();
	}

	/**
	 * Set DigSig property of this document.
	 * 
	 */
	public void setDigitalSignature(String digitalSignature) {
		applicationProperty.setDigitalSignature(digitalSignature);
	}

	/**
	 * Get DocSecurity property of this document.
	 * 
	 * @return documentSecurity
	 */
	public int getDocumentSecurity() {
		return applicationProperty.getDocumentSecurity();
	}

	/**
	 * Set DocSecurity property of this document.
	 * 
	 */
	public void setDocumentSecurity(int documentSecurity) {
		applicationProperty.setDocumentSecurity(documentSecurity);
	}

	/**
	 * Get HeadingPairs property of this document.
	 * 
	 * @return headingPairs
	 */
	public String getHeadingPairs() {
		return applicationProperty.getHeadingPairs();
	}

	/**
	 * Set HeadingPairs property of this document.
	 * 
	 */
	public void setHeadingPairs(String headingPairs) {
		applicationProperty.setHeadingPairs(headingPairs);
	}

	/**
	 * Get HiddenSlides property of this document.
	 * 
	 * @return hiddenSlideCount
	 */
	public String getHiddenSlideCount() {
		return applicationProperty.getHiddenSlideCount();
	}

	/**
	 * Set HiddenSlides property of this document.
	 * 
	 */
	public void setHiddenSlideCount(String hiddenSlideCount) {
		applicationProperty.setHiddenSlideCount(hiddenSlideCount);
	}

	/**
	 * Get HyperlinkList property of this document.
	 * 
	 * @return hyperlinkList
	 */
	public String getHyperlinkList() {
		return applicationProperty.getHyperlinkList();
	}

	/**
	 * Set HyperlinkList property of this document.
	 * 
	 */
	public void setHyperlinkList(String hyperlinkList) {
		applicationProperty.setHyperlinkList(hyperlinkList);
	}

	/**
	 * Get HyperlinkBase property of this document.
	 * 
	 * @return relativeHyperlinkBase
	 */
	public String getRelativeHyperlinkBase() {
		return applicationProperty.getRelativeHyperlinkBase();
	}

	/**
	 * Set HyperlinkBase property of this document.
	 * 
	 */
	public void setRelativeHyperlinkBase(String relativeHyperlinkBase) {
		applicationProperty.setRelativeHyperlinkBase(relativeHyperlinkBase);
	}

	/**
	 * Get HyperlinksChanged property of this document.
	 * 
	 * @return isHyperlinksChanged
	 */
	public boolean hasHyperlinksChanged() {
		return applicationProperty.hasHyperlinksChanged();
	}

	/**
	 * Set HyperlinksChanged property of this document.
	 * 
	 */
	public void setHyperlinksChanged(boolean hyperlinksChanged) {
		applicationProperty.setHyperlinksChanged(hyperlinksChanged);
	}

	/**
	 * Get Lines property of this document.
	 * 
	 * @return lineCount
	 */
	public int getLineCount() {
		return applicationProperty.getLineCount();
	}

	/**
	 * Set Lines property of this document.
	 * 
	 */
	public void setLineCount(int lineCount) {
		applicationProperty.setLineCount(lineCount);
	}

	/**
	 * Get LinksUpToDate property of this document.
	 * 
	 * @return isLinksUpToDate
	 */
	public boolean hasLinksUpToDate() {
		return applicationProperty.hasLinksUpToDate();
	}

	/**
	 * Set LinksUpToDate property of this document.
	 * 
	 */
	public void setLinksUpToDate(boolean linksUpToDate) {
		applicationProperty.setLinksUpToDate(linksUpToDate);
	}

	/**
	 * Get Manager property of this document.
	 * 
	 * @return manager
	 */
	public String getManager() {
		return applicationProperty.getManager();
	}

	/**
	 * Set Manager property of this document.
	 * 
	 */
	public void setManager(String manager) {
		applicationProperty.setManager(manager);
	}

	/**
	 * Get MMClips property of this document.
	 * 
	 * @return multimediaClipCount
	 */
	public int getMultimediaClipCount() {
		return applicationProperty.getMultimediaClipCount();
	}

	/**
	 * Set MMClips property of this document.
	 * 
	 */
	public void setMultimediaClipCount(int multimediaClipCount) {
		applicationProperty.setMultimediaClipCount(multimediaClipCount);
	}

	/**
	 * Get Notes property of this document.
	 * 
	 * @return noteCount
	 */
	public int getNoteCount() {
		return applicationProperty.getNoteCount();
	}

	/**
	 * Set Notes property of this document.
	 * 
	 */
	public void setNoteCount(int noteCount) {
		applicationProperty.setNoteCount(noteCount);
	}

	/**
	 * Get Pages property of this document.
	 * 
	 * @return pageCount
	 */
	public int getPageCount() {
		return applicationProperty.getPageCount();
	}

	/**
	 * Set Pages property of this document.
	 * 
	 */
	public void setPageCount(int pageCount) {
		applicationProperty.setPageCount(pageCount);
	}

	/**
	 * Get Paragraphs property of this document.
	 * 
	 * @return paragraphCount
	 */
	public int getParagraphCount() {
		return applicationProperty.getParagraphCount();
	}

	/**
	 * Set Paragraphs property of this document.
	 * 
	 */
	public void setParagraphCount(int paragraphCount) {
		applicationProperty.setParagraphCount(paragraphCount);
	}

	/**
	 * Get PresentationFormat property of this document.
	 * 
	 * @return presentationFormat
	 */
	public String getPresentationFormat() {
		return applicationProperty.getPresentationFormat();
	}

	/**
	 * Set PresentationFormat property of this document.
	 * 
	 */
	public void setPresentationFormat(String presentationFormat) {
		applicationProperty.setPresentationFormat(presentationFormat);
	}

	/**
	 * Get ScaleCrop property of this document.
	 * 
	 * @return hasEnableScaling
	 */
	public boolean hasEnableScaling() {
		return applicationProperty.hasEnableScaling();
	}

	/**
	 * Set ScaleCrop property of this document.
	 * 
	 */
	public void setEnableScaling(boolean enableScaling) {
		applicationProperty.setEnableScaling(enableScaling);
	}

	/**
	 * Get SharedDoc property of this document.
	 * 
	 * @return isSharedDocument
	 */
	public boolean isSharedDocument() {
		return applicationProperty.isSharedDocument();
	}

	/**
	 * Set SharedDoc property of this document.
	 * 
	 */
	public void setSharedDocument(boolean sharedDocument) {
		applicationProperty.setSharedDocument(sharedDocument);
	}

	/**
	 * Get Template property of this document.
	 * 
	 * @return templateName
	 */
	public String getTemplateName() {
		return applicationProperty.getTemplateName();
	}

	/**
	 * Set Template property of this document.
	 * 
	 */
	public void setTemplateName(String templateName) {
		applicationProperty.setTemplateName(templateName);
	}

	/**
	 * Get TitleOfParts property of this document.
	 * 
	 * @return partTitles
	 */
	public String getPartTitles() {
		return applicationProperty.getPartTitles();
	}

	/**
	 * Set TitleOfParts property of this document.
	 * 
	 */
	public void setPartTitles(String partTitles) {
		applicationProperty.setPartTitles(partTitles);
	}

	/**
	 * Get TotalTime property of this document.
	 * 
	 * @return totalTime
	 */
	public long getTotalTime() {
		return applicationProperty.getTotalTime();
	}

	/**
	 * Set TotalTime property of this document.
	 * 
	 */
	public void setTotalTime(long totalTime) {
		applicationProperty.setTotalTime(totalTime);
	}

	/**
	 * Get Words property of this document.
	 * 
	 * @return wordCount
	 */
	public int getWordCount() {
		return applicationProperty.getWordCount();
	}

	/**
	 * Set Words property of this document.
	 * 
	 */
	public void setWordCount(int wordCount) {
		applicationProperty.setWordCount(wordCount);
	}

	/**
	 * Get Custom properties of this document.
	 * 
	 * @return properties
	 */
	public List<CustomProperty> getCustomProperties() {
		// The custom properties come from the object built in the constructor or replaced on open.
		return customProperties.getCustomProperties();
	}

	/**
	 * Get the VBA macro of this document.
	 * 
	 * @return binary data
	 */
	public byte[] getMacro() {
		// The array is returned as stored, not copied, and it is null unless assigned.
		return macro;
	}

	/**
	 * Set the VBA macro of this document.
	 * 
	 */
	public void setMacro(byte[] macro) {
		// This keeps the caller's array by reference, so later changes to it show up here.
		this.macro = macro;
	}

	public String getMainDocumentFolderName() {
		// This is an empty string until a subclass sets it.
		return mainDocumentFolderName;
	}
}
