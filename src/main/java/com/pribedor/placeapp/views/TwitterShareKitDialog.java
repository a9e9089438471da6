/*
 * Shows a tweet-composing dialog and posts its text to Twitter through twitter4j, adding a picture
 * for story messages. share is the entry point: with a stored access token it opens the dialog at
 * once, otherwise it runs the login flow first and opens the dialog on success. setMessage must be
 * called before the dialog is shown, because onCreate and initComponents read the message to fill
 * the text, length limit and image. The right button dismisses the dialog and posts on a
 * background thread. The result goes back through mHandler, which reports success or failure to
 * the delegate.
 */
package com.pribedor.placeapp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.ShareKitMessage.MessageType;
import com.pribedor.placeapp.utils.SharedPreferenceHelper;
import com.pribedor.placeapp.utils.TwitterLoginHelper;
import com.pribedor.placeapp.utils.TwitterLoginHelper.TwitterLoginDelegate;
import com.sollatra.cemacsf.R;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterShareKitDialog extends ShareKitDialog {

    private EditText txtContent;
    /**
     * The client is built in the constructor with the access token read from shared preferences at
     * that moment.
     */
    private Twitter twitter;
    private ShareKitMessage message;
    private TwitterShareDialogDelegate delegate;
    private TextView tvUser;
    private ImageView shareImage;
    private String userName;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the dialog. Delegate callbacks therefore leave the posting thread. Exceptions
     * thrown by the delegate are swallowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String error = msg.getData().getString("ERROR");
                    // A null ERROR string is the success signal, matching the null that postStatus
                    // and postStatusWithMedia return when nothing failed.
                    if (error == null) {
                        if (delegate != null) {
                            try {
                                delegate.onSuccess();
                            } catch (Exception e) {

                            }
                        }

                    } else {
                        if (delegate != null) {
                            try {
                                delegate.onFail(error);
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        }
    };

    public static void share(final Activity activity, final TwitterShareDialogDelegate delegate, final ShareKitMessage message) {
        // A stored token alone selects the direct path. The screen name shown is the one saved
        // alongside it.
        if (SharedPreferenceHelper.getInstance(activity).getTwitterAccessToken() != null) {
            TwitterShareKitDialog shareDialog = new TwitterShareKitDialog(activity, delegate, SharedPreferenceHelper.getInstance(activity).getTwitterName());
            shareDialog.setMessage(message);
            shareDialog.show();
        } else {
            TwitterLoginHelper twitterLogin = new TwitterLoginHelper(activity,
                    "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET", "http://twitterapp.com",
                    new TwitterLoginDelegate() {

                        @Override
                        public void onSuccess(Twitter twitter, AccessToken accessToken, User user) {
                            // The dialog constructor reads the access token from shared
                            // preferences, not from the accessToken passed here.
                            TwitterShareKitDialog shareDialog = new TwitterShareKitDialog(activity, delegate, user.getScreenName());
                            shareDialog.setMessage(message);
                            shareDialog.show();
                        }

                        @Override
                        public void onFail(String message) {
                            if (delegate != null) {
                                try {
                                    delegate.onFail(message);
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
            twitterLogin.authorize();
        }
    }

    public TwitterShareKitDialog(Activity context, TwitterShareDialogDelegate delegate, String userName) {
        super(context);
        this.delegate = delegate;
        this.userName = userName;
        ConfigurationBuilder builder = TwitterLoginHelper.configuration();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        Configuration configuration = builder.build();
        TwitterFactory factory = new TwitterFactory(configuration);
        this.twitter = factory.getInstance();
        this.twitter.setOAuthAccessToken(SharedPreferenceHelper.getInstance(context).getTwitterAccessToken());
    }

    /**
     * When called after onCreate, this replaces the text without the trailing newline that
     * initComponents adds.
     */
    public void setMessage(ShareKitMessage message) {
        this.message = message;
        if (txtContent != null) {
            txtContent.setText(message.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sharetwitter);
        initComponents();
        addListenner();
        // Places the cursor after the prefilled text and its newline, so the user types below the
        // message.
        txtContent.setSelection(txtContent.getText().length());
        tvUser.setText("@" + userName);
        // Stories leave room in the tweet for the attached picture
        InputFilter filter;
        // A story gets 113 characters and anything else gets 140. The limit is installed after the
        // text is filled, so it governs edits made from here on.
        if (message.getType() == MessageType.NMShareTypeStory) {
            filter = new InputFilter.LengthFilter(113);
        } else {
            filter = new InputFilter.LengthFilter(140);
        }

        txtContent.setFilters(new InputFilter[]{filter});
    }

    @Override
    public void initComponents() {
        addNavigation("Twitter", R.drawable.ic_btn_cancel, R.drawable.ic_btn_tweet);
        txtContent = (EditText) findViewById(R.id.content);
        tvUser = (TextView) findViewById(R.id.tv_user);
        shareImage = (ImageView) findViewById(R.id.share_image);

        // Prefills only a non-empty message. The appended newline separates it from what the user
        // adds.
        if (message.getMessage() != null && message.getMessage().length() > 0) {
            txtContent.setText(message.getMessage() + "\n");
        }
        // Only story messages show the preview, loaded from the picture's local file path.
        if (message.getType() == MessageType.NMShareTypeStory) {
            shareImage.setVisibility(View.VISIBLE);
            shareImage.setImageURI(Uri.fromFile(new File(message.getPicture())));
        }

    }

    @Override
    public void addListenner() {
        setBtnRightOnclickListenner(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before posting, so the edited text is copied into the message
                // first and the thread reads it from there.
                dismiss();
                message.setMessage(txtContent.getText().toString());
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String error;
                        if (message.getType() == MessageType.NMShareTypeStory) {
                            error = postStatusWithMedia(message.getMessage(), new File(message.getPicture()));
                        } else {
                            error = postStatus(message.getMessage());
                        }
                        // what = 1 is the only case mHandler handles. The bundle carries the error
                        // string, which is null on success.
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("ERROR", error);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
                thread.start();
            }
        });
        setBtnLeftOnclickListenner(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        txtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field disables the right button. Any text switches its icon to the post
                // drawable and enables it.
                if (txtContent.getEditableText().toString().length() == 0) {
                    disableBtnright(true);
                } else {
                    changeBtnRight(R.drawable.ic_btn_post);
                    disableBtnright(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns null on success. Otherwise it returns Twitter's own error message when present, else
     * the exception's message.
     */
    public String postStatus(final String content) {
        String error;
        try {
            // Update status
            twitter.updateStatus(content);
            error = null;
        } catch (TwitterException e) {
            error = e.getErrorMessage() != null ? e.getErrorMessage() : e.getMessage();
        }
        return error;
    }

    /**
     * Attaches the file to the status before sending. Any non-Twitter exception is also turned
     * into a string, using its message or else toString, so the caller always gets null or text.
     */
    public String postStatusWithMedia(final String content, File file) {
        String error;
        try {
            StatusUpdate status = new StatusUpdate(content);
            status.setMedia(file);
            twitter.updateStatus(status);
            error = null;
        } catch (TwitterException e) {
            error = e.getErrorMessage() != null ? e.getErrorMessage() : e.getMessage();
        } catch (Exception e) {
            error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return error;
    }

    /**
     * Result callbacks. Both are invoked from the mHandler path, and onFail is also called when
     * login fails.
     */
    public interface TwitterShareDialogDelegate {
        public void onSuccess();

        public void onFail(String error);
    }
}
