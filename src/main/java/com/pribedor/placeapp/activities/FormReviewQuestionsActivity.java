/*
 * Shows one form for review and lets the user send its answers or an exchange message. Loading is
 * a chain of asynchronous web calls that each reply into onConnectionDone, in this order:
 * questions, the item list of each choice question, the linked-item ids of dependent questions,
 * earlier answers, then exchanges. The question views are built only after that chain ends.
 * Submitting is a second chain that posts one answered question per call and ends with a form-end
 * call. Both chains move the same cursor over mQuestions, so only one may run at a time. The
 * camera and gallery pickers serve both upload questions and the exchange attachment, and
 * isAddExchangeFile decides which of the two gets the result.
 */
package com.pribedor.placeapp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.ExchangeAdapter;
import com.pribedor.placeapp.controls.db.FormExchangesTableAdapter;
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
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.FTPUploadFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every web call made through mWSGetForm or mWSSaveForm reports back to the three listener methods
 * below, which branch on the WebServiceFlag of the call.
 */
public class FormReviewQuestionsActivity extends BaseActivity implements WebServiceCommunicatorListener {

	/**
	 * Set by the add-file button before the photo chooser opens, so the next camera or gallery
	 * result becomes the exchange attachment instead of an answer to mQuestion. It is cleared
	 * after any camera result, after a cancelled pick, and after an exchange copy succeeds.
	 */
	private boolean isAddExchangeFile;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int CAPTURE_IMAGE = 1;
	public static final int SELECT_PHOTO = 2;

	/**
	 * Only formats the dates of DT answers for display. The stored value stays epoch milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Questions in display and submission order. Each one holds its selectable items
	 * (getQuestions) and its current answers (getAnswers), which the views and the submission
	 * read.
	 */
	private ArrayList<FormQuestion> mQuestions;
	private FormQuestionAnswersTableAdapter mQuestionAnswerTableAdapter;

	/**
	 * Null means no error so far. Error callbacks and failed replies set it, and the done-handlers
	 * check it to choose between continuing and showing a toast. Only onSubmit and a successful
	 * exchange save reset it.
	 */
	private String mError = null;

	/**
	 * Modal dialog used for save and upload calls. Load calls show mProgressBar instead (see
	 * onConnectionOpen).
	 */
	private LoadingDialog mLoadingDialog;

	private LinearLayout mLayoutQuestion;
	private View mLayoutContent;
	private Button mBtnSubmit;

	private GetFormWSControl mWSGetForm;
	private SaveFormWSControl mWSSaveForm;

	private FormQuestionsTableAdapter mQuestionTableApdater;
	private FormQuestionItemsTableAdapter mQuestionItemTableAdapter;

	/**
	 * View that should show the next picked photo for an upload question. It is set together with
	 * mQuestion when that question's button is clicked.
	 */
	private ImageView mImageView;
	/**
	 * Target path of the last camera capture. A successful gallery copy also overwrites it.
	 */
	private String filepath;

	/**
	 * Upload question whose first answer receives the path of the next picked photo.
	 */
	private FormQuestion mQuestion;

	/**
	 * Index into mQuestions shared by the load chain and the submit chain. -1 means before the
	 * first question. Response handlers read it to know which question a reply belongs to.
	 */
	private int currentLoadedQuestion = -1;
	/**
	 * Index into the answers of the CB question being submitted, one saveFormItem call per step.
	 */
	private int currentLoadedItem = -1;

	private View mProgressBar;

	/**
	 * Local copy of the photo attached to the exchange message. It always lies in the app's own
	 * pictures directory and is deleted in onDestroy.
	 */
	private String exchangeFilePath;

	/**
	 * Remote name returned by the last upload. It is stored as the file of the local exchange
	 * record after a successful exchange save.
	 */
	private String uploadedFileName = null;

	private ListView mListExchange;

	private View mLayoutExchange;

	private EditText mEdtExchange;

	private Button mBtnAddExchangeFile;

	/**
	 * Local cache of exchange messages, keyed by response id.
	 */
	private FormExchangesTableAdapter mExchangesTableAdapter;

	/**
	 * Form passed in the intent. Its status selects the behaviour: 0 submits answers, 1 sends an
	 * exchange message, and 2 hides the send button at start.
	 */
	private Form mForm;

	private TextView mTvScanResult;

	private View mLayoutScanResult;

	private ImageView mImvExchangeFile;

	/**
	 * Builds the remote location of an uploaded answer file by appending responseId, a slash and
	 * fileName to a fixed base. For example, responseId "42" and fileName "a.jpg" end in
	 * "42/a.jpg".
	 */
	public static String getFormFileUrl(String fileName, String responseId) {
		return "http://uploads.example/upload/app_form/" + responseId + "/" + fileName;
	}

	/**
	 * Reads questions from the local database first, scoped to the saved copy when one exists
	 * (savedId > 0). Only when none are cached does it ask the server, and that reply arrives as
	 * GET_FORM_QUESTION.
	 */
	private void loadData() {
		if (mForm.getSavedId() > 0)
			mQuestions = mQuestionTableApdater.getQuestions(mForm.getId(), mForm.getSavedId());
		else
			mQuestions = mQuestionTableApdater.getQuestions(mForm.getId());
		// An empty list here is the only case that triggers the web fetch. Both later branches
		// need at least one question, because onLoadQuestionsDone reads index 0.
		if (mQuestions.size() == 0) {
			mWSGetForm.getFormQuestions(mSessionManager.getAppCode(), mForm.getId(), mSessionManager.getLanguage("fr"));
		} else {
			// Cached questions still run through the item and link chain. loadNextQuestion skips
			// any question that already has its items, so fully cached forms finish quickly.
			currentLoadedQuestion = -1;
			loadNextQuestion();
		}
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_review_form_questions;
	}

