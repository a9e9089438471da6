/*
 * Downloads three CRM task datasets and returns only after each has been parsed and written to its
 * local table. callApiMethod fetches the next-step, task and team responses in turn and posts each
 * one to the handler as a Message tagged 1, 2 or 3. For each message the handler starts an
 * AsyncTask on the supplied executor, which SAX-parses the string and replaces that table's rows.
 * Each parse task counts down a shared latch of three, whether it succeeds or fails, and
 * callApiMethod blocks on that latch.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crm.TaskNextStepTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTableAdapter;
import com.pribedor.placeapp.controls.db.crm.TaskTeamTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.parser.TaskHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.TaskNextStepHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.TaskTeamHandler;

import java.io.StringReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class LoadTaskDataTask extends BaseCRMTask<Void> {
    /**
     * userId is sent only with getTasks; clientId is sent with both the next-step and the team
     * requests.
     */
    String userId;
    String clientId;
    /**
     * Runs the three parse tasks: a single-thread executor runs them one after another, while a
     * pool lets them overlap.
     */
    Executor executor;
    /**
     * The latch is created once, in the constructor, so only the first run of callApiMethod waits;
     * once it is at zero, await returns at once.
     */
    CountDownLatch countDownLatch;
    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that creates this task. callApiMethod must therefore run on a different thread, because
     * await blocks until this handler has dispatched all three messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The what code picks the parser and the table: 1 is next steps, 2 is tasks and 3 is
            // teams; any other code starts nothing and counts nothing down.
            if (msg.what == 1) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        String response = params[0];
                        try {
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser saxParser = factory.newSAXParser();

                            TaskNextStepHandler handler = new TaskNextStepHandler(mContext);
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));
                            // The whole response is parsed in memory; a malformed document throws
                            // here, before the table is touched, so the old rows stay.
                            saxParser.parse(is, handler);

                            // Rows are replaced, not merged: the table is emptied and then filled
                            // with the parsed results, and if add throws, the table is left empty.
                            TaskNextStepTableAdapter.getInstance(mContext).clear();
                            TaskNextStepTableAdapter.getInstance(mContext).add(handler.getResults());
                            // The latch is counted down once the parse and store are done; if either
                            // throws, the exception is swallowed and the latch counted down all the same.
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception ex) {
                            // Counting down on failure as well keeps callApiMethod from waiting
                            // forever when a parse fails.
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 2) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        String response = params[0];
                        try {
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser saxParser = factory.newSAXParser();

                            TaskHandler handler = new TaskHandler(mContext);
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));
                            saxParser.parse(is, handler);

                            TaskTableAdapter.getInstance(mContext).clear();
                            TaskTableAdapter.getInstance(mContext).add(handler.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception ex) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 3) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {
                        String response = params[0];
                        try {
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser saxParser = factory.newSAXParser();

                            TaskTeamHandler handler = new TaskTeamHandler(mContext);
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(response));
                            saxParser.parse(is, handler);

                            TaskTeamTableAdapter.getInstance(mContext).clear();
                            TaskTeamTableAdapter.getInstance(mContext).add(handler.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception ex) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            }
        }
    };

    public LoadTaskDataTask(Context context, @Nullable ApiListener<Void> listener, String userId, String clientId, Executor executor) {
        super(context, listener);
        this.userId = userId;
        this.clientId = clientId;
        this.executor = executor;
        // Three matches the three message codes, and each of them counts down exactly once.
        countDownLatch =  new CountDownLatch(3);
    }

    @Override
    protected Void callApiMethod() throws Exception {
        Message message = handler.obtainMessage(1);
        message.obj = mApi.getTaskNextStep(clientId);
        handler.sendMessage(message);

        message = handler.obtainMessage(2);
        message.obj = mApi.getTasks(userId);
        handler.sendMessage(message);

        message = handler.obtainMessage(3);
        message.obj = mApi.getTaskTeams(clientId);
        handler.sendMessage(message);

        // Blocks until all three parse tasks have counted down; the result is always null, so
        // callers learn only that the run has completed.
        countDownLatch.await();
        return null;
    }
}
