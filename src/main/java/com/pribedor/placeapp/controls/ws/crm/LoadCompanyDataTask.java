/*
 * Downloads a user's companies along with the company origin and category lists, and replaces the
 * matching local tables with the parsed results. callApiMethod makes each API call in turn and
 * posts the XML response to a Handler, tagged with a code from 1 to 3. The Handler starts one
 * AsyncTask per code on the caller's executor; that task parses the text with SAX and rewrites one
 * table. A CountDownLatch of three, shared by the three tasks, keeps callApiMethod blocked until
 * every table job has ended, whether it succeeded or failed.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crm.CompanyCategoryTableAdapter;
import com.pribedor.placeapp.controls.db.crm.CompanyOriginTableAdapter;
import com.pribedor.placeapp.controls.db.crm.CompanyTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.parser.CompanyCategoryHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.CompanyHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.CompanyOriginHandler;

import java.io.StringReader;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * class qui charge les données de l'utilisateur
 */
public class LoadCompanyDataTask extends BaseCRMTask<Void> {
    /**
     * Runs the three parsing tasks. Whether the tables are rewritten one after another or at the
     * same time depends on the executor the caller passes in.
     */
    Executor executor;
    /**
     * Holds one count per message posted in callApiMethod. The constructor's count must match the
     * number of posts: with too few posts, await never returns; with too many, it returns before
     * every table is written.
     */
    CountDownLatch countDownLatch;
    String userId;


    public LoadCompanyDataTask(Context context, @Nullable ApiListener<Void> listener, String userId, Executor executor)
    {
        super(context, listener);
        this.userId = userId;
        this.executor = executor;
        // Created per instance because a latch cannot be reset. Once it reaches zero, any later
        // await returns at once.
        this.countDownLatch = new CountDownLatch(3);
    }



    /**
     * Built during field initialisation with the no-argument constructor, so it delivers messages
     * on the Looper of the thread that constructs the task. Codes other than 1 to 3 are ignored
     * and never count down.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        // The posted object is cast to String, so each API method must return the
                        // XML body as a String. A null body makes the StringReader constructor
                        // throw, and the catch below turns that into a plain count-down.
                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            CompanyHandler parser = new CompanyHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            // Parsing finishes before clear runs, so a malformed response throws
                            // here and the existing company rows stay in place.
                            sp.parse(inputSource, parser);
                            CompanyTableAdapter.getInstance(mContext).clear();
                            CompanyTableAdapter.getInstance(mContext).add(parser.getResults());
                            // Counting down only after the insert means callApiMethod cannot pass
                            // await while this table is still being written.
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
                            CompanyOriginHandler parser = new CompanyOriginHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            sp.parse(inputSource, parser);
                            // Same order as the company branch: parse the whole response, then
                            // clear the origin table, then add the full result list.
                            CompanyOriginTableAdapter.getInstance(mContext).clear();
                            CompanyOriginTableAdapter.getInstance(mContext).add(parser.getResults());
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
                            CompanyCategoryHandler parser = new CompanyCategoryHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            sp.parse(inputSource, parser);
                            // A parse failure for categories leaves the old category rows
                            // untouched, as in the other two branches.
                            CompanyCategoryTableAdapter.getInstance(mContext).clear();
                            CompanyCategoryTableAdapter.getInstance(mContext).add(parser.getResults());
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
        Log.d("LoadCompanyDataTask","Start at: "+new Date().getTime());
        // obtainMessage(1) takes a pooled Message whose what selects the company branch. The API
        // call itself runs on the current thread, and its result travels in obj.
        Message m = handler.obtainMessage(1);
        m.obj= mApi.getCompanies(userId);
        handler.sendMessage(m);

        Message m2 = handler.obtainMessage(2);
        // Origins and categories are requested without the user id, unlike companies.
        m2.obj= mApi.getCompanyOrigin();
        handler.sendMessage(m2);

        Message m3 = handler.obtainMessage(3);
        m3.obj= mApi.getCompanyCategory();
        handler.sendMessage(m3);

        // attend que chaque réponse soit enregistrée en base
        countDownLatch.await();
        // Reached only once the latch is at zero, so the gap between the two millisecond
        // timestamps covers download, parsing and storage of all three lists.
        Log.d("LoadCompanyDataTask","End at: "+new Date().getTime());

        return null;
    }
}
