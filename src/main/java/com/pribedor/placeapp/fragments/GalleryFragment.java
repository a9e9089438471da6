/*
 * Shows the pictures of one gallery in a swipeable pager and lets the user share the picture on
 * screen. Pictures come from one of three sources, in this order: a list handed in through
 * setLstGallery, the local table for the set category, or a web request whose reply is cached in
 * that table. While the view exists, dashboard sliding is turned off and restored in
 * onDestroyView. When pictures are shown, a share button in the nav bar opens a dialog for SMS,
 * mail, Facebook, Twitter and, by config, adding to favorites. onShare builds each message from
 * the picture's title, a media URL made from its article id and file name, and mShareUrl.
 */
package com.pribedor.placeapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.GalleryAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.PicturesFavTableAdapter;
import com.pribedor.placeapp.controls.db.PicturesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.PicturesWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.ShareKitMessage.MessageType;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.ShortenUrlTask.ShortenSuccessListener;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.AViewPager;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends BaseFragment implements WebServiceCommunicatorListener {

    private AViewPager mViewPager;
    private TextView mTvNoData;

    private View mProgressBar;

    private GalleryAdapter mAdapter;

    /**
     * Must be set before reload's table fallback and before a web reply arrives, since both read
     * its id.
     */
    private GalleryCategory mCategory;
    private ArrayList<Picture> mItems;

    private PicturesWSControl mWSPictures;
    private ConfigsDataHelper mTAConfigs;
    private TranslationsDataHelper mTATranslations;
    private PicturesTableAdapter mTableAdapter;

    private String funSpotId;

    /**
     * Page to open first; it is applied only when reload builds the adapter from a list passed
     * through setLstGallery.
     */
    private int posision = 0;

    public void setCategory(GalleryCategory category) {
        this.mCategory = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Pager swipes would clash with the dashboard's sliding, so sliding stays off until
        // onDestroyView turns it back on.
        if (getActivity() instanceof DashboardFragmentActivity)
            ((DashboardFragmentActivity) getActivity()).setSlidingEnable(false);
        View v = inflater.inflate(R.layout.fragment_gallery, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    @Override
    protected void initComponents() {
        mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
        mWSPictures = new PicturesWSControl(getActivity(), this);
        mTableAdapter = new PicturesTableAdapter(getActivity());
        funSpotId = mTAConfigs.getConfig("articleid");

        mViewPager = (AViewPager) getView().findViewById(R.id.vpg);
        mTvNoData = (TextView) getView().findViewById(R.id.tv_nodata);
        mTATranslations = TranslationsDataHelper.getInstance(getActivity());
        mTvNoData.setText(mTATranslations.getTranslation("no_item", "No Item").getValue());
        mProgressBar = getView().findViewById(R.id.ln_progressbar);
    }

    @Override
    protected void addListener() {
    }

    public ArrayList<Picture> getLstGallery() {
        return mItems;
    }

    /**
     * The list is kept as given and not copied, and it takes priority over the category in reload.
     */
    public void setLstGallery(ArrayList<Picture> lstGallery, int position) {
        this.mItems = lstGallery;
        this.posision = position;
    }

    /**
     * The share button is decided at the end: it is hidden for an empty list, shown for a
     * non-empty one, and left unchanged when mItems is still null.
     */
    public void reload() {
        if (mItems != null && !mItems.isEmpty()) {
            // The first call builds the adapter and jumps to posision; later calls only swap the
            // data, so the current page is not reset.
            if (mAdapter == null) {
                mAdapter = new GalleryAdapter(getActivity(), mItems, mViewPager);
                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(posision);
            } else
                mAdapter.setData(mItems);
            mTvNoData.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
        }

        else if (mCategory != null) {
            mItems = mTableAdapter.getPictures(mCategory.getId());
            // Nothing is cached for this category, so the pictures are fetched; mItems is now an
            // empty list, which hides the share button below until the reply arrives.
            if (mItems.size() == 0) {
                mWSPictures.getPicturesGallery(mCategory.getId(), "fr");
            } else {
                mAdapter = new GalleryAdapter(getActivity(), mItems, mViewPager);
                mViewPager.setAdapter(mAdapter);
            }
        }

        else {
            // There is neither a list nor a category, so only the no-data text is shown.
            mTvNoData.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
        }

        if (mItems != null) {
            if (mItems.size() == 0) {
                ((BaseActivity) getActivity()).hideNavBtnRight();
            } else {
                ((BaseActivity) getActivity()).showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"),
                        R.drawable.ic_share, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picture and index are read when the button is clicked, so
                                // the share is for whatever page is on screen at that moment.
                                onShare(mAdapter.getItem(mViewPager.getCurrentItem()), mViewPager.getCurrentItem());
                            }
                        });
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof DashboardFragmentActivity)
            ((DashboardFragmentActivity) getActivity()).setSlidingEnable(true);
        ((BaseActivity) getActivity()).hideNavBtnRight();
        super.onDestroyView();
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
        mProgressBar.setVisibility(View.VISIBLE);
        mTvNoData.setVisibility(View.GONE);
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
        mProgressBar.setVisibility(View.GONE);
        mTvNoData.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
        mProgressBar.setVisibility(View.GONE);
        if (flag == WebServiceFlag.GET_GALLERY_ITEMS) {
            mItems = mWSPictures.parsePicturesGallery(response);
            // The category's cached pictures are replaced, and each new one is stamped with its
            // category id and article id; funSpotId must parse as a long or this loop throws.
            mTableAdapter.clearPictures(mCategory.getId());
            for (Picture item : mItems) {
                item.setCatId(mCategory.getId());
                item.setArticleID(Long.parseLong(funSpotId));
                mTableAdapter.addPicture(item);
            }

            // The table is updated even when the fragment has lost its view or activity, but the
            // UI work below is skipped in that case.
            if (getView() == null || getActivity() == null)
                return;

            mAdapter = new GalleryAdapter(getActivity(), mItems, mViewPager);
            mViewPager.setAdapter(mAdapter);

            // An empty reply shows the no-data text that onConnectionOpen hid.
            if (mItems.size() == 0) {
                mTvNoData.setVisibility(View.VISIBLE);
            }

            if (mItems != null) {
                if (mItems.size() == 0) {
                    ((BaseActivity) getActivity()).hideNavBtnRight();
                } else {
                    ((BaseActivity) getActivity()).showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"),
                            R.drawable.ic_share, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onShare(mAdapter.getItem(mViewPager.getCurrentItem()), mViewPager.getCurrentItem());
                                }
                            });
                }
            }
        }
    }

    /**
     * The dialog lists four entries, or five when favorites apply. The click index picks the
     * action, so the order of the array must match the switch cases.
     */
    public void onShare(final Picture item, int position) {
        // Item si Favories
        String[] shareItems = null;

        // The fifth "add to favorite" entry appears only when the "PlaceIsFavoris" config is
        // exactly "true" and DashboardFragmentActivity.isFav is false.
        if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris")) && !DashboardFragmentActivity.isFav) {
            shareItems = new String[] {
                    // SMS
                    mTATranslations.getTranslation("sms", "SMS").getValue(),
                    // Email
                    mTATranslations.getTranslation("mail", "Mail").getValue(),
                    // FB
                    mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
                    // Twiter
                    mTATranslations.getTranslation("menu_tw", "Twitter").getValue(),
                    // Item to Favorie
                    mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue() };
        } else {
            // Without the favorite item
            shareItems = new String[] {
                    // SMS
                    mTATranslations.getTranslation("sms", "SMS").getValue(),
                    // Email
                    mTATranslations.getTranslation("mail", "Mail").getValue(),
                    // FB
                    mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
                    // Twiter
                    mTATranslations.getTranslation("menu_tw", "Twitter").getValue() };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(shareItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This URL is the picture link in every message, and it is also the key used to
                // find the picture in the image loader's disc cache.
                final String url = "http://media.example/upload/location/" + item.getArticleID() + "/" + item.getUrl();
                switch (which) {
                    case 0:// SMS
                        try {
                            StringBuilder content = new StringBuilder();

                            content.append(item.getTitle()).append("\n");
                            content.append(url);
                            // The message is the title, the picture URL and mShareUrl, each on its
                            // own line.
                            content.append("\n" + mShareUrl);

                            Uri uri = Uri.parse("smsto:");
                            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                            it.putExtra("sms_body", content.toString());
                            startActivity(it);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;

                    case 1:// Email
                        StringBuilder html = new StringBuilder();
                        html.append("<b>").append(item.getTitle()).append("</b>");
                        html.append("<br/>").append(url);
                        html.append("<br/>").append(mShareUrl);

                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/html");
                        Uri uri = Uri.parse("mailto:");
                        intent.setData(uri);
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));

                        // attachment
                        File file = ImageLoader.getInstance().getDiscCache().get(url);
                        // The cached file gets a .png name before it is attached. If it was
                        // already renamed by an earlier share, the old file is gone but the .png
                        // file still exists and is attached, and with neither file the mail goes
                        // out without an attachment.
                        File newFile = new File(file.getAbsolutePath() + ".png");
                        if (file.exists()) {
                            file.renameTo(newFile);
                        }
                        if (newFile.exists()) {
                            uri = Uri.parse("file://" + newFile);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        // A chooser lets the user pick which mail app gets the HTML body.
                        startActivity(Intent.createChooser(intent, "Send email..."));
                        break;

                    case 2:// FB
                        ShareKitMessage faceBookMessage = new ShareKitMessage();
                        faceBookMessage.setMessage(item.getTitle() + "");
                        faceBookMessage.setType(MessageType.NMShareTypeStory);
                        faceBookMessage.setCaption(item.getCity());
                        faceBookMessage.setName(item.getTitle());
                        faceBookMessage.setLink(mShareUrl);
                        faceBookMessage.setPicture(url);
                        ((BaseActivity) getActivity()).shareFB(faceBookMessage);
                        break;

                    case 3:// Twitter
                        // The tweet is built only after mShareUrl has been shortened, so nothing
                        // is posted if shortening does not succeed.
                        new ShortenUrlTask(getActivity(), mShareUrl, new ShortenSuccessListener() {
                            @Override
                            public void onSuccess(String longURL, String shortUrl) {
                                ShareKitMessage twitterMessage = new ShareKitMessage();

                                String content = item.getTitle();
                                File file2 = ImageLoader.getInstance().getDiscCache().get(url);
                                if (file2 != null && file2.exists()) {
                                    twitterMessage.setType(MessageType.NMShareTypeStory);
                                    twitterMessage.setPicture(file2.getPath());
                                } else {
                                    twitterMessage.setType(MessageType.NMShareTypeStatus);
                                }

                                // The tweet must fit in 140 characters. Attaching a picture takes
                                // 27 off that, and the short URL plus its newline is also
                                // reserved. Example: a picture is attached and the short URL has
                                // 20 characters, so max is 140 - 27 - 21 = 92. A 100-character
                                // title becomes its first 89 characters plus "...", a newline and
                                // the URL, which is 113 characters. When max is 3 or less, only
                                // the URL is sent.
                                int max = 140;
                                if (twitterMessage.getType() == MessageType.NMShareTypeStory)
                                    max -= 27;
                                max = max - (shortUrl.length() + 1);

                                if (content.length() <= max) {
                                    content += ("\n" + shortUrl);
                                } else if (max > 3) {
                                    content = content.substring(0, max - 3) + "...\n" + shortUrl;
                                } else
                                    content = shortUrl;

                                twitterMessage.setMessage(content.toString());
                                ((BaseActivity) getActivity()).shareTwitter(twitterMessage);
                            }
                        }).execute();
                        break;
                    default:
                        // Reached only through the fifth entry, which exists only when favorites
                        // apply. The picture is stored under the session's app code.
                        PicturesFavTableAdapter pic = new PicturesFavTableAdapter(getActivity());
                        pic.addPicture(item, new SessionManager(getActivity()).getAppCode());
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * On rotation, every TouchImageView page the pager currently holds is zoomed back to scale 1.
     * Each pager child must contain an R.id.imv view of that type.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            TouchImageView view = (TouchImageView) mViewPager.getChildAt(i).findViewById(R.id.imv);
            view.setScale(1f);
        }
    }
}
