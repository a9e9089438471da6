/*
 * Shows a swipeable pager over the shared news list in NewsFragment.NEWS. It opens at the page
 * given by the intent's "position" extra. There is a back button and, when the list has at least
 * one item, a menu button whose popup shares the current item or changes the pager's text size.
 * onShare builds a localized dialog with SMS, mail, Facebook and Twitter entries, plus an optional
 * add-to-favorite entry. Each entry builds the item's title, a publish-date line, the description
 * and a link in the form that channel takes. The Twitter entry first shortens links through
 * ShortenUrlTask and builds its message in the success callback.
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
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.MenuPopupAdapter;
import com.pribedor.placeapp.adapters.NewsDetailPagerAdapter;
import com.pribedor.placeapp.controls.db.NewsFavTableAdapter;
import com.pribedor.placeapp.fragments.NewsFragment;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.views.DetailPopupView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * News Detail
 */
public class NewsDetailActivity extends BaseActivity implements
        OnClickListener {

    /**
     * Pager adapter over NewsFragment.NEWS; the popup's text-size entries go through it, so
     * changes apply to its pages.
     */
    private NewsDetailPagerAdapter mAdapter;

    /**
     * Its current item index picks both the news item to share and the position passed to onShare.
     */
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
    protected void initComponents() {
        String title = getIntent().getStringExtra("title");
        setNavTitle(title);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter reads the static NewsFragment.NEWS list, so that list must be filled before
        // this screen starts; sharing later indexes the same list with the pager's current item,
        // so the two must stay in step.
        mAdapter = new NewsDetailPagerAdapter(this, NewsFragment.NEWS);
        mPager.setAdapter(mAdapter);
        // A missing "position" extra gives 0, the pager's starting page, so setCurrentItem is only
        // needed for positive values.
        int position = getIntent().getIntExtra("position", 0);
        if (position > 0) {
            mPager.setCurrentItem(position);
        }
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With an empty list no menu button is shown, which keeps the share path from indexing an
        // empty NEWS list.
        if(mAdapter.getCount() > 0){
            showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_setting_nav_menu, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailPopupView popupMenu = new DetailPopupView(NewsDetailActivity.this, new MenuPopupAdapter(NewsDetailActivity.this, new Integer[]{
                            R.drawable.ic_share,
                            R.drawable.ic_increase_size,
                            R.drawable.ic_decrease_size
                    }), new DetailPopupView.OnItemSelectedListener() {
                        @Override
                        public void onItemClick(PopupWindow popupWindow, int position) {
                            // Popup rows follow the drawable array order: 0 shares and dismisses
                            // the popup, 1 grows text by 2, 2 shrinks it by 2; the size entries
                            // leave the popup open so they can be tapped repeatedly.
                            if (position == 0) {
                                onShare(NewsFragment.NEWS.get(mPager.getCurrentItem()), mPager.getCurrentItem());
                                popupWindow.dismiss();
                            } else if (position == 1) {
                                mAdapter.increaseTextSize(2.0F);
                            } else if (position == 2) {
                                mAdapter.increaseTextSize(-2.0F);
                            }
                        }
                    });
                    popupMenu.show(v, v.getWidth());
                }
            });
        }
    }

    @Override
    protected void addListener() {

    }

    /**
     * Every way of closing goes through finish, so the slide transition also plays on back
     * presses.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    /**
     * Only a click on a view with id imv_menu closes the screen; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_menu:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The dialog's entry count depends on config: the fifth entry, add to favorite, exists only
     * when PlaceIsFavoris is exactly "true" and DashboardFragmentActivity.isFav is false. That
     * index 4 falls to the switch's default branch.
     */
    @SuppressLint("SimpleDateFormat")
    public void onShare(final News item, int position) {
        String[] shareItems;
        if("true".equals(mTAConfigs.getConfig("PlaceIsFavoris")) && !DashboardFragmentActivity.isFav){
            shareItems = new String[5];
            shareItems[4] = mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue();
        }else{
            shareItems = new String[4];
        }
        // Indices 0 to 3 must stay aligned with cases 0 to 3 of the switch below; reordering one
        // without the other sends the wrong channel.
        shareItems[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
        shareItems[1] = mTATranslations.getTranslation("mail", "Mail").getValue();
        shareItems[2] = mTATranslations.getTranslation("menu_fb", "Facebook").getValue();
        shareItems[3] = mTATranslations.getTranslation("menu_tw", "Twitter").getValue();

        // A space is appended to the translated template, so the computed date line always ends
        // with a space.
        final String txtDate = mTATranslations.getTranslation("publish_date", "Published on [DATE]").getValue()+" ";
        final SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");
        final String dateText;
        // Non-empty publish text on the item is used as is. Otherwise the [DATE] placeholder in
        // the template is replaced with the item's date as two-digit day, two-digit month and
        // four-digit year separated by slashes. A translation without the placeholder is used
        // unchanged.
        if(item.getNewsTextPublish()!= null && item.getNewsTextPublish().length()> 0){
            dateText = item.getNewsTextPublish();
        }else{
            dateText = txtDate.replace("[DATE]", dateFormater.format(new Date(item.getDate())));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(shareItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Remote image address built from the item ID and photo name; it is the key looked
                // up in the image loader's disc cache to find a local copy to attach.
                final String url = "http://media.example/upload/news/"+item.getID()+"/"+ item.getPhoto();
                switch (which) {
                    // SMS body is the title, date line, optional description and mShareUrl, one
                    // per line, handed to an SMS app through an smsto: intent; any exception is
                    // printed and the dialog simply closes.
                    case 0: //SMS
                        try {
                            StringBuilder content = new StringBuilder();
                            content.append(item.getTitle());
                            content.append("\n"+ dateText);
                            if(item.getDescription()!= null && item.getDescription().length()> 0){
                                content.append("\n").append(item.getDescription());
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
                    case 1: //Mail
                        // Body is HTML with a bold title and br breaks, turned into styled text by
                        // Html.fromHtml and offered through a chooser of mailto: handlers.
                        StringBuilder html = new StringBuilder();

                        html.append("<b>").append(item.getTitle()).append("</b>");
                        html.append("<br/>").append(dateText);
                        if(item.getDescription() != null && item.getDescription().length()> 0){
                            html.append("<br/>").append(item.getDescription().replaceAll("\n", "</b>"));
                        }
                        html.append("<br/>").append(mShareUrl);

                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/html");
                        Uri uri = Uri.parse("mailto:");
                        intent.setData(uri);
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));

                        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                            File file = ImageLoader.getInstance().getDiscCache().get(url);
                            File newFile = new File(file.getAbsolutePath()+".png");

                            if(file.exists()){
                                file.renameTo(newFile);
                            }
                            if(newFile.exists()){
                                Uri streamUri = Uri.parse("file://"+newFile);
                                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                            }
                        }
                        startActivity(Intent.createChooser(intent, "Send email..."));
                        break;
                    case 2: //FB
                        // Facebook story; the link is the item's own URL when non-empty, otherwise
                        // mShareUrl, and the picture is set only when the item has a photo.
                        ShareKitMessage message = new ShareKitMessage();
                        StringBuilder content = new StringBuilder();
                        content.append(item.getTitle());
                        content.append("\n"+ dateText);
                        if(item.getDescription()!= null && item.getDescription().length()> 0){
                            content.append("\n").append(item.getDescription());
                        }
                        message.setMessage(content.toString());
                        message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                        message.setName(item.getTitle());
                        message.setCaption(item.getDescription());
                        message.setDescription(item.getDescription());
                        message.setLink(item.getUrl() == null || item.getUrl().length() == 0 ? mShareUrl : item.getUrl());
                        if(item.getPhoto() != null && item.getPhoto().length() > 0){
                            message.setPicture("http://media.example/upload/news/"+item.getID()+"/"+ item.getPhoto());
                        }
                        shareFB(message);
                        break;
                    case 3: //Tw
                        // The message is built only inside onSuccess, so nothing is shared until
                        // shortening of mShareUrl reports success.
                        new ShortenUrlTask(NewsDetailActivity.this, mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
                            @Override
                            public void onSuccess(String longURL, final String shareUrl) {
                                // Without an item URL only the shortened share link is appended;
                                // with one, the item URL is also shortened in a nested task.
                                if(item.getUrl() == null || item.getUrl().length() == 0){
                                    ShareKitMessage message = new ShareKitMessage();
                                    String content = item.getTitle();
                                    // Story type with the local cached image when the cached file
                                    // exists, otherwise a plain status.
                                    if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                                        final File file = ImageLoader.getInstance().getDiscCache().get(url);
                                        if(file != null && file.exists()){
                                            message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                            message.setPicture(file.getPath());
                                        }else{
                                            message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                        }
                                    } else {
                                        message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                    }
                                    // Length budget: 140, minus 27 for a story, minus the link and
                                    // its newline. Example: story with a 20-character short link
                                    // gives 140-27-21 = 92. A 150-character body is cut to its
                                    // first 89 characters, then "...", a newline and the link.
                                    int max = 140;
                                    if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                        max -= 27;
                                    }
                                    max -= shareUrl.length() + 1;
                                    content += "\n"+ dateText;
                                    content += "\n"+ item.getDescription();

                                    if (content.length() <= max && max > 0) {
                                        content += "\n"+ shareUrl;
                                    } else if (max > 3) {
                                        content = content.substring(0, max - 3) + "...\n"+ shareUrl;
                                    } else {
                                        content = shareUrl;
                                    }

                                    message.setMessage(content.toString());
                                    shareTwitter(message);
                                }else{
                                    // Second shortening of the item's own URL; the final text
                                    // carries that short link first, then the shortened share
                                    // link.
                                    new ShortenUrlTask(NewsDetailActivity.this, item.getUrl(), new ShortenUrlTask.ShortenSuccessListener() {
                                        @Override
                                        public void onSuccess(String longURL, String shortUrl) {
                                            ShareKitMessage message = new ShareKitMessage();
                                            String content = item.getTitle();
                                            if (item.getPhoto() != null && item.getPhoto().length() > 0) {
                                                final File file = ImageLoader.getInstance().getDiscCache().get(url);
                                                if (file != null && file.exists()) {
                                                    message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                                                    message.setPicture(file.getPath());
                                                } else {
                                                    message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                                }
                                            } else {
                                                message.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                            }
                                            int max = 140;
                                            if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                                max -= 27;
                                            }
                                            // Both links and their newlines are taken off the
                                            // budget before the body is measured.
                                            max -= shortUrl.length() + 1;
                                            max -= shareUrl.length() + 1;
                                            content += "\n"+ dateText;
                                            content += "\n"+ item.getDescription();

                                            if (content.length() <= max && max > 0) {
                                                content += "\n"+ shortUrl +"\n"+ shareUrl;
                                            } else if (max > 3) {
                                                content = content.substring(0, max - 3) + "...\n"+ shortUrl +"\n"+ shareUrl;
                                            } else {
                                                content = shortUrl +"\n"+ shareUrl;
                                            }

                                            message.setMessage(content.toString());
                                            shareTwitter(message);
                                        }
                                    }).execute();
                                }
                            }
                        }).execute();

                        break;
                    // Reached only through the fifth entry; saves the item to the news favorites
                    // table under the session's app code.
                    default: // add to favorite
                        new NewsFavTableAdapter(NewsDetailActivity.this).addNew(item, mSessionManager.getAppCode());
                        break;
                }
            }
        });
        builder.create().show();
    }
}
