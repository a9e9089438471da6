/*
 * Shows a list of MyContact entries, each with a title, name and address and optional call and map
 * buttons. It uses a ViewHolder stored as the row's tag. The call button opens the dialer with the
 * contact's number. The map button opens a dialog that offers either the in-app map screen or an
 * external navigation intent for the address. The text color comes from the color_text config, and
 * the isShowMap flag passed at construction can turn map buttons off for the whole list.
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

public class NearMeAdapter extends ArrayAdapter<MyContact> {
    private int mTextColor;
    /**
     * When false, every row hides its map button whatever the address.
     */
    private boolean isShowMap = true;

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        TextView tvTitle;
        TextView tvName;
        TextView tvAddress;
        View btnEmail, btnMaps, btnCall, btnWebsite, btnFacebook, btnTwitter;
    }

    public NearMeAdapter(Context context, List<MyContact> items, boolean isShowMap) {
        super(context, R.layout.item_my_contact, items);
        this.isShowMap = isShowMap;
        // color_text is stored without '#'. For example, "336699" becomes #336699. When the config
        // is absent, the color_blue resource is used.
        String strValue = ConfigsDataHelper.getInstance(context).getConfig(
                "color_text");
        if (strValue != null) {
            mTextColor = Color.parseColor("#" + strValue);
        } else {
            mTextColor = context.getResources().getColor(R.color.color_blue);
        }

        // Called once per adapter construction with the adapter's context. Its result is not kept
        // here.
        Utils.getCurrentLocation(getContext());
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Text colors are applied only at inflation because they are the same for every row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_my_contact, parent,
                    false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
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

        // The call button is hidden for a null or empty number. When shown, its listener is
        // attached again on every bind because the view may be recycled from another position.
        if(item.getTel()==null || item.getTel().length()<=0){
            holder.btnCall.setVisibility(View.GONE);
        }else{
            holder.btnCall.setVisibility(View.VISIBLE);
            holder.btnCall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is looked up at click time from the captured position. ACTION_DIAL
                    // opens the dialer with the number filled in and does not place the call. Any
                    // exception from startActivity, such as no dialer app, is ignored.
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + getItem(position).getTel()));
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }

        // Email button is always hidden
        holder.btnEmail.setVisibility(View.GONE);

        // The map button appears only when the adapter allows maps and the address is non-empty.
        if (isShowMap) {
            if(item.getAddress()==null || item.getAddress().length()<=0){
                holder.btnMaps.setVisibility(View.GONE);
            }else {
                holder.btnMaps.setVisibility(View.VISIBLE);
                holder.btnMaps.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showMap(position);

                    }
                });
            }

        } else
            holder.btnMaps.setVisibility(View.GONE);

        // The website, Facebook and Twitter buttons are hidden on every row, bound or recycled.
        holder.btnWebsite.setVisibility(View.GONE);
        holder.btnFacebook.setVisibility(View.GONE);
        holder.btnTwitter.setVisibility(View.GONE);

        return convertView;
    }


    /**
     * Offers two ways to reach the contact's address. The button labels come from the road_1 and
     * road_2 translation keys, with the built-in French text as fallback.
     */
    private void showMap(final int position) {
        final TranslationsDataHelper taTranslation = TranslationsDataHelper
                .getInstance(getContext());
        new AlertDialog.Builder(getContext())
                .setMessage("Choisissez")
                .setPositiveButton(
                        taTranslation.getTranslation("road_1", "Afficher la carte").getValue(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                MyContact contact = getItem(position);
                                // The map screen receives the address and title through the
                                // "address" and "title" extras.
                                Intent i = new Intent(getContext(), MapDirectionFragmentActivity.class);
                                i.putExtra("address", contact.getAddress());
                                i.putExtra("title", contact.getTitle());

                                getContext().startActivity(i);
                            }
                        })
                .setNegativeButton(
                        taTranslation.getTranslation("road_2", "Navigateur GPS").getValue(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try{
                                    // The raw address is appended to a navigation URI. If no app
                                    // handles it, startActivity throws, and the user sees a toast
                                    // instead of a crash.
                                    Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse("google.navigation:q="+getItem(position).getAddress()));
                                    getContext().startActivity(i);

                                }
                                catch (Exception ex){
                                    MessageManager.showToast(getContext(), "Can't open navigation app!");
                                }
                            }
                        }).show();
    }

    private void openBrowser(String title, String urlOpen) {
        // The browser screen reads the page from the "_url" extra and its heading from "_title".
        Intent i = new Intent(getContext(), BrowserActivity.class);
        i.putExtra("_url", urlOpen);
        i.putExtra("_title", title);

        getContext().startActivity(i);
    }

}
