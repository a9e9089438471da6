/*
 * Builds a Tour object from a DOM node that holds a work order, together with its counters and
 * reports, and writes pictures embedded in the reports to the app's external pictures folder.
 * getTourFromNode walks the node's children once, in document order. It fills the tour directly,
 * creates one Counter per ASSETSPEC and one Report per SR, and inside each SR gathers elements,
 * life cards and picture links. saveToFile and pathOf serve only the picture branch: they turn
 * embedded text into a file and hand its path to the report. Because values are read in document
 * order, some results depend on earlier siblings, such as the tour code used in picture file
 * names.
 */
package com.pribedor.placeapp.controls.ws.tournee;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.pribedor.placeapp.controls.ws.BaseWSControlImpl;
import com.pribedor.placeapp.objects.tournee.CardLife;
import com.pribedor.placeapp.objects.tournee.Counter;
import com.pribedor.placeapp.objects.tournee.Element;
import com.pribedor.placeapp.objects.tournee.Report;
import com.pribedor.placeapp.objects.tournee.Tour;
import com.pribedor.placeapp.utils.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static helpers and no fields, so separate calls share nothing but the Inventory
 * folder on storage.
 */
public class XMLParserUtils {


    /**
     * Returns the written file, or null when any IOException occurs, including the name check
     * below; the caller stores that null as the picture path.
     */
    private static File saveToFile(final Context context, String textContent, String tourCode, String reportCode, String imageName) {
        FileOutputStream output = null;
        File fileImage = null;
        try {
            // The target folder is the "Inventory" subfolder of the app-specific external Pictures
            // directory.
            String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            File f = new File(path, "Inventory");
            // The result of mkdirs is not checked; if the folder is missing, opening the stream
            // throws IOException and the method returns null.
            f.mkdirs();
            // Only the part after the last slash is kept, so "a/b/photo.jpg" becomes "photo.jpg".
            if (imageName.contains("/"))
                imageName = imageName.substring(imageName.lastIndexOf("/") + 1);
            // Example: tour code "T1", report code "R9" and that image give "T1_R9_photo.jpg"; a
            // null code appears as "null" through string concatenation.
            String fileName = tourCode + "_" + reportCode + "_" + imageName;
            fileImage = new File(f, fileName);
            // Canonical forms resolve ".." segments and links, so the write goes ahead only when
            // the resolved file sits directly in the Inventory folder; any other name ends in null
            // without writing.
            if (!f.getCanonicalFile().equals(fileImage.getCanonicalFile().getParentFile()))
                throw new IOException("Invalid file name: " + fileName);
            output = new FileOutputStream(fileImage);
            // The whole decoded byte array is written in one call, and FileOutputStream truncates
            // a file that already exists under the same name.
            output.write(Base64.decode(textContent));
        } catch (IOException e) {
            e.printStackTrace();
            // Resetting to null means that a partly written file looks the same to the caller as
            // no file at all.
            fileImage = null;
        } finally {
            // A failure while closing is ignored, and the file is still returned.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {

                }
            }
        }
        return fileImage;
    }

    /**
     * Lets a failed save become a null picture path instead of throwing.
     */
    private static String pathOf(File file) {
        return file == null ? null : file.getPath();
    }

    /**
     * Only the direct children of n, and the named nested children below them, are inspected;
     * unknown names and whitespace text nodes fall through every branch. Nothing is caught here
     * except inside the element lookup, so non-numeric measure text makes Float.parseFloat throw
     * NumberFormatException out of this method.
     */
    public static Tour getTourFromNode(Context context, Node n) {
        // Both lists are filled during the walk and attached to the tour only after every child
        // has been read.
        ArrayList<Counter> listCounters = new ArrayList<Counter>();
        ArrayList<Report> listReports = new ArrayList<Report>();
        Tour tour = new Tour();
        NodeList ns1 = n.getChildNodes();
        for (int i1 = 0; i1 < ns1.getLength(); i1++) {
            Node n1 = ns1.item(i1);
            // Each setter overwrites, so if a simple field repeats, its last occurrence wins;
            // ACTSTART, SCHEDSTART and ACTFINISH are matched by an empty branch and so contribute
            // nothing.
            if (n1.getNodeName().equals("DESCRIPTION"))
                tour.setDescription(n1.getTextContent());
            else if (n1.getNodeName().equals("SITEID"))
                tour.setSiteId(n1.getTextContent());
            else if (n1.getNodeName().equals("WONUM"))
                tour.setCode(n1.getTextContent());
            else if (n1.getNodeName().equals("WOCLASS"))
                tour.setWoclass(n1.getTextContent());
            else if (n1.getNodeName().equals("ACTSTART") || n1.getNodeName().equals("SCHEDSTART")
                    || n1.getNodeName().equals("ACTFINISH")) {
            } else if (n1.getNodeName().equals("MULTIASSETLOCCI")) {
                NodeList ns2 = n1.getChildNodes();
                for (int i2 = 0; i2 < ns2.getLength(); i2++) {
                    Node n2 = ns2.item(i2);
                    if (n2.getNodeName().equals("STARTMEASURE")) {
                        // Empty text is skipped rather than parsed, which leaves any earlier value
                        // untouched.
                        if (!TextUtils.isEmpty(n2.getTextContent()))
                            tour.setBeginPK(Float.parseFloat(n2.getTextContent()));
                    } else if (n2.getNodeName().equals("ENDMEASURE")) {
                        if (!TextUtils.isEmpty(n2.getTextContent()))
                            tour.setEndPK(Float.parseFloat(n2.getTextContent()));
                    }
                }
            } else if (n1.getNodeName().equals("ASSET")) {
                NodeList ns2 = n1.getChildNodes();
                for (int i2 = 0; i2 < ns2.getLength(); i2++) {
                    Node n2 = ns2.item(i2);
                    if (n2.getNodeName().equals("PARENT"))
                        tour.setLineCode(n2.getTextContent());
                    else if (n2.getNodeName().equals("DESCRIPTION"))
                        tour.setWayDescription(n2.getTextContent());
                    else if (n2.getNodeName().equals("EQ1"))
                        tour.setLineDescription(n2.getTextContent());
                    else if (n2.getNodeName().equals("ASSETNUM"))
                        tour.setWayCode(n2.getTextContent());
                }
            } else if (n1.getNodeName().equals("ASSETSPEC")) {
                // A new Counter is built for each ASSETSPEC and added even when none of its fields
                // are present.
                Counter counters = new Counter();
                NodeList ns2 = n1.getChildNodes();
                for (int i2 = 0; i2 < ns2.getLength(); i2++) {
                    Node n2 = ns2.item(i2);
                    if (n2.getNodeName().equals("ASSETATTRID"))
                        counters.setCounterCode(n2.getTextContent());
                    else if (n2.getNodeName().equals("ALNVALUE")) {
                        if (!n2.getTextContent().equals(""))
                            counters.setValue(n2.getTextContent());
                    } else if (n2.getNodeName().equals("STARTMEASURE")) {
                        if (!TextUtils.isEmpty(n2.getTextContent()))
                            counters.setBeginPK(Float.parseFloat(n2.getTextContent()));
                    } else if (n2.getNodeName().equals("ENDMEASURE")) {
                        if (!TextUtils.isEmpty(n2.getTextContent()))
                            counters.setEndPK(Float.parseFloat(n2.getTextContent()));
                    } else if (n2.getNodeName().equals("CHANGEDATE")) {
                        // A non-empty CHANGEDATE is converted to a long by
                        // BaseWSControlImpl.getSOAPDateLong before it is stored.
                        if (!TextUtils.isEmpty(n2.getTextContent()))
                            counters.setDate(BaseWSControlImpl.getSOAPDateLong(n2.getTextContent()));
                    }
                }
                listCounters.add(counters);
            } else if (n1.getNodeName().equals("SR")) {
                // Reset for each SR; it decides which MULTIASSETLOCCI block supplies the report's
                // measures, Y offsets and multi id.
                boolean isFoundMULTIASSETLOCCI = false;
                Report report = new Report();
                NodeList SR = n1.getChildNodes();
                List<Element> listElements = new ArrayList<Element>();
                List<CardLife> listCardLifes = new ArrayList<CardLife>();
                // Holds one entry per MULTIASSETLOCCI, keyed by asset number and location, which
                // later MOP_VIEWLOCAL blocks of the same SR look up.
                ArrayList<Pair<Pair<String, String>, ElementTempData>> listElementPair = new ArrayList<Pair<Pair<String, String>, ElementTempData>>();
                for (int i2 = 0; i2 < SR.getLength(); i2++) {
                    Node n2 = SR.item(i2);
                    if (n2.getNodeName().equals("TICKETID"))
                        report.setReportCode(n2.getTextContent());
                    else if (n2.getNodeName().equals("DESCRIPTION"))
                        report.setDescription(n2.getTextContent());
                    else if (n2.getNodeName().equals("DESCRIPTION_LONGDESCRIPTION"))
                        report.setLongDescription(n2.getTextContent());
                    else if (n2.getNodeName().equals("MOP_SECTEUR"))
                        report.setDomainCode(n2.getTextContent());
                    else if (n2.getNodeName().equals("ASSETNUM")) {
                        // This is the SR's own ASSETNUM; the ASSETNUM inside a MULTIASSETLOCCI
                        // only forms a lookup key and never reaches the report.
                        report.setWayCode(n2.getTextContent());
                    } else if (n2.getNodeName().equals("REPORTEDBYID"))
                        report.setCreateCode(n2.getTextContent());
                    else if (n2.getNodeName().equals("OWNERGROUP"))
                        report.setReceptionCode(n2.getTextContent());
                    else if (n2.getNodeName().equals("MOP_TYPEDEFAUT"))
                        report.setUrgentCode(n2.getTextContent());
                    else if (n2.getNodeName().equals("ORIGRECORDID"))
                        report.setOrigRecordId(n2.getTextContent());
                    else if (n2.getNodeName().equals("ORIGRECSITEID"))
                        report.setOrigSiteId(n2.getTextContent());
                    else if (n2.getNodeName().equals("ORIGRECORDCLASS"))
                        report.setWoclass(n2.getTextContent());
                    else if (n2.getNodeName().equals("REPORTDATE")) {
                        // An empty REPORTDATE is skipped, so the report keeps its earlier date.
                        if (!TextUtils.isEmpty(n2.getTextContent()))
                            report.setReportDate(BaseWSControlImpl.getSOAPDateLong(n2.getTextContent()));
                    } else if (n2.getNodeName().equals("ASSET")) {
                        NodeList ASSETNode = n2.getChildNodes();
                        for (int a1 = 0; a1 < ASSETNode.getLength(); a1++) {
                            Node aN2 = ASSETNode.item(a1);
                            if (aN2.getNodeName().equals("PARENT"))
                                report.setLineCode(aN2.getTextContent());
                        }
                    } else if (n2.getNodeName().equals("MULTIASSETLOCCI")) {
                        // Either key part stays null when its block has no ASSETNUM or LOCATION.
                        String assetLCI = null;
                        String locationLCI = null;
                        ElementTempData elementTempData = new ElementTempData();
                        boolean isPrimary = false;
                        NodeList MULTIASSETLOCCINodeList = n2.getChildNodes();
                        for (int ml = 0; ml < MULTIASSETLOCCINodeList.getLength(); ml++) {
                            Node mliNode = MULTIASSETLOCCINodeList.item(ml);
                            // Until a primary block has been read, each block overwrites the
                            // report fields it contains. Example: blocks A (ISPRIMARY 0,
                            // STARTMEASURE 3), B (ISPRIMARY 1, STARTMEASURE 5) and C (STARTMEASURE
                            // 8) leave begin PK at 5. A sets 3, B overwrites it with 5 and sets
                            // the flag, and C is no longer read for report fields.
                            if (!isFoundMULTIASSETLOCCI) {
                                if (mliNode.getNodeName().equals("STARTMEASURE")) {
                                    if (!mliNode.getTextContent().equals(""))
                                        report.setBeginPK(Float.parseFloat(mliNode.getTextContent()));
                                } else if (mliNode.getNodeName().equals("STARTYOFFSETREF")) {
                                    if (!mliNode.getTextContent().equals(""))
                                        report.setBeginY(mliNode.getTextContent());
                                } else if (mliNode.getNodeName().equals("ENDMEASURE")) {
                                    if (!mliNode.getTextContent().equals(""))
                                        report.setEndPK(Float.parseFloat(mliNode.getTextContent()));
                                } else if (mliNode.getNodeName().equals("ENDYOFFSETREF")) {
                                    if (!mliNode.getTextContent().equals(""))
                                        report.setEndY(mliNode.getTextContent());
                                } else if (mliNode.getNodeName().equals("MULTIID"))
                                    report.setMultiId(mliNode.getTextContent());
                                else if (mliNode.getNodeName().equals("ISPRIMARY")) {
                                    if (mliNode.getTextContent().equals("1"))
                                        isPrimary = true;
                                }
                            }
                            // Asset number and location are read from every block regardless of
                            // the flag, so each block gets its own key.
                            if (mliNode.getNodeName().equals("ASSETNUM"))
                                assetLCI = mliNode.getTextContent();
                            if (mliNode.getNodeName().equals("LOCATION"))
                                locationLCI = mliNode.getTextContent();
                            // The MOP_ELEMENT code and the nested asset's serial number and
                            // manufacturer are kept for the view that matches this key.
                            if (mliNode.getNodeName().equals("MOP_ELEMENT"))
                                elementTempData.setCode(mliNode.getTextContent());
                            else if (mliNode.getNodeName().equals("ASSET")) {
                                NodeList assetNodeList = mliNode.getChildNodes();
                                for (int as = 0; as < assetNodeList.getLength(); as++) {
                                    Node assetNode = assetNodeList.item(as);
                                    if (assetNode.getNodeName().equals("SERIALNUM"))
                                        elementTempData.setSerialNumber(assetNode.getTextContent());
                                    else if (assetNode.getNodeName().equals("MANUFACTURER"))
                                        elementTempData.setConstructor(assetNode.getTextContent());
                                }
                            }
                        }
                        Pair<String, String> keyValue = new Pair<String, String>(assetLCI, locationLCI);
                        Pair<Pair<String, String>, ElementTempData> finalPair = new Pair<Pair<String, String>, ElementTempData>(keyValue, elementTempData);
                        // The pair is added even when both key parts are null.
                        listElementPair.add(finalPair);
                        // A primary block sets the flag, and later blocks, whose ISPRIMARY is no
                        // longer read, can never clear it.
                        isFoundMULTIASSETLOCCI = isFoundMULTIASSETLOCCI || isPrimary;
                    } else if (n2.getNodeName().equals("DOCLINKS")) {
                        NodeList children = n2.getChildNodes();

                        for (int p = 0; p < children.getLength(); p++) {
                            // Recomputed for every child, so the target switches to picture 2 only
                            // once a DOCUMENTDATA has stored a non-empty path for picture 1.
                            boolean isPicture1 = TextUtils.isEmpty(report.getPicture1Path());
                            Node child = children.item(p);
                            // Example: the sequence DESCRIPTION, DOCUMENTDATA, DESCRIPTION,
                            // DOCUMENTDATA fills name 1, path 1, name 2 and path 2. If the first
                            // save returns null, picture 1's path stays empty, so the next pair
                            // targets picture 1 again.
                            if (child.getNodeName().equals("DESCRIPTION")) {
                                if (isPicture1) {
                                    report.setPicture1Name(child.getTextContent());
                                } else {
                                    report.setPicture2Name(child.getTextContent());
                                }

                            } else if (child.getNodeName().equals("DOCUMENTDATA")) {
                                if (isPicture1) {
                                    // The save uses the name set by an earlier DESCRIPTION and the
                                    // tour code at this moment, so WONUM has to come before SR for
                                    // the code to appear in the file name.
                                    report.setPicture1Path(pathOf(XMLParserUtils.saveToFile(context, child.getTextContent(), tour.getCode(), report.getReportCode(), report.getPicture1Name())));
                                } else
                                    report.setPicture2Path(pathOf(XMLParserUtils.saveToFile(context, child.getTextContent(), tour.getCode(), report.getReportCode(), report.getPicture2Name())));
                            }
                        }
                    } else if (n2.getNodeName().equals("MOP_VIEWLOCAL")) {
                        NodeList ns3 = n2.getChildNodes();
                        // One Element is made per MOP_VIEWLOCAL and added even when no key matches
                        // it.
                        Element element = new Element();
                        String assetVL = null;
                        String locationVL = null;
                        for (int i3 = 0; i3 < ns3.getLength(); i3++) {
                            Node n3 = ns3.item(i3);
                            if (n3.getNodeName().equals("ASSETNUM"))
                                assetVL = n3.getTextContent();
                            else if (n3.getNodeName().equals("LOCATION"))
                                locationVL = n3.getTextContent();
                            else if (n3.getNodeName().equals("PKDEBUT")) {
                                if (!TextUtils.isEmpty(n3.getTextContent()))
                                    element.setBeginPK(Float.parseFloat(n3.getTextContent()));
                            } else if (n3.getNodeName().equals("PKFIN")) {
                                if (!TextUtils.isEmpty(n3.getTextContent()))
                                    element.setEndPK(Float.parseFloat(n3.getTextContent()));
                            } else if (n3.getNodeName().equals("N1"))
                                element.setCodeN1(n3.getTextContent());
                            else if (n3.getNodeName().equals("N1_DESCRIPTION"))
                                element.setDescriptionN1(n3.getTextContent());
                            else if (n3.getNodeName().equals("N2"))
                                element.setCodeN2(n3.getTextContent());
                            else if (n3.getNodeName().equals("N2_DESCRIPTION"))
                                element.setDescriptionN2(n3.getTextContent());
                            else if (n3.getNodeName().equals("N3"))
                                element.setCodeN3(n3.getTextContent());
                            else if (n3.getNodeName().equals("N3_DESCRIPTION"))
                                element.setDescriptionN3(n3.getTextContent());
                            else if (n3.getNodeName().equals("N4"))
                                element.setCodeN4(n3.getTextContent());
                            else if (n3.getNodeName().equals("N4_DESCRIPTION"))
                                element.setDescriptionN4(n3.getTextContent());
                            else if (n3.getNodeName().equals("VOIE"))
                                element.setVoiceCode(n3.getTextContent());
                        }
                        // Only pairs from MULTIASSETLOCCI blocks that came earlier in the same SR
                        // are searched, so a view placed before its block gets no parent code,
                        // serial number or manufacturer. The first pair whose asset number and
                        // location both equal the view's is used, and break ends the search there.
                        Iterator<Pair<Pair<String, String>, ElementTempData>> elementIterator = listElementPair.iterator();
                        while (elementIterator.hasNext()) {
                            try {
                                Pair<Pair<String, String>, ElementTempData> iterator = elementIterator.next();
                                // equals is called on the pair's stored values, so a pair whose
                                // asset number is null throws; so does a pair whose location is
                                // null, once its asset number has matched.
                                if (iterator.first.first.equals(assetVL) && iterator.first.second.equals(locationVL)) {
                                    element.setParentCode(iterator.second.getCode());
                                    element.setSerialNumber(iterator.second.getSerialNumber());
                                    element.setManufacture(iterator.second.getConstructor());
                                    break;
                                }
                            } catch (NullPointerException e) {
                                // pairs without asset number or location are skipped
                            }
                        }
                        listElements.add(element);

                    } else if (n2.getNodeName().equals("WORKLOG")) {
                        NodeList cardLifes = n2.getChildNodes();
                        // One CardLife is made per WORKLOG, and an empty CREATEDATE leaves its
                        // date unset.
                        CardLife cardLife = new CardLife();
                        for (int c = 0; c < cardLifes.getLength(); c++) {
                            Node child = cardLifes.item(c);
                            if (child.getNodeName().equals("WORKLOGID"))
                                cardLife.setLifeCode(child.getTextContent());
                            else if (child.getNodeName().equals("DESCRIPTION"))
                                cardLife.setDescription(child.getTextContent());
                            else if (child.getNodeName().equals("DESCRIPTION_LONGDESCRIPTION"))
                                cardLife.setLongDescription(child.getTextContent());
                            else if (child.getNodeName().equals("CREATEDATE")) {
                                if (!child.getTextContent().equals(""))
                                    cardLife.setDate(BaseWSControlImpl.getSOAPDateLong(child.getTextContent()));
                            }
                        }
                        listCardLifes.add(cardLife);
                    }
                }
                report.setElements(listElements);
                report.setCardLifes(listCardLifes);
                // The tour code is read here at the end of this SR, so it has the same dependence
                // on WONUM coming first.
                report.setTourCode(tour.getCode());
                listReports.add(report);
            }
        }
        // The lists are attached even when they are empty, so a tour with no ASSETSPEC or SR still
        // gets lists set.
        tour.setCounters(listCounters);
        tour.setReports(listReports);
        return tour;
    }
}
