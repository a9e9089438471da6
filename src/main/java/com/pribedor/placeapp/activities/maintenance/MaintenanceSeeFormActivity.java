/*
 * Shows one maintenance form for a scanned code, together with the list of its child forms. The
 * scan result, the form, and optionally a main form and its answered questions arrive as Intent
 * extras. Each onResume asks MaintenanceFormWSControl for the child forms of the form's parent ID
 * and scan result. The connection callbacks hide the content while loading and reveal it through
 * onLoadDone. onLoadDone also builds a read-only view of the main form's answers, choosing a
 * builder for each question type code. Tapping a child form or the new-form button opens
 * MaintenanceFormQuestionActivity with the scan result and the chosen form.
 */
package com.pribedor.placeapp.activities.maintenance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.MaintenaceFormAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MaintenanceSeeFormActivity extends BaseActivity implements
		WebServiceCommunicatorListener {
	private TextView mTvMainForm;
	/**
	 * Optional. It is set only when the "main_form" extra is present, and its questions are
	 * rendered only if it has a non-empty response ID.
	 */
	private Form mMainForm;
	private ArrayList<FormQuestion> mMainFormQuestions;
	/**
	 * The scanned code. It is shown on screen and passed both to the child-form request and to
	 * every form opened from here.
	 */
	private String mScanResult;
	private Form mForm;
	/**
	 * Replaced with a fresh adapter on each successful child-form load. The item click listener
	 * reads the tapped form from it.
	 */
	private MaintenaceFormAdapter mChildFormAdapter;
	private ListView mListChildForm;
	private View mProgressBar;
	private Button mBtnNewForm;
	private MaintenanceFormWSControl mMainTenanceWSControl;
	private LoadingDialog mLoadingDialog;
	/**
	 * Holds the rendered main-form question views. Its child count doubles as a flag that the main
	 * form has already been built.
	 */
	private LinearLayout mLayoutMainForm;
	private TextView mTvLastForm;
	/**
	 * Shared by every image question. It decodes at power-of-two sample sizes and in RGB_565,
	 * which uses 2 bytes per pixel instead of 4, to keep bitmap memory low. It shows the default
	 * image while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .showImageOnLoading(R.drawable.bg_img_default)
	        .showImageOnFail(R.drawable.bg_img_default)
	        .showImageForEmptyUri(R.drawable.bg_img_default)
	        .displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Formats date answers as zero-padded day/month/four-digit year.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	protected int initLayout() {
		return R.layout.activity_maintainance_see_form;
	}

	@Override
	protected void initComponents() {
		mScanResult = getIntent().getStringExtra("scan_result");
		// mForm must be present: its title sets the nav title here, and onResume reads its parent
		// ID.
		mForm = (Form) getIntent().getSerializableExtra("form");
		mMainTenanceWSControl = new MaintenanceFormWSControl(this, this);
		if (getIntent().hasExtra("main_form_question")) {
			mMainFormQuestions = (ArrayList<FormQuestion>) getIntent()
					.getSerializableExtra("main_form_question");
		}
		if (getIntent().hasExtra("main_form")) {
			mMainForm = (Form) getIntent().getSerializableExtra("main_form");
		}
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);
		mLayoutMainForm = (LinearLayout) findViewById(R.id.layout_question);
		mBtnNewForm = (Button) findViewById(R.id.btn_newform);
		mProgressBar = findViewById(R.id.progressbar);
		mListChildForm = (ListView) findViewById(R.id.list_child_form);
		setBtnBackground(mBtnNewForm);
		mBtnNewForm.setTextColor(getColorNavText());
		mBtnNewForm.setText(mTATranslations.getTranslation(
				"new_form", "New Form").getValue());
		((TextView) findViewById(R.id.tv_scan_result)).setText(mScanResult);
		((TextView) findViewById(R.id.tv_scan)).setText(mTATranslations
				.getTranslation("scan", "Scan").getValue());
		mTvLastForm = (TextView) findViewById(R.id.tv_lastform);
		mTvLastForm.setBackgroundColor(getColorNav());
		mTvLastForm.setTextColor(getColorNavText());
		mTvMainForm = (TextView) findViewById(R.id.tv_mainform);
		mTvMainForm.setBackgroundColor(getColorNav());
		mTvMainForm.setTextColor(getColorNavText());
		mTvLastForm.setText(mTATranslations.getTranslation(
				"intervention", "Intervention")
				.getValue());
		// Makes the form's title the screen title.
		setNavTitle(mForm.getTitle());
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void addListener() {
		mListChildForm.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the tapped child form, carrying the same scan result so the question
				// screen keeps its context.
				Intent intent = new Intent(MaintenanceSeeFormActivity.this,
						MaintenanceFormQuestionActivity.class);
				intent.putExtra("scan_result", mScanResult);
				intent.putExtra("form",
						(Serializable) mChildFormAdapter.getItem(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// The request runs on every resume, not just once, so the list refreshes after returning
		// from a form opened here. The call comes before super.onResume().
		mMainTenanceWSControl.getListChildForm(mSessionManager.getAppCode(),
				mForm.getPereID(), mScanResult);
		super.onResume();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// Only the child-form request hides the content. onLoadDone restores it.
		if (flag == WebServiceFlag.MAINTENANCE_CHILD_FORM) {
			mTvLastForm.setVisibility(View.GONE);
			mLayoutMainForm.setVisibility(View.GONE);
			mListChildForm.setVisibility(View.GONE);
			mTvMainForm.setVisibility(View.GONE);
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		mLoadingDialog.dismiss();
		if (flag == WebServiceFlag.MAINTENANCE_CHILD_FORM) {
			// The screen is revealed even on error, just without a new adapter.
			onLoadDone();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		mLoadingDialog.dismiss();
		if (flag == WebServiceFlag.MAINTENANCE_CHILD_FORM) {
			mChildFormAdapter = new MaintenaceFormAdapter(
					MaintenanceSeeFormActivity.this,
					MaintenanceFormWSControl.parseChildFormList(response));
			mListChildForm.setAdapter(mChildFormAdapter);
			onLoadDone();
		}
	}

	private void onLoadDone() {
		mProgressBar.setVisibility(View.GONE);
		mBtnNewForm.setVisibility(View.VISIBLE);
		mLayoutMainForm.setVisibility(View.VISIBLE);
		mListChildForm.setVisibility(View.VISIBLE);
		mTvLastForm.setVisibility(View.VISIBLE);
		// On a later resume the main-form views already exist. They are hidden during loading, so
		// the header is shown again here.
		if (mLayoutMainForm.getChildCount() > 0) {
			mTvMainForm.setVisibility(View.VISIBLE);
		}
		// The main form is built only the first time, when the layout is still empty, so repeated
		// resumes do not append duplicate questions. Type codes are compared case-insensitively.
		// TI and LI share one builder, and an unknown code adds nothing.
		if (mMainForm != null
				&& !TextUtils.isEmpty(mMainForm.getResponseId())
				&& mLayoutMainForm.getChildCount() == 0) {
			mTvMainForm.setVisibility(View.VISIBLE);
			mTvMainForm.setText(mMainForm.getTitle());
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
	}

	/**
	 * Starts a new response to the current form, with the same scan result.
	 */
	public void onNewForm(View v) {
		Intent intent = new Intent(this, MaintenanceFormQuestionActivity.class);
		intent.putExtra("scan_result", mScanResult);
		intent.putExtra("form", mForm);
		startActivity(intent);
	}

	public void onSeeForm(View v) {

	}

	private void addTXQuestion(FormQuestion question, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx,
				parent, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		// When an answer exists, the field shows its first value and is disabled. With no answer
		// it stays empty and editable.
		if (question.getAnswers().size() > 0) {
			edtAnswer.setText(question.getAnswers().get(0).getValue());
			edtAnswer.setEnabled(false);
		}
		parent.addView(v);
	}

	private void addLIQuestion(FormQuestion question, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx,
				parent, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		if (question.getAnswers().size() > 0) {
			// The first answer's value replaces the title, which is centered, and the input field
			// is hidden.
			tvTitle.setText(question.getAnswers().get(0).getValue());
		}
		edtAnswer.setVisibility(View.GONE);
		parent.addView(v);
	}

	private void addDTQuestion(FormQuestion question, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dt,
				parent, false);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		Calendar calendar = Calendar.getInstance();
		// The answer value holds epoch milliseconds as text, parsed with Long.parseLong. If there
		// is no answer, the calendar keeps the current time.
		if (question.getAnswers().size() > 0) {
			calendar.setTimeInMillis(Long.parseLong(question.getAnswers()
					.get(0).getValue()));
		}
		edtAnswer.setText(mDateFormater.format(calendar.getTime()));
		edtAnswer.setEnabled(false);
		// With no answer, the current time that is displayed is also stored as a new answer on the
		// question, so the question object is changed.
		if (question.getAnswers().size() == 0) {
			FormQuestionItem answer = new FormQuestionItem();
			answer.setValue(String.valueOf(calendar.getTimeInMillis()));
			question.addAnswer(answer);
		}
		parent.addView(v);
	}

	private void addDLQuestion(FormQuestion question, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dl,
				parent, false);
		Spinner spnAnswer = (Spinner) v.findViewById(R.id.spn_answer);
		// The options come from getQuestions(). getView recolors the closed spinner's text with
		// mTextColor and shows each item's toString().
		ArrayAdapter<FormQuestionItem> answerAdapter = new ArrayAdapter<FormQuestionItem>(
				this, R.layout.item_spinner, question.getQuestions()) {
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
		// The default selection is the first option. Otherwise it is the option whose ID equals
		// the first answer's ID. For example, option IDs [a, b, c] with saved ID b give selection
		// 1.
		int selection = 0;
		if (question.getAnswers().size() > 0) {
			for (int j = 0; j < question.getQuestions().size(); j++) {
				if (question.getQuestions().get(j).getId()
						.equals(question.getAnswers().get(0).getId())) {
					selection = j;
					break;
				}
			}
		}
		spnAnswer.setSelection(selection);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		// The spinner shows the saved choice but cannot be changed.
		spnAnswer.setEnabled(false);
		parent.addView(v);
	}

	private void addRBQuestion(FormQuestion question, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_rb,
				parent, false);
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		// Adds one radio button per option and checks the one whose ID equals the first answer's
		// ID.
		for (int i = 0; i < question.getQuestions().size(); i++) {
			FormQuestionItem answer = question.getQuestions().get(i);
			RadioButton button = (RadioButton) getLayoutInflater().inflate(
					R.layout.item_survey_answer_rb, radioGroup, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);
			if (question.getAnswers().size() > 0
					&& question.getAnswers().get(0).getId()
							.equals(answer.getId())) {
				button.setChecked(true);
			}
			if (question.getAnswers().size() > 0
					&& answer.getId().equals(question.getAnswers().get(0).getId())) {
				button.setChecked(true);
			}
			// The buttons are locked when the current form has a response ID or a non-zero saved
			// ID.
			if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
				button.setEnabled(false);
			}
			radioGroup.addView(button);
		}
		parent.addView(v);
	}

	private void addCBQuestion(FormQuestion question, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_cb,
				parent, false);
		LinearLayout layoutAnswers = (LinearLayout) v.findViewById(R.id.ln_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		for (int i = 0; i < question.getQuestions().size(); i++) {
			FormQuestionItem answer = question.getQuestions().get(i);
			CheckBox button = (CheckBox) getLayoutInflater().inflate(
					R.layout.item_survey_answer_cb, layoutAnswers, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);
			// Several answers may exist. An option is checked if it matches any of them, and the
			// inner loop stops at the first match.
			if (question.getAnswers().size() > 0) {
				for (int j = 0; j < question.getAnswers().size(); j++) {
					// Match by id when the saved answer has one, otherwise by value
					if (!TextUtils.isEmpty(question.getAnswers().get(j).getId())) {
						if (question.getAnswers().get(j).getId()
								.equals(answer.getId())) {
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
			// The same lock rule as for radio buttons: a response ID or a saved ID disables the
			// checkbox.
			if (!TextUtils.isEmpty(mForm.getResponseId()) || mForm.getSavedId() != 0) {
				button.setEnabled(false);
			}
			layoutAnswers.addView(button);
		}
		parent.addView(v);
	}

	private void addUPQuestion(FormQuestion question, ViewGroup parent) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_up,
				parent, false);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
		btnPhoto.setTextColor(getColorNavText());
		setBtnBackground(btnPhoto);
		btnPhoto.setText(mTATranslations.getTranslation("add_file",
				"Add Picture").getValue());
		ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);
		if (question.getAnswers().size() > 0) {
			if (mForm.getSavedId() != 0) {
				ImageLoader.getInstance().displayImage("file://" + question.getAnswers().get(0).getValue(),
						ivPicture, options);
			} else {
				ImageLoader.getInstance().displayImage(question.getAnswers().get(0).getValue(),
						ivPicture, options);
			}
		}
		// The photo button is always disabled because this view is display-only.
		btnPhoto.setEnabled(false);
		parent.addView(v);
	}
}
