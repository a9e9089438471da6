/*
 * Shows a stored form's questions as input widgets, records the user's answers on the question
 * objects, and hands them, grouped, to ExportFilePPTActivity on save. initComponents reads the
 * Form from the intent and calls loadData, which leads through onLoadDone to showQuestions(true);
 * that reads the questions from AuditFormQuestionTableAdapter, builds a widget for each by its
 * type code and keeps the batch in mQuestions. The first PA question opens a nested container
 * followed by an Add button, and each Add press appends another batch holding only that question's
 * children, so the block can be filled several times. Picture questions share mQuestion,
 * mImageView and isFromUDQuestion with onActivityResult, so those fields must be set before a
 * picture request starts. onSave walks the batches in order and splits them into first, BT, last
 * and per-batch slide lists.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.pribedor.placeapp.activities.DrawImageActivity;
import com.pribedor.placeapp.activities.ExportFilePPTActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionTableAdapter;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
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
 * Extends BaseActivity and fills its layout, component and listener hooks; mTextColor,
 * mTATranslations and mTAConfigs are inherited, not declared here.
 */
public class FormPPQuestionsActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult switches on: camera capture, gallery pick and the
	 * drawing screen. The camera permission request uses the separate code 10.
	 */
	public static final int CAPTURE_IMAGE = 1001, SELECT_PHOTO = 1002, DRAW_PICTURE = 1003;

	private Button mBtnSave;
	private Button mBtnSubmit, mBtnAdd;
	private Form mForm;
	private LinearLayout mLayoutQuestion, mPALayout;
	private View mLayoutContent, mProgressBar, mLayoutScanResult;
	private LoadingDialog mLoadingDialog;

	/**
	 * One list per load. Index 0 is the whole form from showQuestions(true), and each Add press
	 * appends a list holding only the PA children; onSave reads them in this order.
	 */
	private ArrayList<ArrayList<FormQuestion>> mQuestions;

	/**
	 * Path the camera app is told to write to, kept here because the capture result carries no
	 * path. saveFile also overwrites it with the copied file's path.
	 */
	private String filepath;
	/**
	 * Null means loading or submitting went well; a non-null value is shown as a toast instead of
	 * building the questions or saving.
	 */
	private String mError = null;

	private int currentLoadedQuestion = -1, currentLoadedItem = -1;
	/**
	 * Question that the pending camera, gallery or drawing result belongs to. The UP, UD and DD
	 * buttons set it, together with mImageView, just before a request starts.
	 */
	private FormQuestion mQuestion;
	private ImageView mImageView;

	/**
	 * Display format for DT answers only; the answers themselves are stored as epoch milliseconds
	 * in text form.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * True when the pending picture came from a UD question, so onActivityResult sends it through
	 * DrawImageActivity before storing it. DD buttons leave it unchanged.
	 */
	private boolean isFromUDQuestion;
	/**
	 * Id of the first PA question seen. Questions whose getItemIdPere equals it make up the
	 * repeatable block shown in mPALayout. It stays null when the form has no PA question.
	 */
	private String paQuestionId;
	private TextView mTvScanResult;

	/**
	 * Nothing is fetched here. Control passes straight to onLoadDone, and showQuestions reads the
	 * questions from the adapter itself.
	 */
	private void loadData() {

		onLoadDone();

	}

	@Override
	protected int initLayout() {
		return R.layout.activity_form_questions;
	}

	@Override
	protected void initComponents() {
		// Forces a white page and black text; mTextColor is then applied to every title and option
		// built below.
		findViewById(R.id.frame_main).setBackgroundColor(android.graphics.Color.WHITE);
		mTextColor = Color.BLACK;
		// Must exist before loadData runs, because showQuestions appends the first batch to it.
		mQuestions = new ArrayList<ArrayList<FormQuestion>>();
		mLoadingDialog = new LoadingDialog(FormPPQuestionsActivity.this);
		mLoadingDialog.setCancelable(false);

		mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
		mLayoutContent = findViewById(R.id.layout_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mProgressBar = findViewById(R.id.progressbar);

		// Built in code rather than taken from the layout. showQuestions attaches it after
		// mPALayout only when a PA question exists, so forms without one never show it.
		mBtnAdd = new Button(this);
		mBtnAdd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mBtnAdd.setGravity(Gravity.CENTER_VERTICAL);

		TextView tvScan = ((TextView) findViewById(R.id.tv_scan));
		tvScan.setText(mTATranslations.getTranslation("scan", "Scan").getValue());
		tvScan.setTextColor(mTextColor);
		tvScan.setVisibility(View.GONE);
		mTvScanResult = (TextView) findViewById(R.id.tv_scan_result);
		mTvScanResult.setTextColor(mTextColor);
		mLayoutScanResult = findViewById(R.id.layout_scan_result);

		setBtnBackground(mBtnSubmit);
		setBtnBackground(mBtnSave);
		setBtnBackground(mBtnAdd);
		mBtnSubmit.setTextColor(getColorNavText());
		mBtnSave.setTextColor(getColorNavText());
		mBtnAdd.setTextColor(getColorNavText());

		// The caller must pass a Form under the key form. If the extra is missing, mForm is null
		// and the next line throws.
		mForm = (Form) getIntent().getSerializableExtra("form");
		// Any type other than NF, compared ignoring case, shows the scan result row with the
		// form's scan text.
		if (!"NF".equalsIgnoreCase(mForm.getType())) {
			mLayoutScanResult.setVisibility(View.VISIBLE);
			mTvScanResult.setText(mForm.getScanResult());
		} else {
			mLayoutScanResult.setVisibility(View.GONE);
		}
		setNavTitle(mForm.getTitle());
		mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send").getValue());
		mBtnSave.setText(mTATranslations.getTranslation("save_only", "Save").getValue());
		mBtnAdd.setText(mTATranslations.getTranslation("add", "Add").getValue());

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.view_btn_add).setVisibility(View.VISIBLE);

		// Runs last, after mForm and all views are set, because showQuestions needs both.
		loadData();
	}

	/**
	 * Every button styled through this method, including the per-question photo buttons, gets the
	 * same CRM background.
	 */
	@Override
	public void setBtnBackground(View v) {
		v.setBackgroundResource(R.drawable.bg_crm_button);
	}

	@Override
	protected void addListener() {

		// The layout's own Add button is hidden. mBtnAdd, inserted after mPALayout by
		// showQuestions, takes its place.
		findViewById(R.id.btn_add).setVisibility(View.GONE);
		mBtnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// false loads only the PA children again and appends a fresh repeat of the block
				// below the earlier ones in mPALayout.
				showQuestions(false);
			}
		});
	}

	/**
	 * Calling overridePendingTransition right after finish sets the closing animation, which
	 * slides this screen out to the right.
	 */
	public void onBack(View v) {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public void onLoadDone() {

		// The spinner and any loading dialog are hidden first, so the screen is usable whether
		// loading failed or not.
		mProgressBar.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (mError == null) {
			// Empties the question area before the first batch is built, so a repeated call does
			// not stack a second copy of the form on screen.
			mLayoutQuestion.removeAllViews();
			showQuestions(true);
		} else {
			Toast.makeText(FormPPQuestionsActivity.this, mError, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Most recent batch built by showQuestions; the same list is also the last entry of
	 * mQuestions.
	 */
	private ArrayList<FormQuestion> mLoadingQuestions;

	/**
	 * Fetches the form's questions by form id and saved id on every call and builds one batch.
	 * With isFirst true every question is included. With false only the questions whose
	 * getItemIdPere equals paQuestionId are included, which needs an earlier first call to have
	 * set it.
	 */
	private void showQuestions(boolean isFirst) {
		List<FormQuestion> questions = AuditFormQuestionTableAdapter.getInstance(this).getQuestions(mForm.getId(), mForm.getSavedId(), false);

		mLoadingQuestions = new ArrayList<FormQuestion>();
		if (!isFirst) {
			for (FormQuestion question : questions) {
				// Example: for questions A, PA (id p), B and C, where B and C have item parent p,
				// an Add press yields the batch [B, C].
				if (question.getItemIdPere() != null && question.getItemIdPere().equals(paQuestionId)) {
					mLoadingQuestions.add(question);
				}
			}
		} else {
			mLoadingQuestions.addAll(questions);
		}

		mQuestions.add(mLoadingQuestions);

		for (FormQuestion question : mLoadingQuestions) {
			// Only the first PA question opens the block. It is recorded, its container and the
			// Add button are appended at its place in the main layout, and it is not drawn itself.
			// A later PA question reaches the type dispatch below, which has no PA branch.
			if (paQuestionId == null && question.getType().equals("PA")) {
				paQuestionId = question.getId();
				// Creates the container and appends mBtnAdd only once, since a view that already
				// has a parent cannot be added again.
				if (mPALayout == null) {
					mPALayout = new LinearLayout(this);
					mPALayout.setOrientation(LinearLayout.VERTICAL);
					mPALayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					mLayoutQuestion.addView(mPALayout);
					mLayoutQuestion.addView(mBtnAdd);
				}
				continue;
			}
			LinearLayout currentParent;
			// Children of the PA question go into the repeatable container. Everything else,
			// including questions listed after PA, goes into the main layout below the Add button.
			if (question.getItemIdPere() != null && question.getItemIdPere().equals(paQuestionId)) {
				currentParent = mPALayout;
			} else {
				currentParent = mLayoutQuestion;
			}
			// Every build starts with no recorded answers, so each widget begins empty or at its
			// own default: the current date for DT, the first option for DL.
			if (question.getAnswers() != null) {
				question.getAnswers().clear();
			}
			// Type codes match ignoring case, and TX and TQ share the text widget. Codes without a
			// branch, such as BT, get no widget but stay in the batch for onSave.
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

		// Submit is shown for every form type except PP.
		mBtnSubmit.setVisibility(View.VISIBLE);
		if ("PP".equalsIgnoreCase(mForm.getType())) {

			mBtnSubmit.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds a text field to the question's first answer. The item is created on the first
	 * keystroke and then updated in place, so this widget never puts more than one item in the
	 * list.
	 */
	private void addTXQuestion(final FormQuestion question, LinearLayout view) {

		// Inflating against mLayoutQuestion without attaching gives the row that parent's layout
		// params. The row is then added to the target container, which may be mPALayout.
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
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

				// The stored value is the whole field text, not just the changed span. Clearing
				// the field leaves an empty-string answer, which onSave's required check treats as
				// missing.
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

		view.addView(v);
	}

	/**
	 * Same binding as the TX builder, but it uses the TM row layout.
	 */
	private void addTMQuestion(final FormQuestion question, LinearLayout view) {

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

		view.addView(v);
	}

	/**
	 * Display-only row: the title is centred, the input is hidden, and no answer is recorded.
	 */
	private void addTIQuestion(final FormQuestion question, LinearLayout view) {

		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		edtAnswer.setVisibility(View.GONE);
		view.addView(v);
	}

	/**
	 * Display-only row with its title set to the normal typeface; no answer is recorded.
	 */
	private void addDSQuestion(final FormQuestion question, LinearLayout view) {

		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		tvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

		edtAnswer.setVisibility(View.GONE);
		view.addView(v);
	}

	/**
	 * Shows the file named in the description as an underlined title. Tapping it opens the full
	 * description with ACTION_VIEW. The description must be non-null.
	 */
	private void addFIQuestion(final FormQuestion question, LinearLayout view) {

		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx, mLayoutQuestion, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		// The title is the text after the last slash, so docs/guide.pdf shows guide.pdf. With no
		// slash, lastIndexOf gives -1, so the whole description is shown.
		tvTitle.setText(Html.fromHtml("<u>" + question.getDescription().substring(question.getDescription().lastIndexOf('/') + 1) + "</u>"));
		tvTitle.setClickable(true);
		tvTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		tvTitle.setTag(question.getDescription());
		tvTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any failure, such as no activity handling the URI, is only logged, so the tap
				// then does nothing visible.
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(v.getTag().toString()));
					startActivity(intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});

		edtAnswer.setVisibility(View.GONE);
		view.addView(v);
	}

	/**
	 * DT answers are epoch milliseconds as text, and the field shows them as dd/MM/yyyy.
	 */
	private void addDTQuestion(final FormQuestion question, LinearLayout view) {

		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dt, mLayoutQuestion, false);
		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		// Starts at the current moment. A stored answer must parse as a long, or parseLong throws
		// NumberFormatException.
		final Calendar calendar = Calendar.getInstance();
		if (question.getAnswers().size() > 0) {
			calendar.setTimeInMillis(Long.parseLong(question.getAnswers().get(0).getValue()));
		}
		edtAnswer.setText(mDateFormater.format(calendar.getTime()));
		// Seeds the answer with the date shown. An untouched date therefore still counts as
		// filled, and the picker below can update item 0 without checking the size.
		if (question.getAnswers().size() == 0) {
			FormQuestionItem answer = new FormQuestionItem();
			answer.setValue(String.valueOf(calendar.getTimeInMillis()));
			question.addAnswer(answer);
		}

		edtAnswer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(FormPPQuestionsActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Only the date parts change, so the time of day from the seed stays in
						// the stored milliseconds. monthOfYear is zero-based like Calendar.MONTH,
						// so no adjustment is needed.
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

	/**
	 * Single-choice list. The answer is one of the question's own option objects, shown in a text
	 * row that opens a choice dialog when tapped.
	 */
	private void addDLQuestion(final FormQuestion question, LinearLayout view) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dl2, mLayoutQuestion, false);
		final TextView tvAnswer = (TextView) v.findViewById(R.id.tv_answer);
		// Index of the option whose id matches the first answer, or 0 if none matches. It decides
		// the text shown before any choice is made.
		int selection = 0;
		if (question.getAnswers().size() > 0) {
			for (int j = 0; j < question.getQuestions().size(); j++) {
				if (question.getQuestions().get(j).getId().equals(question.getAnswers().get(0).getId())) {
					selection = j;
					break;
				}
			}
		}

		((View) tvAnswer.getParent()).setTag(question);
		((View) tvAnswer.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Reads the question back from the row's tag, which was set to this same question
				// object just above.
				final FormQuestion question = (FormQuestion) view.getTag();
				int selection = 0;
				final List<FormQuestionItem> availableItems = question.getQuestions();

				// Labels and the checked index are rebuilt on every open, so the dialog reflects
				// the latest choice. With no break, the last option with a matching id wins.
				String[] items = new String[availableItems.size()];
				for (int j = 0; j < availableItems.size(); j++) {
					if (question.getAnswers().size() > 0) {
						if (availableItems.get(j).getId().equals(question.getAnswers().get(0).getId())) {
							selection = j;
						}
					}
					items[j] = availableItems.get(j).getValue();
				}
				new AlertDialog.Builder(FormPPQuestionsActivity.this).setSingleChoiceItems(items, selection, new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (question.getAnswers().size() > 0) {
							question.getAnswers().get(0).getId();
						}
						// Replaces rather than appends, so the list keeps exactly one answer: the
						// chosen option object, which the id match above compares against.
						question.getAnswers().clear();
						question.addAnswer(availableItems.get(which));
						tvAnswer.setText(availableItems.get(which).getValue());
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		if (selection < question.getQuestions().size()) {
			tvAnswer.setText(question.getQuestions().get(selection).getValue());
		}
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		// With no answer yet, the first option is stored to match the text shown. This needs at
		// least one option, because get(0) throws on an empty list.
		if (question.getAnswers().size() == 0) {
			question.addAnswer(question.getQuestions().get(0));
		}

		view.addView(v);
	}

	/**
	 * Radio options. Checking a button replaces the answer with that button's option object.
	 */
	private void addRBQuestion(final FormQuestion question, LinearLayout view) {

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

			radioGroup.addView(button);

			// On API 21 and above the button tint uses mTextColor in both the enabled and disabled
			// states, so the circles match the text colour.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ColorStateList colorStateList = new ColorStateList(
						new int[][]{
								new int[]{-android.R.attr.state_enabled}, //disabled
								new int[]{android.R.attr.state_enabled} //enabled
						},
						new int[]{
								mTextColor //disabled
								, mTextColor//enabled
						}
				);

				button.setButtonTintList(colorStateList);//set the color tint list
			}

			CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (question.getAnswers().size() > 0) {
						question.getAnswers().get(0).getId();
					}
					// Unchecked events, fired for the button the RadioGroup clears, are ignored.
					// Only the newly checked button writes the answer.
					if (isChecked) {
						question.getAnswers().clear();
						question.addAnswer(answer);
					}
				}
			};

			// The initial checked state is set before the listener is attached, so restoring it
			// writes nothing. With no answer, no button starts checked and the question stays
			// unanswered until a tap, unlike DL.
			if (question.getAnswers().size() > 0) {
				if (question.getAnswers().get(0).getId().equals(answer.getId())) {
					button.setChecked(true);
				} else {
					button.setChecked(false);
				}
			}
			button.setOnCheckedChangeListener(listener);
		}

		view.addView(v);
	}

	/**
	 * Multiple choice. The answer list holds every checked option object, in the order they were
	 * checked.
	 */
	private void addCBQuestion(final FormQuestion question, LinearLayout view) {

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
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ColorStateList colorStateList = new ColorStateList(
						new int[][]{
								new int[]{-android.R.attr.state_enabled}, //disabled
								new int[]{android.R.attr.state_enabled} //enabled
						},
						new int[]{
								mTextColor //disabled
								, mTextColor //enabled
						}
				);

				button.setButtonTintList(colorStateList);//set the color tint list
			}
			// A box starts checked if any answer has the same id. The listener is attached only
			// afterwards, so this adds no duplicate.
			if (question.getAnswers().size() > 0) {
				for (int j = 0; j < question.getAnswers().size(); j++) {
					if (question.getAnswers().get(j).getId().equals(answer.getId())) {
						button.setChecked(true);
						break;
					}
				}
			}

			layoutAnswers.addView(button);

			CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// add and remove work on the option object itself. Unchecking removes the same
					// object that checking added.
					if (isChecked) {
						question.getAnswers().add(answer);
					} else {
						question.getAnswers().remove(answer);
					}
				}
			};
			button.setOnCheckedChangeListener(listener);
		}

		view.addView(v);
	}

	/**
	 * Picture question. The button stores this question and its image view in the shared fields,
	 * then opens the camera or gallery choice; the chosen file's path becomes the first answer.
	 */
	private void addUPQuestion(final FormQuestion question, LinearLayout view) {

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
				isFromUDQuestion = false;
				onAddPhoto(v);
			}
		});

		// Always starts on the placeholder image.
		ivPicture.setImageResource(R.drawable.bg_img_default);

		view.addView(v);
	}

	/**
	 * Same widget as UP, but the flag sends the taken or picked image through DrawImageActivity,
	 * and only the drawn result becomes the answer.
	 */
	@SuppressWarnings("deprecation")
	private void addUDQuestion(final FormQuestion question, LinearLayout view) {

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
				isFromUDQuestion = true;
				onAddPhoto(v);
			}
		});

		ivPicture.setImageResource(R.drawable.bg_img_default);

		view.addView(v);
	}

	/**
	 * Drawing question. The button opens DrawImageActivity on the URI in the description, and the
	 * DRAW_PICTURE result sets the answer.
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

		btnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mQuestion = question;
				mImageView = ivPicture;

				// isFromUDQuestion is not set here; the DRAW_PICTURE branch of onActivityResult
				// does not read it.
				Intent photoPickerIntent = new Intent(FormPPQuestionsActivity.this, DrawImageActivity.class);
				photoPickerIntent.setData(Uri.parse(question.getDescription()));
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
		view.addView(v);
	}

	/**
	 * Checks required answers and regroups all batches for the slide export. firstQuestion holds
	 * questions before PA, btQuestions the children of BT, lastQuestions the questions after PA
	 * outside the block, and paQuestions one slide list per batch. Type checks here use exact
	 * case, unlike the build dispatch. The view argument is not read, so onSubmitDone passes null.
	 */
	public void onSave(View v) {
		ArrayList<ArrayList<FormQuestion>> paQuestions = new ArrayList<ArrayList<FormQuestion>>();
		ArrayList<FormQuestion> btQuestions = new ArrayList<FormQuestion>(), firstQuestion = new ArrayList<FormQuestion>(), lastQuestions = new ArrayList<FormQuestion>();
		// Set when the BT question is passed, so only BT children listed after it are grouped.
		// Until then no parent id equals null.
		String btQuestionId = null;
		for (int i = 0; i < mQuestions.size(); i++) {// one list per loaded batch: the first load, then one per Add
			ArrayList<FormQuestion> questions, itemSlide = new ArrayList<FormQuestion>();
			boolean isFoundPA = false;
			questions = mQuestions.get(i);
			for (int j = 0; j < questions.size(); j++) {
				final FormQuestion question = questions.get(j);
				// BT and PA questions only set state here and are never exported themselves.
				if (question.getType().equals("BT")) {
					btQuestionId = question.getId();
				} else if (question.getType().equals("PA")) {
					isFoundPA = true;
				} else {

					// Only the first batch holds questions outside the repeatable block, so
					// validation and first/last grouping happen only here.
					if (i == 0) {
						// questions placed before the PA question
						if (!isFoundPA) {
							// Required means getIsRequired returns the string true. An empty
							// answer list and an empty first value both count as missing; for CB
							// only the first checked option is looked at. The alert puts the title
							// in place of [FIELD] and stops the save.
							if (question.getIsRequired().equals("true") && (question.getAnswers().size() == 0 || question.getAnswers().get(0).getValue().length() == 0)) {
								showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]").getValue().replace("[FIELD]", question.getTitle()));
								return;
							}

							// BT children are checked above but are kept out of firstQuestion.
							if (question.getItemIdPere() != null && question.getItemIdPere().equals(btQuestionId)) {
								btQuestions.add(question);
								continue;
							}
							// Answer types always go to firstQuestion, and picture types only when
							// answered. Anything else falls through to the slide handling below:
							// an unanswered picture joins this batch's slide list, while TI, DS,
							// FI and TQ are dropped.
							if (question.getType().equals("TX") || question.getType().equals("TM") || question.getType().equals("CB") || question.getType().equals("RB") || question.getType().equals("DL") || question.getType().equals("DT")) {
								firstQuestion.add(question);
								continue;
							} else if (question.getType().equals("UP") || question.getType().equals("UD") || question.getType().equals("DD")) {
								if (question.getAnswers().size() > 0) {
									firstQuestion.add(question);
									continue;
								}
							}
						} else if (question.getItemIdPere() == null || !question.getItemIdPere().equals(paQuestionId)) {
							if (question.getIsRequired().equals("true") && (question.getAnswers().size() == 0 || question.getAnswers().get(0).getValue().length() == 0)) {
								showAlert(mTATranslations.getTranslation("compulsory_field", "Please enter [FIELD]").getValue().replace("[FIELD]", question.getTitle()));
								return;
							}

							if (question.getType().equals("TX") || question.getType().equals("TM") || question.getType().equals("CB") || question.getType().equals("RB") || question.getType().equals("DL") || question.getType().equals("DT")) {
								lastQuestions.add(question);
								continue;
							} else if (question.getType().equals("UP") || question.getType().equals("UD") || question.getType().equals("DD")) {
								if (question.getAnswers().size() > 0) {
									lastQuestions.add(question);
									continue;
								}
							}
						}
					} else {

						// Later batches contribute only PA children; anything else in them is
						// skipped.
						if (paQuestionId == null || question.getItemIdPere() == null || !question.getItemIdPere().equals(paQuestionId)) {
							continue;
						}
					}

					// A picture followed by a TX or TM sibling inside the block takes that
					// sibling's title, its answer as description and its next pointer, and j++
					// consumes the sibling. For example, [UP, TX answered Front door, CB] gives
					// the slide list [UP titled as the TX with description Front door, CB].
					if (question.getType().equals("UP") || question.getType().equals("UD") || question.getType().equals("DD")) {
						// The last question of a batch has no successor and keeps its own title
						// and description.
						if (j < questions.size() - 1 && paQuestionId != null && question.getItemIdPere() != null && question.getItemIdPere().equals(paQuestionId)) {
							final FormQuestion nextQuestion = questions.get(j + 1);
							if (nextQuestion.getType().equals("TX") || nextQuestion.getType().equals("TM")) {
								if (paQuestionId != null && nextQuestion.getItemIdPere() != null && nextQuestion.getItemIdPere().equals(paQuestionId)) {
									if (nextQuestion.getAnswers().size() > 0) {
										question.setDescription(nextQuestion.getAnswers().get(0).getValue());
										question.setTitle(nextQuestion.getTitle());
									} else {
										question.setTitle(nextQuestion.getTitle());
										question.setDescription("");
									}
									question.setNext(nextQuestion.getNext());
									j++;
								} else {
									// A following TX or TM outside the block, or any other
									// following type, leaves the picture with an empty title and
									// description.
									question.setTitle("");
									question.setDescription("");
								}

							} else {
								question.setTitle("");
								question.setDescription("");
							}
						}
						itemSlide.add(question);
					} else if (question.getType().equals("TX") || question.getType().equals("TM")) {
						itemSlide.add(question);
					} else if (question.getType().equals("CB") || question.getType().equals("RB") || question.getType().equals("DL")) {

						itemSlide.add(question);

					}

				}
			}
			// A batch with nothing to export adds no empty slide list, so paQuestions can be
			// shorter than mQuestions.
			if (itemSlide.size() > 0) {
				paQuestions.add(itemSlide);
			}
		}

		// The export screen opens only if there is a slide, first or last item; btQuestions alone
		// are not enough. The titles and descriptions set on pictures above travel with the lists.
		if (paQuestions.size() > 0 || firstQuestion.size() > 0 || lastQuestions.size() > 0) {
			Intent it = new Intent(this, ExportFilePPTActivity.class);
			it.putExtra("pa_questions", paQuestions);
			it.putExtra("bt_questions", btQuestions);
			it.putExtra("last_questions", lastQuestions);
			it.putExtra("first_questions", firstQuestion);
			it.putExtra("is_crm", true);
			it.putExtra("form", mForm);
			startActivity(it);
		}

	}

	/**
	 * On success it runs the same path as the Save button and then shows the form_end message; on
	 * failure it shows mError instead.
	 */
	private void onSubmitDone() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (mError == null) {
			onSave(null);
			Toast.makeText(FormPPQuestionsActivity.this, mTATranslations.getTranslation("form_end", "form_end").getValue(), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(FormPPQuestionsActivity.this, mError, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Labels come from the arr_take_picture resource. When it has at least two entries, the first
	 * two are replaced by the take_picture and choose_picture translations where those exist.
	 * Index 0 means camera and 1 means gallery in the handler below.
	 */
	public void onAddPhoto(View v) {
		final String[] items = getResources().getStringArray(R.array.arr_take_picture);
		if (items.length > 1) {
			Translation takePicture = mTATranslations.getTranslation("take_picture");
			if (takePicture != null) {
				items[0] = takePicture.getValue();
			}
			Translation addPicture = mTATranslations.getTranslation("choose_picture");
			if (addPicture != null) {
				items[1] = addPicture.getValue();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(FormPPQuestionsActivity.this);

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:// Take Picture
						// Camera access is checked each time. Without it, request code 10 goes out
						// and onRequestPermissionsResult calls onTakePhoto once access is granted.
						if (ContextCompat.checkSelfPermission(FormPPQuestionsActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
							onTakePhoto();
						} else {
							ActivityCompat.requestPermissions(FormPPQuestionsActivity.this, new String[]{Manifest.permission.CAMERA}, 10);
						}
						break;
					case 1:// Choose Picture
						// The gallery result arrives as SELECT_PHOTO. The flag set by the tapped
						// button then decides whether the image is copied or drawn on.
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
	 * Prepares a named file in the app's external pictures folder and asks a camera app to write
	 * the photo there.
	 */
	private void onTakePhoto() {
		final String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

		// Create the storage directory if it does not exist
		File folder = new File(mediaStorageDir);
		folder.mkdirs();
		// Locale.US keeps the stamp's digits in ASCII whatever the device locale, which gives
		// names of the form IMG_yyyyMMdd_HHmmss.jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

		// Kept in the field because the camera result returns no path; the CAPTURE_IMAGE branch
		// reads it back.
		filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";
		Uri fileUri = Uri.fromFile(new File(filepath));

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(cameraIntent, CAPTURE_IMAGE);
	}

	/**
	 * Only request code 10, the camera request, is handled. A denial, or an empty result as when
	 * the request is interrupted, does nothing, and the user must tap again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 10: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					onTakePhoto();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, which leaves the earlier answer and
		// image in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CAPTURE_IMAGE:
					if (filepath != null && filepath.length() > 0) {
						// UP pictures are stored directly as the first answer, and the view's tag
						// also keeps the path.
						if (!isFromUDQuestion) {
							ImageLoader.getInstance().displayImage("file://" + filepath, mImageView);
							mImageView.setTag(filepath);
							if (mQuestion.getAnswers().size() == 0) {
								FormQuestionItem answer = new FormQuestionItem();
								answer.setValue(filepath);
								mQuestion.addAnswer(answer);
							} else {
								FormQuestionItem answer = mQuestion.getAnswers().get(0);
								answer.setValue(filepath);
							}
						} else {
							// UD pictures go to the drawing screen first; the answer is written
							// only when DRAW_PICTURE returns.
							Intent photoPickerIntent = new Intent(FormPPQuestionsActivity.this, DrawImageActivity.class);
							photoPickerIntent.setData(Uri.fromFile(new File(filepath)));
							startActivityForResult(photoPickerIntent, DRAW_PICTURE);
						}
					}
					break;
				case SELECT_PHOTO:
					if (data != null) {
						String filepath;
						if (getPath(data.getData()) == null) {
							filepath = data.getData().getPath();
						} else {
							filepath = getPath(data.getData());
						}
						if (!isFromUDQuestion) {
							// Gallery images for UP are copied into app storage by saveFile, which
							// also sets the answer when the copy finishes.
							saveFile(filepath);
						} else {
							Intent photoPickerIntent = new Intent(FormPPQuestionsActivity.this, DrawImageActivity.class);
							photoPickerIntent.setData(Uri.fromFile(new File(filepath)));
							startActivityForResult(photoPickerIntent, DRAW_PICTURE);
						}
					}
					break;
				case DRAW_PICTURE:
					if (data != null) {
						String filepath;
						if (getPath(data.getData()) == null) {
							filepath = data.getData().getPath();
						} else {
							filepath = getPath(data.getData());
						}
						// The drawn image creates or replaces the first answer of the question
						// held in mQuestion, for UD and DD alike.
						if (mQuestion.getAnswers().size() == 0) {
							FormQuestionItem answer = new FormQuestionItem();
							answer.setValue(filepath);
							mQuestion.addAnswer(answer);
						} else {
							FormQuestionItem answer = mQuestion.getAnswers().get(0);
							answer.setValue(filepath);
						}
						ImageLoader.getInstance().displayImage("file://" + filepath, mImageView);
					}
					break;
			}
		}
	}

	/**
	 * Looks up the DATA column for a media URI and returns its value, or null when the query
	 * yields no cursor.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public String getPath(Uri uri) {
		String filepath = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// loadInBackground runs the query synchronously on the calling thread, which here is
			// the main thread inside onActivityResult.
			CursorLoader cursorLoader = new CursorLoader(this, uri, projection, null, null, null);
			cursor = cursorLoader.loadInBackground();
		} else {
			cursor = getContentResolver().query(uri, projection, null, null, null);
		}
		if (cursor != null) {
			// getColumnIndexOrThrow throws IllegalArgumentException, rather than returning -1, if
			// the provider has no DATA column.
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filepath = cursor.getString(column_index);
		}
		return filepath;
	}

	/**
	 * Copies a picked image into the app's pictures folder off the main thread, then records the
	 * copy's path as the answer.
	 */
	private void saveFile(String path) {
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				// The loading dialog was made non-cancelable, so the screen stays blocked until
				// onPostExecute.
				mLoadingDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				final String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

				// Use epoch time for filename
				String filepath = mediaStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
				try {
					Utils.copyFileUsingFileStreams(new File(params[0]), new File(filepath));
				} catch (Exception e) {
					// Any copy error yields null, which onPostExecute treats as nothing to store,
					// so the answer stays as it was.
					filepath = null;
				}
				return filepath;
			}

			@Override
			protected void onPostExecute(String result) {
				mLoadingDialog.dismiss();
				if (result != null) {
					// The field is also updated, so it names the latest stored picture.
					filepath = result;
					ImageLoader.getInstance().displayImage("file://" + result, mImageView);
					mImageView.setTag(result);
					if (mQuestion.getAnswers().size() == 0) {
						FormQuestionItem answer = new FormQuestionItem();
						answer.setValue(filepath);
						mQuestion.addAnswer(answer);
					} else {
						FormQuestionItem answer = mQuestion.getAnswers().get(0);
						answer.setValue(filepath);
					}
				}
			}
		}.execute(path);
	}

}
