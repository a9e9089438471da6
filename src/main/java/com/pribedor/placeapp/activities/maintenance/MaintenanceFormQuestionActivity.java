/*
 * Shows a maintenance form's questions, lets the user answer them, and either keeps the answers as
 * a local draft or sends them to the web service. Loading is a chain of web calls. First comes the
 * question list, then the option items of each choice question. A submitted response then loads
 * its stored values and the checked items of each checkbox question, while a draft reads its
 * answers from the local table. onLoadDone then builds one view per question. Submitting first
 * creates a response id when there is none, then sends the answers one call at a time, each reply
 * in onConnectionDone starting the next. Both chains move the shared currentLoadedQuestion cursor,
 * and onConnectionError ends either chain with a toast.
 */
package com.pribedor.placeapp.activities.maintenance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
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

import com.pribedor.placeapp.activities.FormReviewQuestionsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.db.MaintenanceFormQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.db.MaintenanceFormsSaveTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetFormWSControl;
import com.pribedor.placeapp.controls.ws.MaintenanceFormWSControl;
import com.pribedor.placeapp.controls.ws.SaveFormWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;
import com.urbanairship.UAirship;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MaintenanceFormQuestionActivity extends BaseActivity implements WebServiceCommunicatorListener {

	/**
	 * Intent extra holding a scanned value; it is shown at the top and sent with the form when the
	 * form is created on the server.
	 */
	public static final String EXTRA_SCAN_RESULT = "scan_result";

	private View mLayoutContent;
	private View mProgressBar;
	private LinearLayout mLayoutQuestion;
	private Button mBtnSave;
	private Button mBtnSubmit;

	/**
	 * Control for the loading calls only; each submit step creates its own save control.
	 */
	private GetFormWSControl mWSControl;

	private ArrayList<FormQuestion> mQuestions;
	/**
	 * Local table of draft answers, read when a draft is loaded and written by onSave.
	 */
	MaintenanceFormQuestionAnswersTableAdapter mQuestionAnswerTableAdapter;
	private Form mForm;
	private String mScanResult;
	private LoadingDialog mLoadingDialog;

	/**
	 * Formats dates for display only; DT answers themselves are stored as epoch milliseconds in
	 * text form.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Null while no call has failed. onConnectionError sets it, onLoadDone and onSubmitDone branch
	 * on it, and onSubmit clears it before each attempt.
	 */
	private String mError = null;

	/**
	 * Starts the loading chain; the reply arrives in onConnectionDone with the GET_FORM_QUESTION
	 * flag.
	 */
	private void loadData() {
		mWSControl.getFormQuestions(mSessionManager.getAppCode(), mForm.getId(), mSessionManager.getLanguage());
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_maintenance_new_form_questions;
	}

	/**
	 * The form extra is required, because mForm is dereferenced here without a null check.
	 */
	@Override
	protected void initComponents() {
		mWSControl = new GetFormWSControl(this, this);
		mMaintenanceFormWSControl = new MaintenanceFormWSControl(this, this);

		mScanResult = getIntent().getStringExtra(EXTRA_SCAN_RESULT);
		mForm = (Form) getIntent().getSerializableExtra("form");

		mQuestionAnswerTableAdapter = new MaintenanceFormQuestionAnswersTableAdapter(this);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);

		mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
		mLayoutContent = findViewById(R.id.layout_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mProgressBar = findViewById(R.id.progressbar);

		setBtnBackground(mBtnSubmit);
		setBtnBackground(mBtnSave);
		mBtnSubmit.setTextColor(getColorNavText());
		mBtnSave.setTextColor(getColorNavText());

		// A form opened from home takes its title from the intranet tab config, falling back to
		// the translated menu label; otherwise the form's own title is shown.
		if (getIntent().getBooleanExtra("isHome", false)) {
			setNavTitle(mTAConfigs.getConfig("TabIntranet", mTATranslations.getTranslation("menu_intranet", "menu_intranet").getValue()));
		} else {
			setNavTitle(mForm.getTitle());
		}

		mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send").getValue());
		mBtnSave.setText(mTATranslations.getTranslation("save_only", "Save").getValue());

		TextView tvScanResult = (TextView) findViewById(R.id.tv_scan_result);
		tvScanResult.setText(mScanResult);

		TextView tvScan = (TextView) findViewById(R.id.tv_scan);
		tvScan.setText(mTATranslations.getTranslation("scan", "Scan").getValue());

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Initial button state, set again by onLoadDone. A local draft cannot be saved again. A
		// submitted response cannot be saved, and stays sendable only when it is an exchange form
		// whose status is not 2.
		if (mForm.getSavedId() != 0) {
			findViewById(R.id.btn_save).setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(mForm.getResponseId())) {
			findViewById(R.id.btn_save).setVisibility(View.GONE);

			if (!mForm.isEchange()) {
				mBtnSubmit.setVisibility(View.GONE);
			} else if (mForm.getStatus() == 2) {
				mBtnSubmit.setVisibility(View.GONE);
			}
		}

		// Loading runs last, so every view and control above exists when the replies arrive.
		loadData();
	}

	@Override
	protected void addListener() {

	}

	/**
	 * Closes the screen with a slide-out animation; the View parameter fits a click-handler
	 * binding.
	 */
	public void onBack(View v) {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// Cancels only the loading control; the submit controls are created per call and are not
		// kept in fields.
		if (mWSControl != null) {
			mWSControl.cancel();
			mWSControl = null;
		}

		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// Loading calls swap the content for the progress bar and hide the submit button. Every
		// other call, each save step included, shows the blocking dialog, but only if it is not
		// already up.
		if (flag == WebServiceFlag.GET_FORM_QUESTION || flag == WebServiceFlag.GET_FORM_RESPONSE || flag == WebServiceFlag.GET_FORM_RESPONSE_ITEMS
				|| flag == WebServiceFlag.GET_FORM_QUESTION_ITEM) {
			mBtnSubmit.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mLayoutContent.setVisibility(View.GONE);
		} else if (flag == WebServiceFlag.SAVE_FORM_FILE_BASE64) {
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		} else {
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		// Loading errors end their chain in onLoadDone, every submit failure in onSubmitDone, both
		// with the message.
		if (flag == WebServiceFlag.GET_FORM_QUESTION || flag == WebServiceFlag.GET_FORM_QUESTION_ITEM
				|| flag == WebServiceFlag.GET_FORM_RESPONSE || flag == WebServiceFlag.GET_FORM_RESPONSE_ITEMS) {
			mError = error;
			onLoadDone();
		}
		else {
			mError = error;
			onSubmitDone();
		}
	}

	/**
	 * Cursor into mQuestions shared by the load chain and the submit chain; each chain resets it
	 * to -1 before its first step, and every step increments it.
	 */
	private int currentLoadedQuestion = -1;
	/**
	 * Index into the answers of the current checkbox question while its items are sent, one call
	 * per item.
	 */
	private int currentLoadedItem = -1;

	/**
	 * Creates the response on the server when a form without a response id is submitted.
	 */
	private MaintenanceFormWSControl mMaintenanceFormWSControl;
    @Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		// The question list arrives; an empty list shows the empty content and hides both buttons.
		if (flag == WebServiceFlag.GET_FORM_QUESTION) {
			mQuestions = GetFormWSControl.parseFormQuestions(response);

			if (mQuestions.size() > 0) {
				currentLoadedQuestion = -1;
				loadNextQuestion();
				if (mQuestions.size() == 0) {
					mBtnSubmit.setVisibility(View.GONE);
					mBtnSave.setVisibility(View.GONE);
				}
			} else {
				onLoadDone();
				mBtnSubmit.setVisibility(View.GONE);
				mBtnSave.setVisibility(View.GONE);
			}
		} else if (flag == WebServiceFlag.GET_FORM_QUESTION_ITEM) {
			// The items belong to the question at the cursor, where loadNextQuestion stopped when
			// it asked for them.
			ArrayList<FormQuestionItem> items = GetFormWSControl.parseFormQuestionItems(response);
			FormQuestion question = mQuestions.get(currentLoadedQuestion);
			for (FormQuestionItem item : items) {
				question.addQuestion(item);
			}

			loadNextQuestion();
		}
		else if (flag == WebServiceFlag.MAINTENANCE_SAVE_FORM) {

			// Creating the response gives the id that every later save call is keyed on, so
			// without it nothing can be sent.
			String responseId = SaveFormWSControl.getResponseId(response);
			if (responseId != null) {
				mForm.setResponseId(responseId);

				currentLoadedQuestion = -1;
				submitNextQuestion();
			} else {
				mError = "Cannot get response id!";
				onSubmitDone();
			}
		}
		else if (flag == WebServiceFlag.SAVE_FORM_ITEM) {
			// An item save may belong to a checkbox question, so the item cursor decides whether
			// more items of the same question remain.
			submitNextItem();
		} else if (flag == WebServiceFlag.SAVE_FORM_TEXT || flag == WebServiceFlag.SAVE_FORM_FILE_BASE64 || flag == WebServiceFlag.SAVE_FORM_DATE) {
			// Single-value saves move straight on to the next question.
			submitNextQuestion();
		} else if (flag == WebServiceFlag.GET_FORM_RESPONSE) {
			// Each pair is a question id and its stored value. DL and RB take the option whose
			// value matches and stop scanning. CB is passed over, since its items come from
			// loadNextQuestionAnswer. Every other type gets a new answer item holding the raw
			// value. Only the first question with a matching id is filled, except that a CB match
			// lets the scan go on.
			List<Pair<String, String>> responses = GetFormWSControl.parseFormResponse(response);
            for (Pair<String, String> item : responses) {
				FOR : for (FormQuestion question : mQuestions) {
                    if (item.first.equals(question.getId())) {
                        // Check for DL, RB
						if (question.getType().equals("DL") || question.getType().equals("RB")) {
							for (FormQuestionItem questionItem : question.getQuestions()) {
								if (questionItem.getValue().equals(item.second)) {
									question.getAnswers().clear();
									question.getAnswers().add(questionItem);
									break;
								}
							}
							break FOR;
                        } else if (question.getType().equals("CB")) {
                        	// Checkbox answers are loaded separately by loadNextQuestionAnswer()
                        } else {
                            FormQuestionItem answer = new FormQuestionItem();
							answer.setValue(item.second);
							question.getAnswers().add(answer);
							break;
                        }
                    }
                }
            }
            // Next, fetch the checked items of each checkbox question, one call per question.
            currentLoadedQuestion = -1;
			loadNextQuestionAnswer();
		} else if (flag == WebServiceFlag.GET_FORM_RESPONSE_ITEMS) {
			// The returned values replace the answers of the checkbox question at the cursor;
			// values with no matching option are dropped.
			List<String> responses = GetFormWSControl.parseFormResponseItems(response);
            FormQuestion question;

			question = mQuestions.get(currentLoadedQuestion);
			question.getAnswers().clear();
			for (String item : responses) {
				for (FormQuestionItem questionItem : question.getQuestions()) {
					if (item.equals(questionItem.getValue())) {
						question.getAnswers().add(questionItem);
						break;
					}
				}
			}

            loadNextQuestionAnswer();
        }
    }

	/**
	 * Moves the cursor to the next CB question and asks for its checked items; past the end,
	 * loading is done. Example: types [TX, CB, DL, CB] move the cursor from -1 to 1, then from 1
	 * to 3, then from 3 to 4, which ends the chain.
	 */
	private void loadNextQuestionAnswer() {
		currentLoadedQuestion++;
		while (currentLoadedQuestion < mQuestions.size() && !mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("CB")) {
			currentLoadedQuestion++;
		}

		if (currentLoadedQuestion < mQuestions.size()) {
			mWSControl.getFormResponseItems(mForm.getResponseId(), mQuestions.get(currentLoadedQuestion).getId());
		} else {
			onLoadDone();
		}
	}

	/**
	 * Moves the cursor past questions that need no option items: DT, TX, UP, and any question
	 * already holding items. The first remaining one gets a GET_FORM_QUESTION_ITEM request.
	 * Example: types [TX, DL, UP] with no items stop at 1 and fetch its items, then step over UP
	 * to 3, the end.
	 */
	private void loadNextQuestion() {
		currentLoadedQuestion++;
		Log.d("Question", String.valueOf(currentLoadedQuestion));
		while (currentLoadedQuestion < mQuestions.size()
				&& (mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("DT") || mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("TX")
				|| mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("UP") || mQuestions.get(currentLoadedQuestion).getQuestions().size() > 0)) {
			currentLoadedQuestion++;
		}

		// All items are loaded. A local draft takes its answers from the table by saved id, a
		// submitted response fetches its stored values, and a new form has nothing to fill in.
		if (currentLoadedQuestion == mQuestions.size()) {
			if (mForm.getSavedId() != 0) {
				for (FormQuestion question : mQuestions) {
					question.getAnswers().addAll(mQuestionAnswerTableAdapter.getAnswers(question.getId(), mForm.getSavedId()));
				}

				onLoadDone();
			} else if (!TextUtils.isEmpty(mForm.getResponseId())) {

				mWSControl.getFormResponse(mForm.getId(), mForm.getResponseId());
			} else {
				onLoadDone();
			}
		} else {
			mWSControl.getFormQuestionItem(mQuestions.get(currentLoadedQuestion).getId(), mSessionManager.getLanguage());
		}
	}

	/**
	 * Ends the load chain, both on success and after a loading error, and shows the content either
	 * way. On success it rebuilds the question views from scratch, so a second call does not
	 * duplicate them; a type outside the handled set gets no view.
	 */
	public void onLoadDone() {
		mProgressBar.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);

		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		if (mError == null) {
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
				} else if (question.getType().equalsIgnoreCase("TI") || question.getType().equalsIgnoreCase("LI")) {
					addLIQuestion(question);
				}
			}

			// A submitted response cannot be saved again, and only an exchange form whose status is
			// not 2 can be sent again. A local draft can be submitted but not saved again.
			if (!TextUtils.isEmpty(mForm.getResponseId())) {
				mBtnSubmit.setVisibility(mForm.isEchange() && mForm.getStatus() != 2 ? View.VISIBLE : View.GONE);
				mBtnSave.setVisibility(View.GONE);
			} else {
				mBtnSubmit.setVisibility(View.VISIBLE);

				if (mForm.getSavedId() == 0) {
					mBtnSave.setVisibility(View.VISIBLE);
				} else {
					mBtnSave.setVisibility(View.GONE);
				}
			}
		} else {
			// After an error nothing can be sent or saved from this screen; only the message is
			// shown.
			mBtnSubmit.setVisibility(View.GONE);
			mBtnSave.setVisibility(View.GONE);
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Free-text question; its answer is the first item of the question's answers.
	 */
	private void addTXQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		if (question.getAnswers().size() > 0) {
			edtAnswer.setText(question.getAnswers().get(0).getValue());
		}

		// Only a new form, neither submitted nor saved as a draft, is editable. Each change
		// creates the first answer or overwrites its value, so this field keeps a single answer
		// item.
		if (TextUtils.isEmpty(mForm.getResponseId()) && mForm.getSavedId() == 0) {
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
		} else {
			// Read-only forms get no watcher; the field is disabled only when there is an answer
			// to show.
			if (question.getAnswers().size() > 0) {
				edtAnswer.setText(question.getAnswers().get(0).getValue());
				edtAnswer.setEnabled(false);
			}
		}

		mLayoutQuestion.addView(v);
	}

	/**
	 * Used for TI and LI questions. It is a label only, showing the stored answer in place of the
	 * title when there is one, with the input hidden.
	 */
	private void addLIQuestion(FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		if (question.getAnswers().size() > 0) {
			tvTitle.setText(question.getAnswers().get(0).getValue());
		}
		edtAnswer.setVisibility(View.GONE);

		mLayoutQuestion.addView(v);
	}

	/**
	 * Date question. The calendar starts at the stored answer, parsed as epoch milliseconds, or at
	 * now. When no answer exists, one holding now is added, so a rendered date question always has
	 * a value to submit.
	 */
	private void addDTQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dt, mLayoutQuestion, false);
		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		final Calendar calendar = Calendar.getInstance();
		if (question.getAnswers().size() > 0) {
			calendar.setTimeInMillis(Long.parseLong(question.getAnswers().get(0).getValue()));
		}
		edtAnswer.setText(mDateFormater.format(calendar.getTime()));
		if (question.getAnswers().size() == 0) {
			FormQuestionItem answer = new FormQuestionItem();
			answer.setValue(String.valueOf(calendar.getTimeInMillis()));
			question.addAnswer(answer);
		}

		if (TextUtils.isEmpty(mForm.getResponseId()) && mForm.getSavedId() == 0) {
			edtAnswer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DatePickerDialog dialog = new DatePickerDialog(MaintenanceFormQuestionActivity.this, new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, monthOfYear);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							edtAnswer.setText(mDateFormater.format(calendar.getTime()));

							// The first answer exists, because it was added above when missing.
							FormQuestionItem answer = question.getAnswers().get(0);
							answer.setValue(String.valueOf(calendar.getTimeInMillis()));
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					dialog.show();
				}
			});
		} else {
			edtAnswer.setEnabled(false);
		}

		mLayoutQuestion.addView(v);
	}

	/**
	 * Drop-down question over the question's option items; the adapter shows each item's toString.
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

				((TextView) convertView).setTextColor(mTextColor);
				((TextView) convertView).setText(getItem(position).toString());
				return convertView;
			}
		};
		answerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
		spnAnswer.setAdapter(answerAdapter);

		// Preselects the option whose id matches the first answer; with no answer or no match, the
		// selection stays on index 0.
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
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		// A selection replaces the answer with the chosen option, keeping one answer at a time.
		spnAnswer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				question.getAnswers().clear();
				question.addAnswer(question.getQuestions().get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				question.getAnswers().clear();
			}
		});

		// Editable forms start with the first option recorded as the answer; read-only forms only
		// disable the spinner.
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
	 * Radio question with one button per option; a button is checked when its id matches the first
	 * answer.
	 */
	private void addRBQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_rb, mLayoutQuestion, false);
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		for (int i = 0; i < question.getQuestions().size(); i++) {
			final FormQuestionItem answer = question.getQuestions().get(i);
			final RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_survey_answer_rb, radioGroup, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);

			if (question.getAnswers().size() > 0) {
				if (question.getAnswers().get(0).getId().equals(answer.getId())) {
					button.setChecked(true);
				}
			}

			if (question.getAnswers().size() > 0) {
				if (answer.getId().equals(question.getAnswers().get(0).getId())) {
					button.setChecked(true);
				}
			}

			// Submitted responses and drafts are read-only.
			if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
				button.setEnabled(false);
			}

			radioGroup.addView(button);
			// The listener is attached after the initial check, so restoring a stored answer does
			// not rewrite it; a check replaces the answer with this option.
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
	 * Checkbox question. Every checked option is its own answer item, so the answers list may hold
	 * several.
	 */
	private void addCBQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_cb, mLayoutQuestion, false);
		LinearLayout layoutAnswers = (LinearLayout) v.findViewById(R.id.ln_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		for (int i = 0; i < question.getQuestions().size(); i++) {
			final FormQuestionItem answer = question.getQuestions().get(i);
			CheckBox button = (CheckBox) getLayoutInflater().inflate(R.layout.item_survey_answer_cb, layoutAnswers, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);

			if (question.getAnswers().size() > 0) {
				for (int j = 0; j < question.getAnswers().size(); j++) {
					// Match by id when the stored answer has one, otherwise by value
					if (!TextUtils.isEmpty(question.getAnswers().get(j).getId())) {
						if (question.getAnswers().get(j).getId().equals(answer.getId())) {
							button.setChecked(true);
							break;
						}
					} else {
						if (answer.getValue().equalsIgnoreCase(question.getAnswers().get(j).getValue())) {
							button.setChecked(true);
							break;
						}
					}
				}
			}

			if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
				button.setEnabled(false);
			}

			layoutAnswers.addView(button);
			// The listener is attached after the initial state is set, so restored checks are not
			// added again. Checking adds the option and unchecking removes it.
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
	 * The question and preview whose button opened the picture dialog; the camera and gallery
	 * results update these two.
	 */
	private ImageView mImageView;
	private FormQuestion mQuestion;
	/**
	 * Preview options: a default drawable while loading, on failure and for an empty uri, with
	 * power-of-two downsampling in RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default)
			.displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Picture question with a button that opens the camera or gallery dialog and a preview of the
	 * current answer.
	 */
	private void addUPQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_up, mLayoutQuestion, false);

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
			public void onClick(View v) {
				// Remembers which question asked, since the picture comes back later through
				// onActivityResult or saveFile.
				mQuestion = question;
				mImageView = ivPicture;
				onAddPhoto(v);
			}
		});

		// For a draft the answer is a local file path; otherwise getFormFileUrl builds the image
		// url from the answer value and the response id.
		if (question.getAnswers().size() > 0) {
			if (mForm.getSavedId() != 0) {
				ImageLoader.getInstance().displayImage("file://" + question.getAnswers().get(0).getValue(), ivPicture, options);
			} else {
				String imageUrl = FormReviewQuestionsActivity.getFormFileUrl(question.getAnswers().get(0).getValue(),
                        mForm.getResponseId());
				ImageLoader.getInstance().displayImage(imageUrl, ivPicture, options);
			}
		}

		if (TextUtils.isEmpty(mForm.getResponseId()) && mForm.getSavedId() == 0) {
			btnPhoto.setEnabled(true);
		} else {
			btnPhoto.setEnabled(false);
		}

		mLayoutQuestion.addView(v);
	}

	/**
	 * Saves a new or draft form locally and closes the screen; a form that already has a response
	 * id is left untouched.
	 */
	public void onSave(View v) {
		if (TextUtils.isEmpty(mForm.getResponseId())) {
			// The first save stores the form with the current time and the scan value, unless the
			// form already carries one, and keeps the row id as savedId.
			if (mForm.getSavedId() == 0) {
				mForm.setResponseDate(new Date().getTime());
                if (!Utils.isEmpty(mScanResult) && mForm.getScanResult() == null) {
                    mForm.setScanResult(mScanResult);
                }
				long savedId = new MaintenanceFormsSaveTableAdapter(this).add(mForm, String.valueOf(mSessionManager.getMaintenanceManagerID()));
				mForm.setSavedId(savedId);
			}

			// Every answer item of every question is written, keyed by question id and savedId, so
			// a checkbox question adds one row per checked option.
			for (FormQuestion question : mQuestions) {
				for (FormQuestionItem item : question.getAnswers()) {
					mQuestionAnswerTableAdapter.add(item, question.getId(), mForm.getSavedId());
				}
			}

			// The confirmation toast appears only when the call comes from a view.
			if (v != null) {
				Toast.makeText(this, mTATranslations.getTranslation("form_save", "form_save").getValue(), Toast.LENGTH_LONG).show();
			}

			finish();
		}
	}

	public void onSubmit(View v) {
		mError = null;
		for (FormQuestion question : mQuestions) {
            if ("true".equals("")) {
			}
		}

		// Without a response id, the form is first created on the server. The call carries the
		// device id, the location or 0,0 when none is known, the push channel id or empty text,
		// and the scan value, falling back to the one saved with the form. The
		// MAINTENANCE_SAVE_FORM reply then starts sending answers; a form that already has an id
		// sends them at once.
		if (TextUtils.isEmpty(mForm.getResponseId())) {
			LatLng location = Utils.getCurrentLocation(this);
			String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			String uaKey = UAirship.shared().getPushManager().getChannelId();
			if (uaKey == null) {
				uaKey = "";
			}

			mMaintenanceFormWSControl.saveMaintenanceForm(mSessionManager.getAppCode(), mForm.getId(), deviceId, location != null ? location.latitude : 0,
                    location != null ? location.longitude : 0, uaKey,  mScanResult == null ? mForm.getScanResult() : mScanResult);
        } else {
			currentLoadedQuestion = -1;
			submitNextQuestion();
		}
	}

	/**
	 * Sends the answer of the next question that has one. It skips questions with no answers or a
	 * blank first answer, and ends the chain past the last. Example: for two TX questions answered
	 * '' and 'x', the cursor goes from -1 to 0, skips it, lands on 1 and sends 'x'. The
	 * SAVE_FORM_TEXT reply then moves the cursor to 2, which ends the chain.
	 */
	private void submitNextQuestion() {
		currentLoadedQuestion++;

		if (currentLoadedQuestion < mQuestions.size()) {
			FormQuestion question = mQuestions.get(currentLoadedQuestion);
			while (currentLoadedQuestion < mQuestions.size() && (question.getAnswers().size() == 0 || question.getAnswers().get(0).getValue().trim().length() == 0)) {
				currentLoadedQuestion++;
				if (currentLoadedQuestion < mQuestions.size()) {
					question = mQuestions.get(currentLoadedQuestion);
				} else {
					onSubmitDone();
					return;
				}
			}

			// Checkbox answers are sent as one item call per checked option, through
			// submitNextItem.
			if (question.getType().equalsIgnoreCase("CB")) {
				currentLoadedItem = -1;
				submitNextItem();
			} else if (question.getType().equalsIgnoreCase("RB") || question.getType().equalsIgnoreCase("DL")) {
				// The item cursor is set to 0, so the SAVE_FORM_ITEM reply, which goes through
				// submitNextItem, steps to 1, finds no second answer and moves to the next
				// question.
				currentLoadedItem = 0;
				new SaveFormWSControl(this, this).saveFormItem(mForm.getResponseId(), question.getAnswers().get(0).getId());
			} else if (question.getType().equalsIgnoreCase("DT")) {
				// DT answers are sent as the stored epoch milliseconds.
				new SaveFormWSControl(this, this).saveFormDate(mForm.getResponseId(), question.getId(), Long.parseLong(question.getAnswers().get(0).getValue()));
			} else if (question.getType().equalsIgnoreCase("UP")) {
				// The file is encoded in a separate task; an encoding failure skips this question
				// instead of ending the chain.
				if (question.getAnswers().size() > 0) {
					new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {

						@Override
						public void onSuccess(String result) {
							// The question is read again from the cursor, which stays on it until
							// the save reply arrives.
							FormQuestion question = mQuestions.get(currentLoadedQuestion);
							File file = new File(question.getAnswers().get(0).getValue());
							new SaveFormWSControl(MaintenanceFormQuestionActivity.this, MaintenanceFormQuestionActivity.this).saveFormFile(mForm.getResponseId(),
									question.getId(), file.getName(), result);
						}

						@Override
						public void onError(String error) {
							submitNextQuestion();
						}
					}).execute(new File(question.getAnswers().get(0).getValue()));
				}
			} else {
				// TX and every other type send the text of the first answer.
				new SaveFormWSControl(this, this).saveFormText(mForm.getResponseId(), question.getId(), question.getAnswers().get(0).getValue());
			}
		} else {
			onSubmitDone();
		}
	}

	/**
	 * Sends the next answer item of the question at the cursor, and once all are sent goes on to
	 * the next question. Example: two checked options send two SAVE_FORM_ITEM calls, at item
	 * cursor 0 and then 1, and the third step at 2 moves on.
	 */
	private void submitNextItem() {
		currentLoadedItem++;

		FormQuestion question = mQuestions.get(currentLoadedQuestion);
		if (currentLoadedItem < question.getAnswers().size()) {
			new SaveFormWSControl(this, this).saveFormItem(mForm.getResponseId(), question.getAnswers().get(currentLoadedItem).getId());
		} else {
			submitNextQuestion();
		}
	}

	/**
	 * On success, the local draft, if any, is deleted because the server now holds the answers,
	 * and the screen closes. On error, the message is shown and the screen stays open.
	 */
	private void onSubmitDone() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		if (mError == null) {
			Toast.makeText(this, mTATranslations.getTranslation("form_end", "form_end").getValue(), Toast.LENGTH_LONG).show();

			if (mForm.getSavedId() != 0) {
				new MaintenanceFormsSaveTableAdapter(this).delete(mForm.getSavedId());
			}

			finish();
		} else {
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Offers camera or gallery. When the array has at least two entries, the first two labels are
	 * replaced by any translations that exist.
	 */
	public void onAddPhoto(View v) {
		final String[] items = getResources().getStringArray(R.array.arr_take_picture);
		if (items.length > 1) {
			Translation t = mTATranslations.getTranslation("take_picture");
			if (t != null) {
				items[0] = t.getValue();
			}

			t = mTATranslations.getTranslation("choose_picture");
			if (t != null) {
				items[1] = t.getValue();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Without camera permission, the request goes out under code 10, and
					// onRequestPermissionsResult takes the picture once it is granted.
					if (ContextCompat.checkSelfPermission(MaintenanceFormQuestionActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						onTakePhoto();
					} else {
						ActivityCompat.requestPermissions(MaintenanceFormQuestionActivity.this, new String[] { Manifest.permission.CAMERA }, 10);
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
	 * Path of the current picture. It is set before the capture intent and read in
	 * onActivityResult, then replaced by the copy path after a gallery pick.
	 */
	private String filepath;
	/**
	 * Request codes that onActivityResult switches on.
	 */
	public static final int CAPTURE_IMAGE = 1;
	public static final int SELECT_PHOTO = 2;

	/**
	 * Builds a time-stamped file in the app's pictures directory and asks the camera to write
	 * there; the result handler reads this path from the filepath field, not from the returned
	 * intent.
	 */
	private void onTakePhoto() {
		String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
		File folder = new File(mediaStorageDir);
		folder.mkdirs();

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";
		Uri fileUri = Uri.fromFile(new File(filepath));

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(cameraIntent, CAPTURE_IMAGE);
	}

	/**
	 * A denied or cancelled request does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 10: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				onTakePhoto();
			}
			return;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAPTURE_IMAGE:
			// A capture counts only with a success result, a known path and a question to attach
			// it to; the path becomes the first answer or overwrites it.
			if (resultCode == Activity.RESULT_OK && filepath != null && filepath.length() > 0 && mQuestion != null) {
				ImageLoader.getInstance().displayImage("file://" + filepath, mImageView, options);
				if (mQuestion.getAnswers().size() == 0) {
					FormQuestionItem answer = new FormQuestionItem();
					answer.setValue(filepath);
					mQuestion.addAnswer(answer);
				} else {
					mQuestion.getAnswers().get(0).setValue(filepath);
				}
			}

			break;
		case SELECT_PHOTO:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The media store path is tried first, then the uri's own path.
				Uri selectedImage = data.getData();
				String path = getPath(selectedImage);
				if (path == null) {
					path = data.getData().getPath();
				}

				saveFile(path);
			}

			break;
		}
	}

	/**
	 * Copies the chosen picture into the app's pictures directory in the background, under a
	 * millisecond-stamped name, and yields null if the copy throws. On success, the copy path
	 * becomes the question's first answer and is shown in the preview.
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

				// This local shadows the field; the field is set only in onPostExecute, back on
				// the main thread.
				String filepath = mediaStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
				try {
					Utils.copyFileUsingFileStreams(new File(params[0]), new File(filepath));
				} catch (Exception e) {
					filepath = null;
				}

				return filepath;
			}

			@Override
			protected void onPostExecute(String result) {
				mLoadingDialog.dismiss();
				if (result != null) {
					filepath = result;
					if (mQuestion != null) {
						ImageLoader.getInstance().displayImage("file://" + filepath, mImageView, options);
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

	/**
	 * Returns the media store DATA column for the uri, or null. On newer platforms a CursorLoader
	 * is used, and its loadInBackground runs the query on the calling thread.
	 */
	@SuppressLint("NewApi")
	public String getPath(Uri uri) {
		// Resolve the file path of a content uri through the media store
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			CursorLoader loader = new CursorLoader(this, uri, projection, null, null, null);
			cursor = loader.loadInBackground();
		} else {
			cursor = getContentResolver().query(uri, projection, null, null, null);
		}
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Only the first row is read. An empty cursor or a missing column returns null.
			if (column_index >= 0 && cursor.moveToFirst()) {
				return cursor.getString(column_index);
			}
		}
		return null;
	}
}
