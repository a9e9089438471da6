/*
 * Gives every screen a shared base: onCreate hides the window title, creates the session, config
 * and translation helpers, inflates the subclass layout and prepares a Facebook share dialog, then
 * calls initConfigs, initNavigation, initComponents and addListener in that order. Colors read
 * from config are kept in fields and applied to the navigation bar views, which are looked up by
 * id and may be absent in a given layout. The fragment helpers swap pages inside the frame_main
 * container, and the share methods hand content to Facebook or Twitter while also copying the text
 * to the clipboard. Permission results are passed on to the attached fragments.
 */
package com.pribedor.placeapp.activities.base;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.fragments.ProgressBarFragment;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.pribedor.placeapp.views.TwitterShareKitDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.sollatra.cemacsf.R;

import java.util.List;

@SuppressLint("NewApi")
public abstract class BaseActivity extends FragmentActivity implements TwitterShareKitDialog.TwitterShareDialogDelegate {
	
	/**
	 * Color ints filled by initConfigs from hex config strings; any color whose key is missing and
	 * has no fallback keeps the field default 0, which is fully transparent.
	 */
	protected int mTextColor, mColorNav, mColorActive, mColorNavText;
	
	protected TextView navTitle;
	/**
	 * Last page installed through setNewPage; other fragment helpers do not update it.
	 */
	protected Fragment mFragment;
	protected ImageView navBtnLeft, navBtnRight, navBtnRight2;
	protected SessionManager mSessionManager;
	protected ConfigsDataHelper mTAConfigs;
	protected TranslationsDataHelper mTATranslations;
	protected View navBar;
	protected ProgressBar navProgressBar;
	
	  /**
	   * A new drawable is built on each call, so every view passed to setBtnBackground gets its
	   * own instance built from the nav and active colors.
	   */
	  public Drawable getButtonBackground(){
			return new IStateListDrawable(mColorNav, mColorActive);
		}
		
		@SuppressLint("NewApi")
		public void setBtnBackground(View v){
			// setBackground exists only from API 16; older devices use the deprecated
			// setBackgroundDrawable with the same drawable.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				v.setBackground(getButtonBackground());
			else
				v.setBackgroundDrawable(getButtonBackground());
		}
		
		public int getTextColor(){
			return mTextColor;
		}
		
		public int getColorNav(){
			return mColorNav;
		}
		
		public int getColorNavText(){
			return mColorNavText;
		}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

		
	// Must come before setContentView, which runs just below through initLayout.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	this.mSessionManager = new SessionManager(this);
	this.mTAConfigs = ConfigsDataHelper.getInstance(this);
	this.mTATranslations = TranslationsDataHelper.getInstance(this);
	mTAConfigs.getConfig("PlaceAppOrientation");
	
	// Returning 0 from initLayout skips setContentView, so a subclass can set its own content
	// view.
	int res = initLayout();
		if(res != 0)
			setContentView(res);
		
		// ----- Facebook Shares ---------
		FacebookSdk.sdkInitialize(getApplicationContext());
		
		callbackManager = CallbackManager.Factory.create();

