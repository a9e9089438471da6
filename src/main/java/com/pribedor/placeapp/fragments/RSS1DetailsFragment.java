/*
 * Shows RSS1 items as swipeable detail pages and shares the current one by SMS, mail, Facebook or
 * Twitter. onActivityCreated builds an RSS1ItemDetailAdapter over the static RSS1Fragment.mItems
 * list, jumps to the intent's "position" extra and adds a share button to the hosting
 * BaseActivity's nav bar. onShare opens a dialog whose four choices each build a message from the
 * item and mShareUrl. The Twitter choice shortens URLs with ShortenUrlTask, nested when the item
 * has its own link, and trims the text to fit 140 characters.
 */
package com.pribedor.placeapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.RSS1ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;

public class RSS1DetailsFragment extends BaseFragment {

    private RSS1ItemDetailAdapter mAdapter;
    private ViewPager mPager;
    private TranslationsDataHelper mTATranslations;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the pager inside is found later in initComponents.
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter reads the list held statically by RSS1Fragment, so that list must be filled
        // before this screen opens. mPager must already be set by initComponents.
        mAdapter = new RSS1ItemDetailAdapter(getActivity(), RSS1Fragment.mItems);
        mPager.setAdapter(mAdapter);
        if (mAdapter.getCount() > 0) {
            // The intent's "position" extra picks the starting page, 0 when absent. Both this and
            // the share button apply only when there are items, so an empty pager gets no share
            // button.
            mPager.setCurrentItem(getActivity().getIntent().getIntExtra(
                    "position", 0));
            ((BaseActivity) getActivity()).showNavBtnRight(ConfigsDataHelper
                    .getInstance(getActivity()).getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is read at click time from the pager's current page, so swiping
                    // changes what gets shared.
                    onShare(
                            mAdapter.getItem(mPager.getCurrentItem()), mPager
                                    .getCurrentItem());
                }
            });
        }
    }

    @Override
    protected void initComponents() {
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mPager = (ViewPager) getView().findViewById(R.id.viewpager);
    }

    @Override
    protected void addListener() {
    }

    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).hideNavBtnRight();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onShare(final RSS1Item item, final int position) {
        // The array order sets the choices the switch below handles: 0 SMS, 1 Mail, 2 Facebook, 3
        // Twitter. Each label falls back to an English word when untranslated.
        final String[] shareItems = {
                mTATranslations.getTranslation("sms", "SMS").getValue(),
                mTATranslations.getTranslation("mail", "Mail").getValue(),
                mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
                mTATranslations.getTranslation("menu_tw", "Twitter").getValue() };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(shareItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        try {
                            // The SMS text is the title, the link when present, then mShareUrl,
                            // one per line; an item with no link gives just two lines. The smsto:
                            // URI has no number, so the user picks the recipient.
                            StringBuilder content = new StringBuilder();
                            content.append(item.getTitle());
                            if (!TextUtils.isEmpty(item.getLink())) {
                                content.append("\n").append(item.getLink());
                            }
                            content.append("\n").append(mShareUrl);
                            Uri uri = Uri.parse("smsto:");
                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                            intent.putExtra("sms_body", content.toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        StringBuilder html = new StringBuilder();
                        // The mail body is built as HTML and turned into styled text by
                        // Html.fromHtml: a bold title, then the link, description and mShareUrl,
                        // each after a <br/>.
                        html.append("<b>").append(item.getTitle()).append("</b>");
                        if (!TextUtils.isEmpty(item.getLink())) {
                            html.append("<br/>").append(item.getLink());
                        }
                        if (item.getDescription() != null
                                && item.getDescription().length() > 0) {
                            html.append("<br/>").append(
                                    item.getDescription().replaceAll("\n",
                                            "</b>"));
                        }
                        html.append("<br/>").append(mShareUrl);
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/html");
                        // The mailto: URI given to setData limits the handlers to mail apps.
                        Uri uri = Uri.parse("mailto:");
                        intent.setData(uri);
                        intent.putExtra(Intent.EXTRA_TEXT,
                                Html.fromHtml(html.toString()));
                        if (item.getImageUrl() != null
                                && item.getImageUrl().length() > 0) {
                            // The image comes from Universal Image Loader's disk cache for the
                            // item's URL. The cached file is renamed with a .png suffix so the
                            // attachment has an image extension. On a later share the old name no
                            // longer exists but the .png does, so it is still attached.
                            File file = ImageLoader.getInstance().getDiscCache()
                                    .get(item.getImageUrl());
                            File newFile = new File(file.getAbsolutePath()
                                    + ".png");
                            if (file.exists()) {
                                file.renameTo(newFile);
                            }
                            if (newFile.exists()) {
                                // The attachment is passed as a file: URI built from the renamed
                                // path.
                                Uri streamUri = Uri.parse("file://" + newFile);
                                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                            }
                        }
                        startActivity(Intent.createChooser(intent,
                                "Send email..."));
                        break;
                    case 2:

                        // Facebook gets a story message. The title is the message and name, the
                        // description is the caption, and mShareUrl is the description. The link
                        // is the item's own, or mShareUrl when that is empty. The picture is the
                        // remote image URL, not the cached file.
                        ShareKitMessage message = new ShareKitMessage();
                        message.setMessage("" + item.getTitle());
                        if (item.getImageUrl() != null
                                && item.getImageUrl().length() > 0) {
                            message.setPicture(item.getImageUrl());
                        }
                        message.setType(ShareKitMessage.MessageType.NMShareTypeStory);

                        message.setName(item.getTitle());
                        message.setCaption(item.getDescription());
                        message.setDescription(mShareUrl);
                        message.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl
                                : item.getLink());
                        ((BaseActivity) getActivity()).shareFB(message);
                        break;
                    case 3:
                        // Twitter first shortens mShareUrl, and its callback receives the result
                        // as shareUrl. Without an item link the tweet holds the text plus
                        // shareUrl. With one, the link is shortened too in a nested task and both
                        // URLs are appended.
                        new ShortenUrlTask(getActivity(), mShareUrl,
                                new ShortenUrlTask.ShortenSuccessListener() {
                                    @Override
                                    public void onSuccess(String longURL,
                                                          String shareUrl) {
                                        // The task finishes asynchronously, so the fragment may
                                        // already be detached; with no activity there is nothing
                                        // to share from, so it returns.
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        if (TextUtils.isEmpty(item.getLink())) {
                                            // The budget starts at the 140-character tweet limit
                                            // and shrinks by what will be appended.
                                            int max = 140;
                                            ShareKitMessage message = new ShareKitMessage();
                                            if (item.getImageUrl() != null
                                                    && item.getImageUrl()
                                                    .length() > 0) {
                                                File file = ImageLoader
                                                        .getInstance()
                                                        .getDiscCache()
                                                        .get(item.getImageUrl());
                                                if (file != null
                                                        && file.exists()) {
                                                    // A cached image file makes the tweet a story with
                                                    // that local picture path. No image URL, or no
                                                    // cached file, falls back to a text-only status.
                                                    message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                                    message.setPicture(file
                                                            .getPath());
                                                } else {
                                                    message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                                }
                                            } else {
                                                message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                            }
                                            if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                                // A story gives up 27 characters, and the URL costs
                                                // its length plus the newline before it. For
                                                // example, a 20-character shareUrl on a story leaves
                                                // 140 - 27 - 21 = 92.
                                                max -= 27;
                                            }
                                            max -= shareUrl.length() + 1;
                                            String content = item.getTitle();
                                            if (item.getDescription() != null) {
                                                content += "\n"
                                                        + item.getDescription();
                                            }
                                            // There are three outcomes. Text that fits gets the
                                            // URL appended. Longer text is cut to max - 3
                                            // characters and ends with "..." before the URL: with
                                            // max 92, a 100-character text keeps 89 characters,
                                            // giving 89 + 4 + 20 = 113 = 140 - 27. When max is 3
                                            // or less, only the URL is sent.
                                            if (content.length() <= max
                                                    && max > 0) {
                                                content += "\n" + shareUrl;
                                            } else if (max > 3) {
                                                content = content.substring(0,
                                                        max - 3)
                                                        + "...\n"
                                                        + shareUrl;
                                            } else {
                                                content = shareUrl;
                                            }
                                            message.setMessage(content
                                                    .toString());
                                            ((BaseActivity) getActivity())
                                                    .shareTwitter(message);
                                        } else {
                                            // The item has its own link, so it is shortened too,
                                            // and this inner callback builds the tweet with both
                                            // short URLs, the link's first.
                                            new ShortenUrlTask(getActivity(),
                                                    item.getLink(),
                                                    new ShortenUrlTask.ShortenSuccessListener() {

                                                        @Override
                                                        public void onSuccess(
                                                                String longURL,
                                                                String shortUrl) {
                                                            // The same detached-fragment guard as the outer
                                                            // callback, since this task also finishes later.
                                                            if (getActivity() == null) {
                                                                return;
                                                            }
                                                            int max = 140;
                                                            ShareKitMessage message = new ShareKitMessage();
                                                            if (item.getImageUrl() != null
                                                                    && item.getImageUrl()
                                                                    .length() > 0) {
                                                                File file = ImageLoader
                                                                        .getInstance()
                                                                        .getDiscCache()
                                                                        .get(item.getImageUrl());
                                                                if (file != null
                                                                        && file.exists()) {
                                                                    message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                                                    message.setPicture(file
                                                                            .getPath());
                                                                } else {
                                                                    message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                                                }
                                                            } else {
                                                                message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                                            }
                                                            if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                                                // The same reckoning as above, but for two URLs. A
                                                                // story with a 20-character shortUrl and a
                                                                // 20-character shareUrl leaves 140 - 27 - 21 - 21 =
                                                                // 71 characters of text.
                                                                max -= 27;
                                                            }
                                                            max -= shortUrl
                                                                    .length() + 1;
                                                            max -= shareUrl
                                                                    .length() + 1;
                                                            String content = item
                                                                    .getTitle();
                                                            if (item.getDescription() != null) {
                                                                content += "\n"
                                                                        + item.getDescription();
                                                            }
                                                            // The same three cases as the single-URL tweet, with
                                                            // shortUrl and then shareUrl on their own lines
                                                            // after the text or the "...".
                                                            if (content.length() <= max
                                                                    && max > 0) {
                                                                content += "\n"
                                                                        + shortUrl
                                                                        + "\n"
                                                                        + shareUrl;
                                                            } else if (max > 3) {
                                                                content = content
                                                                        .substring(
                                                                                0,
                                                                                max - 3)
                                                                        + "...\n"
                                                                        + shortUrl
                                                                        + "\n"
                                                                        + shareUrl;
                                                            } else {
                                                                content = shortUrl
                                                                        + "\n"
                                                                        + shareUrl;
                                                            }
                                                            message.setMessage(content
                                                                    .toString());
                                                            ((BaseActivity) getActivity())
                                                                    .shareTwitter(message);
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
        // The dialog is shown at once; tapping a row runs the switch above, and dismissing it
        // shares nothing.
        builder.create().show();
    }

}
