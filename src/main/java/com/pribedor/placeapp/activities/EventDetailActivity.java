/*
 * Shows a swipeable pager of event details backed by the static EventsFragment.EVENTS list, opened
 * at the position passed in the intent, and offers a share dialog for the event on screen.
 * initComponents builds the pager and the navigation buttons. The share button and the popup's
 * first entry both call onShare with the pager's current item, and the popup also grows or shrinks
 * the adapter's text size. onShare formats the event's date and time once, then routes the chosen
 * dialog entry to SMS, mail, Facebook, Twitter or the favorites table.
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
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.EventDetailPagerAdapter;
import com.pribedor.placeapp.adapters.MenuPopupAdapter;
import com.pribedor.placeapp.controls.db.EventsFavTableAdapter;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.objects.ShareKitMessage.MessageType;
import com.pribedor.placeapp.utils.ShortenUrlTask;
import com.pribedor.placeapp.utils.ShortenUrlTask.ShortenSuccessListener;
import com.pribedor.placeapp.views.DetailPopupView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Also acts as a click listener: its onClick closes the screen when the clicked view has the id
 * imv_menu.
 */
public class EventDetailActivity extends BaseActivity implements OnClickListener {

	private ViewPager mPager;
	private EventDetailPagerAdapter mAdapter;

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
		// Default link for shares, the store page built from this app's package name. It is always
		// appended to mail, is shortened for tweets, and is the Facebook link when the event has
		// no URL of its own.
		mShareUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
		String title = getIntent().getStringExtra("title");
		setNavTitle(title);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter reads the same EVENTS list the share handlers index with the pager's current
		// item, so page i always shares EVENTS.get(i).
		mPager.setAdapter(mAdapter = new EventDetailPagerAdapter(this,
				EventsFragment.EVENTS));
		int position = getIntent().getIntExtra("position", 0);
		// Page 0 is already the pager's default, and a missing extra also yields 0, so only later
		// positions need selecting.
		if (position > 0) {
			mPager.setCurrentItem(position);
		}

