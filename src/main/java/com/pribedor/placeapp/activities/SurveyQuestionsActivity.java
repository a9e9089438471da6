/*
 * Builds a survey screen: it fetches the survey's questions, then fetches answer options one
 * question at a time for each question not of type DT or TX, renders one view per question, and on
 * submit sends each answered question to the web service. Every request goes through one
 * SurveyWSControl and comes back through onConnectionOpen, onConnectionDone or onConnectionError,
 * which branch on WebServiceFlag; each response starts the next request, so calls run one after
 * another. The cursors currentLoadedQuestion and currentLoadedItem are shared by the load chain
 * and the submit chain, so the two chains must not overlap. Widget listeners write the user's
 * choices straight into each SurveyQuestion's selected-answer list, and the submit chain later
 * reads those lists.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.SurveyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.objects.SurveyAnswer;
import com.pribedor.placeapp.objects.SurveyQuestion;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SurveyQuestionsActivity extends BaseActivity implements
		WebServiceCommunicatorListener {

	private SurveyWSControl mSurveyWSControl;
	private LinearLayout mLayoutQuestion;
	private Button mBtnSubmit;
	private LoadingDialog mLoadingDialog;
	private Survey mSurvey;
	/**
	 * Filled from the question-list response; its order sets both the render order and the submit
	 * order.
	 */
	private ArrayList<SurveyQuestion> mQuestions;
	/**
	 * Set by onConnectionError and read by onLoadDone or onSubmitDone to choose between an error
	 * toast and the normal result; onSubmit resets it to null before each attempt.
	 */
	private String mError = null;
	private View mLayoutContent, mProgressBar;
	/**
	 * Index into mQuestions, and into the current CB question's selected answers; -1 means the
	 * next increment lands on the first element.
	 */
	private int currentLoadedQuestion = -1, currentLoadedItem = -1;
	/**
	 * Stays null until a GET_SURVEY_PARTICIPATE response arrives; once set, a later submit reuses
	 * it and skips the participate request.
	 */
	private String mParticipateId = null;

	/**
	 * Day-first format that is only used for the date shown in DT fields; the stored and submitted
	 * value uses epoch milliseconds instead.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// mSurveyWSControl and mSurvey are assigned only in initComponents, so that must already
		// have run when this request is made.
		mSurveyWSControl.getSurveyQuestionList("YOUR_APP_ID", mSurvey.getId(),
				mSessionManager.getLanguage("fr"), "fr");
	}

	@Override
	protected int initLayout() {

		return R.layout.activity_survey_questions;
	}

	@Override
	protected void initComponents() {

		mSurveyWSControl = new SurveyWSControl(this, this);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);

		mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
		mLayoutContent = findViewById(R.id.layout_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mProgressBar = findViewById(R.id.progressbar);
		setBtnBackground(mBtnSubmit);
		mBtnSubmit.setTextColor(getColorNavText());

		// The caller must pass a Survey extra under this key; the title, description, logo and
		// every request below read from it.
		mSurvey = (Survey) getIntent().getSerializableExtra("survey");

		setNavTitle(mSurvey.getTitle());

		mBtnSubmit.setText(mTATranslations.getTranslation("respond", "Respond")
				.getValue());

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void addListener() {

	}

	/**
	 * Closes the screen with a slide animation; the left navigation button instead goes through
	 * onBackPressed.
	 */
	public void onBack(View v) {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {

		// Cancels any pending request and drops the control, so no response is handled after the
		// screen is gone.
		if (mSurveyWSControl != null) {
			mSurveyWSControl.cancel();
			mSurveyWSControl = null;
		}

		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {

		// Submit-side requests show the blocking dialog, while the two loading requests swap the
		// content for the inline progress bar.
		if (flag != WebServiceFlag.GET_QUESTION_LIST
				&& flag != WebServiceFlag.GET_QUESTION_ANSWER_LIST) {
			if (!mLoadingDialog.isShowing())
				mLoadingDialog.show();
		} else {
			mBtnSubmit.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mLayoutContent.setVisibility(View.GONE);
		}

	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {

		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();

		// A failure during loading ends the load chain, and any other failure ends the submit
		// chain; either way the chain stops at the failed request.
		if (flag == WebServiceFlag.GET_QUESTION_LIST
				|| flag == WebServiceFlag.GET_QUESTION_ANSWER_LIST) {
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

		if (flag == WebServiceFlag.GET_QUESTION_LIST) {

			// Question list arrives; loading of answer options starts from index 0 via the -1
			// reset.
			mQuestions = SurveyWSControl.parseQuestions(response);
			// check if having one question at least to load it
			if (mQuestions.size() > 0) {
				currentLoadedQuestion = -1;
				loadNextQuestion();
			}

			// if success
			if (mQuestions.size() > 0)
				mBtnSubmit.setVisibility(View.VISIBLE);

		} else if (flag == WebServiceFlag.GET_QUESTION_ANSWER_LIST) {

			ArrayList<SurveyAnswer> answers = SurveyWSControl
					.parseAnwsers(response);

			// currentLoadedQuestion still points at the question whose options were requested, so
			// the options attach to that question before the cursor moves.
			mQuestions.get(currentLoadedQuestion).setAnswers(answers);

			loadNextQuestion();

		} else if (flag == WebServiceFlag.GET_SURVEY_PARTICIPATE) {

			// Submission starts over from the first question once the participation id is known.
			currentLoadedQuestion = -1;
			mParticipateId = SurveyWSControl.parseSurveyParticipate(response);

			submitNextQuestion();

		} else if (flag == WebServiceFlag.SUBMIT_SURVEY_TEXT) {

			Log.d("Submit", response);
			submitNextQuestion();

		} else if (flag == WebServiceFlag.SUBMIT_SURVEY_DATE) {

			Log.d("Submit", response);
			submitNextQuestion();

		} else if (flag == WebServiceFlag.SUBMIT_SURVEY_ITEM) {

			Log.d("Submit", response);

			// A CB question sends one request per checked answer, so each item response moves to
			// the next item instead of the next question.
			if (mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("CB")) {
				submitNextItem();
			} else {
				submitNextQuestion();
			}
		}
	}

	private void loadNextQuestion() {

		// Example with types TX, RB, DT, CB: from -1 the cursor skips 0 (TX) and stops at 1 (RB);
		// after RB's options arrive it skips 2 (DT) and stops at 3 (CB); after CB's options it
		// reaches 4, which equals the size, so onLoadDone runs.
		currentLoadedQuestion++;

		// find the next question having answers
		while (currentLoadedQuestion < mQuestions.size()) {
			// DT and TX questions have no option list to fetch, so they are passed over here.
			if (mQuestions.get(currentLoadedQuestion).getType()
					.equalsIgnoreCase("DT")
					|| mQuestions.get(currentLoadedQuestion).getType()
							.equalsIgnoreCase("TX")) {

				currentLoadedQuestion++;

			} else {
				break;
			}
		}

		// if we reach last question, load data
		if (currentLoadedQuestion == mQuestions.size()) {
			// Only reached once every question has had its options attached, so every view can be
			// built.
			onLoadDone();
		} else {
			mSurveyWSControl.getSurveyQuestionAnswerList(mQuestions
					.get(currentLoadedQuestion).getId(),
					mSessionManager.getLanguage("fr"), "fr");
		}
	}

	public void onLoadDone() {

		mProgressBar.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);

		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();

		// On error the content is still made visible, but only the toast is shown and no question
		// views are added.
		if (mError == null) {

			// add intro
			addIntro();

			// add questions
			for (SurveyQuestion question : mQuestions) {

				// Questions whose type matches none of these five codes get no view and are not
				// shown.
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
			}

			mBtnSubmit.setVisibility(View.VISIBLE);

		} else {
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}

	private void addIntro() {

		final View v = getLayoutInflater().inflate(R.layout.item_survey_intro,
				mLayoutQuestion, false);

		TextView tvDescription = (TextView) v.findViewById(R.id.tv_descripton);
		tvDescription.setTextColor(mTextColor);
		tvDescription.setText(mSurvey.getDescription());

		ImageView imgPhoto = (ImageView) v.findViewById(R.id.img_photo);
		// With no logo URL the image is hidden; otherwise the image loader fetches it into the
		// view.
		if (TextUtils.isEmpty(mSurvey.getLogo()))
			imgPhoto.setVisibility(View.GONE);
		else {
			imgPhoto.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mSurvey.getLogo(), imgPhoto);
		}

		mLayoutQuestion.addView(v);
	}

	private void addTXQuestion(final SurveyQuestion question) {

		final View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_tx, mLayoutQuestion, false);

		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		edtAnswer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The first edit creates one answer with id 0, and later edits update that same
				// entry, so the list holds at most one text answer.
				if (question.getSelectedAnswers().size() == 0) {

					SurveyAnswer answer = new SurveyAnswer();
					answer.setId(0);
					answer.setTitle(edtAnswer.getText().toString());
					question.getSelectedAnswers().add(answer);

				} else {

					SurveyAnswer answer = question.getSelectedAnswers().get(0);
					answer.setTitle(edtAnswer.getText().toString());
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

		mLayoutQuestion.addView(v);
	}

	private void addDTQuestion(final SurveyQuestion question) {

		final View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_dt, mLayoutQuestion, false);

		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		// This calendar outlives the method and is shared by the dialog callback, so picking a
		// date keeps the time of day from when the view was built.
		final Calendar calendar = Calendar.getInstance();
		edtAnswer.setText(mDateFormater.format(calendar.getTime()));

		// Stores today's date as the default answer, so a DT question always has an answer to
		// submit unless one was already present.
		if (question.getSelectedAnswers().size() == 0) {
			SurveyAnswer answer = new SurveyAnswer();
			answer.setId(0);
			answer.setTitle(String.valueOf(calendar.getTimeInMillis()));
			question.getSelectedAnswers().add(answer);
		}

		edtAnswer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog dialog = new DatePickerDialog(
						SurveyQuestionsActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								// Only year, month and day change; the month index is zero-based,
								// matching both the picker and Calendar.
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, monthOfYear);
								calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

								edtAnswer
										.setText(mDateFormater.format(calendar
												.getTime()));

								// Entry 0 exists because the default answer was added when the
								// view was built.
								SurveyAnswer answer = question
										.getSelectedAnswers().get(0);
								answer.setTitle(String.valueOf(calendar
										.getTimeInMillis()));
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				dialog.show();

			}
		});
		mLayoutQuestion.addView(v);
	}

	private void addDLQuestion(final SurveyQuestion question) {

		final View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_dl, mLayoutQuestion, false);

		Spinner spnAnswer = (Spinner) v.findViewById(R.id.spn_answer);

		// Each row shows SurveyAnswer.toString(), and every row uses the screen's text color.
		ArrayAdapter<SurveyAnswer> answerAdapter = new ArrayAdapter<SurveyAnswer>(
				this, R.layout.item_spinner, question.getAnswers()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.item_spinner, parent, false);
				}

				((TextView) convertView).setTextColor(mTextColor);
				((TextView) convertView).setText(getItem(position).toString());

				return convertView;
			}
		};
		answerAdapter
				.setDropDownViewResource(R.layout.item_spinner_dropdown);
		spnAnswer.setAdapter(answerAdapter);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		// set default selected answers
		if (question.getAnswers().size() > 0) {
			// Preselects the first option to match the spinner's initial position; with no options
			// nothing is selected and the question is skipped on submit.
			question.getSelectedAnswers().add(question.getAnswers().get(0));
		}

		spnAnswer
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Clearing before adding keeps exactly one selected option, the one at the
						// spinner position.
						question.getSelectedAnswers().clear();
						question.getSelectedAnswers().add(
								question.getAnswers().get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						question.getSelectedAnswers().clear();
					}
				});

		mLayoutQuestion.addView(v);
	}

	private void addRBQuestion(final SurveyQuestion question) {

		final View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_rb, mLayoutQuestion, false);

		final RadioGroup radioGroup = (RadioGroup) v
				.findViewById(R.id.rg_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		// One radio button per option, in the order the options arrived.
		for (int i = 0; i < question.getAnswers().size(); i++) {

			final SurveyAnswer answer = question.getAnswers().get(i);

			final RadioButton button = (RadioButton) getLayoutInflater()
					.inflate(R.layout.item_survey_answer_rb, radioGroup, false);
			button.setText(answer.getTitle());
			button.setTextColor(mTextColor);
			radioGroup.addView(button);

			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// if check, add to selected list
					if (isChecked) {
						// Only the check event counts; the button being unchecked is ignored
						// because the newly checked one replaces the list contents.
						question.getSelectedAnswers().clear();
						question.getSelectedAnswers().add(answer);
					}
				}
			});
		}

		mLayoutQuestion.addView(v);
	}

	private void addCBQuestion(final SurveyQuestion question) {

		final View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_cb, mLayoutQuestion, false);

		LinearLayout layoutAnswers = (LinearLayout) v
				.findViewById(R.id.ln_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		for (int i = 0; i < question.getAnswers().size(); i++) {

			final SurveyAnswer answer = question.getAnswers().get(i);

			final CheckBox button = (CheckBox) getLayoutInflater().inflate(
					R.layout.item_survey_answer_cb, layoutAnswers, false);
			button.setText(answer.getTitle());
			button.setTextColor(mTextColor);
			layoutAnswers.addView(button);

			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					// if check, add to selected list
					if (isChecked) {
						// Checked answers are added in tap order, and that order is the order in
						// which submitNextItem sends them.
						question.getSelectedAnswers().add(answer);
					} else {
						question.getSelectedAnswers().remove(answer);
					}

				}
			});
		}

		mLayoutQuestion.addView(v);
	}

	public void onSubmit(View v) {

		// Clearing the error lets a retry after a failed attempt report its own outcome.
		mError = null;

		// A retry after a partial failure reuses the existing participation and resends from the
		// first question.
		if (mParticipateId != null) {
			currentLoadedQuestion = -1;
			submitNextQuestion();
		} else {
			// get current location
			LatLng location = Utils.getCurrentLocation(this);

			// submit answers
			mSurveyWSControl.getSurveyParticipate(mSurvey.getId(),
					Utils.getDeviceId(this), location == null ? 0 : location.latitude,
					location == null ? 0 : location.longitude, "fr");

		}
	}

	private void submitNextQuestion() {

		// Example with questions TX (empty) and CB (two boxes checked): index 0 is skipped as
		// unanswered, index 1 starts the item chain, two item requests follow, then the cursor
		// reaches 2 and onSubmitDone runs.
		currentLoadedQuestion++;

		// check if not the last question
		if (currentLoadedQuestion < mQuestions.size()) {

			// A question counts as unanswered when it has no selection or its first selection's
			// title is blank after trimming.
			SurveyQuestion question = mQuestions.get(currentLoadedQuestion);

			// find next answered question
			while (currentLoadedQuestion < mQuestions.size()) {

				// check if answer not empty
				if (question.getSelectedAnswers().size() == 0
						|| question.getSelectedAnswers().get(0).getTitle()
								.trim().length() == 0) {

					currentLoadedQuestion++;

					// if last question then done
					if (currentLoadedQuestion >= mQuestions.size()) {
						onSubmitDone();
						return;
					} else {
						question = mQuestions.get(currentLoadedQuestion);
					}
				} else {
					break;
				}
			}

			// From here on the question has at least one selected answer, so get(0) is available
			// in every branch.
			if (question.getType().equalsIgnoreCase("CB")) {

				// if CB, submit it's items
				currentLoadedItem = -1;
				submitNextItem();
			} else if (question.getType().equalsIgnoreCase("RB")
					|| question.getType().equalsIgnoreCase("DL")) {

				// if RB or DL, submit it's item
				mSurveyWSControl.submitSurveyItem(
						mParticipateId,
						question.getSelectedAnswers().get(0).getId(),
						"fr");

			} else if (question.getType().equalsIgnoreCase("DT")) {

				// if DT, submit it's date
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());

				// The DT answer holds epoch milliseconds as text; it is parsed back and formatted
				// as a local timestamp with its zone offset for the request.
				StringBuffer buffer = new StringBuffer(dateFormat.format(new Date(Long
						.parseLong(question.getSelectedAnswers().get(0)
								.getTitle()))));

				mSurveyWSControl.submitSurveyDate(mParticipateId,
						question.getId(), buffer.toString(), "fr");

			} else {

				// otherwise, submit it's text
				mSurveyWSControl.submitSurveyText(
						mParticipateId,
						question.getId(),
						question.getSelectedAnswers().get(0).getTitle(),
						"fr");
			}
		} else {

			onSubmitDone();
		}
	}

	private void submitNextItem() {

		currentLoadedItem++;

		// currentLoadedQuestion stays on the CB question throughout its item chain, so each item
		// response comes back to this same question.
		SurveyQuestion question = mQuestions.get(currentLoadedQuestion);

		// Once every checked answer has been sent, control returns to the question chain, which
		// advances past this CB question.
		if (currentLoadedItem < question.getSelectedAnswers().size()) {

			// submit next item
			mSurveyWSControl.submitSurveyItem(mParticipateId, question
					.getSelectedAnswers().get(currentLoadedItem).getId(),
					"fr");

		} else {

			// finish submitting question
			submitNextQuestion();
		}
	}

	private void onSubmitDone() {

		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();

		// Success reports the end message, returns RESULT_OK to the caller and closes the screen;
		// on error the screen stays open so the user can submit again.
		if (mError == null) {

			Toast.makeText(
					this,
					mTATranslations.getTranslation("survey_end", "survey_end")
							.getValue(), Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_OK);
			finish();

		} else {
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}
}
