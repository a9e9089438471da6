/*
 * Builds a one-slide presentation in memory, saves it to a temporary .pptx and checks the saved
 * file in two ways: by unzipping it and searching its XML parts for expected fragments, and by
 * reading it back with Presentation.open. save is the shared builder. tree and data supply the
 * group shape and slide data that the master, the layout and the slide each need, and text
 * supplies the title shape. The hidden flag lets one test compare a slide marked not to show with
 * a shown one. A separate test checks that a cloned CommonSlideData takes a background change
 * without altering the original.
 */
package com.syterel.office.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syterel.office.Unit;
import com.syterel.office.UnitType;
import com.syterel.office.drawing.Extents;
import com.syterel.office.drawing.Offset;
import com.syterel.office.drawing.TextParagraph;
import com.syterel.office.drawing.TextRun;
import com.syterel.office.drawing.Transform2D;
import com.syterel.office.drawing.TransformGroup2D;
import com.syterel.office.presentation.drawing.GroupShape;
import com.syterel.office.presentation.drawing.Picture;
import com.syterel.office.presentation.drawing.Placeholder;
import com.syterel.office.presentation.drawing.PlaceholderType;
import com.syterel.office.presentation.drawing.Shape;
import com.syterel.office.presentation.drawing.ShapeTextBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Saves a presentation built as ExportFilePPTActivity builds one and reads the file back. */
@RunWith(RobolectricTestRunner.class)
public class PresentationSaveTest {

    /**
     * Each shape tree gets ID "0" and an empty TransformGroup2D, so the master, the layout and the
     * slide each get their own tree object rather than a shared one.
     */
    private static GroupShape tree(String name) {
        GroupShape tree = new GroupShape();
        tree.setID("0");
        tree.setName(name);
        tree.getShapeProperties().setTransformGroup2D(new TransformGroup2D());
        return tree;
    }

    private static CommonSlideData data(GroupShape tree) {
        CommonSlideData data = new CommonSlideData();
        data.setShapeTree(tree);
        return data;
    }

    /**
     * The title is a centered-title placeholder holding one paragraph with one 13-point run,
     * placed at offset 300000 by 150000 with extents 8844000 by 100000, all in English metric
     * units.
     */
    private static Shape text(String content) {
        TextParagraph paragraph = new TextParagraph();
        TextRun run = new TextRun(content);
        run.setFontSize(13);
        paragraph.getContent().add(run);
        ShapeTextBody body = new ShapeTextBody();
        body.getParagraphs().add(paragraph);
        Shape shape = new Shape();
        shape.setID("1");
        shape.setName("Title 1");
        shape.setPlaceholder(new Placeholder(PlaceholderType.CENTERED_TITLE));
        shape.setTextBody(body);
        shape.getShapeProperties().setTransform2D(new Transform2D());
        shape.getShapeProperties().getTransform2D().setOffset(new Offset(new Unit(300000, UnitType.ENGLISH_METRIC_UNIT), new Unit(150000, UnitType.ENGLISH_METRIC_UNIT)));
        shape.getShapeProperties().getTransform2D().setExtents(new Extents(new Unit(8844000, UnitType.ENGLISH_METRIC_UNIT), new Unit(100000, UnitType.ENGLISH_METRIC_UNIT)));
        return shape;
    }

    /**
     * The hidden flag only clears the slide's show flag, so the two files saved in the hidden test
     * differ in that one respect; each call writes a fresh temp file.
     */
    private static File save(boolean hidden) throws Exception {
        Presentation presentation = new Presentation();
        SlideLayout layout = new SlideLayout();
        layout.setCommonSlideData(data(tree("layout")));
        SlideMaster master = new SlideMaster();
        master.setCommonSlideData(data(tree("layout")));
        master.getLayouts().add(layout);
        master.setTextStyles(new SlideMasterTextStyles());
        master.getTextStyles().setTitleStyle(new SlideMasterTitleTextStyle());
        // The test below expects this 44 to be written as sz="4400" in the master part.
        master.getTextStyles().getTitleStyle().getListLevel1TextStyle().getDefaultTextRunProperties().setFontSize(44);
        presentation.getSlideMasters().add(master);
        presentation.setSlideSize(new SlideSize(9144000, 6835500, SlideSizeType.CUSTOM));
        // The notes size takes the two slide dimensions in swapped order.
        presentation.setNotesSlideSize(new NotesSlideSize(6835500, 9144000));

        GroupShape tree = tree("ShapeTree0");
        tree.getElements().add(text("Visit & report"));
        // The picture bytes come from the application's assets; the part assertions expect them
        // saved as ppt/media/image1.png and embedded through r:embed="rId1".
        Picture picture = new Picture("cb_on.png", RuntimeEnvironment.getApplication().getAssets().open("ppt/cb_on.png"));
        picture.setID("2");
        picture.setName("Image 2");
        tree.getElements().add(picture);
        // A picture whose file could not be read comes as null (generatePictureShape) and is left out.
        tree.getElements().add(null);
        Slide slide = new Slide();
        if (hidden) {
            slide.setShow(false);
        }
        slide.setCommonSlideData(data(tree));
        slide.setLayout(layout);
        presentation.getSlides().add(slide);

        File file = File.createTempFile("export", ".pptx");
        presentation.save(file.getAbsolutePath(), true);
        return file;
    }

