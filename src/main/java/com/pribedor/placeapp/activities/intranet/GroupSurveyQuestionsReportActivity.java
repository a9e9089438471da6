/*
 * Builds a survey results screen by fetching the question list and then the answer tallies for
 * each question, one request at a time. The question-list response resets loadingQuestion to -1
 * and starts loadNextQuestion. Each item response is stored under the current question's id and
 * triggers the next request. Once the index passes the end, onLoadDone inflates one view per
 * question with its tallies. The index identifies which question a response belongs to, so only
 * one item request may be in flight at a time.
 */
package com.pribedor.placeapp.activities.intranet;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.GroupSurveyReportItemAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupSurveyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupSurveyQuestionsReportActivity extends BaseActivity implements WebServiceCommunicatorListener {

	private IntranetGroupSurveyWSControl mWsControl;
	private Form mForm;
	private LinearLayout mLayoutQuestion;
	private ArrayList<FormQuestion> mSurveyQuestions;
	/**
	 * Answer tallies keyed by question id, filled in question order as the responses arrive.
	 */
	private Map<String, List<Pair<String, Integer>>> mReportItems;
	/**
	 * Index of the question whose item request is pending, and -1 before the first one.
	 */
	private int loadingQuestion;
	private LoadingDialog mLoadingDialog;
	private View mProgressBar;

	@Override
	protected int initLayout() {
		return R.layout.activity_intranet_group_survey_report_questions;
	}

	@Override
	protected void initComponents() {
		mWsControl = new IntranetGroupSurveyWSControl(this, this);
		mForm = (Form) getIntent().getSerializableExtra("survey");
		setNavTitle(mForm.getTitle());
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mReportItems = new LinkedHashMap<>();
		mLoadingDialog = new LoadingDialog(this);
		mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
		mProgressBar = findViewById(R.id.progressbar);
		// Uses the form's own group id, falling back to the static GROUP's id when it is empty.
		String groupId = TextUtils.isEmpty(mForm.getGroupID()) ? GroupDashboardActivity.GROUP.getId() : mForm.getGroupID();
		mWsControl.getSurveyQuestions(mSessionManager.getAppCode(), groupId, mForm.getId());
	}

	@Override
	protected void addListener() {

	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION || flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM)
			mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		// An error stops the chain: no further questions are requested and no question views are
		// added.
		if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION || flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM)
			mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION) {
			mLoadingDialog.dismiss();
			mSurveyQuestions = mWsControl.parseSurveyQuestions(response);
			// With three questions, the index goes -1, then 0, 1 and 2 for the requests, then 3,
			// which calls onLoadDone. An empty list goes straight to onLoadDone.
			loadingQuestion = -1;
			loadNextQuestion();
		} else if (flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_SURVEY_QUESTION_ITEM) {
			ArrayList<Pair<String, Integer>> items = IntranetGroupSurveyWSControl.parseSurveyQuestionReport(response);
			// Assigns the response to the question at loadingQuestion, which is correct only
			// because requests are made strictly one after another.
			mReportItems.put(mSurveyQuestions.get(loadingQuestion).getId(), items);
			loadNextQuestion();
		}
	}

	private void loadNextQuestion() {
		loadingQuestion++;
		if (loadingQuestion < mSurveyQuestions.size()) {
			String groupId = TextUtils.isEmpty(mForm.getGroupID()) ? GroupDashboardActivity.GROUP.getId() : mForm.getGroupID();
			mWsControl.getSurveyQuestionItem(mSessionManager.getAppCode(), groupId, mSurveyQuestions.get(loadingQuestion).getId());
		} else {
			onLoadDone();
		}
	}

	private void onLoadDone() {
		mProgressBar.setVisibility(View.GONE);
		for (FormQuestion question : mSurveyQuestions) {
			mLayoutQuestion.addView(getQuestionView(mLayoutQuestion, question));
		}
	}

	private View getQuestionView(ViewGroup parent, FormQuestion question) {
		View v = getLayoutInflater().inflate(R.layout.item_survey_report, parent, false);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		ListView listView = (ListView) v.findViewById(R.id.list_answer);
		// Passes the stored tally list of string and integer pairs for this question to the
		// adapter.
		listView.setAdapter(new GroupSurveyReportItemAdapter(this, mReportItems.get(question.getId())));
		return v;
	}
}
