/*
 * Drives the CRM start screen. On creation it either asks the server to verify the stored CRM user
 * (VerifyTask) or fetches the CRM template configs directly (GetTemplateTask), and both tasks
 * report back through the ApiListener callbacks. A verify result leads to logout, a template
 * refetch or loadData, and a template fetch saves the configs and version and then runs loadData.
 * loadData gates the access button on a six-hour freshness window and shows the settings menu only
 * when no local records are waiting to be submitted. Logout wipes the CRM tables and preferences
 * and swaps in LoginFragment.
 */
package com.pribedor.placeapp.fragments.crm;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.activities.crm.CRMMainActivity;
import com.pribedor.placeapp.activities.inventory.ManagerErrorActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormStructTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormTableAdapter;
import com.pribedor.placeapp.controls.db.crm.CompanyCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.crm.CompanyOriginTableAdapter;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectBillLineTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectBillTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectHistoricTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectQuoteLineTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectQuoteTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTeamTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTypeTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskNextStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTeamTableAdapter;
import com.pribedor.placeapp.controls.db.crm.UserCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.inventory.StoreTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.GetTemplateTask;
import com.pribedor.placeapp.controls.ws.crm.VerifyTask;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.dialogs.crm.UpdateDataDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.crm.Task;
import com.pribedor.placeapp.utils.CRMConfigsHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ApiListener {

	private LoadingDialog mDialog;
	private Button mBtnUpdate;
	private Button mBtnAccess;
	
	/**
	 * Set only through newInstance. When true, the verify step is skipped and the template is
	 * fetched instead, which is the path taken right after a login.
	 */
	private boolean doNotVerify;
	
	private TranslationsDataHelper mTATranslations;
	
	public static HomeFragment newInstance(boolean doNotVerify){
		HomeFragment fragment = new HomeFragment();
		fragment.doNotVerify = doNotVerify;
		return fragment;
	}
	
	@Override
	@SuppressLint("NewApi") 
	protected void initComponents() {
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		
		mBtnUpdate = (Button) getView().findViewById(R.id.btn_update);
		mBtnAccess = (Button) getView().findViewById(R.id.btn_access);
		
		// The layout's own button text is passed as the fallback for when no translation exists
		// for the key.
		mBtnUpdate.setText(mTATranslations.getTranslation("update_content", mBtnUpdate.getText().toString()).getValue());
		mBtnAccess.setText(mTATranslations.getTranslation("access_content", mBtnAccess.getText().toString()).getValue());
		
		mDialog = new LoadingDialog(getActivity());
		// Not cancelable, so it stays up while a task runs until a connection callback dismisses
		// it.
		mDialog.setCancelable(false);
		
		// The verify path checks the stored CRM user id with the server. The other path disables
		// access until GetTemplateTask succeeds and re-enables it.
		if(!doNotVerify){
			VerifyTask task = new VerifyTask(getActivity(), this, SharedPreferenceHelper.getInstance(getActivity()).getCRMUserId());
			task.execute();
		}else{
			mBtnAccess.setEnabled(false);
			GetTemplateTask task = new GetTemplateTask(getActivity(), this);
			task.execute();
		}
	}
	
	/**
	 * Runs only after a task finishes. Data is stale once the last update time is six or more
	 * hours old. Stale or never-loaded data disables the access button, but only the
	 * stale-but-previously-loaded case opens the update dialog automatically.
	 */
	private void loadData(){
		Calendar cal = Calendar.getInstance();
		// Example: at 17:00 the cutoff is 11:00, so a last update at 10:00 is stale and one at
		// 12:00 is fresh.
		cal.add(Calendar.HOUR, -6);
		long lastUpdateTime = SharedPreferenceHelper.getInstance(getActivity()).getCRMLastUpdateTime();
		// Zero means no update has completed since the value was last reset, and logout resets it
		// to zero.
		if(lastUpdateTime == 0 || cal.getTimeInMillis() >= lastUpdateTime){
			mBtnAccess.setEnabled(false);
			// With a zero time or no network, the access button stays disabled and no dialog
			// opens, so the update button is the only way to load data.
			if(lastUpdateTime!=0 && cal.getTimeInMillis() >= lastUpdateTime && Utils.isNetworkConnected(getActivity())){
				UpdateDataDialog dialog = new UpdateDataDialog(getActivity(), new UpdateDataDialog.CRMUpdateDataCallback() {
					
					@Override
					public void onError(Exception ex) {
						((BaseFragmentActivity) getActivity()).showNetworkError();
					}
					
					@Override
					public void onCompleted(long updateDate) {
						// Storing the new time first keeps the next loadData inside the six-hour
						// window, so the dialog is not reopened.
						SharedPreferenceHelper.getInstance(getActivity()).setCRMLastUpdateTime(updateDate);
						mBtnAccess.setEnabled(true);
						startActivity(new Intent(getActivity(), CRMMainActivity.class));
					}
				});
				dialog.show();
			}
		}
		// Any contact, company, project or task waiting to be submitted, or any audit form with
		// status 1, keeps the settings button hidden. This means logout is not offered while
		// unsent local changes exist.
		if(ContactTableAdapter.getInstance(IApplication.getInstance()).getContactToSubmit().size() > 0
				|| CompanyTableAdapter.getInstance(IApplication.getInstance()).getCompanyToSubmit().size() > 0
				|| ProjectTableAdapter.getInstance(IApplication.getInstance()).getProjectToSubmit().size() > 0
				|| TaskTableAdapter.getInstance(IApplication.getInstance()).getTasksToSubmit().size() > 0
				|| AuditFormTableAdapter.getInstance(IApplication.getInstance()).getByStatus(1).size() > 0){
			
		}else{
			((BaseFragmentActivity) getActivity()).showNavBtnRight(null, R.drawable.ic_setting_nav_menu, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopupMenu popupMenu = new PopupMenu(getActivity(), v);
					popupMenu.getMenuInflater().inflate(R.menu.popup_crm, popupMenu.getMenu());
					MenuItem logoutMenuItem = popupMenu.getMenu().findItem(R.id.menu_logout);
					logoutMenuItem.setTitle(TranslationsDataHelper.getInstance(getActivity()).getTranslation("disconnect", "D\u00e9connexion").getValue());
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.menu_logout:
								// Logout only proceeds when StoreTableAdapter reports no updated
								// stores; otherwise choosing the item does nothing.
								if(StoreTableAdapter.getInstance(IApplication.getInstance()).getUpdatedStores().size() == 0){
									new AlertDialog.Builder(getActivity())
									.setMessage(TranslationsDataHelper.getInstance(getActivity()).getTranslation("disconnect", "D\u00e9connexion").getValue() + "?")
									.setCancelable(false)
									.setPositiveButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("yes", "Yes").getValue(), new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											logout();
										}
									})
									.setNegativeButton(TranslationsDataHelper.getInstance(getActivity()).getTranslation("cancel", "Cancel").getValue(), null)
									.create().show();
								}
								break;
							case R.id.menu_manager_error:
								Intent intent = new Intent(getActivity(), ManagerErrorActivity.class);
								startActivity(intent);
								break;
							default:
								break;
							}
							return false;
						}
					});
					popupMenu.show();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_crm_home, container, false);
		return v;
	}

	/**
	 * Alarms are cleared first because the not-started task lookup needs both the task table and
	 * the stored CRM user id, and the later steps erase both.
	 */
	private void logout(){
		ArrayList<Task> dataTask = TaskTableAdapter.getInstance(IApplication.getInstance()).getNotStartedTask(SharedPreferenceHelper.getInstance(getActivity()).getCRMUserId());
    	for(Task task : dataTask){
    		Utils.clearScheduleAlarm(getActivity(), task.getId());
		}
    	CompanyTableAdapter.getInstance(IApplication.getInstance()).clear();
    	CompanyCategoryTableAdapter.getInstance(IApplication.getInstance()).clear();
    	CompanyOriginTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ContactTableAdapter.getInstance(IApplication.getInstance()).clear();
    	UserCategoryTableAdapter.getInstance(IApplication.getInstance()).clear();
    	
    	ProjectTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ProjectBillTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ProjectBillLineTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ProjectContactTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ProjectHistoricTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ProjectQuoteTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ProjectQuoteLineTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ProjectStepTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ProjectTeamTableAdapter.getInstance(IApplication.getInstance()).clear();
    	ProjectTypeTableAdapter.getInstance(IApplication.getInstance()).clear();
    	
    	AuditFormTableAdapter.getInstance(IApplication.getInstance()).clear();
    	AuditFormQuestionTableAdapter.getInstance(IApplication.getInstance()).clear();
    	AuditFormStructTableAdapter.getInstance(IApplication.getInstance()).clear();
    	AuditFormQuestionAnswersTableAdapter.getInstance(IApplication.getInstance()).clear();
    	
    	TaskTableAdapter.getInstance(IApplication.getInstance()).clear();
    	TaskTeamTableAdapter.getInstance(IApplication.getInstance()).clear();
    	TaskNextStepTableAdapter.getInstance(IApplication.getInstance()).clear();
		
		SharedPreferenceHelper.getInstance(getActivity()).saveCRMUserInfo(null, null, null, null);
		
		// Resetting the time to zero makes the next session take the never-loaded branch of
		// loadData, which keeps access disabled until a manual update.
		SharedPreferenceHelper.getInstance(getActivity()).setCRMLastUpdateTime(0L);
		
		((BaseFragmentActivity)getActivity()).setNewPage(new LoginFragment());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			// A manual update that works even when loadData has disabled access. On success it
			// acts like the automatic dialog: it saves the time, enables access and opens the main
			// CRM screen.
			UpdateDataDialog dialog = new UpdateDataDialog(getActivity(), new UpdateDataDialog.CRMUpdateDataCallback() {
				
				@Override
				public void onError(Exception ex) {
					((BaseFragmentActivity) getActivity()).showNetworkError();
				}
				
				@Override
				public void onCompleted(long updateDate) {
					SharedPreferenceHelper.getInstance(getActivity()).setCRMLastUpdateTime(updateDate);
					mBtnAccess.setEnabled(true);
					startActivity(new Intent(getActivity(), CRMMainActivity.class));
				}
			});
			dialog.show();
			break;
		case R.id.btn_access:
			startActivity(new Intent(getActivity(), CRMMainActivity.class));
			break;
		}
		
	}

	/**
	 * True only when the whole text matches Android's email address pattern, so an empty field
	 * returns false.
	 */
	public boolean validateEmail(EditText edt) {
		return Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString())
				.matches();
	}

	@Override
	protected void addListener() {
		mBtnUpdate.setOnClickListener(this);
		mBtnAccess.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		((BaseFragmentActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onConnectionOpen(BaseTask task) {
		mDialog.show();
	}

	@Override
	public void onConnectionSuccess(BaseTask task, Object data) {
		// The IllegalArgumentException catch also covers NumberFormatException from
		// Long.parseLong. A missing or non-numeric CRMTemplateVersion therefore ends the callback
		// without storing the version or calling loadData, with the buttons already re-enabled.
		try {
			if (mDialog.isShowing())
				mDialog.dismiss();
			if(task instanceof VerifyTask){
				// VerifyTask delivers its result as a Long.
				long result = (Long) data;
				// With a zero result, loadData runs only if unsent local records exist; with
				// nothing pending, the session ends through logout.
				if(result == 0){
					if(ContactTableAdapter.getInstance(IApplication.getInstance()).getContactToSubmit().size() > 0
							|| CompanyTableAdapter.getInstance(IApplication.getInstance()).getCompanyToSubmit().size() > 0
							|| ProjectTableAdapter.getInstance(IApplication.getInstance()).getProjectToSubmit().size() > 0
							|| TaskTableAdapter.getInstance(IApplication.getInstance()).getTasksToSubmit().size() > 0
							|| AuditFormTableAdapter.getInstance(IApplication.getInstance()).getByStatus(1).size() > 0){
						loadData();
					}else{
						logout();
					}
					
				}else if(result != SharedPreferenceHelper.getInstance(getActivity()).getCRMTemplateVersion()){
					GetTemplateTask getTemplate = new GetTemplateTask(getActivity(), this);
					getTemplate.execute();
				}else{
					loadData();
				}
			}else if(task instanceof GetTemplateTask){
				// Re-enables both buttons that the doNotVerify path or an earlier template error
				// disabled; loadData below may disable access again if the data is stale.
				mBtnAccess.setEnabled(true);
				mBtnUpdate.setEnabled(true);
				@SuppressWarnings("unchecked")
				Map<String, String> configs = (Map<String, String>) data;
				CRMConfigsHelper.getInstance(getActivity()).saveData(configs);
				// The version stored here is what a later VerifyTask result is compared against.
				long templateVersion = Long.parseLong(configs.get("CRMTemplateVersion"));
				SharedPreferenceHelper.getInstance(getActivity()).setCRMTemplateVersion(templateVersion);
				loadData();
			}
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onConnectionError(BaseTask task, Exception exception) {
		mDialog.dismiss();
		((BaseFragmentActivity)getActivity()).showNetworkError();
		// A failed template fetch disables both buttons because no configs were saved. A failed
		// verify still runs loadData using the cached timestamp and local tables.
		if(task instanceof GetTemplateTask){
			mBtnAccess.setEnabled(false);
			mBtnUpdate.setEnabled(false);
		}else if(task instanceof VerifyTask){
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to this fragment with no stored CRM user id replaces it with the login page.
		if(SharedPreferenceHelper.getInstance(getActivity()).getCRMUserId() == null){
			((BaseFragmentActivity) getActivity()).setNewPage(new LoginFragment());
		}
	}
}
