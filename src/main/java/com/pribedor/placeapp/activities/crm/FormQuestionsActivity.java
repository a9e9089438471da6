/*
 * Builds an on-screen questionnaire from a stored form and lets the user answer it. The answers
 * can be saved on the device or sent through a web task, and a form under review can instead be
 * validated or rejected. initComponents binds the views and calls loadData, which reads questions
 * and structures from the local table adapters and picks the editing or review layout; onLoadDone
 * then inflates one row per question, chosen by its type code. Answers live in each FormQuestion's
 * answer list and listeners change them in place. mQuestionsView and mQuestionItemViews map
 * question and item ids to views, so a parent's answer can show or hide dependent questions and
 * items. The photo questions share mQuestion, mImageView and isFromUDQuestion across the camera,
 * gallery and drawing results, so each photo button sets them before starting its request; network
 * results arrive through the three ApiListener callbacks.
 */
package com.pribedor.placeapp.activities.crm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.DrawImageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormResponseQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormSaveTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormStructTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.AuditSaveFormTask;
import com.pribedor.placeapp.controls.ws.crm.AuditValidateFormTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.objects.crm.AuditFormStructure;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Passes itself as both context and listener to AuditSaveFormTask and AuditValidateFormTask, so
 * the three connection callbacks at the end receive the results of both kinds of task.
 */
