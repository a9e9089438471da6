/*
 * Uploads one filled-in audit form to the CRM service, then deletes its local copy. callApiMethod
 * opens a response, sends each question's answers through the call that matches its type, closes
 * the response, and only then clears the form from four local tables. Any failed call throws
 * before the deletes run, so the local rows stay in place.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionItemTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormTableAdapter;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.utils.CreateBase64FromFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuditSaveFormTask extends BaseCRMTask<Long>
{
	String userId, scan;
	Form form;
	long responseId, structId;

	public AuditSaveFormTask(Context context, @Nullable ApiListener<Long> listener, String userId, Form form, long structId, String scan)
	{
		super(context, listener);

		this.userId = userId;
		this.form = form;
		this.scan = scan;
		this.structId = structId;
	}

	@Override protected Long callApiMethod() throws Exception
	{
		// Every later upload call and the task result use this server response id.
		long responseId = mApi.auditSaveForm(userId, form.getId(), structId, scan);

		for(FormQuestion question : form.getQuestions())
		{
			// Only the first answer's value is sent, and a question with no answers sends nothing.
			if(question.getType().equals("TX") || question.getType().equals("TM"))
			{
				if(question.getAnswers().size() > 0)
				{
					mApi.auditSaveFormText(responseId, question.getId(), question.getAnswers().get(0).getValue());
				}
			}
			else if(question.getType().equals("DT"))
			{
				// Defaults to now, which is what gets sent when there is no answer or the value is
				// not a whole number, since the parse error is swallowed; a value of 1500 becomes
				// 1.5 s after the epoch.
				Date date = new Date();

				try
				{
					if(question.getAnswers().size() > 0)
					{
						date.setTime(Long.parseLong(question.getAnswers().get(0).getValue()));
					}
				} catch(Exception ignored) {}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
				mApi.auditSaveFormDate(responseId, question.getId(), sdf.format(date));
			}
			else if(question.getType().equals("UP") || question.getType().equals("DD") || question.getType().equals("UD"))
			{

				if(question.getAnswers().size() > 0)
				{
					// The first answer is read as a file path; a missing file is skipped silently,
					// otherwise its bytes go up as base64 with the file name.
					File file = new File(question.getAnswers().get(0).getValue());

					if(file.exists())
					{
						String file64 = CreateBase64FromFile.getBase64FromFile(file);
						mApi.auditSaveFormFileSavebase64(responseId, question.getId(), file.getName(), file64);
					}
				}
			}
			else if(question.getType().equals("RB") || question.getType().equals("CB") || question.getType().equals("DL"))
			{
				// Sends one call per answer item, routed by category; any other category sends
				// nothing.
				if(question.getCategoryId().equals("IT"))
				{
					for(FormQuestionItem item : question.getAnswers())
					{
						mApi.auditSaveFormItems(responseId, item.getId());
					}
				}
				else if(question.getCategoryId().equals("AN"))
				{
					for(FormQuestionItem item : question.getAnswers())
					{
						mApi.auditSaveFormAnalyseItem(responseId, item.getId());
					}
				}
			}
		}

		// The response is closed before the local deletes; form and answer rows are removed by
		// saved id, question and item rows by form id.
		mApi.auditSaveFormEnd(form.getId(), responseId);
		AuditFormTableAdapter.getInstance(mContext).remove(form.getSavedId());
		AuditFormQuestionTableAdapter.getInstance(mContext).remove(form.getId());
		AuditFormQuestionAnswersTableAdapter.getInstance(mContext).remove(form.getSavedId());
		AuditFormQuestionItemTableAdapter.getInstance(mContext).remove(form.getId());
		return responseId;
	}
}
