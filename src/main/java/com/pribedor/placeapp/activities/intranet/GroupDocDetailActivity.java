/*
 * Shows one group document with its comments and lets the user post a comment, optionally with a
 * file. The document comes from the intent or is fetched by "doc_id"; once present, showData fills
 * the views and requests the comments. Web-service replies are told apart by flag: loading
 * comments uses the inline progress bar, while every other call shows a blocking loading dialog.
 * The group id comes from the dashboard's shared GROUP when set, else from the "group_id" extra.
 */
package com.pribedor.placeapp.activities.intranet;

import static com.pribedor.placeapp.activities.intranet.GroupDashboardActivity.GROUP;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.IntranetGroupDocCommentAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.CreateBase64FromFile.CreateBase64FromFileDelegate;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.IntranetIconsHelper.IntranetIcon;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class GroupDocDetailActivity extends BaseActivity implements OnClickListener,
														WebServiceCommunicatorListener {

	private IntranetGroupDocWSControl mWSControl;
	private GroupDocument mDocument;
	private EditText mEdtComment;
	private ListView mListComment;
	private ProgressBar mProgressBar;

	private View mBtnPost;
	private View mBtnAdd;
	/**
	 * Set by the file picker result and cleared after a successful post; whether it exists decides
	 * between an attached and a plain comment.
	 */
	private File mFile;
	private LoadingDialog mLoadingDialog;
	private String mGroupID;
	
	private View mBtnAttachment;

	@Override
	protected int initLayout() {
		return R.layout.activity_intranet_document;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void initComponents() {
		this.mWSControl = new IntranetGroupDocWSControl(this, this);
		mDocument = (GroupDocument) getIntent().getSerializableExtra("document");
		// GROUP is non-null only while the group dashboard is alive, so screens opened from
		// elsewhere must pass "group_id".
		this.mGroupID = GROUP == null ? getIntent().getStringExtra("group_id") : GROUP.getId();
		// From the home screen the title is the configured intranet tab name, with the translated
		// menu label as default.
		if (getIntent().getBooleanExtra("isHome", false)) {
			setNavTitle(
					mTAConfigs.getConfig("TabIntranet",
							mTATranslations.getTranslation("menu_intranet", "menu_intranet").getValue()));
		} else {
			setNavTitle(getIntent().getStringExtra("title"));
		}
		mEdtComment = (EditText) findViewById(R.id.edt_comment);
		this.mBtnPost = findViewById(R.id.btn_post);
		this.mBtnAdd = findViewById(R.id.btn_add);
		((ImageView)mBtnAdd).setImageResource(
				IntranetIconsHelper.getInstance(IntranetDashboardFragment.CONFIGS.get("IntraIcon")).
					getIcon(IntranetIcon.INTRANET_IC_ATTACHMENT));
		this.mBtnAttachment = findViewById(R.id.layout_attachment);

		this.mLoadingDialog = new LoadingDialog(GroupDocDetailActivity.this);
		this.mLoadingDialog.setCancelable(false);

		final String LOGO = mTAConfigs.getConfig("PlaceBackLogo");
		this.showNavBtnLeft(LOGO, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupDocDetailActivity.this.onBackPressed();
			}
		});
		mEdtComment.setHint(mTATranslations.getTranslation("comment", "Comment").getValue());
		mListComment = (ListView) findViewById(R.id.list);
		mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);
		// With neither a document nor "doc_id", no request is made and the views stay empty.
		if (this.mDocument != null) {
			this.showData();
		} else if (getIntent().hasExtra("doc_id")) {
			this.mWSControl.getDocumentDetail(mSessionManager.getAppCode(), getIntent().getStringExtra("doc_id"));
		}
		
		((ImageView) findViewById(R.id.ic_attachment)).setImageResource(R.drawable.ic_attachment);
	}

	@SuppressLint("SimpleDateFormat")
	private void showData() {
		((TextView) findViewById(R.id.tv_name)).setText(mDocument.getName());
		((TextView) findViewById(R.id.tv_description)).setText(mDocument.getDescription());
		if (mDocument.getCreatorName() == null) {
			((TextView) findViewById(R.id.tv_creator)).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tv_creator)).setText(mTATranslations.getTranslation("post_by", "Post by").getValue() + " " + mDocument.getCreatorName());
		}
		((TextView) findViewById(R.id.tv_date)).setText(new SimpleDateFormat(
				"dd/MM/yyyy").format(new Date(mDocument.getCreatedDate())));
		// Runs each time showData runs, so a document fetched by id also gets its comments loaded.
		mWSControl.getComment(mSessionManager.getAppCode(), mGroupID, mDocument.getId());

		// hide the attachment area for list-contact and friend groups
		if ((mDocument.getGroupID() == null && GROUP == null) 
				|| (GROUP != null && (GROUP.getAccessType().equals("LC")
					|| GROUP.getAccessType().equals("FR")))
				|| "LC".equals(getIntent().getStringExtra("profile_type"))
				|| "FR".equals(getIntent().getStringExtra("profile_type"))) {
			// Also hidden when neither the document nor the shared GROUP has a group.
			findViewById(R.id.layout_attachments).setVisibility(View.GONE);
		}
		
		// With no file name there is nothing to open, so the attachment row goes.
		if (TextUtils.isEmpty(mDocument.getFileName())) {
			mBtnAttachment.setVisibility(View.GONE);
		}

	}

	@Override
	protected void addListener() {
		this.mBtnPost.setOnClickListener(this);
		this.mBtnAdd.setOnClickListener(this);
		
		this.mBtnAttachment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			// Request code 1000 is the one onActivityResult checks.
			startActivityForResult(Intent.createChooser(intent, "Choose your file"), 1000);
			break;
		case R.id.layout_attachment:
			// A tap before the document has loaded does nothing.
			if (mDocument == null) {
				break;
			}
			Intent intentDownload = new Intent(Intent.ACTION_VIEW);
			intentDownload.setData(Uri.parse(mDocument.getFileUrl()));
			startActivity(Intent.createChooser(intentDownload, "Choose application"));
			break;
		case R.id.btn_post:
			// Blank or whitespace-only text is ignored, and the document must be loaded because
			// the post needs its id.
			if (mDocument != null && mEdtComment.getText().toString().trim().length() > 0) {
				this.postComment();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// Only the comment fetch uses the inline progress bar and hides the list; the detail fetch
		// and posting show the dialog.
		if (flag == WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT) {
			mProgressBar.setVisibility(View.VISIBLE);
			mListComment.setVisibility(View.GONE);
		} else {
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		if (flag == WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT) {
			mProgressBar.setVisibility(View.GONE);
			// On a comment-load error the list stays hidden and no message is shown.
			mListComment.setVisibility(View.GONE);
		} else {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		try {
			if (flag == WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT) {
				mProgressBar.setVisibility(View.GONE);
				List<GroupDocumentComment> comments = IntranetGroupDocWSControl.getComment(response);
				// Show List Comment
				Collections.reverse(comments);
				mListComment.setVisibility(View.VISIBLE);
				mListComment.setAdapter(new IntranetGroupDocCommentAdapter(this, comments));
			} else if (flag == WebServiceFlag.INTRANET_GROUP_POST_DOC_COMMENT) {
				mLoadingDialog.dismiss();
				mEdtComment.setText("");
				mFile = null;
				// After posting, the input and attachment are reset and comments reloaded so the
				// new one appears.
				new IntranetGroupDocWSControl(this, this).getComment(
						mSessionManager.getAppCode(),
						mGroupID, mDocument.getId());
			}

			else {
				// Any other flag is handled as the document detail reply; only the first document
				// is used, and an empty list leaves the screen as it was.
				mLoadingDialog.dismiss();
				// Get Document
				List<GroupDocument> documents = IntranetGroupDocWSControl.getDocument(response);
				if (documents.size() > 0) {
					mDocument = documents.get(0);
					// Show Data
					this.showData();
				}
			}
		} catch (Exception error) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1000) {
			// The URI path is tried as a file path first; if no such file exists the gallery
			// lookup is tried, then the raw path again.
			mFile = new File(data.getData().getPath());
			if (!mFile.exists()) {
				String path = Utils.getPathFromGallery(this, data.getData()) == null ? data.getData().getPath() : Utils.getPathFromGallery(this,
						data.getData());
				mFile = new File(path);
			}
		}
	}

	private void postComment() {
		// A file is attached only if it still exists; otherwise the comment is posted with an
		// empty file name and empty data.
		if (mFile != null && mFile.exists()) {
			// Encoding runs through CreateBase64FromFile, and the post is sent only from its
			// onSuccess callback.
			new CreateBase64FromFile(this, new CreateBase64FromFileDelegate() {

				@Override
				public void onSuccess(String base64) {
					
					String fileName = mFile.getName();
					// A timestamp goes before the extension, e.g. "report.pdf" becomes
					// "report_1700000000000.pdf"; names without a dot are sent unchanged.
					int pos = fileName.lastIndexOf(".");
					if (pos >= 0 && pos < fileName.length()) {
						fileName = fileName.substring(0, pos) + "_" + new Date().getTime() + fileName.substring(pos);
					}
					
					new IntranetGroupDocWSControl(GroupDocDetailActivity.this, GroupDocDetailActivity.this)
							.postComment(mSessionManager.getAppCode(), mGroupID, mDocument.getId(),
									mSessionManager.getLanguage(), String.valueOf(mSessionManager.getIntranetMemberID()), mEdtComment.getText()
									.toString(), fileName, base64);
				}

				@Override
				public void onError(String error) {
					// If encoding fails the error is shown as a toast and nothing is posted.
					Toast.makeText(GroupDocDetailActivity.this, error, Toast.LENGTH_LONG).show();
				}
			}).execute(mFile);
		} else {
			new IntranetGroupDocWSControl(GroupDocDetailActivity.this, GroupDocDetailActivity.this)
					.postComment(mSessionManager.getAppCode(), mGroupID, mDocument.getId(),
							mSessionManager.getLanguage(), String.valueOf(mSessionManager.getIntranetMemberID()), mEdtComment.getText()
							.toString(), "", "");
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the control made in initComponents; posts and comment reloads after a post use
		// their own control instances.
		this.mWSControl.cancel();
		super.onDestroy();
	}
}