public class FormQuestionsActivity extends BaseActivity implements ApiListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the camera
     * permission request uses the separate code 10, handled in onRequestPermissionsResult.
     */
    public static final int CAPTURE_IMAGE = 1001;
    public static final int SELECT_PHOTO = 1002;
    public static final int DRAW_PICTURE = 1003;

    /**
     * Read from the "form" intent extra in initComponents before anything else. Its status picks
     * the mode: 1 or less shows Save and Send, above 1 shows a submitted response with Validate
     * and Reject.
     */
    private Form mForm;
    /**
     * Filled once in loadData; its order is the display order, and getQuestion and every
     * dependency loop scan it from start to end.
     */
    private ArrayList<FormQuestion> mQuestions;
    /**
     * The photo, drawing or picture question whose button was pressed last. Camera, gallery and
     * drawing results write into its first answer, so it must be set before any of those requests
     * starts.
     */
    private FormQuestion mQuestion;
    private LoadingDialog mLoadingDialog;

    /**
     * Output path given to the camera in onTakePhoto and read back when CAPTURE_IMAGE returns.
     * saveFile also overwrites it with the path of its copy.
     */
    private String filepath;

    private View mProgressBar;
    private View mLayoutContent;
    private LinearLayout mLayoutQuestion;
    private Button mBtnSubmit;
    private Button mBtnSave;
    private Button mBtnReject;
    private Button mBtnValidate;
    private ImageView mImgFormLogo;
    private TextView mTvFormDescription;
    private TextView mTvScanResult;
    private View mLayoutScanResult;

    private View mLayoutStructures;
    private TextView mTvStructName;
    /**
     * Structures available for this form, loaded with it; an empty list hides the structure
     * selector.
     */
    private ArrayList<AuditFormStructure> mFormStructures;
    /**
     * Structure whose id is stored on save and sent on submit; null means 0 is used.
     */
    private AuditFormStructure mSelectedStruct;

    private View mLayoutReponseDetail;
    private TextView mTvReponseDetailStructHeader;
    private TextView mTvReponseDetailStructName;
    private TextView mTvReponseDetailUserName;
    /**
     * Reviewer comment sent with both validate and reject; it is shown only in review mode.
     */
    private EditText mEdtValidateComment;

    /**
     * Question id to row view, filled as each add method runs. A row exists only once its question
     * has been built, which is why the build-time dependency code checks containsKey first. onSave
     * also reads each row's visibility here.
     */
    Map<String, View> mQuestionsView = new LinkedHashMap<>();
    /**
     * Item id to the radio button or checkbox built for it, shared by all RB and CB questions.
     * Parent listeners use it to show or hide single items, so two items with the same id would
     * leave only the last button reachable.
     */
    Map<String, View> mQuestionItemViews = new LinkedHashMap<>();

    /**
     * Image view of the photo question that started the current photo request; the result is
     * displayed in it.
     */
    private ImageView mImageView;
    /**
     * True when the request came from a UD question. Camera and gallery results then go through
     * DrawImageActivity before they are stored, instead of being stored directly.
     */
    private boolean isFromUDQuestion;
    /**
     * Null means no failure. onLoadDone and onSubmitDone both choose their branch on it, and
     * onSubmit resets it before each send.
     */
    private String mError = null;

    private int currentLoadedQuestion = -1;
    private int currentLoadedItem = -1;
    /**
     * Used only to display DT answers as day/month/year. The stored answer value is a millisecond
     * count, not this text.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Linear search over mQuestions with no early exit, so when two questions share an id the
     * later one is returned. It returns null when no id matches, and each caller checks for that.
     */
    private FormQuestion getQuestion(String id) {
        FormQuestion result = null;
        for (FormQuestion question : mQuestions) {
            if (question.getId().equals(id)) {
                result = question;
            }
        }
        return result;
    }

    /**
     * Loads the questions and structures, then sets button and panel visibility for the form's
     * status. It ends by calling onLoadDone, which builds the question rows from what was loaded
     * here.
     */
    private void loadData() {
        // The last argument is true only when the status is exactly 1; saved id and form id are
        // passed together to the adapter.
        mQuestions =
            AuditFormQuestionTableAdapter.getInstance(this).getQuestions(mForm.getId(), mForm.getSavedId(), mForm.getStatus() == 1);

        mFormStructures =
            AuditFormStructTableAdapter.getInstance(this).getByFormId(mForm.getId());

        // Editing mode, statuses 1 or less: Save and Send are shown, and the review detail panel
        // and its buttons are hidden.
        if (mForm.getStatus() <= 1) {
            mBtnSave.setVisibility(View.VISIBLE);
            mBtnSubmit.setVisibility(View.VISIBLE);
            mBtnReject.setVisibility(View.GONE);
            mBtnValidate.setVisibility(View.GONE);
            mLayoutReponseDetail.setVisibility(View.GONE);

            if (mFormStructures.size() > 0) {
                mLayoutStructures.setVisibility(View.VISIBLE);

                // A stored structure id above 0 selects the matching structure. If no structure
                // has that id, mSelectedStruct keeps its earlier value and the name text is not
                // set.
                if (mForm.getStructId() > 0) {
                    for (AuditFormStructure struct : mFormStructures) {
                        if (struct.getId() == mForm.getStructId()) {
                            mSelectedStruct = struct;
                            mTvStructName.setText(mSelectedStruct.getName());
                            break;
                        }
                    }

                    // The structure row can be changed only when the form's selected structure id
                    // equals its structure id; otherwise it is shown but disabled.
                    if (mForm.getSelectedStructId() != mForm.getStructId()) {
                        mLayoutStructures.setEnabled(false);
                    } else {
                        mLayoutStructures.setEnabled(true);
                    }
                } else {
                    mLayoutStructures.setEnabled(true);
                    // With no stored structure, the first one is preselected, so a form with
                    // structures always has a selection in editing mode.
                    mSelectedStruct = mFormStructures.get(0);
                    mTvStructName.setText(mSelectedStruct.getName());
                }
            } else {
                mLayoutStructures.setVisibility(View.GONE);
            }
        } else {
            // Review mode: every question's answers are replaced with the answers stored for this
            // response id. The rows built next therefore show the submitted response, not any
            // local draft.
            for (FormQuestion question : mQuestions) {
                question.getAnswers().clear();
                question.getAnswers().addAll(AuditFormResponseQuestionAnswersTableAdapter.getInstance(this).getAnswers(question.getId(), mForm.getResponseId()));
            }

            mBtnSave.setVisibility(View.GONE);
            mBtnSubmit.setVisibility(View.GONE);
            mBtnReject.setVisibility(View.VISIBLE);
            mBtnValidate.setVisibility(View.VISIBLE);

            mLayoutStructures.setVisibility(View.GONE);
            mLayoutReponseDetail.setVisibility(View.VISIBLE);

            // Fills the review header from translations, falling back to the given English text
            // when a key has no translation.
            mTvReponseDetailStructHeader.setText(mTATranslations.getTranslation("crm_structure", "Structure").getValue());
            mTvReponseDetailStructName.setText(mForm.getStructName());
            // The translated template has its [USER] and [DATE] markers replaced. The date is the
            // response time in milliseconds, formatted as day/month/year in the device time zone.
            mTvReponseDetailUserName.setText(mTATranslations.getTranslation("by_date", "By [USER] the [DATE]").getValue()
                .replace("[USER]", mForm.getUserName())
                .replace("[DATE]", new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(mForm.getResponseDate()))));
            mEdtValidateComment.setVisibility(View.VISIBLE);
        }

        onLoadDone();
    }

    /**
     * Shows the structure names in a single-choice dialog, with the current one preselected.
     * indexOf returns -1 when nothing is selected, and the dialog then checks no row. A choice
     * only updates mSelectedStruct and its label; it reaches storage or the server on save or
     * submit.
     */
    public void onChangeStruct(View view) {
        String[] items = new String[mFormStructures.size()];
        for (int i = 0; i < mFormStructures.size(); i ++) {
            items[i] = mFormStructures.get(i).getName();
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setSingleChoiceItems(items, mFormStructures.indexOf(mSelectedStruct), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int item) {
                    mSelectedStruct = mFormStructures.get(item);
                    mTvStructName.setText(mSelectedStruct.getName());
                    dialog.dismiss();
                }
            }).create();
        dialog.show();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_crm_form_questions;
    }

    @Override
    protected void initComponents() {
        // Initialises the screen in an order the later steps need: the form is read first because
        // almost every view setting depends on it, and loadData runs last because it writes into
        // the views found here.
        findViewById(R.id.frame_main).setBackgroundColor(Color.WHITE);

        // Forces black text on the white background; every row built later reads mTextColor.
        mTextColor = Color.BLACK;

        mForm = (Form) getIntent().getSerializableExtra("form");

        mLoadingDialog = new LoadingDialog(this);
        // Not cancelable by the user, so it closes only when the load, save, copy or connection
        // code dismisses it.
        mLoadingDialog.setCancelable(false);

        mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
        mLayoutContent = findViewById(R.id.layout_content);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnValidate = (Button) findViewById(R.id.btn_validate);
        mBtnReject = (Button) findViewById(R.id.btn_reject);
        mProgressBar = findViewById(R.id.progressbar);
        mLayoutReponseDetail = findViewById(R.id.layout_response_detail);
        mTvReponseDetailStructHeader = (TextView) findViewById(R.id.response_detail_tv_structure_header);
        mTvReponseDetailStructName = (TextView) findViewById(R.id.response_detail_tv_struct_name);
        mTvReponseDetailUserName = (TextView) findViewById(R.id.response_detail_tv_user);
        mEdtValidateComment = (EditText) findViewById(R.id.edt_validate_comment);

        mImgFormLogo = (ImageView) findViewById(R.id.img_form_logo);
        mTvFormDescription = (TextView) findViewById(R.id.tv_form_description);

        mLayoutStructures = findViewById(R.id.layout_structures);
        mTvStructName = (TextView) findViewById(R.id.tv_struct_name);

        // The header logo is loaded with Picasso, using a default drawable while it downloads;
        // forms without a logo hide the image.
        if (!TextUtils.isEmpty(mForm.getLogo())) {
            Picasso.with(this).load(mForm.getLogo()).placeholder(R.drawable.bg_img_default).into(mImgFormLogo);
            mImgFormLogo.setVisibility(View.VISIBLE);
        } else {
            mImgFormLogo.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mForm.getDescription())) {
            mTvFormDescription.setVisibility(View.VISIBLE);
        } else {
            mTvFormDescription.setVisibility(View.GONE);
        }


        TextView tvScan = (TextView) findViewById(R.id.tv_scan);
        tvScan.setText(mTATranslations.getTranslation("scan", "Scan").getValue());
        tvScan.setTextColor(mTextColor);
        mTvScanResult = (TextView) findViewById(R.id.tv_scan_result);
        mTvScanResult.setTextColor(mTextColor);
        mLayoutScanResult = findViewById(R.id.layout_scan_result);

        setBtnBackground(mBtnSubmit);
        setBtnBackground(mBtnSave);
        setBtnBackground(mBtnValidate);
        setBtnBackground(mBtnReject);

        mBtnSubmit.setTextColor(Color.WHITE);
        mBtnSave.setTextColor(Color.WHITE);
        mBtnValidate.setTextColor(Color.WHITE);
        mBtnReject.setTextColor(Color.WHITE);

        // The scan result row is hidden when the form type is "NF" (any letter case) or the form
        // has no scan result; otherwise it shows that text.
        if ("NF".equalsIgnoreCase(mForm.getType()) || TextUtils.isEmpty(mForm.getScanResult())) {
            mLayoutScanResult.setVisibility(View.GONE);
        } else {
            mLayoutScanResult.setVisibility(View.VISIBLE);
            mTvScanResult.setText(mForm.getScanResult());
        }

        setNavTitle(mForm.getTitle());

        // Button labels come from translations, with "Send" and "Save" as fallbacks.
        mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send").getValue());
        mBtnSave.setText(mTATranslations.getTranslation("save_only", "Save").getValue());

        // The back button uses an image address from the "PlaceBackLogo" config, with a drawable
        // fallback, and behaves like the system back key.
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadData();
    }

    @Override
    protected void addListener() {

    }

    /**
     * Closes the screen with a slide-out animation and saves nothing.
     */
    public void onBack(View v) {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Hides the progress bar and shows the content, then rebuilds every row from mQuestions.
     * removeAllViews empties the layout but not the id maps; rebuilding overwrites the map entries
     * with the same ids.
     */
    public void onLoadDone() {
        mProgressBar.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);

        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (mError == null) {
            mLayoutQuestion.removeAllViews();

            // The intro card always comes first, above the questions.
            addIntro();

            // The type code is compared without regard to case, and each known code gets its own
            // builder. A question with any other code gets no row and no mQuestionsView entry.
            for (FormQuestion question : mQuestions) {
                if (question.getType().equalsIgnoreCase("TX")) {
                    addTXQuestion(question);
                } else if (question.getType().equalsIgnoreCase("DT")) {
                    addDTQuestion(question);
                } else if (question.getType().equalsIgnoreCase("DL")) {
                    addDLQuestion(question);
                } else if (question.getType().equalsIgnoreCase("RB")) {
                    addRBQuestion(question);
                } else if (question.getType().equalsIgnoreCase("CB")) {
                    addCBQuestion(question);
                } else if (question.getType().equalsIgnoreCase("UP")) {
                    addUPQuestion(question);
                } else if (question.getType().equalsIgnoreCase("TM")) {
                    addTMQuestion(question);
                } else if (question.getType().equalsIgnoreCase("TI")) {
                    addTIQuestion(question);
                } else if (question.getType().equalsIgnoreCase("DS")) {
                    addDSQuestion(question);
                } else if (question.getType().equalsIgnoreCase("FI")) {
                    addFIQuestion(question);
                } else if (question.getType().equalsIgnoreCase("UD")) {
                    addUDQuestion(question);
                } else if (question.getType().equalsIgnoreCase("DD")) {
                    addDDQuestion(question);
                }
            }
        } else {
            // On a stored error, only a long toast is shown and the question layout is not
            // rebuilt.
            Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the intro card with the form description and, when there is a logo, that image loaded
     * through the universal image loader.
     */
    private void addIntro() {
        View v = getLayoutInflater().inflate(R.layout.item_survey_intro, mLayoutQuestion, false);
        TextView tvDescription = (TextView) v.findViewById(R.id.tv_descripton);
        tvDescription.setTextColor(mTextColor);
        tvDescription.setText(mForm.getDescription());

        ImageView imgPhoto = (ImageView) v.findViewById(R.id.img_photo);
        if (TextUtils.isEmpty(mForm.getLogo())) {
            imgPhoto.setVisibility(View.GONE);
        } else {
            imgPhoto.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mForm.getLogo(), imgPhoto);
        }

        // In review mode the card is disabled like the question rows.
        if (mForm.getStatus() > 1) {
            v.setEnabled(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Builds a one-line text question whose text is kept in the first answer item. The watcher
     * keeps that item in sync with every edit.
     */
    private void addTXQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        // A restored answer is put into the field before the watcher is attached, so restoring
        // does not run the watcher.
        if (question.getAnswers().size() > 0) {
            edtAnswer.setText(question.getAnswers().get(0).getValue());
        }

        edtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The first keystroke creates the answer item and later ones overwrite its value.
                // For example, typing "a" into an unanswered question adds one item "a", and
                // typing "b" next changes it to "ab".
                if (question.getAnswers().size() == 0){
                    FormQuestionItem answer = new FormQuestionItem();
                    answer.setValue(edtAnswer.getText().toString());
                    question.addAnswer(answer);
                } else {
                    FormQuestionItem answer = question.getAnswers().get(0);
                    answer.setValue(edtAnswer.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A question with child type 1 is shown only when some answer of the question named by
        // getItemIdPere has an id in its ";" list. For example, with the list "3;7", a parent
        // answer id of "7" shows the row and no parent answer hides it. When that parent cannot be
        // found, the row stays visible.
        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null) {
                        for (String str : question.getChildQuestionItemId().split(";")) {
                            if (answer.getId().equals(str)) {
                                contain = true;
                                break;
                            }
                        }

                        if (contain) break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        // In review mode the field can't take focus, so the restored text is shown but cannot be
        // edited.
        if (mForm.getStatus() > 1) {
            edtAnswer.setFocusable(false);
            edtAnswer.setFocusableInTouchMode(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Same behaviour as the TX builder, but with the TM layout.
     */
    private void addTMQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_tm, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        if (question.getAnswers().size() > 0) {
            edtAnswer.setText(question.getAnswers().get(0).getValue());
        }

        edtAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (question.getAnswers().size() == 0){
                    FormQuestionItem answer = new FormQuestionItem();
                    answer.setValue(edtAnswer.getText().toString());
                    question.addAnswer(answer);
                } else {
                    FormQuestionItem answer = question.getAnswers().get(0);
                    answer.setValue(edtAnswer.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Like TX, this splits the child-item id string on ";" and matches each parent answer id
        // against the parts. So a list such as "12;15" matches either id.
        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null && Arrays.asList(question.getChildQuestionItemId().split(";")).contains(answer.getId())) {
                        contain = true;
                        break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        if (mForm.getStatus() > 1) {
            edtAnswer.setFocusable(false);
            edtAnswer.setFocusableInTouchMode(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Builds a row that is only a centred title. Its answer field is hidden, so it never records
     * an answer, and onSave exempts TI from the required check.
     */
    private void addTIQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());
        edtAnswer.setVisibility(View.GONE);

        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null) {
                        for (String str : question.getChildQuestionItemId().split(";")) {
                            if (answer.getId().equals(str)) {
                                contain = true;
                                break;
                            }
                        }

                        if (contain) break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        if (mForm.getStatus() > 1) {
            v.setEnabled(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Builds a plain-text row: the title is shown in normal weight and the answer field is hidden,
     * so no answer is ever stored. onSave exempts DS from the required check.
     */
    private void addDSQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());
        tvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        edtAnswer.setVisibility(View.GONE);

        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    // Splits the child-item id string on ";", the same as TM.
                    if (question.getChildQuestionItemId() != null && Arrays.asList(question.getChildQuestionItemId().split(";")).contains(answer.getId())) {
                        contain = true;
                        break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        if (mForm.getStatus() > 1) {
            v.setEnabled(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Builds a link row for the question's file. The title shows the part after the last '/',
     * underlined; for example "a/b/c.pdf" shows "c.pdf". A tap opens the full address, kept as the
     * view tag, with ACTION_VIEW.
     */
    private void addFIQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(Html.fromHtml("<u>" + question.getFile().substring(question.getFile().lastIndexOf('/') + 1) + "</u>"));
        tvTitle.setClickable(true);
        tvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tvTitle.setTag(question.getFile());
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure to start a viewer, such as no app able to handle the address, is
                // caught and printed, so the tap has no visible effect.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(v.getTag().toString()));
                    startActivity(intent);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        edtAnswer.setVisibility(View.GONE);

        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null && Arrays.asList(question.getChildQuestionItemId().split(";")).contains(answer.getId())) {
                        contain = true;
                        break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Builds a date question. The answer value is the date in milliseconds as text, and the field
     * shows it as day/month/year.
     */
    private void addDTQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_dt, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        final Calendar calendar = Calendar.getInstance();
        // The stored value must be a millisecond count, since Long.parseLong throws on any other
        // text. Without an answer, the calendar holds the current time.
        if (question.getAnswers().size() > 0) {
            calendar.setTimeInMillis(Long.parseLong(question.getAnswers().get(0).getValue()));
        }

        edtAnswer.setText(mDateFormater.format(calendar.getTime()));
        // An unanswered date question gets today's date stored at once. That makes it pass the
        // required check, and it means answer 0 always exists when the picker handler later reads
        // it.
        if (question.getAnswers().size() == 0) {
            FormQuestionItem answer = new FormQuestionItem();
            answer.setValue(String.valueOf(calendar.getTimeInMillis()));
            question.addAnswer(answer);
        }

        edtAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the stored date. Only year, month and day are changed, so
                // the time of day already in the calendar is kept. The month is zero-based:
                // picking January gives i1 = 0.
                DatePickerDialog dialog = new DatePickerDialog(FormQuestionsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        calendar.set(Calendar.YEAR, i);
                        calendar.set(Calendar.MONTH, i1);
                        calendar.set(Calendar.DAY_OF_MONTH, i2);

                        edtAnswer.setText(mDateFormater.format(calendar.getTime()));
                        FormQuestionItem answer = question.getAnswers().get(0);
                        answer.setValue(String.valueOf(calendar.getTimeInMillis()));
                    }
                },  calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                dialog.show();
            }
        });

        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null) {
                        for (String str : question.getChildQuestionItemId().split(";")) {
                            if (answer.getId().equals(str)) {
                                contain = true;
                                break;
                            }
                        }

                        if (contain) break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        // Disabling the field as well stops it from receiving the click that would open the
        // picker.
        if (mForm.getStatus() > 1) {
            v.setEnabled(false);
            edtAnswer.setEnabled(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Builds a drop-down question as a text row. A tap opens a single-choice dialog of the items
     * currently allowed by getItem, and the chosen item becomes the question's only answer.
     */
    private void addDLQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_dl2, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        final TextView tvAnswer = (TextView) v.findViewById(R.id.tv_answer);

        List<FormQuestionItem> availableItems = getItem(question);

        // The starting choice is the index of the stored answer among the allowed items, or 0 when
        // there is no answer or it is no longer allowed.
        int selection = 0;
        if (question.getAnswers().size() > 0) {
            for (int i = 0; i < availableItems.size(); i ++) {
                if (availableItems.get(i).getId().equals(question.getAnswers().get(0).getId())) {
                    selection = i;
                    break;
                }
            }
        }

        ((View)tvAnswer.getParent()).setTag(question);
        ((View)tvAnswer.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FormQuestion question = (FormQuestion) view.getTag();
                int selection = 0;
                final List<FormQuestionItem> availableItems = getItem(question);
                String[] items = new String[availableItems.size()];
                for (int i = 0; i < availableItems.size(); i ++) {
                    // Without a break, the last item matching the stored answer id sets the
                    // preselected row.
                    if (question.getAnswers().size() > 0) {
                        if (availableItems.get(i).getId().equals(question.getAnswers().get(0).getId())) {
                            selection = i;
                        }
                    }
                    items[i] = availableItems.get(i).getValue();
                }
                AlertDialog dialog = new AlertDialog.Builder(FormQuestionsActivity.this)
                    .setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int item) {
                            // The old choice is captured before the list is cleared, so children
                            // tied to it can be hidden below.
                            String previousSelectedQuestionItemId = null;
                            if (question.getAnswers().size() > 0) {
                                previousSelectedQuestionItemId = question.getAnswers().get(0).getId();
                            }
                            // The chosen item object itself becomes the only answer.
                            question.getAnswers().clear();
                            question.addAnswer(availableItems.get(item));
                            tvAnswer.setText(availableItems.get(item).getValue());

                            // Updates each question that names this one as its parent.
                            for (FormQuestion q : mQuestions) {
                                if (q.getItemIdPere() != null && q.getItemIdPere().equals(question.getId())) {
                                    if (q.getChildType() == 1) {
                                        boolean contain = false;

                                        // Child type 1: a child whose ";" list has the old choice
                                        // is hidden, then one whose list has the new choice is
                                        // shown. Because showing runs second, a child listing
                                        // both, as in "4;9" going from 4 to 9, stays visible.
                                        if (previousSelectedQuestionItemId != null) {
                                            for (String str : q.getChildQuestionItemId().split(";")) {
                                                if (previousSelectedQuestionItemId.equals(str)) {
                                                    contain = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (contain) {
                                            mQuestionsView.get(q.getId()).setVisibility(View.GONE);
                                        }

                                        contain = false;
                                        if (q.getChildQuestionItemId() != null) {
                                            for (String str : q.getChildQuestionItemId().split(";")) {
                                                if (availableItems.get(item).getId().equals(str)) {
                                                    contain = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (contain) {
                                            mQuestionsView.get(q.getId()).setVisibility(View.VISIBLE);
                                        }
                                    } else if (q.getChildType() == 2) {
                                        if (q.getType().equals("CB") || q.getType().equals("RB")) {
                                            for (FormQuestionItem answer : q.getQuestions()) {
                                                if (answer.getItemIdPere().equals(availableItems.get(item).getId())) {
                                                    mQuestionItemViews.get(answer.getId()).setVisibility(View.VISIBLE);
                                                }

                                                if (previousSelectedQuestionItemId != null && answer.getItemIdPere().equals(previousSelectedQuestionItemId)) {
                                                    mQuestionItemViews.get(answer.getId()).setVisibility(View.GONE);
                                                }
                                            }
                                        } else if (q.getType().equals("DL")) {
                                            // A drop-down child gets its first remaining choice
                                            // as its only answer. Its existing answers are
                                            // cleared first here.
                                            List<FormQuestionItem> availableItems = getItem(q);
                                            q.getAnswers().clear();
                                            TextView edtAnswer = (TextView) mQuestionsView.get(q.getId()).findViewById(R.id.tv_answer);
                                            if (availableItems.size() > 0) {
                                               if (edtAnswer != null) edtAnswer.setText(availableItems.get(0).getValue());
                                               q.getAnswers().add(availableItems.get(0));
                                            } else {
                                                if (edtAnswer != null) edtAnswer.setText("");
                                            }

                                        }
                                    }
                                }
                            }

                            dialog.dismiss();
                        }
                    }).create();
                dialog.show();
            }
        });
        // This reset only applies when no items are allowed, since selection is then 0. The next
        // check then skips, leaving the text empty and the stored answers as they were.
        if (selection >= availableItems.size()) {
            selection = 0;
        }

        if (selection < availableItems.size()) {
            tvAnswer.setText(availableItems.get(selection).getValue());

            // Building always writes the shown item back as the single answer, so a drop-down with
            // allowed items has exactly one answer even when nothing was saved; it defaults to the
            // first item.
            question.getAnswers().clear();
            question.getAnswers().add(availableItems.get(selection));
        }

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        // The row itself follows the same child type 1 rule as the other builders, based on the
        // parent's current answers.
        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null) {
                        for (String str : question.getChildQuestionItemId().split(";")) {
                            if (answer.getId().equals(str)) {
                                contain = true;
                                break;
                            }
                        }

                        if (contain) break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        // Children built earlier get their state from the first allowed item. containsKey skips
        // children not built yet, and those read this question's answers in their own builder.
        for (FormQuestion q : mQuestions) {
            if (q.getItemIdPere() != null && q.getItemIdPere().equals(question.getId())) {
                if (q.getChildType() == 1) {
                    if (q.getChildQuestionItemId() != null && Arrays.asList(q.getChildQuestionItemId().split(";")).contains(availableItems.get(0).getId())) {
                        if (mQuestionsView.containsKey(q.getId()))
                            mQuestionsView.get(q.getId()).setVisibility(View.VISIBLE);
                    }
                } else if (q.getChildType() == 2) {
                    if (q.getType().equals("CB") || q.getType().equals("RB")) {
                        for (FormQuestionItem answer : q.getQuestions()) {
                            if (answer.getItemIdPere().equals(availableItems.get(0).getId()) && mQuestionItemViews.containsKey(answer.getId())) {
                                mQuestionItemViews.get(answer.getId()).setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (q.getType().equals("DL")) {
                        if (mQuestionsView.containsKey(q.getId())) {
                            EditText edt = (EditText) mQuestionsView.get(q.getId()).findViewById(R.id.edt_answer);
                            if (edt != null) tvAnswer.setText(availableItems.get(0).getValue());
                            q.getAnswers().clear();
                            q.getAnswers().add(availableItems.get(0));
                        }
                    }
                }
            }
        }

        // In review mode the clickable row is made non-clickable, so the choice dialog cannot
        // open.
        if (mForm.getStatus() > 1) {
            v.setEnabled(false);
            ((View) tvAnswer.getParent()).setClickable(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Returns the items a question may offer. For child type 2, an item is kept only if its
     * getItemIdPere matches an answer id of the parent question, or every item is kept when the
     * parent is missing. For example, items A with parent item 1 and B with parent item 2, and
     * parent answers [2], give [B]. Other questions get their own item list as returned by
     * getQuestions.
     */
    private List<FormQuestionItem> getItem(FormQuestion question) {
        List<FormQuestionItem> list;
        if (question.getChildType() == 2) {
            list = new ArrayList<>();
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            for (FormQuestionItem item : question.getQuestions()) {
                if (pereQuestion != null) {
                    for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                        if (answer.getId().equals(item.getItemIdPere())) {
                            list.add(item);
                            break;
                        }
                    }
                } else {
                    list.add(item);
                }
            }
        } else {
            list = question.getQuestions();
        }

        return list;
    }

    /**
     * Builds a radio question, one button per item; checking a button makes that item the only
     * answer and updates the dependent questions.
     */
    private void addRBQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_rb, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        for (int i = 0; i < question.getQuestions().size(); i ++) {
            final FormQuestionItem answer = question.getQuestions().get(i);

            final RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_survey_answer_rb, radioGroup, false);
            button.setText(answer.getValue());

            // API 21 and later tint the button with the text colour in both the enabled and
            // disabled states, so the disabled review buttons keep the same colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{
                        mTextColor,
                        mTextColor
                    }
                );
                button.setButtonTintList(colorStateList);
            }
            button.setTextColor(mTextColor);
            radioGroup.addView(button);

            // Review mode disables every button, so no listener can change the answers.
            if (mForm.getStatus() > 1) {
                button.setEnabled(false);
            }

            final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The radio group unchecks the old button with isChecked false; that event is
                    // ignored, so only the newly checked button changes answers.
                    String previousSelectedQuestionItemId = null;
                    if (question.getAnswers().size() > 0) {
                        previousSelectedQuestionItemId = question.getAnswers().get(0).getId();
                    }

                    if (isChecked) {
                        question.getAnswers().clear();
                        question.addAnswer(answer);

                        for (FormQuestion q : mQuestions) {
                            if (q.getItemIdPere() != null && q.getItemIdPere().equals(question.getId())) {
                                if (q.getChildType() == 1) {
                                    boolean contain = false;
                                    if (previousSelectedQuestionItemId != null) {
                                        for (String str : q.getChildQuestionItemId().split(";")) {
                                            if (previousSelectedQuestionItemId.equals(str)) {
                                                contain = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (contain) {
                                        mQuestionsView.get(q.getId()).setVisibility(View.GONE);
                                    }

                                    // This matches against the child's own child-item list.
                                    // Dependent visibility on check therefore follows the
                                    // child's configuration.
                                    contain = false;
                                    if (q.getChildQuestionItemId() != null) {
                                        for (String str : q.getChildQuestionItemId().split(";")) {
                                            if (answer.getId().equals(str)) {
                                                contain = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (contain && mQuestionsView.containsKey(q.getId())) {
                                        mQuestionsView.get(q.getId()).setVisibility(View.VISIBLE);
                                    }
                                } else if (q.getChildType() == 2) {
                                    if (q.getType().equals("CB") || q.getType().equals("RB")) {
                                        for (FormQuestionItem item : q.getQuestions()) {
                                            if (item.getItemIdPere().equals(answer.getId()) && mQuestionsView.containsKey(q.getId())) {
                                                mQuestionItemViews.get(item.getId()).setVisibility(View.VISIBLE);
                                            }

                                            if (previousSelectedQuestionItemId != null && item.getItemIdPere().equals(previousSelectedQuestionItemId) && mQuestionsView.containsKey(q.getId())) {
                                                mQuestionItemViews.get(item.getId()).setVisibility(View.GONE);
                                            }
                                        }
                                    } else if (q.getType().equals("DL") && mQuestionsView.containsKey(q.getId())) {
                                        List<FormQuestionItem> availableItems = getItem(q);
                                        TextView edtAnswer = (TextView) mQuestionsView.get(q.getId()).findViewById(R.id.tv_answer);
                                        q.getAnswers().clear();
                                        if (availableItems.size() > 0) {
                                            if (edtAnswer != null) edtAnswer.setText(availableItems.get(0).getValue());
                                            q.getAnswers().add(availableItems.get(0));
                                        } else {
                                            if (edtAnswer != null) edtAnswer.setText("");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };

            // The checked state is restored before the listener is attached, so restoring a saved
            // answer does not update dependents a second time.
            if (question.getAnswers().size() > 0) {
                if (question.getAnswers().get(0).getId().equals(answer.getId())) {
                    button.setChecked(true);
                } else {
                    button.setChecked(false);
                }
            }

            button.setOnCheckedChangeListener(listener);

            // An item with getItemIdPere is shown only while the parent question's answers contain
            // that parent item id, or always when the parent question is missing. Items without it
            // are always shown.
            if (!TextUtils.isEmpty(answer.getItemIdPere())) {
                FormQuestion q = getQuestion(question.getItemIdPere());
                button.setVisibility(View.GONE);
                if (q != null) {
                    for (FormQuestionItem item : q.getAnswers()) {
                        if (answer.getItemIdPere().equals(item.getId())) {
                            button.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            }

            // Registered so that parent listeners can show or hide this single item later.
            mQuestionItemViews.put(answer.getId(), button);
        }

        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null) {
                        for (String str : question.getChildQuestionItemId().split(";")) {
                            if (answer.getId().equals(str)) {
                                contain = true;
                                break;
                            }
                        }

                        if (contain) break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Builds a checkbox question that may hold several answers, one per checked item, and updates
     * dependents on each change.
     */
    private void addCBQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_cb, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        LinearLayout layoutAnswers = (LinearLayout) v.findViewById(R.id.ln_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        for (int i = 0; i < question.getQuestions().size(); i ++) {
            final FormQuestionItem answer = question.getQuestions().get(i);

            final CheckBox button = (CheckBox) getLayoutInflater().inflate(R.layout.item_survey_answer_cb, layoutAnswers, false);
            button.setText(answer.getValue());

            button.setTextColor(mTextColor);
            if (mForm.getStatus() > 1) {
                button.setEnabled(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_enabled}
                    },
                    new int[]{
                        mTextColor,
                        mTextColor
                    }
                );
                button.setButtonTintList(colorStateList);
            }

            // Each box is checked when any restored answer has its id, before its listener exists.
            if (question.getAnswers().size() > 0) {
                for (int j = 0; j < question.getAnswers().size(); j ++) {
                    if (question.getAnswers().get(j).getId().equals(answer.getId())) {
                        button.setChecked(true);
                        break;
                    }
                }
            }
            layoutAnswers.addView(button);

            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // Adds the item object itself, or puts it in place of a restored answer
                        // with the same id. Unchecking removes it by equality, so the same
                        // instance must be used both times.
                        int index = -1;
                        for (int k = 0; k < question.getAnswers().size(); k ++) {
                            if (question.getAnswers().get(k).getId().equals(answer.getId())) index = k;
                        }
                        if (index < 0) question.getAnswers().add(answer); else question.getAnswers().set(index, answer);
                        // On check, child type 1 dependents listing this item are shown, and
                        // checking never hides them. For child type 2, RB or CB items tied to this
                        // item are shown, and a DL child is filled only when exactly one item is
                        // allowed for it.
                        for (FormQuestion q : mQuestions) {
                            if (q.getItemIdPere() != null && q.getItemIdPere().equals(question.getId())) {
                                if (q.getChildType() == 1) {
                                    boolean contain = false;
                                    if (q.getChildQuestionItemId() != null ) {
                                        for (String str : q.getChildQuestionItemId().split(";")) {
                                            if (answer.getId().equals(str)) {
                                                contain = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (contain && mQuestionsView.containsKey(q.getId())) {
                                        mQuestionsView.get(q.getId()).setVisibility(View.VISIBLE);
                                    }
                                } else if (q.getChildType() == 2) {
                                    if (q.getType().equals("CB") || q.getType().equals("RB")) {
                                        for (FormQuestionItem item : q.getQuestions()) {
                                            if (item.getItemIdPere().equals(answer.getId()) && mQuestionsView.containsKey(q.getId())) {
                                                mQuestionItemViews.get(item.getId()).setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else if (q.getType().equals("DL") && mQuestionsView.containsKey(q.getId())) {
                                        List<FormQuestionItem> availableItems = getItem(q);
                                        if (availableItems.size() == 1) {
                                            TextView edtAnswer = (TextView) mQuestionsView.get(q.getId()).findViewById(R.id.tv_answer);
                                            if (availableItems.size() > 0) {
                                                if (edtAnswer != null) edtAnswer.setText(availableItems.get(0).getValue());
                                                q.getAnswers().add(availableItems.get(0));
                                            } else {
                                                if (edtAnswer != null) edtAnswer.setText("");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // On uncheck, child type 1 dependents listing this item are hidden even if
                        // another checked item also lists them, and child type 2 items tied to it
                        // are hidden.
                        question.getAnswers().remove(answer);
                        for (FormQuestion q : mQuestions) {
                            if (q.getItemIdPere() != null && q.getItemIdPere().equals(question.getId())) {
                                if (q.getChildType() == 1) {
                                    if (q.getChildQuestionItemId() != null && Arrays.asList(q.getChildQuestionItemId().split(";")).contains(answer.getId()) && mQuestionsView.containsKey(q.getId())) {
                                        mQuestionsView.get(q.getId()).setVisibility(View.GONE);
                                    }
                                } else if (q.getChildType() == 2) {
                                    if (q.getType().equals("CB") || q.getType().equals("RB")) {
                                        for (FormQuestionItem item : q.getQuestions()) {
                                            if (item.getItemIdPere().equals(answer.getId()) && mQuestionItemViews.containsKey(item.getId())) {
                                                mQuestionItemViews.get(item.getId()).setVisibility(View.GONE);
                                            }
                                        }
                                    } else if (q.getType().equals("DL") && mQuestionsView.containsKey(q.getId())) {
                                        // A DL child keeps its answer unless exactly one item is
                                        // still allowed; in that case it is reset to that item.
                                        List<FormQuestionItem> availableItems = getItem(q);
                                        if (availableItems.size() == 1) {
                                            TextView edtAnswer = (TextView) mQuestionsView.get(q.getId()).findViewById(R.id.tv_answer);
                                            if (edtAnswer != null) edtAnswer.setText(availableItems.get(0).getValue());
                                            q.getAnswers().clear();
                                            if (availableItems.size() > 0) {
                                                q.getAnswers().add(availableItems.get(0));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };
            button.setOnCheckedChangeListener(listener);

            // Parent-item visibility follows the same rule as in the RB builder.
            if (!TextUtils.isEmpty(answer.getItemIdPere())) {
                FormQuestion q = getQuestion(question.getItemIdPere());
                button.setVisibility(View.GONE);
                if (q != null) {
                    for (FormQuestionItem item : q.getAnswers()) {
                        if (answer.getItemIdPere().equals(item.getId())) {
                            button.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                } else {
                    button.setVisibility(View.VISIBLE);
                }
            }

            mQuestionItemViews.put(answer.getId(), button);
            // Runs the listener once with the restored state so dependents match the saved answers
            // at build time. A checked box already among the answers is not added a second time.
            listener.onCheckedChanged(button, button.isChecked());
        }

        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null) {
                        for (String str : question.getChildQuestionItemId().split(";")) {
                            if (answer.getId().equals(str)) {
                                contain = true;
                                break;
                            }
                        }

                        if (contain) break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        if (mForm.getStatus() > 1) {
            v.setEnabled(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Builds a photo question. The button records this question and its image view in the shared
     * fields, then opens the take-or-choose dialog; the result is stored directly as answer 0.
     */
    private void addUPQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_up, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
        btnPhoto.setTextColor(getColorNavText());
        setBtnBackground(btnPhoto);

        btnPhoto.setText(mTATranslations.getTranslation("add_file", "Add Picture").getValue());

        final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuestion = question;
                mImageView = ivPicture;
                isFromUDQuestion = false;
                onAddPhoto(view);
            }
        });

        if (question.getAnswers().size() > 0) {
            if (new File(question.getAnswers().get(0).getValue()).exists()) {
                ImageLoader.getInstance().displayImage("file://" + question.getAnswers().get(0).getValue(), ivPicture);
            } else {
                ImageLoader.getInstance().displayImage(question.getAnswers().get(0).getValue(), ivPicture);
            }
        }

        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null) {
                        for (String str : question.getChildQuestionItemId().split(";")) {
                            if (answer.getId().equals(str)) {
                                contain = true;
                                break;
                            }
                        }

                        if (contain) break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        if (mForm.getStatus() > 1) {
            v.setEnabled(false);
            btnPhoto.setClickable(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Same as the UP builder, except that isFromUDQuestion is set to true. The camera or gallery
     * picture is then opened in DrawImageActivity, and only the drawing result is stored.
     */
    private void addUDQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_up, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
        btnPhoto.setTextColor(getColorNavText());
        setBtnBackground(btnPhoto);

        btnPhoto.setText(mTATranslations.getTranslation("add_file", "Add Picture").getValue());

        final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuestion = question;
                mImageView = ivPicture;
                isFromUDQuestion = true;
                onAddPhoto(view);
            }
        });

        if (question.getAnswers().size() > 0) {
            if (new File(question.getAnswers().get(0).getValue()).exists()) {
                ImageLoader.getInstance().displayImage("file://" + question.getAnswers().get(0).getValue(), ivPicture);
            } else {
                ImageLoader.getInstance().displayImage(question.getAnswers().get(0).getValue(), ivPicture);
            }
        }

        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null) {
                        for (String str : question.getChildQuestionItemId().split(";")) {
                            if (answer.getId().equals(str)) {
                                contain = true;
                                break;
                            }
                        }

                        if (contain) break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        if (mForm.getStatus() > 1) {
            v.setEnabled(false);
            btnPhoto.setClickable(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Every button on this screen, including the photo buttons, gets the same background drawable.
     */
    @Override
    public void setBtnBackground(View v) {
        v.setBackgroundResource(R.drawable.bg_crm_button);
    }

    /**
     * Builds a drawing question. Its button opens DrawImageActivity directly on the question's
     * file; there is no camera or gallery step, and the drawing comes back as DRAW_PICTURE.
     */
    private void addDDQuestion(final FormQuestion question) {
        View v =  getLayoutInflater().inflate(R.layout.item_survey_question_up, mLayoutQuestion, false);
        mQuestionsView.put(question.getId(), v);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
        btnPhoto.setTextColor(getColorNavText());
        setBtnBackground(btnPhoto);

        btnPhoto.setText(mTATranslations.getTranslation("add_file", "Add Picture").getValue());

        final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuestion = question;
                mImageView = ivPicture;

                Intent photoPickerIntent = new Intent(FormQuestionsActivity.this, DrawImageActivity.class);
                photoPickerIntent.setData(Uri.parse(question.getFile()));
                startActivityForResult(photoPickerIntent, DRAW_PICTURE);
            }
        });

        if (question.getAnswers().size() > 0) {
            if (new File(question.getAnswers().get(0).getValue()).exists()) {
                ImageLoader.getInstance().displayImage("file://" + question.getAnswers().get(0).getValue(), ivPicture);
            } else {
                ImageLoader.getInstance().displayImage(question.getAnswers().get(0).getValue(), ivPicture);
            }
        }

        if (question.getChildType() == 1) {
            FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
            if (pereQuestion != null) {
                boolean contain = false;
                for (FormQuestionItem answer : pereQuestion.getAnswers()) {
                    if (question.getChildQuestionItemId() != null) {
                        for (String str : question.getChildQuestionItemId().split(";")) {
                            if (answer.getId().equals(str)) {
                                contain = true;
                                break;
                            }
                        }

                        if (contain) break;
                    }
                }

                if (!contain) v.setVisibility(View.GONE);
            }
        }

        // In review mode the photo button stops responding to taps, and the stored picture is
        // still shown.
        if (mForm.getStatus() > 1) {
            v.setEnabled(false);
            btnPhoto.setClickable(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Sends approval of the response with the reviewer comment; the final true marks approval. The
     * result is handled in onConnectionSuccess.
     */
    public void onValidate(View view) {
        new AuditValidateFormTask(this, this,
            mForm.getId(),
            mForm.getResponseId(),
            SharedPreferenceHelper.getInstance(this).getCRMUserId(),
            mEdtValidateComment.getText().toString(),
            true).execute();
    }

    /**
     * Same request as onValidate, but with false as the final argument for a rejection.
     */
    public void onReject(View view) {
        new AuditValidateFormTask(this, this,
            mForm.getId(),
            mForm.getResponseId(),
            SharedPreferenceHelper.getInstance(this).getCRMUserId(),
            mEdtValidateComment.getText().toString(),
            false).execute();
    }

    /**
     * Checks required answers, then writes the form and all answers to local storage and closes
     * the screen. A question is required only when getIsRequired is exactly "true". DL, CB and RB
     * questions with no allowed items are skipped. TI, FI and DS are exempt. The others fail when
     * they have no answer or an empty first answer while their row is visible, so a hidden
     * dependent never blocks saving.
     */
    public void onSave(View view) {
        for (FormQuestion question : mQuestions) {
            if (TextUtils.equals("true", question.getIsRequired())) {
                if (question.getType().equals("DL") || question.getType().equals("CB") || question.getType().equals("RB")) {
                    List<FormQuestionItem> availableItems = getItem(question);
                    if (availableItems.size() == 0) continue;
                }
                if (!question.getType().equals("TI") && !question.getType().equals("FI") && !question.getType().equals("DS") && (question.getAnswers().size() == 0 || question.getAnswers().get(0).getValue().length() == 0) && mQuestionsView.get(question.getId()).getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, mTATranslations.getTranslation("compulsory_question", "Please complete all field").getValue(), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        // The structure is stored as 0 when none is selected. The third value keeps the selected
        // id only when the form's structure id equals its selected structure id, and otherwise 0.
        long structId = mSelectedStruct == null ? 0 : mSelectedStruct.getId();
        int newStatus = 1;
        AuditFormTableAdapter.getInstance(this).update(mForm.getSavedId(), newStatus,
            structId,
            mForm.getStructId() == mForm.getSelectedStructId() ? structId : 0);
        // Saving always sets status 1, which reopens the form for editing next time.
        mForm.setStatus(newStatus);

        // Old answers are removed for the whole saved form, then again per question, before each
        // current answer is added with its question id. This prevents a second save from
        // duplicating rows.
        AuditFormQuestionAnswersTableAdapter.getInstance(this).remove(mForm.getSavedId());
        for (FormQuestion question : mQuestions) {
            AuditFormQuestionAnswersTableAdapter.getInstance(this).remove(question.getId(), mForm.getSavedId());
            for (FormQuestionItem answer : question.getAnswers()) {
                AuditFormQuestionAnswersTableAdapter.getInstance(this).add(answer, question.getId(), mForm.getSavedId());
            }
        }

        // onSubmitDone calls this with a null view, which suppresses this toast so that only the
        // send-complete message appears.
        if (view != null) {
            Toast.makeText(this, mTATranslations.getTranslation("form_save", "form_save").getValue(), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /**
     * Runs the same required-answer check as onSave, then sends the form with its questions, the
     * user id, the structure id (0 when none) and the scan result. Success reaches onSubmitDone,
     * which saves locally and closes; failure keeps the screen open.
     */
    public void onSubmit(View view) {
        for (FormQuestion question : mQuestions) {
            if (TextUtils.equals("true", question.getIsRequired())) {
                if (question.getType().equals("DL") || question.getType().equals("CB") || question.getType().equals("RB")) {
                    List<FormQuestionItem> availableItems = getItem(question);
                    if (availableItems.size() == 0) continue;
                }
                if (!question.getType().equals("TI") && !question.getType().equals("FI") && !question.getType().equals("DS") && (question.getAnswers().size() == 0 || question.getAnswers().get(0).getValue().length() == 0) && mQuestionsView.get(question.getId()).getVisibility() == View.VISIBLE) {
                    Toast.makeText(this, mTATranslations.getTranslation("compulsory_question", "Please complete all field").getValue(), Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        // Cleared so that an earlier failed send cannot make the next success look like an error.
        mError = null;
        mForm.setQuestions(mQuestions);
        new AuditSaveFormTask(this, this, SharedPreferenceHelper.getInstance(this).getCRMUserId(), mForm, mSelectedStruct == null ? 0 : mSelectedStruct.getId(), mForm.getScanResult()).execute();
    }

    /**
     * Called after a send succeeds or fails. With no error, it saves the answers locally through
     * onSave, which also closes the screen, and then shows the completion toast.
     */
    private void onSubmitDone() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (mError == null) {
            onSave(null);
            Toast.makeText(this, mTATranslations.getTranslation("form_end", "form_end").getValue(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers the two choices from a resource array, replacing their labels with translations when
     * the array has at least two entries and a translation exists. Choice 0 takes a photo, asking
     * for the camera permission first when needed; choice 1 opens the gallery picker.
     */
    public void onAddPhoto(View view) {
        String[] items = getResources().getStringArray(R.array.arr_take_picture);
        if (items.length > 1) {
            Translation translation = mTATranslations.getTranslation("take_picture");
            if (translation != null) {
                items[0] = translation.getValue();
            }
            translation = mTATranslations.getTranslation("choose_picture");
            if (translation != null) {
                items[1] = translation.getValue();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (ContextCompat.checkSelfPermission(FormQuestionsActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            onTakePhoto();
                        } else {
                            ActivityCompat.requestPermissions(FormQuestionsActivity.this, new String[]{Manifest.permission.CAMERA}, 10);
                        }
                        break;
                    case 1:
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Creates the app's pictures folder and points the camera at a new file there. The name uses a
     * second-precision timestamp in the US locale so its digits are ASCII, for example
     * IMG_20240102_030405.jpg; two shots in the same second get the same name. The path is kept in
     * the field because CAPTURE_IMAGE reads it from there.
     */
    private void onTakePhoto() {
        String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        File folder = new File(path);
        folder.mkdirs();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",  Locale.US).format(new Date());
        String filepath = path + File.separator + "IMG_" + timeStamp + ".jpg";
        this.filepath = filepath;

        Uri fileUri = Uri.fromFile(new File(filepath)); // create a file to save the image
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, CAPTURE_IMAGE);
    }

    /**
     * Only code 10 is handled: a grant takes the photo at once, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onTakePhoto();
                }
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled camera, picker or drawing leaves
     * the answer as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_IMAGE:
                    // For a photo question, the captured file is shown and stored as answer 0,
                    // creating that item when it is missing. For a UD question, the file is first
                    // opened for drawing, and the answer is written when DRAW_PICTURE returns.
                    if (filepath != null && filepath.length() > 0) {
                        if (!isFromUDQuestion) {
                            ImageLoader.getInstance().displayImage("file://" + filepath, mImageView);
                            if (mQuestion.getAnswers().size() == 0) {
                                FormQuestionItem answer = new FormQuestionItem();
                                answer.setValue(filepath);
                                mQuestion.addAnswer(answer);
                            } else {
                                mQuestion.getAnswers().get(0).setValue(filepath);
                            }
                        } else {
                            Intent photoPickerIntent = new Intent(this, DrawImageActivity.class);
                            photoPickerIntent.setData(Uri.fromFile(new File(filepath)));
                            startActivityForResult(photoPickerIntent, DRAW_PICTURE);
                        }
                    }
                    break;
                // The picked image's path comes from the media store column, or from the address
                // path when that lookup gives null. A photo question copies the image into the app
                // folder through saveFile; a UD question sends the original path to drawing.
                case SELECT_PHOTO:
                    if (data != null) {
                        String filepath;
                        if (getPath(data.getData()) == null) {
                            filepath = data.getData().getPath();
                        } else {
                            filepath = getPath(data.getData());
                        }
                        if (!isFromUDQuestion) {
                            saveFile(filepath);
                        } else {
                            Intent photoPickerIntent = new Intent(this, DrawImageActivity.class);
                            photoPickerIntent.setData(Uri.fromFile(new File(filepath)));
                            startActivityForResult(photoPickerIntent, DRAW_PICTURE);
                        }
                    }
                    break;
                // The drawing result's path becomes answer 0 of the question in mQuestion,
                // whichever builder started the request.
                case DRAW_PICTURE:
                    if (data != null) {
                        String filepath;
                        if (getPath(data.getData()) == null) {
                            filepath = data.getData().getPath();
                        } else {
                            filepath = getPath(data.getData());
                        }

                        if (mQuestion.getAnswers().size() == 0) {
                            FormQuestionItem answer = new FormQuestionItem();
                            answer.setValue(filepath);
                            mQuestion.addAnswer(answer);
                        } else {
                            mQuestion.getAnswers().get(0).setValue(filepath);
                        }

                        ImageLoader.getInstance().displayImage("file://" + filepath, mImageView);
                    }
                    break;
            }
        }
    }

    /**
     * Copies the picked image in the background into the app's pictures folder as IMG_ followed by
     * the current milliseconds and .jpg. The answer and image are updated afterwards on the main
     * thread. A failed copy returns null, so the dialog closes and nothing is stored.
     */
    private void saveFile(String path) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                mLoadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
                String filepath = path + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";

                try {
                    Utils.copyFileUsingFileStreams(new File(params[0]), new File(filepath));
                } catch (Exception e) {
                    filepath = null;
                }

                return filepath;
            }

            @Override
            protected void onPostExecute(String filepath) {
                mLoadingDialog.dismiss();
                if (filepath != null) {
                    FormQuestionsActivity.this.filepath = filepath;
                    ImageLoader.getInstance().displayImage("file://" + filepath, mImageView);
                    if (mQuestion.getAnswers().size() == 0) {
                        FormQuestionItem answer = new FormQuestionItem();
                        answer.setValue(FormQuestionsActivity.this.filepath);
                        mQuestion.addAnswer(answer);
                    } else {
                        mQuestion.getAnswers().get(0).setValue(FormQuestionsActivity.this.filepath);
                    }
                }
            }
        }.execute(path);
    }

    /**
     * Looks up the media store file path for a content address by reading the first row of its
     * DATA column. It returns null when the query gives no cursor. Above API 11 it uses
     * CursorLoader and runs the load on the calling thread.
     */
    @SuppressLint("NewApi")
    public String getPath(Uri contentUri) {
        String result = null;
        String []proj={MediaStore.Images.Media.DATA};

        Cursor cursor;
        if (Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB) {
            CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
            cursor = loader.loadInBackground();
        } else{
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
        }
        if(cursor!=null){
            int column_index= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }
        return result;
    }

    /**
     * Shows the blocking dialog when any task starts, unless it is already showing.
     */
    @Override
    public void onConnectionOpen(BaseTask task) {
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * A finished send goes to onSubmitDone with mError still null. A validate or reject task
     * returns a boolean: true removes the stored response record and closes the screen, and false
     * leaves everything as it is.
     */
    @Override
    public void onConnectionSuccess(BaseTask task, Object result) {
        if (task instanceof AuditSaveFormTask) {
            onSubmitDone();
        } else if (task instanceof AuditValidateFormTask) {
            boolean isValidate = (boolean) result;
            if (isValidate) {
                AuditFormSaveTableAdapter.getInstance(this).remove(mForm.getResponseId());
                finish();
            }
        }
    }

    /**
     * Dismisses the dialog first. A failed send records the message and stays open through
     * onSubmitDone, while a failed validate or reject simply closes the screen.
     */
    @Override
    public void onConnectionError(BaseTask task, Exception e) {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (task instanceof AuditSaveFormTask) {
            // A failed send keeps the form open and shows the exception message. If that message
            // is null, the exception's own description is shown instead.
            mError = e.getMessage() != null ? e.getMessage() : e.toString();
            onSubmitDone();
        } else if (task instanceof AuditValidateFormTask) {
            finish();
        }
    }
}
