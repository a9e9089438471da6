/*
 * Runs one fillable form on screen, from fetching its questions to sending the answers. Questions
 * come from the local tables, or from the web service when none are stored; a chain of calls then
 * fetches option items and linked parent items one question at a time. Each question type is
 * rendered into its own row, and user input is written straight into the FormQuestion answer
 * lists. Child questions and items are shown or hidden as their parent's answer changes. Saving
 * writes every answer to the local tables. Submitting sends the answers one request at a time,
 * with each web service callback starting the next step; currentLoadedQuestion is the shared
 * cursor for both the loading and the sending chains.
 */
package com.pribedor.placeapp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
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
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.pribedor.placeapp.utils.CreateBase64FromFile.CreateBase64FromFileDelegate;
import com.pribedor.placeapp.utils.FTPUploadFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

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
 * Receives every web service callback for both the loading and the sending chains; the flag on
 * each callback decides which chain moves on.
 */
public class FormQuestionsActivity extends BaseActivity implements WebServiceCommunicatorListener {
	/**
	 * Request codes given to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int CAPTURE_IMAGE = 1001;
	public static final int SELECT_PHOTO = 1002;
	public static final int DRAW_PICTURE = 1003;

	private Form mForm;
	private Button mBtnSave;
	private Button mBtnSubmit;
	private View mProgressBar;
	private View mLayoutContent;
	private LoadingDialog mLoadingDialog;

	private LinearLayout mLayoutQuestion;

	private View mLayoutScanResult;
	private TextView mTvScanResult;

	// Control
	private GetFormWSControl mWSGetForm;
	private SaveFormWSControl mWSSaveForm;
	private FormQuestionsTableAdapter mQuestionTableApdater;
	private FormQuestionAnswersTableAdapter mQuestionAnswerTableAdapter;
	private FormQuestionItemsTableAdapter mQuestionItemTableAdapter;

	/**
	 * Questions in server order; currentLoadedQuestion indexes into this list during both loading
	 * and sending.
	 */
	private ArrayList<FormQuestion> mQuestions;
	/**
	 * Row view for each question id, filled as each question is rendered; parents look up their
	 * children's rows here to show or hide them.
	 */
	Map<String, View> mQuestionsView = new LinkedHashMap<String, View>();
	/**
	 * RadioButton or CheckBox for each item id, so a parent can show or hide single options of a
	 * child question.
	 */
	Map<String, View> mQuestionItemViews = new LinkedHashMap<String, View>();

	/**
	 * Null means the last load or send succeeded; error callbacks set it before calling onLoadDone
	 * or onSubmitDone, and onSubmit clears it.
	 */
	private String mError = null;
	/**
	 * Position in mQuestions shared by loadNextQuestion and submitNextQuestion; -1 means no step
	 * has run yet, so the first increment lands on 0.
	 */
	private int currentLoadedQuestion = -1;
	/**
	 * Position in the current question's answer list while its items are sent one request at a
	 * time.
	 */
	private int currentLoadedItem = -1;

	/**
	 * Used only to display dates; DT answers are stored as epoch milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Target of a pending photo result: the question whose answer gets the file path and the
	 * ImageView that shows it. A button click sets both before another activity is launched.
	 */
	private FormQuestion mQuestion;
	private ImageView mImageView;
	/**
	 * Path the camera is told to write to; it is kept in a field because the capture result is
	 * read from this path, not from the returned intent.
	 */
	private String filepath;
	/**
	 * When true, a captured or picked image goes through DrawImageActivity first and becomes the
	 * answer only after that returns.
	 */
	private boolean isFromUDQuestion;

	@Override
	protected int initLayout() {
		return R.layout.activity_form_questions;
	}

	@Override
	protected void initComponents() {
		// Both controls report back to this activity through the WebServiceCommunicatorListener
		// callbacks below.
		mWSGetForm = new GetFormWSControl(this, this);
		mWSSaveForm = new SaveFormWSControl(this, this);
		mQuestionTableApdater = new FormQuestionsTableAdapter(this);
		mQuestionItemTableAdapter = new FormQuestionItemsTableAdapter(this);
		mQuestionAnswerTableAdapter = new FormQuestionAnswersTableAdapter(this);

		// The dialog is not cancelable, so it stays up until a callback dismisses it.
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);

		mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
		mLayoutContent = findViewById(R.id.layout_content);

		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mProgressBar = findViewById(R.id.progressbar);

		TextView tvScan = (TextView) findViewById(R.id.tv_scan);
		tvScan.setText(mTATranslations.getTranslation("scan", "Scan")
				.getValue());
		tvScan.setTextColor(mTextColor);

		mTvScanResult = (TextView) findViewById(R.id.tv_scan_result);
		mTvScanResult.setTextColor(mTextColor);
		mLayoutScanResult = findViewById(R.id.layout_scan_result);

		setBtnBackground(mBtnSubmit);
		setBtnBackground(mBtnSave);
		mBtnSubmit.setTextColor(getColorNavText());
		mBtnSave.setTextColor(getColorNavText());

		// The caller must pass a Form extra under "form"; getType is called at once, so a missing
		// extra throws here.
		mForm = (Form) getIntent().getSerializableExtra("form");
		// Any type other than "NF" (case ignored) shows the stored scan result above the
		// questions.
		if (!"NF".equalsIgnoreCase(mForm.getType())) {
			mLayoutScanResult.setVisibility(View.VISIBLE);
			mTvScanResult.setText(mForm.getScanResult());
		} else
			mLayoutScanResult.setVisibility(View.GONE);

		setNavTitle(mForm.getTitle());

		mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send")
				.getValue());
		mBtnSave.setText(mTATranslations.getTranslation("save_only", "Save")
				.getValue());

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Runs last because loading may reach onLoadDone at once, which needs the views and mForm
		// set above.
		loadData();
	}

	/**
	 * Linear scan by id that returns the last match, or null when the list has no such id (a null
	 * id never matches).
	 */
	private FormQuestion getQuestion(String id) {
		FormQuestion question = null;
		for (FormQuestion q : mQuestions) {
			if (q.getId().equals(id))
				question = q;
		}
		return question;
	}

	/**
	 * Reads stored questions; with a saved id above zero, the saved answers for that save are
	 * attached as well.
	 */
	private void loadData() {
		if (mForm.getSavedId() > 0)
			mQuestions = mQuestionTableApdater.getQuestions(mForm.getId(),
					mForm.getSavedId());
		else
			mQuestions = mQuestionTableApdater.getQuestions(mForm.getId());

		// An empty table means this form was never fetched, so the server is asked and
		// onConnectionDone carries on; otherwise the item and link chain starts over the stored
		// questions.
		if (mQuestions.size() == 0) {
			mWSGetForm.getFormQuestions("YOUR_FORM_APP_CODE",
					mForm.getId(), mSessionManager.getLanguage("fr"));
		} else {
			// Reset so the first increment in loadNextQuestion lands on index 0.
			currentLoadedQuestion = -1;
			loadNextQuestion();
		}
	}

	@Override
	protected void addListener() {
	}

	/**
	 * Closes the screen and plays slide-in-left and slide-out-right as the exit transition.
	 */
	public void onBack(View v) {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending question request so its callback does not reach a destroyed
		// activity.
		if (mWSGetForm != null) {
			mWSGetForm.cancel();
			mWSGetForm = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		if (flag == WebServiceFlag.GET_FORM_QUESTION
				|| flag == WebServiceFlag.GET_FORM_QUESTION_ITEM
				|| flag == WebServiceFlag.GET_FORM_QUESTION_LINKED_ITEM) {
			mBtnSubmit.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mLayoutContent.setVisibility(View.GONE);
		} else {
			if (!mLoadingDialog.isShowing())
				mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {

		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();

		if (flag == WebServiceFlag.GET_FORM_QUESTION
				|| flag == WebServiceFlag.GET_FORM_QUESTION_ITEM
				|| flag == WebServiceFlag.GET_FORM_QUESTION_LINKED_ITEM) {
			mError = error;
			onLoadDone();
		} else {
			mError = error;
			onSubmitDone();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		if (flag == WebServiceFlag.GET_FORM_QUESTION) {
			// A fresh set of questions starts the item chain at index 0, then each question is
			// written to the local table.
			mQuestions = GetFormWSControl.parseFormQuestions(response);
			if (mQuestions.size() > 0) {
				currentLoadedQuestion = -1;
				loadNextQuestion();
				for (FormQuestion question : mQuestions) {
					mQuestionTableApdater.add(question, mForm.getId());
				}

				 if(mQuestions.size() > 0) mBtnSubmit.setVisibility(View.VISIBLE);
			} else {
				onLoadDone();
			}
		} else if (flag == WebServiceFlag.GET_FORM_QUESTION_ITEM) {
			// Items belong to the question at currentLoadedQuestion, which is the one
			// loadNextQuestion just requested.
			ArrayList<FormQuestionItem> items = GetFormWSControl
					.parseFormQuestionItems(response);
			FormQuestion question = mQuestions.get(currentLoadedQuestion);
			for (FormQuestionItem item : items) {
				mQuestionItemTableAdapter.add(item, question.getId());
				question.addQuestion(item);
			}
			loadNextQuestion();
		} else if (flag == WebServiceFlag.GET_FORM_QUESTION_LINKED_ITEM) {
			// Sets the linked item id on the current question and writes it again, so the next
			// loadNextQuestion call no longer asks for its link.
			String questionItemId = GetFormWSControl
					.parseLinkedQuestion(response);
			mQuestions.get(currentLoadedQuestion).setChildQuestionItemId(
					questionItemId);
			mQuestionTableApdater.add(mQuestions.get(currentLoadedQuestion),
					mForm.getId());
			loadNextQuestion();
		} else if (flag == WebServiceFlag.SAVE_FORM) {
			// A response id means the server opened a response for this form; it is recorded
			// locally before any answers are sent.
			String responseId = SaveFormWSControl.getResponseId(response);
			if (responseId != null) {
				mForm.setResponseId(responseId);
				// The first save creates a row; later ones only update the response id of the row
				// already saved.
				if (mForm.getSavedId() == 0) {
					long savedId = new FormsSaveTableAdapter(this).add(
							mForm.getId(), responseId,
							mForm.getScanResult() == null ? "" : mForm
									.getScanResult());
					mForm.setSavedId(savedId);
				} else {
					new FormsSaveTableAdapter(this).updateResponseId(
							mForm.getSavedId(), responseId);
				}

				// Sending starts at index 0 with the first increment in submitNextQuestion.
				currentLoadedQuestion = -1;
				submitNextQuestion();
			} else {
				mError = "Cannot get response id!";
				onSubmitDone();
			}
		} else if (flag == WebServiceFlag.SAVE_FORM_ITEM) {
			// Any non-empty response counts as success. For RB or DL, currentLoadedItem was set to
			// 0, so submitNextItem moves it to 1, which is past the single answer, and sending
			// goes on to the next question.
			if (!TextUtils.isEmpty(response)) {
				submitNextItem();
			} else {
				mError = "Save fail!";
				onSubmitDone();
			}
		} else if (flag == WebServiceFlag.FORM_END) {
			onSubmitDone();
		} else {
			submitNextQuestion();
		}
	}

	/**
	 * Finds the next question that still needs data from the server and asks for it; every
	 * response calls this again until the list is exhausted. Example with [TX, RB with no items,
	 * TX]: from -1 it moves to 0, skips the TX, stops at 1 and requests its items; when they
	 * arrive it moves to 2, skips the TX, reaches 3 equal to the size, and calls onLoadDone.
	 */
	private void loadNextQuestion() {

		// A child of type 1 needs its linked parent item id before anything else; the response
		// sets it and calls back here. The bounds checks cover the starting index of -1.
		if (currentLoadedQuestion < mQuestions.size()
				&& currentLoadedQuestion >= 0
				&& mQuestions.get(currentLoadedQuestion).getChildType() == 1
				&& mQuestions.get(currentLoadedQuestion)
						.getChildQuestionItemId() == null) {

			mWSGetForm.getLinkedItem(mQuestions.get(currentLoadedQuestion)
					.getId());
			return;
		}

		currentLoadedQuestion++;
		Log.d("Question", String.valueOf(currentLoadedQuestion));
		// Skip questions that need no items or already have them
		while (currentLoadedQuestion < mQuestions.size()
				&& (!(mQuestions.get(currentLoadedQuestion).getType()
						.equalsIgnoreCase("CB")
						|| mQuestions.get(currentLoadedQuestion).getType()
								.equalsIgnoreCase("RB") || mQuestions
						.get(currentLoadedQuestion).getType()
						.equalsIgnoreCase("DL"))
				|| mQuestions.get(currentLoadedQuestion).getQuestions().size() > 0)) {

			// The same link check has to run for questions the loop skips, or their links would
			// never be fetched.
			if (currentLoadedQuestion < mQuestions.size()
					&& currentLoadedQuestion >= 0
					&& mQuestions.get(currentLoadedQuestion).getChildType() == 1
					&& mQuestions.get(currentLoadedQuestion)
							.getChildQuestionItemId() == null) {

				mWSGetForm.getLinkedItem(mQuestions.get(currentLoadedQuestion)
						.getId());
				return;
			}

			currentLoadedQuestion++;
		}

		// Reaching the size means every question has its items and links; otherwise the stopping
		// index is a choice question still without items.
		if (currentLoadedQuestion == mQuestions.size()) {
			onLoadDone();
		} else {
			mWSGetForm.getFormQuestionItem(mQuestions.get(currentLoadedQuestion)
					.getId(), mSessionManager.getLanguage("fr"));
		}
	}

	/**
	 * Shows the content whatever the outcome, then on success rebuilds every row from mQuestions.
	 */
	public void onLoadDone() {
		mProgressBar.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);

		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();

		if (mError == null) {

			// Re-reads from the table so saved answers are attached to the questions before
			// rendering.
			if (mForm.getSavedId() > 0) {
				mQuestions = mQuestionTableApdater.getQuestions(mForm.getId(),
						mForm.getSavedId());
			}

			// Rows are rebuilt from scratch; question types not listed below get no row and no
			// entry in mQuestionsView.
			mLayoutQuestion.removeAllViews();

			addIntro();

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
				}  else if (question.getType().equalsIgnoreCase("UD")) {
					addUDQuestion(question);
				} else if (question.getType().equalsIgnoreCase("DD")) {
					addDDQuestion(question);
				} 
			}

			mBtnSubmit.setVisibility(View.VISIBLE);

		} else {
			// On failure the content area is shown with no rows, and only the toast explains why.
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}

	@SuppressWarnings("deprecation")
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

		mLayoutQuestion.addView(v);
	}

	/**
	 * Free text row whose first answer item mirrors the field's text on every change.
	 */
	private void addTXQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
		mQuestionsView.put(question.getId(), v);
		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		if (question.getAnswers().size() > 0) {
			// The saved text is set before the watcher is attached, so restoring it does not touch
			// the answer.
			edtAnswer.setText(question.getAnswers().get(0).getValue());
		}

		edtAnswer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The first keystroke creates the single answer item; later keystrokes overwrite
				// its value.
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// A child of type 1 is hidden unless an answer of its parent question has an id listed in
		// its ';'-separated link. For example, the link "12;15" and a parent answer with id "15"
		// keep it visible. With no answers on the parent it is hidden, and with no parent found it
		// stays visible.
		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId()
								.split(";");
						for (String s : split) {
							if (item.getId().equals(s)) {
								contain = true;
								break;
							}
						}

						if (contain)
							break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);

	}

	/**
	 * Same behaviour as the TX row, using the TM layout.
	 */
	private void addTMQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tm, mLayoutQuestion, false);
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Like TX, the link id here is split on ";". So a value like "12;15" matches either id.
		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null && Arrays.asList(question.getChildQuestionItemId().split(";")).contains(item.getId())) {
						contain = true;
						break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}

	/**
	 * Title-only row, centred and without an input, so it never holds an answer; onSubmit exempts
	 * it from the required check.
	 */
	private void addTIQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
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
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId()
								.split(";");
						for (String s : split) {
							if (item.getId().equals(s)) {
								contain = true;
								break;
							}
						}

						if (contain)
							break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}
	
	/**
	 * Title-only row in normal typeface with no input; it never holds an answer.
	 */
	private void addDSQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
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
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null && Arrays.asList(question.getChildQuestionItemId().split(";")).contains(item.getId())) {
						contain = true;
						break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}
	
	/**
	 * Shows the description's last path segment, underlined, and opens the full description as a
	 * URI when tapped. For example, "docs/guide.pdf" shows "guide.pdf"; a value without '/' shows
	 * whole because lastIndexOf returns -1.
	 */
	private void addFIQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
		mQuestionsView.put(question.getId(), v);
		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(Html.fromHtml("<u>"+question.getDescription().substring(question.getDescription().lastIndexOf('/') + 1)+ "</u>"));
		tvTitle.setClickable(true);
		tvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		tvTitle.setTag(question.getDescription());
		tvTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The tag holds the full description; any failure to start a viewer is caught
					// and only logged.
					intent.setData(Uri.parse(v.getTag().toString()));
					startActivity(intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		edtAnswer.setVisibility(View.GONE);
		
		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null && Arrays.asList(question.getChildQuestionItemId().split(";")).contains(item.getId())) {
						contain = true;
						break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}

	@SuppressLint("SimpleDateFormat")
	private void addDTQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dt, mLayoutQuestion, false);
		mQuestionsView.put(question.getId(), v);
		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		final Calendar calendar = Calendar.getInstance();
		// A stored value must parse as a long; without one the calendar stays at the current time.
		if (question.getAnswers().size() > 0) {
			calendar.setTimeInMillis(Long.parseLong(question.getAnswers()
					.get(0).getValue()));
		}
		edtAnswer.setText(mDateFormater.format(calendar.getTime()));
		// An answer holding today is created at once, so a rendered DT question always has an
		// answer and is sent even if never touched.
		if (question.getAnswers().size() == 0) {
			FormQuestionItem answer = new FormQuestionItem();
			answer.setValue(String.valueOf(calendar.getTimeInMillis()));
			question.addAnswer(answer);
		}

		edtAnswer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(FormQuestionsActivity.this, new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Only year, month and day change; the time of day kept in the calendar
						// stays as it was.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						edtAnswer.setText(mDateFormater.format(calendar
								.getTime()));
						// Index 0 is there because the answer was created when the row was
						// rendered.
						FormQuestionItem answer = question.getAnswers().get(0);
						answer.setValue(String.valueOf(calendar
								.getTimeInMillis()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				dialog.show();
			}
		});

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId()
								.split(";");
						for (String s : split) {
							if (item.getId().equals(s)) {
								contain = true;
								break;
							}
						}

						if (contain)
							break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}

	/**
	 * Single-choice row drawn as a text field; tapping opens a dialog of the items getItem
	 * currently allows. Picking an item replaces the answer and updates every question whose
	 * parent is this one.
	 */
	private void addDLQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dl2,
				mLayoutQuestion, false);
		mQuestionsView.put(question.getId(), v);
		final TextView tvAnswer = (TextView) v.findViewById(R.id.tv_answer);
		int selection = 0;

		// For a type 2 question this list is filtered by the parent's answers; selection is the
		// index of the saved answer in it, or 0.
		List<FormQuestionItem> availableItems = getItem(question);

		if (question.getAnswers().size() > 0) {
			for (int j = 0; j < availableItems.size(); j++) {
				if (availableItems.get(j).getId()
						.equals(question.getAnswers().get(0).getId())) {
					selection = j;
					break;
				}
			}
		}

		((View) tvAnswer.getParent()).setTag(question);
		((View) tvAnswer.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The question is read back from the tag set on the clicked parent view.
				FormQuestion question = (FormQuestion) view.getTag();
				int selection = 0;

				// Rebuilt on each tap so a type 2 list follows the parent's answer at that moment.
				final List<FormQuestionItem> availableItems = getItem(question);

				String[] items = new String[availableItems.size()];

				for (int j = 0; j < availableItems.size(); j++) {
					if (question.getAnswers().size() > 0) {
						if (availableItems
								.get(j)
								.getId()
								.equals(question.getAnswers().get(0)
										.getId()))
							selection = j;
					}

					items[j] = availableItems.get(j).getValue();
				}

				final FormQuestion question2 = question;
				AlertDialog dialog = new AlertDialog.Builder(
						FormQuestionsActivity.this).setSingleChoiceItems(
						items, selection, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The old choice is read before the answers are cleared, so
								// children linked to it can be hidden.
								String previousSelectedQuestionItemId = null;
								if (question2.getAnswers().size() > 0) {
									previousSelectedQuestionItemId = question2
											.getAnswers().get(0).getId();
								}

								question2.getAnswers().clear();
								question2.addAnswer(availableItems.get(which));
								tvAnswer.setText(availableItems.get(which)
										.getValue());

								// Only questions whose parent id equals this question's id are
								// touched.
								for (FormQuestion q : mQuestions) {
									if (q.getItemIdPere() == null)
										continue;

									if (!q.getItemIdPere().equals(
											question2.getId()))
										continue;

									if (q.getChildType() == 1) {

										boolean contain = false;
										if (previousSelectedQuestionItemId != null) {
											String[] split = q
													.getChildQuestionItemId()
													.split(";");
											for (String s : split) {
												if (previousSelectedQuestionItemId
														.equals(s)) {
													contain = true;
													break;
												}
											}
										}
										// Hiding comes before showing, so a child linked to both
										// the old and the new item ends visible.
										if (contain) {
											mQuestionsView
													.get(q.getId())
													.setVisibility(
															View.GONE);
										}

										contain = false;
										if (q.getChildQuestionItemId() != null) {
											String[] split = q
													.getChildQuestionItemId()
													.split(";");
											for (String s : split) {
												if (availableItems.get(which).getId().equals(s)) {
													contain = true;
													break;
												}
											}
										}
										if (contain) {
											mQuestionsView.get(q.getId())
													.setVisibility(
															View.VISIBLE);
										}
									} else if (q.getChildType() == 2) {
										// For a type 2 child of CB or RB type, single options are
										// shown or hidden by their parent item id.
										if (q.getType().equals("CB") || q.getType().equals("RB")) {
											for (FormQuestionItem item : q
													.getQuestions()) {
												if (item.getItemIdPere()
														.equals(availableItems.get(which).getId())) {
													mQuestionItemViews.get(
															item.getId())
															.setVisibility(
																	View.VISIBLE);
												}

												if (previousSelectedQuestionItemId != null) {
													if (item.getItemIdPere()
															.equals(previousSelectedQuestionItemId)) {
														mQuestionItemViews.get(
																item.getId())
																.setVisibility(
																		View.GONE);
													}
												}
											}
										} else if (q.getType().equals("DL")) {
											// This question's answer has just been replaced, so
											// getItem returns the child's options for the new
											// choice, and the child is reset to the first of them
											// or blanked when there are none.
											List<FormQuestionItem> availableItems = getItem(q);
											TextView edtAnswer = (TextView) mQuestionsView
													.get(q.getId())
													.findViewById(
															R.id.tv_answer);
											if (availableItems.size() > 0) {
												if (edtAnswer != null)
													edtAnswer
															.setText(availableItems
																	.get(0)
																	.getValue());
												// The default replaces the child's answers.
												q.getAnswers().clear();
												q.getAnswers().add(
														availableItems.get(0));
											} else if (edtAnswer != null) {
												edtAnswer.setText("");
											}
										}
									}
								}

								// The dialog closes as soon as a choice is made.
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}
		});

		// The text shown is taken from availableItems, the list the index was found in. For
		// a type 2 question, the two lists can differ.
		if (selection < availableItems.size())
			tvAnswer.setText(availableItems.get(selection).getValue());

		// Title set after the click handler; it does not depend on the selection.
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		// With no saved answer the first available item becomes the answer; with an empty list the
		// question stays unanswered.
		if (question.getAnswers().size() == 0 && availableItems.size() > 0) {
			question.addAnswer(availableItems.get(0));
		}

		// Own visibility for a type 1 child, by the same ';'-split rule as the other rows.
		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId()
								.split(";");
						for (String s : split) {
							if (item.getId().equals(s)) {
								contain = true;
								break;
							}
						}

						if (contain)
							break;
					}
				}

				if (!contain) {
					v.setVisibility(View.GONE);
				}
			}
		}

		// Pushes this question's starting state to children that are already rendered, using the
		// first available item; children rendered later work out their own state from this
		// question's answers.
		for (FormQuestion q : mQuestions) {
			if (q.getItemIdPere() == null)
				continue;

			if (!q.getItemIdPere().equals(question.getId()))
				continue;

			if (q.getChildType() == 1) {

				if (q.getChildQuestionItemId() != null) {
					if (availableItems.size() > 0 && Arrays.asList(q.getChildQuestionItemId().split(";")).contains(availableItems.get(0).getId())) {
						if(mQuestionsView.containsKey(q.getId()))
							mQuestionsView.get(q.getId())
								.setVisibility(View.VISIBLE);
					}
				}
			} else if (q.getChildType() == 2) {
				if (q.getType().equals("CB") || q.getType().equals("RB")) {
					for (FormQuestionItem item : q.getQuestions()) {
						// Only item views already in mQuestionItemViews can be shown here.
						if (item.getItemIdPere().equals(availableItems.get(0).getId())
								&& mQuestionItemViews.containsKey(item.getId())) {
							mQuestionItemViews.get(item.getId()).setVisibility(
									View.VISIBLE);
						}
					}
				} else if (q.getType().equals("DL")) {
					if(mQuestionsView.containsKey(q.getId())){
						EditText edt = (EditText) mQuestionsView
								.get(q.getId()).findViewById(R.id.edt_answer);
						if (edt != null)
							tvAnswer.setText(availableItems.get(0).getValue());
						q.getAnswers().clear();
						q.getAnswers().add(availableItems.get(0));
					}
				}
			}
		}

		mLayoutQuestion.addView(v);

	}

	/**
	 * Lists the options a question offers now. For child type 2 it keeps only items whose parent
	 * item id matches an answer of the parent question, and keeps all of them when that parent is
	 * not found. For example, items A (parent 5) and B (parent 6) with the parent answered 6 give
	 * [B]. Other types get getQuestions() directly.
	 */
	private List<FormQuestionItem> getItem(FormQuestion question) {
		List<FormQuestionItem> availableItems;
		if (question.getChildType() == 2) {
			availableItems = new ArrayList<FormQuestionItem>();
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());

			for (FormQuestionItem item : question.getQuestions()) {
				if (pereQuestion != null) {
					for (FormQuestionItem answer : pereQuestion.getAnswers()) {
						if (answer.getId().equals(item.getItemIdPere())) {
							availableItems.add(item);
							break;
						}
					}
				} else {
					availableItems.add(item);
				}
			}
		} else {
			availableItems = question.getQuestions();
		}
		return availableItems;
	}

	/**
	 * Radio row with one button per item; checking a button replaces the single answer and updates
	 * dependent questions as the DL row does.
	 */
	private void addRBQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_rb,
				mLayoutQuestion, false);
		mQuestionsView.put(question.getId(), v);
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		for (int i = 0; i < question.getQuestions().size(); i++) {
			final FormQuestionItem answer = question.getQuestions().get(i);
			RadioButton button = (RadioButton) getLayoutInflater().inflate(
					R.layout.item_survey_answer_rb, radioGroup, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);

			radioGroup.addView(button);

			// On API 21 and up the radio circle is tinted with mTextColor in both enabled and
			// disabled states.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ColorStateList colorStateList = new ColorStateList(new int[][] {
						new int[] { -android.R.attr.state_enabled }, // disabled
						new int[] { android.R.attr.state_enabled } // enabled
				}, new int[] { mTextColor, mTextColor });

				button.setButtonTintList(colorStateList);// set the color tint
															// list
			}

			CompoundButton.OnCheckedChangeListener listener = new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// Read before the answers are cleared, so children tied to the old choice can
					// be hidden.
					String previousSelectedQuestionItemId = null;
					if (question.getAnswers().size() > 0) {
						previousSelectedQuestionItemId = question.getAnswers()
								.get(0).getId();
					}

					// Events for the button being unchecked are ignored; the newly checked
					// button's event does all the work.
					if (isChecked) {
						question.getAnswers().clear();
						question.addAnswer(answer);

						for (FormQuestion q : mQuestions) {
							if (q.getItemIdPere() == null)
								continue;

							if (!q.getItemIdPere().equals(question.getId()))
								continue;

							if (q.getChildType() == 1) {

								boolean contain = false;
								if (previousSelectedQuestionItemId != null) {
									String[] split = q.getChildQuestionItemId()
											.split(";");
									for (String s : split) {
										if (previousSelectedQuestionItemId
												.equals(s)) {
											contain = true;
											break;
										}
									}
								}
								if (contain) {
									mQuestionsView.get(q.getId()).setVisibility(
											View.GONE);
								}

								contain = false;
								if (q.getChildQuestionItemId() != null) {
									String[] split = q
											.getChildQuestionItemId()
											.split(";");
									for (String s : split) {
										if (answer.getId().equals(s)) {
											contain = true;
											break;
										}
									}
								}
								if (contain && mQuestionsView.containsKey(q.getId())) {
									mQuestionsView.get(q.getId()).setVisibility(
											View.VISIBLE);
								}
							} else if (q.getChildType() == 2) {
								if (q.getType().equals("CB") || q.getType().equals("RB")) {
									for (FormQuestionItem item : q
											.getQuestions()) {
										if (item.getItemIdPere().equals(answer.getId())) {
											// The guard checks the child question's row, while the
											// view that changes is the single item button.
											if (mQuestionsView.containsKey(q.getId())) {
												mQuestionItemViews.get(item.getId())
														.setVisibility(View.VISIBLE);
											}
										}

										if (previousSelectedQuestionItemId != null) {
											if (item.getItemIdPere().equals(
													previousSelectedQuestionItemId)) {
												if (mQuestionsView.containsKey(q.getId())) {
													mQuestionItemViews.get(
															item.getId())
															.setVisibility(
																	View.GONE);
												}
											}
										}
									}
								} else if (q.getType().equals("DL")) {
									// The DL child is cleared first, then given its first option,
									// or blank text when there is none.
									if (mQuestionsView.containsKey(q.getId())) {
										List<FormQuestionItem> availableItems = getItem(q);
										TextView edtAnswer = (TextView) mQuestionsView
												.get(q.getId()).findViewById(
														R.id.tv_answer);
										q.getAnswers().clear();
										if (availableItems.size() > 0) {
											if (edtAnswer != null)
												edtAnswer
														.setText(availableItems
																.get(0)
																.getValue());
											q.getAnswers().add(
													availableItems.get(0));
										} else if (edtAnswer != null) {
											edtAnswer.setText("");
										}
									}
								}
							}
						}
					}
				}
			};

			// Saved state is restored before the listener is attached, so restoring does not rerun
			// propagation.
			if (question.getAnswers().size() > 0) {
				if (question.getAnswers().get(0).getId().equals(answer.getId())) {
					button.setChecked(true);
				} else {
					button.setChecked(false);
				}
			}

			button.setOnCheckedChangeListener(listener);

			// An item with a parent item id starts hidden and shows only when the parent question
			// has that item among its answers; the parent question must exist.
			if (!TextUtils.isEmpty(answer.getItemIdPere())) {
				FormQuestion q = getQuestion(question.getItemIdPere());

				button.setVisibility(View.GONE);

				for (FormQuestionItem item : q.getAnswers()) {
					if (answer.getItemIdPere().equals(item.getId())) {
						button.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

			// Registered so a parent question can show or hide this single option.
			mQuestionItemViews.put(answer.getId(), button);
		}

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId()
								.split(";");
						for (String s : split) {
							if (item.getId().equals(s)) {
								contain = true;
								break;
							}
						}

						if (contain)
							break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}

	/**
	 * Checkbox row allowing several answers; checking adds the item and shows linked children, and
	 * unchecking removes it and hides them.
	 */
	private void addCBQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_cb,
				mLayoutQuestion, false);
		mQuestionsView.put(question.getId(), v);
		LinearLayout layoutAnswers = (LinearLayout) v
				.findViewById(R.id.ln_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		for (int i = 0; i < question.getQuestions().size(); i++) {
			final FormQuestionItem answer = question.getQuestions().get(i);
			CheckBox button = (CheckBox) getLayoutInflater().inflate(
					R.layout.item_survey_answer_cb, layoutAnswers, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ColorStateList colorStateList = new ColorStateList(new int[][] {
						new int[] { -android.R.attr.state_enabled }, // disabled
						new int[] { android.R.attr.state_enabled } // enabled
				}, new int[] { mTextColor, mTextColor });

				button.setButtonTintList(colorStateList);// set the color tint
															// list
			}

			// Saved answers are matched by id to set the initial ticks.
			if (question.getAnswers().size() > 0) {
				for (int j = 0; j < question.getAnswers().size(); j++) {
					if (question.getAnswers().get(j).getId()
							.equals(answer.getId())) {
						button.setChecked(true);
						break;
					}
				}
			}

			layoutAnswers.addView(button);

			OnCheckedChangeListener listener = new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// Children linked to this item are shown. Nothing here hides children
						// linked to other items. The item takes the place of a restored answer
						// with the same id, so unchecking removes that very instance.
						int index = -1;
						for (int k = 0; k < question.getAnswers().size(); k++) {
							if (question.getAnswers().get(k).getId().equals(answer.getId()))
								index = k;
						}
						if (index < 0)
							question.getAnswers().add(answer);
						else
							question.getAnswers().set(index, answer);

						for (FormQuestion q : mQuestions) {
							if (q.getItemIdPere() == null)
								continue;

							if (!q.getItemIdPere().equals(question.getId()))
								continue;

							if (q.getChildType() == 1) {

								boolean contain = false;
								if (q.getChildQuestionItemId() != null) {
									String[] split = q
											.getChildQuestionItemId()
											.split(";");
									for (String s : split) {
										if (answer.getId().equals(s)) {
											contain = true;
											break;
										}
									}
								}
								if (contain && mQuestionsView.containsKey(q.getId())) {
									mQuestionsView.get(q.getId()).setVisibility(
											View.VISIBLE);
								}
							} else if (q.getChildType() == 2) {
								if (q.getType().equals("CB") || q.getType().equals("RB")) {
									for (FormQuestionItem item : q
											.getQuestions()) {
										if (item.getItemIdPere().equals(answer.getId())) {
											// This lookup uses the item id, so the item view is
											// shown only when it is already rendered.
											if (mQuestionItemViews.containsKey(item.getId())) {
												mQuestionItemViews.get(item.getId())
														.setVisibility(View.VISIBLE);
											}
										}
									}
								} else if (q.getType().equals("DL")) {
									if (mQuestionsView.containsKey(q.getId())) {
										List<FormQuestionItem> availableItems = getItem(q);
										// A DL child is filled in automatically only when exactly
										// one option is left; with more, its answer is left for
										// the user.
										if (availableItems.size() == 1) {
											TextView edtAnswer = (TextView) mQuestionsView
													.get(q.getId())
													.findViewById(
															R.id.tv_answer);
											if (availableItems.size() > 0) {
												if (edtAnswer != null)
													edtAnswer
															.setText(availableItems
																	.get(0)
																	.getValue());
												// The option is appended to the child's answers
												// without clearing them first.
												q.getAnswers().add(
														availableItems.get(0));
											} else if (edtAnswer != null) {
												edtAnswer.setText("");
											}
										}
									}
								}
							}
						}
					} else {
						// Unchecking removes this item and hides children linked to it.
						question.getAnswers().remove(answer);
						for (FormQuestion q : mQuestions) {
							if (q.getItemIdPere() == null)
								continue;

							if (!q.getItemIdPere().equals(question.getId()))
								continue;

							if (q.getChildType() == 1) {
								if (q.getChildQuestionItemId() != null) {

									if (Arrays.asList(q.getChildQuestionItemId().split(";")).contains(answer.getId()) && mQuestionsView.containsKey(q.getId())) {
										mQuestionsView.get(q.getId()).setVisibility(
												View.GONE);
									}

								}
							} else if (q.getChildType() == 2) {
								if (q.getType().equals("CB") || q.getType().equals("RB")) {
									for (FormQuestionItem item : q
											.getQuestions()) {
										if (item.getItemIdPere().equals(answer.getId())
												&& mQuestionItemViews.containsKey(item.getId())) {
											mQuestionItemViews.get(item.getId())
													.setVisibility(View.GONE);
										}
									}
								} else if (q.getType().equals("DL") && mQuestionsView.containsKey(q.getId())) {
									List<FormQuestionItem> availableItems = getItem(q);
									if (availableItems.size() == 1) {
										TextView edtAnswer = (TextView) mQuestionsView
												.get(q.getId()).findViewById(
														R.id.tv_answer);
										if (edtAnswer != null) {
											edtAnswer.setText(availableItems
													.get(0).getValue());
										}
										// After unchecking, a DL child left with one option gets
										// that option as its only answer.
										q.getAnswers().clear();
										if (availableItems.size() > 0)
											q.getAnswers().add(
													availableItems.get(0));
									}
								}
							}
						}
					}
				}
			};

			// Attached after the ticks are restored, so restoring fires nothing.
			button.setOnCheckedChangeListener(listener);

			// Same parent item rule as the RB row: the box shows only when the parent question has
			// that item as an answer.
			if (!TextUtils.isEmpty(answer.getItemIdPere())) {
				FormQuestion q = getQuestion(question.getItemIdPere());

				button.setVisibility(View.GONE);
				for (FormQuestionItem item : q.getAnswers()) {
					if (answer.getItemIdPere().equals(item.getId())) {
						button.setVisibility(View.VISIBLE);
						break;
					}
				}
			}

			mQuestionItemViews.put(answer.getId(), button);
			// Runs the listener once with the restored state, which applies it to children already
			// rendered.
			listener.onCheckedChanged(button, button.isChecked());
		}

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId()
								.split(";");
						for (String s : split) {
							if (item.getId().equals(s)) {
								contain = true;
								break;
							}
						}

						if (contain)
							break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}

	/**
	 * Photo row: the button records the target question and image, then offers camera or gallery.
	 * The first answer's value is a file path or a remote address.
	 */
	private void addUPQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_up,
				mLayoutQuestion, false);
		mQuestionsView.put(question.getId(), v);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
		btnPhoto.setTextColor(getColorNavText());
		setBtnBackground(btnPhoto);

		btnPhoto.setText(mTATranslations
				.getTranslation("add_file", "Add Picture").getValue());

		final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);

		btnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mQuestion = question;
				mImageView = ivPicture;
				// Clears the drawing step for this pick, as the flag may still be set from a UD
				// question.
				isFromUDQuestion = false;
				onAddPhoto(v);
			}
		});

		if (question.getAnswers().size() > 0) {
			if (new File(question.getAnswers().get(0).getValue()).exists()) {
				ImageLoader.getInstance().displayImage(
						"file://"
								+ question.getAnswers().get(0).getValue(),
						ivPicture);
			} else {
				ImageLoader.getInstance().displayImage(
						question.getAnswers().get(0).getValue(),
						ivPicture);
			}
		}

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId()
								.split(";");
						for (String s : split) {
							if (item.getId().equals(s)) {
								contain = true;
								break;
							}
						}

						if (contain)
							break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}
	
	/**
	 * Same row as UP, but the chosen image goes through DrawImageActivity before it becomes the
	 * answer.
	 */
	private void addUDQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_up,
				mLayoutQuestion, false);
		mQuestionsView.put(question.getId(), v);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
		btnPhoto.setTextColor(getColorNavText());
		setBtnBackground(btnPhoto);

		btnPhoto.setText(mTATranslations
				.getTranslation("add_file", "Add Picture").getValue());

		final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);

		btnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mQuestion = question;
				mImageView = ivPicture;
				isFromUDQuestion = true;
				onAddPhoto(v);
			}
		});

		if (question.getAnswers().size() > 0) {
			if (new File(question.getAnswers().get(0).getValue()).exists()) {
				ImageLoader.getInstance().displayImage(
						"file://"
								+ question.getAnswers().get(0).getValue(),
						ivPicture);
			} else {
				ImageLoader.getInstance().displayImage(
						question.getAnswers().get(0).getValue(),
						ivPicture);
			}
		}

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId()
								.split(";");
						for (String s : split) {
							if (item.getId().equals(s)) {
								contain = true;
								break;
							}
						}

						if (contain)
							break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}
	
	/**
	 * Drawing row: the button opens DrawImageActivity straight away on the question's description,
	 * with no camera or gallery step.
	 */
	private void addDDQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_up,
				mLayoutQuestion, false);
		mQuestionsView.put(question.getId(), v);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
		btnPhoto.setTextColor(getColorNavText());
		setBtnBackground(btnPhoto);

		btnPhoto.setText(mTATranslations
				.getTranslation("add_file", "Add Picture").getValue());

		final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);

		btnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mQuestion = question;
				mImageView = ivPicture;
				
				Intent photoPickerIntent = new Intent(FormQuestionsActivity.this,
						DrawImageActivity.class);
				// The description is passed as the data URI to draw on; the drawn file comes back
				// under DRAW_PICTURE.
				photoPickerIntent.setData(Uri.parse(question.getDescription()));
				startActivityForResult(photoPickerIntent, DRAW_PICTURE);
			}
		});

		if (question.getAnswers().size() > 0) {
			if (new File(question.getAnswers().get(0).getValue()).exists()) {
				ImageLoader.getInstance().displayImage(
						"file://"
								+ question.getAnswers().get(0).getValue(),
						ivPicture);
			} else {
				ImageLoader.getInstance().displayImage(
						question.getAnswers().get(0).getValue(),
						ivPicture);
			}
		}

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId()
								.split(";");
						for (String s : split) {
							if (item.getId().equals(s)) {
								contain = true;
								break;
							}
						}

						if (contain)
							break;
					}
				}

				if (!contain)
					v.setVisibility(View.GONE);
			}
		}

		mLayoutQuestion.addView(v);
	}

	/**
	 * Background upload of a question's file, followed by recording the returned value on the
	 * server for that question.
	 */
	private class UploadFile extends AsyncTask<Void, Void, String> {

		private String responseId;
		private FormQuestion mQuestion;
		private File mFile;

		@SuppressWarnings("unused")
		private ProgressDialog mDialog;

		public UploadFile(FormQuestion question, String responseId) {
			this.responseId = responseId;
			mQuestion = question;
			// Requires at least one answer; its value is the local path of the file to send.
			mFile = new File(mQuestion.getAnswers().get(0).getValue());
		}

		@Override
		protected String doInBackground(Void... params) {
			// An empty path skips the upload and returns null, which reports "Upload fail!".
			if (mQuestion.getAnswers().get(0).getValue() != null
					&& mQuestion.getAnswers().get(0).getValue().length() > 0) {
				// Sends the file over FTP on port 21 with the response id; a non-null result
				// counts as success.
				return FTPUploadFile.uploadFile2("203.0.113.6",
						21, "YOUR_FTP_USERNAME",
						"YOUR_FTP_PASSWORD", mFile, responseId);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();

			// The upload result is passed to saveFormFile, whose response continues the send
			// chain.
			if (result != null) {
				mWSSaveForm.saveFormFile(responseId, mQuestion.getId(), result);
			} else {
				mError = "Upload fail!";
				onSubmitDone();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void onSave(View v) {

		if (TextUtils.isEmpty(mForm.getResponseId())) {
			if (mForm.getSavedId() == 0) {
				long savedId = new FormsSaveTableAdapter(this).add(
						mForm.getId(), "", mForm.getScanResult() == null ? ""
								: mForm.getScanResult());
				mForm.setSavedId(savedId);
			}
		} else {

			long savedId = new FormsSaveTableAdapter(this).add(mForm.getId(),
					mForm.getResponseId(), mForm.getScanResult() == null ? ""
							: mForm.getScanResult(), 1);
			mForm.setSavedId(savedId);
		}

		// Old answers of this save are removed first, so a repeated save leaves one set of answers
		// and not duplicates.
		mQuestionAnswerTableAdapter.remove(mForm.getSavedId());

		for (FormQuestion question : mQuestions) {
			for (FormQuestionItem item : question.getAnswers()) {
				mQuestionAnswerTableAdapter.add(item, question.getId(),
						mForm.getSavedId());
			}
		}

		// The toast shows only for a button press; onSubmitDone passes null and shows its own
		// message.
		if (v != null)
			Toast.makeText(
					this,
					mTATranslations.getTranslation("form_save", "form_save")
							.getValue(), Toast.LENGTH_LONG).show();

		// The screen always closes, both on a manual save and after a successful submit.
		finish();
	}

	/**
	 * Checks required answers, then sends. Without a response id the form is opened on the server
	 * first and the SAVE_FORM callback starts sending; with one, sending starts at once.
	 */
	public void onSubmit(View v) {

		for (FormQuestion question : mQuestions) {
			// Required is the exact string "true".
			if ("true".equals(question.getIsRequired())) {

				if (question.getType().equals("DL")
						|| question.getType().equals("CB")
						|| question.getType().equals("RB")) {
					// A choice question with no options left is not required.
					List<FormQuestionItem> availableItems = getItem(question);
					if (availableItems.size() == 0)
						continue;
				}

				// Title-only rows never hold answers and are exempt; others block sending only
				// when unanswered or blank and currently visible.
				if (!question.getType().equals("TI") && !question.getType().equals("FI") && !question.getType().equals("DS")) {
					if (question.getAnswers().size() == 0
							|| question.getAnswers().get(0).getValue().length() == 0) {
						if (mQuestionsView.get(question.getId()).getVisibility() == View.VISIBLE) {
							Toast.makeText(
									this,
									mTATranslations
											.getTranslation(
													"compulsory_question",
													"Please complete all field")
											.getValue(), Toast.LENGTH_LONG)
									.show();
							return;
						}
					}
				}

			}
		}

		mError = null;

		if (TextUtils.isEmpty(mForm.getResponseId())) {

			// Location falls back to 0, 0 when none is available.
			LatLng location = Utils.getCurrentLocation(this);
			String deviceId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String uaKey = mSessionManager.getDeviceID();

			// A missing device key is sent as an empty string.
			if (uaKey == null)
				uaKey = "";
			
			mWSSaveForm.saveForm(mSessionManager.getAppCode(), mForm.getId(), deviceId,
					location != null ? location.latitude : 0, location != null ? location.longitude
							: 0, uaKey, mForm.getScanResult());
		} else {
			currentLoadedQuestion = -1;
			submitNextQuestion();
		}

	}

	/**
	 * Moves to the next answered question and starts its request; the callback for that request
	 * calls this again, so one request is in flight at a time. Questions with no answer or a blank
	 * first value are skipped. For example, [TX blank, RB answered] skips index 0 and sends the
	 * item at index 1.
	 */
	private void submitNextQuestion() {
		FormQuestion question;
		currentLoadedQuestion++;

		if (currentLoadedQuestion < mQuestions.size()) {
			question = mQuestions.get(currentLoadedQuestion);

			while (currentLoadedQuestion < mQuestions.size()
					&& (question.getAnswers().size() == 0 || (question.getAnswers()
							.get(0).getValue().trim().length() == 0))) {

				currentLoadedQuestion++;

				if (currentLoadedQuestion < mQuestions.size()) {
					question = mQuestions.get(currentLoadedQuestion);
				} else {
					// Skipping past the last question ends the form right away.
					mWSSaveForm.formEnd(mForm.getId(),
							mForm.getResponseId());
					return;
				}
			}

			if (question.getType().equalsIgnoreCase("CB")) {
				// Checkbox answers go through the item chain, which starts at -1 so its first
				// increment sends answer 0.
				currentLoadedItem = -1;
				submitNextItem();
			} else if (question.getType().equalsIgnoreCase("RB")
					|| question.getType().equalsIgnoreCase("DL")) {
				// A single item is sent, and 0 makes the next submitNextItem call move on to the
				// next question.
				currentLoadedItem = 0;
				mWSSaveForm.saveFormItem(mForm.getResponseId(), question.getAnswers()
						.get(0).getId());
			} else if (question.getType().equalsIgnoreCase("DT")) {
				// The date answer is sent as epoch milliseconds and must parse as a long.
				mWSSaveForm.saveFormDate(mForm.getResponseId(), question.getId(),
						Long.parseLong(question.getAnswers().get(0).getValue()));
			} else if (question.getType().equalsIgnoreCase("UP") || question.getType().equalsIgnoreCase("UD") || question.getType().equalsIgnoreCase("DD")) {

				if (question.getAnswers().size() > 0) {
					// The file is base64-encoded off the main thread before it is sent with its
					// file name.
					new CreateBase64FromFile(this,
							new CreateBase64FromFileDelegate() {

								@Override
								public void onSuccess(String result) {
									// currentLoadedQuestion does not move while the file is
									// encoded, so it still points at this question.
									FormQuestion question = mQuestions
											.get(currentLoadedQuestion);
									File file = new File(question.getAnswers()
											.get(0).getValue());

									mWSSaveForm.saveFormFile(mForm.getResponseId(),
											question.getId(), file.getName(),
											result);
								}

								@Override
								public void onError(String error) {
									// An encoding failure skips this question without setting an
									// error.
									submitNextQuestion();
								}
							}).execute(new File(question.getAnswers().get(0)
							.getValue()));

				}
			} else if (question.getType().equals("FI")
					|| question.getType().equals("TI")
					|| question.getType().equals("DS")) {
				return;
			} else {
				// Any other type sends its first answer as text.
				mWSSaveForm.saveFormText(mForm.getResponseId(), question.getId(),
						question.getAnswers().get(0).getValue());
			}
		} else {
			mWSSaveForm.formEnd(mForm.getId(), mForm.getResponseId());
		}
	}

	/**
	 * Sends a checkbox question's answers one per request. For example, with two answers: -1
	 * becomes 0 and is sent, the response gives 1, which is sent, and the next response gives 2,
	 * which is past the end, so sending goes on to the next question.
	 */
	private void submitNextItem() {
		currentLoadedItem++;
		FormQuestion question = mQuestions.get(currentLoadedQuestion);
		if (currentLoadedItem < question.getAnswers().size()) {
			mWSSaveForm.saveFormItem(mForm.getResponseId(),
					question.getAnswers().get(currentLoadedItem).getId());
		} else {
			submitNextQuestion();
		}
	}

	/**
	 * Closes the send chain; on success it stores answers and closes the screen through
	 * onSave(null), and on failure it only toasts, so the user can retry.
	 */
	private void onSubmitDone() {

		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();

		if (mError == null) {
			onSave(null);
			Toast.makeText(
					this,
					mTATranslations.getTranslation("form_end", "form_end")
							.getValue(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Offers camera or gallery for the question stored in mQuestion. When the array has at least
	 * two entries, its first two labels are replaced by translations that exist.
	 */
	public void onAddPhoto(View v) {

		String[] items = getResources().getStringArray(R.array.arr_take_picture);
		if (items.length > 1) {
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
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Without camera permission, a request is made with code 10 and the camera
					// opens from onRequestPermissionsResult once it is granted.
					if (ContextCompat.checkSelfPermission(FormQuestionsActivity.this,
							Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						onTakePhoto();
					} else {
						ActivityCompat.requestPermissions(FormQuestionsActivity.this,
								new String[] { Manifest.permission.CAMERA }, 10);
					}
					break;
				case 1:
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					// The chosen image returns under SELECT_PHOTO.
					startActivityForResult(photoPickerIntent, SELECT_PHOTO);
					break;
				}
			}

		});
		builder.show();
	}

	/**
	 * Builds a file path in the app's pictures folder named IMG_ plus a yyyyMMdd_HHmmss stamp, and
	 * asks the camera to write there.
	 */
	private void onTakePhoto() {

		String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
		File folder = new File(mediaStorageDir);
		folder.mkdirs();

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
				.format(new Date());
		// Kept in the field because the capture result is read from this path.
		filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp
				+ ".jpg";

		Uri fileUri = Uri.fromFile(new File(filepath));
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(cameraIntent, CAPTURE_IMAGE);
	}

	/**
	 * Code 10 is the camera request made in onAddPhoto; a denial does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 10: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onTakePhoto();
			}
		}
		}
	}

	/**
	 * Cancelled or failed results are ignored. Each case sets the first answer of mQuestion to a
	 * local path, or for a UD question hands the image to the drawing screen first.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case CAPTURE_IMAGE:
			if (filepath != null && filepath.length() > 0) {
				if (!isFromUDQuestion) {
					ImageLoader.getInstance()
							.displayImage("file://" + filepath, mImageView);

					// The first answer is created or overwritten with the photo path.
					if (mQuestion.getAnswers().size() == 0) {
						FormQuestionItem answer = new FormQuestionItem();
						answer.setValue(filepath);
						mQuestion.addAnswer(answer);
					} else {
						(mQuestion.getAnswers().get(0)).setValue(filepath);

					}
				} else {
					// For UD the photo is drawn on first, and the answer is set when DRAW_PICTURE
					// comes back.
					Intent photoPickerIntent = new Intent(this,
							DrawImageActivity.class);
					photoPickerIntent.setData(Uri.fromFile(new File(filepath)));
					startActivityForResult(photoPickerIntent, DRAW_PICTURE);
				}
			}
			break;
		case SELECT_PHOTO:
			if (data != null) {
				// Shadows the field, so a gallery pick does not change the camera path.
				String filepath = null;

				// Prefers the media store path and falls back to the URI's own path when the query
				// gives none.
				if (getPath(data.getData()) == null)
					filepath = data.getData().getPath();
				else
					filepath = getPath(data.getData());

				if (!isFromUDQuestion) {
					// A picked image is copied into the app folder before it becomes the answer.
					saveFile(filepath);
				} else {
					Intent photoPickerIntent = new Intent(this,
							DrawImageActivity.class);
					photoPickerIntent
							.setData(Uri.fromFile(new File(filepath)));
					startActivityForResult(photoPickerIntent, DRAW_PICTURE);
				}
			}
			break;
		case DRAW_PICTURE:
			if (data != null) {
				String filepath = null;

				if (getPath(data.getData()) == null)
					filepath = data.getData().getPath();
				else
					filepath = getPath(data.getData());

				// The drawn file's path becomes the first answer of the question that started the
				// flow.
				if (mQuestion.getAnswers().size() == 0) {
					FormQuestionItem answer = new FormQuestionItem();
					answer.setValue(filepath);
					mQuestion.addAnswer(answer);
				} else {
					mQuestion.getAnswers().get(0).setValue(filepath);
				}

				ImageLoader.getInstance()
						.displayImage("file://" + filepath, mImageView);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Copies the picked file into the app's pictures folder on a background thread, under a name
	 * made from the current time in milliseconds, and makes the copy the answer.
	 */
	private void saveFile(final String path) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				mLoadingDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
				String filepath = mediaStorageDir + File.separator + "IMG_"
						+ System.currentTimeMillis() + ".jpg";
				try {
					Utils.copyFileUsingFileStreams(new File(params[0]),
							new File(filepath));
				} catch (Exception e) {
					// A failed copy returns null, which leaves the answer and image unchanged.
					filepath = null;
				}

				return filepath;
			}

			@Override
			protected void onPostExecute(String result) {
				mLoadingDialog.dismiss();
				if (result != null) {
					// The field is set to the copy's path, which is then written into the answer.
					filepath = result;
					ImageLoader.getInstance().displayImage("file://" + result,
							mImageView);

					if (mQuestion.getAnswers().size() == 0) {
						FormQuestionItem answer = new FormQuestionItem();
						answer.setValue(filepath);
						mQuestion.addAnswer(answer);
					} else {
						mQuestion.getAnswers().get(0).setValue(filepath);

					}
				}
			}
		}.execute(path);
	}

	/**
	 * Resolves a content URI to a file path through the media store DATA column; returns null when
	 * no cursor comes back.
	 */
	@SuppressLint("NewApi")
	public String getPath(Uri uri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor;

		// Above Honeycomb the query runs through CursorLoader.loadInBackground, called here on the
		// current thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			CursorLoader loader = new CursorLoader(this, uri, proj, null, null,
					null);
			cursor = loader.loadInBackground();
		} else {
			cursor = getContentResolver().query(uri, proj, null, null, null);
		}

		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			// Reads the first row only.
			cursor.moveToFirst();
			res = cursor.getString(column_index);

		}
		return res;
	}
}
