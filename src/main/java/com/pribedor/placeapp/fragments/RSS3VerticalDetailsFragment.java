/*
 * Shows one RSS3Item, taken from the host activity's intent, in a ListView topped by a header of
 * social-network icons and a language-settings icon. initComponents finds the list, reads the
 * social URLs from ConfigsDataHelper and adds the header; onActivityCreated then builds the
 * one-item adapter, whose share button calls back into onShare. Icon taps go through onClick to
 * openBrowser, which passes the translated label and configured URL to BrowserActivity. onShare
 * offers SMS, mail, Facebook and Twitter; the Twitter path first shortens the share URL, and the
 * item link when there is one, before fitting the text into 140 characters.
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
import com.pribedor.placeapp.adapters.RSS3ItemVerticalDetailAdapter;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Clicks on the header icons arrive through this class's onClick, so each icon's listener is this
 * fragment rather than a separate object.
 */
public class RSS3VerticalDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Looked up in initComponents; onActivityCreated needs it to be set already, or setAdapter
     * fails on a null field.
     */
    private ListView mListView;
    private RSS3ItemVerticalDetailAdapter mAdapter;

    /**
     * Inflated social menu added as the list's header; it scrolls with the item rather than
     * staying fixed above it.
     */
    private View mHeaderView;
    private ImageView mImvDailyMotion;
    private ImageView mImvFacebook;
    private ImageView mImvGooglePlus;
    private ImageView mImvInstagram;
    private ImageView mImvLinked;
    private ImageView mImvTwitter;
    private ImageView mImvVine;
    private ImageView mImvYoutube;
    private ImageView mImvSettingLanguage;

    /**
     * Each URL is null when its config key is missing, and a null URL is also the signal that
     * hides the matching icon and leaves it without a click listener.
     */
    private String mSDailyMotionURL;
    private String mSFacebookURL;
    private String mSGooglePlusURL;
    private String mSInstagramURL;
    private String mSLinkedURL;
    private String mSTwitterURL;
    private String mSVineURL;
    private String mSYoutubeURL;

    /**
     * Both helpers come from getInstance with the activity and serve, in turn, localized labels
     * with built-in defaults and the per-app config values.
     */
    private TranslationsDataHelper mTATranslations;
    private ConfigsDataHelper mTAConfigs;

    /**
     * fragment_list2 must contain a ListView with id list, which initComponents looks up through
     * getView().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_list2, container, false);
    }

    /**
     * Builds the adapter after the header is in place; addHeaderView has to come before setAdapter
     * because older ListView releases reject a header added once an adapter is set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list always holds exactly one element: the item passed by the launching activity
        // under the "item" extra, so that extra must be an RSS3Item or the cast fails.
        ArrayList<RSS3Item> listItem = new ArrayList<RSS3Item>();
        listItem.add((RSS3Item) getActivity().getIntent().getSerializableExtra("item"));
        
        // The adapter reports share taps through OnButtonClickListener; this anonymous listener
        // just forwards them to the fragment's own onShare.
        mAdapter = new RSS3ItemVerticalDetailAdapter(getActivity(), listItem, new RSS3ItemVerticalDetailAdapter.OnButtonClickListener() {
        	
			@Override
			public void onShare(RSS3Item item, int positon) {
				RSS3VerticalDetailsFragment.this.onShare(item, positon);				
			}
		});
        mListView.setAdapter(mAdapter);
    }

    /**
     * Uses getView(), so it can only run once onCreateView has returned the inflated layout.
     */
    @Override
    protected void initComponents() {
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mListView = (ListView) getView().findViewById(R.id.list);
        // setPadding takes pixels, so 10dp is converted first; only the top and bottom get it,
        // leaving the sides flush.
        int padding = (int) Utils.convertDpToPixel(10, getActivity());
        mListView.setPadding(0, padding, 0, padding);

        // Needs mTAConfigs and mTATranslations from the lines above, since addSocialMenu reads the
        // URLs and labels through them.
        addSocialMenu();
    }

    @Override
    protected void addListener() {

    }

    /**
     * Dispatches by identity against the stored icon views; the tag, holding the translated label
     * set in addSocialMenu, becomes the browser title, with an empty string when no tag is
     * present.
     */
    @Override
    public void onClick(View view) {
        if (view == mImvFacebook) {
            openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSFacebookURL);
        } else if (view == mImvDailyMotion) {
            // DailyMotion is the only network whose configured URL gets a suffix, "/#/", before
            // being opened.
            openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSDailyMotionURL
                    + "/#/");
        } else if (view == mImvGooglePlus) {
            openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSGooglePlusURL);
        } else if (view == mImvLinked) {
            openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSLinkedURL);
        } else if (view == mImvTwitter) {
            openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSTwitterURL);
        } else if (view == mImvYoutube) {
            openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSYoutubeURL);
        } else if (view == mImvInstagram) {
            openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSInstagramURL);
        } else if (view == mImvVine) {
            openBrowser(view.getTag() == null ? "" : view.getTag().toString(), mSVineURL);
        } else if (view == mImvSettingLanguage) {
            // The language screen is started for a result with request code 1, and the slide
            // animation makes it enter from the right.
            Intent intent = new Intent(getActivity(), LanguageActivity.class);
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Inflates the header with mListView as parent but without attaching, so it gets the list's
     * layout params before addHeaderView attaches it.
     */
    private void addSocialMenu() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        mHeaderView = inflater
                .inflate(R.layout.layout_social_menu, mListView, false);

        mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
        mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
        mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
        mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
        mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
        mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
        mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
        mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
        mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
        // The language icon always gets a listener; the eight social icons get one only when their
        // URL is configured.
        mImvSettingLanguage.setOnClickListener(this);

        mListView.addHeaderView(mHeaderView);

        // The second argument is the default passed to getConfig; with null, an absent key leaves
        // the field null and drives the hide branches below.
        mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
        mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
        mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
        mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
        mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
        mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
        mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
        mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

        // For each network: no URL means GONE, so it takes no space in the row; otherwise the icon
        // is shown, tagged with its translated label and wired to onClick.
        if (mSFacebookURL == null) {
            mImvFacebook.setVisibility(View.GONE);
        } else {
            mImvFacebook.setVisibility(View.VISIBLE);
            mImvFacebook.setTag(mTATranslations.getTranslation(
                    "menu_fb", "Facebook").getValue());
            mImvFacebook.setOnClickListener(this);
        }

        if (mSDailyMotionURL == null) {
            mImvDailyMotion.setVisibility(View.GONE);
        } else {
            mImvDailyMotion.setVisibility(View.VISIBLE);
            mImvDailyMotion.setTag(mTATranslations.getTranslation(
                    "menu_dm", "DailyMotion").getValue());
            mImvDailyMotion.setOnClickListener(this);
        }

        if (mSYoutubeURL == null) {
            mImvYoutube.setVisibility(View.GONE);
        } else {
            mImvYoutube.setVisibility(View.VISIBLE);
            mImvYoutube.setTag(mTATranslations.getTranslation(
                    "menu_yt", "Youtube").getValue());
            mImvYoutube.setOnClickListener(this);
        }

        if (mSTwitterURL == null) {
            mImvTwitter.setVisibility(View.GONE);
        } else {
            mImvTwitter.setVisibility(View.VISIBLE);
            mImvTwitter.setTag(mTATranslations.getTranslation(
                    "menu_tw", "Twitter").getValue());
            mImvTwitter.setOnClickListener(this);
        }

        if (mSLinkedURL == null) {
            mImvLinked.setVisibility(View.GONE);
        } else {
            mImvLinked.setVisibility(View.VISIBLE);
            mImvLinked.setTag(mTATranslations.getTranslation(
                    "menu_lk", "Linkedin").getValue());
            mImvLinked.setOnClickListener(this);
        }

        if (mSGooglePlusURL == null) {
            mImvGooglePlus.setVisibility(View.GONE);
        } else {
            mImvGooglePlus.setVisibility(View.VISIBLE);
            mImvGooglePlus.setTag(mTATranslations.getTranslation(
                    "menu_gp", "Google +").getValue());
            mImvGooglePlus.setOnClickListener(this);
        }

        if (mSInstagramURL == null) {
            mImvInstagram.setVisibility(View.GONE);
        } else {
            mImvInstagram.setVisibility(View.VISIBLE);
            mImvInstagram.setTag(mTATranslations.getTranslation(
                    "menu_ig", "Instagram").getValue());
            mImvInstagram.setOnClickListener(this);
        }

        if (mSVineURL == null) {
            mImvVine.setVisibility(View.GONE);
        } else {
            mImvVine.setVisibility(View.VISIBLE);
            mImvVine.setTag(mTATranslations.getTranslation(
                    "menu_vine", "Vine").getValue());
            mImvVine.setOnClickListener(this);
        }
    }

    /**
     * BrowserActivity gets the title under "_title" and the address under "_url"; it is started
     * from the activity, not for a result.
     */
    private void openBrowser(String title, String link) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("_title", title);
        intent.putExtra("_url", link);
        getActivity().startActivity(intent);
    }

    /**
     * Hides the host's right navigation button before the view goes away; the cast requires the
     * host to be a BaseActivity.
     */
    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).hideNavBtnRight();
        super.onDestroyView();
    }
    
    /**
     * Result from the language screen (request code 1) is only passed to the superclass here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Shows a four-entry chooser; the switch below depends on this array order, with 0 SMS, 1
     * mail, 2 Facebook and 3 Twitter, so reordering the labels needs matching case changes.
     */
    public void onShare( final RSS3Item item, int position) {    
        
        String[] shareList = new String[] {
                mTATranslations.getTranslation("sms", "SMS").getValue(),
                mTATranslations.getTranslation("mail", "Mail").getValue(),
                mTATranslations.getTranslation("menu_fb", "Facebook")
                        .getValue(),
                mTATranslations.getTranslation("menu_tw", "Twitter")
                        .getValue() };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Translation key and French default are looked up like the labels above, through
        // getTranslation(...).getValue().
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(shareList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // SMS
                        try {
                            // SMS body is the title, then the item link only when non-empty, then
                            // mShareUrl, each on its own line.
                            StringBuilder content = new StringBuilder();
                            content.append(item.getTitle());
                            if (!TextUtils.isEmpty(item.getLink())) {
                                content.append("\n");
                                content.append(item.getLink());
                            }
                            content.append("\n");
                            content.append(mShareUrl);
                            // "smsto:" with no number opens the messaging app with an empty
                            // recipient; the text goes in the sms_body extra.
                            Uri smsUri = Uri.parse("smsto:");
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                            smsIntent.putExtra("sms_body", content.toString());
                            startActivity(smsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Email
                        StringBuilder content = new StringBuilder();

                        // Mail body is built as HTML: bold title, then link and description only
                        // when present, then mShareUrl, separated by <br/>.
                        content.append("<b>").append(item.getTitle()).append("</b>");
                        if (!TextUtils.isEmpty(item.getLink())) {
                            content.append("<br/>").append(item.getLink());
                        }
                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            // Newlines become <br/> because HTML rendering would otherwise run the
                            // description's lines together.
                            content.append("<br/>").append(
                                    item.getDescription().replaceAll("\n", "<br/>"));
                        }
                        content.append("<br/>").append(mShareUrl);

                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.setType("text/html");
                        Uri data = Uri.parse("mailto:");

                        emailIntent.setData(data);
                        // Html.fromHtml turns the markup into styled text, so mail apps get
                        // formatting instead of raw tags.
                        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content.toString()));

                        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                            File cachedImageFile = ImageLoader.getInstance().getDiscCache()
                                    .get(item.getImageUrl());
                            // The cached image is renamed to the same path plus ".png" so the
                            // attachment carries an extension; after the first mail share the
                            // original cache path no longer exists, and the second exists check
                            // still finds the renamed file.
                            File newFile = new File(cachedImageFile.getAbsolutePath() + ".png");
                            if (cachedImageFile.exists()) {
                                cachedImageFile.renameTo(newFile);
                            }
                            if (newFile.exists()) {

                                Uri uri = Uri.parse("file://" + newFile);
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                        }

                        startActivity(Intent.createChooser(emailIntent, "Send email..."));
                        break;
                    case 2:
                        // Facebook
                        ShareKitMessage messageShareFacebook = new ShareKitMessage();
                        // Facebook gets the title as message, the image URL only when non-empty,
                        // the description as caption and mShareUrl as description; the link falls
                        // back to mShareUrl when the item has none.
                        messageShareFacebook.setMessage(item.getTitle() + "");
                        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
                            messageShareFacebook.setPicture(item.getImageUrl());
                        }
                        messageShareFacebook.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                        messageShareFacebook.setName(item.getTitle());
                        messageShareFacebook.setCaption(item.getDescription());
                        messageShareFacebook.setDescription(mShareUrl);
                        messageShareFacebook.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl
                                : item.getLink());

                        ((BaseActivity) getActivity()).shareFB(messageShareFacebook);
                        break;
                    // Twitter always waits for a shortened mShareUrl; when the item also has a
                    // link, a second ShortenUrlTask is started from inside the first callback, so
                    // the tweet is built only after both finish.
                    case 3:
                        // Twitter

                        ShortenUrlTask shortenShareUrlTask = new ShortenUrlTask(getActivity(),
                                mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
                                    @Override
                                    public void onSuccess(String longURL, String shareUrl) {
                                        // The task finishes asynchronously, so the fragment may be
                                        // detached by then; without an activity there is nothing
                                        // to cast to BaseActivity.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        if (TextUtils.isEmpty(item.getLink())) {
                                            ShareKitMessage messageShareTwitter = new ShareKitMessage();
                                            // Story type with a picture is chosen only when the
                                            // image is already in the disc cache; a missing URL or
                                            // cache miss falls back to a plain status. After a
                                            // mail share renamed the cached file, this lookup
                                            // misses and gives a status.
                                            if (item.getImageUrl() != null
                                                    && item.getImageUrl().length() > 0) {
                                                File cachedImageFile = ImageLoader.getInstance()
                                                        .getDiscCache().get(item.getImageUrl());
                                                if (cachedImageFile != null
                                                        && cachedImageFile.exists()) {
                                                    messageShareTwitter
                                                            .setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                                    messageShareTwitter.setPicture(cachedImageFile
                                                            .getPath());
                                                } else {
                                                    messageShareTwitter
                                                            .setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                                }
                                            } else {
                                                messageShareTwitter
                                                        .setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                            }

                                            // Tweet length limit, minus room taken by an attached picture
                                            int maxLength = 140;
                                            // Budget is 140 minus 27 reserved for a picture, minus
                                            // the short URL and its newline; e.g. a Story with a
                                            // 20-character URL leaves 140 - 27 - 21 = 92
                                            // characters for title and description.
                                            if (messageShareTwitter.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                                maxLength -= 20 + 4 + 3;
                                            }
                                            maxLength -= shareUrl.length() + 1;
                                            String str = item.getTitle();
                                            if (item.getDescription() != null) {
                                                str += "\n" + item.getDescription();
                                            }
                                            // Text that fits keeps the URL on a new line; longer
                                            // text is cut to maxLength - 3 and given "...". With
                                            // 92 and a 100-character text, 89 characters plus
                                            // "...\n" plus the 20-character URL total 113, and the
                                            // reserved 27 brings it to 140.
                                            if (str.length() <= maxLength && maxLength > 0) {
                                                str += "\n" + shareUrl;
                                            }  else if (maxLength > 3) {
                                                str = str.substring(0, maxLength - 3) + "...\n"
                                                        + shareUrl;
                                            } else {
                                                // When the budget is 3 or less, nothing of the title
                                                // survives and the tweet is the URL alone.
                                                str = shareUrl;
                                            }
                                            messageShareTwitter.setMessage(str.toString());

                                            ((BaseActivity) getActivity())
                                                    .shareTwitter(messageShareTwitter);
                                        } else {
                                            ShortenUrlTask shortenLinkUrlTask = new ShortenUrlTask(
                                                    getActivity(), item.getLink(),
                                                    new ShortenUrlTask.ShortenSuccessListener() {
                                                        @Override
                                                        public void onSuccess(String longURL,
                                                                String shortUrl) {
                                                            if (getActivity() == null) {
                                                                return;
                                                            }
                                                            // Same picture-or-status choice as the branch
                                                            // without a link, redone here because this callback
                                                            // builds its own message.
                                                            ShareKitMessage messageShareTwitter = new ShareKitMessage();
                                                            if (item.getImageUrl() != null
                                                                    && item.getImageUrl().length() > 0) {
                                                                File cachedImageFile = ImageLoader
                                                                        .getInstance().getDiscCache()
                                                                        .get(item.getImageUrl());
                                                                if (cachedImageFile != null
                                                                        && cachedImageFile.exists()) {
                                                                    messageShareTwitter
                                                                            .setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                                                    messageShareTwitter
                                                                            .setPicture(cachedImageFile
                                                                                    .getPath());
                                                                } else {
                                                                    messageShareTwitter
                                                                            .setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                                                }
                                                            } else {
                                                                messageShareTwitter
                                                                        .setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                                            }

                                                            // Both short URLs now take room: with a Story, a
                                                            // 20-character link and a 20-character share URL,
                                                            // 140 - 27 - 21 - 21 leaves 71 characters of text.
                                                            int maxLength = 140;
                                                            if (messageShareTwitter.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                                                maxLength -= 20 + 4 + 3;
                                                            }
                                                            maxLength -= shortUrl.length() + 1;
                                                            maxLength -= shareUrl.length() + 1;

                                                            String str = item.getTitle();
                                                            if (item.getDescription() != null) {
                                                                str += "\n"
                                                                        + item.getDescription();
                                                            }
                                                            // Cases match the single-URL branch, but each result
                                                            // ends with the shortened item link then the
                                                            // shortened share URL, one per line.
                                                            if (str.length() <= maxLength
                                                                    && maxLength > 0) {
                                                                str += "\n" + shortUrl + "\n"
                                                                        + shareUrl;
                                                            }else if(maxLength > 3) {
                                                                str = str.substring(0, maxLength - 3)
                                                                        + "...\n" + shortUrl + "\n"
                                                                        + shareUrl;
                                                            }else {
                                                                str = shortUrl + "\n"
                                                                        + shareUrl;
                                                            }
                                                            messageShareTwitter.setMessage(str
                                                                    .toString());

                                                            ((BaseActivity) getActivity())
                                                                    .shareTwitter(messageShareTwitter);
                                                        }
                                                    });
                                            // Started from the first task's callback, so the two
                                            // requests run one after the other.
                                            shortenLinkUrlTask.execute();
                                        }
                                    }
                                });
                        // Only starts the chain; the dialog's click handler returns at once and
                        // the share happens in the callbacks.
                        shortenShareUrlTask.execute();
                        break;
                }
            }
        });
        // The dialog is built and shown each time onShare runs; nothing keeps a reference to it
        // afterwards.
        AlertDialog alert = builder.create();
        alert.show();    
    }

}
