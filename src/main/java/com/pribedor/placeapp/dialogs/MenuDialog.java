/*
 * Shows a pop-up menu of the given items together with a search field and a settings button, and
 * reports whichever the user picks to a Delegate. The constructor only stores its arguments, while
 * onCreate sets up the views, the list adapter and the listeners. Each of the three actions calls
 * the delegate and then dismisses the dialog, but does nothing at all when no delegate was given.
 * A background image is loaded from a configured URL when one is set.
 */
package com.pribedor.placeapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.adapters.NavigationPopUpMenuAdapter;
import com.pribedor.placeapp.objects.MenuItem;
import com.pribedor.placeapp.utils.ConfigsDataHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.sollatra.cemacsf.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuDialog extends Dialog {
	/**
	 * Callbacks for the three user actions. Each one runs before the dialog dismisses itself.
	 */
	public interface Delegate {
		void onMenuSelected(MenuItem menuItem);

		void onSearch(String query);

		void onSettingsSelected();
	}

	Activity mActivity;
	List<MenuItem> mItems;
	NavigationPopUpMenuAdapter mAdapter;
	ImageView mImgBackground;
	ListView mListView;
	EditText mEdtSearch;
	Delegate mDelegate;
	MenuItem mSelectedItem;

	public MenuDialog(Activity activity, List<MenuItem> items,
			Delegate delegate, MenuItem selectedItem, int themeResId) {
		super(activity, themeResId);

		mActivity = activity;
		mItems = items;
		mDelegate = delegate;
		mSelectedItem = selectedItem;
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_menu_poup);
		// Sizes the window to wrap its content in both directions.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mImgBackground = (ImageView) findViewById(R.id.img_background);

		mListView = (ListView) findViewById(R.id.lstv_menu);
		mEdtSearch = (EditText) findViewById(R.id.edt_search);
		mEdtSearch.setTextColor(Color.BLACK);

		mAdapter = new NavigationPopUpMenuAdapter(mActivity, mItems);
		// mSelectedItem is only handed to the adapter; the dialog itself never reads it again.
		mAdapter.setSelectedItem(mSelectedItem);
		mListView.setAdapter(mAdapter);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mDelegate != null) {
							// position indexes mItems directly, the same list the adapter was
							// built from.
							mDelegate.onMenuSelected(mItems.get(position));
							dismiss();
						}
					}
				});

		String backGroundUrl = ConfigsDataHelper.getInstance(mActivity)
				.getConfig("PlaceAppTabBackGround");
		// A null or empty config value leaves the image view as the layout defines it.
		if (!TextUtils.isEmpty(backGroundUrl)) {
			Picasso.with(mActivity).load(backGroundUrl).into(mImgBackground);
		}

		mEdtSearch.setHint(TranslationsDataHelper.getInstance(mActivity)
				.getTranslation("search", "Search")
				.getValue());
		mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent event) {
				String searchText  = mEdtSearch.getText().toString().trim();
				// The query is trimmed first, so "  pizza " becomes "pizza". IME_NULL, the action
				// id sent for an Enter key press, searches even with an empty query. The
				// keyboard's search action searches only when the text is not blank. Returning
				// true consumes the event, while any other action is left to default handling.
				if (actionId == EditorInfo.IME_NULL || (actionId == EditorInfo.IME_ACTION_SEARCH && searchText.length() > 0)) {
					if (mDelegate != null) {
						mDelegate.onSearch(searchText);
						dismiss();
					}
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDelegate != null) {
					mDelegate.onSettingsSelected();
					dismiss();
				}
			}
		});
	}

	@Override
	public final void show() {
		super.show();
	}
}
