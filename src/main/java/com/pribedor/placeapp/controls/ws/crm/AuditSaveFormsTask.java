/*
 * Sends every locally stored audit form with status 1 to the server, one AuditSaveFormTask per
 * form, and waits for all of them. callApiMethod loads the forms with their questions, posts each
 * form to mHandler, then blocks on a latch sized to the form count. The handler starts each
 * per-form task on the given executor, and that task's listener counts the latch down on success
 * or on failure.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.BaseTask;
import com.pribedor.placeapp.controls.db.crm.AuditFormQuestionTableAdapter;
import com.pribedor.placeapp.controls.db.crm.AuditFormTableAdapter;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * AuditSaveFormsTask: Ce task sera appelé dans le cas ou on enregistre une ou plusieurs formulaires afin d'être envoyer au serveur
 */
public class AuditSaveFormsTask extends BaseCRMTask<Boolean>
{
    Executor executor;

    public AuditSaveFormsTask(Context context, @Nullable ApiListener<Boolean> listener, Executor executor)
    {
        super(context, listener);
        this.executor = executor;
    }

    /**
     * Holds the error reported by any per-form task; if several fail, the one recorded last is
     * thrown after the wait.
     */
    private Exception exception;
    private CountDownLatch countDownLatch;

    /**
     * The default constructor binds this handler to the looper of the thread that constructs the
     * task, so each form's task is started on that thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if(msg.what == 1)
            {
                Form data = (Form) msg.obj;

                AuditSaveFormTask task = new AuditSaveFormTask(mContext, new ApiListener<Long>()
                {
                    @Override public void onConnectionOpen(BaseTask task){ }
                    @Override public void onConnectionSuccess(BaseTask task, Long data)
                    {
                        countDownLatch.countDown();
                    }
                    @Override public void onConnectionError(BaseTask task, Exception exception)
                    {
                        // The error is stored before the count goes down, so it is visible once
                        // await returns.
                        AuditSaveFormsTask.this.exception = exception;
                        countDownLatch.countDown();
                    }
                }, SharedPreferenceHelper.getInstance(mContext).getCRMUserId(), data, data.getStructId(), data.getScanResult());
                task.executeOnExecutor(executor);
            }
        }
    };

    @Override protected Boolean callApiMethod() throws Exception
    {
        List<Form> forms = AuditFormTableAdapter.getInstance(mContext).getByStatus(1);

        if(forms.size() > 0)
        {
            // Sized to the form count, so the wait ends only after each per-form task has reported
            // once, through either callback.
            countDownLatch = new CountDownLatch(forms.size());

            for(Form form : forms)
            {
                //Get questions
                form.setQuestions(AuditFormQuestionTableAdapter.getInstance(mContext).getQuestions(form.getId(), form.getSavedId(), true));

                Message message = mHandler.obtainMessage(1);
                message.obj = form;
                mHandler.sendMessage(message);
            }

            countDownLatch.await();
        }

        // With no forms, the latch is skipped and the result is true.
        if(exception != null)
        {
            throw exception;
        }

        return true;
    }
}
