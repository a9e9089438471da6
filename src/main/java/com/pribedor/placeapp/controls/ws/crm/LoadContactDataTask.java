/*
 * Downloads a user's contacts and the user category list, and replaces the two matching local
 * tables with the parsed results. callApiMethod posts each XML response to a Handler with code 1
 * or 2. For each code, the Handler starts an AsyncTask on the given executor that parses the text
 * with SAX and rewrites one table. A CountDownLatch of two, decremented once by each task whether
 * it succeeds or fails, keeps callApiMethod blocked until both tables have been handled.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;
import com.pribedor.placeapp.controls.db.crm.ContactTableAdapter;
import com.pribedor.placeapp.controls.db.crm.UserCategoryTableAdapter;
import com.pribedor.placeapp.controls.ws.crm.parser.ContactHandler;
import com.pribedor.placeapp.controls.ws.crm.parser.UserCategoryHandler;

import java.io.StringReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * class qui charge les données de l'utilisateur
 */
public class LoadContactDataTask extends BaseCRMTask<Void> {
    Executor executor;
    CountDownLatch countDownLatch;
    String userId;


    public LoadContactDataTask(Context context, @Nullable ApiListener<Void> listener, String userId, Executor executor)
    {
        super(context, listener);
        this.userId = userId;
        this.executor = executor;
        // Must equal the two messages posted in callApiMethod. A count higher than the number of
        // posts would leave await blocked forever.
        this.countDownLatch = new CountDownLatch(2);
    }



    /**
     * Bound to the Looper of the thread that constructs the task. Messages are handled in the
     * order they were sent, so the contact task is started before the category task. Codes other
     * than 1 and 2 are dropped without touching the latch.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                new AsyncTask<String, Void, Void>() {
                    @Override
                    protected Void doInBackground(String... params) {

                        // The cast in executeOnExecutor requires getContacts to return the XML
                        // body as a String.
                        String entity = params[0];
                        try {
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            ContactHandler parser = new ContactHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            // A parse error throws before clear, so the existing contact rows stay
                            // untouched. If clear or add throws instead, the catch still counts
                            // down.
                            sp.parse(inputSource, parser);
                            ContactTableAdapter.getInstance(mContext).clear();
                            ContactTableAdapter.getInstance(mContext).add(parser.getResults());
                            // Placed after the insert so that await cannot return while contacts
                            // are still being written.
                            countDownLatch.countDown();
                            System.gc();

                        } catch (Exception e2) {

                            // Swallows the failure; releasing the latch is the only effect.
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
                            UserCategoryHandler parser = new UserCategoryHandler(mContext);
                            InputSource inputSource = new InputSource();
                            inputSource.setCharacterStream(new StringReader(entity));

                            // Categories follow the same order: parse completely, then clear, then
                            // insert the whole list in one add call.
                            sp.parse(inputSource, parser);
                            UserCategoryTableAdapter.getInstance(mContext).clear();
                            UserCategoryTableAdapter.getInstance(mContext).add(parser.getResults());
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
        Message m = handler.obtainMessage(1);
        m.obj= mApi.getContacts(userId);
        // Posted as soon as the contacts call returns, rather than after both calls, so the
        // contact parse is queued before the category request is made.
        handler.sendMessage(m);

        Message m2 = handler.obtainMessage(2);
        // The category list is requested without the user id.
        m2.obj= mApi.getUserCategory();
        handler.sendMessage(m2);



        // attend que chaque réponse soit enregistrée en base
        countDownLatch.await();

        return null;
    }
}
