/*
 * Shows one group document passed in the launching Intent, lists its comments and lets the user
 * post a new comment, optionally with a file attached. initComponents fills the header from the
 * document and starts the comment fetch. The web-service callbacks use an inline progress bar for
 * that fetch and a blocking dialog for any other request, which is a post. The file picked through
 * the system chooser stays in mFile until a post completes; postComment Base64-encodes it first,
 * and each completed post clears the input and fetches the comments again.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.adapters.IntranetGroupDocCommentAdapter;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetGroupDocWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.intranet.IntranetDashboardFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GroupDocument;
import com.pribedor.placeapp.objects.GroupDocumentComment;
import com.pribedor.placeapp.utils.CreateBase64FromFile;
import com.pribedor.placeapp.utils.IntranetIconsHelper;
import com.pribedor.placeapp.utils.TranslationsDataHelper;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class DocumentDetailActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener {
    private GroupDocument mDocument;
    private View mBtnAdd, mBtnAttachment;
    private View mBtnPost;
    private EditText mEdtComment;
    private ListView mListComment;
    private LoadingDialog mLoadingDialog;
    private ProgressBar mProgressBar;
    
    private TranslationsDataHelper mTATranslations;
    private SessionManager mSessionManager;
    
    /**
     * Attachment chosen in onActivityResult; null when none, and reset to null once a post
     * completes so the next comment is sent without it.
     */
    private File mFile;
    /**
     * Control for the first comment fetch; onDestroy cancels it.
     */
    private IntranetGroupDocWSControl mWSControl;
    
    @Override
    protected int initLayout() {
        return R.layout.activity_intranet_document;
    }

    @SuppressLint("SimpleDateFormat")
	@Override
    protected void initComponents() {
        mSessionManager = new SessionManager(this);
        mTATranslations = TranslationsDataHelper.getInstance(this);

        mWSControl = new IntranetGroupDocWSControl(this, this);
        ImageView icon = (ImageView) findViewById(R.id.ic_attachment);
        icon.setImageResource(IntranetIconsHelper.getInstance(IntranetDashboardFragment.CONFIGS.get("IntraIcon")).getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_IC_ATTACHMENT));
        
        // Precondition: the launching Intent must carry a serialized GroupDocument under
        // "document", since the header code below reads it directly.
        mDocument = (GroupDocument) getIntent().getSerializableExtra("document");
        boolean isHome = getIntent().getBooleanExtra("isHome", false);
        // From the home screen the title is the configured intranet tab label, falling back to the
        // "menu_intranet" translation; otherwise it is the caller's "title" extra.
        if(isHome) {
            setNavTitle(mTAConfigs.getConfig("TabIntranet", mTATranslations.getTranslation("menu_intranet", "menu_intranet").getValue()));
        } else {
            setNavTitle(getIntent().getStringExtra("title"));
        }

        mEdtComment = (EditText) findViewById(R.id.edt_comment);
        mBtnPost = findViewById(R.id.btn_post);
        mBtnAdd = findViewById(R.id.btn_add);
        ((ImageView)mBtnAdd).setImageResource(IntranetIconsHelper.getInstance(IntranetDashboardFragment.CONFIGS.get("IntraIcon")).getIcon(IntranetIconsHelper.IntranetIcon.INTRANET_IC_ATTACHMENT));
        mBtnAttachment = findViewById(R.id.layout_attachment);
        mLoadingDialog = new LoadingDialog(this);
        // Not cancelable, so the user cannot dismiss it while a post runs; onConnectionError and
        // onConnectionDone dismiss it.
        mLoadingDialog.setCancelable(false);
        
        String logo = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(logo, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mEdtComment.setHint(mTATranslations.getTranslation("comment", "Comment").getValue());
		
        mListComment = (ListView) findViewById(R.id.list);
        mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);
        
        ((TextView) findViewById(R.id.tv_name)).setText(mDocument.getName());
        ((TextView) findViewById(R.id.tv_description)).setText(mDocument.getDescription());
        
        // The creator line is hidden when there is no name; otherwise it is the translated "Post
        // by" label followed by the name.
        if(mDocument.getCreatorName() == null) {
            ((TextView) findViewById(R.id.tv_creator)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tv_creator)).setText(mTATranslations.getTranslation("Post_by", "Post by").getValue() + " " + mDocument.getCreatorName());
        }

        ((TextView) findViewById(R.id.tv_filename)).setText(mDocument.getFileName());
        ((TextView) findViewById(R.id.tv_date)).setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date(mDocument.getCreatedDate())));
        
        // A null or empty group id on the document falls back to the group open in
        // GroupDashboardActivity, e.g. document id "" with GROUP id "42" sends "42"; with no open
        // group the document's own value is sent as is. postComment and onConnectionDone repeat
        // this rule.
        String groupId = TextUtils.isEmpty(mDocument.getGroupID()) && GroupDashboardActivity.GROUP != null ? GroupDashboardActivity.GROUP.getId() : mDocument.getGroupID();
        // The result arrives in onConnectionDone under INTRANET_GROUP_GET_DOC_COMMENT.
        mWSControl.getComment(mSessionManager.getAppCode(), groupId, mDocument.getId());
        
        // Because && binds tighter than ||, this is three alternatives: no group at all, the open
        // group's access type being "LC" or "FR", or the document's profile type being "LC" or
        // "FR"; any one hides the attachment controls.
        if(mDocument.getGroupID() == null && GroupDashboardActivity.GROUP == null || GroupDashboardActivity.GROUP != null && (GroupDashboardActivity.GROUP.getAccessType().equals("LC") || GroupDashboardActivity.GROUP.getAccessType().equals("FR")) || (mDocument.getProfileType() != null && (mDocument.getProfileType().equals("LC") || mDocument.getProfileType().equals("FR")))) {
            findViewById(R.id.layout_attachments).setVisibility(View.GONE);
        }
        
        // Without a file name there is nothing to open, so the row that opens the attachment is
        // hidden.
        if(TextUtils.isEmpty(mDocument.getFileName())) {
            mBtnAttachment.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addListener() {
        mBtnPost.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mBtnAttachment.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Picks a file of any type; request code 1000 is the value onActivityResult checks for.
        case R.id.btn_add:
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "Choose your file"), 1000);
            break;
            
        case R.id.layout_attachment:
            Intent intent1 = new Intent(Intent.ACTION_VIEW);
            // The address is built from the creator's id and the document's file url, and the
            // chooser lets the user pick the app that opens it.
            intent1.setData(Uri.parse("http://files.example/upload/intranet_groupe/member/"+mDocument.getCreatorID()+"/"+mDocument.getFileUrl()));
            startActivity(Intent.createChooser(intent1, "Choose application"));
            break;
            
        case R.id.btn_post:
            // Comments that are empty or only whitespace are ignored with no message, even when a
            // file is attached.
            if(mEdtComment.getText().toString().trim().length() > 0) {
                postComment();
            }
            break;
        }
    }

    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        // The comment fetch swaps the list for an inline progress bar; every other flag is a post
        // and uses the modal dialog.
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT) {
            mProgressBar.setVisibility(View.VISIBLE);
            mListComment.setVisibility(View.GONE);
        } else {
            mLoadingDialog.show();
        }
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
        // After a failed fetch the list stays hidden, so no comments are shown.
        if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT) {
            mProgressBar.setVisibility(View.GONE);
            mListComment.setVisibility(View.GONE);
        } else {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
        try {
            if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_GROUP_GET_DOC_COMMENT) {
                mProgressBar.setVisibility(View.GONE);
                // The parsed list is reversed, so the adapter shows comments in the opposite order
                // to the response.
                List<GroupDocumentComment> comments = IntranetGroupDocWSControl.getComment(response);
                Collections.reverse(comments);
                mListComment.setVisibility(View.VISIBLE);
                mListComment.setAdapter(new IntranetGroupDocCommentAdapter(this, comments));
            } else {
                // Any other flag means a post finished: the input and attachment are cleared, then
                // the comments are fetched again with a new control so the new comment appears.
                mLoadingDialog.dismiss();
                mEdtComment.setText("");
                mFile = null;
                new IntranetGroupDocWSControl(this, this).getComment(mSessionManager.getAppCode(), TextUtils.isEmpty(mDocument.getGroupID()) && GroupDashboardActivity.GROUP != null ? GroupDashboardActivity.GROUP.getId() : mDocument.getGroupID(), mDocument.getId());
            }
        } catch (Exception e) {
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the chooser's result is handled; a cancelled pick leaves mFile as it was.
        if(resultCode == RESULT_OK && requestCode == 1000) {
            // The URI path is tried first as a file path; when no file exists there,
            // Utils.getPathFromGallery resolves it, and the raw path is used again if that returns
            // null.
            mFile = new File(data.getData().getPath());
            if(!mFile.exists()) {
                String path = Utils.getPathFromGallery(this, data.getData()) == null ? data.getData().getPath() : Utils.getPathFromGallery(this, data.getData());
                mFile = new File(path);
            }
        }
    }
    
    private void postComment() {
        // With an existing attachment, the file is encoded in the background and the post is sent
        // from onSuccess; otherwise the comment goes at once with an empty file name and data.
        if(mFile != null && mFile.exists()) {
            new CreateBase64FromFile(this, new CreateBase64FromFile.CreateBase64FromFileDelegate() {
                
                @Override
                public void onSuccess(String data) {
                    String fileName = mFile.getName();
                    // Inserts the current time in milliseconds before the extension, e.g.
                    // "report.pdf" at time 123 becomes "report_123.pdf"; a name with no dot is
                    // sent unchanged.
                    int lastDot = fileName.lastIndexOf('.');
                    if(lastDot >= 0 && lastDot < fileName.length()) {
                        fileName = fileName.substring(0, lastDot) + "_" + new Date().getTime() + fileName.substring(lastDot);
                    }
                    String groupId = TextUtils.isEmpty(mDocument.getGroupID()) && GroupDashboardActivity.GROUP != null ? GroupDashboardActivity.GROUP.getId() : mDocument.getGroupID();
                    // The comment text is read when encoding finishes, not when Post was tapped.
                    new IntranetGroupDocWSControl(DocumentDetailActivity.this, DocumentDetailActivity.this).postComment(mSessionManager.getAppCode(), groupId, mDocument.getId(), mSessionManager.getLanguage(), String.valueOf(mSessionManager.getIntranetMemberID()), mEdtComment.getText().toString(), fileName, data);
                }
                
                @Override
                public void onError(String error) {
                    // On an encoding error only a toast is shown; mFile is kept, so tapping Post
                    // again retries with the same file.
                    Toast.makeText(DocumentDetailActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }).execute(mFile);
        } else {
            String groupId = TextUtils.isEmpty(mDocument.getGroupID()) && GroupDashboardActivity.GROUP != null ? GroupDashboardActivity.GROUP.getId() : mDocument.getGroupID();
            new IntranetGroupDocWSControl(this, this).postComment(mSessionManager.getAppCode(), groupId, mDocument.getId(), mSessionManager.getLanguage(), String.valueOf(mSessionManager.getIntranetMemberID()), mEdtComment.getText().toString(), "", "");
        }
    }
    
    @Override
    protected void onDestroy() {
        // Cancels the pending first fetch before the activity is torn down.
        mWSControl.cancel();
        super.onDestroy();
    }
}
