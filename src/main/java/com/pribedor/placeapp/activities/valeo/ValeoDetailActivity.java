/*
 * Lets the user pick a shipping status (Sent, Stored or Arrived), a condition (Good or Broken) and
 * a comment for one Valeo product passed in the intent, then save them. Each group of buttons acts
 * like a radio group through setSelected, and the picks are held in selectedAction and
 * selectedState until save. With has_network set, save sends them through
 * ValeoSaveProductWSControl and copies them into mValeo only on a success reply. Without it, they
 * are copied at once, written through ValeoTableAdapter under the session's user id, and
 * ValeoSubmitIntentService is started before the screen closes. The callbacks show and dismiss a
 * non-cancelable loading dialog and report failures by toast.
 */
package com.pribedor.placeapp.activities.valeo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.db.ValeoTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.valeo.ValeoSaveProductWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Valeo;
import com.pribedor.placeapp.services.ValeoSubmitIntentService;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.sollatra.cemacsf.R;

/**
 * Shows and saves the tracking status and state of a valeo product.
 *
 */
public class ValeoDetailActivity extends BaseActivity implements View.OnClickListener,WebServiceCommunicatorListener {

    private LoadingDialog mLoadingDialog;

    private TextView mTvProductName;
    private EditText mEdtComment;
    private Button mBtnSent,mBtnStore,mBtnArrive,mBtnGood,mBtnBroken,mBtnSave;

    private Valeo mValeo;
    /**
     * Read from the has_network extra with false as the default, so a caller that leaves it out
     * gets the offline save path.
     */
    private boolean hasNetwork;

    /**
     * Both start from the product's saved values in showDetail and change on every status or
     * condition tap.
     */
    private String selectedAction;
    private String selectedState;

    /**
     * These exact strings are what chooseAction and chooseState compare against, and what save
     * sends or stores.
     */
    public final static String ACTION_SENT = "Sent";
    public final static String ACTION_STORED = "Stored";
    public final static String ACTION_ARRIVED = "Arrived";

