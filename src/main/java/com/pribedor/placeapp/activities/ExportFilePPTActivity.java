/*
 * Builds a PowerPoint file from a filled-in form passed in the starting Intent, then opens it in a
 * viewer or hands it to a mail app. generatePPT runs on an AsyncTask. First, calculateHeight sizes
 * every slide so the tallest one fits. Then each add*Question method places shapes for one
 * question at the shared cursor fields currentPosX and currentPosY and returns its height, while
 * the row logic keeps the tallest height per row. The BT set heads every slide, the first set is
 * added to the first slide only, each PA set fills one slide, and the last set gets a final slide
 * of its own. After a successful save, mFile is kept, so later button presses reuse the file
 * instead of rebuilding it.
 */
package com.pribedor.placeapp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.syterel.office.Unit;
import com.syterel.office.UnitType;
import com.syterel.office.drawing.Extents;
import com.syterel.office.drawing.FillRectangle;
import com.syterel.office.drawing.Offset;
import com.syterel.office.drawing.PictureLocking;
import com.syterel.office.drawing.PresetGeometry;
import com.syterel.office.drawing.RgbHexColor;
import com.syterel.office.drawing.ShapeLocking;
import com.syterel.office.drawing.ShapeType;
import com.syterel.office.drawing.SolidFill;
import com.syterel.office.drawing.Stretch;
import com.syterel.office.drawing.TextAlignmentType;
import com.syterel.office.drawing.TextParagraph;
import com.syterel.office.drawing.TextRun;
import com.syterel.office.drawing.Transform2D;
import com.syterel.office.drawing.TransformGroup2D;
import com.syterel.office.presentation.CommonSlideData;
import com.syterel.office.presentation.NotesSlideSize;
import com.syterel.office.presentation.Presentation;
import com.syterel.office.presentation.Slide;
import com.syterel.office.presentation.SlideLayout;
import com.syterel.office.presentation.SlideMaster;
import com.syterel.office.presentation.SlideMasterTextStyles;
import com.syterel.office.presentation.SlideMasterTitleTextStyle;
import com.syterel.office.presentation.SlideSize;
import com.syterel.office.presentation.SlideSizeType;
import com.syterel.office.presentation.drawing.GroupShape;
import com.syterel.office.presentation.drawing.Picture;
import com.syterel.office.presentation.drawing.Placeholder;
import com.syterel.office.presentation.drawing.PlaceholderType;
import com.syterel.office.presentation.drawing.Shape;
import com.syterel.office.presentation.drawing.ShapeTextBody;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class is used for initialising Export File PPT Screen
 */
public class ExportFilePPTActivity extends BaseActivity implements View.OnClickListener {

    /**
     * IMAGE CONSTANTS
     */
    private final String ASSETS_FOLDER = "ppt";
    /**
     * Icon file names opened from ASSETS_FOLDER by getImageFromAssets. The checkbox pair is used
     * by addCBQuestion and the radio pair by addRBQuestion; the "on" icon is chosen when the
     * option's id matches an answer id.
     */
    private final String CHECKBOX_NAME = "cb_off.png";
    private final String CHECKBOX_CHECKED_NAME = "cb_on.png";
    private final String RADIO_BUTTON_NAME = "rb_off.png";
    private final String RADIO_BUTTON_CHECKED_NAME = "rb_on.png";

    /**
     * PPT OPTIONS
     */
    private final int PAGE_WIDTH = 9144000;
    /**
     * Minimum slide height. generatePPT makes the slide taller when the estimated content needs
     * it, but never shorter. All positions and sizes in this class are passed to Unit as English
     * Metric Units.
     */
    private final int PAGE_HEIGHT = 6835500;
    /**
     * Y where each slide's title box starts; it is also the base added to every slide in the
     * height estimate.
     */
    private final int DEFAULT_PAGE_PADDING_TOP = 150000;
    /**
     * X of the first question in a row; later questions in the same row start DEFAULT_PADDING
     * after the previous one instead.
     */
    private final int DEFAULT_PAGE_PADDING_LEFT = 300000;

    /**
     * Gap between questions in a row and after the BT block. It is also taken off once per extra
     * column in widthQuestion = (PAGE_WIDTH - 300000) / n - (n - 1) * DEFAULT_PADDING.
     */
    private final int DEFAULT_PADDING = 150000;

    /**
     * Width of one option slot in horizontal checkbox and radio layouts. The label inside gets
     * MIN_ITEM_SIZE - 175000, which leaves room for the icon and its gap.
     */
    private int MIN_ITEM_SIZE = 1424000;


    /**
     * Date SimpleDateFormat
     */
    private SimpleDateFormat mDateFormatter = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Variable for TA form.
     */
    private Form mForm;

    /**
     * Variable for page height
     */
    private int mPageHeight;

    /**
     * Variable for current Y
     */
    private int currentPosY;

    /**
     * Variable for current X
     */
    private int currentPosX;

    /**
     * Variable for max height size in each row
     */
    private int maxHeight;

    /**
     * Variable for Picture Id
     */
    private int idPicture;

    /**
     * Variable for group shape Id
     */
    private int idGroupShape;

    /**
     * Variable for group shape Id
     */
    private int idGroupShape1;

    /**
     * Variable for Text Id
     */
    private int idText;

    /**
     * Variable for PA question sets, one slide each
     */
    private ArrayList<ArrayList<FormQuestion>> mPAQuestions;

    /**
     * Variable for first TA question set
     */
    private ArrayList<FormQuestion> mFirstQuestions;

    /**
     * Variable for last TA question set
     */
    private ArrayList<FormQuestion> mLastQuestions;

    /**
     * Variable for BT question set shown at the top of every slide
     */
    private ArrayList<FormQuestion> mBtQuestions;

    /**
     * Variable for Total selected item size
     */
    private int mTotalItem;

    /**
     * Variable for File path
     */
    private File mFile;

    /**
     * Variable for is CRM
     */
    private boolean isCRM;

    /**
     * Both buttons are looked up in initComponents and wired in addListener, so initComponents
     * must run first.
     */
    private Button mBtnDownload;
    private Button mBtnSend;

    /**
     * Variable for ppt presentation. Interact with ppt presentation
     */
    private Presentation presentation;

    /**
     * Variable for slide layout.
     */
    private SlideLayout slideLayout;

    /**
     * Loading dialog shown while the PPT is generated.
     */
    private LoadingDialog mDialog;

    /**
     * In CRM mode the buttons get the CRM drawable; otherwise the base activity's background
     * applies. isCRM is read in initComponents before the two calls there, so that order matters.
     */
    @Override
    public void setBtnBackground(View view) {
        if (isCRM) {
            view.setBackgroundResource(R.drawable.bg_crm_button);
        } else {
            super.setBtnBackground(view);
        }
    }

