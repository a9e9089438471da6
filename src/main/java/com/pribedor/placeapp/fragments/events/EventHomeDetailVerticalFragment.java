/*
 * Shows one event, taken from the hosting activity's intent extra "item", as the single row of a
 * list whose header is a bar of social-network icons and a language-settings icon. Each icon
 * appears only when a URL for it is configured; tapping it opens that URL in BrowserActivity with
 * a translated title stored in the icon's tag. The row adapter reports share taps back to onShare.
 * onShare builds a dialog that sends the event by SMS, mail, Facebook or Twitter, or saves it as a
 * favourite, using the shared mTAConfigs, mTATranslations and mSessionManager.
 */
package com.pribedor.placeapp.fragments.events;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.EventDetailVerticalAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.db.EventsFavTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventHomeDetailVerticalFragment extends BaseFragment implements View.OnClickListener {
	
	private ListView mListEvent;

	private TextView mTvNodata;

	private TranslationsDataHelper mTATranslations;

	private ConfigsDataHelper mTAConfigs;

	private SessionManager mSessionManager;

	/**
	 * Icons live in the inflated header view, not in the fragment layout; each one gets this
	 * fragment as its click listener only when its URL is non-null.
	 */
	private ImageView mImvTwitter, mImvFacebook, mImvLinked, mImvGooglePlus, mImvDailyMotion, mImvYoutube,
			mImvInstagram, mImvVine, mImvSettingLanguage;
	/**
	 * URLs read from configuration in addSocialMenu; a null value means the matching icon is
	 * hidden and never clickable.
	 */
	private String mSTwitterURL, mSFacebookURL, mSLinkedURL, mSGooglePlusURL, mSDailyMotionURL, mSYoutubeURL, mSInstagramURL, mSVineURL;
	
	/**
	 * Header inflated with a null parent so the ListView can own it as a header row.
	 */
	private View mHeaderView;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super so that the base class lifecycle work completes before the list is
		// filled.
		loadData();
	}

	@Override
	protected void initComponents() {
		mListEvent = (ListView) getView().findViewById(R.id.list);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		
		mTAConfigs = ConfigsDataHelper.getInstance(getActivity());
		mSessionManager = new SessionManager(getActivity());
		
		mTATranslations = TranslationsDataHelper.getInstance(getActivity());
		
		// The translation key falls back to the given English text when no translation exists.
		mTvNodata.setText(mTATranslations.getTranslation("no_event", "No data available").getValue());
		// Converts 10dp to pixels for the current screen density, so the top and bottom gaps keep
		// the same physical size on every device.
		int paddingTop = (int) Utils.convertDpToPixel(10, getActivity());
		mListEvent.setPadding(0, paddingTop, 0, paddingTop);
		
		// Needs mListEvent, mTAConfigs and mTATranslations, so it must stay after their
		// assignments above.
		addSocialMenu();
	}

	@Override
	protected void addListener() {

	}
	
	public void loadData() {
		ArrayList<Event> listEvent = new ArrayList<Event>();
		// The event is read from the activity's intent, not from fragment arguments, so it depends
		// on how the hosting activity was started.
		Event event = (Event) getActivity().getIntent().getSerializableExtra("item");
		// Added even when the extra is missing, so the list passed on always has exactly one
		// element and the no-data text stays hidden.
		listEvent.add(event);
		setAdapter(listEvent);
	}

	private void setAdapter(List<Event> list) {
		// A null or empty list shows the no-data text; otherwise the adapter is built and its
		// share callback is forwarded to this fragment's onShare.
		if (list == null || list.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			EventDetailVerticalAdapter adapter = new EventDetailVerticalAdapter(
					getActivity(), list, new EventDetailVerticalAdapter.OnButtonClickListener() {

						@Override
						public void onShare(Event event, int position) {
							EventHomeDetailVerticalFragment.this.onShare(event, position);
						}
					});
			mListEvent.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Each icon branch passes the translated name stored as the view tag as the browser title,
		// or an empty string when no tag was set.
		if (v == mTvNodata) {
			loadData();
		} else if (v == mImvFacebook) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			// The DailyMotion URL gets "/#/" appended before it is opened, unlike the other
			// networks.
			openBrowser(title, mSDailyMotionURL + "/#/");
		} else if (v == mImvGooglePlus) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSGooglePlusURL);
		} else if (v == mImvLinked) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSLinkedURL);
		} else if (v == mImvTwitter) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSTwitterURL);
		} else if (v == mImvYoutube) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSYoutubeURL);
		} else if (v == mImvInstagram) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSInstagramURL);
		} else if (v == mImvVine) {
			String title = v.getTag() == null ? "" : v.getTag().toString();
			openBrowser(title, mSVineURL);
		} else if (v == mImvSettingLanguage) {
			// Request code 1 identifies the language screen's result to onActivityResult.
			Intent iLanguage = new Intent(getActivity(), LanguageActivity.class);
			startActivityForResult(iLanguage, 1);
			// Must follow the start call so the slide animation applies to this transition.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@SuppressLint("InflateParams")
	private void addSocialMenu() {
		mHeaderView = getActivity().getLayoutInflater()
				.inflate(R.layout.layout_social_menu, null);
		mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView)mHeaderView.findViewById(R.id.imv_setting_language);
		mImvSettingLanguage.setOnClickListener(this);

		// On older Android versions a ListView header has to be added before setAdapter, so this
		// should run before loadData.
		mListEvent.addHeaderView(mHeaderView);
		
		// Each config key maps to one network; a null default means a missing key leaves the icon
		// hidden by the checks below.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);
		
		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}
		
		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}
		
		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}
		
		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}
		
		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}
		
		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}
		
		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}
		
		
		if (mSInstagramURL == null) {
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}
		
		if (mSVineURL == null) {
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
			mImvVine.setOnClickListener(this);
		}
	}
		
	/**
	 * Both extras are read by BrowserActivity under the "_title" and "_url" keys, so those key
	 * names must match.
	 */
	private void openBrowser(String title, String url) {
		Intent browser = new Intent(getActivity(), BrowserActivity.class);
		browser.putExtra("_title", title);
		browser.putExtra("_url", url);
		getActivity().startActivity(browser);
	}
	
	/**
	 * Show share menu for click item position
	 */
	@SuppressLint("SimpleDateFormat")
	public void onShare(final Event item, int position) {
		// Calendars compare the exact millisecond values, so a start and end on the same day but
		// at different times still count as a range.
		Calendar start_cal = Calendar.getInstance();
		Calendar end_cal = Calendar.getInstance();
		
		start_cal.setTimeInMillis(item.getStartDate());
		end_cal.setTimeInMillis(item.getEndDate());

		String from = mTATranslations.getTranslation("from", "").getValue();
		String to = mTATranslations.getTranslation("to", "").getValue();
		SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
		final String dateText;
		if (start_cal.compareTo(end_cal) == 0) {
			dateText = formater.format(start_cal.getTime());
		} else {
			// Builds the range text from the translated "from" and "to" words, both defaulting to
			// an empty string, around the dd/MM/yyyy dates.
			dateText = from + " " + formater.format(start_cal.getTime()) + to + " " + formater.format(end_cal.getTime());
		}
		String[] strings;
		// A fifth "Add to Favorite" entry appears only when the PlaceIsFavoris config is the
		// string "true" and DashboardFragmentActivity.isFav is false; otherwise the menu has four
		// entries.
		if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris")) && !DashboardFragmentActivity.isFav) {
			strings = new String[5];
			strings[4] = mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue();
		} else {
			strings = new String[4];
		}
		strings[0] = mTATranslations.getTranslation("sms", "SMS").getValue();
		strings[1] = mTATranslations.getTranslation("mail", "Mail").getValue();
		strings[2] = mTATranslations.getTranslation("menu_fb", "Facebook").getValue();
		strings[3] = mTATranslations.getTranslation("menu_tw", "Twitter").getValue();

		// Item indices 0 to 3 map to SMS, mail, Facebook and Twitter in the switch below, so the
		// order of strings above must match it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
        builder.setItems(strings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Image URL built from the event ID and photo name; it is also the key used to
				// look up the cached image in the image loader's disc cache.
				final String url = "http://fr.uploads.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
				switch (which) {
				// Reached only for index 4, the favourite entry, which exists only in the
				// five-item menu; the event is stored under the session's app code.
				default:
					EventsFavTableAdapter adapter = new EventsFavTableAdapter(getActivity());
		        	adapter.addEvent(item, mSessionManager.getAppCode());
					break;
				case 0:
					// Text is title, date, optional description and mShareUrl, each on its own
					// line; the smsto: URI with no number leaves the recipient for the user to
					// choose.
					try {
						StringBuilder sb = new StringBuilder();
						sb.append(item.getTitle());
						sb.append("\n" + dateText);
						if (item.getDescription() != null && item.getDescription().length() > 0) {
							sb.append("\n").append(item.getDescription());
						}
						sb.append("\n" + mShareUrl);
						Uri uri = Uri.parse("smsto:");
						Intent sendingIntent = new Intent(Intent.ACTION_SENDTO, uri);
						sendingIntent.putExtra("sms_body", sb.toString());
						startActivity(sendingIntent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 1:
					StringBuilder sb = new StringBuilder();
					// Builds an HTML body; newlines in the description become <br/> so they
					// survive Html.fromHtml.
					sb.append("<b>").append(item.getTitle()).append("</b>");
					sb.append("<br/>").append(dateText);
					if (item.getDescription() != null && item.getDescription().length() > 0) {
						sb.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
					}
					sb.append("<br/>").append(mShareUrl);
					Intent send = new Intent(Intent.ACTION_SENDTO);
                    send.setType("text/html");
                    String uriText = "mailto:";
                    Uri uri = Uri.parse(uriText);
                    send.setData(uri);
                    send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));

                    // Attaches the event image only when a photo name exists and the cached file
                    // can be found.
                    if(item.getPhoto() != null && item.getPhoto().length() > 0) {
                    	File file = ImageLoader.getInstance().getDiscCache().get(url);
                    	// The cached file is renamed with a ".png" suffix before it is attached,
                    	// and the renamed file is attached whenever it exists, including when it
                    	// was renamed by an earlier share.
                    	File newFile = new File(file.getAbsolutePath() + ".png");
                    	if (file.exists()) {
                    		file.renameTo(newFile);
                    	}
                    	if (newFile.exists()) {
                    		Uri uriStream = Uri.parse("file://" + newFile);
	                        send.putExtra(Intent.EXTRA_STREAM, uriStream);
                    	}
                    }
                    // The chooser lets the user pick a mail app for the mailto: intent.
                    startActivity(Intent.createChooser(send, "Send email..."));
					break;
				case 2:
					// Posts as a story with the remote image URL when a photo exists; the link is
					// the event's own URL or, when that is empty, mShareUrl.
					ShareKitMessage shareMessage = new ShareKitMessage();
					sb = new StringBuilder();
					sb.append(item.getTitle());
					sb.append("\n" + dateText);
					if (item.getDescription() != null && item.getDescription().length() > 0) {
						sb.append("\n").append(item.getDescription());
					}
					shareMessage.setMessage(sb.toString());
					shareMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					if (item.getPhoto() != null && item.getPhoto().length() > 0) {
						shareMessage.setPicture(url);
					}
					shareMessage.setName(item.getTitle());
					shareMessage.setCaption(item.getDescription());
					shareMessage.setDescription(item.getDescription());
					shareMessage.setLink((item.getUrl() != null && item.getUrl().length() != 0) ? item.getUrl() : mShareUrl);
					
					((BaseActivity)getActivity()).shareFB(shareMessage);
					break;
				case 3:
					// Shortens mShareUrl first; its result arrives as shareUrl in the callback,
					// which then either shortens the event URL as well or posts directly.
					ShortenUrlTask shortenUrlTask = new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
						@Override
						public void onSuccess(String longUrl, final String shareUrl) {
							// The callback runs after network work, so the fragment may already be
							// detached; without this check the BaseActivity cast below would fail.
							if (getActivity() == null) return;
							if (item.getUrl() != null && item.getUrl().length() != 0) {
								// Second, nested shortening of the event's own URL; both short
								// links are appended to the tweet.
								ShortenUrlTask shortenUrlTask = new ShortenUrlTask(getActivity(), item.getUrl(),new ShortenUrlTask.ShortenSuccessListener() {
									@Override
									public void onSuccess(String longUrl, String shortUrl) {
										if (getActivity() == null) return;
										ShareKitMessage shareMessage = new ShareKitMessage();
										String shareText = item.getTitle();
										// Text budget starts at 140 characters and shrinks for a
										// picture and for each URL plus its newline.
										int maxLength = 140;
										if (item.getPhoto() != null && item.getPhoto().length() > 0) {
												File file = ImageLoader.getInstance().getDiscCache().get(url);
												if (file != null && file.exists()) {
													// A story with a local file path is used only if the
													// cached image file exists; otherwise the message
													// falls back to plain status text.
													shareMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);
													shareMessage.setPicture(file.getPath());
												} else {
													shareMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
												}
										} else {
											shareMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}
										if (shareMessage.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
											maxLength -= 27;
										}
										// Example: a story with short URLs of 20 and 22 characters
										// leaves 140 - 27 - 21 - 23 = 69 characters for the title,
										// date and description.
										maxLength -= shortUrl.length() + 1;
										maxLength -= shareUrl.length() + 1;
										shareText += "\n" + dateText;
										if (item.getDescription() != null && item.getDescription().length() > 0) {
											shareText += "\n" + item.getDescription();
										}
										// When too long, the text is cut to maxLength - 3
										// characters and "..." is added, so the body stays within
										// maxLength before the URLs; if 3 or fewer characters
										// remain, only the URLs are sent.
										if (shareText.length() > maxLength || maxLength <= 0) {
											if (maxLength > 3) {
												shareText = shareText.substring(0, maxLength - 3) + "...\n" + shortUrl + "\n" + shareUrl;
											} else {
												shareText = shortUrl + "\n" + shareUrl;
											}
										} else {
											shareText += "\n" + shortUrl + "\n" + shareUrl;
										}
										shareMessage.setMessage(shareText);
										((BaseActivity)getActivity()).shareTwitter(shareMessage);
									}
								});
								shortenUrlTask.execute();
								
							} else {
								// Same budget as above, with only the shortened share URL to
								// reserve; for example, a status with a 20-character URL leaves
								// 140 - 21 = 119 characters.
								ShareKitMessage shareMessage = new ShareKitMessage();
								String shareText = item.getTitle();
								int maxLength = 140;
								if (item.getPhoto() != null && item.getPhoto().length() > 0) {
										File file = ImageLoader.getInstance().getDiscCache().get(url);
										if (file != null && file.exists()) {
											shareMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);
											shareMessage.setPicture(file.getPath());
										} else {
											shareMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
										}
								} else {
									shareMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
								}
								if (shareMessage.getType() == ShareKitMessage.MessageType.NMShareTypeStory) {
									maxLength -= 27;
								}
								maxLength -= shareUrl.length() + 1;
								shareText += "\n" + dateText;
								if (item.getDescription() != null && item.getDescription().length() > 0) {
									shareText += "\n" + item.getDescription();
								}
								// A maxLength of zero or below also takes the truncation branch,
								// which then sends only the share URL.
								if (shareText.length() > maxLength || maxLength <= 0) {
									if (maxLength > 3) {
										shareText = shareText.substring(0, maxLength - 3) + "...\n" + shareUrl;
									} else {
										shareText = shareUrl;
									}
								} else {
									shareText += "\n" + shareUrl;
								}
								shareMessage.setMessage(shareText);
								((BaseActivity)getActivity()).shareTwitter(shareMessage);
							}
						}
					});
					shortenUrlTask.execute();
					break;
				}
			}
		});
        // The dialog is built and shown at once; all sharing work happens later, in the item click
        // handler.
        builder.create().show();
	}
}
