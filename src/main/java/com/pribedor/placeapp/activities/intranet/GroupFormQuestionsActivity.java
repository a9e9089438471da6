/*
 * Shows one group form loaded from a web service, lets the user answer it, and either keeps the
 * answers as a local draft or posts them to the server; for forms already answered it also shows
 * and sends exchange messages with optional files. Loading is a chain of requests driven by
 * onConnectionDone: questions, then option items for each question, then stored answers (from
 * local tables for a draft or from the server for a response), then the exchange list, ending in
 * onLoadDone, which builds one view per question. Submitting is a similar chain that posts answers
 * one at a time, each reply starting the next. Both chains share currentLoadedQuestion,
 * currentLoadedItem and mError, and each resets its cursor before it starts. Camera, gallery and
 * file pickers report through onActivityResult, which uses mQuestion, mImageView and filepath to
 * know where a result belongs.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.GroupExchangeAdapter;
import com.pribedor.placeapp.controls.db.GroupFormsQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.db.GroupFormsSaveTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupFormWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.CreateBase64FromFile.CreateBase64FromFileDelegate;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every request started through mWSControl reports back to onConnectionOpen, onConnectionError and
 * onConnectionDone, which branch on the WebServiceFlag to tell the load, submit, exchange and
 * close flows apart.
 */