		// Built only after the SDK is initialized above; its callbacks report success and errors
		// with a toast and ignore cancellation.
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
		         new FacebookCallback<Sharer.Result>() {
		             @Override
		             public void onSuccess(Sharer.Result result) {
		                 Toast.makeText(getApplicationContext(), "Posted to Facebook", Toast.LENGTH_LONG).show();
		             }

		             @Override
		             public void onCancel() {
		             }

		             @Override
		             public void onError(FacebookException error) {
		            	 Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
		             }
		     });
	    // ----- end Facebook Shares ---------
		
		initConfigs();
		// initConfigs runs first because initNavigation paints the bar with mColorNav and
		// mColorNavText; subclasses run after both, so nav views and colors are ready.
		initNavigation();
		initComponents();
		addListener();
	}
	
	protected void initConfigs(){
		String color = mTAConfigs.getConfig("color_text");
		if(color != null){
			// The config value is hex without the leading hash, so "FF0000" becomes "#FF0000" and
			// parses to red; a malformed value makes parseColor throw, and nothing here catches
			// it.
			mTextColor = Color.parseColor("#" + color);
		}else{
			mTextColor = Color.BLACK;
		}
		
		color = mTAConfigs.getConfig("color_nav");
		if(color != null)
			mColorNav = Color.parseColor("#" + color);

		color = mTAConfigs.getConfig("color_nav_text");
		if(color != null) {
			mColorNavText =  Color.parseColor("#" + color);
		} else mColorNavText = Color.BLACK;
		
		color = mTAConfigs.getConfig("color_active", null);
		if(color != null) {
			mColorActive = Color.parseColor("#" + color);
		}
		
		// Without an urlshare entry the share link falls back to a store listing URL built from
		// this package name; shareFB uses it for messages that have no link.
		mShareUrl = mTAConfigs.getConfig("urlshare", "https://play.google.com/store/apps/details?id=" + getPackageName());
		
	}
	
	@Override
	public void finish() {
		// Runs before super.finish while the window and focus still exist; called on the UI
		// thread, runOnUiThread executes the runnable at once.
		hideKeyBoard();
		super.finish();
		// The transition applies only when requested right after finish; it slides back the
		// opposite way to the forward animation used by startActivity.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	
	// ---------------- Declare Overriden Abstract Functions ----------------
	protected abstract int initLayout();
	/**
	 * Called after the navigation bar is set up, so subclasses may rely on nav views that exist in
	 * their layout.
	 */
	protected abstract void initComponents();
	protected abstract void addListener(); 
	
	// ---------------- Initialization ---------------------------
	public void initNavigation(){
		// The outer catch swallows any failure, so a layout without nav_title throws at
		// setSelected after the buttons are found but before navBar is set, leaving navBar null;
		// the show and hide methods guard against that.
		try{
			navBtnLeft = (ImageView) findViewById(R.id.nav_btn_left);
			navBtnRight = (ImageView) findViewById(R.id.nav_btn_right);
			navBtnRight2 = (ImageView) findViewById(R.id.nav_btn_right2);
			navTitle = (TextView) findViewById(R.id.nav_title);
			navProgressBar = (ProgressBar) findViewById(R.id.nav_progress_bar);
			// Selecting the title lets a marquee-ellipsized TextView scroll long titles.
			navTitle.setSelected(true);
			navBar = findViewById(R.id.rl_title_bar);
			String color = mTAConfigs.getConfig("color_bg");
			// Kept in its own try so a missing frame_main, or a null color_bg turned into an
			// unparsable "#null", does not skip coloring the bar below.
			try{
				findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + color));
			}catch(Exception e){
				
			}
			// The title text color is applied only when color_bg is configured.
			if(color != null){
				setNavTitleTextColor(mColorNavText);
			}
			navBar.setBackgroundColor(mColorNav);
		}catch(Exception e){
			
		}
	}

	// ---------------- End Initialization ---------------------------
	
	// ---------------- Navigation Bar Definition ----------------
	public void showNavBar(){
		if(navBar != null)
		navBar.setVisibility(View.VISIBLE);
	}
	
	public void hideNavBar(){
		if(navBar != null)
		navBar.setVisibility(View.GONE);
	}
	
	/**
	 * With a URL the image loads remotely and res is shown while loading, on failure and for an
	 * empty URI; without a URL res is shown directly.
	 */
	protected void showNavBtn(ImageView b, String imageUrl,int res, View.OnClickListener listener){
		if(b != null){
			if(imageUrl != null){
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				 .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
						 .bitmapConfig(Bitmap.Config.ARGB_8888)
	                    .showImageOnLoading(res)
	                    .showImageOnFail(res)
	                    .showImageForEmptyUri(res)
	                    .displayer(new SimpleBitmapDisplayer())
						.build();
				ImageLoader.getInstance().displayImage(imageUrl, b, options);
			}else{
				b.setImageResource(res);
			}
			 if(listener != null){
				 b.setOnClickListener(listener);
			 }else{
				 // A null listener installs a no-op one, replacing whatever click action the
				 // button had before.
				 b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			 }
			 
			 b.setVisibility(View.VISIBLE);
		}
	}
	
	public void showNavBtnLeft (String imageUrl,int res, View.OnClickListener listener){
		showNavBtn(navBtnLeft, imageUrl, res, listener);
	}
	
	public ImageView getNavBtnLeft(){
		return navBtnLeft;
	}
	
	public void hideNavBtnLeft(){
		if(navBtnLeft != null)
		navBtnLeft.setVisibility(View.GONE);
	}
	
	public void showNavBtnRight(String imageUrl,int res, View.OnClickListener listener){
		showNavBtn(navBtnRight, imageUrl, res, listener);
	}
	
	public void hideNavBtnRight(){
		if(navBtnRight != null)
		navBtnRight.setVisibility(View.GONE);
	}
	
	public void showNavBtnRight2(String imageUrl,int res, View.OnClickListener listener){
		showNavBtn(navBtnRight2, imageUrl, res, listener);
	}
	
	public void hideNavRight2(){
		if(navBtnRight2 != null)
		navBtnRight2.setVisibility(View.GONE);
	}
	
	public void setNavBackgroundColor(int color){
		if(navBar != null)
		navBar.setBackgroundColor(color);
	}
	
	@SuppressLint("NewApi")
	public void setNavBackgroundDrawable(Drawable drawable){
		if(navBar != null){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			navBar.setBackground(drawable);
		}else{
			navBar.setBackgroundDrawable(drawable);
		}
		}
	}
	
	public void setNavTitle(String title){
		if(navTitle != null)
		navTitle.setText(title);
	}
	
	public void setNavTitleTextColor(int color){
		if(navTitle != null)
		navTitle.setTextColor(color);
	}
	
	// ---------------- End Navigation Bar Definition ----------------
	
	
	// ---------------- Management Fragment  -----------------------
	
	public void setNewPage(Fragment fragment){
		// Clears the whole back stack, then puts the fragment into frame_main under the tag
		// "currentFragment"; commitAllowingStateLoss avoids the exception a normal commit raises
		// after state has been saved.
		try{
			if(getSupportFragmentManager().getBackStackEntryCount() > 0){
				int count = getSupportFragmentManager().getBackStackEntryCount();
				// The count is read once, so with three entries three synchronous pops run and the
				// stack ends empty before the replace.
				for(int i = 0; i < count; i++)
					getSupportFragmentManager().popBackStackImmediate();
				}
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			
			trans.replace(R.id.frame_main, fragment, "currentFragment");
			trans.commitAllowingStateLoss();
			
			if(mFragment != null){
				trans.remove(mFragment);
			}
			mFragment = fragment;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The four animations are enter, exit, pop-enter and pop-exit; the back stack entry lets Back
	 * reverse this replace.
	 */
	public void addFragment(Fragment fragment, int id, int anim1, int anim2, int anim3, int anim4){
		getSupportFragmentManager().beginTransaction().setCustomAnimations(anim1, anim2, anim3, anim4)
		.replace(id, fragment).addToBackStack(null).commit();
	}
	
	public void replaceFragment(Fragment fragment, int id){
		// The same int serves as the back stack entry id to pop (inclusive) and as the container
		// for the plain, non-stacked replace.
		getSupportFragmentManager().popBackStackImmediate(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager()
		.beginTransaction()
		.replace(id, fragment)
		.commit();
	}
	
	/**
	 * If a ProgressBarFragment is already the page in frame_main only its text changes; otherwise
	 * a new one is installed through setNewPage, which clears the back stack.
	 */
	public void openProgressBar(String text){
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.frame_main);
		if(f instanceof ProgressBarFragment){
			((ProgressBarFragment)f).setText(text);
		}else{
			ProgressBarFragment page = new ProgressBarFragment();
			page.setText(text);
			if(page != null)
				setNewPage(page);
		}
	}
	
	/**
	 * Returns null, not an empty string, when the layout has no title view.
	 */
	public String getNavTitle(){
		if(navTitle != null)
		return navTitle.getText().toString();
		return null;
	}
	
	public void setNavTitle(int name){
		if(navTitle != null)
		navTitle.setText(name);
	}
	// -------------- end Management Fragment  -----------------------
	

   protected void hideKeyBoard(){
    	// With no focused view getCurrentFocus returns null, the resulting exception is caught and
    	// the call does nothing; use the view overload in that case.
    	try{
	    	runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
			    	try{
			    		InputMethodManager inputManager = (InputMethodManager)BaseActivity.this.getSystemService (Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    	}catch(IllegalStateException illegal){
			    	}catch(Exception e){
			    	}
				}
			});
    	}catch(IllegalStateException illegal){
    	}catch(Exception e){
    	}
    	
    }
   
   /**
    * Uses the given view's window token, so it works even when nothing has focus.
    */
   protected void hideKeyBoard(final View v){
   	try{
	    	runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
			    	try{
			    		InputMethodManager inputManager = (InputMethodManager)BaseActivity.this.getSystemService (Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    	}catch(IllegalStateException illegal){
			    	}catch(Exception e){
			    	}
				}
			});
   	}catch(IllegalStateException illegal){
   	}catch(Exception e){
   	}
    	
    }
	
	/**
	 * No effect when the layout has no nav_progress_bar.
	 */
	public void showNavProgressBar(boolean isShow){
		if(navProgressBar != null){
			if(isShow){
				navProgressBar.setVisibility(View.VISIBLE);
			}else{
				navProgressBar.setVisibility(View.GONE);
			}
		}
    }
	 
