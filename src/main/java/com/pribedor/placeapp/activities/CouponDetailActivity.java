/*
 * Shows the coupons passed in the launching intent as swipeable pages and lets the user share the
 * visible one. initComponents reads the coupon list, the title and the start position from the
 * intent extras. It binds the list to the pager through the adapter and wires the header's back
 * and share buttons. The share button hands the pager's current coupon to onShare. onShare builds
 * a dialog of share targets, and each choice formats the coupon's title, date range, text and
 * mShareUrl into an SMS, an HTML mail, a Facebook or Twitter message, or saves the coupon as a
 * favorite.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.CouponDetailAdapter;
import com.pribedor.placeapp.controls.db.CouponsFavTableAdapter;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CouponDetailActivity extends BaseActivity{
    /**
     * Pager and adapter are both set in initComponents, and the share listener reads both, so they
     * must exist before the share button can be tapped.
     */
    private ViewPager mViewPager;
    private CouponDetailAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected int initLayout() {
        return R.layout.activity_viewpager;
    }

    protected void initComponents() {
        // The "items" extra must hold an ArrayList of Coupon; the unchecked cast fails at runtime
        // if another serializable type was stored under that key.
        mAdapter = new CouponDetailAdapter(this,  (ArrayList<Coupon>) getIntent().getSerializableExtra("items"));
        mViewPager = (ViewPager) findViewById(R.id.vpg);
        // Set header bar
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setNavTitle(getIntent().getStringExtra("title"));
        // Falls back to the first page when the caller sets no "position" extra.
        int position = getIntent().getIntExtra("position", 0);
        // The adapter is set before the position so that the pager already has pages to select.
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(position);

        // Set Share Button
        showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        // Reads the page showing at tap time, so the shared coupon follows the
                        // user's swipes.
                        onShare(mAdapter.getItem(mViewPager.getCurrentItem()), mViewPager.getCurrentItem());
                    }
                });
    }

    protected void addListener() {
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @SuppressLint("SimpleDateFormat")
    public void onShare(final Coupon item, final int position) {
        String[] shareItems;

        // Only when the dashboard's static isFav flag is false does the list get a fifth "Add to
        // Favorite" entry. Its index 4 is the only way to reach the default branch of the click
        // switch, so with the flag set, favorites cannot be added here.
        if(!DashboardFragmentActivity.isFav) {
            shareItems = new String[]{"", "", "", "", mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue()};
        } else {
            shareItems = new String[]{"", "", "", ""};
        }

        Calendar cStart = Calendar.getInstance();
        Calendar cEnd = Calendar.getInstance();

        cStart.setTimeInMillis(item.getStartDate());
        cEnd.setTimeInMillis(item.getEndDate());

        String from = mTATranslations.getTranslation("from", "").getValue();
        String to = mTATranslations.getTranslation("to", "").getValue();

        final String s;
        SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");

        // compareTo compares exact milliseconds, so the single-date form appears only when start
        // and end are the same instant; two times on the same day but at different hours still
        // give the "from … to …" form.
        if (cStart.compareTo(cEnd) == 0) {
            s = formater.format(cStart.getTime());
        } else {
            s = from + " " + formater.format(cStart.getTime()) + to + " " + formater.format(cEnd.getTime());
        }

        // Fills the first four slots left empty above; their order must match the case numbers 0
        // to 3 in the click switch.
        shareItems[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
        shareItems[1] = mTATranslations.getTranslation("mail", "Mail").getValue();
        shareItems[2] = mTATranslations.getTranslation("menu_fb", "Facebook").getValue();
        shareItems[3] = mTATranslations.getTranslation("menu_tw", "Twitter").getValue();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(shareItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Built on each click from the coupon's ID and photo name. The mail and Twitter
                // branches use it as the key into the image loader's disc cache, and Facebook
                // sends it as both link and picture.
                final String imgUrl = "http://fr.sharehost.example/upload/coupon/" + item.getID() + "/" + item.getPhoto();
                switch (which) {
                    case 0: // SMS
                        try {
                            StringBuilder message = new StringBuilder();
                            message.append(item.getTitle());
                            message.append("\n" + s);
                            message.append("\n").append(item.getText());
                            message.append("\n" + mShareUrl);

                            // Create the Intent and Set the Data
                            Uri uri = Uri.parse("smsto:");
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                            // Set Extra Body with the Message
                            sendIntent.putExtra("sms_body", message.toString());
                            // Start SMS Intent
                            CouponDetailActivity.this.startActivity(sendIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 1: // MAIL
                        StringBuilder htmltext = new StringBuilder();

                        htmltext.append("<b>").append(item.getTitle()).append("</b>");
                        htmltext.append("<br/>").append(s);
                        htmltext.append("<br/>").append(item.getText()).append("<br/>");
                        htmltext.append("<br/>" + mShareUrl);

                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                        sendIntent.setType("text/html");
                        Uri uri = Uri.parse("mailto:");
                        sendIntent.setData(uri);
                        // Html.fromHtml turns the markup into styled text, so the mail body
                        // carries a bold title and line breaks instead of raw tags.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmltext.toString()));

                        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                            File file = ImageLoader.getInstance().getDiscCache().get(imgUrl);
                            File newFile = new File(file.getAbsolutePath() + ".png");

                            if (file.exists()) {
                                file.renameTo(newFile);
                            }
                            if (newFile.exists()) {
                                Uri imageUri = Uri.parse("file://" + newFile);
                                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            }
                        }

                        CouponDetailActivity.this.startActivity(Intent.createChooser(sendIntent, "Send email..."));
                        break;

                    case 2: // FACEBOOK
                        ShareKitMessage msgFb = new ShareKitMessage();
                        StringBuilder msgContent = new StringBuilder();

                        msgContent.append(item.getTitle());
                        msgContent.append("\n" + s);
                        msgContent.append("\n").append(item.getText());
                        msgContent.append("\n" + mShareUrl);

                        msgFb.setMessage(msgContent.toString());

                        // With a photo name, the post is a story carrying the title and the image
                        // URL; without one it is a plain status holding only the text.
                        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                            msgFb.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                            msgFb.setName(item.getTitle());
                            msgFb.setLink(imgUrl);
                            msgFb.setPicture(imgUrl);
                        } else {
                            msgFb.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                        }

                        shareFB(msgFb);
                        break;

                    case 3: // TWITTER
                        // The share URL is shortened asynchronously, and the tweet is built only
                        // inside the success callback, with both the long and the short form
                        // available there.
                        new ShortenUrlTask(CouponDetailActivity.this, mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
                            @Override
                            public void onSuccess(String longURL, String shortUrl) {
                                ShareKitMessage msgTw = new ShareKitMessage();

                                String msgContentTw = item.getTitle();

                                // The story type is chosen only when the image file exists in the
                                // disc cache, because the picture is passed as a local file path
                                // rather than a URL.
                                if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                                    File file = ImageLoader.getInstance().getDiscCache().get(imgUrl);
                                    if (file != null && file.exists()) {
                                        msgTw.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                        msgTw.setPicture(file.getPath());
                                    } else {
                                        msgTw.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                    }
                                } else {
                                    msgTw.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                }

                                // Reserve room for an attached picture and the shortened link
                                int twitterMsgLength = 140;
                                if (msgTw.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                    twitterMsgLength -= 27;
                                }
                                // Example: a story with a 20-character short URL leaves 140 - 27 -
                                // 21 = 92 characters. Text of up to 92 characters gets "\n" plus
                                // the URL (at most 113 in total). Longer text is cut to 89
                                // characters, followed by "...\n" and the URL, which is also 113.
                                twitterMsgLength -= 1 + shortUrl.length();

                                msgContentTw = msgContentTw + "\n" + s;
                                msgContentTw = msgContentTw + "\n" + item.getText();
                                if (msgContentTw.length() <= twitterMsgLength && twitterMsgLength > 0) {
                                    msgContentTw += "\n" + shortUrl;
                                } else {
                                    // With a budget of 3 or less there is no room for text beside
                                    // the ellipsis, so the tweet is just the short URL.
                                    if (twitterMsgLength > 3) {
                                        msgContentTw = msgContentTw.substring(0, twitterMsgLength - 3) + "...\n" + shortUrl;
                                    } else {
                                        msgContentTw = shortUrl;
                                    }
                                }

                                msgTw.setMessage(msgContentTw.toString());
                                shareTwitter(msgTw);
                            }
                        }).execute();
                        break;

                    default: // Add to favorite
                        // Reached only through the fifth dialog entry; stores the coupon under the
                        // session's app code.
                        new CouponsFavTableAdapter(CouponDetailActivity.this).addCoupon(item, mSessionManager.getAppCode());
                        break;
                }
            }
        });

        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