public class GroupFormQuestionsActivity extends BaseActivity implements
        WebServiceCommunicatorListener {

    /**
     * Comes from the "form" intent extra. A non-zero savedId marks a local draft, and a non-empty
     * responseId marks a form already sent to the server; together with status and isEchange these
     * decide which controls are shown and whether answers can be edited.
     */
    private Form mForm;
    /**
     * Held in server order. Each question carries its option items (getQuestions) and its current
     * answers (getAnswers); the question views edit the answers in place and the submit chain
     * reads them from here.
     */
    private ArrayList<FormQuestion> mQuestions;

    private IntranetGroupFormWSControl mWSControl;

    private Button mBtnSubmit, mBtnClose, mBtnAddExchangeFile, mBtnSave;
    private View mProgressBar, mLayoutContent;

    private LoadingDialog mLoadingDialog;
    private LinearLayout mLayoutQuestion;
    private ListView mListExchange;

    /**
     * Used for every picture preview, with the same placeholder while loading, on failure and for
     * an empty URI; RGB_565 and power-of-two sampling keep decoded bitmaps small.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.bg_img_default)
            .showImageOnFail(R.drawable.bg_img_default)
            .showImageForEmptyUri(R.drawable.bg_img_default)
            .displayer(new SimpleBitmapDisplayer()).build();

    /**
     * Null means the current load or submit succeeded. onConnectionError fills it, and onLoadDone
     * and onSubmitDone branch on it; onSubmit clears it before a new form submission.
     */
    private String mError = null;
    /**
     * Cursors shared by the sequential request chains: the question index for item loading, CB
     * answer loading and submitting, and the answer index inside a CB or RB/DL submission. Each
     * chain sets the question cursor to -1 because the next-step methods increment before use.
     */
    private int currentLoadedQuestion = -1,
            currentLoadedItem = -1;
    /**
     * Stores and reads draft answers keyed by question id and the draft's savedId.
     */
    private GroupFormsQuestionAnswersTableAdapter mQuestionAnswerTableAdapter;
    /**
     * Used only to show dates; the answer values themselves hold epoch milliseconds as strings.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater;
    private EditText mEdtExchange;
    private TextView mTvExchangeFile;

    /**
     * Starts the load chain; the reply arrives in onConnectionDone as
     * INTRANET_GROUP_GET_FORM_QUESTION.
     */
    private void loadData() {
        mWSControl.getFormQuestions(mSessionManager.getAppCode(), mForm.getId());
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_group_form_questions;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void initComponents() {
        mWSControl = new IntranetGroupFormWSControl(this, this);
        // Later calls dereference mForm without a null check, so this extra has to be present.
        mForm = (Form) getIntent().getSerializableExtra("form");
        mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
        mQuestionAnswerTableAdapter = new GroupFormsQuestionAnswersTableAdapter(
                this);

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
        mLayoutContent = findViewById(R.id.layout_content);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mBtnClose = (Button) findViewById(R.id.btn_close);
        mProgressBar = findViewById(R.id.progressbar);
        mListExchange = (ListView) findViewById(R.id.list_exchange);

        setBtnBackground(mBtnSubmit);
        setBtnBackground(mBtnSave);
        setBtnBackground(mBtnClose);
        mBtnSubmit.setTextColor(getColorNavText());
        mBtnSave.setTextColor(getColorNavText());
        mBtnClose.setTextColor(getColorNavText());
        mBtnAddExchangeFile = (Button) findViewById(R.id.btn_exchange_file);
        setBtnBackground(mBtnAddExchangeFile);
        mBtnAddExchangeFile.setTextColor(getColorNavText());
        // Each translation lookup passes a fallback text, used when the key has no value.
        mBtnAddExchangeFile.setText(mTATranslations.getTranslation("add_file",
                "Add file").getValue());
        mEdtExchange = (EditText) findViewById(R.id.edt_exchange_text);
        mTvExchangeFile = (TextView) findViewById(R.id.tv_exchange_file);

        // When opened with "isHome" the title comes from the "TabIntranet" config, falling back to
        // the menu_intranet translation; otherwise it is the form title.
        if (getIntent().getBooleanExtra("isHome", false)) {
            setNavTitle(mTAConfigs.getConfig("TabIntranet",
                    mTATranslations.getTranslation("menu_intranet",
                            "menu_intranet").getValue()));

        } else {
            setNavTitle(mForm.getTitle());
        }
        mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send")
                .getValue());
        mBtnSave.setText(mTATranslations.getTranslation("save_only", "Save")
                .getValue());
        mBtnClose.setText(mTATranslations.getTranslation("close_only", "Close")
                .getValue());

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Visibility by form state: a local draft hides Save and the exchange area; a form not yet
        // sent hides only the exchange area; a sent form hides Save, and also the exchange area
        // and Send unless isEchange is true.
        if (mForm.getSavedId() != 0) {
            findViewById(R.id.btn_save).setVisibility(View.GONE);
            findViewById(R.id.layout_exchange).setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(mForm.getResponseId())) {
            findViewById(R.id.layout_exchange).setVisibility(View.GONE);
        } else {

            //Hide save button
            findViewById(R.id.btn_save).setVisibility(View.GONE);

            if (!mForm.isEchange()) {
                findViewById(R.id.layout_exchange).setVisibility(View.GONE);
                mBtnSubmit.setVisibility(View.GONE);

            } else {
                // With exchange enabled and status equal to 2, the exchange list stays visible but
                // its input fields and Send are hidden, leaving the form read-only.
                if (mForm.getStatus() == 0x02) {
                    //Hide add file and edt text
                    findViewById(R.id.layout_exchange_field).setVisibility(View.GONE);
                    mBtnSubmit.setVisibility(View.GONE);
                }
            }
        }

        // Starts the load after the controls are configured; the open callback then hides the
        // content behind the progress bar until onLoadDone runs.
        loadData();

        // Since && binds tighter than ||, this is three alternatives: no dashboard group and no
        // group id on the form, a dashboard group whose access type is "LC", or a form whose
        // profile type is "LC". Any one of them hides the exchange input, the tab buttons and
        // Send.
        if (GroupDashboardActivity.GROUP == null && TextUtils.isEmpty(mForm.getGroupID())
                || GroupDashboardActivity.GROUP != null && GroupDashboardActivity.GROUP.getAccessType().equals("LC")
                || mForm.getProfileType() != null && mForm.getProfileType().equals("LC")) {
            findViewById(R.id.layout_exchange_field).setVisibility(View.GONE);
            findViewById(R.id.tab_button).setVisibility(View.GONE);
            mBtnSubmit.setVisibility(View.GONE);
        }

    }

    @Override
    protected void addListener() {

    }

    /**
     * Closes the screen with a slide-out animation, unlike the back button in the nav bar, which
     * goes through onBackPressed.
     */
    public void onBack(View v) {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still running before the activity goes away, and drops the
        // reference.
        if (mWSControl != null) {
            mWSControl.cancel();
            mWSControl = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl,
            WebServiceFlag flag) {
        // Load requests hide Send and the content behind the progress bar. An exchange request
        // counts as part of the load only while no question views exist yet; once the form is
        // rendered, an exchange refresh shows the loading dialog instead.
        if (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION
                || flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION_ITEM
                || flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION
                || flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS
                || flag == WebServiceFlag.INTRANET_GROUP_FORM_CLOSE
                || (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_EXCHANGE && mLayoutQuestion
                .getChildCount() == 0)) {
            mBtnSubmit.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLayoutContent.setVisibility(View.GONE);
        } else if (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_FILE
                || flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_DATE
                || flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_ITEM
                || flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_TEXT) {
            // Answer saves and every other flag both show the blocking dialog, guarded so it is
            // not shown twice during a chain of saves.
            if (!mLoadingDialog.isShowing())
                mLoadingDialog.show();
        } else {
            if (!mLoadingDialog.isShowing())
                mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl,
            WebServiceFlag flag, String error) {
        if (mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        // Load and per-answer save failures are routed back to the screen. A failed close or
        // exchange refresh clears the progress and shows the message. Errors for other flags just
        // dismiss the dialog.
        if (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION
                || flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION_ITEM
                || flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION
                || flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS
                || (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_EXCHANGE && mLayoutQuestion
                .getChildCount() == 0)) {

            // Makes onLoadDone take its error branch, which hides the action buttons and shows
            // this message instead of building the form.
            mError = error;
            onLoadDone();

        } else if (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_FILE
                || flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_DATE
                || flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_ITEM
                || flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_TEXT) {
            // Ends the submit chain at the failed answer; onSubmitDone shows the message and
            // leaves the activity open.
            mError = error;
            onSubmitDone();
        } else if (flag == WebServiceFlag.INTRANET_GROUP_FORM_CLOSE
                || flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_EXCHANGE) {
            // These requests run after the form is rendered, so the content is shown again and the
            // failure is only reported.
            mProgressBar.setVisibility(View.GONE);
            mLayoutContent.setVisibility(View.VISIBLE);
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl,
            WebServiceFlag flag, String response) {

        if (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION) {
            // Replaces the question list and restarts the item walk at -1, because
            // loadNextQuestion increments before reading.
            mQuestions = mWSControl.parseFormQuestions(response);
            currentLoadedQuestion = -1;
            loadNextQuestion();
            // Checked after the walk because, for an empty list, the walk can finish at once
            // inside onLoadDone, which may make Send visible; hiding here afterwards keeps both
            // buttons off.
            if (mQuestions.size() == 0) {
                mBtnSubmit.setVisibility(View.GONE);
                mBtnSave.setVisibility(View.GONE);
            }
        } else if (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_QUESTION_ITEM) {
            // Appends the fetched options to the question at the cursor. Once it has items,
            // loadNextQuestion skips it, so the walk moves on instead of fetching it again.
            ArrayList<FormQuestionItem> items = mWSControl
                    .parseFormQuestionItems(response);
            FormQuestion question = mQuestions.get(currentLoadedQuestion);
            for (FormQuestionItem item : items) {
                question.addQuestion(item);
            }
            loadNextQuestion();
        } else if (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM) {
            // The server creates the response record first; its id is stored on the form and then
            // every answer is posted against it, starting from the first question.
            String responseId = IntranetGroupFormWSControl
                    .getResponseID(response);
            if (responseId != null) {
                mForm.setResponseId(responseId);
                currentLoadedQuestion = -1;
                submitNextQuestion();
            } else {
                // Without an id no answer can be posted, so the chain stops here with an error.
                mError = "Cannot get response id!";
                onSubmitDone();
            }
        } else if (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_ITEM) {
            // Also reached for RB and DL questions, where submitNextQuestion sets the item cursor
            // to 0 so this call moves straight on to the next question.
            submitNextItem();
        } else if (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_TEXT
                || flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_FILE
                || flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_DATE) {
            submitNextQuestion();
        } else if (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION) {
            // The reply maps question id to one stored value. For DT, TX and UP the value becomes
            // the answer value, with id "0". For DL and RB it becomes the answer id with an empty
            // value, which addDLQuestion and addRBQuestion then match against option ids. CB
            // questions are filled later by loadNextQuestionAnswer.
            Map<String, String> answers = IntranetGroupFormWSControl
                    .parseFormResponseQuestions(response);
            for (FormQuestion question : mQuestions) {
                if (answers.containsKey(question.getId())) {
                    if (question.getType().equals("DT")
                            || question.getType().equals("TX")
                            || question.getType().equals("UP")) {
                        question.getAnswers().add(
                                new FormQuestionItem("0", answers
                                        .get(question.getId())));
                    } else if (question.getType().equals("DL")
                            || question.getType().equals("RB")) {
                        question.getAnswers().add(
                                new FormQuestionItem(answers.get(question
                                        .getId()), ""));
                    }
                }
            }
            currentLoadedQuestion = -1;
            loadNextQuestionAnswer();

        } else if (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_ITEMS) {
            // Only CB questions are requested, one at a time. Answers are rebuilt from the option
            // items whose value equals a returned string; for options "A", "B", "C" and a reply of
            // ["C", "B"], the answers become B then C, in option order.
            FormQuestion question = mQuestions.get(currentLoadedQuestion);
            List<String> answers = IntranetGroupFormWSControl
                    .parseFormResponseItems(response);
            question.getAnswers().clear();
            if (answers.size() > 0) {
                for (FormQuestionItem item : question.getQuestions()) {
                    for (String answer : answers) {
                        if (item.getValue().equals(answer)) {
                            question.getAnswers().add(item);
                        }
                    }
                }

            }
            loadNextQuestionAnswer();
        } else if (flag == WebServiceFlag.INTRANET_GROUP_GET_FORM_EXCHANGE) {
            // During the initial load this is the last step and triggers rendering; afterwards it
            // only refreshes the exchange list.
            List<FormExchange> result = mWSControl.parseFormExchange(response);
            mForm.setExchanges(result);
            if (mLayoutQuestion.getChildCount() == 0) {
                onLoadDone();
            } else {
                mLoadingDialog.dismiss();
                mListExchange.setAdapter(new GroupExchangeAdapter(this, mForm.getExchanges(), mForm.getResponseId(), Utils.getIntranetTextColor(this)));
            }
        } else if (flag == WebServiceFlag.INTRANET_GROUP_SAVE_FORM_EXCHANGE) {
            // After a message is sent, the text, file label and chosen file are cleared and the
            // list is fetched again; since the question views exist by then, the reply only
            // refreshes the adapter.
            mTvExchangeFile.setText("");
            mEdtExchange.setText("");
            mExchangeFilePath = null;
            mWSControl.getExchange(mSessionManager.getAppCode(),
                    mForm.getResponseId());
        } else if (flag == WebServiceFlag.INTRANET_GROUP_FORM_CLOSE) {
            // A successful close leaves the screen.
            finish();
        }

    }

    /**
     * Moves the cursor to the next CB question and asks for its stored items; each reply calls
     * back here. Example: for types TX, CB, RB, CB, starting at -1 it requests index 1, then index
     * 3, then reaches 4 and finishes by loading the exchange list or rendering.
     */
    private void loadNextQuestionAnswer() {
        currentLoadedQuestion++;
        while (currentLoadedQuestion < mQuestions.size()
                && !mQuestions.get(currentLoadedQuestion).getType()
                .equalsIgnoreCase("CB")) {
            currentLoadedQuestion++;
        }
        if (currentLoadedQuestion < mQuestions.size()) {
            mWSControl.getFormResponseItems(mForm.getResponseId(), mQuestions
                    .get(currentLoadedQuestion).getId());
        } else {
            if (mForm.isEchange()) {
                mWSControl.getExchange(mSessionManager.getAppCode(), mForm.getResponseId());
            } else {
                onLoadDone();
            }
        }
    }

    /**
     * Moves the cursor to the next question that still needs option items, skipping DT, TX and UP
     * and any question that already has items. Example: for TX, RB, CB it skips index 0, requests
     * items for 1, then 2 after the reply, then reaches 3 and moves on to loading stored answers.
     */
    private void loadNextQuestion() {
        currentLoadedQuestion++;
        Log.d("Question", String.valueOf(currentLoadedQuestion));
        while (currentLoadedQuestion < mQuestions.size()
                && (mQuestions.get(currentLoadedQuestion).getType()
                .equalsIgnoreCase("DT")
                || mQuestions.get(currentLoadedQuestion).getType()
                .equalsIgnoreCase("TX")
                || mQuestions.get(currentLoadedQuestion).getType()
                .equalsIgnoreCase("UP") || mQuestions.get(
                currentLoadedQuestion).getQuestions().size() > 0)) {
            currentLoadedQuestion++;
        }
        if (currentLoadedQuestion == mQuestions.size()) {
            // Stored answers come from the local tables for a draft, from the server for a sent
            // response, and a fresh form has none and renders at once.
            if (mForm.getSavedId() != 0) {
                for (FormQuestion question : mQuestions) {
                    question.getAnswers().addAll(
                            mQuestionAnswerTableAdapter.getAnswers(
                                    question.getId(), mForm.getSavedId()));
                }
                onLoadDone();
            } else if (!TextUtils.isEmpty(mForm.getResponseId())) {
                mWSControl.getFormResponseQuestions(
                        mSessionManager.getAppCode(), mForm.getId(),
                        mForm.getResponseId());
            } else {
                onLoadDone();
            }
        } else {
            mWSControl.getFormQuestionItem((mQuestions
                    .get(currentLoadedQuestion).getId()));
        }
    }

    /**
     * Ends the load chain. On success it rebuilds every question view from mQuestions and sets the
     * Send, exchange and Close controls from the form state; on failure it hides the action
     * buttons and shows the message.
     */
    public void onLoadDone() {
        mProgressBar.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);
        if (mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        if (mError == null) {
            // Clearing first keeps a repeated render from duplicating views; the child count is
            // also what the exchange handling checks to tell the initial load from a later
            // refresh.
            mLayoutQuestion.removeAllViews();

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
                }
                // TI and LI are display-only rows and are checked separately from the answerable
                // types.
                if (question.getType().equalsIgnoreCase("TI") || question.getType().equalsIgnoreCase("LI")) {
                    addLIQuestion(question);
                }
            }

            // Status 0, or status 1 with exchange enabled, shows Send even if an earlier check hid
            // it. Status 1 without exchange hides it only under the "LC" condition and otherwise
            // leaves it as it was. Status 2 or higher always hides it.
            if (mForm.getStatus() < 2) {
                if (mForm.getStatus() == 1 && !mForm.isEchange()) {
                    if (GroupDashboardActivity.GROUP == null && TextUtils.isEmpty(mForm.getGroupID())
                            || GroupDashboardActivity.GROUP != null && GroupDashboardActivity.GROUP.getAccessType().equals("LC")
                            || mForm.getProfileType() != null && mForm.getProfileType().equals("LC")) {
                        mBtnSubmit.setVisibility(View.GONE);
                    }
                } else {
                    mBtnSubmit.setVisibility(View.VISIBLE);
                }
            } else {
                mBtnSubmit.setVisibility(View.GONE);
            }

            // Uses the text color from the base activity, while the refresh in onConnectionDone
            // uses the intranet text color.
            mListExchange.setAdapter(new GroupExchangeAdapter(this, mForm.getExchanges(),
                    mForm.getResponseId(), mTextColor));

            // Only the managing view shows Close, and only while the status is below 2.
            if (getIntent().getBooleanExtra("is_manage", false)) {
                if (mForm.getStatus() < 2) {
                    mBtnClose.setVisibility(View.VISIBLE);
                } else {
                    mBtnClose.setVisibility(View.GONE);
                }
            }

        } else {
            mBtnSubmit.setVisibility(View.GONE);
            mBtnSave.setVisibility(View.GONE);
            mBtnClose.setVisibility(View.GONE);
            Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Adds a free-text question whose first answer item holds the typed text.
     */
    private void addTXQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx,
                mLayoutQuestion, false);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        edtAnswer.setTextColor(Utils.getIntranetTextColor(this));

        tvTitle.setText(question.getTitle());
        if (question.getAnswers().size() > 0) {
            edtAnswer.setText(question.getAnswers().get(0).getValue());
        }
        // Text is editable and tracked only on a fresh form, with no response and no draft;
        // otherwise a stored answer is shown locked.
        if (TextUtils.isEmpty(mForm.getResponseId()) && mForm.getSavedId() == 0) {
            edtAnswer.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // The answer item is created on the first keystroke, so an untouched field
                    // adds no answer and the submit walk skips it.
                    if (question.getAnswers().size() == 0) {
                        FormQuestionItem answer = new FormQuestionItem();
                        answer.setValue(edtAnswer.getText().toString());
                        question.addAnswer(answer);
                    } else {
                        FormQuestionItem answer = question.getAnswers().get(0);
                        answer.setValue(edtAnswer.getText().toString());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else if (question.getAnswers().size() > 0) {
            edtAnswer.setText(question.getAnswers().get(0).getValue());
            edtAnswer.setEnabled(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Reuses the text-question layout with the input hidden, centering either the title or, when
     * present, the first answer's value as a label.
     */
    private void addLIQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx,
                mLayoutQuestion, false);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());
        if (question.getAnswers().size() > 0) {
            tvTitle.setText(question.getAnswers().get(0).getValue());
        }
        edtAnswer.setVisibility(View.GONE);

        mLayoutQuestion.addView(v);
    }


    /**
     * Adds a date question. The answer value is epoch milliseconds as a string, which the submit
     * chain passes to saveFormDate through Long.parseLong.
     */
    @SuppressLint("SimpleDateFormat")
    private void addDTQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_dt,
                mLayoutQuestion, false);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());
        final Calendar calendar = Calendar.getInstance();
        if (question.getAnswers().size() > 0) {
            // Stored answers must hold numeric milliseconds, or Long.parseLong throws.
            calendar.setTimeInMillis(Long.parseLong(question.getAnswers()
                    .get(0).getValue()));
        }
        edtAnswer.setText(mDateFormater.format(calendar.getTime()));
        edtAnswer.setTextColor(Utils.getIntranetTextColor(this));
        // A missing answer is filled with the current time, so every rendered date question has an
        // answer at index 0 and is always posted unless its value is blank.
        if (question.getAnswers().size() == 0) {
            FormQuestionItem answer = new FormQuestionItem();
            answer.setValue(String.valueOf(calendar.getTimeInMillis()));
            question.addAnswer(answer);
        }
        if (TextUtils.isEmpty(mForm.getResponseId()) && mForm.getSavedId() == 0) {
            edtAnswer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DatePickerDialog dialog = new DatePickerDialog(
                            GroupFormQuestionsActivity.this,
                            new OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                    // DatePicker months start at 0 like Calendar.MONTH, so they
                                    // are copied unchanged; the time of day already in the
                                    // calendar is kept.
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH,
                                            monthOfYear);
                                    calendar.set(Calendar.DAY_OF_MONTH,
                                            dayOfMonth);
                                    edtAnswer.setText(mDateFormater
                                            .format(calendar.getTime()));
                                    FormQuestionItem answer = question
                                            .getAnswers().get(0);
                                    answer.setValue(String.valueOf(calendar
                                            .getTimeInMillis()));
                                }
                            }, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });
        } else {
            edtAnswer.setEnabled(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Adds a drop-down question whose single answer is the selected option item.
     */
    private void addDLQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_dl,
                mLayoutQuestion, false);
        Spinner spnAnswer = (Spinner) v.findViewById(R.id.spn_answer);
        ArrayAdapter<FormQuestionItem> answerAdapter = new ArrayAdapter<FormQuestionItem>(
                GroupFormQuestionsActivity.this, R.layout.item_spinner,
                question.getQuestions()) {

            // Overridden only to apply the intranet text color; each option is shown through its
            // toString.
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner, parent, false);

                }
                ((TextView) convertView).setTextColor(Utils.getIntranetTextColor(GroupFormQuestionsActivity.this));
                ((TextView) convertView).setText(getItem(position).toString());

                return convertView;
            }

        };
        answerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spnAnswer.setAdapter(answerAdapter);
        int j;
        int selection = 0;
        // Preselects the option whose id matches the first answer's id, which for server responses
        // is the stored value; with no match the first option stays selected.
        if (question.getAnswers().size() > 0) {
            for (j = 0; j < question.getQuestions().size(); j++) {
                if (question.getQuestions().get(j).getId()
                        .equals(question.getAnswers().get(0).getId())) {
                    selection = j;
                    break;
                }
            }
        }
        spnAnswer.setSelection(selection);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());

        spnAnswer.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Clearing before adding keeps exactly one answer, however many selection
                // callbacks arrive.
                question.getAnswers().clear();
                question.addAnswer(question.getQuestions().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                question.getAnswers().clear();
            }
        });
        // A fresh form starts with the first option as its answer so an untouched drop-down is
        // still posted; on a sent form or draft the spinner is locked.
        if (TextUtils.isEmpty(mForm.getResponseId()) && mForm.getSavedId() == 0) {
            if (question.getQuestions().size() > 0) {
                question.addAnswer(question.getQuestions().get(0));
            }
        } else {
            spnAnswer.setEnabled(false);
        }
        mLayoutQuestion.addView(v);
    }

    /**
     * Adds a radio question whose single answer is the checked option item, matched to stored
     * answers by id.
     */
    private void addRBQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_rb,
                mLayoutQuestion, false);
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());

        for (int i = 0; i < question.getQuestions().size(); i++) {
            final FormQuestionItem answer = question.getQuestions().get(i);

            final RadioButton item = (RadioButton) getLayoutInflater().inflate(
                    R.layout.item_survey_answer_rb, radioGroup, false);
            item.setText(answer.getValue());
            item.setTextColor(Utils.getIntranetTextColor(this));
            if (question.getAnswers().size() > 0
                    && question.getAnswers().get(0).getId()
                    .equals(answer.getId()))
                item.setChecked(true);

            if (question.getAnswers().size() > 0
                    && answer.getId().equals(
                    question.getAnswers().get(0).getId())) {
                item.setChecked(true);
            }
            // Answers are locked for a sent response or a local draft.
            if (!TextUtils.isEmpty(mForm.getResponseId())
                    || mForm.getSavedId() != 0) {
                item.setEnabled(false);
            }
            radioGroup.addView(item);
            // Attached after the initial check state is set, so preselecting a stored answer does
            // not rewrite the answers list.
            item.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        question.getAnswers().clear();
                        question.addAnswer(answer);
                    }
                }
            });
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Adds a checkbox question whose answers hold every checked option item, in the order they
     * were checked.
     */
    private void addCBQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_cb,
                mLayoutQuestion, false);
        LinearLayout layoutAnswers = (LinearLayout) v
                .findViewById(R.id.ln_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());

        for (int i = 0; i < question.getQuestions().size(); i++) {
            final FormQuestionItem answer = question.getQuestions().get(i);

            final CheckBox item = (CheckBox) getLayoutInflater().inflate(
                    R.layout.item_survey_answer_cb, layoutAnswers, false);
            item.setText(answer.getValue());
            item.setTextColor(Utils.getIntranetTextColor(this));

            // A stored answer with an id is matched to an option by id; one without an id is
            // matched by value, ignoring case.
            if (question.getAnswers().size() > 0) {
                for (int j = 0; j < question.getAnswers().size(); j++) {
                    if (!TextUtils.isEmpty(question.getAnswers().get(j).getId())) {
                        if (question.getAnswers().get(j).getId()
                                .equals(answer.getId())) {
                            item.setChecked(true);
                            break;
                        }
                    } else if (answer.getValue().equalsIgnoreCase(
                            question.getAnswers().get(j).getValue())) {
                        item.setChecked(true);
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(mForm.getResponseId())
                    || mForm.getSavedId() != 0) {
                item.setEnabled(false);
            }
            layoutAnswers.addView(item);
            // Attached after the initial state is set, so prechecked options are not added a
            // second time.
            item.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        question.getAnswers().add(answer);
                    } else {
                        question.getAnswers().remove(answer);
                    }
                }
            });
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * The UP question and preview image whose photo button was pressed last; picker results come
     * back through onActivityResult, which writes the chosen path into this question's answer.
     */
    private ImageView mImageView;
    private FormQuestion mQuestion;

    /**
     * Adds a picture question whose first answer value is a file path or image URI.
     */
    private void addUPQuestion(final FormQuestion question) {
        final View v = getLayoutInflater().inflate(
                R.layout.item_survey_question_up, mLayoutQuestion, false);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());

        Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
        btnPhoto.setTextColor(getColorNavText());
        setBtnBackground(btnPhoto);
        btnPhoto.setText(mTATranslations.getTranslation("add_file",
                "Add Picture").getValue());

        final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);
        btnPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records the target before the chooser opens so the camera or gallery result
                // updates the right question.
                mQuestion = question;
                mImageView = ivPicture;
                GroupFormQuestionsActivity.this.onAddPhoto(v);
            }
        });

        if (question.getAnswers().size() > 0) {
            if (mForm.getSavedId() != 0) {
                ImageLoader.getInstance().displayImage(
                        "file://" + question.getAnswers().get(0).getValue(),
                        ivPicture, options);
            } else {
                ImageLoader.getInstance().displayImage(
                        question.getAnswers().get(0).getValue(), ivPicture,
                        options);
            }
        }
        if (!TextUtils.isEmpty(mForm.getResponseId())
                || mForm.getSavedId() != 0)
            btnPhoto.setEnabled(false);
        mLayoutQuestion.addView(v);
    }

    /**
     * Closes the response on the server with the value 2; the response id must be numeric for
     * Long.parseLong, and a successful reply finishes the activity.
     */
    public void onClose(View v) {
        mWSControl.closeForm(mSessionManager.getAppCode(), mForm.getId(), Long.parseLong(mForm.getResponseId()), 2);
    }

    /**
     * Saves answers as a local draft and closes the screen; it does nothing once the form has a
     * server response.
     */
    public void onSave(View v) {
        if (TextUtils.isEmpty(mForm.getResponseId())) {
            if (mForm.getSavedId() == 0) {
                mForm.setResponseDate(new Date().getTime());
                // The draft row is created only once; when the form has no group id, the dashboard
                // group must be set.
                long savedId = new GroupFormsSaveTableAdapter(this).add(mForm, TextUtils.isEmpty(mForm.getGroupID()) ? GroupDashboardActivity.GROUP.getId() : mForm.getGroupID());
                mForm.setSavedId(savedId);
            }
            // Every current answer of every question is written against the draft id.
            for (FormQuestion question : mQuestions) {
                for (FormQuestionItem item : question.getAnswers()) {
                    mQuestionAnswerTableAdapter.add(item, question.getId(),
                            mForm.getSavedId());
                }
            }
            // Called with a null view, it saves silently without the toast.
            if (v != null)
                Toast.makeText(
                        this,
                        mTATranslations.getTranslation("form_save", "form_save")
                                .getValue(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * At status 0 this submits the form answers; at any other status it sends an exchange message
     * instead.
     */
    public void onSubmit(View v) {
        if (mForm.getStatus() == 0) {
            mError = null;
            if (TextUtils.isEmpty(mForm.getResponseId())) {
                // Without a response id the server record is created first, and its reply starts
                // the answer chain.
                mWSControl.saveForm(mSessionManager.getAppCode(), mForm.getId(), mSessionManager.getIntranetMemberID());
            } else {
                currentLoadedQuestion = -1;
                submitNextQuestion();
            }
        } else {
            // The chosen file is encoded to Base64 in the background and sent with its file name;
            // without a file, an empty name and empty data are sent.
            if (mExchangeFilePath != null) {
                new CreateBase64FromFile(this,
                        new CreateBase64FromFileDelegate() {

                            @Override
                            public void onSuccess(String result) {
                                mWSControl.saveFormExchange(
                                        mSessionManager.getAppCode(),
                                        mForm.getId(),
                                        mForm.getResponseId(),
                                        !getIntent().getBooleanExtra("is_manage", false),
                                        mEdtExchange.getText().toString()
                                                .trim(), new File(
                                                mExchangeFilePath).getName(),
                                        result);
                            }

                            @Override
                            public void onError(String error) {
                                Toast.makeText(GroupFormQuestionsActivity.this,
                                        error, Toast.LENGTH_LONG).show();
                            }
                        }).execute(new File(mExchangeFilePath));
            } else {
                mWSControl.saveFormExchange(
                        mSessionManager.getAppCode(),
                        mForm.getId(),
                        mForm.getResponseId(),
                        !getIntent().getBooleanExtra("is_manage", false),
                        mEdtExchange.getText().toString().trim(), "", "");
            }
        }
    }

    /**
     * Advances to the next question with a non-blank first answer and posts it; each successful
     * reply calls back here until the list ends in onSubmitDone. Example: for TX "" , RB, CB with
     * two answers, it skips 0, posts the RB item, then both CB items through submitNextItem, then
     * finishes.
     */
    private void submitNextQuestion() {
        currentLoadedQuestion++;
        if (currentLoadedQuestion < mQuestions.size()) {
            FormQuestion question = mQuestions.get(currentLoadedQuestion);
            while (currentLoadedQuestion < mQuestions.size()
                    && (question.getAnswers().size() == 0 || question
                    .getAnswers().get(0).getValue().trim().length() == 0)) {
                currentLoadedQuestion++;
                if (currentLoadedQuestion >= mQuestions.size()) {
                    onSubmitDone();
                    return;
                }
                question = mQuestions.get(currentLoadedQuestion);
            }
            // CB posts every checked item; RB and DL post one item id; DT posts milliseconds; UP
            // posts the encoded file; everything else posts its text.
            if (question.getType().equalsIgnoreCase("CB")) {
                currentLoadedItem = -1;
                submitNextItem();
            } else if (question.getType().equalsIgnoreCase("RB")
                    || question.getType().equalsIgnoreCase("DL")) {
                // Starting at 0 rather than -1 makes the SAVE_FORM_ITEM reply's submitNextItem go
                // to index 1, past the single answer, so it advances to the next question.
                currentLoadedItem = 0;
                mWSControl.saveFormItem(mForm.getResponseId(), question
                        .getAnswers().get(0).getId());
            } else {
                if (question.getType().equalsIgnoreCase("DT")) {
                    mWSControl
                            .saveFormDate(
                                    mForm.getResponseId(),
                                    question.getId(),
                                    Long.parseLong(question.getAnswers().get(0)
                                            .getValue()));
                } else if (question.getType().equalsIgnoreCase("UP")) {
                    if (question.getAnswers().size() > 0) {
                        new CreateBase64FromFile(this,
                                new CreateBase64FromFileDelegate() {

                                    @Override
                                    public void onSuccess(String result) {
                                        // Reads the question again at the cursor, which has not
                                        // moved while the encoding ran.
                                        FormQuestion question = mQuestions
                                                .get(currentLoadedQuestion);
                                        File file = new File(question
                                                .getAnswers().get(0).getValue());
                                        mWSControl.saveFormFile(
                                                mForm.getResponseId(),
                                                question.getId(),
                                                file.getName(), result);
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // A file that cannot be encoded is skipped and the chain
                                        // continues with the next question.
                                        submitNextQuestion();
                                    }
                                }).execute(new File(question.getAnswers()
                                .get(0).getValue()));
                    }
                } else {
                    mWSControl.saveFormText(mForm.getResponseId(),
                            question.getId(), question.getAnswers().get(0)
                                    .getValue());
                }
            }
        } else {
            onSubmitDone();
        }
    }

    /**
     * Posts the next checked item of the current CB question; after the last one the question walk
     * resumes. Example: with answers [X, Y], calls post X, then Y, then move on.
     */
    private void submitNextItem() {
        currentLoadedItem++;
        FormQuestion question = mQuestions.get(currentLoadedQuestion);
        if (currentLoadedItem < question.getAnswers().size())
            mWSControl.saveFormItem(mForm.getResponseId(), question
                    .getAnswers().get(currentLoadedItem).getId());
        else {
            submitNextQuestion();
        }
    }

    /**
     * On success a draft that has been sent is deleted together with its stored answers before the
     * screen closes; on failure the screen stays open with the message.
     */
    private void onSubmitDone() {
        if (mLoadingDialog.isShowing())
            mLoadingDialog.dismiss();
        if (mError == null) {
            Toast.makeText(
                    this,
                    mTATranslations.getTranslation("form_end", "form_end")
                            .getValue(), Toast.LENGTH_LONG).show();
            if (mForm.getSavedId() != 0) {
                new GroupFormsSaveTableAdapter(this).delete(mForm.getSavedId());
                for (FormQuestion question : mQuestions) {
                    mQuestionAnswerTableAdapter.remove(mForm.getSavedId(),
                            question.getId());
                }
            }
            finish();
        } else {
            Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the user pick any file for an exchange message; onActivityResult handles request code
     * 1000.
     */
    public void onAddFile(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, 1000);
    }

    /**
     * Local path of the file to attach to the next exchange message; it is cleared after a
     * successful send.
     */
    private String mExchangeFilePath;
    public static final int CAPTURE_IMAGE = 1, SELECT_PHOTO = 2;
    /**
     * Camera output path set by onTakePhoto and read when the capture result arrives; saveFile
     * also sets it after copying a gallery image.
     */
    private String filepath;

    /**
     * Offers the camera or the gallery, replacing the first two labels with translations when the
     * resource array has at least two entries and the translations exist.
     */
    public void onAddPhoto(View v) {

        String[] items = getResources().getStringArray(R.array.arr_take_picture);

        if (items.length > 1) {
            Translation takePicture = mTATranslations.getTranslation("take_picture");
            if (takePicture != null)
                items[0] = takePicture.getValue();

            Translation addPicture = mTATranslations.getTranslation("choose_picture");
            if (addPicture != null)
                items[1] = addPicture.getValue();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Without camera permission, permission is requested with code 10 and
                        // onRequestPermissionsResult opens the camera once it is granted.
                        if (ContextCompat.checkSelfPermission(GroupFormQuestionsActivity.this,
                                android.Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions(GroupFormQuestionsActivity.this, new String[]{
                                            android.Manifest.permission.CAMERA},
                                    10);

                        } else {
                            onTakePhoto();
                        }
                        break;
                    case 1:
                        Intent photoPickerIntent = new Intent(
                                Intent.ACTION_PICK);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Asks the camera app to write a JPEG into the app's external pictures folder, named IMG_ plus
     * a yyyyMMdd_HHmmss timestamp, and keeps that path in filepath for the result.
     */
    private void onTakePhoto() {
        String mediaStorageDir = getExternalFilesDir(
                Environment.DIRECTORY_PICTURES).getPath();
        File folder = new File(mediaStorageDir);
        folder.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.US).format(new Date());
        filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp
                + ".jpg";
        Uri fileUri = Uri.fromFile(new File(filepath));
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
        startActivityForResult(cameraIntent, CAPTURE_IMAGE);
    }


    /**
     * An empty result array means the request was cancelled, so the camera opens only when the
     * first result is a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onTakePhoto();

                }
                break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAPTURE_IMAGE: {
                // The path and the target question are required; the captured file's path becomes
                // the question's first answer, replacing any earlier one.
                if (resultCode == RESULT_OK && filepath != null
                        && filepath.length() > 0 && mQuestion != null) {
                    ImageLoader.getInstance().displayImage("file://" + filepath,
                            mImageView, options);
                    if (mQuestion.getAnswers().size() == 0) {
                        FormQuestionItem answer = new FormQuestionItem();
                        answer.setValue(filepath);
                        mQuestion.addAnswer(answer);
                    } else {
                        mQuestion.getAnswers().get(0).setValue(filepath);
                    }
                }
                break;
            }
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK && data != null) {
                    // Resolves the picked image to a file path, falling back to the URI's own path
                    // when the helper returns null, and copies it into app storage.
                    saveFile(Utils.getPathFromGallery(
                            GroupFormQuestionsActivity.this, data.getData()) == null ? data
                            .getData().getPath() : Utils.getPathFromGallery(
                            GroupFormQuestionsActivity.this, data.getData()));
                }
                break;
            case 1000:
                if (resultCode != RESULT_OK || data == null || data.getData() == null) {
                    break;
                }
                // A URI whose path is already an existing file is used directly; otherwise the
                // path is resolved through the helper, with the same fallback.
                File file = new File(data.getData().getPath());
                if (file.exists()) {
                    mExchangeFilePath = file.getPath();
                    mTvExchangeFile.setText(file.getName());
                } else {
                    mExchangeFilePath = Utils.getPathFromGallery(this,
                            data.getData()) == null ? data.getData().getPath()
                            : Utils.getPathFromGallery(this, data.getData());
                    file = new File(mExchangeFilePath);
                    mTvExchangeFile.setText(file.getName());

                }
                break;
        }
    }

    /**
     * Copies a picked image into the app's pictures folder on a background thread, then makes the
     * copy the current UP question's answer and preview.
     */
    private void saveFile(String path) {
        new AsyncTask<String, Void, String>() {
            protected void onPreExecute() {
                mLoadingDialog.show();
            }

            protected String doInBackground(String... params) {
                String mediaStorageDir = getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES).getPath();
                // This local filepath shadows the field, so the background thread leaves the field
                // untouched; the field is only set on the main thread in onPostExecute.
                String filepath = mediaStorageDir + File.separator + "IMG_"
                        + System.currentTimeMillis() + ".jpg";
                try {
                    Utils.copyFileUsingFileStreams(new File(params[0]),
                            new File(filepath));
                } catch (Exception e) {
                    // A failed copy returns null, which leaves the question's answer unchanged.
                    filepath = null;
                }
                return filepath;
            }

            protected void onPostExecute(String result) {
                mLoadingDialog.dismiss();
                if (result != null) {
                    // Assigns the field here, since onPostExecute has no local variable of that
                    // name.
                    filepath = result;
                    if (mQuestion != null) {
                        ImageLoader.getInstance().displayImage(
                                "file://" + result, mImageView, options);
                        if (mQuestion.getAnswers().size() == 0) {
                            FormQuestionItem answer = new FormQuestionItem();
                            answer.setValue(filepath);
                            mQuestion.addAnswer(answer);
                        } else {
                            mQuestion.getAnswers().get(0).setValue(filepath);
                        }
                    }
                }

            }
        }.execute(path);
    }

}
