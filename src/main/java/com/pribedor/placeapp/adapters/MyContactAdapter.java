/*
 * Lists contacts as rows showing title, name and address plus action buttons, each shown only when
 * its field is non-empty and hidden otherwise. Call opens the dialer, email opens a chooser of
 * mailto handlers, map opens a dialog offering the in-app map screen or a navigation app, and
 * website, Facebook and Twitter open BrowserActivity with the contact's title and link. The
 * constructor resolves the text color once, requests the current location and clears the image
 * loader's memory cache before any row is built. Click listeners look the contact up again with
 * getItem(position) when clicked rather than keeping the bound item.
 */
package com.pribedor.placeapp.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollatra.cemacsf.R;

import java.util.List;

public class MyContactAdapter extends ArrayAdapter<MyContact> {
	/**
	 * When false, the map button is hidden on every row regardless of address.
	 */
	private boolean isShowMap = true;

	// Specific for text color
	private int mTextColor;

	public class ViewHolder {
		TextView tvTitle;
		TextView tvName;
		TextView tvAddress;

		View btnCall;
		View btnEmail;
		View btnMaps;
		View btnWebsite;
		View btnFacebook;
		View btnTwitter;
	}

	public MyContactAdapter(Context context, List<MyContact> items,
			boolean isShowMap) {
		super(context, R.layout.item_my_contact, items);
		this.isShowMap = isShowMap;

		// Initial config values
		String value = ConfigsDataHelper.getInstance(context).getConfig(
				"color_text");
		// Config value is hex digits without "#"; absent config falls back to the color_blue
		// resource.
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		// Request to get current location
		Utils.getCurrentLocation(getContext());
		// Clear cached image
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Lookups and text color happen only on first inflation; a recycled row reuses its tagged
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_my_contact, parent, false);

			holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_address);

			holder.btnCall = convertView.findViewById(R.id.btn_call);
			holder.btnEmail = convertView.findViewById(R.id.btn_email);
			holder.btnMaps = convertView.findViewById(R.id.btn_map);
			holder.btnWebsite = convertView.findViewById(R.id.btn_website);
			holder.btnFacebook = convertView.findViewById(R.id.btn_facebook);
			holder.btnTwitter = convertView.findViewById(R.id.btn_twitter);

			holder.tvTitle.setTextColor(mTextColor);
			holder.tvName.setTextColor(mTextColor);
			holder.tvAddress.setTextColor(mTextColor);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyContact item = getItem(position);

		holder.tvTitle.setText(item.getTitle());
		holder.tvName.setText(item.getName());
		holder.tvAddress.setText(item.getAddress());

		// Button Call:
		if (item.getTel() != null && item.getTel().length() > 0) {
			holder.btnCall.setVisibility(View.VISIBLE);
			holder.btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only pre-fills the dialer, and a failure to start it is
					// swallowed so the click just does nothing.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + getItem(position).getTel()));
					try {
						getContext().startActivity(intent);
					} catch (Exception e) {
					}
				}
			});
		} else {
			holder.btnCall.setVisibility(View.GONE);
		}

		if (item.getEmail() != null && item.getEmail().length() > 0) {
			holder.btnEmail.setVisibility(View.VISIBLE);
			//Set click, send email
			holder.btnEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// SENDTO with a mailto URI limits handlers to email apps, and the chooser is
					// titled "Send email".
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
							.parse("mailto:" + getItem(position).getEmail()));
					try {
						getContext().startActivity(Intent.createChooser(intent, "Send email"));
					} catch (Exception e) {
					}
				}
			});
		} else { //Make button invisible
			holder.btnEmail.setVisibility(View.GONE);
		}

		// Button Map:
		if (isShowMap) {
			if (item.getAddress() != null && item.getAddress().length() > 0) {
				holder.btnMaps.setVisibility(View.VISIBLE);
				holder.btnMaps.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMap(position);
					}
				});
			} else {
				holder.btnMaps.setVisibility(View.GONE);
			}
		} else {
			holder.btnMaps.setVisibility(View.GONE);
		}

		// Button website:
		if (item.getWebsite() != null && item.getWebsite().length() > 0) {
			holder.btnWebsite.setVisibility(View.VISIBLE);
			holder.btnWebsite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This local item shadows the bound one but reads the same position.
					MyContact item = getItem(position);
					openBrowser(item.getTitle(), item.getWebsite());
				}
			});
		} else {
			holder.btnWebsite.setVisibility(View.GONE);
		}

		// Button Facebook:
		if (item.getFacebook() != null && item.getFacebook().length() > 0) {
			holder.btnFacebook.setVisibility(View.VISIBLE);
			holder.btnFacebook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyContact item = getItem(position);
					openBrowser(item.getTitle(), item.getFacebook());
				}
			});
		} else {
			holder.btnFacebook.setVisibility(View.GONE);
		}

		// Button Twitter:
		if (item.getTwitter() != null && item.getTwitter().length() > 0) {
			holder.btnTwitter.setVisibility(View.VISIBLE);
			holder.btnTwitter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyContact item = getItem(position);
					openBrowser(item.getTitle(), item.getTwitter());
				}
			});
		} else {
			holder.btnTwitter.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Dialog labels come from the "road_1" and "road_2" translations with French defaults. The
	 * positive choice opens MapDirectionFragmentActivity with "address" and "title" extras, and
	 * the negative one hands the address to a navigation app.
	 */
	private void showMap(final int position) {
		TranslationsDataHelper taTranslation = TranslationsDataHelper
				.getInstance(getContext());

		new AlertDialog.Builder(getContext())
				.setMessage("Choisissez")
				.setPositiveButton(
						taTranslation.getTranslation("road_1",
								"Afficher la carte").getValue(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyContact contact = getItem(position);

								Intent i = new Intent(getContext(),
										MapDirectionFragmentActivity.class);
								i.putExtra("address", contact.getAddress());
								i.putExtra("title", contact.getTitle());
								getContext().startActivity(i);
							}
						})
				.setNegativeButton(
						taTranslation.getTranslation("road_2",
								"Navigateur GPS").getValue(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// A google.navigation URI asks a navigation app to route to
									// the address; if no app handles it, startActivity throws and
									// a toast is shown instead.
									Intent i = new Intent(
											android.content.Intent.ACTION_VIEW,
											Uri.parse("google.navigation:q="
													+ getItem(position)
															.getAddress()));
									getContext().startActivity(i);
								} catch (Exception e) {
									MessageManager.showToast(getContext(),
											"Can't open navigation app!");
								}
							}
						}).show();
	}

	/**
	 * BrowserActivity receives the link under "_url" and the page title under "_title".
	 */
	private void openBrowser(String title, String url) {
		Intent intent = new Intent(getContext(), BrowserActivity.class);
		intent.putExtra("_url", url);
		intent.putExtra("_title", title);
		getContext().startActivity(intent);
	}
}
