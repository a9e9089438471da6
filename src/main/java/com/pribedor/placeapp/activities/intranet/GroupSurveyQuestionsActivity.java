/*
 * Shows one group survey form, lets the user answer it and sends the answers back through
 * web-service calls. Loading is a chain: the question list arrives first, then each choice
 * question gets its items in its own request, then saved answers are fetched when the form already
 * has a response id, and only then are the per-type views built. Submitting is a second chain, one
 * save call per answer, where each success callback in onConnectionDone starts the next save. Both
 * chains share mSurvey and the index fields, so only one chain may run at a time. The photo flow
 * stores its target question and image view in fields before leaving for the camera or gallery.
 */
package com.pribedor.placeapp.activities.intranet;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupFormWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupSurveyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION;
import static com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION;
import static com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM;
import static com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM;
import static com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_DATE;
import static com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_FILE;
import static com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_ITEM;
import static com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_SAVE_FORM_TEXT;

/**
 * Registers itself as the listener of its web-service control, so each request reports its start,
 * failure and result through the three onConnection callbacks below.
 */
public class GroupSurveyQuestionsActivity extends BaseActivity implements WebServiceCommunicatorListener {

    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    public static final int CAPTURE_IMAGE = 1;
    /**
     * Request code for the gallery pick intent, matched in onActivityResult.
     */
    public static final int SELECT_PHOTO = 2;

    private IntranetGroupSurveyWSControl mWsControl;
    private LoadingDialog mLoadingDialog;
    protected SessionManager mSessionManager;

    protected ConfigsDataHelper mTAConfigs;

    protected TranslationsDataHelper mTATranslations;
    /**
     * Null means no failure so far. A connection error or a missing response id sets it.
     * onLoadDone and onSubmitDone read it to choose between the normal path and an error toast,
     * and onSubmit clears it before each submit.
     */
    private String mError = null;
    private Button mBtnSubmit;
    /**
     * Path that onTakePhoto gives the camera as its output file. onActivityResult reads it back
     * when the camera returns, and saveFile overwrites it with the copied gallery file.
     */
    private String filepath;

    /**
     * Questions of the form, in server order. Both the loading chain and the submit chain walk
     * this list by index, and the views edit each question's answer list in place.
     */
    private ArrayList<FormQuestion> mSurvey;

    /**
     * Form passed in the intent. An empty response id means no answers are stored yet. A non-empty
     * response id or a non-zero saved id makes every view read-only.
     */
    private Form mForm;
    private String mGroupID;
    private LinearLayout mLayoutQuestion;

    /**
     * Index of the question currently being loaded or submitted
     */
    private int currentLoadedQuestion = -1;
    /**
     * Index of the answer item currently being submitted
     */
    private int currentLoadedItem = -1;

    /**
     * Question whose photo button was pressed last. The camera and gallery results write their
     * file path into its first answer.
     */
    private FormQuestion mQuestion;
    /**
     * Image view belonging to mQuestion, which shows the picture the user took or picked.
     */
    private ImageView mImageView;
    private View mProgressBar;
    private View mLayoutContent;