    public final static String STATE_GOOD = "Good";
    public final static String STATE_BROKEN = "Broken";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mValeo = (Valeo) getIntent().getSerializableExtra("valeo");
        // showDetail uses the views that initComponents finds, so it must run after them; it fills
        // the name and comment and preselects the buttons from the product.
        showDetail();
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_valeo_detail;
    }

    @Override
    protected void initComponents() {
        hasNetwork = getIntent().getBooleanExtra("has_network", false);
        // The title comes from the caller; ValeoViewActivity passes its own navigation title.
        setNavTitle(getIntent().getStringExtra("title"));
        String ic_back = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(ic_back, R.drawable.ic_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSent = (Button) findViewById(R.id.btn_sent);
        mBtnStore = (Button) findViewById(R.id.btn_stored);
        mBtnArrive = (Button) findViewById(R.id.btn_arrived);
        mBtnGood = (Button) findViewById(R.id.btn_good);
        mBtnBroken = (Button) findViewById(R.id.btn_broken);
        mBtnSave = (Button) findViewById(R.id.btn_save);
        mTvProductName = (TextView) findViewById(R.id.tv_product_name);
        mEdtComment = (EditText) findViewById(R.id.edt_comment);

        mBtnSent.setText(mTATranslations.getTranslation("Valeo_sent", "Sent").getValue());
        mBtnStore.setText(mTATranslations.getTranslation("Valeo_stored", "Stored").getValue());
        mBtnArrive.setText(mTATranslations.getTranslation("Valeo_arrived", "Arrived").getValue());
        mEdtComment.setHint(mTATranslations.getTranslation("Valeo_Comment", "Comment State").getValue());

        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(mTATranslations.getTranslation("Valeo_product", "Product").getValue() + ":");

        mLoadingDialog = new LoadingDialog(this);
        mLoadingDialog.setCancelable(false);
    }

    @Override
    protected void addListener() {
        mBtnSent.setOnClickListener(this);
        mBtnStore.setOnClickListener(this);
        mBtnArrive.setOnClickListener(this);
        mBtnGood.setOnClickListener(this);
        mBtnBroken.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
    }


    /**
     * Display detail
     */
    private void showDetail(){
        mTvProductName.setText(mValeo.getProductName());
        mEdtComment.setText(mValeo.getSavedComment());

        // The product's status and state must be non-null, because chooseAction and chooseState
        // call equals on them.
        chooseAction(mValeo.getCurrentStatus());
        chooseState(mValeo.getCurrentState());
    }


    /**
     * Change action
     * @param action
     */
    private void chooseAction(String action){
        // Any value other than Sent or Stored selects Arrived, while selectedAction keeps the raw
        // value. For example, "Lost" lights Arrived but is saved as "Lost" unless a status button
        // is tapped.
        selectedAction = action;
        if(selectedAction.equals(ACTION_SENT)){
            mBtnSent.setSelected(true);
            mBtnStore.setSelected(false);
            mBtnArrive.setSelected(false);
        }
        else if(selectedAction.equals(ACTION_STORED)){
            mBtnSent.setSelected(false);
            mBtnStore.setSelected(true);
            mBtnArrive.setSelected(false);
        }
        else{
            mBtnSent.setSelected(false);
            mBtnStore.setSelected(false);
            mBtnArrive.setSelected(true);
        }
    }

    /**
     * Change state
     * @param state
     */
    private void chooseState(String state){
        // Any value other than Good selects Broken, and the raw value is kept in selectedState in
        // the same way.
        selectedState = state;
        if(selectedState.equals(STATE_GOOD)){
            mBtnGood.setSelected(true);
            mBtnBroken.setSelected(false);
        }
        else{
            mBtnGood.setSelected(false);
            mBtnBroken.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Status and condition taps only change the picks; nothing is saved until btn_save.
        switch (v.getId()){
            case R.id.btn_sent:
                chooseAction(ACTION_SENT);
                break;
            case R.id.btn_arrived:
                chooseAction(ACTION_ARRIVED);
                break;
            case R.id.btn_stored:
                chooseAction(ACTION_STORED);
                break;
            case R.id.btn_good:
                chooseState(STATE_GOOD);
                break;
            case R.id.btn_broken:
                chooseState(STATE_BROKEN);
                break;
            case R.id.btn_save:
                if(hasNetwork){
                    // Online, the comment is trimmed before sending; mValeo is updated only in
                    // onConnectionDone after the server accepts it.
                    new ValeoSaveProductWSControl(this,this,mValeo.getReferenceNumber(),mSessionManager.getValeoUserId(),selectedState,selectedAction,mEdtComment.getText().toString().trim()).execute();
                }
                else{
                    // Offline: store locally and let the service submit it later
                    mValeo.setCurrentStatus(selectedAction);
                    // Unlike the online path, the offline path stores the comment untrimmed.
                    mValeo.setCurrentState(selectedState);
                    mValeo.setSavedComment(mEdtComment.getText().toString());
                    // The row is written before the service starts, so it already exists when the
                    // service runs.
                    new ValeoTableAdapter(this).saveValeo(mValeo, mSessionManager.getValeoUserId());
                    startService(new Intent(this, ValeoSubmitIntentService.class));
                    finish();
                }

                break;
        }
    }


    @Override
    public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
        mLoadingDialog.show();
    }

    @Override
    public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String errorMessage) {
        // The dialog is dismissed before the null check, so a null error message closes it
        // silently and leaves the user's picks on screen.
        mLoadingDialog.dismiss();
        if(errorMessage != null){
            Toast.makeText(this,mTATranslations.getTranslation("web_connexion_problem", "Connection error").getValue(),Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String message) {
        mLoadingDialog.dismiss();
        // Only a "success" status updates the local copy and closes the screen; any other reply
        // keeps the screen open with the user's change, as a connection error does.
        if(!ValeoSaveProductWSControl.isSaved(message)){
            Toast.makeText(this,mTATranslations.getTranslation("web_connexion_problem", "Connection error").getValue(),Toast.LENGTH_LONG).show();
            return;
        }
        mValeo.setCurrentStatus(selectedAction);
        mValeo.setCurrentState(selectedState);
        // The local copy keeps the untrimmed comment, while the server received the trimmed one.
        mValeo.setSavedComment(mEdtComment.getText().toString());
        finish();
    }


}