    /**
     * Asks for camera, internet and storage permissions with request code 101 when checkPermission
     * reports that any of its three is not granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!checkPermission()) {
            ActivityCompat.requestPermissions(ExportFilePPTActivity.this,
                    new String[]{
                            Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 101);

        }

        // The loading dialog is made non-cancelable, so it stays up until onPostExecute dismisses
        // it.
        mDialog = new LoadingDialog(this);
        mDialog.setCancelable(false);
    }

    /**
     * True only when write storage, read storage and internet are all granted; camera is requested
     * in onCreate but not part of this check.
     */
    public boolean checkPermission() {

        return (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Layout resource the base activity inflates for this screen.
     */
    @Override
    protected int initLayout() {
        return R.layout.activity_export_file_ppt;
    }

    /**
     * Each button either reuses the file from an earlier successful run or builds one first. The
     * isSend flag passed to generatePPT decides whether onPostExecute mails or opens the new file.
     */
    @Override
    protected void addListener() {
        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFile != null) {
                    opentFile(mFile);
                } else {
                    generatePPT(false);
                }
            }
        });
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFile != null) {
                    sendMail(mFile);
                } else {
                    generatePPT(true);
                }
            }
        });
    }

    /**
     * Reads the form and the four question lists from Intent extras. pa_questions, bt_questions,
     * first_questions and last_questions must all be present, since their sizes are read without
     * null checks here or in generatePPT. form may be null for the title bar, but generatePPT and
     * getFilePath read its title.
     */
    @Override
    @SuppressLint("NewApi")
    public void initComponents() {
        isCRM = getIntent().getBooleanExtra("is_crm", false);
        // CRM mode switches the main frame to a white background and sets the inherited
        // mTextColor.
        if (isCRM) {
            findViewById(R.id.frame_main).setBackgroundColor(Color.WHITE);
            mTextColor = Color.BLACK;
        }
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        mBtnSend = (Button) findViewById(R.id.btn_send);

        mPAQuestions = (ArrayList<ArrayList<FormQuestion>>) getIntent().getSerializableExtra("pa_questions");
        mBtQuestions = (ArrayList<FormQuestion>) getIntent().getSerializableExtra("bt_questions");
        mLastQuestions = (ArrayList<FormQuestion>) getIntent().getSerializableExtra("last_questions");
        mFirstQuestions = (ArrayList<FormQuestion>) getIntent().getSerializableExtra("first_questions");
        mForm = (Form) getIntent().getSerializableExtra("form");
        // setBtnBackground reads isCRM, so these calls must stay after the extra is read above.
        setBtnBackground(mBtnDownload);
        mBtnDownload.setTextColor(getColorNavText());
        setBtnBackground(mBtnSend);
        mBtnSend.setTextColor(getColorNavText());

        if (mForm != null)
            setNavTitle(mForm.getTitle());

        // Counts PA sets, one slide each; the last-questions slide is not included.
        mTotalItem = mPAQuestions.size();
        mBtnDownload.setText(mTATranslations.getTranslation("download_ppt", "Download PPT").getValue());
        mBtnSend.setText(mTATranslations.getTranslation("send_ppt", "Send PPT").getValue());
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        // The back control shows the configured logo or ic_back and routes taps to onBackPressed.
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Closes the screen when the menu image is tapped; any other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imv_menu:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Builds an empty, named group shape as the shape tree for the master or the layout.
     * idGroupShape1 goes up on each call, so the two trees made per run get different ids.
     */
    private CommonSlideData getLayoutCommonSlideData() {
        //Creating group shape 1.
        idGroupShape1++;
        GroupShape shapeTree = new GroupShape();
        shapeTree.setID(idGroupShape1 + "");
        shapeTree.setName("layout");
        shapeTree.getShapeProperties().setTransformGroup2D(new TransformGroup2D());

        CommonSlideData commonSlideData = new CommonSlideData();
        commonSlideData.setShapeTree(shapeTree);
        return commonSlideData;
    }

    /**
     * ####################################################################
     * ## CREATING MASTER AND LAYOUT  METHODS             					 #
     * ####################################################################
     */

    /*-------------------------------------------*\
           Generate PPT
    \*-------------------------------------------*/
    private void generatePPT(final boolean isSend) {

        // Layout and shape building run in doInBackground while the dialog is shown. Saving and
        // starting the next app happen in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mDialog.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // A new presentation and layout are created on every run. Every slide below points
                // at this one layout, which belongs to the single master.
                presentation = new Presentation();
                slideLayout = new SlideLayout();
                slideLayout.setCommonSlideData(getLayoutCommonSlideData());
                SlideMaster master = new SlideMaster();
                master.setCommonSlideData(getLayoutCommonSlideData());
                master.getLayouts().add(slideLayout);
                master.setTextStyles(new SlideMasterTextStyles());
                master.getTextStyles().setTitleStyle(new SlideMasterTitleTextStyle());
                // The master's level-1 title text gets font size 44; the text sizes set on
                // individual shapes below are separate from it.
                master.getTextStyles().getTitleStyle().getListLevel1TextStyle().getDefaultTextRunProperties().setFontSize(44);

                presentation.getSlideMasters().add(master);

                // Height pass: the slide height is the tallest estimated content of any slide,
                // measured with the same row rules used for drawing. For example, a BT block
                // holding only a TQ gives heightBT = 550000 + 150000 = 700000. If a PA set's only
                // row is one full-width image of 5624750, that slide needs 150000 + 5624750 +
                // 700000 = 6474750. This is below PAGE_HEIGHT, so 6835500 is kept.
                mPageHeight = 0;
                // heightBT already includes the title step and the top padding, so it is added
                // once per slide.
                int heightBT = calculateHeight(mBtQuestions, true);
                for (int i = 0; i < mPAQuestions.size(); i++) {
                    int height = DEFAULT_PAGE_PADDING_TOP;
                    // The first set shares the first slide with PA set 0, so its height counts
                    // only there.
                    if (i == 0 && mFirstQuestions.size() > 0) {
                        height += calculateHeight(mFirstQuestions, false);
                    }
                    height += calculateHeight(mPAQuestions.get(i), false);
                    mPageHeight = Math.max(mPageHeight, height + heightBT);
                }

                // The last set gets its own slide, measured like a PA slide with the BT block on
                // top.
                if (mLastQuestions.size() > 0) {
                    int height = DEFAULT_PAGE_PADDING_TOP + calculateHeight(mLastQuestions, false);
                    mPageHeight = Math.max(mPageHeight, height + heightBT);
                }
                // The slide is never smaller than the default height.
                mPageHeight = Math.max(mPageHeight, PAGE_HEIGHT);

                // Width is fixed and only the height varies; the notes size takes the same two
                // values in swapped order.
                presentation.setSlideSize(new SlideSize(PAGE_WIDTH, mPageHeight, SlideSizeType.CUSTOM));
                presentation.setNotesSlideSize(new NotesSlideSize(mPageHeight, PAGE_WIDTH));

                // One slide per PA set. From top to bottom it holds the BT block (or just the form
                // title when BT is empty), then the first set on slide 0 only, then the PA set.
                for (int i = 0; i < mPAQuestions.size(); i++) {
                    ArrayList<FormQuestion> formQuestions = mPAQuestions.get(i);
                    //Creating group shape.
                    GroupShape shapeTree = new GroupShape();
                    shapeTree.setID(idGroupShape + "");
                    shapeTree.setName("ShapeTree" + idGroupShape);
                    shapeTree.getShapeProperties().setTransformGroup2D(new TransformGroup2D());

                    // Cursors are reset per slide. Y starts below the top padding, X = 0 means the
                    // start of a row, and maxHeight holds the tallest question in the current row.
                    currentPosY = DEFAULT_PAGE_PADDING_TOP;
                    currentPosX = 0;
                    maxHeight = 0;

                    if (mBtQuestions.size() > 0) {
                        for (int j = 0; j < mBtQuestions.size(); j++) {
                            FormQuestion question = mBtQuestions.get(j);
                            // Question 0 of the BT set decides the slide title. A TQ supplies it
                            // from its first answer and is not drawn itself. Any other type uses
                            // the form title and is then laid out like the rest.
                            if (j == 0) {
                                if (question.getType().equals("TQ")) {
                                        // addTitle moves Y to 150000 + 550000 = 700000. The TQ
                                        // question must have at least one answer here.
                                        addTitle(shapeTree, question.getAnswers().get(0).getValue(), PAGE_WIDTH);
                                        // A band goes behind the BT questions only when they reach
                                        // past the title. It starts at Y 550000, just under the
                                        // 400000-tall title box, and ends at heightBT + 150000.
                                        // For example, heightBT 1125000 gives height 1125000 -
                                        // 700000 + 300000 = 725000. It is added before the
                                        // questions, so they come after it in the shape tree
                                        // order.
                                        if (heightBT > currentPosY) {
                                            shapeTree.getElements().add(addShape("e2e0e0", PAGE_WIDTH, heightBT - currentPosY + 300000, 0, currentPosY - DEFAULT_PAGE_PADDING_TOP));
                                        }
                                        // Skips size and placement, so the TQ takes no row space;
                                        // calculateHeight skips it the same way.
                                        continue;
                                } else {
                                        // The form title is read here, so mForm must be set when
                                        // the BT set does not open with a TQ.
                                        addTitle(shapeTree, mForm.getTitle(), PAGE_WIDTH);
                                    if (heightBT > currentPosY) {
                                        shapeTree.getElements().add(addShape("e2e0e0", PAGE_WIDTH, heightBT - currentPosY + 300000, 0, currentPosY - DEFAULT_PAGE_PADDING_TOP));
                                    }
                                }
                            }
                            // Column width for photoSize columns per row. For 1 column it is
                            // 8844000; for 2 it is 4422000 - 150000 = 4272000; for 3 it is 2948000
                            // - 300000 = 2648000. photoSize must be at least 1, because 0 divides
                            // by zero.
                            int widthQuestion = (PAGE_WIDTH - 300000) / question.getPhotoSize() -
                                    (question.getPhotoSize() - 1) * DEFAULT_PADDING;

                            boolean isVertical = false;
                            // A missing display type counts as vertical, with the title above the
                            // answer; any value other than V puts the question on one line.
                            if (question.getDisplayType() == null || question.getDisplayType().equals("V"))
                                isVertical = true;

                            // The first question in a row starts at the left padding. The add
                            // methods leave X at their right edge, so later questions start
                            // DEFAULT_PADDING after the previous one.
                            if (currentPosX == 0) {
                                currentPosX += DEFAULT_PAGE_PADDING_LEFT;
                            } else {
                                currentPosX += DEFAULT_PADDING;
                            }
                            // Each add method draws at the cursor, moves X past its width and
                            // returns its height, and the row keeps the tallest. A type not listed
                            // here draws nothing, but X still gains the padding above.
                            if (question.getType().equals("TX")) {
                                int height = addTXQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("DT")) {
                                int height = addDTQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("TM")) {
                                int height = addTMQuestion(shapeTree, question, widthQuestion);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("UP") ||
                                    question.getType().equals("UD") ||
                                    question.getType().equals("DD")) {

                                // Image questions in the BT set lose their title and description,
                                // so the caption boxes hold blank text. This changes the question
                                // objects themselves, so it carries over to every later slide and
                                // every later run.
                                question.setTitle("");
                                question.setDescription("");

                                int height = addImageQuestion(shapeTree, question, widthQuestion);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("CB")) {
                                int height = addCBQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("RB") ||
                                    question.getType().equals("DL")) {
                                int height = addRBQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            }

                            // A next value of null or V ends the row: X returns to 0 and Y moves
                            // down by the row's tallest question. Any other value keeps the
                            // following question on the same row.
                            if (question.getNext() == null || question.getNext().equals("V")) {
                                currentPosX = 0;
                                currentPosY += maxHeight;
                                maxHeight = 0;
                            }
                        }
                        //New line of image.
                        if (maxHeight > 0) {
                            // Closes a row left open by the last BT question, so the next block
                            // starts below it.
                            currentPosX = 0;
                            currentPosY += maxHeight;
                            maxHeight = 0;
                        }
                        // Gap between the BT block and the questions under it.
                        currentPosY += DEFAULT_PADDING;
                    } else {
                        //Add title for each PA.
                        addTitle(shapeTree, mForm.getTitle(), PAGE_WIDTH);
                    }

                    // Only slide 0 gets the first set. It is placed after the BT block and before
                    // PA set 0, with the same row rules.
                    if (i == 0 && mFirstQuestions.size() > 0) {
                        for (int j = 0; j < mFirstQuestions.size(); j++) {
                            FormQuestion question = mFirstQuestions.get(j);
                            int widthQuestion = (PAGE_WIDTH - 300000) / question.getPhotoSize() -
                                    (question.getPhotoSize() - 1) * DEFAULT_PADDING;
                            boolean isVertical = false;
                            if (question.getDisplayType() == null || question.getDisplayType().equals("V"))
                                isVertical = true;
                            if (currentPosX == 0) {
                                currentPosX += DEFAULT_PAGE_PADDING_LEFT;
                            } else {
                                currentPosX += DEFAULT_PADDING;
                            }
                            if (question.getType().equals("TX")) {
                                int height = addTXQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("DT")) {
                                int height = addDTQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("TM")) {
                                int height = addTMQuestion(shapeTree, question, widthQuestion);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("UP") ||
                                    question.getType().equals("UD") ||
                                    question.getType().equals("DD")) {

                                // Same blanking as in the BT set, and it also persists on the
                                // objects.
                                question.setTitle("");
                                question.setDescription("");

                                int height = addImageQuestion(shapeTree, question, widthQuestion);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("CB")) {
                                int height = addCBQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("RB") ||
                                    question.getType().equals("DL")) {
                                int height = addRBQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            }

                            if (question.getNext() == null || question.getNext().equals("V")) {
                                currentPosX = 0;
                                currentPosY += maxHeight;
                                maxHeight = 0;
                            }
                        }
                        //New line of image.
                        if (maxHeight > 0) {
                            // Ends any open row so PA set 0 starts on a new line.
                            currentPosX = 0;
                            currentPosY += maxHeight;
                            maxHeight = 0;
                        }
                    }

                    // The PA set's questions follow directly. No row-closing step runs after this
                    // loop, since nothing else is drawn on the slide.
                    for (FormQuestion question : formQuestions) {

                        int widthQuestion = (PAGE_WIDTH - 300000) / question.getPhotoSize() -
                                (question.getPhotoSize() - 1) * DEFAULT_PADDING;

                        boolean isVertical = false;
                        if (question.getDisplayType() == null || question.getDisplayType().equals("V"))
                            isVertical = true;

                        if (currentPosX == 0) {
                            currentPosX += DEFAULT_PAGE_PADDING_LEFT;
                        } else {
                            currentPosX += DEFAULT_PADDING;
                        }
                        if (question.getType().equals("TX")) {
                            int height = addTXQuestion(shapeTree, question, widthQuestion, isVertical);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("DT")) {
                            int height = addDTQuestion(shapeTree, question, widthQuestion, isVertical);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("TM")) {
                            int height = addTMQuestion(shapeTree, question, widthQuestion);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("UP") ||
                                question.getType().equals("UD") ||
                                question.getType().equals("DD")) {

                            // Unlike the other sets, PA image questions keep their title and
                            // description.
                            int height = addImageQuestion(shapeTree, question, widthQuestion);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("CB")) {
                            int height = addCBQuestion(shapeTree, question, widthQuestion, isVertical);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("RB") ||
                                question.getType().equals("DL")) {
                            int height = addRBQuestion(shapeTree, question, widthQuestion, isVertical);
                            maxHeight = Math.max(height, maxHeight);
                        }

                        if (question.getNext() == null || question.getNext().equals("V")) {
                            currentPosX = 0;
                            currentPosY += maxHeight;
                            maxHeight = 0;
                        }
                    }
                    // The filled shape tree becomes the slide's content.
                    CommonSlideData commonSlideData = new CommonSlideData();
                    commonSlideData.setShapeTree(shapeTree);

                    // Creating a slide.
                    Slide pptxSlide = new Slide();
                    pptxSlide.setCommonSlideData(commonSlideData);
                    pptxSlide.setLayout(slideLayout);
                    // Slides are added in order, so the PA sets keep their order and the
                    // last-questions slide comes after them.
                    presentation.getSlides().add(pptxSlide);
                }

                //Adding last questions.
                if (mLastQuestions.size() > 0) {
                    //Creating group shape.
                    GroupShape shapeTree = new GroupShape();
                    // The last slide is built with the same steps as a PA slide but without the
                    // first set; the cursors are reset below.
                    shapeTree.setID(idGroupShape + "");
                    shapeTree.setName("ShapeTree" + idGroupShape);
                    shapeTree.getShapeProperties().setTransformGroup2D(new TransformGroup2D());

                    currentPosY = DEFAULT_PAGE_PADDING_TOP;
                    currentPosX = 0;
                    maxHeight = 0;

                    if (mBtQuestions.size() > 0) {
                        for (int j = 0; j < mBtQuestions.size(); j++) {
                            FormQuestion question = mBtQuestions.get(j);
                            if (j == 0) {
                                if (question.getType().equals("TQ")) {
                                    // Same title and band rule as on the PA slides, using the same
                                    // heightBT.
                                    addTitle(shapeTree, question.getAnswers().get(0).getValue(), PAGE_WIDTH);
                                    if (heightBT > currentPosY) {
                                        shapeTree.getElements().add(addShape("e2e0e0", PAGE_WIDTH, heightBT - currentPosY + 300000, 0, currentPosY - DEFAULT_PAGE_PADDING_TOP));
                                    }
                                    continue;
                                } else {
                                    addTitle(shapeTree, mForm.getTitle(), PAGE_WIDTH);
                                    if (heightBT > currentPosY) {
                                        shapeTree.getElements().add(addShape("e2e0e0", PAGE_WIDTH, heightBT - currentPosY + 300000, 0, currentPosY - DEFAULT_PAGE_PADDING_TOP));
                                    }
                                }
                            }
                            int widthQuestion = (PAGE_WIDTH - 300000) / question.getPhotoSize() -
                                    (question.getPhotoSize() - 1) * DEFAULT_PADDING;

                            boolean isVertical = false;
                            if (question.getDisplayType() == null || question.getDisplayType().equals("V"))
                                isVertical = true;

                            if (currentPosX == 0) {
                                currentPosX += DEFAULT_PAGE_PADDING_LEFT;
                            } else {
                                currentPosX += DEFAULT_PADDING;
                            }
                            if (question.getType().equals("TX")) {
                                int height = addTXQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("DT")) {
                                int height = addDTQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("TM")) {
                                int height = addTMQuestion(shapeTree, question, widthQuestion);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("UP") ||
                                    question.getType().equals("UD") ||
                                    question.getType().equals("DD")) {

                                // Image questions from the BT set are blanked again here; the
                                // objects already carry the change from the PA slides.
                                question.setTitle("");
                                question.setDescription("");

                                int height = addImageQuestion(shapeTree, question, widthQuestion);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("CB")) {
                                int height = addCBQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            } else if (question.getType().equals("RB") ||
                                    question.getType().equals("DL")) {
                                int height = addRBQuestion(shapeTree, question, widthQuestion, isVertical);
                                maxHeight = Math.max(height, maxHeight);
                            }

                            if (question.getNext() == null || question.getNext().equals("V")) {
                                currentPosX = 0;
                                currentPosY += maxHeight;
                                maxHeight = 0;
                            }
                        }
                        //New line of image.
                        if (maxHeight > 0) {
                            currentPosX = 0;
                            currentPosY += maxHeight;
                            maxHeight = 0;
                        }
                        currentPosY += DEFAULT_PADDING;
                    } else {
                        //Add title for each PA.
                        addTitle(shapeTree, mForm.getTitle(), PAGE_WIDTH);
                    }

                    // Questions of the last set, laid out with the same row rules as the PA sets.
                    for (FormQuestion question : mLastQuestions) {

                        int widthQuestion = (PAGE_WIDTH - 300000) / question.getPhotoSize() -
                                (question.getPhotoSize() - 1) * DEFAULT_PADDING;

                        boolean isVertical = false;
                        if (question.getDisplayType() == null || question.getDisplayType().equals("V"))
                            isVertical = true;

                        if (currentPosX == 0) {
                            currentPosX += DEFAULT_PAGE_PADDING_LEFT;
                        } else {
                            currentPosX += DEFAULT_PADDING;
                        }
                        if (question.getType().equals("TX")) {
                            int height = addTXQuestion(shapeTree, question, widthQuestion, isVertical);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("DT")) {
                            int height = addDTQuestion(shapeTree, question, widthQuestion, isVertical);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("TM")) {
                            int height = addTMQuestion(shapeTree, question, widthQuestion);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("UP") ||
                                question.getType().equals("UD") ||
                                question.getType().equals("DD")) {

                            // Image questions in the last set also lose their title and
                            // description.
                            question.setTitle("");
                            question.setDescription("");

                            int height = addImageQuestion(shapeTree, question, widthQuestion);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("CB")) {
                            int height = addCBQuestion(shapeTree, question, widthQuestion, isVertical);
                            maxHeight = Math.max(height, maxHeight);
                        } else if (question.getType().equals("RB") ||
                                question.getType().equals("DL")) {
                            int height = addRBQuestion(shapeTree, question, widthQuestion, isVertical);
                            maxHeight = Math.max(height, maxHeight);
                        }

                        if (question.getNext() == null || question.getNext().equals("V")) {
                            currentPosX = 0;
                            currentPosY += maxHeight;
                            maxHeight = 0;
                        }
                    }
                    CommonSlideData commonSlideData = new CommonSlideData();
                    commonSlideData.setShapeTree(shapeTree);

                    // Creating a slide.
                    Slide pptxSlide = new Slide();
                    pptxSlide.setCommonSlideData(commonSlideData);
                    pptxSlide.setLayout(slideLayout);
                    presentation.getSlides().add(pptxSlide);
                }

                // The result is unused; onPostExecute reads the presentation field instead.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The dialog closes before the save, and the save runs here on the UI thread.
                mDialog.dismiss();
                File filePath = getFilePath();
                // mFile is set before saving. An IOException clears it again, so the next click
                // generates a new file instead of opening one that failed to save.
                mFile = filePath;
                try {
                    presentation.save(filePath.getAbsolutePath(), true);
                    // isSend was fixed by the button that started this run.
                    if (isSend) {
                        sendMail(mFile);
                    } else {
                        opentFile(mFile);
                    }
                } catch (IOException e) {
                    mFile = null;
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Estimates the height of one block with the same row rules as drawing, without creating any
     * shapes. Example: a horizontal TX (next H), a vertical CB with 4 options (next V) and an
     * image at width 8844000 (next null) give rows of max(250000, 1025000) = 1025000 and 5624750,
     * for a total of 6649750.
     */
    private int calculateHeight(List<FormQuestion> questions, boolean isBTQuestions) {
        int maxHeight = 0;
        int y = 0;
        if (isBTQuestions) {
            // The 550000 title step plus the 150000 top padding, which is the Y where the BT
            // questions start on a slide.
            y += (getTitleHeight() + DEFAULT_PAGE_PADDING_TOP);
        }
        for (int j = 0; j < questions.size(); j++) {
            FormQuestion question = questions.get(j);
            // A leading title question is drawn as the slide title, not as a question.
            if (j == 0 && question.getType().equals("TQ")) {
                continue;
            }
            int widthQuestion = (PAGE_WIDTH - 300000) / question.getPhotoSize() -
                    (question.getPhotoSize() - 1) * DEFAULT_PADDING;

            boolean isVertical = false;
            if (question.getDisplayType() == null || question.getDisplayType().equals("V"))
                isVertical = true;

            if (question.getType().equals("TX")) {
                int height = getTXQuestionHeight(isVertical);
                maxHeight = Math.max(height, maxHeight);
            } else if (question.getType().equals("DT")) {
                int height = getDTQuestionHeight(isVertical);
                maxHeight = Math.max(height, maxHeight);
            } else if (question.getType().equals("TM")) {
                int height = getTMQuestionHeight(question);
                maxHeight = Math.max(height, maxHeight);
            } else if (question.getType().equals("UP") ||
                    question.getType().equals("UD") ||
                    question.getType().equals("DD")) {

                // Images always count their full size here, even with no answer; addImageQuestion
                // returns 0 in that case.
                int height = getImageQuestionHeight(widthQuestion);
                maxHeight = Math.max(height, maxHeight);
            } else if (question.getType().equals("CB")) {
                int height = getCBQuestionHeight(question, isVertical, widthQuestion);
                maxHeight = Math.max(height, maxHeight);
            } else if (question.getType().equals("RB") ||
                    question.getType().equals("DL")) {
                // Radio and dropdown questions are sized with the checkbox formula.
                int height = getCBQuestionHeight(question, isVertical, widthQuestion);
                maxHeight = Math.max(height, maxHeight);
            }

            // Same row break rule as drawing.
            if (question.getNext() == null || question.getNext().equals("V")) {
                y += maxHeight;
                maxHeight = 0;
            }
        }
        // A block that ends in the middle of a row still counts that row.
        if (maxHeight > 0) {
            y += maxHeight;
        }
        return y;
    }


    /**
     * #######################################################
     * ## ALL PANEL UI CREATING METHODS                        #
     * #######################################################
     */

    /*-------------------------------------------*\
        PTA - pa title
    \*-------------------------------------------*/
    public int addTitle(GroupShape commonSlideDataWrapper, String title, int width) {
        // The title spans the given width at the cursor and is 400000 tall.
        commonSlideDataWrapper.getElements().add(generateTitleShape(title, width, 400000, currentPosX, currentPosY));
        // After the title, X restarts and Y moves 550000 down, which is the box plus a 150000 gap.
        // The new Y is returned.
        currentPosX = 0;
        currentPosY += getTitleHeight();
        return currentPosY;
    }


    /**
     * Builds a filled rectangle at an absolute position rather than at the cursor; it is used as
     * the band behind the BT block. Its text is two spaces at size 13. Its id comes from idText,
     * the counter it shares with text boxes and titles.
     */
    public Shape addShape(String color, int width, int height, int x, int y) {
        idText++;
        TextParagraph paragraph = new TextParagraph();
        paragraph.setAlignment(TextAlignmentType.LEFT);
        TextRun textRun = new TextRun("  ");
        textRun.setFontSize(13);
        paragraph.getContent().add(textRun);

        ShapeTextBody textBody = new ShapeTextBody();
        textBody.getParagraphs().add(paragraph);
        Shape shape = new Shape();
        shape.setID(idText + "");
        shape.setName("Title " + idText);
        shape.setTextBody(textBody);
        shape.setLocking(new ShapeLocking());
        shape.getLocking().setDisallowGrouping(true);
        shape.setPlaceholder(new Placeholder(PlaceholderType.CENTERED_TITLE));

        // Offset and extents are given in English Metric Units, the same units as every layout
        // constant.
        Unit offsetXUnit = new Unit(x, UnitType.ENGLISH_METRIC_UNIT);
        Unit offsetYUnit = new Unit(y, UnitType.ENGLISH_METRIC_UNIT);
        Unit extentsWidthUnit = new Unit(width, UnitType.ENGLISH_METRIC_UNIT);
        Unit extentsHeightUnit = new Unit(height, UnitType.ENGLISH_METRIC_UNIT);
        shape.getShapeProperties().setTransform2D(new Transform2D());
        shape.getShapeProperties().getTransform2D().setOffset(new Offset(offsetXUnit, offsetYUnit));
        shape.getShapeProperties().getTransform2D().setExtents(new Extents(extentsWidthUnit, extentsHeightUnit));
        shape.getShapeProperties().setPresetGeometry(new PresetGeometry(ShapeType.RECTANGLE));

        // color is an RGB hex string without a leading #, set as the solid fill.
        RgbHexColor rgbHexColor = new RgbHexColor();
        rgbHexColor.setValue(color);
        SolidFill fill = new SolidFill();
        fill.setColorChoice(rgbHexColor);
        shape.getShapeProperties().setSolidFill(fill);
        return shape;
    }

    /**
     * Vertical step taken by addTitle and reserved by calculateHeight for a title.
     */
    public int getTitleHeight() {
        return 550000;
    }
    /*-------------------------------------------*\
       TX: text
   \*-------------------------------------------*/

    public int addTXQuestion(GroupShape commonSlideDataWrapper, FormQuestion question, int width, boolean isVertical) {
        // Vertical layout: a bold title at the cursor and the answer 175000 lower, both 100000
        // tall, returning 425000 (275000 of boxes plus a 150000 gap). Horizontal layout: one box
        // holding the title, a colon, three spaces and the answer, returning 250000. Only the
        // first answer is shown.
        int height;
        if (isVertical) {
            commonSlideDataWrapper.getElements().add(generateTextBoxShape(question.getTitle(), true,
                    width, 100000, currentPosX, currentPosY));
            // With no answer an empty box is still placed, and generateTextBoxShape fills it with
            // three spaces.
            if (question.getAnswers().size() > 0) {
                commonSlideDataWrapper.getElements().add(
                        generateTextBoxShape(question.getAnswers().get(0).getValue(), false,
                                width, 100000, currentPosX,
                                currentPosY + 100000 + 75000));
            } else {
                commonSlideDataWrapper.getElements().add(
                        generateTextBoxShape("", false, width, 100000, currentPosX,
                                currentPosY + 100000 + 75000));
            }
            height = 425000;
        } else {
            if (question.getAnswers().size() > 0) {
                commonSlideDataWrapper.getElements().add(
                        generateTextBoxShape(question.getTitle() + ":   " + question.getAnswers().get(0).getValue(),
                                false,
                                width, 100000, currentPosX, currentPosY));
            } else {
                commonSlideDataWrapper.getElements().add(
                        generateTextBoxShape(question.getTitle() + ":   ", false,
                                width, 100000, currentPosX, currentPosY));
            }
            height = 250000;
        }
        // Leaves X at the right edge; the caller adds the gap before the next question.
        currentPosX += width;
        return height;
    }

    /**
     * Must match addTXQuestion's return values so the height estimate agrees with the drawing.
     */
    public int getTXQuestionHeight(boolean isVertical) {
        return (isVertical) ? 425000 : 250000;
    }

    /*-------------------------------------------*\
        DT: datetime
    \*-------------------------------------------*/

    public int addDTQuestion(GroupShape commonSlideDataWrapper, FormQuestion question, int width, boolean isVertical) {
        // Same layout and heights as TX, but the answer is formatted with mDateFormatter as
        // day/month/year.
        int height;
        if (isVertical) {
            commonSlideDataWrapper.getElements().add(generateTextBoxShape(question.getTitle(), true,
                    width, 100000, currentPosX, currentPosY));
            if (question.getAnswers().size() > 0) {
                // The answer must be a millisecond count since the epoch written as decimal text;
                // otherwise Long.parseLong throws NumberFormatException.
                commonSlideDataWrapper.getElements().add(
                        generateTextBoxShape(mDateFormatter.format(
                                new Date(Long.parseLong(question.getAnswers().get(0).getValue()))), false,
                                width, 100000, currentPosX,
                                currentPosY + 100000 + 75000));
            } else {
                commonSlideDataWrapper.getElements().add(
                        generateTextBoxShape("", false, width, 100000, currentPosX,
                                currentPosY + 100000 + 75000));
            }
            height = 425000;
        } else {
            if (question.getAnswers().size() > 0) {
                commonSlideDataWrapper.getElements().add(
                        generateTextBoxShape(question.getTitle() + ":   " + mDateFormatter.format(
                                new Date(Long.parseLong(question.getAnswers().get(0).getValue()))),
                                false,
                                width, 100000, currentPosX, currentPosY));
            } else {
                commonSlideDataWrapper.getElements().add(
                        generateTextBoxShape(question.getTitle() + ":   ", false,
                                width, 100000, currentPosX, currentPosY));
            }
            height = 250000;
        }
        currentPosX += width;
        return height;
    }

    /**
     * Same values as TX: 425000 for vertical and 250000 for horizontal.
     */
    public int getDTQuestionHeight(boolean isVertical) {
        return (isVertical) ? 425000 : 250000;
    }

    /*-------------------------------------------*\
        valueTM: text multi
    \*-------------------------------------------*/

    public int addTMQuestion(GroupShape commonSlideDataWrapper, FormQuestion question, int width) {
        // Draws a bold title, then one box per line of the first answer split on newlines. Each
        // line adds a 75000 gap, is placed at that offset, then adds 100000. Three lines give
        // 100000 + 3 * 175000 = 625000, or 775000 with the closing 150000. With no answer only the
        // title is drawn and 250000 is returned.
        int height = 0;
        commonSlideDataWrapper.getElements().add(generateTextBoxShape(question.getTitle(), true,
                width, 100000, currentPosX, currentPosY));
        height += 100000;
        if (question.getAnswers().size() > 0) {
            // String.split drops trailing empty strings, so trailing newlines add no lines here or
            // in getTMQuestionHeight.
            String[] multiLines = question.getAnswers().get(0).getValue().split("\n");
            for (String value : multiLines) {
                height += 75000;
                commonSlideDataWrapper.getElements().add(
                        generateTextBoxShape(value, false, width, 100000, currentPosX, currentPosY + height));
                height += 100000;
            }
        }
        currentPosX += width;
        return 150000 + height;
    }

    /**
     * Same arithmetic as addTMQuestion without drawing: 100000 for the title, 175000 per line,
     * plus 150000.
     */
    public int getTMQuestionHeight(FormQuestion question) {
        int height = 100000;
        if (question.getAnswers().size() > 0) {
            String[] multiLines = question.getAnswers().get(0).getValue().split("\n");
            height = height + multiLines.length * 175000;
        }
        return 150000 + height;
    }

    /*-------------------------------------------*\
         UP, UD, DD: image
     \*-------------------------------------------*/

    public int addImageQuestion(GroupShape commonSlideDataWrapper, FormQuestion question, int width) {
        int height;
        // The image is a 16:9 box as wide as the column; for example, width 8844000 gives a height
        // of 4974750. The float result is cast down to int.
        int imgHeight = (int) ((float) width * 9 / 16);
        // With no answer nothing is drawn, X stays where it is and 0 is returned, so the question
        // takes no row height.
        if (question.getAnswers().size() > 0) {
            // The first answer's value is passed as the picture path. If the picture can't be
            // built, generatePictureShape returns null and only the two captions are added.
            Picture picture = generatePictureShape(question.getAnswers().get(0).getValue(),
                    width, imgHeight,
                    currentPosX, currentPosY + 150000);
            if (picture != null) {
                commonSlideDataWrapper.getElements().add(picture);
            }
            // The bold title sits 75000 below the image, which itself starts 150000 below the
            // cursor. The description sits 75000 below the title's 100000-tall box.
            commonSlideDataWrapper.getElements().add(generateTextBoxShape(question.getTitle(), true,
                    width, 100000, currentPosX,
                    currentPosY + imgHeight + 75000 + 150000));
            commonSlideDataWrapper.getElements().add(generateTextBoxShape(question.getDescription(), false,
                    width, 100000, currentPosX,
                    currentPosY + imgHeight + 150000 + 75000 + 100000 + 75000));

            currentPosX += width;
            // 200000 + imgHeight + 300000 + 150000 = imgHeight + 650000, for example 5624750 for a
            // full-width image. The description box ends at imgHeight + 500000, leaving a 150000
            // gap.
            height = 200000 + imgHeight + 300000 + 150000;
        } else {
            height = 0;
        }

        return height;
    }

    /**
     * Same total as addImageQuestion for an answered question; for width 4272000 it is 2403000 +
     * 650000 = 3053000.
     */
    public int getImageQuestionHeight(int width) {
        int imgHeight = (int) ((float) width * 9 / 16);
        return 200000 + imgHeight + 300000 + 150000;
    }

    /*-------------------------------------------*\
        Check Box
    \*-------------------------------------------*/

    public int addCBQuestion(GroupShape commonSlideDataWrapper, FormQuestion question, int width, boolean isVertical) {
        // Draws the bold title, then each option as an icon and a label. An option counts as
        // checked when some answer has the same id.
        int height = 0;
        commonSlideDataWrapper.getElements().add(generateTextBoxShape(question.getTitle(), true,
                width, 100000, currentPosX, currentPosY));

        // Options start 175000 below the cursor, which is the title box plus a 75000 gap.
        height = height + 100000 + 75000;

        if (isVertical) {
            // Vertical layout puts one option per line, each taking a 75000 gap plus 100000. n
            // options give 325000 + 175000 * n in total, for example 1025000 for 4 options.
            for (FormQuestionItem item : question.getQuestions()) {
                height += 75000;

                boolean isChecked = false;
                for (FormQuestionItem answer : question.getAnswers()) {
                    // Ids are compared with equals. A repeated answer id gives the same result,
                    // and an answer id that matches no option changes nothing.
                    if (answer.getId().equals(item.getId())) {
                        isChecked = true;
                        break;
                    }
                }
                if (!isChecked) {
                    // If the icon asset can't be opened, the icon is left out and the label is
                    // still added.
                    try {
                        // Vertical icons are 80000 square and sit 10000 below the top of the
                        // label. The label is shifted right by 175000 and narrowed by the same
                        // amount.
                        commonSlideDataWrapper.getElements().add(
                                generatePictureShape(CHECKBOX_NAME,
                                        getImageFromAssets(CHECKBOX_NAME),
                                        80000, 80000, currentPosX,
                                        currentPosY + 10000 + height));
                    } catch (IOException e) {
                    }
                    commonSlideDataWrapper.getElements().add(
                            generateTextBoxShape(item.getValue(), false,
                                    width - 75000 - 100000, 100000,
                                    currentPosX + 75000 + 100000,
                                    currentPosY + height));
                } else {
                    try {
                        commonSlideDataWrapper.getElements().add(
                                generatePictureShape(CHECKBOX_CHECKED_NAME,
                                        getImageFromAssets(CHECKBOX_CHECKED_NAME),
                                        80000, 80000, currentPosX,
                                        currentPosY + 10000 + height));
                    } catch (IOException e) {
                    }

                    commonSlideDataWrapper.getElements().add(
                            generateTextBoxShape(item.getValue(), false,
                                    width - 75000 - 100000, 100000,
                                    currentPosX + 75000 + 100000,
                                    currentPosY + height));
                }
                height += 100000;
            }
        } else {
            //Init number of item in line
            int itemSize = 0;
            // Items per line is the largest count whose MIN_ITEM_SIZE slots fit in the column
            // width. For example, width 8844000 / 1424000 is about 6.2, giving 6 slots. At least
            // one slot is always chosen, so the division below does not divide by zero.
            while (itemSize == 0 || (itemSize + 1) * MIN_ITEM_SIZE <= width) {
                itemSize++;
            }
            // The number of lines is rounded up. For example, 9 options at 6 per line give 2
            // lines.
            int line = question.getQuestions().size() / itemSize;
            line += ((question.getQuestions().size() % itemSize) > 0 ? 1 : 0);

            while ((itemSize + 1) * MIN_ITEM_SIZE <= width && itemSize < question.getQuestions().size()) {
                itemSize++;
            }
            int currentX;
            // Horizontal layout fills rows of itemSize slots from left to right, each slot
            // MIN_ITEM_SIZE wide. With width 4272000, itemSize is 3 (3 * 1424000 = 4272000 fits, 4
            // slots do not). So 7 options give 3 rows: items 0-2, 3-5 and 6.
            for (int k = 0; k < line; k++) {
                currentX = 0;
                height += 75000;
                for (int j = 0; j < itemSize; j++) {
                    // The last row may be short; this index check stops it at the final option.
                    if (k * itemSize + j < question.getQuestions().size()) {
                        FormQuestionItem item = question.getQuestions().get(k * itemSize + j);
                        boolean isChecked = false;
                        for (FormQuestionItem answer : question.getAnswers()) {
                            if (answer.getId().equals(item.getId())) {
                                isChecked = true;
                                break;
                            }
                        }

                        if (!isChecked) {
                            try {
                                // Horizontal icons are 100000 square and sit 100000 below the top
                                // of the row's labels.
                                commonSlideDataWrapper.getElements().add(
                                        generatePictureShape(CHECKBOX_NAME,
                                                getImageFromAssets(CHECKBOX_NAME),
                                                100000, 100000, currentPosX + currentX,
                                                currentPosY + 100000 + height));
                            } catch (IOException e) {
                            }
                            commonSlideDataWrapper.getElements().add(
                                    generateTextBoxShape(item.getValue(), false,
                                            (MIN_ITEM_SIZE - 75000 - 100000), 100000,
                                            currentPosX + currentX + 75000 + 100000,
                                            currentPosY + height));
                        } else {
                            try {
                                commonSlideDataWrapper.getElements().add(
                                        generatePictureShape(CHECKBOX_CHECKED_NAME,
                                                getImageFromAssets(CHECKBOX_CHECKED_NAME),
                                                100000, 100000, currentPosX + currentX,
                                                currentPosY + 100000 + height));
                            } catch (IOException e) {
                            }
                            commonSlideDataWrapper.getElements().add(
                                    generateTextBoxShape(item.getValue(), false,
                                            (MIN_ITEM_SIZE - 75000 - 100000), 100000,
                                            currentPosX + currentX + 75000 + 100000,
                                            currentPosY + height));
                        }
                        // Moves to the next slot; currentX is measured from the question's left
                        // edge.
                        currentX += MIN_ITEM_SIZE;
                    } else {
                        break;
                    }
                }
                // Each row takes a 75000 gap plus 100000.
                height += 100000;
            }
        }
        // The returned height is 150000 + 175000 + 175000 per row.
        currentPosX += width;
        return 150000 + height;
    }

    /**
     * Estimate for checkbox, radio and dropdown questions. Vertical matches addCBQuestion at
     * 325000 + 175000 per option. Horizontal caps the slots per row at the option count, so 4
     * options at width 8844000 give 1 row and 250000 + 175000 = 425000.
     */
    public int getCBQuestionHeight(FormQuestion question, boolean isVertical, int width) {
        int height = 100000;
        if (isVertical) {
            height += 75000 + question.getQuestions().size() * 175000;
        } else {
            //Init number of item in line
            int itemSize = 0;
            // Counts slots as drawing does but stops at the number of options; for options beyond
            // one row this gives the same slot count.
            while ((itemSize == 0 || (itemSize + 1) * MIN_ITEM_SIZE <= width) && itemSize < question.getQuestions().size()) {
                itemSize++;
            }
            // Rows are rounded up; for example, 7 options in 3 slots give 2 + 1 = 3 rows.
            int line = question.getQuestions().size() / itemSize;
            line += ((question.getQuestions().size() % itemSize) > 0 ? 1 : 0);
            height += 175000 * line;
        }
        return 150000 + height;
    }

    /*-------------------------------------------*\
        Radio Button
    \*-------------------------------------------*/

    public int addRBQuestion(GroupShape commonSlideDataWrapper, FormQuestion question, int width, boolean isVertical) {
        // Same layout as addCBQuestion but with radio icons. Vertical icons here are 100000 square
        // and sit 100000 below the top of the label.
        int height = 0;
        commonSlideDataWrapper.getElements().add(generateTextBoxShape(question.getTitle(), true,
                width, 100000, currentPosX, currentPosY));

        height = height + 100000 + 75000;

        if (isVertical) {
            for (FormQuestionItem item : question.getQuestions()) {
                height += 75000;
                boolean isChecked = false;
                for (FormQuestionItem answer : question.getAnswers()) {
                    if (answer.getId().equals(item.getId())) {
                        isChecked = true;
                        break;
                    }
                }
                if (!isChecked) {
                    try {
                        commonSlideDataWrapper.getElements().add(
                                generatePictureShape(RADIO_BUTTON_NAME,
                                        getImageFromAssets(RADIO_BUTTON_NAME),
                                        100000, 100000, currentPosX, currentPosY + 100000 + height));

                    } catch (IOException e) {
                    }
                    commonSlideDataWrapper.getElements().add(
                            generateTextBoxShape(item.getValue(), false,
                                    width - 75000 - 100000, 100000,
                                    currentPosX + 75000 + 100000,
                                    currentPosY + height));
                } else {
                    try {
                        commonSlideDataWrapper.getElements().add(
                                generatePictureShape(RADIO_BUTTON_CHECKED_NAME,
                                        getImageFromAssets(RADIO_BUTTON_CHECKED_NAME),
                                        100000, 100000, currentPosX, currentPosY + 100000 + height));

                    } catch (IOException e) {
                    }

                    commonSlideDataWrapper.getElements().add(
                            generateTextBoxShape(item.getValue(), false,
                                    width - 75000 - 100000, 100000,
                                    currentPosX + 75000 + 100000,
                                    currentPosY + height));
                }
                height += 100000;
            }
        } else {
            //Init number of item in line
            int itemSize = 0;
            // Slots per row stop at the option count, and rows are options divided by slots,
            // rounded up. For width 2648000 only one 1424000 slot fits, so each option gets a row
            // of its own.
            while ((itemSize == 0 || (itemSize + 1) * MIN_ITEM_SIZE <= width) && itemSize < question.getQuestions().size()) {
                itemSize++;
            }
            int line;
            line = question.getQuestions().size() / itemSize;
            line += ((question.getQuestions().size() % itemSize) > 0 ? 1 : 0);
            int currentX;
            for (int k = 0; k < line; k++) {
                currentX = 0;
                height += 75000;
                for (int j = 0; j < itemSize; j++) {
                    if (k * itemSize + j < question.getQuestions().size()) {
                        FormQuestionItem item = question.getQuestions().get(k * itemSize + j);

                        boolean isChecked = false;
                        for (FormQuestionItem answer : question.getAnswers()) {
                            if (answer.getId().equals(item.getId())) {
                                isChecked = true;
                                break;
                            }
                        }

                        if (!isChecked) {
                            try {
                                commonSlideDataWrapper.getElements().add(
                                        generatePictureShape(RADIO_BUTTON_NAME,
                                                getImageFromAssets(RADIO_BUTTON_NAME),
                                                100000, 100000,
                                                currentPosX + currentX,
                                                currentPosY + 100000 + height));
                            } catch (IOException e) {
                            }

                            commonSlideDataWrapper.getElements().add(
                                    generateTextBoxShape(item.getValue(), false,
                                            (MIN_ITEM_SIZE - 75000 - 100000), 100000,
                                            currentPosX + currentX + 75000 + 100000,
                                            currentPosY + height));
                        } else {
                            try {
                                commonSlideDataWrapper.getElements().add(
                                        generatePictureShape(RADIO_BUTTON_CHECKED_NAME,
                                                getImageFromAssets(RADIO_BUTTON_CHECKED_NAME),
                                                100000, 100000,
                                                currentPosX + currentX,
                                                currentPosY + 100000 + height));
                            } catch (IOException e) {
                            }
                            commonSlideDataWrapper.getElements().add(
                                    generateTextBoxShape(item.getValue(), false,
                                            (MIN_ITEM_SIZE - 75000 - 100000), 100000,
                                            currentPosX + currentX + 75000 + 100000,
                                            currentPosY + height));
                        }
                        currentX += MIN_ITEM_SIZE;
                    } else {
                        break;
                    }
                }
                height += 100000;
            }
        }
        currentPosX += width;
        return 150000 + height;
    }

    /**
     * LOAD IMAGE METHODS             #
     * *******************************************
     */
    private InputStream getImageFromAssets(String name) throws IOException {
        // Opens a bundled icon at ppt/<name> from the app assets. An IOException goes to the
        // caller, which then leaves the icon out.
        return getAssets().open(ASSETS_FOLDER + "/" + name);
    }

    /**
     * GENERATE PICTURES
     */
    public Picture generatePictureShape(String name, InputStream fileStream, int imageWidth, int imageHeight, int x, int y) {
        // Builds a picture from an already open stream, sized and placed at absolute coordinates.
        // Any exception while building it gives null instead of being thrown.
        Picture picture;
        try {
            // idPicture goes up before the build, so a failed picture still uses up an id.
            idPicture++;
            picture = new Picture(name, fileStream);
            picture.setID(idPicture + "");
            picture.setName("Image" + idPicture);
            // A stretch with a fill rectangle makes the image fill its extents, and its aspect
            // ratio is locked against changes.
            picture.setStretch(new Stretch());
            picture.getStretch().setFillRectangle(new FillRectangle());
            picture.setLocking(new PictureLocking());
            picture.getLocking().setDisallowAspectRatioChange(true);
            picture.getShapeProperties().setPresetGeometry(new PresetGeometry(ShapeType.RECTANGLE));

            Unit extentsWidthUnit = new Unit(imageWidth, UnitType.ENGLISH_METRIC_UNIT);
            Unit extentsHeightUnit = new Unit(imageHeight, UnitType.ENGLISH_METRIC_UNIT);
            Unit offsetXUnit = new Unit(x, UnitType.ENGLISH_METRIC_UNIT);
            Unit offsetYUnit = new Unit(y, UnitType.ENGLISH_METRIC_UNIT);
            Offset offset = new Offset(offsetXUnit, offsetYUnit);
            Extents extents = new Extents(extentsWidthUnit, extentsHeightUnit);
            picture.getShapeProperties().setTransform2D(new Transform2D());
            picture.getShapeProperties().getTransform2D().setOffset(offset);
            picture.getShapeProperties().getTransform2D().setExtents(extents);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            picture = null;
        }

        return picture;
    }

    /**
     * Same as the stream overload, but the picture library loads the image from the given path; it
     * is used for answer photos.
     */
    public Picture generatePictureShape(String path, int imageWidth, int imageHeight, int x, int y) {
        Picture picture;
        try {
            idPicture++;
            picture = new Picture(path);
            picture.setID(idPicture + "");
            picture.setName("Image" + idPicture);
            picture.setStretch(new Stretch());
            picture.getStretch().setFillRectangle(new FillRectangle());
            picture.setLocking(new PictureLocking());
            picture.getLocking().setDisallowAspectRatioChange(true);
            picture.getShapeProperties().setPresetGeometry(new PresetGeometry(ShapeType.RECTANGLE));
            Unit extentsWidthUnit = new Unit(imageWidth, UnitType.ENGLISH_METRIC_UNIT);
            Unit extentsHeightUnit = new Unit(imageHeight, UnitType.ENGLISH_METRIC_UNIT);
            Unit offsetXUnit = new Unit(x, UnitType.ENGLISH_METRIC_UNIT);
            Unit offsetYUnit = new Unit(y, UnitType.ENGLISH_METRIC_UNIT);
            Offset offset = new Offset(offsetXUnit, offsetYUnit);
            Extents extents = new Extents(extentsWidthUnit, extentsHeightUnit);
            picture.getShapeProperties().setTransform2D(new Transform2D());
            picture.getShapeProperties().getTransform2D().setOffset(offset);
            picture.getShapeProperties().getTransform2D().setExtents(extents);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            ex.printStackTrace();
            picture = null;
        }

        return picture;
    }

    /**
     * GENERATE TEXT BOXES
     */

    /**
     * Returns a title shape with the given text, size and position.
     *
     * @param title
     * @return Shape
     */
    public Shape generateTitleShape(String title, int width, int height, int x, int y) {
        // A null or empty title becomes three spaces, so the text run always has content.
        String content = title;
        if (content == null || content.equals(""))
            content = "   ";
        idText++;
        TextParagraph paragraph = new TextParagraph();
        // Centered, bold, size 15 text over a solid fill. The 60000 top inset moves the text down
        // inside the 400000-tall box.
        paragraph.setAlignment(TextAlignmentType.CENTER);
        TextRun textRun = new TextRun(content);
        textRun.setFontSize(15);
        textRun.setBold(true);
        RgbHexColor rgbHexColor = new RgbHexColor();
        rgbHexColor.setValue("ffffff");
        SolidFill fill = new SolidFill();
        fill.setColorChoice(rgbHexColor);
        textRun.setSolidFill(fill);
        paragraph.getContent().add(textRun);

        ShapeTextBody textBody = new ShapeTextBody();
        textBody.getParagraphs().add(paragraph);
        textBody.getTextBodyProperties().setTopInset(new Unit(60000.0, UnitType.ENGLISH_METRIC_UNIT));
        Shape shape = new Shape();
        shape.setID(idText + "");
        shape.setName("Title " + idText);
        shape.setLocking(new ShapeLocking());
        shape.getLocking().setDisallowGrouping(true);
        shape.setPlaceholder(new Placeholder(PlaceholderType.CENTERED_TITLE));
        shape.setTextBody(textBody);

        Unit offsetXUnit = new Unit(x, UnitType.ENGLISH_METRIC_UNIT);
        Unit offsetYUnit = new Unit(y, UnitType.ENGLISH_METRIC_UNIT);
        Unit extentsWidthUnit = new Unit(width, UnitType.ENGLISH_METRIC_UNIT);
        Unit extentsHeightUnit = new Unit(height, UnitType.ENGLISH_METRIC_UNIT);
        shape.getShapeProperties().setTransform2D(new Transform2D());
        shape.getShapeProperties().getTransform2D().setOffset(new Offset(offsetXUnit, offsetYUnit));
        shape.getShapeProperties().getTransform2D().setExtents(new Extents(extentsWidthUnit, extentsHeightUnit));
        shape.getShapeProperties().setPresetGeometry(new PresetGeometry(ShapeType.RECTANGLE));

        RgbHexColor rgbHexColor1 = new RgbHexColor();
        rgbHexColor1.setValue("aaa9a9");
        SolidFill fill2 = new SolidFill();
        fill2.setColorChoice(rgbHexColor1);
        shape.getShapeProperties().setSolidFill(fill2);
        return shape;
    }

    /**
     * Plain text box for question titles (bold) and answers: left aligned, size 13, no fill. Every
     * call in this class passes a height of 100000. Each call moves idText up, so ids stay
     * distinct among the text shapes.
     */
    public Shape generateTextBoxShape(String text, boolean isTitle, int width, int height, int x, int y) {
        String content = text;
        if (content == null || content.equals(""))
            content = "   ";
        idText++;
        TextParagraph paragraph = new TextParagraph();
        paragraph.setAlignment(TextAlignmentType.LEFT);
        TextRun textRun = new TextRun(content);
        textRun.setFontSize(13);
        textRun.setBold(isTitle);
        paragraph.getContent().add(textRun);

        ShapeTextBody textBody = new ShapeTextBody();
        textBody.getParagraphs().add(paragraph);
        Shape shape = new Shape();
        shape.setID(idText + "");
        shape.setName("Title " + idText);
        shape.setLocking(new ShapeLocking());
        shape.getLocking().setDisallowGrouping(true);
        shape.setPlaceholder(new Placeholder(PlaceholderType.CENTERED_TITLE));
        shape.setTextBody(textBody);

        Unit offsetXUnit = new Unit(x, UnitType.ENGLISH_METRIC_UNIT);
        Unit offsetYUnit = new Unit(y, UnitType.ENGLISH_METRIC_UNIT);
        Unit extentsWidthUnit = new Unit(width, UnitType.ENGLISH_METRIC_UNIT);
        Unit extentsHeightUnit = new Unit(height, UnitType.ENGLISH_METRIC_UNIT);
        shape.getShapeProperties().setTransform2D(new Transform2D());
        shape.getShapeProperties().getTransform2D().setOffset(new Offset(offsetXUnit, offsetYUnit));
        shape.getShapeProperties().getTransform2D().setExtents(new Extents(extentsWidthUnit, extentsHeightUnit));
        shape.getShapeProperties().setPresetGeometry(new PresetGeometry(ShapeType.RECTANGLE));

        return shape;
    }

    /**
     * Starts a viewer only if some activity resolves the VIEW intent; otherwise nothing happens.
     */
    private void opentFile(File file) {
        Uri path = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/vnd.ms-powerpoint");
        List<ResolveInfo> list = ExportFilePPTActivity.this.getPackageManager().queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            ExportFilePPTActivity.this.startActivity(intent);
        }
    }

    /**
     * Opens a mail composer through a mailto: SENDTO intent, with the file as EXTRA_STREAM and an
     * empty subject. Any exception, such as no app handling the intent, is swallowed and nothing
     * is shown.
     */
    private void sendMail(File file) {
        try {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setData(Uri.parse("mailto:"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new file that is not yet written, in a folder named after the app under the
     * external storage root.
     */
    private File getFilePath() {
        // Export file in the app folder on external storage
        File exportDir = new File(Environment.getExternalStorageDirectory(), this.getString(R.string.app_name));
        if (!exportDir.exists()) {
            // mkdir creates only this one folder level.
            exportDir.mkdir();
        }
        // The name is the form title, an underscore, a yyyyMMddHHmmss timestamp and .pptx, so each
        // run gets its own file unless two runs fall in the same second. mForm must be set here.
        File file = new File(exportDir, mForm.getTitle() + "_" +
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".pptx");
        return file;
    }
}
