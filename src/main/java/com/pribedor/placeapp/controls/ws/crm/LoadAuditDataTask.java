/*
 * Downloads the user's audit data from the CRM service into the local tables. callApiMethod
 * replaces the project, structure and form tables, then runs two phases: per-form downloads of
 * questions, answer items and linked items, and per-response downloads for forms already
 * validated. Each phase posts one message per form to mHander, which starts an AsyncTask on the
 * executor. Each job's onPostExecute counts down the current latch, and callApiMethod waits on it
 * and rethrows any stored error before moving on.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionItemTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionLinkedItemTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormResponseQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormSaveTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormStructTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditProjetListTableAdapter;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.crm.AuditFormStructure;
import com.pribedor.placeapp.objects.crm.AuditProject;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public class LoadAuditDataTask extends BaseCRMTask<Void>
{
	String userId;
	Executor executor;

	public LoadAuditDataTask(Context context, @Nullable ApiListener<Void> listener, String userId, Executor executor)
	{
		super(context, listener);
		this.userId = userId;
		this.executor = executor;
	}

	@Override protected Void callApiMethod() throws Exception
	{
		//Get audit project list
		ArrayList<AuditProject> projects = mApi.getAuditProjetList(userId);
		// Each list replaces its table outright, clearing first and then adding, so rows the
		// server no longer returns are dropped.
		AuditProjetListTableAdapter.getInstance(mContext).clear();
		AuditProjetListTableAdapter.getInstance(mContext).add(projects);

		//Get audit structure list
		ArrayList<AuditFormStructure> structure = mApi.getAuditStructureList(userId);
		AuditFormStructTableAdapter.getInstance(mContext).clear();
		AuditFormStructTableAdapter.getInstance(mContext).add(structure);

		//Get available forms
		forms = mApi.getAuditFormList(userId);
		AuditFormTableAdapter.getInstance(mContext).clear();
		AuditFormTableAdapter.getInstance(mContext).add(forms);

		//Getting questions
		if(forms.size() > 0)
		{
			// One count per form; the count goes down in onPostExecute, which AsyncTask runs on
			// the main thread.
			countDownLatch = new CountDownLatch(forms.size());

			for(Form form : forms)
			{
				//Sending data
				Message message = mHander.obtainMessage(1);
				message.obj = form;
				mHander.sendMessage(message);
			}

			countDownLatch.await();
			// Stops before the validated forms are fetched if any form download failed.
			if(error != null) throw error;
		}

		validatedForms = mApi.getAuditValideFormList(userId);
		// The saved-form table is cleared here but refilled only after phase two succeeds, so a
		// failure leaves it empty.
		AuditFormSaveTableAdapter.getInstance(mContext).clear();

		if(validatedForms.size() > 0)
		{
			// A fresh latch is created for this phase; every phase-one job has already counted
			// down the old one.
			countDownLatch = new CountDownLatch(validatedForms.size());

			for(Form form : validatedForms)
			{
				//Sending data
				Message message = mHander.obtainMessage(2);
				message.obj = form;
				mHander.sendMessage(message);
			}

			countDownLatch.await();
		}

		if(error != null) throw error;
		AuditFormSaveTableAdapter.getInstance(mContext).add(validatedForms);
		return null;
	}

	/**
	 * Shared with the background jobs, which read these lists only to find other entries with the
	 * same form id.
	 */
	ArrayList<Form> forms;
	ArrayList<Form> validatedForms;

	/**
	 * Set by background jobs and checked by callApiMethod after each phase, so a failed download
	 * makes the task fail.
	 */
	Exception error;

	CountDownLatch countDownLatch;

	/**
	 * Messages with what 1 download a form's definition, and messages with what 2 download a
	 * validated form's responses. The default constructor binds this handler to the looper of the
	 * thread that constructs the task.
	 */
	private Handler mHander = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if(msg.what == 1)
			{
				final Form form = (Form) msg.obj;

				new AsyncTask<Form, Void, Void>()
				{
					@Override protected Void doInBackground(Form... params)
					{
						Form data = params[0];

						try
						{
							// The scan walks forms up to this very object; an earlier, different
							// entry with the same id means that entry's job already covers it. For
							// example, with forms [A id 5, B id 5], A downloads and B is skipped.
							boolean ifExist = false;

							for(Form form : forms)
							{
								if(data == form)
								{
									break;
								}

								if(data != form && data.getId() == form.getId())
								{
									ifExist = true;
									break;
								}
							}

							if(!ifExist)
							{
								//Get questions
								ArrayList<FormQuestion> questions = mApi.getAuditFormQuestion(data.getId());
								// Each table's rows for this form id are removed before the new
								// rows are added, so a repeat load does not duplicate them.
								AuditFormQuestionTableAdapter.getInstance(mContext).remove(data.getId());
								AuditFormQuestionTableAdapter.getInstance(mContext).add(questions, data.getId());

								//Get question answers
								ArrayList<FormQuestionItem> answers = mApi.getAuditFormQuestionItem(data.getId());
								AuditFormQuestionItemTableAdapter.getInstance(mContext).remove(data.getId());
								AuditFormQuestionItemTableAdapter.getInstance(mContext).add(answers, data.getId());

								//Get linked sub items
								ArrayList<Pair<String, String>> items = mApi.getAuditFormQuestionLinkedItem(data.getId());
								AuditFormQuestionLinkedItemTableAdapter.getInstance(mContext).remove(data.getId());
								AuditFormQuestionLinkedItemTableAdapter.getInstance(mContext).add(items, data.getId());
							}
						} catch(Exception e)
						{
							// Only the last error from any job is kept. The job still returns
							// normally, so onPostExecute counts down.
							error = e;
						}
						return null;
					}

					@Override protected void onPostExecute(Void aVoid)
					{
						super.onPostExecute(aVoid);
						countDownLatch.countDown();
					}
				}.executeOnExecutor(executor, form);
			}
			else if(msg.what == 2)
			{
				final Form form = (Form) msg.obj;

				new AsyncTask<Form, Void, Void>()
				{
					@Override protected Void doInBackground(Form... params)
					{
						Form data = params[0];

						try
						{
							// Called first for each validated form; if it throws, nothing further
							// is downloaded for that form.
							mApi.getResponseData(data);

							boolean ifExist = false;

							// The definition is skipped if phase one already loaded that id, or if
							// an earlier, different validated entry with the same id covers it.
							for(Form form : forms)
							{
								if(data.getId() == form.getId())
								{
									ifExist = true;
									break;
								}
							}

							if(!ifExist)
							{
								for(Form form : validatedForms)
								{
									if(data == form)
									{
										break;
									}

									if(data != form && data.getId() == form.getId())
									{
										ifExist = true;
										break;
									}
								}
							}

							if(!ifExist)
							{
								//Get questions
								ArrayList<FormQuestion> questions = mApi.getAuditFormQuestion(data.getId());
								AuditFormQuestionTableAdapter.getInstance(mContext).remove(data.getId());
								AuditFormQuestionTableAdapter.getInstance(mContext).add(questions, data.getId());

								//Get question answers
								ArrayList<FormQuestionItem> answers = mApi.getAuditFormQuestionItem(data.getId());
								AuditFormQuestionItemTableAdapter.getInstance(mContext).remove(data.getId());
								AuditFormQuestionItemTableAdapter.getInstance(mContext).add(answers, data.getId());

								//Get linked sub items
								ArrayList<Pair<String, String>> items = mApi.getAuditFormQuestionLinkedItem(data.getId());
								AuditFormQuestionLinkedItemTableAdapter.getInstance(mContext).remove(data.getId());
								AuditFormQuestionLinkedItemTableAdapter.getInstance(mContext).add(items, data.getId());
							}

							//Get question answers
							ArrayList<FormQuestionItem> answers = mApi.getAuditFormResponseListQuestion(data.getId(), data.getResponseId());
							answers.addAll(mApi.getAuditFormResponseListQuestionItem(data.getResponseId()));
							answers.addAll(mApi.getAuditFormResponseListQuestionItemAnalyse(data.getResponseId()));
							AuditFormResponseQuestionAnswersTableAdapter.getInstance(mContext).remove(data.getResponseId());
							AuditFormResponseQuestionAnswersTableAdapter.getInstance(mContext).add(answers, data.getResponseId());
						} catch(Exception e)
						{
							error = e;
						}
						return null;
					}

					@Override protected void onPostExecute(Void aVoid)
					{
						super.onPostExecute(aVoid);
						countDownLatch.countDown();
					}
				}.executeOnExecutor(executor, form);
			}
		}
	};
}
