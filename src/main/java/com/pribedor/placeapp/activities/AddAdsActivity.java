/*
 * Collects an ad form and posts it through AnnonceoWSControl, with this activity as the listener
 * for every request it sends. City, theme and sub-theme lists are read from local tables. When a
 * table returns nothing, the matching request goes out, and onConnectionDone parses the reply,
 * rewrites that table in received order and fills the spinner. Themes load only after cities are
 * shown. Submitting sends the ad. If a positive id comes back and a photo was picked, the file is
 * Base64-encoded and sent in a second request; otherwise the result page opens directly.
 */
package com.pribedor.placeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.db.AnnonceoCitiesTableAdapter;
import com.pribedor.placeapp.controls.db.AnnonceoSubThemesTableAdapter;
import com.pribedor.placeapp.controls.db.AnnonceoThemesTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.AddAnnonceoResultFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.City;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts an ad: city, theme and sub-theme (cached in their tables, else fetched), the ad's text
 * and contact, and an optional photo sent after the ad; then shows the result page.
 */
public class AddAdsActivity extends BaseActivity implements WebServiceCommunicatorListener {

	/**
	 * Passed as the first argument of every web-service call made by this activity.
	 */
	private static final String CODE = "YOUR_ANNONCEO_APP_ID";
	/**
	 * Request code that onActivityResult matches to recognise the gallery pick.
	 */
	private static final int PICK_PHOTO = 1;

	private AnnonceoWSControl mWSControl;
	private LoadingDialog mDialog;
	private Spinner mSpnCity, mSpnTheme, mSpnSubTheme;
	private EditText mEdtTitle, mEdtDescription, mEdtPrice, mEdtName, mEdtTel, mEdtEmail;
	private CheckBox mChkShowContact;
	/**
	 * Spinner rows index these lists directly: showCities and titles() build adapters in list
	 * order, so row k is element k.
	 */
	private List<City> mCities = new ArrayList<City>();
	/**
	 * Themes and sub-themes share the SubTheme type; mSubThemes always holds the list for the
	 * theme last selected or last received.
	 */
	private List<SubTheme> mThemes = new ArrayList<SubTheme>(), mSubThemes = new ArrayList<SubTheme>();
	/**
	 * Null means the ad is posted without a photo and an empty picture name is sent with it.
	 */
	private File mPicture;
	/**
	 * Id returned by the ad request, kept for the picture upload that runs later from the encoding
	 * callback.
	 */
	private long mAnnonceId;

	@Override
	protected int initLayout() {
		return R.layout.activity_add_ads;
	}

