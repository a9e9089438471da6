/*
 * Downloads ten project-related data sets for a user, among them projects, their history,
 * contacts, bills, quotes, steps, types and teams, and replaces each matching local table with the
 * parsed results. callApiMethod calls the API ten times in a fixed order and posts each XML
 * response to a Handler with a code from 1 to 10. The Handler maps each code to one SAX handler
 * class and one table adapter, then starts an AsyncTask on the supplied executor that parses the
 * text and rewrites that table. All ten tasks share one CountDownLatch that starts at ten, and
 * callApiMethod waits on it, so it returns only after each table job has ended, successfully or
 * not.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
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
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectBillHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectBillLineHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectContactHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectHistoricHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectQuoteHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectQuoteLineHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectStepHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectTeamHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.ProjectTypeHandler;

import java.io.StringReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * class qui charge les données de l'utilisateur
 */
public class LoadProjectDataTask extends BaseCRMTask<Void> {
    /**
     * Chosen by the caller. With a serial executor the ten tables are rewritten one after another;
     * with a pool they may be rewritten concurrently and finish in any order.
     */
    Executor executor;
    /**
     * Shared by all ten background tasks. Each task calls countDown exactly once, on either the
     * success path or the exception path.
     */
    CountDownLatch countDownLatch;
    /**
     * Passed to eight of the ten API calls; steps and types are fetched without it.
     */
    String userId;


    public LoadProjectDataTask(Context context, @Nullable ApiListener<Void> listener, String userId, Executor executor)
    {
        super(context, listener);
        this.userId = userId;
        this.executor = executor;
        // Ten matches codes 1 through 10 posted in callApiMethod. For example, if only nine codes
        // were posted, the count would stop at one and await would block forever.
        this.countDownLatch = new CountDownLatch(10);
    }