	/**
	 * Creates the web controls and table adapters and binds the views before reading the form.
	 * loadData runs last because its callbacks use all of them.
	 */
	@Override
	protected void initComponents() {

		mWSGetForm = new GetFormWSControl(this, this);
		mWSSaveForm = new SaveFormWSControl(this, this);
		mQuestionTableApdater = new FormQuestionsTableAdapter(this);
		mQuestionItemTableAdapter = new FormQuestionItemsTableAdapter(this);
		mQuestionAnswerTableAdapter = new FormQuestionAnswersTableAdapter(this);
		mExchangesTableAdapter = new FormExchangesTableAdapter(this);

		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);
		mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
		mLayoutContent = findViewById(R.id.layout_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mProgressBar = findViewById(R.id.progressbar);
		mListExchange = (ListView) findViewById(R.id.list_exchange);
		mLayoutExchange = findViewById(R.id.layout_exchange);
		TextView tvScan = (TextView) findViewById(R.id.tv_scan);
		tvScan.setText(mTATranslations.getTranslation("scan", "Scan").getValue());
		tvScan.setTextColor(mTextColor);
		mTvScanResult = (TextView) findViewById(R.id.tv_scan_result);
		mTvScanResult.setTextColor(mTextColor);
		mLayoutScanResult = findViewById(R.id.layout_scan_result);

		mBtnAddExchangeFile = (Button) findViewById(R.id.btn_exchange_file);

		setBtnBackground(mBtnAddExchangeFile);
		mBtnAddExchangeFile.setTextColor(getColorNavText());
		mBtnAddExchangeFile.setText(mTATranslations.getTranslation("add_file", "Add file").getValue());

		mEdtExchange = (EditText) findViewById(R.id.edt_exchange_text);
		mImvExchangeFile = (ImageView) findViewById(R.id.imv_exchange_file);

		setBtnBackground(mBtnSubmit);
		mBtnSubmit.setTextColor(getColorNavText());

		// The form extra is dereferenced below with no null check, so callers must always pass it.
		mForm = (Form) getIntent().getSerializableExtra("form");

		// Forms of type "NF" have no scan result. Every other type shows the scan result stored on
		// the form.
		if (!"NF".equalsIgnoreCase(mForm.getType())) {
			mLayoutScanResult.setVisibility(View.VISIBLE);
			mTvScanResult.setText(mForm.getScanResult());
		} else {
			mLayoutScanResult.setVisibility(View.GONE);
		}

		// The exchange panel is shown only when the form allows exchange and its status is 1.
		if (!mForm.isEchange() || mForm.getStatus() != 1) {
			mLayoutExchange.setVisibility(View.GONE);
		}

		// Initial button rule. onLoadExchangeDone replaces it once loading completes.
		if (mForm.getStatus() == 2 || (!mForm.isEchange() && mForm.getStatus() == 1)) {
			mBtnSubmit.setVisibility(View.GONE);
		}
		setNavTitle(mForm.getTitle());
		mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send").getValue());

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Starts the load chain. The progress bar stays up until onLoadExchangeDone.
		loadData();
	}

