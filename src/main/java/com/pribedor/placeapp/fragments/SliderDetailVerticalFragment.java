/*
 * Shows one event or news item, taken from the hosting activity's intent, as a one-row list under
 * a header of social-network icons and a language-settings icon, and lets the user share that item
 * by SMS, mail, Facebook or Twitter. The header is built in initComponents, which looks up the
 * views and helpers; onActivityCreated then calls loadData, which wraps the intent extra in a list
 * and gives it to the adapter. initComponents must run first, because setAdapter uses mListView
 * and mTvNodata. Header icon taps go through onClick to openBrowser or the language screen. The
 * adapter's share callback leads to onShare, which builds a chooser dialog.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.SliderDetailVerticalAdapter;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SliderDetailVerticalFragment extends BaseFragment implements View.OnClickListener {
    private ListView mListView;
    /**
     * Header icons, found in addSocialMenu; any icon whose configured URL is null stays hidden and
     * gets no click listener.
     */
    private ImageView mImvFacebook, mImvDailyMotion, mImvGooglePlus, mImvInstagram, mImvLinked, mImvTwitter, mImvYoutube, mImvVine, mImvSettingLanguage;
    private View mHeaderView;
    private TextView mTvNodata;
    /**
     * Social URLs read from the config helper under the "PlaceApp.." keys; null means the matching
     * icon is hidden, so onClick only reaches an openBrowser branch whose URL was found.
     */
    private String mSFacebookURL, mSDailyMotionURL, mSGooglePlusURL, mSInstagramURL, mSLinkedURL, mSTwitterURL, mSYoutubeURL, mSVineURL;
    private TranslationsDataHelper mTATranslations;
    private ConfigsDataHelper mTAConfigs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list2, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    protected void initComponents() {
        // getView() is only non-null after onCreateView has returned the inflated layout, so this
        // method must run after view creation.
        mListView = (ListView) getView().findViewById(R.id.list);
        mTvNodata =  (TextView) getView().findViewById(R.id.tv_nodata);
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        // Uses the "no_event" translation, falling back to the English text when no translation
        // exists.
        mTvNodata.setText(mTATranslations.getTranslation("no_event", "No data available").getValue());
        // Adds 10 dp of top and bottom padding, converted to pixels for the device, so the single
        // row and header do not touch the list edges.
        int iMargin = (int) Utils.convertDpToPixel(10f, getActivity());
        mListView.setPadding(0, iMargin, 0, iMargin);
        // Runs after mListView and both helpers are set, because addSocialMenu adds the header to
        // the list and reads configs and translations.
        addSocialMenu();
    }

    @Override
    protected void addListener() {
    }

    /**
     * Reads the Serializable "item" extra from the activity's intent and always passes a
     * one-element list on, so the adapter shows exactly one row.
     */
    public void loadData() {
        ArrayList<EventNews> arrItem = new ArrayList<EventNews>();
        arrItem.add((EventNews) getActivity().getIntent().getSerializableExtra("item"));
        setAdapter(arrItem);
    }

    /**
     * A null or empty list only shows the no-data text and leaves any existing adapter in place.
     * Otherwise the text is hidden and a new adapter is attached.
     */
    private void setAdapter(List<EventNews> arr) {
        if (arr == null || arr.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
        } else {
            mTvNodata.setVisibility(View.GONE);
            // The anonymous listener forwards the adapter's share button press, with the item and
            // its position, to this fragment's onShare.
            mListView.setAdapter(new SliderDetailVerticalAdapter(getActivity(), arr, new SliderDetailVerticalAdapter.OnButtonClickListener() {

                @Override
                public void onShare(EventNews item, int pPosition) {
                    SliderDetailVerticalFragment.this.onShare(item, pPosition);
                }
            }));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. Each social icon's tag holds its translated label, which
        // becomes the browser title, with an empty title when no tag is set. The matching config
        // URL is the address to open.
        if (v == mTvNodata) {
            loadData();
        } else if (v == mImvFacebook) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
        } else if (v == mImvDailyMotion) {
            // DailyMotion is the only site whose URL gets a suffix, "/#/", appended before it is
            // opened.
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL + "/#/");
        } else if (v == mImvGooglePlus) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSGooglePlusURL);
        } else if (v == mImvLinked) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSLinkedURL);
        } else if (v == mImvTwitter) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSTwitterURL);
        } else if (v == mImvYoutube) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSYoutubeURL);
        } else if (v == mImvInstagram) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSInstagramURL);
        } else if (v == mImvVine) {
            openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);
        } else if (v == mImvSettingLanguage) {
            // Opens the language picker with request code 1 and a right-to-left slide animation;
            // the transition override must follow startActivityForResult to apply to that launch.
            Intent intent = new Intent(getActivity(),
                    LanguageActivity.class);
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * The header is inflated with a null parent because it is attached through addHeaderView
     * rather than a ViewGroup, which is why the inflate lint warning is suppressed.
     */
    @SuppressLint("InflateParams")
    private void addSocialMenu() {
        mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.layout_social_menu, null);
        mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
        mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
        mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
        mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
        mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
        mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
        mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
        mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
        // The language icon always gets this fragment as its click listener; the social icons get
        // it only when their URL is configured below.
        mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);
        mImvSettingLanguage.setOnClickListener(this);
        // The header is added here, before loadData calls setAdapter, which older ListView
        // versions require.
        mListView.addHeaderView(mHeaderView);
        mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
        mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
        mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
        mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
        mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
        mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
        mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
        mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
        // Each block below follows the same rule: no config value hides the icon; a value shows
        // it, stores its translated label as the tag and registers the click listener.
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
     * Starts BrowserActivity from the host activity, passing the title and URL under the "_title"
     * and "_url" extras; a null URL is passed through unchanged.
     */
    private void openBrowser(String pTitle, String pUrl) {
        Intent iWeb = new Intent(getActivity(), BrowserActivity.class);
        iWeb.putExtra("_title", pTitle);
        iWeb.putExtra("_url", pUrl);
        getActivity().startActivity(iWeb);
    }

    public void onShare(final EventNews item, int pPosition) {
        // The order of these four labels must match the switch cases below: 0 SMS, 1 mail, 2
        // Facebook, 3 Twitter. Reordering one without the other sends the wrong share.
        final String[] arrItems = new String[]{mTATranslations.getTranslation("sms", "SMS").getValue(), mTATranslations.getTranslation("mail", "Mail").getValue(), mTATranslations.getTranslation("menu_fb", "Facebook").getValue(), mTATranslations.getTranslation("menu_tw", "Twitter").getValue()};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        // Tapping a list item dismisses the dialog and runs this listener with the index of the
        // chosen label.
        builder.setItems(arrItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // SMS body is the title, plus a newline and the description when it is
                        // non-empty. Any exception, such as no app handling the smsto: URI, is
                        // only printed, so the choice silently does nothing.
                        try {
                            StringBuilder sb = new StringBuilder();
                            sb.append(item.getTitle());
                            if (item.getDescription() != null && item.getDescription().length() > 0) {
                                sb.append("\n").append(item.getDescription());
                            }
                            Uri message_uri = Uri.parse("smsto:");
                            Intent send_intent = new Intent(Intent.ACTION_SENDTO, message_uri);
                            send_intent.putExtra("sms_body", sb.toString());

                            startActivity(send_intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // Mail body is HTML: the title in bold, then the description with each
                        // newline turned into <br/>, since HTML rendering would otherwise fold the
                        // line breaks.
                        StringBuilder sbHtmlMail = new StringBuilder();
                        sbHtmlMail.append("<b>").append(item.getTitle()).append("</b>");
                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            sbHtmlMail.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
                        }

                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setType("text/html");
                        Uri mailTo = Uri.parse("mailto:");
                        sendIntent.setData(mailTo);
                        // Html.fromHtml turns the markup into styled text, so mail apps that
                        // accept rich text keep the bold title and line breaks.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sbHtmlMail.toString()));

                        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                            File fLocalPath = ImageLoader.getInstance().getDiscCache().get(item.getPhoto());
                            if (fLocalPath.exists()) {
                                Uri notificationSound = Uri.parse("file://" + fLocalPath);
                                sendIntent.putExtra(Intent.EXTRA_STREAM, notificationSound);
                            }
                        }
                        // A chooser lets the user pick among the apps that handle the mailto: send
                        // intent.
                        startActivity(Intent.createChooser(sendIntent, "Send email..."));
                        break;
                    case 2:
                        // Facebook message text is the title plus an optional description. With a
                        // photo, the share becomes a story carrying name, caption, description,
                        // link and picture; without one it is a plain status.
                        ShareKitMessage shareFbMsg = new ShareKitMessage();
                        StringBuilder sbFbMessage = new StringBuilder();
                        sbFbMessage.append(item.getTitle());
                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            sbFbMessage.append("\n").append(item.getDescription());
                        }
                        shareFbMsg.setMessage(sbFbMessage.toString());

                        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                            shareFbMsg.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                            shareFbMsg.setName(item.getTitle());
                            shareFbMsg.setCaption(item.getDescription());
                            shareFbMsg.setDescription(item.getDescription());
                            // The photo URL folder depends on the item type. "EV", compared
                            // case-insensitively, uses the EventGroup folder; any other type uses
                            // the news folder, followed by the item id and photo name.
                            String photoPath = "EV".equalsIgnoreCase(item.getType()) ? "http://fr.content.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto() : "http://fr.content.example/upload/news/" + item.getId() + "/" + item.getPhoto();
                            // When the item has no news URL, the photo URL doubles as the link.
                            String newsUrl = item.getNewsUrl() == null ? photoPath : item.getNewsUrl();
                            shareFbMsg.setLink(newsUrl);
                            shareFbMsg.setPicture(photoPath);
                        } else {
                            shareFbMsg.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                        }

                        ((BaseActivity) getActivity()).shareFB(shareFbMsg);
                        break;
                    case 3:
                        // Twitter starts from the title only. The description is appended after
                        // the type is chosen, because a story leaves less room for text.
                        ShareKitMessage shareTwMsg = new ShareKitMessage();
                        StringBuilder sbTwMessage = new StringBuilder();
                        sbTwMessage.append(item.getTitle());
                        // Unlike the mail case, the disc cache is looked up by the full photo URL
                        // here. The tweet becomes a story with the local file path as picture only
                        // when that cached file exists; otherwise it is a status.
                        String strPhotoPath = "EV".equalsIgnoreCase(item.getType()) ? "http://fr.content.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto() : "http://fr.content.example/upload/news/" + item.getId() + "/" + item.getPhoto();
                        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                            File fLocalPath = ImageLoader.getInstance().getDiscCache().get(strPhotoPath);
                            if (fLocalPath.exists()) {
                                shareTwMsg.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                shareTwMsg.setPicture(fLocalPath.getPath());
                            } else {
                                shareTwMsg.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                            }
                        } else {
                            shareTwMsg.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                        }

                        if (item.getDescription() != null && item.getDescription().length() > 0) {
                            // keep the tweet within 140 chars, leaving room for an attached picture link
                            int iLengthTw = 140 - sbTwMessage.length() - 1;
                            if (shareTwMsg.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                iLengthTw -= 23;
                            }
                            // With a budget of 76, a description of 76 characters or fewer is
                            // appended whole. A longer one is cut to its first 75 characters,
                            // followed by "...".
                            if (item.getDescription().length() <= iLengthTw) {
                                sbTwMessage.append("\n").append(item.getDescription());
                            } else {
                                sbTwMessage.append("\n").append(item.getDescription().substring(0, iLengthTw - 1)).append("...");
                            }
                        }
                        // The finished text is set only now, after any truncation, and then handed
                        // to the host activity's Twitter share. That requires the host to be a
                        // BaseActivity, or the cast fails.
                        shareTwMsg.setMessage(sbTwMessage.toString());

                        ((BaseActivity) getActivity()).shareTwitter(shareTwMsg);
                        break;
                }
            }
        });

        // The dialog is shown without being kept, so it lasts only as long as the current activity
        // window.
        builder.create().show();
    }
}
