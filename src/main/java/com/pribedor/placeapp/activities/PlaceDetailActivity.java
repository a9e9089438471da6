/*
 * Shows a pager of places passed as a serializable list in the "items" extra, opening at the
 * "position" extra, with a back button and, when the list is not empty, a share button. onShare
 * offers a localized dialog of SMS, mail, Facebook, Twitter and, unless
 * DashboardFragmentActivity.isFav is set, add-to-favorite. Each channel gets the place's title,
 * address, city, optional introduction and a link. Closing reports RESULT_OK through the system
 * back press and RESULT_CANCELED through onBack, and both paths play the same slide transition.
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
import com.pribedor.placeapp.adapters.PlaceDetailAdapter;
import com.pribedor.placeapp.controls.db.PlacesFavTableAdapter;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.ArrayList;

public class PlaceDetailActivity extends BaseActivity {
	
	/**
	 * Pager whose current item selects the place to share.
	 */
	private ViewPager mViewPager;
	
	/**
	 * Adapter holding the places list from the intent; getItemPlace returns the place for a page
	 * index.
	 */
	private PlaceDetailAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_viewpager;
	}

	@Override
	protected void initComponents() {
		
		mViewPager = (ViewPager) findViewById(R.id.vpg);
		// The "items" extra is cast to ArrayList of Place, so the caller must put that
		// serializable list under this key.
		mAdapter = new PlaceDetailAdapter(this.getSupportFragmentManager(),
				(ArrayList<Place>) getIntent().getSerializableExtra("items"));
		
		setNavTitle(getIntent().getStringExtra("title"));
		mViewPager.setAdapter(mAdapter);
		// Called even for the default 0; it is the pager's first page, so nothing changes in that
		// case.
		mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// No share button for an empty list, so getItemPlace is never asked for a page that does
		// not exist.
		if(mAdapter.getCount() > 0){
			showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new OnClickListener() {
				@Override
				public void onClick(View v) {
					onShare(mAdapter.getItemPlace(mViewPager.getCurrentItem()), mViewPager.getCurrentItem());
				}
			});
		}
	}

	@Override
	protected void addListener() {
		
	}
	
	/**
	 * Reports RESULT_CANCELED to the caller, while the system back press below reports RESULT_OK,
	 * so the caller can tell the two exits apart.
	 */
	public void onBack(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

    @Override
    public void onBackPressed() {
        // Setting the result before finish is needed for it to reach the calling activity.
        setResult(RESULT_OK);
        finish();
    }

    @Override
	public void finish() {
		super.finish();
		// Uses the platform's own slide animations rather than app resources.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

    public void onShare(final Place item, int position) {
        String[] shareItems;
        // The favorite entry depends only on DashboardFragmentActivity.isFav; when present it is
        // index 4, handled by the switch's default branch.
        if(!DashboardFragmentActivity.isFav){
            shareItems = new String[5];
            shareItems[4] = mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue();
        }else{
            shareItems = new String[4];
        }
        // Indices 0 to 3 must match cases 0 to 3 below.
        shareItems[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
        shareItems[1] = mTATranslations.getTranslation("mail", "Mail").getValue();
        shareItems[2] = mTATranslations.getTranslation("menu_fb", "Facebook").getValue();
        shareItems[3] = mTATranslations.getTranslation("menu_tw", "Twitter").getValue();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(shareItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Remote image address from the article ID and image name, used both as the disc
                // cache key and as the Facebook picture.
                final String url = "http://media.example/upload/location/"+item.getArticleID()+"/"+ item.getImage();
                switch (which) {
                    // SMS body is title, address, city, optional introduction and mShareUrl, one
                    // per line; exceptions are printed and ignored.
                    case 0: //SMS
                        try {
                            StringBuilder content = new StringBuilder();
                            content.append(item.getTitle());
                            content.append("\n").append(item.getAddress());
                            content.append("\n").append(item.getCityName());
                            if(item.getIntroduce()!= null && item.getIntroduce().length()> 0){
                                content.append("\n").append(item.getIntroduce());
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
                        StringBuilder html = new StringBuilder();
                        // HTML body with a bold title and br breaks, converted by Html.fromHtml
                        // and sent through a mailto: chooser.
                        html.append("<b>").append(item.getTitle()).append("</b>").append("<br>");
                        html.append(item.getAddress()).append("<br>").append(item.getCityName()).append("<br>");
                        if(item.getIntroduce()!= null && item.getIntroduce().length()> 0){
                            html.append(item.getIntroduce());
                        }

                        html.append("<br/>").append(mShareUrl);

                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setType("text/html");
                        Uri uri = Uri.parse("mailto:");
                        intent.setData(uri);
                        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html.toString()));

                        // The cached image is renamed with a .png suffix and attached only if the
                        // renamed file exists; the original cache path no longer exists
                        // afterwards.
                        if (item.getImage() != null && item.getImage().length() > 0) {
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
                    // Facebook story linking to mShareUrl, with the remote image as picture when
                    // the place has one.
                    case 2: //FB
                        ShareKitMessage message = new ShareKitMessage();
                        StringBuilder content = new StringBuilder();
                        content.append(item.getTitle());
                        content.append("\n").append(item.getAddress());
                        content.append("\n").append(item.getCityName());
                        if(item.getIntroduce()!= null && item.getIntroduce().length()> 0){
                            content.append("\n").append(item.getIntroduce());
                        }
                        message.setMessage(content.toString());
                        if(item.getImage() != null && item.getImage().length() > 0){
                            message.setPicture(url);
                        }
                        message.setType(ShareKitMessage.MessageType.NMShareTypeStory);
                        message.setName(item.getTitle());
                        message.setLink(mShareUrl);
                        shareFB(message);
                        break;
                    case 3: //Tw
                        // The tweet is assembled only after mShareUrl is shortened successfully.
                        new ShortenUrlTask(PlaceDetailActivity.this, mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
                            @Override
                            public void onSuccess(String longURL, String shortUrl) {
                                ShareKitMessage message = new ShareKitMessage();
                                String content = item.getTitle();
                                if (item.getImage() != null && item.getImage().length() > 0) {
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
                                // Budget: 140, minus 27 for a story with a cached image, minus the
                                // short link and its newline. Example: status with an 18-character
                                // link gives 140-19 = 121. A longer body is cut to 118 characters
                                // plus "...", a newline and the link.
                                int max = 140;
                                if (message.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
                                    max -= 27;
                                }
                                max -= shortUrl.length() + 1;
                                content += "\n"+item.getAddress();
                                content += "\n"+item.getCityName();
                                if(item.getIntroduce()!= null && item.getIntroduce().length()> 0){
                                    content += "\n"+item.getIntroduce();
                                }

                                if (content.length() <= max && max > 0) {
                                    content += "\n"+shortUrl;
                                } else if (max > 3) {
                                    content = content.substring(0, max - 3) + "...\n"+shortUrl;
                                } else {
                                    content = shortUrl;
                                }

                                message.setMessage(content.toString());
                                shareTwitter(message);
                            }
                        }).execute();
                        break;
                    default: //fav
                        // Saves the place to the places favorites table under the session's app
                        // code.
                        new PlacesFavTableAdapter(PlaceDetailActivity.this).addPlace(item, mSessionManager.getAppCode());
                        break;
                }

            }
        });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
