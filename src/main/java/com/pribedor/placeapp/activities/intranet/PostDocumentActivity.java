/*
 * Form for uploading a document to the current group, made up of a title, a description, a picked
 * file and a category from the list passed in the intent. onClick checks that every part is
 * present, postMessage Base64-encodes the file through CreateBase64FromFile, and the encoded file
 * is then sent with IntranetGroupDocWSControl. The loading dialog shows whenever a call opens and
 * closes on error or completion. A finished INTRANET_GROUP_ADD_DOC call returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocumentCategory;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class PostDocumentActivity extends BaseActivity implements
		OnClickListener, WebServiceCommunicatorListener {

	private EditText mEdtTitle, mEdtDescription;
	private Button mBtnPost, mBtnAdd;
	private Spinner mSpnCategories;

	/**
	 * Set only by onActivityResult after the user picks a file; it stays null until then, which
	 * blocks posting.
	 */
	private File mFile;

	private LoadingDialog mLoadingDialog;
	
	/**
	 * Comes from the "categories" extra; a spinner position indexes straight into this list when
	 * the document is posted.
	 */
	private List<GroupDocumentCategory> mCategories;

	@Override
	protected int initLayout() {
		return R.layout.activity_intranet_group_post_document;
	}

	@Override
	protected void initComponents() {
		setNavTitle(getIntent().getStringExtra("title"));

		mEdtTitle = (EditText) findViewById(R.id.edt_title);
		mEdtDescription = (EditText) findViewById(R.id.edt_description);
		mBtnPost = (Button) findViewById(R.id.btn_post);
		mBtnAdd = (Button) findViewById(R.id.btn_add);
		mSpnCategories = (Spinner) findViewById(R.id.spn_categories);

		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mEdtTitle.setHint(mTATranslations.getTranslation("titre", "Title")
				.getValue());
		mEdtDescription.setHint(mTATranslations.getTranslation("description",
				"Description").getValue());
		mBtnAdd.setText(mTATranslations.getTranslation("add_file", "Add file")
				.getValue());
		mBtnPost.setText(mTATranslations.getTranslation("post",
				"Post").getValue());

		// Both colors must be configured before the buttons are restyled; the version check is
		// needed because setBackground exists only from JELLY_BEAN onwards.
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);

		if (colorNormal != null && colorPressed != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnAdd.setBackground(new IStateListDrawable(colorNormal,
						colorPressed));
				mBtnPost.setBackground(new IStateListDrawable(colorNormal,
						colorPressed));
			} else {
				mBtnAdd.setBackgroundDrawable(new IStateListDrawable(colorNormal,
						colorPressed));
				mBtnPost.setBackgroundDrawable(new IStateListDrawable(colorNormal,
						colorPressed));
			}
		}

		String value = mTAConfigs.getConfig("color_nav_text", null);
		if (value != null) {
			// The config holds hex digits without '#', so "FFFFFF" becomes "#FFFFFF"; parseColor
			// throws IllegalArgumentException on a malformed value.
			int color = Color.parseColor("#" + value);
			mBtnAdd.setTextColor(color);
			mBtnPost.setTextColor(color);
		}
		
		mCategories = (List<GroupDocumentCategory>) getIntent().getSerializableExtra("categories");
		
		setAdapter();
	}

	@Override
	protected void addListener() {
		mBtnPost.setOnClickListener(this);
		mBtnAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Browse a file to attach
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			// Request code 1000 is matched in onActivityResult.
			startActivityForResult(intent, 1000);
			break;
		case R.id.btn_post:
			// Title, description, an existing file and a selected category are all required.
			// Otherwise the tap does nothing.
			if (mEdtTitle.getText().toString().length() > 0
					&& mEdtDescription.getText().toString().length() > 0
					&& mFile != null && mFile.exists()
					&& mSpnCategories.getSelectedItemPosition() != Spinner.INVALID_POSITION) {
				postMessage();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceFlag flag) {
		mLoadingDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceFlag flag, String error) {
		mLoadingDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceFlag flag, String response) {
		// The dialog is dismissed for every flag, but only a finished add-document call closes the
		// screen.
		mLoadingDialog.dismiss();

		if (flag == WebServiceFlag.INTRANET_GROUP_ADD_DOC) {
			// Reports success to the calling activity with an empty result intent.
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}
	
	private void setAdapter() {
		if (mSpnCategories != null) {
			// getView shows the category title in the intranet text color; dropdown rows use
			// spinner_dropdown_item and are not affected by this override.
			ArrayAdapter<GroupDocumentCategory> adapter = new ArrayAdapter<GroupDocumentCategory>(this, R.layout.spinner_item, mCategories) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView tv = (TextView) super.getView(position, convertView,
							parent);

					tv.setTextColor(Utils.getIntranetTextColor(PostDocumentActivity.this));

					GroupDocumentCategory item = getItem(position);
					tv.setText(item.getTitle());

					return tv;
				}
			};
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			mSpnCategories.setAdapter(adapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1000) {
			// Tries the raw URI path first; if no file exists there, it resolves the path through
			// Utils and falls back to the raw path again.
			mFile = new File(data.getData().getPath());
			if (!mFile.exists()) {
				String s = Utils.getPathFromGallery(this,
						data.getData()) == null ? data.getData()
						.getPath() : Utils.getPathFromGallery(this,
						data.getData());
				mFile = new File(s);
			}
		}
	}

	private void postMessage() {
		new CreateBase64FromFile(
				this,
				new CreateBase64FromFile.CreateBase64FromFileDelegate() {

					@Override
					public void onSuccess(String result) {
						String fileName = mFile.getName();
						// Adds epoch milliseconds before the extension, so "doc.pdf" becomes
						// "doc_<millis>.pdf"; a name with no dot is kept as is.
						int iDot = fileName.lastIndexOf('.');
						if (iDot >= 0 && iDot < fileName.length()) {
							fileName = fileName.substring(0, iDot) + "_"
									+ new Date().getTime()
									+ fileName.substring(iDot);
						}

						// The group id comes from the static GroupDashboardActivity.GROUP, and the
						// category and text fields are read when encoding finishes rather than
						// when Post was tapped.
						new IntranetGroupDocWSControl(PostDocumentActivity.this, PostDocumentActivity.this).postDocument(mSessionManager.getAppCode(), 
								GroupDashboardActivity.GROUP.getId(), mCategories.get(mSpnCategories.getSelectedItemPosition()).getId(), mSessionManager.getIntranetMemberID(), mEdtTitle.getText().toString().trim(), mEdtDescription.getText().toString().trim(), mSessionManager.getLanguage(), fileName, result);
					}

					@Override
					public void onError(String error) {
						// On an encoding failure nothing is uploaded and the screen stays open
						// showing the error text.
						Toast.makeText(PostDocumentActivity.this,
								error, Toast.LENGTH_LONG)
								.show();
					}
				}).execute(mFile);
	}
}
