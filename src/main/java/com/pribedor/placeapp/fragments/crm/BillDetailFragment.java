/*
 * Shows the details of a single CRM bill. newInstance packs the bill and its project into the
 * arguments, and initComponents reads them back. initComponents binds every view from the inflated
 * layout, fills the field labels from TranslationsDataHelper and then calls loadData. loadData
 * copies the bill's values into the views and fills a vertical list with the bill's lines, which
 * are read from ProjectBillLineTableAdapter by the bill's id. All views are found through getView,
 * so this work only runs once onCreateView has returned the layout.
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
import com.pribedor.placeapp.adapters.crm.CRMBillDetailAdapter;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.db.crm.ProjectBillLineTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Project;
import com.pribedor.placeapp.objects.crm.ProjectBill;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;

/**
 * Read-only detail screen: addListener and onClick are declared but contain no statements, so no
 * view here reacts to input.
 */
public class BillDetailFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Restored from the arguments in initComponents, so these hold the right objects even after
     * the system re-creates the fragment with an empty constructor.
     */
    private Project mProject;
    private ProjectBill mProjectBill;
    /**
     * Value views that loadData fills from the bill and project; each is bound in initComponents
     * and is null until then.
     */
    private TextView mTvTitle;
    private TextView mTvReference;
    private TextView mTvLanguage;
    private TextView mTvTitleQuote;
    private TextView mTvContactClient;
    private TextView mTvType;
    private TextView mTvCurrency;
    private TextView mTvStatus;
    private TextView mTvCreatedBy;
    private TextView mTvCreationDate;
    private TextView mTvPayed;
    private TextView mTvMainCondition;
    private TextView mTvPaymentCondition;
    private TextView mTvTotalHT;
    private TextView mTvTotalTTC;
    private TextView mTvComment;
    private TextView mTvDetail;

    /**
     * Label views whose text comes from TranslationsDataHelper keys, set once in initComponents.
     */
    private TextView mTvReferenceHint;
    private TextView mTvLanguageHint;
    private TextView mTvTitleQuoteHint;
    private TextView mTvContactClientHint;
    private TextView mTvTypeHint;
    private TextView mTvCurrencyHint;
    private TextView mTvStatusHint;
    private TextView mTvCreatedByHint;
    private TextView mTvCreationDateHint;
    private TextView mTvPayedHint;
    private TextView mTvMainConditionHint;
    private TextView mTvPaymentConditionHint;
    private TextView mTvTotalHTHint;
    private TextView mTvTotalTTCHint;
    private TextView mTvCommentHint;

    /**
     * Holds the bill lines that loadData fetches; a new adapter is built on each loadData call.
     */
    private CRMBillDetailAdapter mQuoteDetailAdapter;

    private RecyclerView mRcDetail;

    /**
     * Uses the device's default locale; day 5 of month 3 prints as 05/03/ followed by the
     * four-digit year.
     */
    private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");


    /**
     * Both values are stored on the fields and in the arguments, from which initComponents takes
     * them back when the system re-creates the fragment. Neither may be null, because
     * initComponents and loadData read them without checks.
     */
    public static BillDetailFragment newInstance(ProjectBill projectQuote, Project project) {
        BillDetailFragment fragment = new BillDetailFragment();
        fragment.mProjectBill = projectQuote;
        fragment.mProject = project;
        Bundle args = new Bundle();
        args.putSerializable("bill", projectQuote);
        args.putSerializable("project", project);
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    @SuppressLint("NewApi")
    protected void initComponents() {
        // The arguments override the fields newInstance set, so this path and the re-creation path
        // both end with the same objects.
        mProjectBill = (ProjectBill) getArguments().getSerializable("bill");
        mProject = (Project) getArguments().getSerializable("project");

        ((CRMMainActivity) getActivity()).setNavTitle(TranslationsDataHelper.getInstance(getActivity())
                .getTranslation("crm_bills", "Bills").getValue());


        // getView must already return the inflated layout; every lookup below would fail if
        // initComponents ran before onCreateView.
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
        mTvPayed = (TextView) getView().findViewById(R.id.tv_payed);
        mTvMainCondition = (TextView) getView().findViewById(R.id.tv_main_condition);
        mTvPaymentCondition = (TextView) getView().findViewById(R.id.tv_payment_condition);
        mTvTotalHT = (TextView) getView().findViewById(R.id.tv_total_ht);
        mTvTotalTTC = (TextView) getView().findViewById(R.id.tv_total_ttc);
        mTvComment = (TextView) getView().findViewById(R.id.tv_comment);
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
        mTvPayedHint = (TextView) getView().findViewById(R.id.tv_payed_hint);
        mTvMainConditionHint = (TextView) getView().findViewById(R.id.tv_main_condition_hint);
        mTvPaymentConditionHint = (TextView) getView().findViewById(R.id.tv_payment_condition_hint);
        mTvTotalHTHint = (TextView) getView().findViewById(R.id.tv_total_ht_hint);
        mTvTotalTTCHint = (TextView) getView().findViewById(R.id.tv_total_ttc_hint);
        mTvCommentHint = (TextView) getView().findViewById(R.id.tv_comment_hint);

        // The header joins the two values with a dash, for example a project "Roof" of company
        // "Acme" shows "Roof - Acme".
        mTvTitle.setText(mProject.getName() + " - " + mProject.getCompanyName());
        // Each label passes a key and a default text to getTranslation and shows the resulting
        // value.
        mTvReferenceHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_ref", "Reference").getValue());
        mTvTitleQuoteHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("title_form", "Title").getValue());
        mTvLanguageHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_langue", "Language").getValue());
        mTvContactClientHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_contact", "Contact client").getValue());
        mTvTypeHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_type", "Type").getValue());
        mTvCurrencyHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("currency", "Currency").getValue());
        mTvStatusHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("statut", "Status").getValue());
        mTvTotalTTCHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("ttc_total", "Total TTC").getValue());
        mTvCreatedByHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("created_by", "Created by").getValue());
        mTvCreationDateHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("creation_date", "Creation date").getValue());
        mTvPayedHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("payed_date", "Payed").getValue());
        mTvMainConditionHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("main_condition", "Main condition").getValue());
        mTvTotalHTHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("ht_price", "Total HT").getValue());
        mTvPaymentConditionHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("payment_condition", "Payment condition").getValue());
        // The comment label uses the key "Client_bon" with a French default text, unlike the
        // English defaults above.
        mTvCommentHint.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("Client_bon", "Bon de commande").getValue());

        // The default text here is whatever the layout already put in the header view, so the
        // layout decides the fallback.
        mTvDetail.setText(TranslationsDataHelper.getInstance(getActivity()).getTranslation("crm_detail", mTvDetail.getText().toString()).getValue());

        // loadData writes into the value views, so it has to run after all of them are bound
        // above.
        loadData();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    private void loadData() {
        // Copies the bill's plain values into the views; the fragment keeps no edited state, so
        // calling this again just repeats the same text.
        mTvReference.setText(mProjectBill.getReference());
        mTvTitleQuote.setText(mProject.getName());
        mTvLanguage.setText(mProjectBill.getLanguageName());
        mTvContactClient.setText(mProjectBill.getContactName());
        mTvType.setText(mProjectBill.getCategoryName());
        mTvCurrency.setText(mProjectBill.getMoneyUnit());

        // The status row is only shown for status 4
        if (mProjectBill.getStatus() == 4) {
            // The key is built from the status number, so status 4 looks up "facture_statut4" with
            // "4" as its default text.
            mTvStatus.setText(TranslationsDataHelper.getInstance(getActivity())
                    .getTranslation("facture_statut" + mProjectBill.getStatus(), String.valueOf(mProjectBill
                            .getStatus())).getValue());
        } else {
            // Hides the whole status container found by id, not just the value view, so its label
            // is hidden too.
            getView().findViewById(R.id.view_status).setVisibility(View.GONE);
        }

        mTvCreatedBy.setText(mProjectBill.getCreatorName());
        // Both dates go through the shared dd/MM/yyyy formatter; SimpleDateFormat.format needs a
        // non-null Date for each.
        mTvCreationDate.setText(mDateFormater.format(mProjectBill.getSendDate()));
        mTvPayed.setText(mDateFormater.format(mProjectBill.getPayDate()));

        mTvMainCondition.setText(mProjectBill.getCondition());
        mTvPaymentCondition.setText(mProjectBill.getPayCondition());
        mTvTotalHT.setText(mProjectBill.getTotalHT());
        mTvTotalTTC.setText(mProjectBill.getTotalTTC());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        // This manager is the one attached to the list; auto-measure lets the RecyclerView size
        // itself to its content.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager1.setAutoMeasureEnabled(true);
        mRcDetail.setLayoutManager(linearLayoutManager1);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions;
        // nested scrolling is turned off so the list does not take part in nested scroll events
        // with a parent.
        mRcDetail.setHasFixedSize(true);
        mRcDetail.setNestedScrollingEnabled(false);
        // The bill lines are read here on the calling thread, by the bill's id, and passed
        // straight to the adapter.
        mQuoteDetailAdapter = new CRMBillDetailAdapter(getActivity(), ProjectBillLineTableAdapter.getInstance(IApplication.getInstance()).getProjectBillLineByQuoteId(mProjectBill.getId()));
        mRcDetail.setAdapter(mQuoteDetailAdapter);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views inside it are looked up later through getView in
        // initComponents.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_crm_bill_detail, container, false);


        return v;
    }


    @Override
    protected void addListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