    /**
     * Displays date answers, which are stored as epoch milliseconds in string form, as
     * day/month/year.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    protected int initLayout() {
        return R.layout.activity_group_survey_questions;
    }

    /**
     * mForm must be read from the intent before the title is set and the question request is sent,
     * since both read it.
     */
    @Override
    protected void initComponents() {
        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
        mSessionManager = new SessionManager(this);

        this.mForm = (Form) getIntent().getSerializableExtra("survey");
        this.setNavTitle(mForm.getTitle());

        this.mTAConfigs = ConfigsDataHelper.getInstance(this);
        this.mTATranslations = TranslationsDataHelper.getInstance(this);
        this.mWsControl = new IntranetGroupSurveyWSControl(this, this);

        this.mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
        this.mProgressBar = findViewById(R.id.progressbar);

        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupSurveyQuestionsActivity.this.onBackPressed();
            }
        });

        this.mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        this.mLayoutContent = findViewById(R.id.layout_content);
        this.mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send").getValue());

        // Takes the group id from the dashboard's static group when one is set, else from the form
        // itself.
        mGroupID = (GroupDashboardActivity.GROUP == null) ? mForm.getGroupID() : GroupDashboardActivity.GROUP.getId();
        // Starts the loading chain. The reply comes back in onConnectionDone under
        // INTRANET_GROUP_GET_SURVEY_QUESTION.
        this.mWsControl.getSurveyQuestions(mSessionManager.getAppCode(), mGroupID, mForm.getId());

        // Hides the whole button bar when the group's access type or the form's profile type is
        // "LC", so that no submit is possible.
        if ((GroupDashboardActivity.GROUP != null && "LC".equals(GroupDashboardActivity.GROUP.getAccessType())) || (this.mForm.getProfileType() != null &&
                this.mForm.getProfileType().equals("LC"))) {
            findViewById(R.id.layout_button).setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {
    }

    /**
     * Moves the index to the next question that still needs items and requests them, or ends the
     * chain once the index reaches the list size. Example with [TX, RB, DT]: index 0 (TX) is
     * skipped and index 1 (RB) is requested. When its items arrive, the next call skips index 2
     * (DT), reaches 3 == size and finishes.
     */
    private void loadNextQuestion() {
        this.currentLoadedQuestion++;
        Log.d("Question", String.valueOf(currentLoadedQuestion));
        // Skip questions that need no items or already have them
        while (currentLoadedQuestion < mSurvey.size() && (mSurvey.get(currentLoadedQuestion).getType().equalsIgnoreCase("DT") || mSurvey.get(
                currentLoadedQuestion).getType().equalsIgnoreCase("TX") || mSurvey.get(currentLoadedQuestion).getType().equalsIgnoreCase("UP")
                || mSurvey.get(currentLoadedQuestion).getQuestions().size() > 0)) {
            currentLoadedQuestion++;
        }
        // With a response id, the saved answers are fetched first. They must be attached to the
        // questions before the views read them in onLoadDone.
        if (currentLoadedQuestion == mSurvey.size()) {
            if (!TextUtils.isEmpty(mForm.getResponseId())) {
                mWsControl.getFormResponseQuestions(mForm.getId(), mForm.getResponseId());
            } else {
                onLoadDone();
            }
        } else {
            mWsControl.getSurveyQuestionItem(mSessionManager.getAppCode(), mGroupID, mSurvey.get(currentLoadedQuestion).getId());
        }
    }

    /**
     * Ends the loading chain and is also reached from onConnectionError with mError set. On
     * success it draws every question. On failure it hides the submit button and shows the error.
     */
    public void onLoadDone() {
        mProgressBar.setVisibility(View.GONE);
        mLayoutContent.setVisibility(View.VISIBLE);

        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (mError == null) {
            // Clears earlier views so that a second call, for example after an error, does not
            // draw each question twice.
            mLayoutQuestion.removeAllViews();
            for (FormQuestion question : mSurvey) {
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
                }
                // UP, TI and LI are tested outside the else-if chain. Types outside all of these
                // lists get no view but stay in mSurvey.
                if (question.getType().equalsIgnoreCase("UP")) {
                    addUPQuestion(question);
                }
                if (question.getType().equalsIgnoreCase("TI") || question.getType().equalsIgnoreCase("LI")) {
                    addLIQuestion(question);
                }
                // The button only appears when at least one question exists. onConnectionOpen hid
                // it when loading began, so an empty survey never shows it.
                mBtnSubmit.setVisibility(View.VISIBLE);
            }
        } else {
            mBtnSubmit.setVisibility(View.GONE);
            Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new response needs an id first. saveForm asks for one, and the INTRANET_GROUP_SAVE_FORM
     * callback stores it and then starts submitNextQuestion. An existing response starts sending
     * at once.
     */
    public void onSubmit(View v) {
        this.mError = null;
        if (TextUtils.isEmpty(mForm.getResponseId())) {
            this.mWsControl.saveForm(this.mSessionManager.getAppCode(), mForm.getId(), this.mSessionManager.getIntranetMemberID());
        } else {
            currentLoadedQuestion = -1;
            submitNextQuestion();
        }
    }

    /**
     * Sends the answer of the next answered question with the request its type needs. The matching
     * success callback calls this again, until the index passes the end and onSubmitDone runs.
     */
    private void submitNextQuestion() {
        currentLoadedQuestion++;
        if (currentLoadedQuestion < mSurvey.size()) {
            FormQuestion question = mSurvey.get(currentLoadedQuestion);
            // A question counts as unanswered when it has no answers or its first answer's value
            // is blank after trimming. Such questions are skipped without a request. If the skip
            // runs off the end, the submit ends here.
            while (currentLoadedQuestion < mSurvey.size() && (question.getAnswers().size() == 0 || question.getAnswers().get(0).getValue().trim()
                    .length() == 0)) {
                currentLoadedQuestion++;
                if (currentLoadedQuestion < mSurvey.size()) {
                    question = mSurvey.get(currentLoadedQuestion);
                } else {
                    onSubmitDone();
                    return;
                }
            }

            // Checkbox answers are sent one request per checked item through submitNextItem,
            // starting from -1 so that the first call sends index 0.
            if (question.getType().equalsIgnoreCase("CB")) {
                currentLoadedItem = -1;
                submitNextItem();
            } else if (question.getType().equalsIgnoreCase("RB") || question.getType().equalsIgnoreCase("DL")) {
                // A radio or list question holds one answer. Setting the item index to 0 makes the
                // SAVE_FORM_ITEM callback's submitNextItem move it to 1, which is not below a size
                // of 1, so the chain goes on to the next question.
                currentLoadedItem = 0;
                mWsControl.saveFormItem(mForm.getResponseId(), question.getAnswers().get(0).getId());
            } else if (question.getType().equalsIgnoreCase("DT")) {
                // Date answers hold epoch milliseconds as text, as written by addDTQuestion, and
                // are sent as a long.
                mWsControl.saveFormDate(mForm.getResponseId(), question.getId(), Long.parseLong(question.getAnswers().get(0).getValue()));
            } else if (question.getType().equalsIgnoreCase("UP")) {
                if (question.getAnswers().size() > 0) {
                    // The file is encoded to base64 by a background task. The callbacks read the
                    // question again at currentLoadedQuestion, which cannot change meanwhile
                    // because nothing else advances the chain.
                    CreateBase64FromFile task = new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {
                        @Override
                        public void onSuccess(String base64) {
                            FormQuestion question = mSurvey.get(currentLoadedQuestion);
                            File file = new File(question.getAnswers().get(0).getValue());
                            mWsControl.saveFormFile(mForm.getResponseId(), question.getId(), file.getName(), base64);
                        }

                        @Override
                        public void onError(String message) {
                            // An encoding failure skips this upload and goes on with the next
                            // question.
                            submitNextQuestion();
                        }
                    });

                    task.execute(new File(question.getAnswers().get(0).getValue()));
                }
            } else {
                // Any other type, including TX, sends its first answer value as text.
                mWsControl.saveFormText(mForm.getResponseId(), question.getId(), question.getAnswers().get(0).getValue());
            }
        } else {
            onSubmitDone();
        }
    }

    /**
     * Sends the checked items of the current checkbox question one by one. Each
     * INTRANET_GROUP_SAVE_FORM_ITEM success calls this again. Example: with 3 checked items, calls
     * send indexes 0, 1 and 2, and the fourth call reaches 3 and passes control to
     * submitNextQuestion.
     */
    private void submitNextItem() {
        currentLoadedItem++;
        FormQuestion question = mSurvey.get(currentLoadedQuestion);
        if (currentLoadedItem < question.getAnswers().size()) {
            mWsControl.saveFormItem(mForm.getResponseId(), question.getAnswers().get(currentLoadedItem).getId());
        } else {
            submitNextQuestion();
        }
    }

    /**
     * On success shows the translated "form_end" message and closes the screen. On error it stays
     * open with the message, so the user can try again.
     */
    private void onSubmitDone() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mError == null) {
            Toast.makeText(this, mTATranslations.getTranslation("form_end", "form_end").getValue(), Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Draws a free-text question. While the form is editable, a text watcher keeps the first
     * answer equal to the field's text and creates that answer on the first change. On a read-only
     * form, a field with an answer is filled and disabled.
     */
    private void addTXQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());
        if (question.getAnswers().size() > 0) {
            edtAnswer.setText(question.getAnswers().get(0).getValue());
        }
        edtAnswer.setTextColor(Utils.getIntranetTextColor(this));
        if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
            if (question.getAnswers().size() > 0) {
                edtAnswer.setText(question.getAnswers().get(0).getValue());
                edtAnswer.setEnabled(false);
            }
        } else {
            edtAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        mLayoutQuestion.addView(v);
    }

    /**
     * Draws one checkbox per item loaded for this question. A box starts checked when any answer
     * has the same item id.
     */
    private void addCBQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_cb, mLayoutQuestion, false);
        LinearLayout layoutAnswers = (LinearLayout) v.findViewById(R.id.ln_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());

        for (int i = 0; i < question.getQuestions().size(); i++) {
            final FormQuestionItem answer = question.getQuestions().get(i);

            CheckBox button = (CheckBox) getLayoutInflater().inflate(R.layout.item_survey_answer_cb, layoutAnswers, false);
            button.setText(answer.getValue());
            button.setTextColor(Utils.getIntranetTextColor(this));

            if (question.getAnswers().size() > 0) {
                for (int j = 0; j < question.getAnswers().size(); j++) {
                    if (question.getAnswers().get(j).getId().equals(answer.getId())) {
                        button.setChecked(true);
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
                button.setEnabled(false);
            }

            layoutAnswers.addView(button);
            // The listener is attached after setChecked, so the initial checked state does not add
            // the item to the answers a second time. Later toggles add or remove that same item
            // object.
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
     * Draws the items as radio buttons inside a RadioGroup. The group unchecks the others when one
     * is picked, and the button whose id matches the first answer starts checked.
     */
    private void addRBQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_rb, mLayoutQuestion, false);
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());

        for (int i = 0; i < question.getQuestions().size(); i++) {
            final FormQuestionItem answer = question.getQuestions().get(i);

            RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_survey_answer_rb, radioGroup, false);
            button.setText(answer.getValue());
            button.setTextColor(Utils.getIntranetTextColor(this));

            if ((question.getAnswers().size() > 0) && (question.getAnswers().get(0).getId().equals(answer.getId()))) {
                button.setChecked(true);
            }

            if (question.getAnswers().size() > 0 && answer.getId().equals(question.getAnswers().get(0).getId())) {
                button.setChecked(true);
            }

            if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
                button.setEnabled(false);
            }

            radioGroup.addView(button);
            // Checking a button replaces all answers with its item, so the question never holds
            // more than one answer when it is submitted.
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
     * Draws a display-only block for TI and LI types. It reuses the text layout with the input
     * hidden and centers the title, replacing the title with the first answer's value when there
     * is one.
     */
    private void addLIQuestion(FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
        EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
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
     * Draws a date question as a field that opens a date picker. The calendar starts at the
     * current time, or at the stored milliseconds when an answer exists.
     */
    private void addDTQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_dt, mLayoutQuestion, false);
        final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());


        final Calendar calendar = Calendar.getInstance();
        if (question.getAnswers().size() > 0) {
            calendar.setTimeInMillis(Long.parseLong(question.getAnswers().get(0).getValue()));
        }

        edtAnswer.setTextColor(Utils.getIntranetTextColor(this));
        edtAnswer.setText(mDateFormater.format(calendar.getTime()));

        // An unanswered date question gets an answer holding the current time. It therefore always
        // has a non-blank value and is always submitted, as today's date unless the user picks
        // another.
        if (question.getAnswers().size() == 0) {
            FormQuestionItem answer = new FormQuestionItem();
            answer.setValue(String.valueOf(calendar.getTimeInMillis()));
            question.addAnswer(answer);
        }

        if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
            edtAnswer.setEnabled(false);
        } else {
            edtAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog dialog = new DatePickerDialog(GroupSurveyQuestionsActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            // Only year, month and day change. The time of day stays as the
                            // calendar had it, and the picker's zero-based month matches
                            // Calendar.MONTH.
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DAY_OF_MONTH, day);

                            edtAnswer.setText(mDateFormater.format(calendar.getTime()));

                            FormQuestionItem answer = question.getAnswers().get(0);
                            answer.setValue(String.valueOf(calendar.getTimeInMillis()));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });
        }

        mLayoutQuestion.addView(v);
    }


    /**
     * Draws a choice question as a spinner over the items loaded for this question. The adapter
     * colors each row and shows the item's toString text.
     */
    private void addDLQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_dl, mLayoutQuestion, false);

        Spinner spnAnswer = (Spinner) v.findViewById(R.id.spn_answer);
        ArrayAdapter<FormQuestionItem> answerAdapter = new ArrayAdapter<FormQuestionItem>(this, R.layout.item_spinner, question.getQuestions()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner, parent, false);
                }

                ((TextView) convertView).setTextColor(Utils.getIntranetTextColor(GroupSurveyQuestionsActivity.this));
                ((TextView) convertView).setText(this.getItem(position).toString());

                return convertView;
            }
        };
        answerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        spnAnswer.setAdapter(answerAdapter);

        // The initial position is the item whose id matches the first answer. It stays 0 when
        // there is no answer or no match.
        int selection = 0;
        if (question.getAnswers().size() > 0) {
            for (int j = 0; j < question.getQuestions().size(); j++) {
                if (question.getQuestions().get(j).getId().equals(question.getAnswers().get(0).getId())) {
                    selection = j;
                    break;
                }
            }
        }
        spnAnswer.setSelection(selection);

        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());
        // Selecting a row replaces the answers with that item. Clearing the selection empties
        // them, so the question is then skipped on submit.
        spnAnswer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                question.getAnswers().clear();
                question.addAnswer(question.getQuestions().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                question.getAnswers().clear();
            }
        });
        if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
            spnAnswer.setEnabled(false);
        } else {
            // On an editable form the first item is added as the answer right away, so a spinner
            // the user never touches still submits its default.
            if (question.getQuestions().size() > 0) {
                question.addAnswer(question.getQuestions().get(0));
            }
        }

        mLayoutQuestion.addView(v);
    }


    /**
     * Draws a photo question with a button that opens the picture chooser and an image view for
     * the result.
     */
    private void addUPQuestion(final FormQuestion question) {
        View v = getLayoutInflater().inflate(R.layout.item_survey_question_up, mLayoutQuestion, false);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvTitle.setTextColor(Utils.getIntranetTextColor(this));
        tvTitle.setText(question.getTitle());

        Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
        btnPhoto.setTextColor(getColorNavText());
        setBtnBackground(btnPhoto);
        btnPhoto.setText(mTATranslations.getTranslation("add_file", "Add Picture").getValue());

        final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);
        // Stores the question and its image view in fields before opening the chooser, because the
        // camera and gallery results arrive later in onActivityResult and need to know where to
        // put the file.
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuestion = question;
                mImageView = ivPicture;
                onAddPhoto(v);
            }
        });

        // Show the uploaded image
        if (question.getAnswers().size() > 0) {
            // A form with a saved id shows the answer as a local file. Otherwise the answer is a
            // file name on the server, under a folder named after the response id.
            if (mForm.getSavedId() != 0) {
                ImageLoader.getInstance().displayImage("file://" + question.getAnswers().get(0).getValue(), ivPicture);
            } else {
                ImageLoader.getInstance().displayImage("http://files.example/upload/intranet_groupe/form/" + mForm.getResponseId() + "/" + question
                        .getAnswers().get(0).getValue(), ivPicture);
            }
        }
        if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
            btnPhoto.setEnabled(false);
        }

        mLayoutQuestion.addView(v);
    }

    /**
     * Shows a two-way chooser: take a photo or pick one from the gallery. The labels come from a
     * string array, and when the array has at least two entries they are replaced by the
     * "take_picture" and "choose_picture" translations where those exist.
     */
    public void onAddPhoto(View v) {
        String[] items = getResources().getStringArray(R.array.arr_take_picture);

        if (items.length > 1) {
            Translation tTakePicture = mTATranslations.getTranslation("take_picture");

            if (tTakePicture != null) {
                items[0] = tTakePicture.getValue();
            }

            Translation tAddPicture = mTATranslations.getTranslation("choose_picture");

            if (tAddPicture != null) {
                items[1] = tAddPicture.getValue();
            }
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // check for permission
                        int hasCameraPermission = ContextCompat.checkSelfPermission(GroupSurveyQuestionsActivity.this, Manifest.permission.CAMERA);

                        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                            onTakePhoto();
                        } else {
                            ActivityCompat.requestPermissions(GroupSurveyQuestionsActivity.this, new String[] { Manifest.permission.CAMERA }, 10);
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
     * Builds a name of the form IMG_yyyyMMdd_HHmmss.jpg in the app's pictures folder and keeps it
     * in filepath. The camera is told to write there through EXTRA_OUTPUT, so the result intent
     * carries no data and the path is read from the field.
     */
    private void onTakePhoto() {
        File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        String mediaStorageDir = path.getPath();
        File folder = new File(mediaStorageDir);
        folder.mkdirs();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";

        Uri fileUri = Uri.fromFile(new File(filepath));

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(cameraIntent, CAPTURE_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Code 10 is the camera permission request made in onAddPhoto.
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onTakePhoto();
                }

                return;
            }
        }
    }

    /**
     * Both branches end with the picture's local path as the first answer of mQuestion,
     * overwriting an earlier path if there is one. Cancelled results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (filepath != null && filepath.length() > 0 && mQuestion != null) {
                        ImageLoader.getInstance().displayImage("file://" + filepath, mImageView);
                        if (mQuestion.getAnswers().size() == 0) {
                            FormQuestionItem item = new FormQuestionItem();
                            item.setValue(filepath);
                            mQuestion.addAnswer(item);
                        } else {
                            FormQuestionItem item = mQuestion.getAnswers().get(0);
                            item.setValue(filepath);
                        }
                    }
                }
                break;

            case SELECT_PHOTO:
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    // Resolves the picked content URI to a file path. When the media query yields
                    // nothing, the URI's own path is used, and saveFile then copies that file.
                    String path = getPath(selectedImage);
                    saveFile(path == null ? data.getData().getPath() : path);
                }
                break;
        }
    }

    /**
     * Loading requests show the inline progress bar and hide the submit button. Every other
     * request, including each save, shows the modal dialog unless it is already up.
     */
    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
        if (flag == INTRANET_GROUP_GET_SURVEY_QUESTION || flag == INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM) {
            mProgressBar.setVisibility(View.VISIBLE);
            mBtnSubmit.setVisibility(View.GONE);
        } else if (flag == INTRANET_GROUP_SAVE_FORM_ITEM) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        } else if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Only loading, form creation and item saves record the error and go through onLoadDone, which
     * toasts it and hides the submit button. For the other flags the dialog is only dismissed.
     */
    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (flag == INTRANET_GROUP_GET_SURVEY_QUESTION || flag == INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM || flag == INTRANET_GROUP_SAVE_FORM
                || flag == INTRANET_GROUP_SAVE_FORM_ITEM || flag == INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION) {
            mError = error;
            onLoadDone();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
        // The reply to the question list either starts the per-question item chain or, for an
        // empty list, draws the screen at once.
        if (flag == INTRANET_GROUP_GET_SURVEY_QUESTION) {
            mSurvey = mWsControl.parseSurveyQuestions(response);
            // An empty survey starts no item chain; it is drawn at once, without a submit button.
            if (mSurvey.size() > 0) {
                currentLoadedQuestion = -1;
                loadNextQuestion();

                if (mSurvey.size() == 0) {
                    mBtnSubmit.setVisibility(View.GONE);
                }
                mLoadingDialog.dismiss();
            } else {
                onLoadDone();
            }
        } else if (flag == INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM) {
            // Items belong to the question at currentLoadedQuestion, which loadNextQuestion set
            // just before sending the request. The chain then moves on.
            ArrayList<FormQuestionItem> items = mWsControl.parseSurveyQuestionItems(response);
            FormQuestion question = mSurvey.get(currentLoadedQuestion);
            for (FormQuestionItem item : items) {
                question.addQuestion(item);
            }
            loadNextQuestion();
            mLoadingDialog.dismiss();
        } else if (flag == INTRANET_GROUP_SAVE_FORM) {
            // Stores the new response id on the form, since every later save call sends it, and
            // then starts sending answers from the first question.
            String responseId = IntranetGroupFormWSControl.getResponseID(response);
            if (responseId != null) {
                mForm.setResponseId(responseId);
                currentLoadedQuestion = -1;
                submitNextQuestion();
            } else {
                mError = "Cannot get response id!";
                onSubmitDone();
            }
        } else if (flag == INTRANET_GROUP_GET_FORM_RESPONSE_QUESTION) {
            // Saved answers are keyed by question id: DL and RB hold the chosen item id, which the
            // add methods match against item ids; DT, TX and UP hold the value itself.
            Map<String, String> answers = IntranetGroupSurveyWSControl.parseFormResponseQuestions(response);
            for (FormQuestion question : mSurvey) {
                String answer = answers.get(question.getId());
                if (answer != null) {
                    boolean choice = question.getType().equalsIgnoreCase("DL") || question.getType().equalsIgnoreCase("RB");
                    question.addAnswer(choice ? new FormQuestionItem(answer, "") : new FormQuestionItem("0", answer));
                }
            }
            onLoadDone();
        } else if (flag == INTRANET_GROUP_SAVE_FORM_ITEM) {
            // One checkbox item or single choice was saved, so the next item is sent, or the chain
            // moves on to the next question.
            submitNextItem();
        } else if (flag == INTRANET_GROUP_SAVE_FORM_TEXT || flag == INTRANET_GROUP_SAVE_FORM_DATE
                || flag == INTRANET_GROUP_SAVE_FORM_FILE) {
            // Text, date and file saves cover one question each, so the chain moves on to the next
            // question.
            submitNextQuestion();
        }
    }

    /**
     * Looks up the file path of a media URI through its DATA column. The result is null when there
     * is no cursor, no such column or no row. On API levels above HONEYCOMB the loader is run
     * synchronously on the calling thread.
     */
    @SuppressLint("NewApi")
    public String getPath(Uri uri) {
        String result = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            CursorLoader loader = new CursorLoader(this, uri, projection, // Which columns to return
                    null, // WHERE clause
                    null, // value substitution
                    null  // Sort order
            );
            cursor = loader.loadInBackground();
        } else {
            cursor = getContentResolver().query(uri, projection, null, null, null);
        }
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // An empty cursor or a missing column leaves the result null.
            if (column_index >= 0 && cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
        }
        return result;
    }

    /**
     * Copies the picked file into the app's pictures folder under IMG_<current millis>.jpg on a
     * background thread, with the loading dialog shown during the copy.
     */
    private void saveFile(final String path) {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                mLoadingDialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                // This local variable shadows the field. The field is only written in
                // onPostExecute, on the UI thread.
                String filepath;
                File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                String mediaStorageDir = path.getPath();
                filepath = mediaStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";

                try {
                    Utils.copyFileUsingFileStreams(new File(params[0]), new File(filepath));
                    return filepath;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                mLoadingDialog.dismiss();

                if (result != null) {
                    // From here on this is the field, updated the same way as after a camera
                    // capture so that both paths leave matching state.
                    filepath = result;

                    if (mQuestion != null) {
                        ImageLoader.getInstance().displayImage("file://" + result, mImageView);

                        if (mQuestion.getAnswers().size() == 0) {
                            FormQuestionItem item = new FormQuestionItem();
                            item.setValue(filepath);
                            mQuestion.addAnswer(item);
                        } else {
                            FormQuestionItem item = mQuestion.getAnswers().get(0);
                            item.setValue(filepath);
                        }
                    }
                }
            }
        };
        task.execute(path);
    }
}
