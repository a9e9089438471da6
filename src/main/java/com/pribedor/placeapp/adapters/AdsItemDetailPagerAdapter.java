/*
 * Builds one full detail page per ad for a ViewPager. The constructor reads translated labels,
 * colours from config and a date format once; instantiateItem inflates a page and initViews fills
 * its texts, the main image and six action buttons. The image loads asynchronously with this
 * adapter as listener, and onLoadingComplete resizes the ImageView to screen width with the
 * image's own aspect ratio. Buttons whose data is empty are hidden; the rest start email, dial,
 * file, video or audio intents or open AdsImagesActivity with the ad.
 */
package com.pribedor.placeapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.AdsImagesActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Pager adapter to display ads item details
 *
 */
public class AdsItemDetailPagerAdapter extends PagerAdapter implements ImageLoadingListener {

	private List<AdsItem> items;
	private Context mContext;
	@SuppressLint("SimpleDateFormat") private SimpleDateFormat mDateFormater;
	private DisplayImageOptions mOntions;
	private LinearLayout.LayoutParams mDefaultImageLayout;
    private String mSParticular,mSProfessional,mSContactEmail,mSCall,mSFile,mSVideo,mSSound,mSPicture,mSAdsContact,mSPublishDate;
	/**
	 * Boxed so null can mean no "color_nav" config, in which case the buttons keep the background
	 * from the layout.
	 */
	private Integer mButtonColor;
	private ConfigsDataHelper mTAConfigs;
	private TranslationsDataHelper mTranslationsDataHelper;
	private int mTextColor;
	private int mButtonTextColor;



	public AdsItemDetailPagerAdapter(Context mContext, List<AdsItem> items) {
		this.mContext = mContext;
		this.items= items;
		mTAConfigs = ConfigsDataHelper.getInstance(mContext);

		mOntions=new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.bg_img_default)
			.showImageOnFail(R.drawable.bg_img_default)
			.showImageForEmptyUri(R.drawable.bg_img_default)
			.displayer(new SimpleBitmapDisplayer()).build();

		mTranslationsDataHelper = TranslationsDataHelper.getInstance(mContext);

		// Each label is looked up once with an empty default; initViews only copies these fields
		// onto views.
		mSParticular = mTranslationsDataHelper.getTranslation("particulier", "").getValue();
		mSProfessional = mTranslationsDataHelper.getTranslation("professionnal", "").getValue();
		mSAdsContact = mTranslationsDataHelper.getTranslation("ads_contact_card", "").getValue();
		mSContactEmail = mTranslationsDataHelper.getTranslation("contact_mail", "").getValue();
		mSCall = mTranslationsDataHelper.getTranslation("call", "").getValue();
		mSFile = mTranslationsDataHelper.getTranslation("item_file", "").getValue();
		mSVideo = mTranslationsDataHelper.getTranslation("view_video", "").getValue();
		mSSound = mTranslationsDataHelper.getTranslation("launch_sound", "").getValue();
		mSPicture = mTranslationsDataHelper.getTranslation("more_picture", "").getValue();
		// The "[DATE]" placeholder is replaced per ad in initViews, and a trailing space is
		// appended to the text.
		mSPublishDate = mTranslationsDataHelper.getTranslation("publish_date", "Published on [DATE]").getValue()+" ";

		String color=mTAConfigs.getConfig("color_nav");
		if(color!=null){
			mButtonColor=Color.parseColor("#"+color);
		}
		color=mTAConfigs.getConfig("color_text");
		if(color!=null){
			mTextColor=Color.parseColor("#"+color);
		}else{
			mTextColor=Color.BLACK;
		}

		color=mTAConfigs.getConfig("color_nav_text");
		if(color!=null){
			mButtonTextColor=Color.parseColor("#"+color);
		}else{
			mButtonTextColor=Color.BLACK;
		}

		// "en" selects a month-first pattern; other languages get a day-first one with month names
		// from that language's locale.
		String language=new SessionManager(mContext).getLanguage("fr");
		if("en".equals(language)){
			mDateFormater=new SimpleDateFormat("MMMM dd yyyy", new Locale(new SessionManager(mContext).getLanguage("fr")));
		}else{
			mDateFormater=new SimpleDateFormat("dd MMMM yyyy", new Locale(language));

		}

