/*
 * Shows a swipeable pager of favourite items passed in the launching intent and lets the user
 * share the visible item by SMS, mail, Facebook or Twitter. initComponents reads a title, a
 * serialized item list and a start position from the intent, builds the adapter and wires the
 * navigation buttons. The share button hands the adapter item at the pager's current index to
 * onShare. onShare asks for a channel in a dialog, then dispatches on the item's runtime type to
 * one of twelve private builders, each formatting title, description and, for store items, price
 * for that channel; items that are not a StoreItem, Event or News are shared nowhere.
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
import android.view.View.OnClickListener;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.FavouriteDetailAdapter;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.ShareKitMessage.MessageType;
import com.pribedor.placeapp.objects.StoreItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.List;

public class FavouriteDetailActivity extends BaseActivity implements OnClickListener {
    
    /**
     * Pager and adapter are kept as fields so the share button can look up whichever item is
     * showing when it is tapped, not the one shown at start.
     */
    private ViewPager mPager;
    private FavouriteDetailAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected int initLayout() {
        // Reuses the event detail layout, which must contain the viewpager id looked up in
        // initComponents.
        return R.layout.activity_event_detail;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void initComponents() {
        String title = getIntent().getStringExtra("title");
        setNavTitle(title);
        
        mPager = (ViewPager) findViewById(R.id.viewpager);
        // The "items" extra must be a serialized List; it is cast unchecked, so its elements reach
        // onShare as plain Objects and are only typed later by instanceof.
        mPager.setAdapter(mAdapter = new FavouriteDetailAdapter(this, (List) getIntent()
                .getSerializableExtra("items")));
        
        // A missing extra defaults to 0, which is already the pager's first page, so
        // setCurrentItem is only called for later pages.
        int position = getIntent().getIntExtra("position", 0);
        if (position > 0)
            mPager.setCurrentItem(position);
        
        // The configured logo value and a built-in drawable are both handed to the base class for
        // each navigation button.
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share,
                new OnClickListener() {
                    public void onClick(View v) {
                        // Both the item and its index are read at click time, so the share always
                        // targets the page the user currently sees.
                        onShare(mAdapter.getItem(mPager.getCurrentItem()), mPager.getCurrentItem());
                    }
                });
    }
    
    @Override
    protected void addListener() {
    }
    
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that leaving this screen uses the slide-in-left /
        // slide-out-right animation instead of the default transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    @Override
    public void onClick(View v) {
        // Only the imv_menu id closes the screen; clicks from any other view are ignored.
        switch (v.getId()) {
        case R.id.imv_menu:
            finish();
            break;
        
        default:
            break;
        }
    }
    
    public void onShare(final Object item, final int position) {
        // The dialog reports the tapped index, which equals the position in this array, so the
        // order SMS, Mail, Facebook, Twitter must match the switch cases below; each label comes
        // from a translation key with a default text.
        final String[] shareItems = new String[] {
                mTATranslations.getTranslation("sms", "SMS").getValue(),
                mTATranslations.getTranslation("mail", "Mail").getValue(),
                mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
                mTATranslations.getTranslation("menu_tw", "Twitter").getValue(), };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(shareItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                switch (which) {
                case 0: // SMS
                    // Overloads are picked at compile time, so each case casts after an instanceof
                    // check; an item of any other class falls through without sharing.
                    if (item instanceof StoreItem) {
                        shareSMS((StoreItem) item);
                    } else if (item instanceof Event) {
                        shareSMS((Event) item);
                    } else if (item instanceof News) {
                        shareSMS((News) item);
                    }
                    break;
                
                case 1: // MAIL
                    if (item instanceof StoreItem) {
                        shareEmail((StoreItem) item);
                    } else if (item instanceof Event) {
                        shareEmail((Event) item);
                    } else if (item instanceof News) {
                        shareEmail((News) item);
                    }
                    break;
                
                case 2: // FACEBOOK
                    if (item instanceof StoreItem) {
                        shareFaceBook((StoreItem) item);
                    } else if (item instanceof Event) {
                        shareFaceBook((Event) item);
                    } else if (item instanceof News) {
                        shareFaceBook((News) item);
                    }
                    break;
                
                case 3: // TWITTER
                    if (item instanceof StoreItem) {
                        shareTwitter((StoreItem) item);
                    } else if (item instanceof Event) {
                        shareTwitter((Event) item);
                    } else if (item instanceof News) {
                        shareTwitter((News) item);
                    }
                    break;
                }
            }
        });
        builder.create().show();
    }
    
    /**
     * Opens the SMS app with a prefilled body: title, then the description on a new line if
     * non-empty, then a price line only when the price is above zero. Any failure, such as no app
     * handling the intent, is caught and only logged, so the screen stays open.
     */
    private void shareSMS(final StoreItem item) {
        try {
            StringBuilder content = new StringBuilder();
            content.append(item.getTitle());
            
            if (item.getDescription() != null && item.getDescription().length() > 0) {
                content.append("\n").append(item.getDescription());
            }
            
            // The price line joins the translated label, the price and the configured currency
            // sign (default "$"), separated by spaces.
            if (item.getPrice() > 0) {
                content.append("\n").append(mTATranslations.getTranslation("item_price", "Prix: ").getValue())
                        .append(" ").append(item.getPrice())
                        .append(" " + mTAConfigs.getConfig("DeviseSigle", "$"));
            }
            
            // An empty smsto: URI leaves the recipient for the user to choose; the text travels in
            // the sms_body extra.
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", content.toString());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same as the store item version, without a price line.
     */
    private void shareSMS(final Event item) {
        try {
            StringBuilder content = new StringBuilder();
            content.append(item.getTitle());
            
            if (item.getDescription() != null && item.getDescription().length() > 0) {
                content.append("\n").append(item.getDescription());
            }
            
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", content.toString());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void shareSMS(final News item) {
        try {
            StringBuilder content = new StringBuilder();
            content.append(item.getTitle());
            
            if (item.getDescription() != null && item.getDescription().length() > 0) {
                content.append("\n").append(item.getDescription());
            }
            
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", content.toString());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds an HTML body and converts it with Html.fromHtml so the bold title and line breaks
     * survive as styled text, then attaches the item's cached logo when it is on disk.
     */
    private void shareEmail(final StoreItem item) {
        StringBuilder html = new StringBuilder();
        html.append("<b>").append(item.getTitle()).append("</b>");
        
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            // Plain newlines would collapse in HTML, so each one becomes a <br/> tag.
            html.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
        }
        
        if (item.getPrice() > 0) {
            html.append("<br/>").append(mTATranslations.getTranslation("item_price", "Prix: ").getValue())
                    .append(" ").append(item.getPrice())
                    .append(" " + mTAConfigs.getConfig("DeviseSigle", "$"));
        }
        
        // ACTION_SENDTO with a mailto: URI targets mail apps rather than every app that accepts
        // text.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/html");
        Uri uri = Uri.parse("mailto:");
        intent.setData(uri);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));
        
        if (item.getLogo() != null && item.getLogo().length() > 0) {
            // The logo URL is rebuilt from store id and file name so it matches the key the image
            // loader cached the download under; any other format would miss the cache.
            String url = "http://uploads.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
            // The file returned for the URL may not have been downloaded yet, so exists() decides
            // whether an attachment is added.
            File file = ImageLoader.getInstance().getDiscCache().get(url);
            if (file.exists()) {
                Uri streamUri = Uri.parse("file://" + file);
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
            }
        }
        
        // The chooser lets the user pick among matching mail apps each time.
        startActivity(Intent.createChooser(intent, "Send email..."));
    }
    
    /**
     * Same flow as the store item version, minus the price; the attachment is looked up in the
     * cache by the event's photo URL as given.
     */
    private void shareEmail(final Event item) {
        StringBuilder html = new StringBuilder();
        html.append("<b>").append(item.getTitle()).append("</b>");
        
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            html.append("<br/>").append(item.getDescription().replaceAll("\n", "</b>"));
        }
        
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/html");
        Uri uri = Uri.parse("mailto:");
        intent.setData(uri);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));
        
        if (item.getPhotoUrl() != null && item.getPhotoUrl().length() > 0) {
            File file = ImageLoader.getInstance().getDiscCache().get(item.getPhotoUrl());
            if (file.exists()) {
                Uri streamUri = Uri.parse("file://" + file);
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
            }
        }
        
        startActivity(Intent.createChooser(intent, "Send email..."));
    }
    
    /**
     * Same flow for news, with the cache lookup keyed on the news photo field.
     */
    private void shareEmail(final News item) {
        StringBuilder html = new StringBuilder();
        html.append("<b>").append(item.getTitle()).append("</b>");
        
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            html.append("<br/>").append(item.getDescription().replaceAll("\n", "</b>"));
        }
        
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/html");
        Uri uri = Uri.parse("mailto:");
        intent.setData(uri);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));
        
        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
            File file = ImageLoader.getInstance().getDiscCache().get(item.getPhoto());
            if (file.exists()) {
                Uri streamUri = Uri.parse("file://" + file);
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
            }
        }
        
        startActivity(Intent.createChooser(intent, "Send email..."));
    }
    
    /**
     * The message text always holds title, description and price as in the SMS version. With a
     * logo the post becomes a story carrying name, caption, description, link and picture; without
     * one it is a plain status. The finished message is passed to shareFB.
     */
    private void shareFaceBook(final StoreItem item) {
        ShareKitMessage message = new ShareKitMessage();
        StringBuilder content = new StringBuilder();
        content.append(item.getTitle());
        
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            content.append("\n").append(item.getDescription());
        }
        
        if (item.getPrice() > 0) {
            content.append("\n").append(mTATranslations.getTranslation("item_price", "Prix: ").getValue())
                    .append(" ").append(item.getPrice())
                    .append(" " + mTAConfigs.getConfig("DeviseSigle", "$"));
        }
        
        message.setMessage(content.toString());
        
        if (item.getLogo() != null && item.getLogo().length() > 0) {
            message.setType(MessageType.NMShareTypeStory);
            message.setName(item.getTitle());
            
            // The caption shows the price line when there is a price, otherwise it repeats the
            // title.
            if (item.getPrice() > 0) {
                String price = mTATranslations.getTranslation("item_price", "Prix: ").getValue() + " "
                        + item.getPrice() + " " + mTAConfigs.getConfig("DeviseSigle", "$");
                message.setCaption(price);
            } else {
                message.setCaption(item.getTitle());
            }
            
            message.setDescription(item.getDescription());
            String url = "http://uploads.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
            // The link falls back to the picture URL when the item URL is null or empty.
            message.setLink(item.getUrl() == null || item.getUrl().length() == 0 ? url : item.getUrl());
            message.setPicture(url);
        } else {
            message.setType(MessageType.NMShareTypeStatus);
        }
        
        shareFB(message);
    }
    
    /**
     * Story fields are filled only when a photo URL is present; caption and description both carry
     * the event description.
     */
    private void shareFaceBook(final Event item) {
        ShareKitMessage message = new ShareKitMessage();
        StringBuilder content = new StringBuilder();
        content.append(item.getTitle());
        
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            content.append("\n").append(item.getDescription());
        }
        
        message.setMessage(content.toString());
        
        if (item.getPhotoUrl() != null && item.getPhotoUrl().length() > 0) {
            message.setType(MessageType.NMShareTypeStory);
            message.setName(item.getTitle());
            
            message.setCaption(item.getDescription());
            message.setDescription(item.getDescription());
            // Here only a null URL triggers the fallback to the event picture URL; an empty string
            // is used as is.
            message.setLink(item.getUrl() == null ? ("http://uploads.example/upload/EventGroup/" + item.getID()
                    + "/" + item.getPhoto()) : item.getUrl());
            message.setPicture("http://uploads.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto());
        } else {
            message.setType(MessageType.NMShareTypeStatus);
        }
        
        shareFB(message);
    }
    
    private void shareFaceBook(final News item) {
        ShareKitMessage message = new ShareKitMessage();
        StringBuilder content = new StringBuilder();
        content.append(item.getTitle());
        
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            content.append("\n").append(item.getDescription());
        }
        
        message.setMessage(content.toString());
        
        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
            message.setType(MessageType.NMShareTypeStory);
            message.setName(item.getTitle());
            message.setCaption(item.getDescription());
            message.setDescription(item.getDescription());
            // The link falls back to the news picture URL when the item URL is null or empty.
            message.setLink((item.getUrl() == null || item.getUrl().length() == 0) ? ("http://uploads.example"
                    + "/upload/news/" + item.getID() + "/" + item.getPhoto()) : item.getUrl());
            message.setPicture("http://uploads.example/upload/news/" + item.getID() + "/" + item.getPhoto());
        } else {
            message.setType(MessageType.NMShareTypeStatus);
        }
        
        shareFB(message);
    }
    
    /**
     * Builds a tweet meant to fit 140 characters: title, description cut with "...", and the price
     * last. The picture type is decided before the final fit because an attached picture costs
     * room in the text; the local cached file path, not the URL, is set as the picture.
     */
    private void shareTwitter(final StoreItem item) {
        int lenLeft;
        ShareKitMessage message = new ShareKitMessage();
        StringBuilder content = new StringBuilder();
        content.append(item.getTitle());
        
        // Remembered so the description can be rebuilt from the bare title once the picture and
        // price costs are known.
        int titleLen = content.length();
        StringBuilder price = new StringBuilder();
        
        // This first pass counts only the title; its output is cut away again by setLength below.
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            lenLeft = 140 - content.length() - 1;
            if (item.getDescription().length() <= lenLeft) {
                content.append("\n").append(item.getDescription());
            } else {
                // Math.max keeps substring from getting a negative end when the title alone uses
                // up the budget; a 150-character title gives lenLeft = -11, so only "\n..." is
                // added.
                content.append("\n").append(item.getDescription().substring(0, Math.max(0, lenLeft - 1))).append("...");
            }
        }
        
        if (item.getPrice() > 0) {
            price.append("\n").append(mTATranslations.getTranslation("item_price", "Prix: ").getValue())
                    .append(" ").append(item.getPrice())
                    .append(" " + mTAConfigs.getConfig("DeviseSigle", "$"));
        }
        
        // Story type is used only when the cached logo file exists, since the picture is sent as a
        // local file.
        if (item.getLogo() != null && item.getLogo().length() > 0) {
            String url = "http://uploads.example/upload/itemstore/" + item.getStoreID() + "/" + item.getLogo();
            File file = ImageLoader.getInstance().getDiscCache().get(url);
            if (file.exists()) {
                message.setType(MessageType.NMShareTypeStory);
                message.setPicture(file.getPath());
            } else {
                message.setType(MessageType.NMShareTypeStatus);
            }
        } else {
            message.setType(MessageType.NMShareTypeStatus);
        }
        
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            // Cuts the builder back to the bare title, dropping the first pass.
            content.setLength(titleLen);
            // Worked budget: a 20-character title leaves 140 - 20 - 1 = 119; a picture takes 23,
            // leaving 96; a 14-character price line leaves 82, so a longer description becomes its
            // first 81 characters plus "...".
            lenLeft = 140 - content.length() - 1;
            // leave room for the attached picture link
            if (message.getType() == MessageType.NMShareTypeStory)
                lenLeft -= (22 + 1);
            lenLeft -= price.length();
            if (item.getDescription().length() <= lenLeft) {
                content.append("\n").append(item.getDescription());
            } else {
                content.append("\n").append(item.getDescription().substring(0, Math.max(0, lenLeft - 1))).append("...");
            }
            // The price goes after the description and is never truncated; it is only added when
            // there is a description.
            content.append(price);
        }
        message.setMessage(content.toString());
        shareTwitter(message);
    }
    
    /**
     * The picture is checked first, then the description is fitted to what the title and picture
     * leave; there is no price line.
     */
    private void shareTwitter(final Event item) {
        int lenLeft;
        ShareKitMessage message = new ShareKitMessage();
        StringBuilder content = new StringBuilder();
        content.append(item.getTitle());
        
        // The cache lookup key is the event picture URL built from id and photo name.
        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
            String url = "http://uploads.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
            File file = ImageLoader.getInstance().getDiscCache().get(url);
            if (file.exists()) {
                message.setType(MessageType.NMShareTypeStory);
                message.setPicture(file.getPath());
            } else {
                message.setType(MessageType.NMShareTypeStatus);
            }
        } else {
            message.setType(MessageType.NMShareTypeStatus);
        }
        
        // With a 30-character title this leaves 109, or 86 with a picture; a longer description is
        // cut to 85 characters plus "...".
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            lenLeft = 140 - content.length() - 1;
            if (message.getType() == MessageType.NMShareTypeStory)
                lenLeft -= (22 + 1);
            if (item.getDescription().length() <= lenLeft) {
                content.append("\n").append(item.getDescription());
            } else {
                content.append("\n").append(item.getDescription().substring(0, Math.max(0, lenLeft - 1))).append("...");
            }
        }
        message.setMessage(content.toString());
        shareTwitter(message);
    }
    
    /**
     * Follows the event version, with the cache key built from the news id and photo name.
     */
    private void shareTwitter(final News item) {
        int lenLeft;
        ShareKitMessage message = new ShareKitMessage();
        StringBuilder content = new StringBuilder();
        content.append(item.getTitle());
        
        if (item.getPhoto() != null && item.getPhoto().length() > 0) {
            String url = "http://uploads.example/upload/news/" + item.getID() + "/" + item.getPhoto();
            File file = ImageLoader.getInstance().getDiscCache().get(url);
            if (file.exists()) {
                message.setType(MessageType.NMShareTypeStory);
                message.setPicture(file.getPath());
            } else {
                message.setType(MessageType.NMShareTypeStatus);
            }
            
        } else {
            message.setType(MessageType.NMShareTypeStatus);
        }
        
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            lenLeft = 140 - content.length() - 1;
            if (message.getType() == MessageType.NMShareTypeStory)
                lenLeft -= (22 + 1);
            
            if (item.getDescription().length() <= lenLeft) {
                content.append("\n").append(item.getDescription());
            } else {
                content.append("\n").append(item.getDescription().substring(0, Math.max(0, lenLeft - 1))).append("...");
            }
        }
        
        message.setMessage(content.toString());
        shareTwitter(message);
    }
}
