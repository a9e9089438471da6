/*
 * Shows a swipeable pager of RSS items and shares the visible one by SMS, mail, Facebook or
 * Twitter. The host must call setItems, and optionally setCurrentPosition, before initComponents
 * runs, because that is where the adapter is built and the page is chosen. When there are items, a
 * share button is placed in the activity's nav bar. That button opens onShare for the page shown
 * at the moment of the click, and onDestroyView removes it again.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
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
import com.pribedor.placeapp.adapters.RSS4ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RSS4DetailsFragment extends BaseFragment {
    
    private ViewPager mPager;
    private RSS4ItemDetailAdapter mAdapter;
    private TranslationsDataHelper mTATranslations;
    /**
     * The list backing the pager adapter. It stays null until setItems is called, and then no
     * pager, adapter or share button is set up.
     */
    private List<RSS4Item> mItems;
    /**
     * The page to show, applied last in initComponents. It defaults to the first item.
     */
    private int position = 0;
    
    /**
     * Only takes effect if it is called before initComponents, since that is the one place the
     * value is read.
     */
    public void setCurrentPosition(int position) {
    	this.position = position;
    }
    
    /**
     * Has to be called before the view is built, or initComponents sees null and leaves the pager
     * empty.
     */
    public void setItems(List<RSS4Item> items) {
        this.mItems = items;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has to contain R.id.viewpager, which initComponents looks up through
        // getView().
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Runs after the view exists, since it calls getView(). It fills mTATranslations, which
     * onShare uses to label the dialog.
     */
    @Override
    protected void initComponents() {
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mPager = (ViewPager) getView().findViewById(R.id.viewpager);
        // A null or empty list skips everything below, so no share button is added.
        if (mItems != null && mItems.size() > 0) {
            mPager.setAdapter(mAdapter = new RSS4ItemDetailAdapter(getActivity(), mItems));
            if (mAdapter.getCount() > 0) {
                // Selects the page from the activity intent's "position" extra first. The value
                // from setCurrentPosition is applied after this and takes precedence.
                mPager.setCurrentItem(getActivity().getIntent().getIntExtra("position", 0));
                ((BaseActivity) getActivity()).showNavBtnRight(ConfigsDataHelper.getInstance(getActivity()).getConfig("TabLogoShare"), 
                        R.drawable.ic_share, new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The adapter item and the pager index are read at click time, so the
                        // share always targets the page on screen now, not the one shown first.
                        onShare(mAdapter.getItem(mPager.getCurrentItem()), mPager.getCurrentItem());
                    }
                });
            }
            // Applies the stored position whether or not the adapter count check above passed.
            mPager.setCurrentItem(position);
        }
    }

    @Override
    protected void addListener() {
        
    }

    /**
     * Removes the share button that initComponents placed on the activity's nav bar, before the
     * view goes away.
     */
    @Override
    public void onDestroyView() {
        ((BaseActivity) getActivity()).hideNavBtnRight();
        super.onDestroyView();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @SuppressLint("SimpleDateFormat")
    public void onShare(final RSS4Item item, int position) {
        // The order of these labels fixes the "which" indexes used by the switch: 0 is SMS, 1 is
        // Mail, 2 is Facebook and 3 is Twitter.
        final String[] shareItems = new String[] {
                mTATranslations.getTranslation("sms", "SMS").getValue(),
                mTATranslations.getTranslation("mail", "Mail").getValue(),
                mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
                mTATranslations.getTranslation("menu_tw", "Twitter").getValue()
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(shareItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Formats the caption and tweet dates as day/month/year in the default locale, for
                // example 05/03/2021.
                final SimpleDateFormat dateFormater = new SimpleDateFormat("dd/MM/yyyy");
                switch (which) {
                // Builds plain lines (title, then link if any, then mShareUrl) and passes them
                // through Html.fromHtml into the SMS app's "sms_body" extra. Any failure to start
                // the activity is caught and printed.
                case 0:
                    try {
                        StringBuilder content = new StringBuilder();
                        content.append(item.getTitle());
                        if (!TextUtils.isEmpty(item.getLink())) {
                            content.append("\n").append(item.getLink());
                        }
                        content.append("\n").append(mShareUrl);
                        Uri uri = Uri.parse("smsto:");
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        smsIntent.putExtra("sms_body", Html.fromHtml(content.toString()));
                        startActivity(smsIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Builds HTML instead: a bold title, the optional link, the description with
                // newlines turned into <br/>, and then mShareUrl. Html.fromHtml turns this into
                // styled text for EXTRA_TEXT.
                case 1:
                    StringBuilder html = new StringBuilder();
                    html.append("<b>").append(item.getTitle()).append("</b>");
                    if (!TextUtils.isEmpty(item.getLink())) {
                        html.append("<br/>").append(item.getLink());
                    }
                    if (item.getDescription() != null && item.getDescription().length() > 0) {
                        html.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
                    }
                    html.append("<br/>").append(mShareUrl);
                    // ACTION_SENDTO with a "mailto:" URI limits the chooser to mail apps. setData
                    // runs after setType, and on Intent setData clears any type set earlier.
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
                    emailIntent.setType("text/html");
                    Uri data = Uri.parse("mailto:");
                    emailIntent.setData(data);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                    break;
                // Builds a story message that the activity's shareFB publishes. The name and
                // message are the title, the description holds mShareUrl, and the link falls back
                // to mShareUrl when the item has none.
                case 2:
                    ShareKitMessage messageFB = new ShareKitMessage();
                    messageFB.setMessage("" + item.getTitle());
                    messageFB.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                    messageFB.setName(item.getTitle());
                    // The caption joins the formatted publish date and the creator with a "|", for
                    // example "05/03/2021|Alice".
                    messageFB.setCaption(dateFormater.format(new Date(item.getPublishDate())) + "|" + item.getCreator());
                    messageFB.setDescription(mShareUrl);
                    messageFB.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl : item.getLink());
                    ((BaseActivity) getActivity()).shareFB(messageFB);
                    break;
                // Shortens mShareUrl asynchronously first. The tweet is only built in the
                // callback, so nothing happens if shortening never reports success.
                case 3:
                    new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
                        
                        @Override
                        public void onSuccess(String longURL, final String shareUrl) {
                            // The callback can arrive after the fragment has left its activity,
                            // and then there is nothing to share from.
                            if (getActivity() == null) {
                                return;
                            }
                            // When the item has no link, only the shortened share URL is appended
                            // to the tweet.
                            if (TextUtils.isEmpty(item.getLink())) {
                                ShareKitMessage messageTW = new ShareKitMessage();
                                messageTW.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                // The budget starts at 140 characters. The type was just set to
                                // Status, so the 27-character Story deduction below is not taken.
                                int maxLen = 140;
                                if (messageTW.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                    maxLen -= 27;
                                }
                                // Reserves room for the URL plus its newline. For example, a
                                // 20-character short URL leaves 140 - 21 = 119 characters for the
                                // text.
                                maxLen -= shareUrl.length() + 1;
                                String content = item.getTitle() + dateFormater.format(new Date(item.getPublishDate())) + "|" + item.getCreator();
                                if (item.getDescription() != null) {
                                    content += "\n" + item.getDescription();
                                }
                                // When the text fits, the URL is appended in full. Otherwise it is
                                // cut to maxLen - 3 characters and "..." is added, so the text
                                // plus the dots equals maxLen exactly; with 119, that is 116
                                // characters plus "...".
                                if (content.length() <= maxLen && maxLen > 0) {
                                    content = content + "\n" + shareUrl;
                                } else if (maxLen > 3){
                                    content = content.substring(0, maxLen - 3) + "...\n" + shareUrl;
                                } else {
                                    // If the budget is 3 or less, the text is dropped and only the
                                    // URL is sent.
                                    content = shareUrl;
                                }
                                messageTW.setMessage(content.toString());
                                ((BaseActivity) getActivity()).shareTwitter(messageTW);
                            } else {
                                // Shortens the item's own link too, nesting a second async call.
                                // The tweet then carries both short URLs, the link first and the
                                // share URL second.
                                new ShortenUrlTask(getActivity(), item.getLink(), new ShortenUrlTask.ShortenSuccessListener() {
                                    
                                    @Override
                                    public void onSuccess(String longURL, String shortUrl) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ShareKitMessage messageTW = new ShareKitMessage();
                                        messageTW.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
                                        int maxLen = 140;
                                        if (messageTW.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                            maxLen -= 27;
                                        }
                                        // Both URLs and their newline separators come out of the
                                        // 140-character budget. For example, lengths 20 and 22
                                        // leave 140 - 21 - 23 = 96 characters.
                                        maxLen -= shortUrl.length() + 1;
                                        maxLen -= shareUrl.length() + 1;
                                        String content = item.getTitle() + dateFormater.format(new Date(item.getPublishDate())) + "|" + item.getCreator();
                                        if (item.getDescription() != null) {
                                            content += "\n" + item.getDescription();
                                        }
                                        if (content.length() <= maxLen && maxLen > 0) {
                                            content = content + "\n" + shortUrl + "\n" + shareUrl;
                                        } else if (maxLen > 3){
                                            content = content.substring(0, maxLen - 3) + "...\n" + shortUrl + "\n" + shareUrl;
                                        } else {
                                            // With no room for any text, the tweet carries only
                                            // the two URLs.
                                            content = shortUrl + "\n" + shareUrl;
                                        }
                                        messageTW.setMessage(content.toString());
                                        ((BaseActivity) getActivity()).shareTwitter(messageTW);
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
        AlertDialog alert = builder.create();
        alert.show();
    }
}
