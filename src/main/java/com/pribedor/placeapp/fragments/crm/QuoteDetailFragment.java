/*
 * Shows one quote for a project: a "name - company" header, translated field labels, the quote's
 * values and a vertical list of its lines. initComponents reads the quote and project back from
 * the arguments, binds every view, sets the labels and then calls loadData. loadData fills in the
 * values, hides the status row unless the status is 4, and attaches a CRMQuoteDetailAdapter built
 * from the lines queried by quote id. No listeners are registered, and onClick handles no ids.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.adapters.crm.CRMQuoteDetailAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.crm.ProjectQuoteLineTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.ProjectQuote;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;

/**
 * Read-only view of one quote and its lines. newInstance must be used, because mProject and
 * mProjectQuote are put only there in the arguments, from which initComponents reads them.
 */
public class QuoteDetailFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Supplies the header text and the displayed title.
	 */
	private Project mProject;
	/**
	 * Supplies every other displayed value and the id used to query the quote lines.
	 */
	private ProjectQuote mProjectQuote;
	
	private TextView mTvTitle;
	private TextView mTvReference;
	private TextView mTvTitleQuote;
	private TextView mTvLanguage;
	private TextView mTvContactClient;
	private TextView mTvType;
	private TextView mTvCurrency;
	private TextView mTvStatus;
	private TextView mTvCreatedBy;
	private TextView mTvCreationDate;
	private TextView mTvValidationDate;
	private TextView mTvMainCondition;
	private TextView mTvPaymentCondition;
	private TextView mTvTotalHT;
	private TextView mTvTotalTTC;
	private TextView mTvDetail;
	
	/**
	 * Vertical list of the quote's lines.
	 */
	private RecyclerView mRcDetail;
	
	/**
	 * The *Hint views hold the translated labels shown beside the matching value views.
	 */
	private TextView mTvReferenceHint;
	private TextView mTvTitleQuoteHint;
	private TextView mTvLanguageHint;
	private TextView mTvContactClientHint;
	private TextView mTvTypeHint;
	private TextView mTvCurrencyHint;
	private TextView mTvStatusHint;
	private TextView mTvCreatedByHint;
	private TextView mTvCreationDateHint;
	private TextView mTvValidationDateHint;
	private TextView mTvMainConditionHint;
	private TextView mTvPaymentConditionHint;
	private TextView mTvTotalHTHint;
	private TextView mTvTotalTTCHint;
	
	private CRMQuoteDetailAdapter mQuoteDetailAdapter;
	
	/**
	 * Gives day and month as two digits each, then the four-digit year; used only from loadData on
	 * the UI thread.
	 */
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * The objects are stored in fields and in the arguments, so they are restored if the system
	 * re-creates the fragment.
	 */
	public static QuoteDetailFragment newInstance(ProjectQuote projectQuote, Project project) {
		QuoteDetailFragment fragment = new QuoteDetailFragment();
		fragment.mProjectQuote = projectQuote;
		fragment.mProject = project;
		Bundle args = new Bundle();
		// putSerializable takes Serializable, so ProjectQuote and Project must implement it to
		// compile here.
		args.putSerializable("quote", projectQuote);
		args.putSerializable("project", project);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		// Replaces the fields set in newInstance with the argument copies; after the system
		// re-creates the fragment, only those copies exist.
		mProjectQuote = (ProjectQuote) getArguments().getSerializable("quote");
		mProject = (Project) getArguments().getSerializable("project");
		((CRMMainActivity)getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_bills", "Quote").getValue());
		
		mRcDetail = (RecyclerView) getView().findViewById(R.id.listDetail);
		
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
		mTvReference = (TextView) getView().findViewById(R.id.tv_reference);
		mTvTitleQuote = (TextView) getView().findViewById(R.id.tv_title_quote);
		mTvLanguage = (TextView) getView().findViewById(R.id.tv_language);
		mTvContactClient = (TextView) getView().findViewById(R.id.tv_contact);
		mTvType = (TextView) getView().findViewById(R.id.tv_type);
		mTvCurrency = (TextView) getView().findViewById(R.id.tv_currency);
		mTvStatus = (TextView) getView().findViewById(R.id.tv_status);
		mTvCreatedBy = (TextView) getView().findViewById(R.id.tv_create_by);
		mTvCreationDate = (TextView) getView().findViewById(R.id.tv_creation_date);
		mTvValidationDate = (TextView) getView().findViewById(R.id.tv_validation);
		mTvMainCondition = (TextView) getView().findViewById(R.id.tv_main_condition);
		mTvPaymentCondition = (TextView) getView().findViewById(R.id.tv_payment_condition);
		mTvTotalHT = (TextView) getView().findViewById(R.id.tv_total_ht);
		mTvTotalTTC = (TextView) getView().findViewById(R.id.tv_total_ttc);
		mTvDetail = (TextView) getView().findViewById(R.id.tv_detail_header);
		
		mTvReferenceHint = (TextView) getView().findViewById(R.id.tv_reference_hint);
		mTvTitleQuoteHint = (TextView) getView().findViewById(R.id.tv_title_hint);
		mTvLanguageHint = (TextView) getView().findViewById(R.id.tv_language_hint);
		mTvContactClientHint = (TextView) getView().findViewById(R.id.tv_contact_hint);
		mTvTypeHint = (TextView) getView().findViewById(R.id.tv_type_hint);
		mTvCurrencyHint = (TextView) getView().findViewById(R.id.tv_currency_hint);
		mTvStatusHint = (TextView) getView().findViewById(R.id.tv_status_hint);
		mTvCreatedByHint = (TextView) getView().findViewById(R.id.tv_create_by_hint);
		mTvCreationDateHint = (TextView) getView().findViewById(R.id.tv_creation_date_hint);
		mTvValidationDateHint = (TextView) getView().findViewById(R.id.tv_validation_hint);
		mTvMainConditionHint = (TextView) getView().findViewById(R.id.tv_main_condition_hint);
		mTvPaymentConditionHint = (TextView) getView().findViewById(R.id.tv_payment_condition_hint);
		mTvTotalHTHint = (TextView) getView().findViewById(R.id.tv_total_ht_hint);
		mTvTotalTTCHint = (TextView) getView().findViewById(R.id.tv_total_ttc_hint);
		
		// The header joins the project name and company name with " - ".
		mTvTitle.setText(mProject.getName() + " - " + mProject.getCompanyName());
		
		// Each label is looked up by translation key, with a default string passed alongside the
		// key.
		mTvReferenceHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_ref", "Reference").getValue());
		mTvTitleQuoteHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("title_form", "Title").getValue());
		mTvLanguageHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_langue", "Language").getValue());
		mTvContactClientHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_contact", "Contact client").getValue());
		mTvTypeHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_type", "Type").getValue());
		mTvCurrencyHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("currency", "Currency").getValue());
		mTvStatusHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("statut", "Status").getValue());
		mTvTotalTTCHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("ttc_total", "Total TTC").getValue());
		mTvCreatedByHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("created_by", "Created by").getValue());
		mTvTypeHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_contact", "Client contact").getValue());
		mTvCreationDateHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("creation_date", "Creation date").getValue());
		mTvValidationDateHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("validation_date", "Validation date").getValue());
		mTvMainConditionHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("main_condition", "Main condition").getValue());
		mTvTotalHTHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("ht_price", "Total HT").getValue());
		mTvPaymentConditionHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("payment_condition", "Payment condition").getValue());
		// Passes the text already set in the layout as the second argument instead of a literal.
		mTvDetail.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_detail", mTvDetail.getText().toString()).getValue());
		
		// Runs last because it writes into the views bound above.
		loadData();
	}
	
	
	/**
	 * Only delegates; the values are loaded in initComponents and not refreshed here.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void loadData() {
		mTvReference.setText(mProjectQuote.getReference());
		mTvTitleQuote.setText(mProject.getName());
		mTvLanguage.setText(mProjectQuote.getLanguageName());
		mTvContactClient.setText(mProjectQuote.getContactName());
		mTvType.setText(mProjectQuote.getCategoryName());
		mTvCurrency.setText(mProjectQuote.getMoneyUnit());
		
		// Status row is only shown for quotes with status 4
		if (mProjectQuote.getStatus() == 4) {
			// The key is "devis_statut" plus the quote status, so it is always "devis_statut4" on
			// this branch.
			mTvStatus.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("devis_statut" + mProjectQuote.getStatus(), String.valueOf(mProject.getStatus())).getValue());
		} else {
			// Hides the whole status row container, not just the value text.
			getView().findViewById(R.id.view_status).setVisibility(View.GONE);
		}
		
		mTvCreatedBy.setText(mProjectQuote.getCreatorName());
		// The creation date shows the quote's send date and the validation date its validate date,
		// both in the dd/MM/yyyy pattern.
		mTvCreationDate.setText(mDateFormater.format(mProjectQuote.getSendDate()));
		mTvValidationDate.setText(mDateFormater.format(mProjectQuote.getValidateDate()));
		mTvMainCondition.setText(mProjectQuote.getCondition());
		mTvPaymentCondition.setText(mProjectQuote.getPayCondition());
		mTvTotalHT.setText(mProjectQuote.getTotalHT());
		mTvTotalTTC.setText(mProjectQuote.getTotalTTC());
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		linearLayoutManager.setAutoMeasureEnabled(true);
		
		// Auto-measure lets the list measure itself when its height wraps its content.
		LinearLayoutManager detailLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		detailLayoutManager.setAutoMeasureEnabled(true);
		mRcDetail.setLayoutManager(detailLayoutManager);
		
		// The quote lines are queried on the UI thread, by the id of the current quote.
		mQuoteDetailAdapter = new CRMQuoteDetailAdapter(
				getActivity(), 
				ProjectQuoteLineTableAdapter.getInstance(IApplication.getInstance()).getProjectQuoteLineByQuoteId(mProjectQuote.getId()));
		
		mRcDetail.setAdapter(mQuoteDetailAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.fragment_crm_quote_detail, container, false);
	
		return v;
	}
	
	/**
	 * Registers nothing, so this fragment attaches no listener that would reach onClick.
	 */
	@Override
	protected void addListener() {
		
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
		}
	}
}
