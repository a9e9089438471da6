/*
 * Loads a survey's question list from the survey web service and shows it below the survey title.
 * Unlike the questions report screen, it has no tap handling and no intro header. The only
 * response it acts on is the question list. The control is created in initComponents, which must
 * have run before onCreate sends the request, and it is cancelled in onDestroy.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.SurveyReportQuestionsAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.SurveyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.objects.SurveyQuestion;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class SurveyReportTextActivity extends BaseActivity implements WebServiceCommunicatorListener {
	
	private SurveyReportQuestionsAdapter mAdapter;
	private ListView mListQuestion;
	private LoadingDialog mLoadingDialog;
	private View mProgressBar;
	private Survey mSurvey;
	private SurveyWSControl mSurveyWSControl;
	
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	
	@Override
	protected void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Depends on initComponents having assigned mSurveyWSControl and mSurvey during
		// super.onCreate; the request's progress and result come back through the listener methods
		// below.
		mSurveyWSControl.getSurveyQuestionList(mSessionManager.getAppCode(), mSurvey.getId(), mSessionManager.getLanguage("fr"), "fr");
	}
	
	@Override
	protected int initLayout() {
		return R.layout.activity_survey_report_text;
	}

	@Override
	protected void initComponents() {
		mSurveyWSControl = new SurveyWSControl(this, this);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);
		
		mListQuestion = (ListView) findViewById(R.id.list_question);
		mProgressBar = findViewById(R.id.progressbar);
		
		// The "survey" extra is required, since its title is read on the next line.
		mSurvey = (Survey) getIntent().getSerializableExtra("survey");
		
		setNavTitle(mSurvey.getTitle());
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		// The nav bar's left button goes through onBackPressed, so it gets the same slide-out
		// animation as the system back key.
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide animation only after super.onBackPressed has started closing the
		// activity, so it applies to that exit.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		if (mSurveyWSControl != null) {
			mSurveyWSControl.cancel();
			mSurveyWSControl = null;
		}

		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_QUESTION_LIST) {
			// Only the question-list request swaps the list for the progress bar; other flags
			// leave the screen as it is.
			mProgressBar.setVisibility(View.VISIBLE);
			mListQuestion.setVisibility(View.GONE);
			
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		// onConnectionOpen never shows this dialog, so the dismiss only runs if something else has
		// shown it.
		if(mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_QUESTION_LIST) {
			mProgressBar.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		// Responses with any other flag are ignored.
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_QUESTION_LIST) {
			List<SurveyQuestion> questions = SurveyWSControl.parseQuestions(response);
			
			mAdapter = new SurveyReportQuestionsAdapter(this, questions);
			mListQuestion.setAdapter(mAdapter);
			mListQuestion.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			
			
		} 
	}
}
