/*
 * Shows a survey's questions in a list and, when one is tapped, a dialog with that question's
 * collected answers. The question list is fetched once at startup. Each tap either requests the
 * answers from the survey web service or reuses the answers already stored on the question. Every
 * request result comes back through the WebServiceCommunicatorListener callbacks, which branch on
 * the request flag. The answer kind depends on the question type: free-text strings, date/count
 * pairs, or item/count pairs. The selectedQuestion field links a tap to the response that later
 * fills it.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.ReportDateAdapter;
import com.pribedor.placeapp.adapters.ReportItemAdapter;
import com.pribedor.placeapp.adapters.SurveyReportQuestionsAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.SurveyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.objects.SurveyQuestion;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SurveyReportQuestionsActivity extends BaseActivity implements WebServiceCommunicatorListener, AdapterView.OnItemClickListener {
	
	private SurveyReportQuestionsAdapter mAdapter;
	private ListView mListQuestion;
	private LoadingDialog mLoadingDialog;
	private View mProgressBar;
	private Survey mSurvey;
	private SurveyWSControl mSurveyWSControl;
	private SurveyQuestion selectedQuestion;
	
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	
	@Override
	protected void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mSurveyWSControl and mSurvey are only assigned in initComponents, so that must have run
		// by the time super.onCreate returns, or this line throws.
		mSurveyWSControl.getSurveyQuestionList(mSessionManager.getAppCode(), mSurvey.getId(), mSessionManager.getLanguage("fr"), "fr");
	}
	
	@Override
	protected int initLayout() {
		return R.layout.activity_survey_report_questions;
	}

	@Override
	protected void initComponents() {
		// The activity is passed as the listener, so every request made through this control
		// reports back to the onConnection* methods below.
		mSurveyWSControl = new SurveyWSControl(this, this);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);
		
		mListQuestion = (ListView) findViewById(R.id.list_question);
		mProgressBar = findViewById(R.id.progressbar);
		
		// The caller must put a Survey under the "survey" extra; a missing extra leaves mSurvey
		// null and the getTitle call below throws.
		mSurvey = (Survey) getIntent().getSerializableExtra("survey");
		
		setNavTitle(mSurvey.getTitle());
		mListQuestion.setOnItemClickListener(this);
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		addIntro();
	}
	
	private void addIntro() {
		// Inflating with the list as parent but attachToRoot false gives the header the list's
		// layout params without adding it to the list yet.
		View v = getLayoutInflater().inflate(R.layout.item_survey_intro, mListQuestion, false);
		
		TextView tvDescription = (TextView) v.findViewById(R.id.tv_descripton);
		tvDescription.setTextColor(mTextColor);
		tvDescription.setText(mSurvey.getDescription());
		
		ImageView imgPhoto = (ImageView) v.findViewById(R.id.img_photo);
		
		// TextUtils.isEmpty covers both null and "", so a survey without a logo collapses the
		// image instead of leaving a blank gap.
		if(TextUtils.isEmpty(mSurvey.getLogo())) {
			imgPhoto.setVisibility(View.GONE);
			
		} else {
			imgPhoto.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mSurvey.getLogo(), imgPhoto);
		}
		
		// The header is added here, before any adapter exists, because the adapter is only set in
		// onConnectionDone; from then on the intro always occupies list position 0.
		mListQuestion.addHeaderView(v);
	}

	@Override
	protected void addListener() {

	}
	
	public void onBack(View v) {
		finish();  
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	
	@Override
	protected void onDestroy() {
		if (mSurveyWSControl != null) {
			// Stops any request still running so its callbacks do not reach views that are being
			// torn down.
			mSurveyWSControl.cancel();
			mSurveyWSControl = null;
		}

		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		// The first question load shows an inline progress bar in place of the list, while the
		// later report requests block the screen with the non-cancelable loading dialog.
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_QUESTION_LIST) {
			mProgressBar.setVisibility(View.VISIBLE);
			mListQuestion.setVisibility(View.GONE);
			
		} else {
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		if(mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		
		// After a failed question load the progress bar is hidden but the list stays GONE, so only
		// the toast with the error remains on screen.
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_QUESTION_LIST) {
			mProgressBar.setVisibility(View.GONE);
		}
		
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		if(mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_QUESTION_LIST) {
			List<SurveyQuestion> questions = SurveyWSControl.parseQuestions(response);
			
			mAdapter = new SurveyReportQuestionsAdapter(this, questions);
			mListQuestion.setAdapter(mAdapter);
			mListQuestion.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			
			
		} else if(flag == WebServiceCommunicator.WebServiceFlag.GET_REPORT_TEXT) {
			// Answers are stored on selectedQuestion, the question tapped most recently, so a
			// later tap on the same question is served from it without a new request.
			List<String> reports = SurveyWSControl.parseReportText(response);
			selectedQuestion.setReports(reports);
			showReportText(reports);
			
		} else if(flag == WebServiceCommunicator.WebServiceFlag.GET_REPORT_DATE) {
			List<Pair<Long, Integer>> reports = SurveyWSControl.parseReportDate(response);
			// Date reports are sorted by timestamp, oldest first. For example, timestamps 200 and
			// 100 end up in the order 100, 200.
			Collections.sort(reports, new Comparator<Pair<Long,Integer>>() {

				@Override
				public int compare(Pair<Long, Integer> lhs, Pair<Long, Integer> rhs) {
					return lhs.first > rhs.first ? 1 : (lhs.first < rhs.first ? -1 : 0);
				}
				
			});
			
			selectedQuestion.setReports(reports);
			showReportDate(reports);
			
		} else if(flag == WebServiceCommunicator.WebServiceFlag.GET_REPORT_ITEM) {
			List<Pair<String, Integer>> reports = SurveyWSControl.parseReportItem(response);
			selectedQuestion.setReports(reports);
			
			// Item reports are sorted by count, highest first. For example, (A,3) and (B,7) are
			// shown as B then A.
			Collections.sort(reports, new Comparator<Pair<String,Integer>>() {

				@Override
				public int compare(Pair<String, Integer> lhs,
						Pair<String, Integer> rhs) {
					return (lhs.second < rhs.second) ? 1 : (lhs.second > rhs.second) ? -1 : 0;
				}
			});
			
			showReportItem(reports);
		} 
	}
	
	private void showReportText(List<String> reports) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// AlertDialog.setItems takes an array, so the list is copied into one of the exact size.
		String[] reportArray = new String[reports.size()];
		reports.toArray(reportArray);

		builder.setItems(reportArray, null);
		// Each of the three report dialogs is display-only. The item listener is null, and the
		// close button gets a translated label and no handler.
		builder.setPositiveButton(mTATranslations.getTranslation("close", "Close").getValue(), null);

		builder.create().show();
	}
	
	private void showReportDate(List<Pair<Long, Integer>> reports) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(new ReportDateAdapter(this, reports), null);
		builder.setPositiveButton(mTATranslations.getTranslation("close", "Close").getValue(), null);

		builder.create().show();
	}
	
	private void showReportItem(List<Pair<String,Integer>> reports) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(new ReportItemAdapter(this, reports), null);
		builder.setPositiveButton(mTATranslations.getTranslation("close", "Close").getValue(), null);

		builder.create().show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap on the intro header maps to no question, so it is ignored.
		if(position < mListQuestion.getHeaderViewsCount()) {
			return;
		}
		// The header count is subtracted to turn a list position into an adapter index. With one
		// header, position 3 becomes question 2.
		selectedQuestion = mAdapter.getItem(position - mListQuestion.getHeaderViewsCount());
		// The type code picks both the request and the dialog: "TX" means text answers, "DT" means
		// date counts, and any other type is treated as item counts. The match ignores case.
		if(selectedQuestion.getType().equalsIgnoreCase("TX")) {
			// A null reports value means nothing has been fetched yet. Otherwise the cached list
			// is cast back to the shape its type stored and shown directly.
			if(selectedQuestion.getReports() == null) {
				mSurveyWSControl.getReportText(mSessionManager.getAppCode(), selectedQuestion.getId());
				
			} else {
				showReportText((List<String>) selectedQuestion.getReports());
			}
			
		} else if(selectedQuestion.getType().equalsIgnoreCase("DT")) {
			if(selectedQuestion.getReports() == null) {
				mSurveyWSControl.getReportDate(mSessionManager.getAppCode(), selectedQuestion.getId());
				
			} else {
				showReportDate((List<Pair<Long, Integer>>) selectedQuestion.getReports());
			}
			
		} else {
			if(selectedQuestion.getReports() == null) {
				mSurveyWSControl.getReportItem(mSessionManager.getAppCode(), selectedQuestion.getId());
				
			} else {
				showReportItem((List<Pair<String, Integer>>) selectedQuestion.getReports());
			}
		}
	}
}