		// InitNavbar
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an empty list, get(current item) would throw, so sharing is skipped.
				if (mAdapter.getCount() > 0) {
					onShare(EventsFragment.EVENTS.get(mPager.getCurrentItem()),
							mPager.getCurrentItem());
				}
			}
		});
		
		// The overflow menu is added only when there is at least one event; popup positions 0, 1
		// and 2 follow the icon array order: share, larger text, smaller text.
		if (mAdapter.getCount()>0) {
			showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_setting_nav_menu, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DetailPopupView popupMenu = new DetailPopupView(EventDetailActivity.this, 
							new MenuPopupAdapter(EventDetailActivity.this, 
									new Integer[] {
									R.drawable.ic_share, 
									R.drawable.ic_increase_size, 
									R.drawable.ic_decrease_size
								}), 
							new DetailPopupView.OnItemSelectedListener() {
						
						@Override
						public void onItemClick(PopupWindow popupWindow, int position) {
							if (position == 0) {
								onShare(EventsFragment.EVENTS.get(mPager.getCurrentItem()),
										mPager.getCurrentItem());
								// Only the share entry closes the popup, so the size entries can
								// be tapped repeatedly while it stays open.
								popupWindow.dismiss();
							} else if (position == 1) {
								// Grows the text by a step of 2; the next branch passes -2 to
								// shrink it by the same step.
								mAdapter.increaseTextSize(2);
							} else if (position == 2) {
								mAdapter.increaseTextSize(-2);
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

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_menu:
			finish();
			break;
		}
	}

	/**
	 * Builds the share dialog for one event. Date and time text are computed once and captured as
	 * finals by the dialog listener, which maps the list index to a channel: 0 SMS, 1 mail, 2
	 * Facebook, 3 Twitter, and the default branch, reachable only through the optional fifth
	 * entry, adds the event to favorites.
	 */
	@SuppressLint("SimpleDateFormat")
	public void onShare(final Event item, final int position) {
		// Ready text to share
		Calendar calendarStart = Calendar.getInstance();
		Calendar calendarEnd = Calendar.getInstance();
		calendarStart.setTimeInMillis(item.getStartDate());
		calendarEnd.setTimeInMillis(item.getEndDate());
		
		String stringFrom = mTATranslations.getTranslation("from", "").getValue();
		String stringTo = mTATranslations.getTranslation("to", "").getValue();
		
		// date
		String dateString = "";
		SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy");
		// compareTo compares full millisecond values, so only identical start and end instants
		// print a single dd/MM/yyyy date; any difference, even within one day, gives the form
		// "<from> start <to> end" with the translated words.
		if (calendarStart.compareTo(calendarEnd) == 0) {
			dateString = formater.format(calendarStart.getTime());
		} else {
			dateString = stringFrom
					+ " " +  formater.format(calendarStart.getTime()) 
					+ " " + stringTo + " "
					+ formater.format(calendarEnd.getTime());
		}
		
		// hour from hour to
		String hourString = null;
		// An hour of 0 means no time is shown and hourText stays null, which every channel checks
		// with TextUtils.isEmpty. Minutes below 10 get a leading zero: hour 9, minute 5 with the
		// default words gives "At 9hour05".
		if (item.getHour() > 0) {
			if (item.getEndhour() == 0) {
				hourString = mTATranslations.getTranslation("at", "At").getValue()
						+ " " + item.getHour()
						+ mTATranslations.getTranslation("hour", "hour").getValue()
						+ (item.getMinute() >= 10 ? item.getMinute() : "0"
								+ item.getMinute());
			} else {
				// With an end hour both ends are padded the same way: 9:05 to 18:30 gives "From
				// 9hour05 to 18hour30" with the default words.
				hourString = mTATranslations.getTranslation("from2", "From").getValue()
						+ " " + item.getHour()
						+ mTATranslations.getTranslation("hour", "hour").getValue()
						+ (item.getMinute() >= 10 ? item.getMinute() : "0"
								+ item.getMinute())
						+ " " + mTATranslations.getTranslation("to2", "to").getValue()
						+ " " + item.getEndhour()
						+ mTATranslations.getTranslation("hour", "hour").getValue()
						+ (item.getEndmin() >= 10 ? item.getEndmin() : "0"
								+ item.getEndmin());
			}
		}
		String[] listActions = null;
		// The favorites entry is offered only when the PlaceIsFavoris config is exactly "true" and
		// DashboardFragmentActivity.isFav is false; as the fifth item it lands in the switch's
		// default branch.
		if ("true".equals(mTAConfigs.getConfig("PlaceIsFavoris"))
				&& !DashboardFragmentActivity.isFav) {
			listActions = new String[] {
					mTATranslations.getTranslation("sms", "SMS").getValue(),
					mTATranslations.getTranslation("mail", "Mail").getValue(),
					mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
					mTATranslations.getTranslation("menu_tw", "Twitter").getValue(),
					mTATranslations.getTranslation("add_favorite", "Add to Favorite").getValue()
					};
		} else {
			listActions = new String[] {
					mTATranslations.getTranslation("sms", "SMS").getValue(),
					mTATranslations.getTranslation("mail", "Mail").getValue(),
					mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
					mTATranslations.getTranslation("menu_tw", "Twitter").getValue()};
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		
		final String dateText = dateString;
		final String hourText = hourString;
		
		builder.setItems(listActions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Image address built from the event ID and photo name. Facebook uses it as the
				// picture link, while Twitter and mail use it as the key for the downloaded image
				// in ImageLoader's disc cache.
				String url = "http://fr.media-server.example/upload/EventGroup/"
						+ item.getID() + "/" + item.getPhoto();
				
				switch (which) {
				// Facebook: a story whose message has the title, date, optional time, location and
				// description on separate lines.
				case 2:
					ShareKitMessage fbMessage = new ShareKitMessage();
					StringBuilder fbStattabStringBuilder = new StringBuilder();
					fbStattabStringBuilder.append(item.getTitle());
					
					fbStattabStringBuilder.append("\n" + dateText);
					if (!TextUtils.isEmpty(hourText)) {
						fbStattabStringBuilder.append("\n" + hourText);
					}
					
					
					if (!TextUtils.isEmpty(item.getLocation())) {
						fbStattabStringBuilder.append("\n" + item.getLocation());
					}
					
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						fbStattabStringBuilder.append("\n").append(
								item.getDescription());

					}
					fbMessage.setMessage(fbStattabStringBuilder.toString());
					fbMessage.setType(MessageType.NMShareTypeStory);

					// A picture is attached only when the event names a photo.
					if (item.getPhoto() != null
							&& item.getPhoto().length() > 0) {
						fbMessage.setPicture(url);
					}
					fbMessage.setName(item.getTitle());
					fbMessage.setCaption(item.getDescription());
					fbMessage.setDescription(item.getDescription());
					fbMessage.setLink(item.getUrl() == null
							|| item.getUrl().length() == 0 ? mShareUrl : item
							.getUrl());
					shareFB(fbMessage);
					break;
				case 3:
					// Twitter first shortens the store link in a background task; the tweet is
					// assembled in the callback once the short URL is known.
					new ShortenUrlTask(EventDetailActivity.this, mShareUrl, new ShortenSuccessListener() {
						@Override
						public void onSuccess(String longUrl, final String shareUrl) {
							// Events without their own URL get one link in the tweet; otherwise
							// the event URL is shortened in a second task and both links are
							// appended.
							if (item.getUrl() == null
									|| item.getUrl().length() == 0) {
								ShareKitMessage twittertabStatustabMessage = new ShareKitMessage();
								String message = item.getTitle();
								if (item.getPhoto() != null
										&& item.getPhoto().length() > 0) {
									File file = ImageLoader.getInstance()
											.getDiscCache().get(url);
									// A picture can be attached only if the image is already on
									// disk in the cache; otherwise the tweet falls back to a plain
									// status.
									if (file != null && file.exists()) {
										twittertabStatustabMessage
												.setType(MessageType.NMShareTypeStory);
										twittertabStatustabMessage
												.setPicture(file.getPath());
									} else {
										twittertabStatustabMessage
												.setType(MessageType.NMShareTypeStatus);
									}
								} else {
									twittertabStatustabMessage
											.setType(MessageType.NMShareTypeStatus);
								}
								// Character budget for the text: 140, minus 27 reserved for an
								// attached picture, minus the short URL and its newline. For
								// example, a story with a 20-character short URL leaves 140 - 27 -
								// 21 = 92.
								int MAX_MESSAGE_COUNT = 140;
								if (twittertabStatustabMessage.getType() == MessageType.NMShareTypeStory) {
									MAX_MESSAGE_COUNT -= 27;
								}

								MAX_MESSAGE_COUNT -= (shareUrl.length()+1);
								// Date
								message += "\n" + dateText;
								// Hours
								if (!TextUtils.isEmpty(hourText)) {
									message += "\n" + hourText;
								}
								if (!TextUtils.isEmpty(item.getLocation())) {
									message += "\n" + item.getLocation();
								}
								// Description
								if (!TextUtils.isEmpty(item.getDescription())) {
									message += "\n" + item.getDescription();
								}
								
								// Text that fits is sent whole with the link. Otherwise it is cut
								// to budget - 3 and "..." is added, so text plus ellipsis equals
								// the budget exactly. A budget of 3 or less sends only the link.
								if (message.length() <= MAX_MESSAGE_COUNT
										&& MAX_MESSAGE_COUNT > 0) {
									message += "\n" + shareUrl;
								} else {
									if (MAX_MESSAGE_COUNT > 3) {
										message = message.substring(0, MAX_MESSAGE_COUNT - 3) + "...\n" + shareUrl;
									} else {
										message = shareUrl;
									}
								}
								twittertabStatustabMessage.setMessage(message
										.toString());
								shareTwitter(twittertabStatustabMessage);
							} else {
								new ShortenUrlTask(EventDetailActivity.this, item.getUrl(), new ShortenSuccessListener() {
									@Override
									public void onSuccess(String longUrl, String url2) {
										ShareKitMessage twittertabStatustabMessage = new ShareKitMessage();
										String message = item.getTitle();
										if (item.getPhoto() != null
												&& item.getPhoto().length() > 0) {
											File file = ImageLoader.getInstance()
													.getDiscCache().get(url);
											if (file != null && file.exists()) {
												twittertabStatustabMessage
														.setType(MessageType.NMShareTypeStory);
												twittertabStatustabMessage
														.setPicture(file.getPath());
											} else {
												twittertabStatustabMessage
														.setType(MessageType.NMShareTypeStatus);
											}
										} else {
											twittertabStatustabMessage
													.setType(MessageType.NMShareTypeStatus);
										}
										int MAX_MESSAGE_COUNT = 140;
										if (twittertabStatustabMessage.getType() == MessageType.NMShareTypeStory) {
											MAX_MESSAGE_COUNT -= 27;
										}
										
										// Both links are reserved here, each with its newline. For
										// example, a story with two 20-character links leaves 140
										// - 27 - 21 - 21 = 71.
										MAX_MESSAGE_COUNT -= (url2.length()+1);
										MAX_MESSAGE_COUNT -= (shareUrl.length()+1);
										// Date
										message += "\n" + dateText;
										// Hours
										if (!TextUtils.isEmpty(hourText)) {
											message += "\n" + hourText;
										}
										if (!TextUtils.isEmpty(item.getLocation())) {
											message += "\n" + item.getLocation();
										}
										// Description
										if (!TextUtils.isEmpty(item.getDescription())) {
											message += "\n" + item.getDescription();
										}
										
										// Same cut-and-ellipsis rule as the single-link case, but
										// both links are kept after the text, and a budget of 3 or
										// less sends only the two links.
										if (message.length() <= MAX_MESSAGE_COUNT
												&& MAX_MESSAGE_COUNT > 0) {
											message += "\n" + url2 + "\n" + shareUrl;
										} else {
											if (MAX_MESSAGE_COUNT > 3) {
												message = message.substring(0, MAX_MESSAGE_COUNT - 3) + "...\n" + url2 + "\n" + shareUrl;
											} else {
												message = url2 + "\n" + shareUrl;
											}
										}
										twittertabStatustabMessage.setMessage(message
												.toString());
										shareTwitter(twittertabStatustabMessage);
									}
								}).execute();
								
								
							}	
						}
					}).execute();
					break;
				// SMS: the body holds only the title, date and optional time. The bare smsto: URI
				// carries no number, so the messaging app asks for a recipient. Any failure to
				// start it, such as no app handling the intent, is only logged.
				case 0:
					try {
						StringBuilder smsStringBuilder = new StringBuilder();

						smsStringBuilder.append(item.getTitle());

						smsStringBuilder.append("\n" + dateText);
						if (!TextUtils.isEmpty(hourText)) {
							smsStringBuilder.append("\n" + hourText);
						}
						Uri uri = Uri.parse("smsto:");
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
								uri);
						sendIntent.putExtra("sms_body",
								smsStringBuilder.toString());
						startActivity(sendIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Mail: the body is written as HTML, with a bold title, <br/> between lines and
				// the description's newlines turned into <br/>. It is converted with Html.fromHtml
				// for EXTRA_TEXT and ends with the store link.
				case 1:
					StringBuilder mailStringBuilder = new StringBuilder();
					mailStringBuilder.append("<b>").append(item.getTitle()).append("</b>");
					mailStringBuilder.append("<br/>").append(dateText);
					if (!TextUtils.isEmpty(hourText)) {
						mailStringBuilder.append("<br/>").append(hourText);
					}
					if (!TextUtils.isEmpty(item.getLocation())) {
						mailStringBuilder.append("<br/>").append(item.getLocation());
					}
					if (item.getDescription() != null
							&& item.getDescription().length() > 0) {
						mailStringBuilder.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
					}
					mailStringBuilder.append("<br/>").append(mShareUrl);
					
					Intent i = new Intent(android.content.Intent.ACTION_SENDTO);
					i.setType("text/html");
					Uri uri = Uri.parse("mailto:");
					i.setData(uri);
					i.putExtra(android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(mailStringBuilder.toString()));
					if (item.getPhoto() != null
							&& item.getPhoto().length() > 0) {
						File file = ImageLoader.getInstance().getDiscCache().get(url);
						File file2 = new File(file.getAbsolutePath() + ".png");
						if (file.exists()) {
							file.renameTo(file2);
						}
						if (file2.exists()) {
							Uri uri2 = Uri.parse("file://"
									+ file2);
							i.putExtra(Intent.EXTRA_STREAM, uri2);
						}
					}
					startActivity(Intent.createChooser(i, "Send email..."));
					break;
				// Reached only through the favorites entry at index 4; stores the event under the
				// session's app code.
				default:
					new EventsFavTableAdapter(EventDetailActivity.this).addEvent(item, mSessionManager.getAppCode());
					break;
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