    @Test
    public void savedFileHoldsTheSlideItsPartsAndItsText() throws Exception {
        // Maps every zip entry name to its bytes decoded as UTF-8; the PNG part is only checked
        // for presence, so its decoded text does not matter.
        Map<String, String> parts = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(save(false)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The read loop ends at the end of each entry, so the buffer collects one part at
                // a time.
                for (int n; (n = zip.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                parts.put(entry.getName(), bytes.toString("UTF-8"));
            }
        }
        String slide = parts.get("ppt/slides/slide1.xml");
        // The ampersand in the run text must come out escaped as &amp; inside a:t.
        assertTrue(slide.contains("<a:t>Visit &amp; report</a:t>"));
        assertTrue(slide.contains("<p:ph type=\"ctrTitle\"/>"));
        assertTrue(slide.contains("r:embed=\"rId1\""));
        assertTrue(parts.get("ppt/slides/_rels/slide1.xml.rels").contains("Target=\"../slideLayouts/slideLayout1.xml\""));
        assertTrue(parts.containsKey("ppt/media/image1.png"));
        assertTrue(parts.get("ppt/presentation.xml").contains("<p:sldSz cx=\"9144000\" cy=\"6835500\" type=\"custom\"/>"));
        assertTrue(parts.get("ppt/slideMasters/slideMaster1.xml").contains("<a:lvl1pPr><a:defRPr sz=\"4400\"/></a:lvl1pPr>"));
        assertTrue(parts.get("[Content_Types].xml").contains("PartName=\"/ppt/slides/slide1.xml\""));
        assertTrue(parts.containsKey("ppt/theme/theme1.xml") && parts.containsKey("_rels/.rels"));
    }

    @Test
    public void savedFileOpensAgainWithItsSlide() throws Exception {
        Presentation presentation = new Presentation();
        // Reading the file back must give exactly one slide; the picture and the null element sit
        // inside that slide's tree and must not add slides.
        presentation.open(save(false).getAbsolutePath());
        assertEquals(1, presentation.getSlides().size());
        assertTrue(presentation.getSlides().get(0).toString().contains("<a:t>Visit &amp; report</a:t>"));
    }

    /** A copied slide's background takes a change of its own; the original keeps its background as it was. */
    @Test
    public void copiedSlideBackgroundChangesAlone() {
        CommonSlideData data = data(tree("ShapeTree0"));
        data.setSlideBackground(new SlideBackground());
        // If the clone shared the background object with the original, setting shadeToTitle on the
        // copy would also show up in data's XML, and the last assertion would fail.
        CommonSlideData copy = data.clone();
        copy.getSlideBackground().setShadeToTitle(true);
        assertTrue(copy.toString().contains("shadeToTitle=\"1\""));
        assertFalse(data.toString().contains("shadeToTitle"));
    }

    @Test
    public void hiddenSlideOpensAgainHiddenAndAShownOneShown() throws Exception {
        Presentation hidden = new Presentation();
        hidden.open(save(true).getAbsolutePath());
        // The hidden slide's show flag has to survive both saving and reopening; the shown file
        // also reports master shapes as shown, although save never sets that flag.
        assertFalse(hidden.getSlides().get(0).isShow());
        Presentation shown = new Presentation();
        shown.open(save(false).getAbsolutePath());
        assertTrue(shown.getSlides().get(0).isShow());
        assertTrue(shown.getSlides().get(0).isShowMasterShapes());
    }
}
