/*
 * Builds a questionnaire screen for the form passed in the launching intent, loads its questions
 * and choice items, draws one view per question type, collects the answers, sends them to a web
 * service and hands them to an export screen. Loading is a chain: loadData fetches the questions
 * from a local table or a request, loadNextQuestion moves the shared index currentLoadedQuestion
 * to each choice question that lacks items, and each response in onConnectionDone moves it on
 * until onLoadDone draws the form. Submitting reuses the same index in a second chain,
 * submitNextQuestion and submitNextItem, which advances each time a save request gets its
 * response. Photo answers go through a picker dialog, the camera or gallery and sometimes a
 * drawing screen, and the fields mQuestion and mImageView hold the target between activity
 * results. onSave sorts the drawn questions into first, BT-linked, PA slide and last groups for
 * the export screen.
 */
package com.pribedor.placeapp.activities;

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
import android.view.ViewGroup;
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

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.db.FormQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.db.FormQuestionItemsTableAdapter;
import com.pribedor.placeapp.controls.db.FormQuestionsTableAdapter;
import com.pribedor.placeapp.controls.db.FormsSaveTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetFormWSControl;
import com.pribedor.placeapp.controls.ws.SaveFormWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Both web service controls are built with this activity as their listener, so every load and save
 * response arrives in the three onConnection methods below and is told apart only by its flag.
 */
public class FormPPQuestionsActivity extends BaseActivity implements WebServiceCommunicatorListener {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to tell camera,
     * gallery and drawing results apart.
     */
    public static final int CAPTURE_IMAGE = 1001;
    public static final int SELECT_PHOTO = 1002;
    public static final int DRAW_PICTURE = 1003;

    private LinearLayout mLayoutQuestion;
    private Button mBtnSubmit, mBtnSave, mBtnAdd;

    private GetFormWSControl mWSGetForm;
    private SaveFormWSControl mWSSaveForm;

    /**
     * Set by connection errors and failed submit responses. onLoadDone and onSubmitDone read it to
     * choose between continuing and showing a toast. Only onSubmitDone sets it back to null.
     */
    private String mError = null;

    /**
     * Cursor into mLoadingQuestions that the loading chain and the submitting chain both use. Both
     * chains increment before reading, so -1 means "before the first question".
     */
    private int currentLoadedQuestion = -1;
    /**
     * Index into the answers of the question being submitted. submitNextItem increments before
     * reading, so -1 starts at the first checked item. RB and DL set it to 0 so that the single
     * item response ends the walk.
     */
    private int currentLoadedItem = -1;

    private FormQuestionsTableAdapter mQuestionTableApdater;
    private FormQuestionItemsTableAdapter mQuestionItemTableAdapter;
    private FormQuestionAnswersTableAdapter mQuestionAnswerTableAdapter;

    private LoadingDialog mLoadingDialog;

    private View mLayoutContent;
    private View mProgressBar;
    private View mLayoutScanResult;
    private TextView mTvScanResult;

    /**
     * Path of the camera output file chosen in onTakePhoto and read back when CAPTURE_IMAGE
     * returns. saveFile also overwrites it with the path of the copied gallery image.
     */
    private String filepath;
    private Form mForm;
    /**
     * Target of a pending photo result. A photo button sets this field and mImageView just before
     * it leaves the screen, and onActivityResult and saveFile write the answer and preview through
     * them.
     */
    private FormQuestion mQuestion;
    private ImageView mImageView;
    /**
     * When true, camera and gallery images go through DrawImageActivity before they become the
     * answer. UD buttons set it, UP buttons clear it.
     */
    private boolean isFromUDQuestion;
    /**
     * Id of the first PA question that showQuestions meets. Questions whose parent item id equals
     * it are drawn inside mPALayout and drawn again on each Add click.
     */
    private String paQuestionId;
    /**
     * Container for the children of the PA question. It is created once and placed in
     * mLayoutQuestion just above mBtnAdd.
     */
    private LinearLayout mPALayout;;
    /**
     * Used only to display a date. The stored DT answer is the epoch milliseconds as a string.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * The list that the loading and submitting chains walk. showQuestions replaces it on each call
     * with the batch it has just drawn.
     */
    private ArrayList<FormQuestion> mLoadingQuestions;
    /**
     * One entry per showQuestions call. Entry 0 is the full first drawing of the form, and later
     * entries are PA repetitions added by Add. onSave treats entry 0 differently from the rest.
     */
    private ArrayList<ArrayList<FormQuestion>> mQuestions;