    /**
     * Created with the no-argument constructor during field initialisation, so it handles messages
     * on the Looper of the thread that constructs the task. Messages arrive in sending order, so
     * tasks are started in code order, though they may end in any order. Any code outside 1 to 10
     * is dropped without counting down.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Code 1 carries the project history response. ProjectHistoricHandler parses it into
            // the history table.
            if (msg.what == 1) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        // Cast from the message's obj, so getProjectHistoric must return the XML
                        // body as a String. A null body makes the StringReader constructor throw,
                        // which the catch handles.
                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            // Each task creates its own factory, parser and handler, so concurrent
                            // tasks share no parser state. Only the latch and the context are
                            // shared.
                            ProjectHistoricHandler parser = new ProjectHistoricHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            // Parse throws on malformed XML before clear runs, so a bad response
                            // leaves the existing history rows in place.
                            sp.parse(inputSource, parser);
                            ProjectHistoricTableAdapter.getInstance(mContext).clear();
                            ProjectHistoricTableAdapter.getInstance(mContext).add(parser.getResults());
                            // Counted down after the insert, so callApiMethod can never pass await
                            // while the history table is half written.
                            countDownLatch.countDown();
                            // Only a hint to the VM to collect garbage. It does not affect the
                            // latch or the stored rows.
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 2) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ProjectHandler parser = new ProjectHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            // Same order as every branch: parse completely, then clear the table,
                            // then add the whole result list in one call.
                            sp.parse(inputSource, parser);
                            ProjectTableAdapter.getInstance(mContext).clear();
                            ProjectTableAdapter.getInstance(mContext).add(parser.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 3) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ProjectContactHandler parser = new ProjectContactHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            // As in the other branches, a failure inside clear or add is caught
                            // like a parse failure and still counts down once.
                            sp.parse(inputSource, parser);
                            ProjectContactTableAdapter.getInstance(mContext).clear();
                            ProjectContactTableAdapter.getInstance(mContext).add(parser.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 4) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ProjectBillHandler parser = new ProjectBillHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            sp.parse(inputSource, parser);
                            ProjectBillTableAdapter.getInstance(mContext).clear();
                            ProjectBillTableAdapter.getInstance(mContext).add(parser.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 5) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ProjectBillLineHandler parser = new ProjectBillLineHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            sp.parse(inputSource, parser);
                            ProjectBillLineTableAdapter.getInstance(mContext).clear();
                            ProjectBillLineTableAdapter.getInstance(mContext).add(parser.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 6) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ProjectQuoteHandler parser = new ProjectQuoteHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            sp.parse(inputSource, parser);
                            ProjectQuoteTableAdapter.getInstance(mContext).clear();
                            ProjectQuoteTableAdapter.getInstance(mContext).add(parser.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 7) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ProjectQuoteLineHandler parser = new ProjectQuoteLineHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            sp.parse(inputSource, parser);
                            ProjectQuoteLineTableAdapter.getInstance(mContext).clear();
                            ProjectQuoteLineTableAdapter.getInstance(mContext).add(parser.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 8) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ProjectStepHandler parser = new ProjectStepHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            sp.parse(inputSource, parser);
                            ProjectStepTableAdapter.getInstance(mContext).clear();
                            ProjectStepTableAdapter.getInstance(mContext).add(parser.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 9) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ProjectTypeHandler parser = new ProjectTypeHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            sp.parse(inputSource, parser);
                            ProjectTypeTableAdapter.getInstance(mContext).clear();
                            ProjectTypeTableAdapter.getInstance(mContext).add(parser.getResults());
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            } else if (msg.what == 10) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ProjectTeamHandler parser = new ProjectTeamHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            sp.parse(inputSource, parser);
                            ProjectTeamTableAdapter.getInstance(mContext).clear();
                            ProjectTeamTableAdapter.getInstance(mContext).add(parser.getResults());
                            // This is the last of the ten count-downs only if it happens to finish
                            // last. The latch counts completions, not their order.
                            countDownLatch.countDown();
                            System.gc();
                        } catch (Exception e2) {
                            countDownLatch.countDown();
                        }
                        return null;
                    }
                }.executeOnExecutor(executor, (String) msg.obj);
            }
        };
    };

    @Override
    protected Void callApiMethod() throws Exception {
        // Each API call runs on the current thread in turn, and its response is posted right after
        // it returns, so early responses are already queued for parsing while later requests are
        // still in progress.
        Message m = handler.obtainMessage(1);
        // The response goes out as obj and is cast back to String in the handler, so each API
        // method called here must return the XML body as a String.
        m.obj= mApi.getProjectHistoric(userId);
        handler.sendMessage(m);

        Message m2 = handler.obtainMessage(2);
        // The project list is fetched second, but nothing ties its table write to the history
        // write.
        m2.obj= mApi.getProjects(userId);
        handler.sendMessage(m2);

        Message m3 = handler.obtainMessage(3);
        m3.obj= mApi.getProjectContacts(userId);
        handler.sendMessage(m3);

        Message m4 = handler.obtainMessage(4);
        // Bills and bill lines are separate requests with separate codes, so each is parsed and
        // stored on its own.
        m4.obj= mApi.getProjectBills(userId);
        handler.sendMessage(m4);

        Message m5 = handler.obtainMessage(5);
        m5.obj= mApi.getProjectBillLines(userId);
        handler.sendMessage(m5);

        Message m6 = handler.obtainMessage(6);
        m6.obj= mApi.getProjectQuotes(userId);
        handler.sendMessage(m6);

        Message m7 = handler.obtainMessage(7);
        m7.obj= mApi.getProjectQuoteLines(userId);
        handler.sendMessage(m7);

        Message m8 = handler.obtainMessage(8);
        // Steps and types take no user id, unlike the surrounding calls.
        m8.obj= mApi.getProjectSteps();
        handler.sendMessage(m8);

        Message m9 = handler.obtainMessage(9);
        m9.obj= mApi.getProjectTypes();
        handler.sendMessage(m9);

        Message m10 = handler.obtainMessage(10);
        // Posted last; the latch needs ten count-downs, one per code, in any order.
        m10.obj= mApi.getProjectTeams(userId);
        handler.sendMessage(m10);

        // attend que chaque réponse soit enregistrée en base
        countDownLatch.await();

        // Reached only after the latch has hit zero. If any API call above threw, the exception
        // leaves the method before await, and the messages already posted still run their tasks.
        return null;
    }
}
