/*
 * Pages through a list of EventNews items passed in the intent under "items", starting at the page
 * given by "position". The share button in the nav bar reads the pager's current index and passes
 * that item to onShare. onShare shows a four-entry dialog whose choices build SMS, mail, Facebook
 * or Twitter content from the item's title, description and photo. finish adds a slide-out
 * animation, so every way of closing the screen animates the same way.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.SliderDetailPagerAdapter;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.List;

public class SliderDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Shared by the pager adapter and the share button, which indexes it with the pager's current
     * item.
     */
    private List<EventNews> mItems;
    private ViewPager mPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    protected int initLayout() {
        return R.layout.activity_event_detail;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initComponents() {
        setNavTitle(R.string.app_name);


        // Unchecked cast of the serialized list; the adapter receives whatever the extra holds,
        // including null.
        mItems = (List<EventNews>) getIntent().getSerializableExtra("items");

        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(new SliderDetailPagerAdapter(this,mItems));
        // The pager already starts on page 0, so it is only moved when a later page was requested.
        int position = getIntent().getIntExtra("position", 0);
        if (position>0){
            mPager.setCurrentItem(position);
        }
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(mItems != null && mItems.size() > 0) {
            mPager.setCurrentItem(getIntent().getIntExtra("position",0));
        }
        // The share handler looks up the item at the current page index, so it relies on the
        // adapter's pages matching mItems one to one.
        showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"),R.drawable.ic_share,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare(mItems.get(mPager.getCurrentItem()),mPager.getCurrentItem());
            }
        });
    }
    @Override
    protected void addListener() {

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the transition replaces the default one for this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // The menu image closes the screen through finish, so it gets the same slide
            // animation.
            case R.id.imv_menu:
                finish();
                break;
        }
    }

    public void onShare(final EventNews item, int position) {
        // The order of these labels fixes the which index used in the switch below: 0 SMS, 1 Mail,
        // 2 Facebook, 3 Twitter.
        final String[] items = new String[] { mTATranslations.getTranslation("sms", "SMS").getValue(),
                mTATranslations.getTranslation("mail", "Mail").getValue(),
                mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
                mTATranslations.getTranslation("menu_tw","Twitter").getValue()
        };
        AlertDialog.Builder builder = new  AlertDialog.Builder(this);
        builder.setTitle(mTATranslations.getTranslation("share_with ","Partager avec").getValue());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:// SMS
                        // Opens the SMS app with no recipient and a body of the title plus, when
                        // present, the description on a new line. Any exception, such as no app
                        // handling smsto:, is printed and the dialog choice simply does nothing.
                        try{
                            StringBuilder sms = new StringBuilder();
                            sms.append(item.getTitle());
                            if(item.getDescription() != null && item.getDescription().length() > 0) {
                                sms.append("\n").append(item.getDescription());
                            }
                            Uri smsUri = Uri.parse("smsto:");
                            Intent sendIntent = new Intent(Intent.ACTION_SENDTO,smsUri);
                            sendIntent.putExtra("sms_body",sms.toString());
                            startActivity(sendIntent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;

                    case 1:// Mail
                        StringBuilder mail = new StringBuilder();
                        // Builds HTML with a bold title, and turns newlines in the description
                        // into <br/> so Html.fromHtml keeps the line breaks.
                        mail.append("<b>").append(item.getTitle()).append("</b>");
                        if(item.getDescription() != null && item.getDescription().length() > 0) {
                            mail.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
                        }

                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/html");
                        Uri data = Uri.parse("mailto:");
                        intent.setData(data);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(mail.toString()));

                        // Get thumnail cache
                        if(item.getPhoto() != null && item.getPhoto().length() > 0) {
                            // The image loader's disk cache is looked up with the raw photo value
                            // as the key, and the file is attached only when it exists on disk.
                            File uriImg = ImageLoader.getInstance().getDiscCache().get(item.getPhoto());
                            if (uriImg.exists()) {
                                Uri uri = Uri.parse("file://" + uriImg);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                            }
                        }

                        startActivity(Intent.createChooser(intent, "Send email..."));

                        break;

                    case 2:// Facebook
                        ShareKitMessage fbMsg = new ShareKitMessage();
                        StringBuilder fbStr = new StringBuilder();
                        fbStr.append(item.getTitle());
                        if(item.getDescription() != null && item.getDescription().length() > 0) {
                            fbStr.append("\n").append(item.getDescription());
                        }
                        fbMsg.setMessage(fbStr.toString());

                        // With a photo the post becomes a story with name, caption, description,
                        // link and picture. Without one it is a plain status holding only the
                        // message text.
                        if(item.getPhoto() != null && item.getPhoto().length() > 0) {
                            fbMsg.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                            fbMsg.setName(item.getTitle());
                            fbMsg.setCaption(item.getDescription());
                            fbMsg.setDescription(item.getDescription());

                            String photoUrl;
                            // Type "EV", in any case, selects the EventGroup upload folder, and
                            // every other type selects the news folder. The item id and photo name
                            // are appended to either one.
                            if ("EV".equalsIgnoreCase(item.getType())) {
                                photoUrl = "http://fr.host.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto();
                            } else {
                                photoUrl = "http://fr.host.example/upload/news/" + item.getId() + "/" + item.getPhoto();
                            }
                            // The link prefers the item's news URL and falls back to the photo
                            // URL.
                            fbMsg.setLink(item.getNewsUrl() == null? photoUrl : item.getNewsUrl());
                            fbMsg.setPicture(photoUrl);
                        } else {
                            fbMsg.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                        }
                        shareFB(fbMsg);
                        break;

                    case 3:// Twitter
                        ShareKitMessage twMsg = new ShareKitMessage();
                        StringBuilder twitter = new StringBuilder();
                        twitter.append(item.getTitle());

                        String url;
                        // This URL is built before the photo check and serves as the disk-cache
                        // key here, whereas the mail branch uses the raw photo value as its key.
                        if ("EV".equalsIgnoreCase(item.getType())) {
                            url = "http://fr.host.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto();
                        } else {
                            url = "http://fr.host.example/upload/news/" + item.getId() + "/" + item.getPhoto();
                        }

                        // A picture is attached, and the type set to story, only when the image is
                        // already cached on disk. Otherwise the tweet is a plain status.
                        if(item.getPhoto() != null && item.getPhoto().length() > 0) {
                            File uriImg = ImageLoader.getInstance().getDiscCache().get(url);
                            if (uriImg.exists()) {
                                twMsg.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                twMsg.setPicture(uriImg.getPath());
                            } else {
                                twMsg.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                            }
                        } else {
                            twMsg.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                        }

                        // Keep the tweet within 140 characters, leaving room for the picture link
                        if(item.getDescription() != null && item.getDescription().length() > 0) {
                            // Subtracts the title and the newline from 140, and 23 more for a
                            // story's picture link. For a 40-character title with a picture: 140 -
                            // 40 - 1 - 23 = 76.
                            int remainLength = 140 - twitter.length() - 1;
                            if (twMsg.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                remainLength -= 23;
                            }
                            // A description that fits is appended whole. Otherwise the first
                            // remainLength - 1 characters plus "..." are added: with 76 left, 75
                            // characters plus "..." makes the tweet 40 + 1 + 75 + 3 = 119. When
                            // nothing is left, the tweet is the title alone.
                            if (item.getDescription().length() <= remainLength) {
                                twitter.append("\n").append(item.getDescription());
                            } else if (remainLength > 0) {
                                twitter.append("\n").append(item.getDescription().substring(0, remainLength - 1)).append("...");
                            }
                        }
                        twMsg.setMessage(twitter.toString());
                        shareTwitter(twMsg);
                        break;
                }
            }
        });
        builder.create().show();
    }
}