    /**
     * Uses the cached questions for this form when there are any and starts the item walk from -1
     * at once. An empty cache sends a GET_FORM_QUESTION request, and its response continues in
     * onConnectionDone.
     */
    private void loadData() {
        mLoadingQuestions = mQuestionTableApdater.getQuestions(mForm.getId());

        if (mLoadingQuestions.size() == 0) {
            this.mWSGetForm.getFormQuestions("YOUR_FORM_SERVICE_KEY", mForm.getId(), mSessionManager.getLanguage("fr"));
        }
        else {
            currentLoadedQuestion = -1;
            loadNextQuestion();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_form_questions;
    }

    /**
     * The order of steps matters. The adapters, the web service controls and mForm must all exist
     * before loadData runs at the end. mForm comes from the "form" extra, and later calls use it
     * without a null check.
     */
    @Override
    protected void initComponents() {
        this.mWSGetForm = new GetFormWSControl(this, this);
        this.mWSSaveForm = new SaveFormWSControl(this, this);
        this.mQuestions = new ArrayList<>();

        this.mQuestionTableApdater = new FormQuestionsTableAdapter(this);
        this.mQuestionItemTableAdapter = new FormQuestionItemsTableAdapter(this);
        this.mQuestionAnswerTableAdapter = new FormQuestionAnswersTableAdapter(this);

        this.mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        this.mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
        this.mLayoutContent = findViewById(R.id.layout_content);
        this.mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        this.mBtnSave = (Button) findViewById(R.id.btn_save);
        this.mProgressBar = findViewById(R.id.progressbar);

        // The Add button is built in code and is only put on the screen by showQuestions, after
        // mPALayout, once a PA question appears.
        this.mBtnAdd = new Button(this);
        this.mBtnAdd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.mBtnAdd.setGravity(Gravity.CENTER_VERTICAL);

        TextView tvScan = (TextView) findViewById(R.id.tv_scan);
        tvScan.setText(mTATranslations.getTranslation("scan", "Scan").getValue());
        tvScan.setTextColor(mTextColor);
        // The scan label gets its translated text but is hidden right away.
        tvScan.setVisibility(View.GONE);

        this.mTvScanResult = (TextView) findViewById(R.id.tv_scan_result);
        this.mTvScanResult.setTextColor(mTextColor);
        this.mLayoutScanResult = findViewById(R.id.layout_scan_result);

        setBtnBackground(mBtnSubmit);
        setBtnBackground(mBtnSave);
        setBtnBackground(mBtnAdd);

        mBtnSubmit.setTextColor(getColorNavText());
        mBtnSave.setTextColor(getColorNavText());
        mBtnAdd.setTextColor(getColorNavText());

        this.mForm = (Form) getIntent().getSerializableExtra("form");

        // Any type other than NF, compared without case, shows the scan row with the form's scan
        // result. A null type also lands here, because equalsIgnoreCase(null) returns false.
        if(!"NF".equalsIgnoreCase(mForm.getType())){
            mLayoutScanResult.setVisibility(View.VISIBLE);
            mTvScanResult.setText(mForm.getScanResult());
        }else{
            mLayoutScanResult.setVisibility(View.GONE);
        }

        setNavTitle(mForm.getTitle());


        mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send").getValue());
        mBtnSave.setText(mTATranslations.getTranslation("save_only", "Save").getValue());
        mBtnAdd.setText(mTATranslations.getTranslation("add", "Add").getValue());

        // The configured back logo and a fallback drawable are passed to the nav button, which
        // simply calls onBackPressed.
        final String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The layout's btn_add is hidden in addListener. Only the code-built mBtnAdd gets a click
        // handler.
        findViewById(R.id.view_btn_add).setVisibility(View.VISIBLE);

        // Must come last, because it needs the adapters, the controls, the translations and mForm
        // set above.
        loadData();
    }

    @Override
    protected void addListener() {
        findViewById(R.id.btn_add).setVisibility(View.GONE);
        // Each click runs showQuestions(false), which adds one more copy of the PA child questions
        // to mPALayout and one more batch to mQuestions.
        this.mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQuestions(false);
            }
        });

    }

    /**
     * Closes the screen with a left-to-right slide animation instead of the default transition.
     */
    public void onBack(View v){
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Cancels the loading control's pending request and drops its reference before the activity
     * goes away. The save control is left as it is.
     */
    @Override
    protected void onDestroy() {
        if (this.mWSGetForm != null) {
            this.mWSGetForm.cancel();
            this.mWSGetForm = null;
        }
        super.onDestroy();
    }

    /**
     * Loading flags swap the content for the inline progress bar and hide Send. Every other flag,
     * meaning the save requests, shows the modal loading dialog, and only if it is not already
     * showing, since the submit chain opens many connections in a row.
     */
    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        if(flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION || flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION_ITEM || flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION_LINKED_ITEM) {
            this.mBtnSubmit.setVisibility(View.GONE);
            this.mProgressBar.setVisibility(View.VISIBLE);
            this.mLayoutContent.setVisibility(View.GONE);
        }
        else {
            if(!this.mLoadingDialog.isShowing()) {
                this.mLoadingDialog.show();
            }
        }
    }

    /**
     * Loading errors clear the question views and go through onLoadDone, which then shows the
     * error as a toast. Save errors go through onSubmitDone, which shows the toast and clears
     * mError.
     */
    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        if(this.mLoadingDialog.isShowing()) {
            this.mLoadingDialog.dismiss();
        }

        if(flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION || flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION_ITEM || flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION_LINKED_ITEM) {
            this.mError = error;
            this.mLayoutQuestion.removeAllViews();
            onLoadDone();
        }
        else {
            this.mError = error;
            onSubmitDone();
        }
    }

    /**
     * Dispatches on the flag. Each branch ends by calling the next step of its chain, so a new
     * request is sent only after the previous one has answered.
     */
    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        if (flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION) {
            // If the parse returns no questions, this branch makes no further call.
            this.mLoadingQuestions = GetFormWSControl.parseFormQuestions(response);

            if (this.mLoadingQuestions.size() > 0) {
                // Questions are stored before the item walk starts, so a later loadData finds them
                // in the cache and skips this request.
                for(FormQuestion question : this.mLoadingQuestions) {
                    mQuestionTableApdater.add(question, mForm.getId());
                }
                currentLoadedQuestion = -1;
                loadNextQuestion();
            }
        } else if (flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION_ITEM) {
            ArrayList<FormQuestionItem> items = GetFormWSControl.parseFormQuestionItems(response);
            // The items belong to the question at currentLoadedQuestion, because loadNextQuestion
            // asked for that question's items. Each item is stored under the question's id and
            // attached in memory, so the skip loop now passes this question.
            FormQuestion question = this.mLoadingQuestions.get(this.currentLoadedQuestion);
            for(FormQuestionItem item: items) {
                mQuestionItemTableAdapter.add(item, question.getId());
                question.addQuestion(item);
            }
            loadNextQuestion();
        } else if(flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION_LINKED_ITEM)  {
            // Stores the linked item id on the current question and adds the question's row again,
            // then continues the walk.
            String questionItemId = GetFormWSControl.parseLinkedQuestion(response);
            this.mLoadingQuestions.get(this.currentLoadedQuestion).setChildQuestionItemId(questionItemId);
            mQuestionTableApdater.add(this.mLoadingQuestions.get(this.currentLoadedQuestion), mForm.getId());
            loadNextQuestion();
        } else if(flag == WebServiceCommunicator.WebServiceFlag.SAVE_FORM) {
            // The response id identifies this submission on the server and is kept on mForm for
            // every later save call. A savedId of 0 means there is no local save row yet, so a row
            // is inserted with the scan result, or with an empty string when that is null.
            // Otherwise the existing row gets the new response id. The answer walk then starts
            // from -1.
            String responseId = SaveFormWSControl.getResponseId(response);
            if(responseId != null) {
                this.mForm.setResponseId(responseId);
                if(this.mForm.getSavedId() == 0) {
                    long savedId = new FormsSaveTableAdapter(this).add(mForm.getId(), responseId, mForm.getScanResult()==null?"":mForm.getScanResult());
                    this.mForm.setSavedId(savedId);
                }
                else {
                    new FormsSaveTableAdapter(this).updateResponseId(this.mForm.getSavedId(), responseId);
                }
                this.currentLoadedQuestion = -1;
                submitNextQuestion();
            } else {
                this.mError = "Cannot get response id!";
                onSubmitDone();
            }

        } else if(flag == WebServiceCommunicator.WebServiceFlag.SAVE_FORM_ITEM) {
            // Any non-empty response counts as success and sends the next checked item. An empty
            // response stops the chain with an error.
            if(!TextUtils.isEmpty(response)) {
                submitNextItem();
            } else {
                this.mError = "Save fail!";
                onSubmitDone();
            }
        } else {
            // Text, date and file saves all land here. The chain moves to the next question
            // whatever the response contains.
            submitNextQuestion();
        }
    }

    /**
     * Example: types [TX, RB with no items, CB with 2 items] starting from -1. Index 0 (TX) is
     * skipped and index 1 (RB) stops the loop, so items are requested for it. The response adds
     * them and calls this again. Index 2 (CB) already has items and is skipped, which reaches size
     * 3 and calls onLoadDone.
     */
    private void loadNextQuestion() {
        this.currentLoadedQuestion++;
        // Skip questions that have no choice items or whose items are already loaded
        while((this.currentLoadedQuestion < this.mLoadingQuestions.size())
                && ((!this.mLoadingQuestions.get(this.currentLoadedQuestion).getType().equalsIgnoreCase("CB")
                && !this.mLoadingQuestions.get(this.currentLoadedQuestion).getType().equalsIgnoreCase("RB")
                && !this.mLoadingQuestions.get(this.currentLoadedQuestion).getType().equalsIgnoreCase("DL"))
                || (this.mLoadingQuestions.get(this.currentLoadedQuestion).getQuestions().size() > 0))) {
            this.currentLoadedQuestion++;
        }

        // Reaching the size means every choice question now has items. Otherwise the index rests
        // on the question whose items are requested, and the GET_FORM_QUESTION_ITEM response
        // resumes the walk.
        if(this.currentLoadedQuestion == this.mLoadingQuestions.size()) {
            onLoadDone();
        }
        else {
            // The question's id and the session language are sent. "fr" is the value passed to
            // getLanguage.
            this.mWSGetForm.getFormQuestionItem(this.mLoadingQuestions.get(this.currentLoadedQuestion).getId(), mSessionManager.getLanguage("fr"));
        }
    }

    /**
     * Runs both when the item walk finishes and after a loading error. The progress views are
     * reset in both cases.
     */
    public void onLoadDone() {
        this.mProgressBar.setVisibility(View.GONE);
        this.mLayoutContent.setVisibility(View.VISIBLE);
        if(this.mLoadingDialog.isShowing()) {
            this.mLoadingDialog.dismiss();
        }
        // mError is not reset after a loading error, so later loads only show the toast.
        if(mError == null) {
            // Old views are removed first so the rebuilt form does not appear twice.
            mLayoutQuestion.removeAllViews();
            showQuestions(true);
        }else{
            Toast.makeText(this, this.mError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the questions again from the local table rather than from mLoadingQuestions. isFirst
     * true takes them all. isFirst false takes only those whose parent item id equals
     * paQuestionId, and while paQuestionId is null that batch is empty. Each batch is added to
     * mQuestions.
     */
    private void showQuestions(boolean isFirst){
        List<FormQuestion> questions = mQuestionTableApdater.getQuestions(mForm.getId());
        mLoadingQuestions = new ArrayList<>();
        if(!isFirst){
            for(FormQuestion question : questions){
                if(question.getItemIdPere() != null && question.getItemIdPere().equals(paQuestionId))
                    mLoadingQuestions.add(question);
            }
        }else{
            mLoadingQuestions.addAll(questions);
        }
        mQuestions.add(mLoadingQuestions);
        for(FormQuestion question : mLoadingQuestions) {
            // The first PA question becomes the group header: its id is kept and it gets no view.
            // The container and Add button are added only once. Later PA questions match no type
            // branch below, so they are not drawn.
            if(paQuestionId == null && question.getType().equals("PA")){
                paQuestionId = question.getId();
                if(mPALayout == null){
                    mPALayout = new LinearLayout(FormPPQuestionsActivity.this);
                    mPALayout.setOrientation(LinearLayout.VERTICAL);
                    mPALayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    mLayoutQuestion.addView(mPALayout);
                    mLayoutQuestion.addView(mBtnAdd);
                }
            }else{
                LinearLayout currentParent;
                // Children of the PA question go into mPALayout, so each Add repetition stacks
                // there, above the Add button.
                if(question.getItemIdPere() != null && question.getItemIdPere().equals(paQuestionId)){
                    currentParent = mPALayout;
                }else{
                    currentParent = mLayoutQuestion;
                }
                // Answers are cleared before drawing, so every view starts empty. DT and DL then
                // set a default answer at once, while the other types stay unanswered until the
                // user acts. Only this line checks getAnswers() for null; the add methods call it
                // directly.
                if (question.getAnswers() != null)
                    question.getAnswers().clear();
                // Dispatch on the type code, ignoring case. Codes with no branch, such as BT, get
                // no view.
                if (question.getType().equalsIgnoreCase("TX") || question.getType().equalsIgnoreCase("TQ")) {
                    addTXQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("DT")) {
                    addDTQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("DL")) {
                    addDLQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("RB")) {
                    addRBQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("CB")) {
                    addCBQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("UP")) {
                    addUPQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("TM")) {
                    addTMQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("TI")) {
                    addTIQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("DS")) {
                    addDSQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("FI")) {
                    addFIQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("UD")) {
                    addUDQuestion(question, currentParent);
                } else if (question.getType().equalsIgnoreCase("DD")) {
                    addDDQuestion(question, currentParent);
                }
            }
        }
        // Send is shown for every form type except PP, for which only the export path remains.
        mBtnSubmit.setVisibility(View.VISIBLE);
        if("PP".equalsIgnoreCase(mForm.getType()))
            mBtnSubmit.setVisibility(View.GONE);
    }

    /**
     * Inflating with mLayoutQuestion and attachToRoot false gives the row layout params without
     * attaching it. The row is added to the container that was passed in. The answer is a single
     * item at index 0, created on the first change and updated after that.
     */
    private void addTXQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        final EditText edtAnswer = (EditText)v.findViewById(R.id.edt_answer);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        if (question.getAnswers().size() > 0) {
            edtAnswer.setText(question.getAnswers().get(0).getValue());
        }

        edtAnswer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole text from the field, not the changed slice s, so index 0 always
                // holds the full current value.
                if(question.getAnswers().size() == 0) {
                    FormQuestionItem answer = new FormQuestionItem();
                    answer.setValue(edtAnswer.getText().toString());
                    question.addAnswer(answer);
                }
                else {
                    FormQuestionItem answer = question.getAnswers().get(0);
                    answer.setValue(edtAnswer.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.addView(v);
    }

    /**
     * Works like addTXQuestion but inflates the multi-line TM row. It keeps the same single-answer
     * rule at index 0.
     */
    private void addTMQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_tm, mLayoutQuestion, false);
        final EditText edtAnswer = (EditText)v.findViewById(R.id.edt_answer);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        if (question.getAnswers().size() > 0) {
            edtAnswer.setText(question.getAnswers().get(0).getValue());
        }

        edtAnswer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(question.getAnswers().size() == 0) {
                    FormQuestionItem answer = new FormQuestionItem();
                    answer.setValue(edtAnswer.getText().toString());
                    question.addAnswer(answer);
                }
                else {
                    FormQuestionItem answer = question.getAnswers().get(0);
                    answer.setValue(edtAnswer.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.addView(v);
    }

    /**
     * Shows only a centred title with the input hidden, so this type never gets an answer.
     */
    private void addTIQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        final EditText edtAnswer = (EditText)v.findViewById(R.id.edt_answer);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        edtAnswer.setVisibility(View.GONE);

        view.addView(v);
    }

    /**
     * Shows the title in normal weight with the input hidden, so this type never gets an answer.
     */
    private void addDSQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        final EditText edtAnswer = (EditText)v.findViewById(R.id.edt_answer);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());
        tvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        edtAnswer.setVisibility(View.GONE);

        view.addView(v);
    }

    /**
     * Shows the text after the last '/' of the description, underlined. For example
     * "docs/files/report.pdf" shows "report.pdf", and a description with no '/' gives lastIndexOf
     * -1, so the whole string is shown. The full description is kept as the tag, and tapping the
     * title opens it with ACTION_VIEW. Any failure, such as no app to handle it, is only printed.
     */
    private void addFIQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        final EditText edtAnswer = (EditText)v.findViewById(R.id.edt_answer);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(Html.fromHtml("<u>" + question.getDescription().substring(question.getDescription().lastIndexOf('/') + 1) + "</u>"));
        tvTitle.setClickable(true);
        tvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tvTitle.setTag(question.getDescription());

        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(v.getTag().toString()));
                    startActivity(intent);

                }catch(Throwable e){
                    e.printStackTrace();
                }
            }
        });

        edtAnswer.setVisibility(View.GONE);

        view.addView(v);
    }

    /**
     * The answer is stored as epoch milliseconds, and the field shows it as dd/MM/yyyy. Since
     * showQuestions has just cleared the answers, the calendar starts at the current time and an
     * answer is created at once. onDateSet relies on that index 0 existing. Only year, month and
     * day change; the time of day stays from when the calendar was created.
     */
    private void addDTQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_dt, mLayoutQuestion, false);
        final EditText edtAnswer = (EditText)v.findViewById(R.id.edt_answer);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        final Calendar calendar = Calendar.getInstance();
        if(question.getAnswers().size() > 0) {
            calendar.setTimeInMillis(Long.parseLong(question.getAnswers().get(0).getValue()));
        }

        edtAnswer.setText(mDateFormater.format(calendar.getTime()));
        if(question.getAnswers().size() == 0) {
            FormQuestionItem answer = new FormQuestionItem();
            answer.setValue(String.valueOf(calendar.getTimeInMillis()));
            question.addAnswer(answer);
        }
        edtAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(FormPPQuestionsActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        edtAnswer.setText(mDateFormater.format(calendar.getTime()));
                        FormQuestionItem answer = question.getAnswers().get(0);
                        answer.setValue(String.valueOf(calendar.getTimeInMillis()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        view.addView(v);
    }

    private void addDLQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_dl2, mLayoutQuestion, false);
        final TextView tvAnswer = (TextView)v.findViewById(R.id.tv_answer);

        // Finds the list position of the item whose id matches the stored answer. With no answer,
        // or no match, it stays at 0.
        int selection = 0;
        if(question.getAnswers().size() > 0) {
            for(int i = 0; i < question.getQuestions().size(); i++) {
                if(question.getQuestions().get(i).getId().equals(question.getAnswers().get(0).getId())) {
                    selection = i;
                    break;
                }
            }
        }

        ((View)tvAnswer.getParent()).setTag(question);
        ((View)tvAnswer.getParent()).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The question is read back from the row's tag, and the checked position is worked
                // out again on each tap, so the dialog always marks the current answer.
                final FormQuestion question = (FormQuestion) view.getTag();
                int selection = 0;
                final List<FormQuestionItem> availableItems = question.getQuestions();
                String[] items = new String[availableItems.size()];
                for(int i = 0; i < availableItems.size(); i++) {
                    if((question.getAnswers().size() > 0) && availableItems.get(i).getId().equals(question.getAnswers().get(0).getId())) {
                        selection = i;
                    }

                    items[i] = availableItems.get(i).getValue();
                }

                new AlertDialog.Builder(FormPPQuestionsActivity.this).setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String oldItemId = null;
                        if(question.getAnswers().size() > 0) {
                            oldItemId = question.getAnswers().get(0).getId();
                        }

                        // The answer list is replaced by the chosen item object itself, so the
                        // item id later sent by submitNextQuestion is that item's id.
                        question.getAnswers().clear();
                        question.addAnswer(availableItems.get(which));
                        tvAnswer.setText(availableItems.get(which).getValue());

                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        // With no items there is no text to show, and the guard keeps get(0) from running on an
        // empty list.
        if(selection < question.getQuestions().size()) {
            tvAnswer.setText(question.getQuestions().get(selection).getValue());
        }

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        // With no earlier answer, the first item becomes the answer, so a DL question with items
        // is always answered. A DL question without items stays unanswered.
        if(question.getAnswers().size() == 0 && question.getQuestions().size() > 0) {
            question.addAnswer(question.getQuestions().get(0));
        }
        view.addView(v);
    }

    /**
     * One radio button is added per item. Saved checked states are applied before the listener is
     * attached, so applying them does not fire it. With no saved answer no button is checked, and
     * the question stays unanswered until the user picks one.
     */
    private void addRBQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_rb, mLayoutQuestion, false);
        RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.rg_answer);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        for(int i = 0; i < question.getQuestions().size(); i++) {
            final FormQuestionItem answer = question.getQuestions().get(i);
            RadioButton button = (RadioButton)getLayoutInflater().inflate(R.layout.item_survey_answer_rb, radioGroup, false);
            button.setText(answer.getValue());
            button.setTextColor(mTextColor);
            radioGroup.addView(button);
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

            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    String oldItemId = null;
                    if(question.getAnswers().size() > 0) {
                        oldItemId = question.getAnswers().get(0).getId();
                    }
                    // Only a check acts: it replaces the answer list with this item. The uncheck
                    // that the group fires on the old button changes nothing, so exactly one item
                    // remains.
                    if(isChecked) {
                        question.getAnswers().clear();
                        question.addAnswer(answer);
                    }

                }
            };

            if(question.getAnswers().size() > 0) {
                if(question.getAnswers().get(0).getId().equals(answer.getId())) {
                    button.setChecked(true);
                }
                else {
                    button.setChecked(false);
                }
            }
            button.setOnCheckedChangeListener(listener);


        }

        view.addView(v);
    }

    /**
     * The answer list holds every checked item, in the order they were checked. A box is
     * pre-checked when some saved answer has its id.
     */
    private void addCBQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_cb, mLayoutQuestion, false);
        LinearLayout layoutAnswers = (LinearLayout)v.findViewById(R.id.ln_answer);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        for(int i = 0; i < question.getQuestions().size(); i++) {
            final FormQuestionItem answer = question.getQuestions().get(i);
            CheckBox button = (CheckBox)getLayoutInflater().inflate(R.layout.item_survey_answer_cb, layoutAnswers, false);
            button.setText(answer.getValue());
            button.setTextColor(mTextColor);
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
            if(question.getAnswers().size() > 0) {
                for(int j = 0; j < question.getAnswers().size(); j++) {
                    if(question.getAnswers().get(j).getId().equals(answer.getId())) {
                        button.setChecked(true);
                        break;
                    }
                }
            }

            layoutAnswers.addView(button);

            CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked) {
                        question.getAnswers().add(answer);
                    }
                    else {
                        question.getAnswers().remove(answer);
                    }

                }
            };
            // The listener is run once by hand with the box's starting state, then attached, so
            // the setChecked call above never triggers it.
            listener.onCheckedChanged(button, button.isChecked());
            button.setOnCheckedChangeListener(listener);
        }

        view.addView(v);
    }

    /**
     * The click records which question and preview the coming photo result is for. Clearing the UD
     * flag makes the camera or gallery image the answer directly, without the drawing screen.
     */
    private void addUPQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_up, mLayoutQuestion, false);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        Button btnPhoto = (Button)v.findViewById(R.id.btn_photo);
        btnPhoto.setTextColor(getColorNavText());
        setBtnBackground(btnPhoto);
        btnPhoto.setText(mTATranslations.getTranslation("add_file", "Add Picture").getValue());

        final ImageView ivPicture = (ImageView)v.findViewById(R.id.imv_photo);
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mQuestion = question;
                mImageView = ivPicture;
                isFromUDQuestion = false;
                onAddPhoto(v);
            }
        });
        ivPicture.setImageResource(R.drawable.bg_img_default);

        view.addView(v);
    }

    /**
     * Same row as UP, but the UD flag routes the captured or picked image to DrawImageActivity
     * first. The drawn result then becomes the answer.
     */
    private void addUDQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_up, mLayoutQuestion, false);

        TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        Button btnPhoto = (Button)v.findViewById(R.id.btn_photo);
        btnPhoto.setTextColor(getColorNavText());
        setBtnBackground(btnPhoto);
        btnPhoto.setText(mTATranslations.getTranslation("add_file", "Add Picture").getValue());

        final ImageView ivPicture = (ImageView)v.findViewById(R.id.imv_photo);
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mQuestion = question;
                mImageView = ivPicture;
                isFromUDQuestion = true;
                onAddPhoto(v);
            }
        });
        ivPicture.setImageResource(R.drawable.bg_img_default);

        view.addView(v);
    }

    /**
     * Opens DrawImageActivity straight on the URI in the question's description, with no camera or
     * gallery step. The result arrives as DRAW_PICTURE.
     */
    private void addDDQuestion(final FormQuestion question, LinearLayout view) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_up, mLayoutQuestion, false);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(mTextColor);
        tvTitle.setText(question.getTitle());

        Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
        btnPhoto.setTextColor(getColorNavText());
        setBtnBackground(btnPhoto);
        btnPhoto.setText(mTATranslations.getTranslation("add_file", "Add Picture").getValue());

        final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);
        final String imageUri = question.getDescription();
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mQuestion = question;
                mImageView = ivPicture;
                Intent photoPickerIntent = new Intent(FormPPQuestionsActivity.this, DrawImageActivity.class);
                photoPickerIntent.setData(Uri.parse(imageUri));
                startActivityForResult(photoPickerIntent, DRAW_PICTURE);
            }
        });

        if(question.getAnswers().size() > 0) {
            if(new File(question.getAnswers().get(0).getValue()).exists())
                ImageLoader.getInstance().displayImage("file://" + question.getAnswers().get(0).getValue(), ivPicture);
            else
                ImageLoader.getInstance().displayImage(question.getAnswers().get(0).getValue(), ivPicture);
        }

        view.addView(v);
    }

    /**
     * Sorts the drawn batches into groups. In batch 0, questions before the PA header are checked
     * for required answers and then placed in btQuestions (children of the last BT seen) or
     * firstQuestion. Questions after the header that are not PA children go to lastQuestions. PA
     * children, from batch 0 and from every Add batch, fall through to the slide logic below.
     * Photo types join a group only when answered. The first required question left empty shows an
     * alert and stops everything.
     */
    public void onSave(View v) {
        ArrayList<ArrayList<FormQuestion>> paQuestions = new ArrayList<>();
        ArrayList<FormQuestion> btQuestions = new ArrayList<>();
        ArrayList<FormQuestion> firstQuestion = new ArrayList<>();
        ArrayList<FormQuestion> lastQuestions = new ArrayList<>();
        String btQuestionId = null;

        for(int i = 0; i < mQuestions.size(); i++) {
            ArrayList<FormQuestion> itemSlide = new ArrayList<>();
            boolean isFoundPA = false;

            ArrayList<FormQuestion> questions = mQuestions.get(i);
            for (int j = 0; j < questions.size(); j++) {
                FormQuestion question = questions.get(j);
                // BT and PA questions never join a group. They only set btQuestionId or mark that
                // the PA header has been passed in this batch.
                if (question.getType().equals("BT")) {
                    btQuestionId = question.getId();
                    continue;
                }
                else if(question.getType().equals("PA")){
                    isFoundPA = true;
                    continue;
                }
                if(i == 0) {
                    if(!isFoundPA) {
                        // A question counts as required when its isRequired value equals "true".
                        // It is empty when it has no answer or when the first answer's value is
                        // empty; for RB and DL that value is the chosen item's text.
                        if (question.getIsRequired().equals("true") && (question.getAnswers().size() == 0 || question.getAnswers().get(0).getValue().length() == 0)) {
                            showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]").getValue().replace("[FIELD]", question.getTitle()));
                            return;
                        }

                        // btQuestionId is set only when a BT question comes earlier in the list,
                        // so only children listed after their BT are collected here.
                        if (question.getItemIdPere() != null && question.getItemIdPere().equals(btQuestionId)) {
                            btQuestions.add(question);
                            continue;
                        } else if (question.getType().equals("TX") || question.getType().equals("TM") || question.getType().equals("CB") || question.getType().equals("RB") || question.getType().equals("DL") || question.getType().equals("DT")) {
                            firstQuestion.add(question);
                            continue;
                        } else if (question.getType().equals("UP") || question.getType().equals("UD") || question.getType().equals("DD")) {
                            if (question.getAnswers().size() > 0)
                                firstQuestion.add(question);
                            continue;
                        }
                    }else{
                        if(question.getItemIdPere() == null || !question.getItemIdPere().equals(paQuestionId)) {

                            if (question.getIsRequired().equals("true") && (question.getAnswers().size() == 0 || question.getAnswers().get(0).getValue().length() == 0)) {
                                showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]").getValue().replace("[FIELD]", question.getTitle()));
                                return;
                            }

                            if (question.getType().equals("TX") || question.getType().equals("TM") || question.getType().equals("CB") || question.getType().equals("RB") || question.getType().equals("DL") || question.getType().equals("DT")) {
                                lastQuestions.add(question);
                                continue;
                            } else if (question.getType().equals("UP") || question.getType().equals("UD") || question.getType().equals("DD")) {
                                if (question.getAnswers().size() > 0)
                                    lastQuestions.add(question);
                                continue;
                            }
                        }
                    }
                }else{
                    // Add batches keep only PA children. Everything else in them is dropped.
                    if(paQuestionId == null || question.getItemIdPere() == null || !question.getItemIdPere().equals(paQuestionId)) {
                        continue;
                    }
                }
                if (question.getType().equals("UP") || question.getType().equals("UD") || question.getType().equals("DD")) {
                    // A photo question followed in the same PA group by a TX or TM question takes
                    // that question's title, its answer as the description and its next value, and
                    // the text question is consumed with j++. For example [UP, TX answered
                    // "Kitchen"] gives one slide entry, the UP question, with description
                    // "Kitchen". With no such follower, the title and description are blanked.
                    if (j < questions.size() - 1 && paQuestionId != null
                            && question.getItemIdPere() != null
                            && question.getItemIdPere().equals(paQuestionId)) {
                        FormQuestion nextQuestion = questions.get(j + 1);
                        if ((nextQuestion.getType().equals("TX") || nextQuestion.getType().equals("TM")) && paQuestionId != null
                                && nextQuestion.getItemIdPere() != null
                                && nextQuestion.getItemIdPere().equals(paQuestionId)) {
                            if (nextQuestion.getAnswers().size() > 0) {
                                question.setDescription(nextQuestion.getAnswers().get(0).getValue());
                                question.setTitle(nextQuestion.getTitle());
                            } else {
                                question.setTitle(nextQuestion.getTitle());
                                question.setDescription("");
                            }
                            question.setNext(nextQuestion.getNext());
                            j++;
                        }else{
                            question.setTitle("");
                            question.setDescription("");
                        }
                    }
                    itemSlide.add(question);
                } else if (question.getType().equals("TX") || question.getType().equals("TM")) {
                    itemSlide.add(question);
                }else if (question.getType().equals("CB")
                        || question.getType().equals("RB")
                        || question.getType().equals("DL")) {
                    itemSlide.add(question);
                }
            }
            // A batch with nothing kept adds no slide, so an Add batch with no children gives no
            // entry.
            if(itemSlide.size() > 0)
                paQuestions.add(itemSlide);
        }
        // The export screen opens only when a slide, the first group or the last group has
        // content. btQuestions alone does not open it.
        if(paQuestions.size() > 0 || firstQuestion.size() > 0 || lastQuestions.size() > 0) {
            Intent it = new Intent(this, ExportFilePPTActivity.class);
            it.putExtra("pa_questions", paQuestions);
            it.putExtra("bt_questions", btQuestions);
            it.putExtra("last_questions", lastQuestions);
            it.putExtra("first_questions", firstQuestion);
            it.putExtra("form", mForm);

            startActivity(it);
        }
    }

    //----------------------SUBMIT ANSWER-----------------------
    private void submitNextQuestion() {
        // Moves forward past questions that have no answer or whose first answer is blank after
        // trimming. For example, if index 0 is "" and index 1 is "abc", a call from -1 skips 0 and
        // sends 1 as text. Running past the end calls onSubmitDone.
        currentLoadedQuestion++;
        if(currentLoadedQuestion < mLoadingQuestions.size()) {
            FormQuestion question = mLoadingQuestions.get(currentLoadedQuestion);
            while((currentLoadedQuestion < mLoadingQuestions.size()) && ((question.getAnswers().size() == 0) || (question.getAnswers().get(0).getValue().trim().length() == 0))) {
                currentLoadedQuestion++;
                if(currentLoadedQuestion >= mLoadingQuestions.size()) {
                    onSubmitDone();
                    return;
                }
                question = mLoadingQuestions.get(currentLoadedQuestion);
            }

            // CB sends each checked item through submitNextItem. RB and DL send the chosen item
            // id. DT sends the stored milliseconds parsed as a long. Photo types are sent as
            // Base64 files, and every other type except the three display-only ones is sent as
            // text.
            if(question.getType().equalsIgnoreCase("CB")) {
                currentLoadedItem = -1;
                submitNextItem();
            }
            else if(question.getType().equalsIgnoreCase("RB") || question.getType().equalsIgnoreCase("DL")) {
                // Starting at 0 means the item response's submitNextItem moves to 1, which is past
                // the single answer, so the chain goes on to the next question.
                currentLoadedItem = 0;
                mWSSaveForm.saveFormItem(this.mForm.getResponseId(), question.getAnswers().get(0).getId());
            }
            else if(question.getType().equalsIgnoreCase("DT")) {
                mWSSaveForm.saveFormDate(this.mForm.getResponseId(), question.getId(), Long.parseLong(question.getAnswers().get(0).getValue()));
            }
            else if(question.getType().equalsIgnoreCase("UP") || question.getType().equalsIgnoreCase("UD") || question.getType().equalsIgnoreCase("DD")) {
                if(question.getAnswers().size() > 0) {
                    // The file is Base64-encoded off the UI thread. The callbacks then send it or
                    // skip to the next question.
                    new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {

                        @Override
                        public void onSuccess(String result) {
                            // currentLoadedQuestion still points here, because the chain does not
                            // move on until this request's response arrives. The file name sent is
                            // the last part of the stored path.
                            FormQuestion question = mLoadingQuestions.get(currentLoadedQuestion);
                            File file = new File(question.getAnswers().get(0).getValue());
                            FormPPQuestionsActivity.this.mWSSaveForm.saveFormFile(FormPPQuestionsActivity.this.mForm.getResponseId(), question.getId(), file.getName(), result);
                        }

                        @Override
                        public void onError(String error) {
                            // If encoding fails, this question is skipped instead of stopping the
                            // submission.
                            submitNextQuestion();
                        }
                    }).execute(new File(question.getAnswers().get(0).getValue()));
                }
            }
            else {
                if(!(question.getType().equals("FI") || question.getType().equals("TI") || question.getType().equals("DS"))) {
                    mWSSaveForm.saveFormText(this.mForm.getResponseId(), question.getId(), question.getAnswers().get(0).getValue());
                }
            }
        }
        else {
            onSubmitDone();
        }
    }

    /**
     * Sends one checked item per call, and each successful item response calls it again. Once the
     * index passes the last answer, control returns to submitNextQuestion.
     */
    private void submitNextItem() {
        this.currentLoadedItem++;
        FormQuestion question = mLoadingQuestions.get(this.currentLoadedQuestion);
        if(currentLoadedItem < question.getAnswers().size()) {
            mWSSaveForm.saveFormItem(this.mForm.getResponseId(), question.getAnswers().get(currentLoadedItem).getId());
        }
        else {
            submitNextQuestion();
        }
    }

    /**
     * On success it runs the same grouping and export as onSave and shows the end-of-form toast.
     * On error it shows the message and clears mError so the next attempt starts clean.
     */
    private void onSubmitDone() {
        if(this.mLoadingDialog.isShowing()) {
            this.mLoadingDialog.dismiss();
        }

        if(this.mError == null) {
            onSave(null);
            Toast.makeText(this, this.mTATranslations.getTranslation("form_end", "form_end").getValue(), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, this.mError, Toast.LENGTH_LONG).show();
            this.mError = null;
        }
    }

    //----------------------PHOTOS-----------------------------
    public void onAddPhoto(View v) {
        String[] items = getResources().getStringArray(R.array.arr_take_picture);

        if (items.length > 1) {
            // Get translation
            Translation takePicture = mTATranslations
                    .getTranslation("take_picture");

            if (takePicture != null)
                items[0] = takePicture.getValue();

            Translation addPicture = mTATranslations
                    .getTranslation("choose_picture");
            if (addPicture != null)
                items[1] = addPicture.getValue();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:

                        if (ContextCompat.checkSelfPermission(FormPPQuestionsActivity.this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                            onTakePhoto();
                        }
                        else {
                            ActivityCompat.requestPermissions(FormPPQuestionsActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    10);
                        }
                        break;

                    case 1:
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        break;

                    default:
                        break;
                }
            }
        });

        builder.show();
    }

    /**
     * Builds a path like IMG_yyyyMMdd_HHmmss.jpg in the app's pictures folder and keeps it in
     * filepath before launching. The camera writes to the EXTRA_OUTPUT URI and returns no path, so
     * onActivityResult reads this field instead.
     */
    private void onTakePhoto() {

        String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        File folder = new File(mediaStorageDir);
        folder.mkdirs();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        this.filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";

        Uri fileUri = Uri.fromFile(new File(this.filepath));

        // create Intent to take a picture and return control to the calling application
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // set the image file name
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // start the image capture Intent
        startActivityForResult(cameraIntent, CAPTURE_IMAGE);
    }

    /**
     * Code 10 matches the request made in onAddPhoto. If permission is granted the camera opens;
     * if it is denied nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onTakePhoto();
                }
                break;
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. A camera image becomes the answer directly for UP,
     * or goes to the drawing screen for UD. A gallery image is copied by saveFile for UP, or drawn
     * for UD. A drawing result always becomes the answer of mQuestion.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_IMAGE:
                    if(this.filepath != null && this.filepath.length() > 0) {
                        if(!isFromUDQuestion) {
                            ImageLoader.getInstance().displayImage("file://" + this.filepath, mImageView);
                            mImageView.setTag(this.filepath);
                            // A single answer at index 0 is kept: it is created the first time,
                            // and its value is replaced after that.
                            if(mQuestion.getAnswers().size() == 0) {
                                FormQuestionItem answer = new FormQuestionItem();
                                answer.setValue(this.filepath);
                                this.mQuestion.addAnswer(answer);
                            }
                            else {
                                mQuestion.getAnswers().get(0).setValue(this.filepath);
                            }
                        }
                        else {
                            Intent photoPickerIntent = new Intent(this, DrawImageActivity.class);
                            photoPickerIntent.setData(Uri.fromFile(new File(this.filepath)));
                            startActivityForResult(photoPickerIntent, DRAW_PICTURE);
                        }
                    }
                    break;

                case SELECT_PHOTO:
                    if (data != null) {
                        String filepath;
                        // Uses the MediaStore file path when the URI resolves to one. Otherwise it
                        // uses the URI's own path part.
                        if (getPath(data.getData()) == null) {
                            filepath = data.getData().getPath();
                        } else {
                            filepath = getPath(data.getData());
                        }

                        if(!isFromUDQuestion) {
                            saveFile(filepath);
                        }
                        else {
                            Intent photoPickerIntent = new Intent(this, DrawImageActivity.class);
                            photoPickerIntent.setData(Uri.fromFile(new File(filepath)));
                            startActivityForResult(photoPickerIntent, DRAW_PICTURE);
                        }
                    }
                    break;

                case DRAW_PICTURE:
                    if(data != null) {
                        String filepath;
                        if (getPath(data.getData()) == null) {
                            filepath = data.getData().getPath();
                        } else {
                            filepath = getPath(data.getData());
                        }

                        // The drawing screen's result path replaces or creates the single answer.
                        // The preview then shows it as a local file.
                        if(this.mQuestion.getAnswers().size() == 0) {
                            FormQuestionItem answer = new FormQuestionItem();
                            answer.setValue(filepath);
                            this.mQuestion.addAnswer(answer);
                        }
                        else {
                            this.mQuestion.getAnswers().get(0).setValue(filepath);
                        }

                        ImageLoader.getInstance().displayImage("file://" + filepath, this.mImageView);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Copies the picked image into the app's pictures folder as IMG_<current millis>.jpg on a
     * background thread, with the loading dialog shown meanwhile. A failed copy returns null and
     * leaves the answer and preview as they were. A successful copy becomes the answer, the
     * preview and the filepath field.
     */
    private void saveFile(String path) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                mLoadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
                String filepath = mediaStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
                try {
                    Utils.copyFileUsingFileStreams(new File(params[0]), new File(filepath));
                }
                catch (Exception ex) {
                    filepath = null;
                }
                return filepath;
            }

            @Override
            protected void onPostExecute(String result) {
                mLoadingDialog.dismiss();
                if (result != null) {
                    filepath = result;
                    ImageLoader.getInstance().displayImage("file://" + result, mImageView);
                    mImageView.setTag(result);
                    if(mQuestion.getAnswers().size() == 0) {
                        FormQuestionItem answer = new FormQuestionItem();
                        answer.setValue(filepath);
                        mQuestion.addAnswer(answer);
                    }
                    else {
                        mQuestion.getAnswers().get(0).setValue(filepath);
                    }
                }
            }

        }.execute(path);
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns the first row's value, or null
     * when the query gives no cursor. Above API 11 it uses a CursorLoader whose loadInBackground
     * runs on the calling thread. getColumnIndexOrThrow throws when the provider has no such
     * column.
     */
    @SuppressLint("NewApi")
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            CursorLoader loader = new CursorLoader(this, uri, projection, null, null, null);
            cursor = loader.loadInBackground();
        } else {
            cursor = getContentResolver().query(uri, projection, null, null, null);
        }

        String result = null;

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        }

        return result;
    }
//----------------------PHOTOS END-----------------------------
}
