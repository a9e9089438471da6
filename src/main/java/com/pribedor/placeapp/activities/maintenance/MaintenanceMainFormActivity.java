/*
 * Shows a read-only view of the stored answers of two forms tied to a scanned code and a chosen
 * form: the form the service returns as main and the one it returns as last. Loading is a chain of
 * web-service calls in which onConnectionDone handles each reply and issues at most one next
 * request, so only one call is in flight at a time. The shared cursor currentLoadedQuestion,
 * together with mLoadingForm and mLoadingQuestions, records which form and question the next reply
 * belongs to. For each form with a response id, the chain fetches the questions, then the choice
 * items for questions that lack them, then the stored answers, then the checkbox selections one
 * question at a time. onLoadDone then rebuilds both layouts with disabled widgets chosen by
 * question type, and the two buttons open the new-form and see-form screens.
 */
package com.pribedor.placeapp.activities.maintenance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetFormWSControl;
import com.pribedor.placeapp.controls.ws.MaintenanceFormWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MaintenanceMainFormActivity extends BaseActivity implements
		WebServiceCommunicatorListener {
	/**
	 * Intent key for the scanned code; the same key is used when handing the code on to the
	 * screens started by onNewForm and onSeeForm.
	 */
	public static final String EXTRA_SCAN_RESULT = "scan_result";

	private Button mBtnNewForm;
	private Button mBtnSeeForm;
	private TextView mTvLastForm;
	private TextView mTvMainForm;

	private String mScanResult;
	private MaintenanceFormWSControl mMainTenanceWSControl;
	private GetFormWSControl mGetFormWSControl;
	/**
	 * Form chosen before this screen, read from the "form" extra; its pere id goes with both
	 * maintenance requests and its title becomes the nav title.
	 */
	private Form mForm;

	/**
	 * Form reported as main for this scan; it stays null until the MAINTENANCE_MAIN_FORM reply is
	 * parsed, and its response id decides whether its answers load and whether see-form is shown.
	 */
	private Form mMainForm;
	/**
	 * Questions of the main form; they may already arrive through the intent, and otherwise they
	 * are set when the main form's GET_FORM_QUESTION reply arrives.
	 */
	private ArrayList<FormQuestion> mMainFormQuestions;

	/**
	 * Form reported as last for this scan; it is loaded after the main form and rendered under its
	 * own header.
	 */
	private Form mLastForm;
	private ArrayList<FormQuestion> mLastFormQuestions;
	/**
	 * Form that the pending request concerns; it is compared by reference with mMainForm to decide
	 * where a reply is stored, and addUPQuestion reads it while rendering.
	 */
	private Form mLoadingForm;
	/**
	 * List that the shared cursor indexes into; it points at either mMainFormQuestions or
	 * mLastFormQuestions.
	 */
	private ArrayList<FormQuestion> mLoadingQuestions;
	private LinearLayout mLayoutMainForm;
	private LinearLayout mLayoutLastForm;
	private View mProgressBar;
	private LoadingDialog mLoadingDialog;
	/**
	 * When non-null, onLoadDone shows it as a toast instead of rebuilding the layouts.
	 */
	private String mError;

	/**
	 * Image-loader settings for uploaded pictures: they are decoded with power-of-two downsampling
	 * in RGB_565, and the default background drawable is shown while loading, on failure or for an
	 * empty URI.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default)
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * Formats date answers as day/month/four-digit year.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	protected int initLayout() {
		return R.layout.activity_maintainance_main_form;
	}

	@Override
	protected void initComponents() {
		mScanResult = getIntent().getStringExtra(EXTRA_SCAN_RESULT);
		mForm = (Form) getIntent().getSerializableExtra("form");
		mMainTenanceWSControl = new MaintenanceFormWSControl(this, this);
		mGetFormWSControl = new GetFormWSControl(this, this);

		// The question list is optional; when it is present, the last-form header does not get its
		// translated text below.
		if (getIntent().hasExtra("main_form_question")) {
			mMainFormQuestions = (ArrayList<FormQuestion>) getIntent()
					.getSerializableExtra("main_form_question");
		}

		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);
		mLayoutMainForm = (LinearLayout) findViewById(R.id.layout_question);
		mLayoutLastForm = (LinearLayout) findViewById(R.id.layout_last_question);

		mBtnNewForm = (Button) findViewById(R.id.btn_newform);
		mBtnSeeForm = (Button) findViewById(R.id.btn_seeform);
		mProgressBar = findViewById(R.id.progressbar);
		setBtnBackground(mBtnNewForm);
		setBtnBackground(mBtnSeeForm);

		mBtnNewForm.setTextColor(getColorNavText());
		mBtnSeeForm.setTextColor(getColorNavText());

		mBtnNewForm.setText(mTATranslations.getTranslation("new_form",
				"New Form").getValue());
		mBtnSeeForm.setText(mTATranslations.getTranslation("see_form",
				"See Form").getValue());

		TextView tvScanResult = (TextView) findViewById(R.id.tv_scan_result);
		tvScanResult.setText(mScanResult);
		TextView tvScan = (TextView) findViewById(R.id.tv_scan);
		tvScan.setText(mTATranslations.getTranslation("scan", "Scan")
				.getValue());

		mTvLastForm = (TextView) findViewById(R.id.tv_lastform);
		mTvLastForm.setBackgroundColor(getColorNav());
		mTvLastForm.setTextColor(getColorNavText());
		mTvMainForm = (TextView) findViewById(R.id.tv_mainform);
		mTvMainForm.setBackgroundColor(getColorNav());
		mTvMainForm.setTextColor(getColorNavText());

		if (mMainFormQuestions == null) {
			mTvLastForm
					.setText(mTATranslations.getTranslation("last_form",
							"Last Form").getValue());
		}

		// Requires the "form" extra: if it is missing, mForm is null and this call throws.
		setNavTitle(mForm.getTitle());

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		// Starts the load chain; every later request is issued from onConnectionDone once the
		// previous reply has been handled.
		mMainTenanceWSControl.getMainForm(mSessionManager.getAppCode(),
				mForm.getPereID(), mScanResult);
	}

	@Override
	protected void addListener() {
	}

	/**
	 * Hides the buttons and headers while a load call runs; GET_FORM_QUESTION_ITEM calls leave the
	 * views untouched, and they only follow calls that already hid them.
	 */
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag request) {
		if (request == WebServiceFlag.MAINTENANCE_MAIN_FORM
				|| request == WebServiceFlag.MAINTENANCE_LAST_FORM
				|| request == WebServiceFlag.GET_FORM_QUESTION
				|| request == WebServiceFlag.GET_FORM_RESPONSE
				|| request == WebServiceFlag.GET_FORM_RESPONSE_ITEMS) {
			mProgressBar.setVisibility(View.VISIBLE);
			mBtnNewForm.setVisibility(View.GONE);
			mBtnSeeForm.setVisibility(View.GONE);
			mTvLastForm.setVisibility(View.GONE);
			mTvMainForm.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag request, String errorMesssage) {
		// A failed call ends the chain, because nothing issues the next request; whatever has
		// loaded so far is rendered.
		Toast.makeText(this, errorMesssage, Toast.LENGTH_LONG).show();
		onLoadDone();
	}

	/**
	 * The request flag tells which step finished: main form, last form, then for each loaded form
	 * its questions, missing choice items, stored answers and checkbox selections.
	 */
	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag request, String result) {
		if (request == WebServiceFlag.MAINTENANCE_MAIN_FORM) {
			mMainForm = MaintenanceFormWSControl.parseMainFormList(result);
			// The last form is always requested, even when the main form parsed to null.
			mMainTenanceWSControl.getLastForm(mSessionManager.getAppCode(),
					mForm.getPereID(), mScanResult);
		} else if (request == WebServiceFlag.MAINTENANCE_LAST_FORM) {
			mLastForm = MaintenanceFormWSControl.parseMainFormList(result);
			// The main form goes first when it has a stored response, otherwise the last form
			// does; when neither has one, loading ends here.
			if (mMainForm != null
					&& !TextUtils.isEmpty(mMainForm.getResponseId())) {
				mLoadingForm = mMainForm;
				mGetFormWSControl.getFormQuestions(
						mSessionManager.getAppCode(), mLoadingForm.getId(),
						mSessionManager.getLanguage());
			} else if (mLastForm != null
					&& !TextUtils.isEmpty(mLastForm.getResponseId())) {
				mLoadingForm = mLastForm;
				mGetFormWSControl.getFormQuestions(
						mSessionManager.getAppCode(), mLoadingForm.getId(),
						mSessionManager.getLanguage());
			} else {
				onLoadDone();
			}
		} else if (request == WebServiceFlag.GET_FORM_QUESTION) {
			// Reference comparison: the reply is stored as main-form questions only if
			// mLoadingForm is the same object as mMainForm.
			if (mLoadingForm == mMainForm) {
				mMainFormQuestions = GetFormWSControl.parseFormQuestions(result);
				mLoadingQuestions = mMainFormQuestions;
			} else {
				mLastFormQuestions = GetFormWSControl.parseFormQuestions(result);
				mLoadingQuestions = mLastFormQuestions;
			}

			// Restarts the shared cursor so that loadNextQuestion begins at the first question.
			currentLoadedQuestion = -1;
			loadNextQuestion();
		} else if (request == WebServiceFlag.GET_FORM_QUESTION_ITEM) {
			ArrayList<FormQuestionItem> questions = GetFormWSControl
					.parseFormQuestionItems(result);
			// The cursor still points at the question whose items were requested, because
			// loadNextQuestion stops there before sending the call.
			FormQuestion question = mLoadingQuestions
					.get(currentLoadedQuestion);
			for (FormQuestionItem item : questions) {
				question.addQuestion(item);
			}
			loadNextQuestion();
		} else if (request == WebServiceFlag.GET_FORM_RESPONSE) {
			// Each pair holds a question id and a stored value.
			List<Pair<String, String>> responses = GetFormWSControl
					.parseFormResponse(result);
			for (Pair<String, String> item : responses) {
				// The label lets a handled pair end the search over questions and move on to the
				// next pair.
				with_search: for (FormQuestion question : mLoadingQuestions) {
					if (item.first.equals(question.getId())) {
						// For drop-down and radio questions, the stored value is matched against
						// the item values, and the matching item becomes the single answer so that
						// its id can later select the widget.
						if (question.getType().equals("DL")
								|| question.getType().equals("RB")) {
							for (FormQuestionItem questionItem : question
									.getQuestions()) {
								if (questionItem.getValue()
										.equals(item.second)) {
									question.getAnswers().clear();
									question.getAnswers().add(questionItem);
									break with_search;
								}
							}
							// When no item matches, the answers stay unchanged.
							break with_search;
						} else if (question.getType().equals("CB")) {
							// This continue moves on to the next question, so checkbox values are
							// not stored here; their selections are fetched per question by
							// loadNextQuestionAnswer.
							continue;
						} else {
							// Any other type keeps the raw value as a new answer without an id; a
							// text question with the stored value "abc" gets one answer whose
							// value is "abc".
							FormQuestionItem answer = new FormQuestionItem();
							answer.setValue(item.second);
							question.getAnswers().add(answer);

							break with_search;
						}
					}
				}
			}
			// Restarts the cursor for the checkbox pass.
			currentLoadedQuestion = -1;
			loadNextQuestionAnswer();
		} else if (request == WebServiceFlag.GET_FORM_RESPONSE_ITEMS) {
			List<String> responses = GetFormWSControl
					.parseFormResponseItems(result);
			FormQuestion question = mLoadingQuestions
					.get(currentLoadedQuestion);
			// Clearing first replaces any answers already present instead of adding to them;
			// stored values that match no item are dropped.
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
	 * Advances the cursor to the next checkbox question and requests its selected items. Example:
	 * with types TX, CB, DL, CB and a start of -1, it requests index 1, then index 3, then finds
	 * none left. When none remain, it moves to the last form if the main form has just finished
	 * and the last form has a response; otherwise loading ends.
	 */
	private void loadNextQuestionAnswer() {
		currentLoadedQuestion++;
		while (currentLoadedQuestion < mLoadingQuestions.size()) {
			if (mLoadingQuestions.get(currentLoadedQuestion).getType()
					.equalsIgnoreCase("CB")) {
				break;
			}

			currentLoadedQuestion++;
		}

		if (currentLoadedQuestion < mLoadingQuestions.size()) {
			mGetFormWSControl.getFormResponseItems(mLoadingForm
					.getResponseId(),
					mLoadingQuestions.get(currentLoadedQuestion).getId());
		} else {
			if (mLoadingForm == mMainForm && mLastForm != null
					&& !TextUtils.isEmpty(mLastForm.getResponseId())) {
				mLoadingForm = mLastForm;
				mGetFormWSControl.getFormQuestions(
						mSessionManager.getAppCode(), mLoadingForm.getId(),
						mSessionManager.getLanguage());
			} else {
				onLoadDone();
			}
		}
	}

	/**
	 * Shared by loadNextQuestion and loadNextQuestionAnswer; each pass resets it to -1 because
	 * both methods increment it before looking.
	 */
	private int currentLoadedQuestion = -1;

	/**
	 * Walks to the next question that still needs choice items, skipping dates, text, uploads and
	 * any question that already has items. Example: with TX, DL without items and CB with items, a
	 * start of -1 stops at index 1 and requests that DL's items; the next call skips index 2 and
	 * reaches the end.
	 */
	private void loadNextQuestion() {
		currentLoadedQuestion++;
		Log.d("Question", String.valueOf(currentLoadedQuestion));
		while (currentLoadedQuestion < mLoadingQuestions.size()) {
			if (mLoadingQuestions.get(currentLoadedQuestion).getType()
					.equalsIgnoreCase("DT")
					|| mLoadingQuestions.get(currentLoadedQuestion).getType()
							.equalsIgnoreCase("TX")
					|| mLoadingQuestions.get(currentLoadedQuestion).getType()
							.equalsIgnoreCase("UP")
					|| mLoadingQuestions.get(currentLoadedQuestion)
							.getQuestions().size() > 0) {
				currentLoadedQuestion++;
				continue;
			}
			break;
		}

		// Once every question has its items, the stored answers of the current form are requested;
		// if the main form has no response id, the last form's questions are requested instead.
		if (currentLoadedQuestion == mLoadingQuestions.size()) {
			if (mLoadingForm == mMainForm) {
				if (mMainForm != null
						&& !TextUtils.isEmpty(mMainForm.getResponseId())) {
					mGetFormWSControl.getFormResponse(mMainForm.getId(),
							mMainForm.getResponseId());
				} else {
					mLoadingForm = mLastForm;
					mLoadingQuestions = mLastFormQuestions;
					mGetFormWSControl.getFormQuestions(
							mSessionManager.getAppCode(), mLastForm.getId(),
							mSessionManager.getLanguage());
				}
			} else {
				if (mLastForm != null
						&& !TextUtils.isEmpty(mLastForm.getResponseId())) {
					// Makes the response reply fill the last form's list.
					mLoadingQuestions = mLastFormQuestions;
					mGetFormWSControl.getFormResponse(mLastForm.getId(),
							mLastForm.getResponseId());
				} else {
					onLoadDone();
				}
			}
		} else {
			// The reply arrives as GET_FORM_QUESTION_ITEM, which adds the items to this same
			// question and comes back here.
			mGetFormWSControl
					.getFormQuestionItem(mLoadingQuestions.get(
							currentLoadedQuestion).getId(),
							mSessionManager.getLanguage());
		}
	}

	/**
	 * Restores the buttons and rebuilds both layouts from the loaded questions. It runs on success
	 * and after any error, so either list may be null or only partly filled.
	 */
	private void onLoadDone() {
		mProgressBar.setVisibility(View.GONE);
		mBtnNewForm.setVisibility(View.VISIBLE);
		mBtnSeeForm.setVisibility(View.VISIBLE);
		// See-form is hidden only when a main form exists without a stored response; with no main
		// form at all, it stays visible.
		if (mMainForm != null && TextUtils.isEmpty(mMainForm.getResponseId())) {
			mBtnSeeForm.setVisibility(View.GONE);
		}

		if (mError == null) {
			// Clearing first stops a repeat call from adding the questions twice.
			mLayoutMainForm.removeAllViews();
			mLayoutLastForm.removeAllViews();

			if (mMainForm != null
					&& !TextUtils.isEmpty(mMainForm.getResponseId())
					&& mMainFormQuestions != null) {
				// Set before rendering because addUPQuestion reads mLoadingForm to pick the
				// response id for picture URLs.
				mLoadingForm = mMainForm;
				mTvMainForm.setVisibility(View.VISIBLE);
				mTvMainForm
						.setText(TextUtils.isEmpty(mMainForm.getTitle()) ? mTATranslations
								.getTranslation("main_form", "Main Form")
								.getValue() : mMainForm.getTitle());

				// Question types not listed here are not rendered.
				for (FormQuestion question : mMainFormQuestions) {
					if (question.getType().equalsIgnoreCase("TX")) {
						addTXQuestion(question, mLayoutMainForm);
					} else if (question.getType().equalsIgnoreCase("DT")) {
						addDTQuestion(question, mLayoutMainForm);
					} else if (question.getType().equalsIgnoreCase("DL")) {
						addDLQuestion(question, mLayoutMainForm);
					} else if (question.getType().equalsIgnoreCase("RB")) {
						addRBQuestion(question, mLayoutMainForm);
					} else if (question.getType().equalsIgnoreCase("CB")) {
						addCBQuestion(question, mLayoutMainForm);
					} else if (question.getType().equalsIgnoreCase("UP")) {
						addUPQuestion(question, mLayoutMainForm);
					} else if (question.getType().equalsIgnoreCase("TI")
							|| question.getType().equalsIgnoreCase("LI")) {
						addLIQuestion(question, mLayoutMainForm);
					}
				}
			}

			if (mLastForm != null
					&& !TextUtils.isEmpty(mLastForm.getResponseId())
					&& mLastFormQuestions != null) {
				mLoadingForm = mLastForm;
				mTvLastForm.setVisibility(View.VISIBLE);
				for (FormQuestion question : mLastFormQuestions) {
					if (question.getType().equalsIgnoreCase("TX")) {
						addTXQuestion(question, mLayoutLastForm);
					} else if (question.getType().equalsIgnoreCase("DT")) {
						addDTQuestion(question, mLayoutLastForm);
					} else if (question.getType().equalsIgnoreCase("DL")) {
						addDLQuestion(question, mLayoutLastForm);
					} else if (question.getType().equalsIgnoreCase("RB")) {
						addRBQuestion(question, mLayoutLastForm);
					} else if (question.getType().equalsIgnoreCase("CB")) {
						addCBQuestion(question, mLayoutLastForm);
					} else if (question.getType().equalsIgnoreCase("UP")) {
						addUPQuestion(question, mLayoutLastForm);
					} else if (question.getType().equalsIgnoreCase("TI")
							|| question.getType().equalsIgnoreCase("LI")) {
						addLIQuestion(question, mLayoutLastForm);
					}
				}
			}
		} else {
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the question screen for a new form, passing on the scan result and the chosen form.
	 */
	public void onNewForm(View v) {
		Intent intent = new Intent(this, MaintenanceFormQuestionActivity.class);
		intent.putExtra(EXTRA_SCAN_RESULT,
				mScanResult);
		intent.putExtra("form", mForm);
		startActivity(intent);
	}

	/**
	 * Opens the see-form screen with the main form and its loaded questions; these may be null if
	 * loading did not reach them.
	 */
	public void onSeeForm(View v) {
		Intent intent = new Intent(this, MaintenanceSeeFormActivity.class);
		intent.putExtra(EXTRA_SCAN_RESULT,
                mScanResult);
        intent.putExtra(
                "main_form_question",
                mMainFormQuestions);
		intent.putExtra("main_form", mMainForm);
		intent.putExtra("form", mForm);
		startActivity(intent);
	}

	/**
	 * The first answer's value is shown read-only; with no answer, the field stays empty and
	 * editable.
	 */
	private void addTXQuestion(FormQuestion object, ViewGroup viewGroup) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx,
				viewGroup, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(object.getTitle());
		if (object.getAnswers().size() > 0) {
			edtAnswer.setText(object.getAnswers().get(0).getValue());
			edtAnswer.setEnabled(false);
		}

		viewGroup.addView(v);
	}

	/**
	 * TI and LI questions show only a centered label, and the first answer's value, when present,
	 * replaces the title.
	 */
	private void addLIQuestion(FormQuestion object, ViewGroup viewGroup) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx,
				viewGroup, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(object.getTitle());
		if (object.getAnswers().size() > 0) {
			tvTitle.setText(object.getAnswers().get(0).getValue());
		}
		edtAnswer.setVisibility(View.GONE);

		viewGroup.addView(v);
	}

	/**
	 * Date answers are epoch milliseconds held as text, and Long.parseLong throws on a non-numeric
	 * value. With no answer, the current date is shown and the current time is added as the
	 * answer, so rendering changes the question object.
	 */
	private void addDTQuestion(FormQuestion object, ViewGroup viewGroup) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dt,
				viewGroup, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(object.getTitle());
		Calendar calendar = Calendar.getInstance();
		if (object.getAnswers().size() > 0) {
			calendar.setTimeInMillis(Long.parseLong(object.getAnswers().get(0)
					.getValue()));
		}
		edtAnswer.setText(mDateFormater.format(calendar.getTime()));
		edtAnswer.setEnabled(false);

		if (object.getAnswers().size() == 0) {
			FormQuestionItem answer = new FormQuestionItem();
			answer.setValue(String.valueOf(calendar.getTimeInMillis()));
			object.addAnswer(answer);
		}

		viewGroup.addView(v);
	}

	private void addDLQuestion(FormQuestion object, ViewGroup viewGroup) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dl,
				viewGroup, false);
		Spinner spnAnswer = (Spinner) v.findViewById(R.id.spn_answer);

		// getView colors the collapsed text and shows each item's toString.
		ArrayAdapter<FormQuestionItem> answerAdapter = new ArrayAdapter<FormQuestionItem>(
				this, R.layout.item_spinner, object.getQuestions()) {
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
		answerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
		spnAnswer.setAdapter(answerAdapter);
		// Example: with item ids x, y and z and an answer whose id is z, selection becomes 2; with
		// no answer or no match, the first item stays selected.
		int selection = 0;
		if (object.getAnswers().size() > 0) {
			for (int i = 0; i < object.getQuestions().size(); i++) {
				if (object.getQuestions().get(i).getId()
						.equals(object.getAnswers().get(0).getId())) {
					selection = i;
					break;
				}
			}
		}
		spnAnswer.setSelection(selection);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(object.getTitle());
		spnAnswer.setEnabled(false);

		viewGroup.addView(v);
	}

	/**
	 * Adds one radio button per item, checked when its id equals the first answer's id; the
	 * buttons are disabled when the chosen form has a response id or a non-zero saved id.
	 */
	private void addRBQuestion(FormQuestion object, ViewGroup viewGroup) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_rb,
				viewGroup, false);
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(object.getTitle());
		for (int i = 0; i < object.getQuestions().size(); i++) {
			FormQuestionItem answer = object.getQuestions()
					.get(i);
			RadioButton button = (RadioButton) getLayoutInflater().inflate(
					R.layout.item_survey_answer_rb, radioGroup, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);
			if (object.getAnswers().size() > 0) {
				if (object.getAnswers().get(0).getId().equals(answer.getId())) {
					button.setChecked(true);
				}
			}

			if (object.getAnswers().size() > 0) {
				if (answer.getId().equals(object.getAnswers().get(0).getId())) {
					button.setChecked(true);
				}
			}

			if (!TextUtils.isEmpty(mForm.getResponseId())
					|| mForm.getSavedId() != 0) {
				button.setEnabled(false);
			}
			radioGroup.addView(button);
		}

		viewGroup.addView(v);
	}

	/**
	 * Adds one checkbox per item, checked when any answer matches it; the same disabling rule as
	 * for radio buttons applies.
	 */
	private void addCBQuestion(FormQuestion object, ViewGroup viewGroup) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_cb,
				viewGroup, false);
		LinearLayout layoutAnswers = (LinearLayout) v
				.findViewById(R.id.ln_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(object.getTitle());
		for (int i = 0; i < object.getQuestions().size(); i++) {
			FormQuestionItem answer = object.getQuestions()
					.get(i);
			CheckBox button = (CheckBox) getLayoutInflater().inflate(
					R.layout.item_survey_answer_cb, layoutAnswers, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);

			if (object.getAnswers().size() > 0) {
				for (int j = 0; j < object.getAnswers().size(); j++) {
					// Match by id when the answer has one, otherwise by value
					if (!TextUtils.isEmpty(object.getAnswers().get(j).getId())) {
						if (object.getAnswers().get(j).getId()
								.equals(answer.getId())) {
							button.setChecked(true);
							break;
						}
					} else {
						if (answer.getValue().equalsIgnoreCase(
								object.getAnswers().get(j).getValue())) {
							button.setChecked(true);
							break;
						}
					}
				}
			}

			if (!TextUtils.isEmpty(mForm.getResponseId())
					|| mForm.getSavedId() != 0) {
				button.setEnabled(false);
			}
			layoutAnswers.addView(button);
		}

		viewGroup.addView(v);
	}

	/**
	 * Picture question, shown read-only; the add button is always disabled.
	 */
	private void addUPQuestion(FormQuestion object, ViewGroup viewGroup) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_up,
				viewGroup, false);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(object.getTitle());

		Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
		btnPhoto.setTextColor(getColorNavText());
		setBtnBackground(btnPhoto);
		btnPhoto.setText(mTATranslations.getTranslation("add_file",
				"Add Picture").getValue());
		ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);
		if (object.getAnswers().size() > 0) {
			// A non-zero saved id means the answer value is a local file path, loaded through the
			// file scheme; otherwise it is turned into a remote URL.
			if (mForm.getSavedId() != 0) {
				ImageLoader.getInstance().displayImage(
						"file://" + object.getAnswers().get(0).getValue(),
						ivPicture, options);
			} else {
				// The response id comes from the form being rendered, as set in onLoadDone.
				String imageUrl = FormReviewQuestionsActivity
						.getFormFileUrl(
								object.getAnswers().get(0).getValue(),
								mLoadingForm == mMainForm ? mMainForm
										.getResponseId() : mLastForm
										.getResponseId());
				ImageLoader.getInstance()
						.displayImage(imageUrl, ivPicture, options);
			}
		}
		btnPhoto.setEnabled(false);

		viewGroup.addView(v);
	}
}
