/*
 * Lists the forms available to fill in. It first shows the rows already in the local form table,
 * then refreshes them from the web service when a network is available and an articleid config
 * exists. On the service response, every local form whose version differs from the server copy has
 * its stored questions cleared, along with the item rows of its RB, CB and DL questions. The
 * server forms are then written to the table and listed. Tapping a form routes on its type. QF and
 * BF forms need the camera permission and then open the scanner in mode 1 or 2, and the scan
 * result feeds FormQuestionsActivity. RF forms open the RFID reader and wait for a broadcast, PP
 * forms open the PP question screen, and any other type opens the question screen directly. When
 * the table holds exactly one form, that form is opened automatically, once per load.
 */
package com.pribedor.placeapp.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.FormPPQuestionsActivity;
import com.pribedor.placeapp.activities.FormQuestionsActivity;
import com.pribedor.placeapp.activities.RFIDReaderActivity;
import com.pribedor.placeapp.activities.ScannerActivity;
import com.pribedor.placeapp.adapters.NewFormAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.FormQuestionItemsTableAdapter;
import com.pribedor.placeapp.controls.db.FormQuestionsTableAdapter;
import com.pribedor.placeapp.controls.db.FormsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetFormWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.List;

public class FormNewFormFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener
{
	private ListView mListView;
	private View mLayoutProgressBar;
	private TextView mTvNodata;

	/**
	 * Forms currently bound to the list. onItemClick indexes this by list position.
	 */
	private List<Form> mForms;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTATranslations;

	private FormsTableAdapter mTableAdapter;

	private SessionManager mSessionManager;

	/**
	 * A non-null value marks a request as started and not yet answered. setAdapter reads this to
	 * show the progress bar instead of the empty text.
	 */
	private GetFormWSControl mWSGetForms;