// ----- Facebook shares ----------   
   
   private ShareDialog shareDialog;
   private CallbackManager callbackManager;
   /**
    * Public share fallback link, set by initConfigs.
    */
   public String mShareUrl;
	   
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results must be forwarded here for the Facebook callback manager created in onCreate to
		// see them.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
  @SuppressLint("NewApi")
public void share(String message){
	   // Shares only a description with no link, and copies the same text to the clipboard.
	   ShareLinkContent content = new ShareLinkContent.Builder()
	    .setContentDescription(message)
	    .build();
	   ShareDialog.show(this, content);
	   
		// Before API 11 only the older text ClipboardManager exists; newer versions use ClipData
		// with a plain-text label.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
		     android.text.ClipboardManager clipboard =    (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);    
		     clipboard.setText(message);
		   }else{
		     android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		     ClipData clip = ClipData.newPlainText("Facebook Share Message", message);
		     clipboard.setPrimaryClip(clip);    	   
		   }
	   Toast.makeText(this, "Copied Message to Clipboard", Toast.LENGTH_LONG).show();
	 }
  
  @SuppressLint("NewApi")
	public void shareFB(ShareKitMessage message){
		 // Sets title, description and link, adding an image only when the picture is non-empty.
		 ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
	    .setContentDescription(message.getDescription())
	    	// A message without its own link (e.g. a coupon without photo) shares the app's link.
	    	.setContentUrl(Uri.parse(TextUtils.isEmpty(message.getLink()) ? mShareUrl : message.getLink()))
	    	.setContentTitle(message.getName());
		 if(!TextUtils.isEmpty(message.getPicture()))
			 builder.setImageUrl(Uri.parse(message.getPicture()));
		   ShareLinkContent content = builder.build();
		   ShareDialog.show(this, content);
		   
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			     android.text.ClipboardManager clipboard =    (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);    
			     // The clipboard gets getMessage, which may differ from the description shown in
			     // the dialog.
			     clipboard.setText(message.getMessage());
			   }else{
			     android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
			     ClipData clip = ClipData.newPlainText("Facebook Share Message", message.getMessage());
			     clipboard.setPrimaryClip(clip);    	   
			   }
		   Toast.makeText(this, "Copied Message to Clipboard", Toast.LENGTH_LONG).show();
		 }
  
