/*
 * Shows a single RSS2Item, read from the host activity's intent extra "item", as the only row of a
 * list. Above it sits a header of social-link icons and a language-settings icon.
 * onActivityCreated calls setAdapter on mListView, which only initComponents assigns, so
 * initComponents must run first. An icon whose config URL is absent is hidden. A visible icon
 * carries a translated label as its tag, and onClick sends that label and the URL to
 * BrowserActivity. The adapter's share callback opens a four-option dialog that builds SMS, mail,
 * shareFB or shareTwitter messages from the item plus mShareUrl; the Twitter path shortens URLs
 * asynchronously to fit a 140-character budget.
 */
package com.pribedor.placeapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS2ItemVerticalDetailAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.ArrayList;

public class RSS2VerticalDetailsFragment extends BaseFragment implements
        View.OnClickListener {
    private ListView mListView;
    private RSS2ItemVerticalDetailAdapter mAdapter;
    private TranslationsDataHelper mTATranslations;
    private ConfigsDataHelper mTAConfigs;
    /**
     * Header row holding the icons below; added to mListView before the adapter is set.
     */
    private View mHeaderView;
    /**
     * Icons found in the header layout; each social icon is clickable only when its matching URL
     * below is non-null.
     */
    private ImageView mImvFacebook, mImvDailyMotion, mImvYoutube, mImvTwitter,
            mImvGooglePlus, mImvLinked, mImvInstagram, mImvVine, mImvSettingLanguage;
    /**
     * URLs read from ConfigsDataHelper in addSocialMenu; null means the config key is absent and
     * the icon is hidden.
     */
    private String mSTwitterURL, mSFacebookURL, mSVineURL,
            mSInstagramURL,mSDailyMotionURL, mSYoutubeURL, mSGooglePlusURL, mSLinkedURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain a ListView with id list, which initComponents looks up.
        return inflater.inflate(R.layout.fragment_list2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list always holds exactly one element; if the extra is missing, that element is
        // null.
        ArrayList<RSS2Item> items = new ArrayList<RSS2Item>();
        items.add((RSS2Item) getActivity().getIntent().getSerializableExtra("item"));

        // The adapter reports share taps through this listener, which forwards the tapped item to
        // the fragment's own onShare.
        mAdapter = new RSS2ItemVerticalDetailAdapter(getActivity(), items, new RSS2ItemVerticalDetailAdapter.OnButtonClickListener() {
            @Override
            public void onShare(RSS2Item info, int position) {
                RSS2VerticalDetailsFragment.this.onShare(info, position);
            }
        });
        // mListView must already be set by initComponents, or this throws a NullPointerException.
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initComponents() {
        // Both helpers are shared instances keyed to the activity; onShare and addSocialMenu read
        // labels and URLs through them.
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mListView = (ListView)getView().findViewById(R.id.list);
        // 10dp of top and bottom padding, converted to pixels so the spacing looks the same on any
        // screen density.
        int padding = (int)Utils.convertDpToPixel(10, getActivity());
        mListView.setPadding(0,padding,0,padding);
        // This must stay after the three assignments above, because addSocialMenu uses mListView
        // and mTAConfigs.
        addSocialMenu();
    }

    @Override
    protected void addListener() {

    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity. The tag holds the translated label, or an empty title is
        // used if no tag is set. Only icons with a non-null URL ever receive this listener, so the
        // URL passed on is set.
        if (view == mImvFacebook) {
            openBrowser((view.getTag() == null)?"":view.getTag().toString(), mSFacebookURL);
        } else if (view == mImvDailyMotion) {
            // The DailyMotion address gets "/#/" appended, so a config value of "base" opens
            // "base/#/".
            openBrowser((view.getTag() == null)?"":view.getTag().toString(), mSDailyMotionURL+"/#/");
        } else if (view == mImvGooglePlus) {
            openBrowser((view.getTag() == null)?"":view.getTag().toString(), mSGooglePlusURL);
        } else if (view == mImvLinked) {
            openBrowser((view.getTag() == null)?"":view.getTag().toString(), mSLinkedURL);
        } else if (view == mImvTwitter) {
            openBrowser((view.getTag() == null)?"":view.getTag().toString(), mSTwitterURL);
        } else if (view == mImvYoutube) {
            openBrowser((view.getTag() == null)?"":view.getTag().toString(), mSYoutubeURL);
        } else if (view == mImvInstagram) {
            openBrowser((view.getTag() == null)?"":view.getTag().toString(), mSInstagramURL);
        }else if (view == mImvVine) {
            openBrowser((view.getTag() == null)?"":view.getTag().toString(), mSVineURL);
        }else if (view == mImvSettingLanguage) {
            // Request code 1. onActivityResult only forwards to super, so nothing in this class
            // reacts to the language screen's result.
            Intent i = new Intent(getActivity(), LanguageActivity.class);
            startActivityForResult(i, 1);
            // Must be called right after starting the activity so the slide animation replaces the
            // default transition.
            getActivity().overridePendingTransition(
                    R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Inflates the icon header, attaches it to the list, and decides each social icon's
     * visibility, label and click handling from the config and translation helpers.
     */
    private void addSocialMenu() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflating against mListView without attaching gives the header list-compatible layout
        // params; addHeaderView below does the actual attaching.
        mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListView, false);
        mImvDailyMotion = (ImageView)mHeaderView.findViewById(R.id.imv_dailymotion);
        mImvFacebook = (ImageView)mHeaderView.findViewById(R.id.imv_facebook);
        mImvGooglePlus = (ImageView)mHeaderView.findViewById(R.id.imv_googleplus);
        mImvLinked = (ImageView)mHeaderView.findViewById(R.id.imv_linked);
        mImvTwitter = (ImageView)mHeaderView.findViewById(R.id.imv_twitter);
        mImvYoutube = (ImageView)mHeaderView.findViewById(R.id.imv_youtube);
        mImvInstagram = (ImageView)mHeaderView.findViewById(R.id.imv_instagram);
        mImvVine = (ImageView)mHeaderView.findViewById(R.id.imv_vine);

        // The language icon does not depend on any config value, so it is always visible and
        // clickable.
        mImvSettingLanguage = (ImageView)mHeaderView.findViewById(R.id.imv_setting_language);
        mImvSettingLanguage.setOnClickListener(this);

        // On platform versions before API 19, addHeaderView must come before setAdapter, which
        // this order satisfies because onActivityCreated sets the adapter afterwards.
        mListView.addHeaderView(mHeaderView);

        // A null default makes a missing key yield null, which the checks below turn into a hidden
        // icon.
        mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
        mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
        mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
        mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
        mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
        mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
        mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
        mSVineURL=mTAConfigs.getConfig("PlaceAppVI", null);

        // Each block below follows the same rule: null URL means GONE with no listener; otherwise
        // VISIBLE, tagged with the translated name (falling back to the literal given), and routed
        // to onClick.
        if (mSFacebookURL == null) {
            mImvFacebook.setVisibility(View.GONE);
        } else {
            mImvFacebook.setVisibility(View.VISIBLE);
            mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
            mImvFacebook.setOnClickListener(this);
        }

        if (mSDailyMotionURL == null) {
            mImvDailyMotion.setVisibility(View.GONE);
        } else {
            mImvDailyMotion.setVisibility(View.VISIBLE);
            mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
            mImvDailyMotion.setOnClickListener(this);
        }

        if (mSYoutubeURL == null) {
            mImvYoutube.setVisibility(View.GONE);
        } else {
            mImvYoutube.setVisibility(View.VISIBLE);
            mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
            mImvYoutube.setOnClickListener(this);
        }

        if (mSTwitterURL == null) {
            mImvTwitter.setVisibility(View.GONE);
        } else {
            mImvTwitter.setVisibility(View.VISIBLE);
            mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
            mImvTwitter.setOnClickListener(this);
        }

        if (mSLinkedURL == null) {
            mImvLinked.setVisibility(View.GONE);
        } else {
            mImvLinked.setVisibility(View.VISIBLE);
            mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
            mImvLinked.setOnClickListener(this);
        }

        if (mSGooglePlusURL == null) {
            mImvGooglePlus.setVisibility(View.GONE);
        } else {
            mImvGooglePlus.setVisibility(View.VISIBLE);
            mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
            mImvGooglePlus.setOnClickListener(this);
        }

        if (mSInstagramURL == null) {
            mImvInstagram.setVisibility(View.GONE);
        } else {
            mImvInstagram.setVisibility(View.VISIBLE);
            mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
            mImvInstagram.setOnClickListener(this);
        }
        if (mSVineURL == null) {
            mImvVine.setVisibility(View.GONE);
        } else {
            mImvVine.setVisibility(View.VISIBLE);
            mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
            mImvVine.setOnClickListener(this);
        }

    }

    /**
     * Starts BrowserActivity with the page title and address under the extras "_title" and "_url".
     */
    private void openBrowser(String title, String link) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("_title", title);
        intent.putExtra("_url", link);
        getActivity().startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).hideNavBtnRight();
        // The right navigation button is hidden on the host activity before the view is torn down,
        // so it does not linger on the next screen.
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; the request code 1 set in onClick gets no special
        // handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds and shows the share dialog for one item. The chosen option's index selects SMS, mail,
     * shareFB or shareTwitter.
     */
    public void onShare(final RSS2Item item, int position) {
        // The order of these labels defines the dialog indexes 0 to 3 used by the switch below.
        String [] items = {
                mTATranslations.getTranslation("sms", "SMS").getValue(),
                mTATranslations.getTranslation("mail","Mail").getValue(),
                mTATranslations.getTranslation("menu_fb",
                        "Facebook").getValue(),
                mTATranslations.getTranslation("menu_tw",
                        "Twitter").getValue(),

        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped label in items; other values fall through to
                // default and do nothing.
                switch (which) {
                    case 0:
                        // Any exception while starting the SMS app, for example when no app
                        // handles smsto, is printed and the dialog closes without sharing.
                        try {

                            StringBuilder smsBody = new StringBuilder();
                            // The body is the title, then the item link when it is non-empty, then
                            // mShareUrl on its own line.
                            smsBody.append(item.getTitle());

                            if (!TextUtils.isEmpty(item.getLink())) {
                                smsBody.append("\n").append(item.getLink());
                            }

                            smsBody.append("\n").append(mShareUrl);

                            // "smsto:" has no number, so the messaging app opens with an empty
                            // recipient and the prefilled body.
                            Uri uri = Uri.parse("smsto:");
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                            smsIntent.putExtra("sms_body", smsBody.toString());
                            startActivity(smsIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        StringBuilder emailBody = new StringBuilder();
                        // The title is wrapped in bold tags because the whole body is parsed with
                        // Html.fromHtml before being put in EXTRA_TEXT.
                        emailBody.append("<b>").append(item.getTitle()).append("</b>");

                        if (!TextUtils.isEmpty(item.getLink())) {
                            emailBody.append("<br/>").append(item.getLink());
                        }

                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            emailBody.append("<br/>").append(item.getDescription().replaceAll("\n","</b>"));
                        }
                        emailBody.append("<br/>").append(mShareUrl);

                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/html");
                        Uri dataUri = Uri.parse("mailto:");
                        intent.setData(dataUri);

                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody.toString()));

                        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                            // The image loader's disk cache maps the image URL to a file. That
                            // file is renamed with a ".png" suffix so the attachment carries an
                            // image extension.
                            File fileImage = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
                            File file = new File(fileImage.getAbsolutePath() + ".png");
                            if (fileImage.exists()) {
                                // renameTo moves the cached file. On a later share the original no
                                // longer exists, but the ".png" file from the first rename still
                                // passes the exists check below.
                                fileImage.renameTo(file);
                            }
                            // The image is attached only when the renamed file is present, so a
                            // missing or failed cache entry sends mail without an attachment.
                            if (file.exists()) {
                                Uri uriImage = Uri.parse("file://" + file);
                                intent.putExtra(Intent.EXTRA_STREAM, uriImage);

                            }

                        }
                        // A chooser lets the user pick among apps that accept the intent.
                        startActivity(Intent.createChooser(intent, "Send email..."));
                        break;
                    case 2:
                        ShareKitMessage fbMessage = new ShareKitMessage();
                        // Concatenating with "" turns a null title into the text "null" instead of
                        // passing null.
                        fbMessage.setMessage(""+item.getTitle());
                        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                            fbMessage.setPicture(item.getImageUrl());
                        }
                        fbMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);

                        fbMessage.setName(item.getTitle());
                        fbMessage.setCaption(item.getDescription());
                        fbMessage.setDescription(mShareUrl);

                        // When the item has no link, the shared page link falls back to mShareUrl.
                        fbMessage.setLink(TextUtils.isEmpty(item.getLink())? mShareUrl : item.getLink());
                        ((BaseActivity) getActivity()).shareFB(fbMessage);
                        break;
                    case 3:
                        // mShareUrl is shortened on a background task, and the tweet is built only
                        // in onSuccess, so nothing is shared until shortening succeeds.
                        new ShortenUrlTask(getActivity(),mShareUrl,new ShortenUrlTask.ShortenSuccessListener() {
                            @Override
                            public void onSuccess(String longURL, String returnURL) {
                                // The fragment may have been detached while the task ran. With no
                                // activity there is nothing to share through, so the callback
                                // stops.
                                if (getActivity() == null) {
                                    return;
                                }
                                final String mReturnUrl = returnURL;

                                // Without an item link the tweet carries only the shortened share
                                // URL. Otherwise a second shortening of the item link is chained,
                                // and both short URLs are appended.
                                if (TextUtils.isEmpty(item.getLink())){

                                    String messageToSend = "";

                                    ShareKitMessage tweetMessage = new ShareKitMessage();
                                    // Starts from a 140-character budget; room for the picture,
                                    // the URL and its separating newline is subtracted below.
                                    int messageLength = 140;

                                    // A Story with a picture is used only when the image file is
                                    // already in the disk cache; otherwise the tweet falls back to
                                    // a plain Status.
                                    if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                                        File fileImage = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
                                        if (fileImage != null && fileImage.exists()) {
                                            tweetMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                            tweetMessage.setPicture(fileImage.getPath());
                                        } else {
                                            tweetMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                        }

                                    } else {
                                        tweetMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                    }

                                    if (tweetMessage.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                        // 27 characters are reserved for the attached picture.
                                        messageLength -= 27;
                                    }

                                    // Example: a Story with a 20-character short URL leaves 140 −
                                    // 27 − 20 − 1 = 92 characters for the text, the 1 being the
                                    // newline before the URL.
                                    messageLength -= mReturnUrl.length();
                                    messageLength --;

                                    messageToSend = item.getTitle();

                                    if (item.getDescription() != null)
                                        messageToSend += "\n" + item.getDescription();

                                    // Fitting text gets the URL appended. Longer text is cut to
                                    // messageLength − 3 characters plus "..." so the total stays
                                    // within budget; with 100 characters and a budget of 92, 89
                                    // are kept. If the budget is 3 or less, only the URL is sent.
                                    if (messageToSend.length() <= messageLength && messageLength > 0) {
                                        messageToSend += "\n" + mReturnUrl;
                                    } else if (messageLength > 3) {
                                        messageToSend = messageToSend.substring(0, messageLength - 3) + "..." +
                                                "\n" + mReturnUrl;
                                    } else
                                        messageToSend = mReturnUrl;

                                    tweetMessage.setMessage(messageToSend.toString());
                                    ((BaseActivity) getActivity()).shareTwitter(tweetMessage);


                                }else {
                                    // Second shortening for the item link; it runs only after the
                                    // first has succeeded, and it captures mReturnUrl for the
                                    // final message.
                                    new ShortenUrlTask(getActivity(), item.getLink(),new ShortenUrlTask.ShortenSuccessListener() {
                                        @Override
                                        public void onSuccess(String longURL, String newsReturnURL) {
                                            // Same detach check as the outer callback, since this
                                            // task also finishes asynchronously.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            String messageToSend = "";

                                            ShareKitMessage tweetMessage = new ShareKitMessage();
                                            int messageLength = 140;
                                            String shortUrl = newsReturnURL;

                                            if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                                                File fileImage = ImageLoader.getInstance().getDiscCache().get(item.getImageUrl());
                                                if (fileImage != null && fileImage.exists()) {
                                                    tweetMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                                    tweetMessage.setPicture(fileImage.getPath());
                                                } else {
                                                    tweetMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                                }

                                            } else {
                                                tweetMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                            }

                                            if (tweetMessage.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                                messageLength -= 27;
                                            }
                                            // Both URLs and their newlines come out of the budget.
                                            // Example: a Story with two 20-character URLs leaves
                                            // 140 − 27 − 21 − 21 = 71 characters for the text.
                                            messageLength -= shortUrl.length();
                                            messageLength --;

                                            messageLength -= mReturnUrl.length();
                                            messageLength --;

                                            messageToSend = item.getTitle();

                                            if (item.getDescription() != null)
                                                messageToSend += "\n" + item.getDescription();

                                            // Same three cases as the single-URL tweet, always
                                            // ending with the item's short link and then the share
                                            // link on separate lines.
                                            if (messageToSend.length() <= messageLength && messageLength > 0) {
                                                messageToSend += "\n" + shortUrl + "\n" + mReturnUrl;
                                            } else if (messageLength > 3) {
                                                messageToSend = messageToSend.substring(0, messageLength - 3) + "..." +
                                                        "\n" + shortUrl + "\n" + mReturnUrl;
                                            } else
                                                messageToSend = shortUrl + "\n" + mReturnUrl;

                                            tweetMessage.setMessage(messageToSend.toString());
                                            ((BaseActivity) getActivity()).shareTwitter(tweetMessage);


                                        }
                                    }).execute();

                                }

                            }
                        }).execute();

                        break;
                    default:
                        break;
                }
            }
        });
        // The dialog is shown immediately; all sharing work happens in the item listener above.
        builder.create().show();

    }

}