		// Placeholder size before the image arrives: full screen width and two thirds of it in
		// height, so a 1080-pixel width gives 1080 by 720.
		mDefaultImageLayout=new LinearLayout.LayoutParams(IApplication.SCREEN_WIDTH, IApplication.SCREEN_WIDTH*2/3);
	}

	@Override
	public int getCount() {
		// Assumes items is non-null, unlike the range check in getItem.
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Keys are the page views themselves, as returned by instantiateItem.
		return view.equals(object);
	}

	@Override
	public void finishUpdate(View container) {}

	@SuppressLint("SimpleDateFormat") @Override
	public Object instantiateItem(View view, int position) {
		// Inflated with the pager as parent only for layout params, then attached explicitly; the
		// container must be a ViewPager for these casts.
		View imageLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_ads_detail, (ViewPager)view, false);
		initViews(imageLayout,position);
		((ViewPager) view).addView(imageLayout);
		return imageLayout;
	}

	private void initViews(View convertView,final int position){
		// No range check here; position comes from the pager and is below getCount.
		AdsItem item=items.get(position);
		TextView tvTitle=(TextView)convertView.findViewById(R.id.tv_title);
		TextView tvType=(TextView)convertView.findViewById(R.id.tv_type);
		TextView tvDateCreated=(TextView)convertView.findViewById(R.id.tv_date_created);
		TextView tvDescription=(TextView)convertView.findViewById(R.id.tv_description);
		TextView tvContact=(TextView)convertView.findViewById(R.id.tv_contact_name);
		tvTitle.setTextColor(mTextColor);
		tvType.setTextColor(mTextColor);
		tvDateCreated.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);
		tvContact.setTextColor(mTextColor);
		// Only the exact type "PRO" gets the professional label; any other value, including lower
		// case, shows the private one, and getType must be non-null.
		tvType.setText(item.getType().equals("PRO") ? mSProfessional : mSParticular);
		// With the default label this gives "Published on " followed by the formatted date and a
		// space; DateFormat.format accepts either a Date or a Number of epoch milliseconds.
		tvDateCreated.setText(mSPublishDate.replace("[DATE]", mDateFormater.format(item.getDateCreated())));
		tvDescription.setText(item.getDescription());
		tvTitle.setText(item.getTitle());
		tvContact.setText(mSAdsContact+ " "+item.getNameContact());
		ImageView imv=(ImageView)convertView.findViewById(R.id.imv);
		// Every page starts at the placeholder size so it has a stable height until
		// onLoadingComplete replaces the params.
		imv.setLayoutParams(mDefaultImageLayout);
		if (item.getImage()!=null && item.getImage().length()!=0) {
			imv.setVisibility(ImageView.VISIBLE);
			String thumbnail="http://fr.annonces-host.example/upload/annonce/"+item.getId()+"/"+item.getImage();
			// Passing this as the listener routes the finished bitmap to onLoadingComplete, which
			// resizes the view and sets it.
			ImageLoader.getInstance().displayImage(thumbnail, imv,mOntions,this);
		}
		else{
			imv.setVisibility(ImageView.GONE);
		}
		Button btnEmail=(Button)convertView.findViewById(R.id.btn_contact_email);
		Button btnCall=(Button)convertView.findViewById(R.id.btn_contact_tel);
		Button btnPdf=(Button)convertView.findViewById(R.id.btn_file);
		Button btnVideo=(Button)convertView.findViewById(R.id.btn_video);
		Button btnSound=(Button)convertView.findViewById(R.id.btn_sound);
		Button btnPicture=(Button)convertView.findViewById(R.id.btn_images);
		btnEmail.setTextColor(mButtonTextColor);
		btnCall.setTextColor(mButtonTextColor);
		btnPdf.setTextColor(mButtonTextColor);
		btnVideo.setTextColor(mButtonTextColor);
		btnSound.setTextColor(mButtonTextColor);
		btnPicture.setTextColor(mButtonTextColor);
		btnEmail.setText(mSContactEmail);
		btnCall.setText(mSCall);
		btnPdf.setText(mSFile);
		btnVideo.setText(mSVideo);
		btnSound.setText(mSSound);
		btnPicture.setText(mSPicture);
		// Each button gets a drawable from its own call rather than one shared among them.
		if(mButtonColor!=null){
			btnEmail.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnCall.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnPdf.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnVideo.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnSound.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
			btnPicture.setBackgroundDrawable(Utils.generateStalistButton(mButtonColor));
		}
		// The separator starts visible and is hidden when either email or phone is missing, so it
		// shows only when both contact buttons do.
		convertView.findViewById(R.id.seperate).setVisibility(View.VISIBLE);
		if(item.getEmailContact()==null || item.getEmailContact().length()==0){
			btnEmail.setVisibility(Button.GONE);
			convertView.findViewById(R.id.seperate).setVisibility(View.GONE);
		}
		if(item.getTelContact()==null || item.getTelContact().length()==0){
			btnCall.setVisibility(Button.GONE);
			convertView.findViewById(R.id.seperate).setVisibility(View.GONE);
		}
		if(item.getFile()==null || item.getFile().length()==0){
			btnPdf.setVisibility(Button.GONE);
		}
		if(item.getVideo()==null || item.getVideo().length()==0){
			btnVideo.setVisibility(Button.GONE);
		}
		if(item.getSound()==null || item.getSound().length()==0){
			btnSound.setVisibility(Button.GONE);
		}
		// The picture button depends on the same main image field as the image view, so an ad
		// without a main image offers neither.
		if(item.getImage()==null || item.getImage().length()==0){
			btnPicture.setVisibility(Button.GONE);
		}
		// Listeners capture the final position and fetch the ad again on each tap through getItem,
		// which returns null for an index no longer in range.
		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception while building or starting the intent, such as no app able to
				// handle it, is caught and ignored, so the tap just does nothing.
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setType("plain/text");
					Uri uri = Uri.parse("mailto:"+getItem(position).getEmailContact());
					intent.setData(uri);
					mContext.startActivity(Intent.createChooser(intent, "Send email"));
				} catch (Exception e) {

				}
			}
		});

		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ACTION_DIAL only opens the dialler with the number filled in; it does not
					// place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getItem(position).getTelContact()));
					mContext.startActivity(callIntent);
				} catch (Exception e) {

				}
			}
		});

		btnPdf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The file is opened by URL under the ad's id folder, leaving the choice of
					// viewer to the system.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://fr.annonces-host.example/upload/annonce/"+getItem(position).getId()+"/"+getItem(position).getFile()));
					mContext.startActivity(i);
				} catch (Exception e) {

				}
			}
		});
		btnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String videoFile="http://fr.annonces-host.example/upload/annonce/"+getItem(position).getId()+"/"+getItem(position).getVideo();
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(videoFile), "video/*");
					mContext.startActivity(intent);
				} catch (Exception e) {

				}
			}
		});
		btnSound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					AdsItem item=getItem(position);
					String mp3File="http://fr.annonces-host.example/upload/annonce/"+item.getId()+"/"+item.getSound();
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(mp3File), "audio/*");
					mContext.startActivity(intent);
				} catch (Exception e) {

				}
			}
		});
		btnPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AdsItem item=getItem(position);
				Intent intent=new Intent(mContext, AdsImagesActivity.class);
				// The whole ad is passed under the "ads" extra for AdsImagesActivity to read.
				intent.putExtra("ads", item);
				// The slide transition that follows casts mContext to Activity, so this adapter
				// must be built with an Activity context or the tap throws ClassCastException.
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {}

	@Override
	public Parcelable saveState() {return null;}

	@Override
	public void startUpdate(View container) {}

	public AdsItem getItem (int position){
		return position >=0 && position < items.size() ?items.get(position) : null;
	}

	public void addItem(AdsItem ads) {
		// Appends to the list given to the constructor without notifying; the pager sees the new
		// count only after notifyDataSetChanged is called.
		this.items.add(ads);
	}

	@Override
	public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
		// Height keeps the image's aspect ratio at full screen width, in integer arithmetic: a
		// 1080 width and an 800 by 600 image give 1080*600/800 = 810.
		int scaleH=IApplication.SCREEN_WIDTH*loadedImage.getHeight()/loadedImage.getWidth();
		v.setLayoutParams(new LinearLayout.LayoutParams(IApplication.SCREEN_WIDTH, scaleH));
		// The new params take effect on the next layout pass, which requestLayout schedules.
		v.requestLayout();
		((ImageView)v).setImageBitmap(loadedImage);
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {}

}