	@Override
	protected void initComponents() {
		setNavTitle(mTATranslations.getTranslation("add_ads", "Add Ads").getValue());
		showNavBtnLeft(mTAConfigs.getConfig("PlaceBackLogo"), R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The activity is both context and listener, so every reply of this control arrives in the
		// onConnection* methods below.
		mWSControl = new AnnonceoWSControl(this, this);
		mSpnCity = (Spinner) findViewById(R.id.spn_city);
		mSpnTheme = (Spinner) findViewById(R.id.spn_theme);
		mSpnSubTheme = (Spinner) findViewById(R.id.spn_sub_theme);
		mEdtTitle = (EditText) findViewById(R.id.edt_title);
		mEdtDescription = (EditText) findViewById(R.id.edt_description);
		mEdtPrice = (EditText) findViewById(R.id.edt_price);
		mEdtName = (EditText) findViewById(R.id.edt_name);
		mEdtTel = (EditText) findViewById(R.id.edt_tel);
		mEdtEmail = (EditText) findViewById(R.id.edt_email);
		mChkShowContact = (CheckBox) findViewById(R.id.chk_show_contact);
		setBtnBackground(findViewById(R.id.btn_photo));
		setBtnBackground(findViewById(R.id.btn_submit));

		// One request at a time: the cities, then the themes.
		mCities = new AnnonceoCitiesTableAdapter(this).getAll();
		// With an empty table the city request goes out, and loadThemes waits for the
		// ANNONCEO_GET_CITY_LIST branch of onConnectionDone.
		if (mCities.isEmpty()) {
			mWSControl.getCityList(CODE, "fr");
		} else {
			showCities();
			loadThemes();
		}
	}

	@Override
	protected void addListener() {
		mSpnTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// When the theme has no cached sub-themes, mSubThemes becomes empty until the
				// reply arrives, so submit's size check refuses the form meanwhile, even if the
				// sub-theme spinner still shows older rows.
				long themeId = mThemes.get(position).getID();
				mSubThemes = new AnnonceoSubThemesTableAdapter(AddAdsActivity.this).getSubThemes(themeId);
				if (mSubThemes.isEmpty())
					mWSControl.getSubThemeListForm(CODE, themeId, mSessionManager.getLanguage("fr"), "fr");
				else
					mSpnSubTheme.setAdapter(titles(mSubThemes));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Uses the same cache-or-fetch rule as cities; called only once cities are shown, from
	 * initComponents or the city reply.
	 */
	private void loadThemes() {
		mThemes = new AnnonceoThemesTableAdapter(this).getThemes();
		if (mThemes.isEmpty())
			mWSControl.getThemeListForm(CODE, mSessionManager.getLanguage("fr"), "fr");
		else
			mSpnTheme.setAdapter(titles(mThemes));
	}

	private void showCities() {
		List<String> titles = new ArrayList<String>();
		for (City city : mCities)
			titles.add(city.getTitle());
		mSpnCity.setAdapter(new ArrayAdapter<String>(this, R.layout.item_spinner, titles));
	}

	/**
	 * Builds spinner rows for themes or sub-themes, keeping list order so positions match list
	 * indexes.
	 */
	private ArrayAdapter<String> titles(List<SubTheme> themes) {
		List<String> titles = new ArrayList<String>();
		for (SubTheme theme : themes)
			titles.add(theme.getTitle());
		return new ArrayAdapter<String>(this, R.layout.item_spinner, titles);
	}

	/**
	 * A position of -1 means an empty spinner. The upper bound also rejects a row left from an
	 * older adapter: with 5 rows shown but an empty mSubThemes, position 2 gives 2 >= 0, so the
	 * toast is shown.
	 */
	private void submit() {
		String title = mEdtTitle.getText().toString().trim();
		int city = mSpnCity.getSelectedItemPosition(), subTheme = mSpnSubTheme.getSelectedItemPosition();
		if (title.length() == 0 || city < 0 || subTheme < 0 || subTheme >= mSubThemes.size()) {
			MessageManager.showToast(this, mTATranslations.getTranslation("alert_ads_form", "Please fill in the title, city and category").getValue());
			return;
		}
		// Only the picture's file name goes with the ad; its content follows in addAnnoncePicture
		// once the ad id is known. Price is sent as trimmed text, not parsed.
		mWSControl.addAnnonce(CODE, mCities.get(city).getID(), mThemes.get(mSpnTheme.getSelectedItemPosition()).getID(),
				mSubThemes.get(subTheme).getID(), title, mEdtDescription.getText().toString().trim(),
				mEdtPrice.getText().toString().trim(), mEdtTel.getText().toString().trim(), mEdtEmail.getText().toString().trim(),
				mSessionManager.getLanguage("fr"), Utils.getDeviceId(this), mPicture == null ? "" : mPicture.getName(),
				mEdtName.getText().toString().trim(), mChkShowContact.isChecked(), "fr");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or an intent without a URI, keeps the previously chosen mPicture.
		if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			// If getPathFromGallery finds no file path, the URI's own path is used instead.
			String path = Utils.getPathFromGallery(this, data.getData());
			mPicture = new File(path == null ? data.getData().getPath() : path);
		}
	}

	/**
	 * Reached after an ad without a photo, after the photo upload succeeds or fails, or when
	 * encoding fails.
	 */
	private void showResult() {
		findViewById(R.id.layout_form).setVisibility(View.GONE);
		setNewPage(new AddAnnonceoResultFragment());
	}

	/**
	 * Nulling the field lets onConnectionOpen and onDestroy call this repeatedly without
	 * dismissing twice.
	 */
	private void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		dismissDialog();
		mDialog = new LoadingDialog(this);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String message) {
		dismissDialog();
		MessageManager.showToast(this, mTATranslations.getTranslation("web_connexion_problem", "Connection problem").getValue());
		// The ad was already posted when a photo upload fails, so the result page still follows;
		// other failures leave the form for another try.
		if (flag == WebServiceFlag.ANNONCEO_ADD_ANNONCEO_PICTURE)
			showResult();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		dismissDialog();
		// Shared counter used as the stored order index by whichever table the branch rewrites: 0,
		// 1, 2… in reply order.
		int i = 0;
		switch (flag) {
			case ANNONCEO_GET_CITY_LIST:
				mCities = AnnonceoWSControl.parseCities(response);
				AnnonceoCitiesTableAdapter cities = new AnnonceoCitiesTableAdapter(this);
				// Clearing first makes the table hold exactly the last received list.
				cities.clear();
				for (City city : mCities)
					cities.add(city, i++);
				showCities();
				loadThemes();
				break;
			case ANNONCEO_GET_THEME_LIST:
				mThemes = AnnonceoWSControl.parseThemesForm(response);
				AnnonceoThemesTableAdapter themes = new AnnonceoThemesTableAdapter(this);
				themes.clear();
				for (SubTheme theme : mThemes)
					themes.addTheme(theme, i++);
				mSpnTheme.setAdapter(titles(mThemes));
				break;
			case ANNONCEO_GET_SUBTHEME_LIST:
				mSubThemes = AnnonceoWSControl.parseSubThemesForm(response);
				// The sub-themes are stored under the theme selected when the reply arrives.
				long themeId = mThemes.get(mSpnTheme.getSelectedItemPosition()).getID();
				AnnonceoSubThemesTableAdapter subThemes = new AnnonceoSubThemesTableAdapter(this);
				// Only this theme's rows are cleared; other themes' cached sub-themes stay.
				subThemes.clear(themeId);
				for (SubTheme subTheme : mSubThemes)
					subThemes.addSubTheme(subTheme, themeId, i++);
				mSpnSubTheme.setAdapter(titles(mSubThemes));
				break;
			case ANNONCEO_ADD_ANNONCEO:
				mAnnonceId = AnnonceoWSControl.getAnnonceoId(response);
				// An id of zero or less counts as failure, and the form stays as filled.
				if (mAnnonceId <= 0) {
					MessageManager.showToast(this, mTATranslations.getTranslation("web_connexion_problem", "Connection problem").getValue());
				} else if (mPicture == null) {
					showResult();
				} else {
					// Encodes the file via execute, then uploads with the stored mAnnonceId; if
					// encoding fails, the ad stays posted without a photo.
					new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {
						@Override
						public void onSuccess(String base64) {
							mWSControl.addAnnoncePicture(CODE, mAnnonceId, mPicture.getName(), base64);
						}

						@Override
						public void onError(String message) {
							MessageManager.showToast(AddAdsActivity.this, message);
							showResult();
						}
					}).execute(mPicture);
				}
				break;
			case ANNONCEO_ADD_ANNONCEO_PICTURE:
				showResult();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pending requests are cancelled and the dialog dismissed before the activity's window
		// goes away.
		if (mWSControl != null)
			mWSControl.cancel();
		dismissDialog();
		super.onDestroy();
	}
}