// ------- End Facebook Shares -----------
		  
// ------- Twitter Shares -----------
  
  public void shareTwitter(ShareKitMessage message){
	  // This activity is passed as both context and delegate, so results come back through
	  // onSuccess and onFail below.
	  TwitterShareKitDialog.share(this, this, message);
  }
  
	@Override
	public void onSuccess() {
		Toast.makeText(this, "Posted to Twitter", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFail(String error) {
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}
  
 // ------- End Twitter Shares -----------
  
  public void hideKeyboard() {
		// A synchronous variant: it checks focus first instead of relying on a caught exception.
		if (getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
}
	
  /**
   * The button label comes from the "ok" translation with "OK" as fallback; the null listener just
   * dismisses the dialog.
   */
  public void showAlert(String message){
	    new AlertDialog.Builder(this)
	    .setMessage(message)
	    .setPositiveButton(mTATranslations.getTranslation("ok", "OK").getValue(), null).create().show();
  }
	
	
	public void showNetworkError(){
		// Shows the "error_network" translation, or "Connection error" when it is missing.
		showAlert(TranslationsDataHelper.getInstance(this).getTranslation("error_network", "Connection error").getValue());
	}
	
    @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	// Every non-null top-level fragment receives each result, whatever the request code, so
    	// fragments must filter by their own codes; child fragments are not visited.
    	List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
    	if(fragmentList != null){
    		for(Fragment fragment : fragmentList){
    			if(fragment != null){
    				fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    			}
    		}
    	}
	}
  
}