	@Override
	protected void addListener() {
		// Sets the flag before opening the chooser so that onActivityResult and saveFile route the
		// photo to the exchange attachment.
		mBtnAddExchangeFile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAddExchangeFile = true;
				onAddPhoto(null);
			}
		});
	}

	/**
	 * Closes the screen with a slide-out animation that differs from the platform default.
	 */
	public void onBack(View v) {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Cancels any load still running so that its callback does not reach a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (mWSGetForm != null) {
			mWSGetForm.cancel();
			mWSGetForm = null;
		}

		// Removes the app-owned attachment copy. The file the user picked is never touched,
		// because exchangeFilePath only ever points to a copy or a fresh capture.
		if (exchangeFilePath != null) {
			File file = new File(exchangeFilePath);
			file.delete();
		}

		super.onDestroy();
	}

	/**
	 * Load flags swap the content for the inline progress bar and hide the send button. Every
	 * other flag, including linked-item and all save calls, uses the modal dialog. isShowing
	 * guards against showing it twice during chained calls.
	 */
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		if (flag != WebServiceFlag.GET_FORM_QUESTION && flag != WebServiceFlag.GET_FORM_QUESTION_ITEM && flag != WebServiceFlag.GET_FORM_RESPONSE && flag != WebServiceFlag.GET_FORM_RESPONSE_ITEMS && flag != WebServiceFlag.GET_FORM_EXCHANGE) {
			if (!mLoadingDialog.isShowing())
				mLoadingDialog.show();
		} else {
			mBtnSubmit.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mLayoutContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes a failure to the end of the chain it belongs to, so the progress bar or dialog always
	 * gets dismissed.
	 */
	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		// A load failure records the error and jumps straight to onLoadQuestionsDone, which only
		// restores the content view.
		if (flag == WebServiceFlag.GET_FORM_QUESTION || flag == WebServiceFlag.GET_FORM_QUESTION_ITEM || flag == WebServiceFlag.GET_FORM_RESPONSE || flag == WebServiceFlag.GET_FORM_RESPONSE_ITEMS
				|| flag == WebServiceFlag.GET_FORM_QUESTION_LINKED_ITEM) {
			mError = error;
			onLoadQuestionsDone();
		} else if (flag == WebServiceFlag.GET_FORM_EXCHANGE) {
			mForm.setExchanges(mExchangesTableAdapter.getExchanges(mForm.getResponseId()));
			onLoadExchangeDone();
		} else {
			// Any remaining flag belongs to the submit chain, which stops here and shows the
			// error.
			mError = error;
			onSubmitDone();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		// Questions from the server start the item chain and are cached under the form id, so the
		// next visit goes down the local branch of loadData.
		if (flag == WebServiceFlag.GET_FORM_QUESTION) {
			mQuestions = GetFormWSControl.parseFormQuestions(response);
			if (mQuestions.size() > 0) {
				currentLoadedQuestion = -1;
				loadNextQuestion();
				for (FormQuestion question : mQuestions) {
					mQuestionTableApdater.add(question, mForm.getId());
				}
				if (mQuestions.size() > 0)
					mBtnSubmit.setVisibility(View.VISIBLE);
			}
		} else if (flag == WebServiceFlag.GET_FORM_QUESTION_ITEM) {
			// The items belong to the question at the cursor, which loadNextQuestion left on it.
			// They are stored in the database and attached to the question, and the chain then
			// advances.
			ArrayList<FormQuestionItem> items = GetFormWSControl.parseFormQuestionItems(response);
			FormQuestion question = mQuestions.get(currentLoadedQuestion);
			for (FormQuestionItem item : items) {
				mQuestionItemTableAdapter.add(item, question.getId());
				question.addQuestion(item);
			}

			loadNextQuestion();
		} else if (flag == WebServiceFlag.GET_FORM_QUESTION_LINKED_ITEM) {
			// The linked id may hold several item ids separated by ';', as the add* methods split
			// it. The question is written again so that the cached copy carries the id, and
			// loadNextQuestion then sees it as non-null and moves past the question.
			String questionItemId = GetFormWSControl.parseLinkedQuestion(response);
			mQuestions.get(currentLoadedQuestion).setChildQuestionItemId(questionItemId);
			mQuestionTableApdater.add(mQuestions.get(currentLoadedQuestion), mForm.getId());
			loadNextQuestion();

		} else if (flag == WebServiceFlag.SAVE_FORM) {
			// The response id is needed by every later save call. It is recorded in the
			// saved-forms table, with a new row when the form has no saved id (0) and otherwise an
			// update, and then the submit chain starts from -1.
			String responseId = SaveFormWSControl.getResponseId(response);
			if (responseId != null) {
				mForm.setResponseId(responseId);

				if (mForm.getSavedId() == 0) {
					FormsSaveTableAdapter adapter = new FormsSaveTableAdapter(this);
					long savedId = adapter.add(mForm.getId(), responseId, mForm.getScanResult() == null ? "" : mForm.getScanResult());
					mForm.setSavedId(savedId);
				} else {
					FormsSaveTableAdapter adapter = new FormsSaveTableAdapter(this);
					adapter.updateResponseId(mForm.getSavedId(), mForm.getResponseId());
				}
				currentLoadedQuestion = -1;
				submitNextQuestion();
			} else {
				mError = "Cannot get response id!";
				onSubmitDone();
			}
		} else if (flag == WebServiceFlag.GET_FORM_RESPONSE) {
			// Each pair is a question id and an answer value. DL and RB answers are matched to an
			// item by its value and replace the answers. For example, ("q7", "Yes") on an RB
			// question with items "Yes" and "No" leaves only the "Yes" item. CB questions are
			// skipped because they are fetched one by one afterwards. Any other type gets the raw
			// value appended as a new item.
			List<Pair<String, String>> pairs = GetFormWSControl.parseFormResponse(response);
			for (Pair<String, String> item : pairs) {
				for (FormQuestion question : mQuestions) {
					if (item.first.equals(question.getId())) {
						if (question.getType().equals("DL") || question.getType().equals("RB")) {
							for (FormQuestionItem itemQuestion : question.getQuestions()) {
								if (itemQuestion.getValue().equals(item.second)) {
									question.getAnswers().clear();
									question.getAnswers().add(itemQuestion);
									break;
								}
							}
						} else if (question.getType().equals("CB")) {
							continue;
						} else {
							FormQuestionItem answer = new FormQuestionItem();
							answer.setValue(item.second);

							question.getAnswers().add(answer);
						}
						// Question ids are unique in practice, so scanning stops at the first
						// matching question.
						break;
					}
				}
			}
			currentLoadedQuestion = -1;
			loadNextCBQuestion();
		} else if (flag == WebServiceFlag.GET_FORM_RESPONSE_ITEMS) {
			// The values belong to the CB question at the cursor, which loadNextCBQuestion left on
			// it. The answers are rebuilt from the matching items, values without a matching item
			// are dropped, and the result is written to the database.
			List<String> responses = GetFormWSControl.parseFormResponseItems(response);
			FormQuestion question = mQuestions.get(currentLoadedQuestion);
			question.getAnswers().clear();
			for (String item : responses) {
				for (FormQuestionItem itemQuestion : question.getQuestions()) {
					if (item.equals(itemQuestion.getValue())) {
						question.getAnswers().add(itemQuestion);
						break;
					}
				}
			}
			for (FormQuestionItem answer : question.getAnswers()) {
				mQuestionAnswerTableAdapter.add(answer, question.getId(), mForm.getSavedId());
			}
			loadNextCBQuestion();
		} else if (flag == WebServiceFlag.GET_FORM_EXCHANGE) {
			// The server list replaces both the form's exchanges and the local cache for this
			// response.
			List<FormExchange> result = mWSGetForm.parseFormExchange(response);
			mForm.setExchanges(result);
			mExchangesTableAdapter.clear(mForm.getResponseId());
			for (FormExchange item : result) {
				mExchangesTableAdapter.add(item, mForm.getResponseId());
			}
			onLoadExchangeDone();
		} else if (flag == WebServiceFlag.SAVE_FORM_ITEM) {
			if (!TextUtils.isEmpty(response)) {
				submitNextItem();
			} else {
				mError = "Save fail!";
				onSubmitDone();
			}
		} else if (flag == WebServiceFlag.SAVE_FORM_EXCHANGE) {
			// A non-null id means the message was stored. A local record is added with the client
			// flag, the current time, the trimmed text and the uploaded file name (empty if none),
			// and the screen closes. On failure the screen stays open with its text so the user
			// can retry.
			String exchangeId = mWSSaveForm.parseFormExchangeResult(response);
			if (exchangeId != null) {
				mError = null;
				FormExchange exchange = new FormExchange();
				exchange.setClient(true);
				exchange.setDate(new Date().getTime());
				exchange.setId(exchangeId);
				exchange.setText(mEdtExchange.getText().toString().trim());
				exchange.setFile(uploadedFileName == null ? "" : uploadedFileName);
				mExchangesTableAdapter.add(exchange, mForm.getResponseId());

				Toast.makeText(this, mTATranslations.getTranslation("form_end", "form_end").getValue(), Toast.LENGTH_LONG).show();
				finish();
			} else {
				mLoadingDialog.dismiss();
				mError = "Save fail!";
				Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
			}
		} else if (flag == WebServiceFlag.FORM_END) {
			onSubmitDone();
		} else {
			// Replies to text, date and file saves. A non-empty reply advances to the next
			// answered question.
			if (!TextUtils.isEmpty(response)) {
				submitNextQuestion();
			} else {
				mError = "Save fail!";
				onSubmitDone();
			}
		}
	}

	/**
	 * Each call does at most one fetch for the question at the cursor, either its items or its
	 * linked id, and returns, and the reply calls back here. Trace with [TX, RB without items, CB
	 * with items, DT with child type 1 and no id]: the cursor moves to 0, skips TX, and stops at 1
	 * to fetch items. After that reply it moves past the CB to 3 and fetches the linked id. After
	 * that reply it reaches 4, which equals the size, so loading is done.
	 */
	private void loadNextQuestion() {
		// If the current question still needs its linked id, that id is fetched without moving the
		// cursor (the else branch). Otherwise the cursor advances.
		if (currentLoadedQuestion >= mQuestions.size() || currentLoadedQuestion < 0 || mQuestions.get(currentLoadedQuestion).getChildType() != 1
				|| mQuestions.get(currentLoadedQuestion).getChildQuestionItemId() != null) {
			// Load next question
			currentLoadedQuestion++;
			Log.d("Question", String.valueOf(currentLoadedQuestion));
			// The loop skips questions that need no items, meaning non-choice types or choice
			// types whose items are already loaded. It stops at the first choice question that
			// still lacks items.
			while (currentLoadedQuestion < mQuestions.size()
					&& (!mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("CB") && !mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("RB") && !mQuestions
							.get(currentLoadedQuestion).getType().equalsIgnoreCase("DL") || mQuestions.get(currentLoadedQuestion).getQuestions().size() > 0)) {
				// A skipped question that is dependent but has no linked id yet stops the scan so
				// its id can be fetched. The cursor stays on it for the reply handler.
				if (currentLoadedQuestion < mQuestions.size() && currentLoadedQuestion >= 0 && mQuestions.get(currentLoadedQuestion).getChildType() == 1
						&& mQuestions.get(currentLoadedQuestion).getChildQuestionItemId() == null) {
					mWSGetForm.getLinkedItem(mQuestions.get(currentLoadedQuestion).getId());
					return;
				}
				currentLoadedQuestion++;
			}

			// Having passed the last question means every question has its items and links.
			if (currentLoadedQuestion == mQuestions.size()) {
				onLoadQuestionsDone();
				return;
			} else {
				mWSGetForm.getFormQuestionItem(mQuestions.get(currentLoadedQuestion).getId(), mSessionManager.getLanguage("fr"));
			}
		} else {
			mWSGetForm.getLinkedItem(mQuestions.get(currentLoadedQuestion).getId());
		}
	}

	/**
	 * Walks only the CB questions and fetches the stored answers of each. Once past the end, it
	 * rewrites every question's answers in the database, removing them and then adding them back,
	 * so the local saved copy matches what the server returned.
	 */
	private void loadNextCBQuestion() {
		currentLoadedQuestion++;
		Log.d("Question", String.valueOf(currentLoadedQuestion));

		while (currentLoadedQuestion < mQuestions.size() && !mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("CB")) {
			currentLoadedQuestion++;
		}
		// This branch also runs when the form has no CB question at all, right after the first
		// call.
		if (currentLoadedQuestion == mQuestions.size()) {
			for (FormQuestion question : mQuestions) {
				mQuestionAnswerTableAdapter.remove(mForm.getSavedId(), question.getId());
				for (FormQuestionItem item : question.getAnswers()) {
					mQuestionAnswerTableAdapter.add(item, question.getId(), mForm.getSavedId());
				}
			}
			onLoadAnswersDone();
		} else {
			mWSGetForm.getFormResponseItems(mForm.getResponseId(), mQuestions.get(currentLoadedQuestion).getId());
		}
	}

	/**
	 * End of the item and link chain, or of a load error. For example, a form with status 0 whose
	 * first question has no answer skips the server fetch. A form with status 1 whose first
	 * question has no answer fetches the stored answers first.
	 */
	public void onLoadQuestionsDone() {
		if (mError == null) {
			mLayoutQuestion.removeAllViews();
			mBtnSubmit.setVisibility(View.VISIBLE);
			currentLoadedQuestion = -1;
			// The first question stands for the whole form: answers are fetched when a non-new
			// form has no answer for it, or when its first answer is empty. Operator precedence
			// makes this (status != 0 and no answers) or (answers present and the first one
			// empty).
			if (mForm.getStatus() != 0 && mQuestions.get(0).getAnswers().size() == 0
					|| mQuestions.get(0).getAnswers().size() > 0 && TextUtils.isEmpty(mQuestions.get(0).getAnswers().get(0).getValue())) {
				mWSGetForm.getFormResponse(mForm.getId(), mForm.getResponseId());
			} else {
				onLoadAnswersDone();
			}
		} else {
			// On error the content is restored without building any question views.
			mProgressBar.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}

	/**
	 * Only forms that have a response (status other than 0) fetch exchanges. A new form or an
	 * earlier error goes directly to the final rendering step, which shows the error.
	 */
	private void onLoadAnswersDone() {
		if (mError == null) {
			if (mForm.getStatus() != 0) {
				mWSGetForm.getExchange(mForm.getResponseId());
			} else {
				onLoadExchangeDone();
			}
		} else {
			onLoadExchangeDone();
		}
	}

	/**
	 * Final step of every load path. It always hides the loaders and then either renders the form
	 * or shows the error toast.
	 */
	private void onLoadExchangeDone() {
		mProgressBar.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		if (mError == null) {
			// Clears any earlier views so that the intro and the questions appear once and in list
			// order.
			mLayoutQuestion.removeAllViews();
			mBtnSubmit.setVisibility(View.VISIBLE);

			addIntro();

			// Question types with no branch here get no view. DD and UD reuse the upload view.
			for (final FormQuestion question : mQuestions) {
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
				} else if (question.getType().equalsIgnoreCase("DD")) {
					addUPQuestion(question);
				} else if (question.getType().equalsIgnoreCase("UD")) {
					addUPQuestion(question);
				}
			}

			// Final rule for the send button, replacing the initial rule from initComponents: it
			// is hidden only when the form has no exchange and is not new.
			if (!mForm.isEchange() && mForm.getStatus() != 0) {
				mBtnSubmit.setVisibility(View.GONE);
			} else {
				mBtnSubmit.setVisibility(View.VISIBLE);
			}

			// The adapter also gets the response id, which it uses together with each exchange's
			// file name.
			mListExchange.setAdapter(new ExchangeAdapter(this, mForm.getExchanges(), mForm.getResponseId(), mTextColor));

		} else {
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Header with the form description. The logo is loaded asynchronously only when a logo value
	 * exists, and its space is removed otherwise.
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

		mLayoutQuestion.addView(v);
	}

	/**
	 * Read-only text answer showing the first answer. The watcher is attached after setText, so
	 * filling the field does not rewrite the answer, and any later change keeps answer 0 in sync,
	 * creating it if missing.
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

		edtAnswer.setEnabled(false);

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

		// A dependent question is shown only while its parent (found by getItemIdPere) has an
		// answer whose id is in the ';'-separated linked list. For example, linked "12;15" and a
		// parent answered with item 15 make it visible. If the linked id is null it is hidden, and
		// if the parent is missing it stays visible.
		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId().split(";");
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
	 * Linear scan that returns the last question with a matching id, or null when none matches.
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
	 * Same as the TX view but the field stays enabled, so typing updates answer 0 and that value
	 * is what the submission sends.
	 */
	private void addTMQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tm, mLayoutQuestion, false);

		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		if (question.getAnswers().size() > 0) {
			edtAnswer.setText(question.getAnswers().get(0).getValue());
		}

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

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId().split(";");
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
	 * Title-only entry, centred, with the answer field hidden. The visibility rule is the same as
	 * in the TX view, written with a list contains check.
	 */
	private void addTIQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);

		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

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
	 * Title-only entry like TI, but left as laid out and in normal weight.
	 */
	private void addDSQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);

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
	 * Clickable underlined title. The question description is kept in the view tag and opened as a
	 * URI with ACTION_VIEW.
	 */
	private void addFIQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);

		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(Html.fromHtml("<u>" + question.getTitle() + "</u>"));
		tvTitle.setClickable(true);
		tvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

		tvTitle.setTag(question.getDescription());

		tvTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any failure here, such as a tag that does not parse or no app that can open it,
				// is only printed, so the screen stays open.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
					startActivity(intent);
				} catch (Throwable t) {
					t.printStackTrace();
				}

			}
		});

		edtAnswer.setVisibility(View.GONE);

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId().split(";");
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
	 * Date answers are stored as epoch milliseconds in text form, so the existing value must parse
	 * as a long.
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

		// A question without an answer gets today's time as its answer, so every DT question that
		// has a view also has a value to submit.
		if (question.getAnswers().size() == 0) {
			FormQuestionItem answer = new FormQuestionItem();
			answer.setValue(String.valueOf(calendar.getTimeInMillis()));
			question.addAnswer(answer);
		}

		edtAnswer.setEnabled(false);

		edtAnswer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only year, month and day change. The time of day from the calendar is kept in
				// the stored milliseconds.
				DatePickerDialog dialog = new DatePickerDialog(FormReviewQuestionsActivity.this, new OnDateSetListener() {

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

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId().split(";");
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
	 * Shows the chosen item's text only. This review view offers no way to pick another item.
	 */
	private void addDLQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dl2, mLayoutQuestion, false);

		final TextView tvAnswer = (TextView) v.findViewById(R.id.tv_answer);

		if (question.getAnswers().size() > 0) {
			tvAnswer.setText(question.getAnswers().get(0).getValue());
		}
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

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
	 * One disabled radio button per item, checked when its id equals the first answer's id. It is
	 * checked before the listener is attached, so rendering does not change the answers.
	 */
	private void addRBQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_rb, mLayoutQuestion, false);
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		for (int i = 0; i < question.getQuestions().size(); i++) {
			final FormQuestionItem answer = question.getQuestions().get(i);
			RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_survey_answer_rb, radioGroup, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);
			if (question.getAnswers().size() > 0 && question.getAnswers().get(0).getId().equals(answer.getId())) {
				button.setChecked(true);
			}
			radioGroup.addView(button);
			button.setEnabled(false);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Choosing replaces the answer list with the single chosen item, which RB and
					// DL submission reads as answer 0.
					if (isChecked) {
						question.getAnswers().clear();
						question.addAnswer(answer);
					}
				}
			});
		}

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId().split(";");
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
	 * One disabled checkbox per item, checked when any answer has the same id. Checking or
	 * unchecking adds the item to or removes it from the answers, which become the items sent one
	 * by one for CB.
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
					FormQuestionItem item = question.getAnswers().get(j);
					if (item.getId().equals(answer.getId())) {
						button.setChecked(true);
						break;
					}
				}
			}
			layoutAnswers.addView(button);
			button.setEnabled(false);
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

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId().split(";");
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
	 * Photo answer view, also used for DD and UD. The button is made INVISIBLE, which keeps its
	 * space, so no new photo can be picked from this view.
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

		btnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mQuestion = question;
				mImageView = ivPicture;
				onAddPhoto(v);
			}
		});

		btnPhoto.setVisibility(View.INVISIBLE);

		// An answer value that names an existing local file is shown from disk. Otherwise it is
		// taken as an uploaded file name under this response and loaded with disk caching.
		if (question.getAnswers().size() > 0) {
			if (new File(question.getAnswers().get(0).getValue()).exists()) {
				ImageLoader.getInstance().displayImage("file://" + question.getAnswers().get(0).getValue(), ivPicture);
			} else {
				ImageLoader.getInstance().displayImage(getFormFileUrl(question.getAnswers().get(0).getValue(), mForm.getResponseId()), ivPicture, new DisplayImageOptions.Builder().cacheOnDisc(true).build());
			}
		}

		if (question.getChildType() == 1) {
			FormQuestion pereQuestion = getQuestion(question.getItemIdPere());
			if (pereQuestion != null) {
				boolean contain = false;
				for (FormQuestionItem item : pereQuestion.getAnswers()) {
					if (question.getChildQuestionItemId() != null) {
						String[] split = question.getChildQuestionItemId().split(";");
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

		mLayoutQuestion.addView(v);
	}

	/**
	 * Writes the saved-form row and closes the screen. With no response id, a row is created only
	 * if none exists yet (saved id 0). With a response id, a row is added with the extra flag 1
	 * and its id replaces the saved id.
	 */
	public void onSave(View v) {
		if (TextUtils.isEmpty(mForm.getResponseId())) {
			if (mForm.getSavedId() == 0) {
				FormsSaveTableAdapter adapter = new FormsSaveTableAdapter(this);
				long savedId = adapter.add(mForm.getId(), "", mForm.getScanResult() == null ? "" : mForm.getScanResult());
				mForm.setSavedId(savedId);
			}
		} else {
			FormsSaveTableAdapter adapter = new FormsSaveTableAdapter(this);
			long savedId = adapter.add(mForm.getId(), mForm.getResponseId(), mForm.getScanResult() == null ? "" : mForm.getScanResult(), 1);
			mForm.setSavedId(savedId);
		}

		// A null view means the call came from onSubmitDone, which shows its own toast.
		if (v != null)// Manually saved
			Toast.makeText(this, mTATranslations.getTranslation("form_save", "form_save").getValue(), Toast.LENGTH_LONG).show();

		finish();
	}

	/**
	 * Status 1 sends an exchange message and needs text or an attachment. Status 0 submits the
	 * answers. Any other status does nothing.
	 */
	public void onSubmit(View v) {
		mError = null;
		if (mForm.getStatus() == 1) {// echange status
			if (exchangeFilePath != null || mEdtExchange.getText().toString().trim().length() > 0) {
				// With no attachment the text is sent directly with an empty file name. With one,
				// the upload runs first and UploadFile posts the message when it finishes.
				if (exchangeFilePath == null) {
					uploadedFileName = null;
					mWSSaveForm.saveFormExchange(mSessionManager.getAppCode(), mForm.getId(), mForm.getResponseId(), "", mEdtExchange.getText().toString().trim());
				} else {
					mLoadingDialog.show();
					new UploadFile(exchangeFilePath, mForm.getResponseId(), true).execute();
				}
			}
		} else if (mForm.getStatus() == 0) {
			// A form with no response id first asks the server to create one, and the SAVE_FORM
			// reply starts the chain. A missing location is sent as 0, 0, and a missing session
			// device id as an empty string.
			if (TextUtils.isEmpty(mForm.getResponseId())) {
				LatLng location = Utils.getCurrentLocation(this);
				String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				String uaKey = mSessionManager.getDeviceID();
				if (uaKey == null)
					uaKey = "";
				mWSSaveForm.saveForm(mSessionManager.getAppCode(), mForm.getId(), deviceId, location == null ? 0 : location.latitude, location == null ? 0 : location.longitude, uaKey, mForm.getScanResult());
			} else {
				currentLoadedQuestion = -1;
				submitNextQuestion();
			}
		}

	}

	/**
	 * Sends the next answered question after the cursor, and each reply comes back here through
	 * onConnectionDone. Trace with [TX "a", TX "", RB answered]: the text of 0 is sent, and after
	 * the reply question 1 is skipped because it is blank and question 2 is sent as its item id.
	 * The next call passes the end and sends form-end.
	 */
	private void submitNextQuestion() {
		currentLoadedQuestion++;

		if (currentLoadedQuestion < mQuestions.size()) {
			FormQuestion question = mQuestions.get(currentLoadedQuestion);
			// A question counts as unanswered when it has no answers or its first answer is blank
			// after trimming. Running off the end while skipping ends the form here.
			while (currentLoadedQuestion < mQuestions.size() && (question.getAnswers().size() == 0 || question.getAnswers().get(0).getValue().trim().length() == 0)) {
				currentLoadedQuestion++;
				if (currentLoadedQuestion >= mQuestions.size()) {
					mWSSaveForm.formEnd(mForm.getId(), mForm.getResponseId());
					return;
				}
				question = mQuestions.get(currentLoadedQuestion);
			}
			// CB questions send one item per checked answer, starting from -1.
			if (question.getType().equalsIgnoreCase("CB")) {
				currentLoadedItem = -1;
				submitNextItem();
			} else {
				if (question.getType().equalsIgnoreCase("RB") || question.getType().equalsIgnoreCase("DL")) {
					mWSSaveForm.saveFormItem(mForm.getResponseId(), question.getAnswers().get(0).getId());
				} else if (question.getType().equalsIgnoreCase("DT")) {
					mWSSaveForm.saveFormDate(mForm.getResponseId(), question.getId(), Long.parseLong(question.getAnswers().get(0).getValue()));
				} else if (question.getType().equalsIgnoreCase("UP")) {
					// The upload runs first and saveFormFile is sent from
					// UploadFile.onPostExecute. The cursor stays on this question until then.
					new UploadFile(question.getAnswers().get(0).getValue(), mForm.getResponseId(), false).execute();
				} else {
					mWSSaveForm.saveFormText(mForm.getResponseId(), question.getId(), question.getAnswers().get(0).getValue());
				}
			}
		} else {
			mWSSaveForm.formEnd(mForm.getId(), mForm.getResponseId());
		}
	}

	/**
	 * Example with two checked answers: the index goes from -1 to 0 and the first is sent, after
	 * the reply it goes to 1 and the second is sent, and after the next reply it reaches 2 and the
	 * chain moves to the next question.
	 */
	private void submitNextItem() {
		currentLoadedItem++;
		FormQuestion question = mQuestions.get(currentLoadedQuestion);
		if (currentLoadedItem < question.getAnswers().size()) {
			mWSSaveForm.saveFormItem(mForm.getResponseId(), question.getAnswers().get(currentLoadedItem).getId());
		} else {
			submitNextQuestion();
		}
	}

	/**
	 * End of the submit chain. On success, onSave runs first because it sets the saved id that
	 * updateSubmitDate then stamps with the current time. On failure the screen stays open so the
	 * user can send again.
	 */
	private void onSubmitDone() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		if (mError == null) {
			onSave(null);

			FormsSaveTableAdapter adapter = new FormsSaveTableAdapter(this);
			adapter.updateSubmitDate(mForm.getSavedId(), new Date().getTime());

			Toast.makeText(this, mTATranslations.getTranslation("form_end", "form_end").getValue(), Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Options come from a resource array. The first two are replaced by their translations when
	 * the array has at least two entries and a translation exists. Option 0 opens the camera,
	 * asking for permission with request code 10 if needed, and option 1 opens the image picker.
	 */
	public void onAddPhoto(View v) {
		String[] items = getResources().getStringArray(R.array.arr_take_picture);
		if (items.length > 1) {
			Translation ts = mTATranslations.getTranslation("take_picture");
			if (null != ts)
				items[0] = ts.getValue();
			ts = mTATranslations.getTranslation("choose_picture");
			if (null != ts)
				items[1] = ts.getValue();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						if (ContextCompat.checkSelfPermission(FormReviewQuestionsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(FormReviewQuestionsActivity.this, new String[] { Manifest.permission.CAMERA }, 10);
						} else {
							onTakePhoto();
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
	 * The camera writes to the given file and returns no image in its result, so the path is kept
	 * in filepath for onActivityResult. Each capture gets a new timestamped name in the app's
	 * pictures directory.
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
	 * Only request 10, the camera request, is handled. If permission is denied, no photo is taken.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 10: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					onTakePhoto();
				}
				return;
			}
		}
	}

	/**
	 * A capture becomes either the exchange attachment or answer 0 of mQuestion, depending on
	 * isAddExchangeFile. A picked image is first resolved to a file path and then copied by
	 * saveFile, which assigns it the same way once the copy ends.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case CAPTURE_IMAGE:
				if (resultCode == RESULT_OK && filepath != null && filepath.length() > 0) {
					if (isAddExchangeFile) {
						exchangeFilePath = filepath;
						ImageLoader.getInstance().displayImage("file://" + exchangeFilePath, mImvExchangeFile);
					} else {
						ImageLoader.getInstance().displayImage("file://" + filepath, mImageView);
						if (mQuestion.getAnswers().size() == 0) {
							FormQuestionItem answer = new FormQuestionItem();
							answer.setValue(filepath);
							mQuestion.addAnswer(answer);
						} else {
							mQuestion.getAnswers().get(0).setValue(filepath);
						}
					}

				}
				// The flag is reset after every capture result, whether or not it succeeded, so
				// later picks go to questions by default.
				isAddExchangeFile = false;
				break;

			case SELECT_PHOTO:
				if (resultCode == RESULT_OK) {
					if (isAddExchangeFile) {
						String filepath;
						// When MediaStore has no file path for the picked URI, the URI path itself
						// is used as the source.
						if (getPath(data.getData()) == null) {
							filepath = data.getData().getPath();
						} else {
							filepath = getPath(data.getData());
						}
						saveFile(filepath);
					} else {
						if (resultCode == RESULT_OK && data != null) {
							saveFile(getPath(data.getData()) == null ? data.getData().getPath() : getPath(data.getData()));
						}
					}
				} else {
					// A cancelled pick clears the flag here, since saveFile never runs.
					isAddExchangeFile = false;
				}
				break;
		}

	}

	/**
	 * Copies the source into a new timestamped file in the app's pictures directory on a
	 * background thread, so every attachment or answer points to a file the app owns. A failed
	 * copy returns null, and the dialog is then dismissed with nothing assigned.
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
					if (isAddExchangeFile) {
						exchangeFilePath = result;
						ImageLoader.getInstance().displayImage("file://" + result, mImvExchangeFile);
						// Only the exchange branch clears the flag, because it was set only for
						// the exchange.
						isAddExchangeFile = false;
					} else {
						filepath = result;
						ImageLoader.getInstance().displayImage("file://" + result, mImageView);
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
	 * Reads the file path behind a content URI from the MediaStore DATA column, using the first
	 * row. It returns null when the query gives no cursor, and the caller then falls back to the
	 * URI path. loadInBackground runs synchronously on the calling thread.
	 */
	@SuppressLint("NewApi")
	public String getPath(Uri uri) {
		String selectedImagePath = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			CursorLoader loader = new CursorLoader(this, uri, filePathColumn, null, null, null);
			cursor = loader.loadInBackground();
		} else {
			cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
		}
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			selectedImagePath = cursor.getString(column_index);
		}

		return selectedImagePath;
	}

	/**
	 * Uploads one file in the background and passes the remote name it gets back to the matching
	 * next step. Question uploads continue the submit chain, and exchange uploads post the
	 * message.
	 */
	private class UploadFile extends AsyncTask<Void, Void, String> {

		private boolean isExchange;
		private String responseId;
		private File mFile;

		public UploadFile(String filePath, String responseId, boolean isExchange) {
			this.responseId = responseId;
			this.isExchange = isExchange;
			mFile = new File(filePath);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The response id scopes the upload on the server. A null result means the upload
			// failed.
			String fileName = FTPUploadFile.uploadFile2("203.0.113.10", 21, "form_uploader", "FTP_PASSWORD", mFile, responseId);
			return fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Stored for both kinds. Only the exchange path reads it later, when it writes the
			// local record.
			uploadedFileName = result;
			// A question upload saves the remote name for the question still at the cursor, and
			// the reply continues the chain. A failed upload ends the submission with an error.
			if (!isExchange) {
				if (result != null) {
					mWSSaveForm.saveFormFile(responseId, mQuestions.get(currentLoadedQuestion).getId(), result);
				} else {
					mError = "Upload fail!";
					onSubmitDone();
				}
			} else {
				// A failed exchange upload keeps the text and attachment on screen so the user can
				// try again.
				if (result == null) {
					Toast.makeText(FormReviewQuestionsActivity.this, "Upload fail!", Toast.LENGTH_LONG).show();
					if (mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
				} else {
					mWSSaveForm.saveFormExchange(mSessionManager.getAppCode(), mForm.getId(), mForm.getResponseId(), result, mEdtExchange.getText().toString().trim());
				}
			}
		}
	}
}
