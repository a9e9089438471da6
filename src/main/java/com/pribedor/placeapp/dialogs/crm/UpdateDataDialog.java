/*
 * Runs a non-cancelable CRM synchronization as a chain of web tasks, with each task started from
 * the success callback of the one before, and lists every step with its status. Two config flags
 * decide which steps run: the commercial flag adds pushing and then pulling companies, contacts,
 * projects and tasks, and the audit flag adds saving forms and loading audit data. A counter of
 * finished steps is matched against the title list built in onCreate, so both must follow the same
 * order. The scheduled alarm for the user is cleared before the run and added again when the last
 * step succeeds. A task error dismisses the dialog and passes the exception to the callback.
 */
package com.pribedor.placeapp.dialogs.crm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.ProjectTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.AuditSaveFormsTask;
import com.pribedor.placeapp.controls.ws.crm.CreateCompaniesTask;
import com.pribedor.placeapp.controls.ws.crm.CreateContactsTask;
import com.pribedor.placeapp.controls.ws.crm.CreateProjectsTask;
import com.pribedor.placeapp.controls.ws.crm.CreateTasksTask;
import com.pribedor.placeapp.controls.ws.crm.LoadAuditDataTask;
import com.pribedor.placeapp.controls.ws.crm.LoadCompanyDataTask;
import com.pribedor.placeapp.controls.ws.crm.LoadContactDataTask;
import com.pribedor.placeapp.controls.ws.crm.LoadProjectDataTask;
import com.pribedor.placeapp.controls.ws.crm.LoadTaskDataTask;
import com.pribedor.placeapp.utils.CRMConfigsHelper;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.sollatra.cemacsf.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UpdateDataDialog extends Dialog implements
	ApiListener {

    /**
     * Read from shared preferences in onCreate, so they are null until the dialog is created.
     * Every task takes the user id, and the task loader also takes the client id.
     */
    String mUserId;
    String mClientId;
    Context mContext;
    CRMUpdateDataCallback mCallback;
    
    private TextView mTvMessage1;
    private TextView mTvMessage2;
    String mStringSentOk;
 	String mStringSending;
 	
 	int NUMBER_OF_CORES =Runtime.getRuntime().availableProcessors();
 	/**
 	 * Shared by the form-saving task and the loading tasks; the create tasks don't receive it.
 	 * Because the work queue is unbounded, ThreadPoolExecutor only adds threads up to the core
 	 * count of one per processor and queues the rest, so it never grows toward the maximum of
 	 * twice the cores.
 	 */
 	ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES*2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
 	

    /**
     * The callback may be null. In that case the end of the chain reports nothing and does not
     * dismiss the dialog. setCancelable(false) stops the back key from closing the dialog while
     * tasks run.
     */
    public UpdateDataDialog(Context context, CRMUpdateDataCallback callback) {
	super(context);
	mContext = context;
	mCallback = callback;
	setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dialog_crm_update_data);
	Window window = getWindow();
	WindowManager.LayoutParams wlp = window.getAttributes();
	wlp.gravity = Gravity.CENTER;
	wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
	wlp.flags &= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	window.setAttributes(wlp);
	getWindow().setAttributes(wlp);

	mUserId = SharedPreferenceHelper.getInstance(mContext).getCRMUserId();
	mClientId = SharedPreferenceHelper.getInstance(mContext).getCRMUserClientId();
	mTvMessage1 = (TextView) findViewById(R.id.tv_msg_done);
	mTvMessage2 = (TextView) findViewById(R.id.tv_msg_loading);
	
	// Titles are added in the order their steps finish in onConnectionSuccess: commercial pushes,
	// audit form save, commercial pulls, then audit load. With both flags on that makes ten
	// titles; with only the audit flag it makes two.
	if (CRMConfigsHelper.getInstance(mContext).isCRMAnnuaireIsCommercial()) {
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_update_companies", "Update companies").getValue());
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_update_contacts", "Update contacts").getValue());
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_update_project", "Update projects").getValue());
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_update_tasks", "Update tasks").getValue());
	}
	
	if (CRMConfigsHelper.getInstance(mContext).isCRMAnnuaireIsAudit()) {
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_update_audits", "Update audits").getValue());
	}
	
	if (CRMConfigsHelper.getInstance(mContext).isCRMAnnuaireIsCommercial()) {
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_get_companies", "Get companies").getValue());
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_get_contacts", "Get contacts").getValue());
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_get_projects", "Get projects").getValue());
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_get_tasks", "Get tasks").getValue());
	}
	
	if (CRMConfigsHelper.getInstance(mContext).isCRMAnnuaireIsAudit()) {
	    titles.add(TranslationsDataHelper.getInstance(mContext).getTranslation("crm_get_audits", "Get audits").getValue());
	}
	
	
	// Status markers are HTML font tags, which Html.fromHtml renders in updateMessage.
	mStringSentOk = "<font color='#04ad08'>" + TranslationsDataHelper
			.getInstance(mContext).getTranslation("ok", "Ok").getValue()
			+ "</font>";
	mStringSending = "<font color='#f94e03'>"
			+ TranslationsDataHelper
					.getInstance(mContext)
					.getTranslation("crm_in_progress", "in progress")
					.getValue() + "</font>";
	// The alarm is cleared here and added back only by the two branches that finish the chain, so
	// it stays off while the update runs and after a failure.
	Utils.clearScheduleAlarm(mContext, SharedPreferenceHelper.getInstance(mContext).getCRMUserId());
	// Called from onCreate, so the chain begins when the dialog is first shown.
	start();
    }
    /**
     * Number of finished steps, raised by one per successful task; the first progressed titles
     * show as done.
     */
    int progressed = 0;
    ArrayList<String> titles = new ArrayList<>();
    /**
     * Splits titles at index progressed. Earlier titles go to the done view, each with the ok
     * marker, separated by line breaks. Only the first pending title gets the in-progress marker,
     * and the rest are listed plain. Example with four titles and progressed 1: the done view
     * shows title 0 Ok, and the loading view shows title 1 in progress followed by titles 2 and 3.
     */
    public void updateMessage() {
	StringBuilder msgDone = new StringBuilder();
	StringBuilder msgLoading = new StringBuilder();
	for (int i = 0; i < titles.size(); i++) {
	    if (i < progressed) {
		if (msgDone.length() > 0) {
		    msgDone.append("<br/>");
		}
		msgDone.append(titles.get(i)).append(" ").append(mStringSentOk);
	    } else {
		if (msgLoading.length() > 0) {
		    msgLoading.append("<br/>").append(titles.get(i));
		} else {
		    msgLoading.append(titles.get(i)).append(" ").append(mStringSending);
		}
	    }
	}
	mTvMessage1.setText(Html.fromHtml(msgDone.toString()));
	mTvMessage2.setText(Html.fromHtml(msgLoading.toString()));
    }

    @Override
    public void onConnectionOpen(BaseTask task) {
    }

    /**
     * Each branch counts one finished step, starts the next task and redraws. After tasks, the
     * audit flag chooses between saving forms and pulling companies. After forms, the commercial
     * flag chooses between pulling companies and loading audits. The chain ends after task loading
     * when audit is off, and after audit loading otherwise.
     */
    @Override
    public void onConnectionSuccess(BaseTask task, Object data) {
	if (task instanceof CreateCompaniesTask) {
	    progressed++;
	    submitContacts();
	    updateMessage();
	} else if (task instanceof CreateContactsTask) {
	    progressed++;
	    submitProjects();
	    updateMessage();
	} else if (task instanceof CreateProjectsTask) {
	    progressed++;
	    submitTasks();
	    updateMessage();
	} else if (task instanceof CreateTasksTask) {
	    progressed++;	
	    if(CRMConfigsHelper.getInstance(mContext).isCRMAnnuaireIsAudit()){
		updateForms();
	    } else {
		getCompanies();
	    }
	    updateMessage();
	} else if (task instanceof AuditSaveFormsTask) {
	    progressed++;
	    if(CRMConfigsHelper.getInstance(mContext).isCRMAnnuaireIsCommercial()){
		getCompanies();
	    } else {
		getAudit();
	    }	    
	    updateMessage();
	} else if (task instanceof LoadCompanyDataTask) {
	    progressed++;
	    getContacts();
	    updateMessage();
	} else if (task instanceof LoadContactDataTask) {
	    progressed++;
	    getProjects();
	    updateMessage();
	} else if (task instanceof LoadProjectDataTask) {
	    progressed++;
	    getTasks();
	    updateMessage();
	} else if (task instanceof LoadTaskDataTask) {
	    progressed++;
	    if(CRMConfigsHelper.getInstance(mContext).isCRMAnnuaireIsAudit()){
		getAudit();
	    } else {
		// Dismiss sits inside the null check, so with no callback the dialog stays open at the
		// end; the alarm is added back either way.
		if (mCallback != null) {
		    mCallback.onCompleted(new Date().getTime());
		    dismiss();
		}
		Utils.addScheduleAlarm(mContext, SharedPreferenceHelper.getInstance(mContext).getCRMUserId());
	    }
	    updateMessage();
	} else if (task instanceof LoadAuditDataTask) {
	    progressed++;	
	    updateMessage();
	    if (mCallback != null) {
		mCallback.onCompleted(new Date().getTime());
		dismiss();
	    }
	    Utils.addScheduleAlarm(mContext, SharedPreferenceHelper.getInstance(mContext).getCRMUserId());
	}
	System.gc();
    }

    @Override
    public void onConnectionError(BaseTask task, Exception exception) {
	// Ends the chain: no further task starts, progressed keeps its value, and the alarm cleared in
	// onCreate is not added back.
	dismiss();
	if (mCallback != null) {
	    mCallback.onError(exception);
	}
    }

    @Override
    public void show() {
	super.show();
    }
    
    /**
     * updateMessage runs first so the full list appears with its first step in progress. The
     * commercial flag starts with pushing companies; the audit flag alone starts with saving
     * forms; with neither flag, completion is reported at once.
     */
    public void start(){
	updateMessage();
	if (CRMConfigsHelper.getInstance(mContext).isCRMAnnuaireIsCommercial()) {
    	submitCompanies();
	} else if (CRMConfigsHelper.getInstance(mContext).isCRMAnnuaireIsAudit()){
	    updateForms();
	} else if (mCallback != null) {
	    mCallback.onCompleted(new Date().getTime());
	    dismiss();
	}
    }

    /**
     * Each submit step sends the rows its table adapter returns as pending, read at the moment the
     * step starts.
     */
    private void submitCompanies() {
		// Submit Create Companies
		new CreateCompaniesTask(mContext, this, mUserId, CompanyTableAdapter
				.getInstance(mContext).getCompanyToSubmit()).execute();

    }

    private void submitContacts() {
		new CreateContactsTask(mContext, this, mUserId, ContactTableAdapter
				.getInstance(mContext).getContactToSubmit()).execute();
    }
    private void submitProjects() {
		new CreateProjectsTask(mContext, this, mUserId, ProjectTableAdapter
				.getInstance(mContext).getProjectToSubmit()).execute();
    }
    private void submitTasks() {
		new CreateTasksTask(mContext, this, mUserId, TaskTableAdapter
				.getInstance(mContext).getTasksToSubmit()).execute();
    }
    public void updateForms(){
	new AuditSaveFormsTask(mContext, this, mExecutor).execute();
    }
    private void getCompanies() {
	new LoadCompanyDataTask(mContext, this, mUserId, mExecutor).execute();
    }
    private void getContacts() {
	new LoadContactDataTask(mContext, this, mUserId, mExecutor).execute();
    }
    private void getProjects() {
	new LoadProjectDataTask(mContext, this, mUserId, mExecutor).execute();
    }
    private void getTasks() {
	new LoadTaskDataTask(mContext, this, mUserId,mClientId, mExecutor).execute();
    }
    private void getAudit() {
	new LoadAuditDataTask(mContext, this, mUserId, mExecutor).execute();
    }
    

    /**
     * onCompleted receives the current epoch time in milliseconds from new Date().getTime().
     * onError receives the exception from the failing task after the dialog has been dismissed.
     */
    public interface CRMUpdateDataCallback {
	/**
	 * @param time completion time in milliseconds
	 */
	void onCompleted(long time);
	void onError(Exception e);
    }
}