	/**
	 * Form awaiting a scan, an RFID result or a permission reply. The scan, permission and
	 * broadcast callbacks all read it.
	 */
	private Form mForm;
	/**
	 * Guards the single-form auto-open, so that the local load and the later server response do
	 * not both open the same form. loadData resets it.
	 */
	private boolean isStartedActivity;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		return view;
	}

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so the receiver stays active while
		// this fragment is on a back stack.
		getActivity().registerReceiver(intentResultBroadcastReceiver, new IntentFilter("com.sollatra.cemacsf.RFID.Result"));
	}

	private BroadcastReceiver intentResultBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result is applied only when the form waiting is an RF form, so a stray RFID
			// broadcast is ignored after a QF, BF or PP tap.
			if(intent.hasExtra("result") && mForm != null && "RF".equals(mForm.getType())){
				mForm.setScanResult(intent.getStringExtra("result"));

				// an RF form reopened here would read the tag again: open its questions
				getActivity().startActivity(new Intent(getActivity(), FormQuestionsActivity.class).putExtra("form", mForm));
			}
		}
	};

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading here rather than on resume means the list refreshes once per activity creation,
		// not on every return to the screen.
		loadData();
	}

	protected void initComponents()
	{
		mListView = (ListView)getView().findViewById(R.id.list);
		((View)mListView.getParent()).setBackgroundColor(Color.WHITE);
		mListView.setDividerHeight(0);
		// A padding of 6 dp converted to pixels for this device, added above and below the list.
		int padding = (int)Utils.convertDpToPixel(6, getActivity());
		mListView.setPadding(0, padding, 0, padding);

		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);

		mTvNodata = (TextView)getView().findViewById(R.id.tv_nodata);

		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());

		mTableAdapter = new FormsTableAdapter(getActivity());

		mSessionManager = new SessionManager(getActivity());

		mTATranslations = TranslationsDataHelper.getInstance(getActivity());

		mTvNodata.setText(mTATranslations.getTranslation("no_form", "No data available").getValue());
	}

	protected void addListener()
	{
		mListView.setOnItemClickListener(this);
	}

	public void loadData()
	{
 		isStartedActivity = false;
		// The local table is shown right away, before any server reply.
		mForms = mTableAdapter.getAll();

		if(Utils.isNetworkConnected(getActivity())) {
			mWSGetForms = new GetFormWSControl(getActivity(), this);

			// The form list is requested only when an articleid config exists, although
			// mWSGetForms is set whenever a network is present.
			String articleId = mTAConfigs.getConfig("articleid");
			if (articleId != null)
				mWSGetForms.getFormList(mSessionManager.getAppCode(), mSessionManager.getLanguage("fr"));
		}
		setAdapter(mForms);
	}

	private void setAdapter(List<Form> forms)
	{
		// With no forms, the screen shows the spinner while a request is pending. Otherwise it
		// shows the no-data text only if the list is empty too, so a list that is already shown
		// stays visible.
		if(forms.size() == 0)
		{
			if(mWSGetForms != null) {
				mLayoutProgressBar.setVisibility(View.VISIBLE);
			}else if(mListView.getAdapter() ==  null || mListView.getAdapter().getCount() == 0) {
				mTvNodata.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			mTvNodata.setVisibility(View.GONE);
			mForms = forms;
			mListView.setAdapter(new NewFormAdapter(getActivity() , mForms));

			if(mForms.size() == 1) {
				// The table is queried again, so auto-open fires only when both the bound list and
				// the stored table hold exactly one form. It then simulates a tap on position 0.
				if (new FormsTableAdapter(getActivity()).getAll().size() == 1 && !isStartedActivity) {
					isStartedActivity = true;
					onItemClick(mListView, null, 0, 0);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Form form = mForms.get(position);//recuperer les données selon la position dans la liste

		openForm(form);
	}

	private void openForm(Form form){
		// QF and BF follow the same steps and differ only in the scanner mode that onScan picks
		// from the type.
		if(form.getType().equals("QF"))
		{
			mForm = form;
			if (ContextCompat.checkSelfPermission(getActivity(),
					android.Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED) {

				onScan(mForm.getType());

			} else {

				// Request code 10 is matched in onRequestPermissionsResult, which starts the scan
				// when the permission is granted.
				ActivityCompat.requestPermissions(getActivity(),
						new String[]{android.Manifest.permission.CAMERA},
						10);
			}
		} else if(form.getType().equals("BF")) {
			mForm = form;
			if (ContextCompat.checkSelfPermission(getActivity(),
					android.Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED) {

				onScan(mForm.getType());

			} else {

				ActivityCompat.requestPermissions(getActivity(),
						new String[]{android.Manifest.permission.CAMERA},
						10);
			}
		} else if(form.getType().equals("RF")) {//si le type du formulaire= RFID
			mForm = form;
			Intent intent = new Intent(getActivity(), RFIDReaderActivity.class);
			// The is_return extra is set for the reader. The tag value comes back through the
			// com.sollatra.cemacsf.RFID.Result broadcast rather than as an activity result.
			intent.putExtra("is_return", true);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(form.getType().equals("PP"))
		{
			Intent intent = new Intent(getActivity(), FormPPQuestionsActivity.class);//on met le formulaire dans l'intent pour FormPPQuestionsActivity
			intent.putExtra("form", form);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else
		{
			Intent intent = new Intent(getActivity(), FormQuestionsActivity.class);
			intent.putExtra("form", form);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * QF maps to scanner mode 1 and BF to mode 2. Any other type launches the scanner without a
	 * mode extra.
	 */
	private void onScan(String type){
		Intent intent = new Intent(getActivity(), ScannerActivity.class);//code scanner
		if(type.equals("QF"))
		{
			intent.putExtra("mode", 1);
		} else if(type.equals("BF"))
		{
			intent.putExtra("mode", 2);
		}
		// Request code 1001 is the one onActivityResult checks before it reads the scan.
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 10:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					onScan(mForm.getType());
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == Activity.RESULT_OK)
		{
			switch(requestCode)
			{
				case 1001:
				{
					// The scanner returns its text in the data extra. It is stored on mForm, which
					// then opens FormQuestionsActivity.
					String result = data.getStringExtra("data");
					mForm.setScanResult(result);

					Intent intent = new Intent(getActivity(), FormQuestionsActivity.class);
					intent.putExtra("form", mForm);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				break;
			}
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag)
	{

	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error)
	{
		// On failure, the no-data text is shown even if local forms are already listed.
		mLayoutProgressBar.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response)
	{
		mLayoutProgressBar.setVisibility(View.GONE);

		if(flag == WebServiceCommunicator.WebServiceFlag.GET_FORM_LIST)
		{
			List<Form> svForms = mWSGetForms.parseForms(response);
			List<Form> localForms = mTableAdapter.getAll();

			if(localForms != null) {
				for (int i = 0; i < localForms.size(); i++) {
					Form localForm = localForms.get(i);

					for (int j = 0; j < svForms.size(); j++) {
						Form svForm = svForms.get(j);

						// Forms are matched by id. A version mismatch invalidates the cached
						// questions, so they are cleared for the updated form.
						if (localForm.getId() == svForm.getId()) {
							if(localForm.getFormVersion() != svForm.getFormVersion())
							{
								FormQuestionsTableAdapter questionsTableAdapter = new FormQuestionsTableAdapter(getActivity());
								// The questions are read before they are cleared, because their
								// ids and types are needed to find the dependent item rows.
								ArrayList<FormQuestion> listQuestion = questionsTableAdapter.getQuestions(svForm.getId());

								questionsTableAdapter.clearQuestionByFormId(svForm.getId());

								if(listQuestion != null && listQuestion.size() > 0)
								{
									for (int k = 0; k < listQuestion.size(); k++) {
										FormQuestion formQuestionItem = listQuestion.get(k);

										// Only RB, CB and DL questions have item rows, so only
										// those are cleared from the item table.
										if(formQuestionItem.getType().equals("RB") || formQuestionItem.getType().equals("CB") || formQuestionItem.getType().equals("DL"))
										{
											FormQuestionItemsTableAdapter questionItemsTableAdapter = new FormQuestionItemsTableAdapter(getActivity());
											questionItemsTableAdapter.clearQuestionItemByQuestionId(formQuestionItem.getId());
										}
									}
								}
							}
							break;
						}
					}
				}
			}

			if(svForms != null) {
				for (int i = 0; i < svForms.size(); i++) {
					// Every server form is added, whether or not it matched a local one. How
					// duplicates are handled is left to the table adapter.
					mTableAdapter.add(svForms.get(i));
				}
			}

			// Cleared before setAdapter so that an empty server list shows the no-data text rather
			// than the progress bar.
			mWSGetForms = null;
			setAdapter(svForms);
		}
	}

	public void onDestroyView()
	{
		// Cancelling a pending request keeps its callbacks from touching views that are being
		// destroyed.
		if(mWSGetForms != null) {
			mWSGetForms.cancel();
		}
		mWSGetForms = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// This matches the registration in onCreate, so the receiver is not leaked after the
		// fragment is gone.
		getActivity().unregisterReceiver(intentResultBroadcastReceiver);
		super.onDestroy();
	}
}
