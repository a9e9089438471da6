/*
 * Takes an email address and sends a password-reset request for it. The Send button checks that
 * the field is filled and matches Android's email pattern, and shows a centered toast when it
 * fails. A valid address is sent with the app code and language while a blocking dialog shows. The
 * result either reports an unknown email or confirms and closes the screen. Button colors and all
 * texts come from the configs and translations.
 */
package com.pribedor.placeapp.activities.intranet;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.IntranetLoginWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;
import com.sollatra.cemacsf.R;

@SuppressLint("NewApi")
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener, WebServiceCommunicatorListener
{
	private Button mBtnSend;
	private LoadingDialog mDialog;
	private EditText mEdtEmail;
	
	private Toast toast;
	private SessionManager mSessionManager;

	@Override
	protected int initLayout()
	{
		return R.layout.activity_intranet_forgot_password;
	}

	@Override
	protected void initComponents()
	{
		mSessionManager = new SessionManager(this);
		
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEdtEmail = (EditText) findViewById(R.id.edt_email);
		
		// The pressed-state background is used only when both colors are configured; setBackground
		// needs API 16, so older devices use setBackgroundDrawable.
		String nav = mTAConfigs.getConfig("color_nav", null);
		String activeColor = mTAConfigs.getConfig("color_active", null);
        if(nav != null && activeColor != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBtnSend.setBackground(new IStateListDrawable(nav, activeColor));
            } else {
                mBtnSend.setBackgroundDrawable(new IStateListDrawable(nav, activeColor));
            }
		}
        mBtnSend.setText(mTATranslations.getTranslation("send", "Send").getValue());
        // The layout's own hint is the fallback when no translation exists.
        mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
        String validation = mTAConfigs.getConfig("color_nav_text", null);
        if(validation != null) {
            // Configured colors are stored without the leading "#", e.g. "FFFFFF" becomes
            // "#FFFFFF"; Color.parseColor throws on a malformed value.
            int color = Color.parseColor("#" + validation);
            mBtnSend.setTextColor(color);
        }
        
        mDialog = new LoadingDialog(this);
        // Not cancelable, so it stays up until onConnectionError or onConnectionDone dismisses it.
        mDialog.setCancelable(false);
        
        String logo = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(logo, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        setNavTitle(mTATranslations.getTranslation("password_lost", "Forgot Password").getValue());
        mEdtEmail = (EditText) findViewById(R.id.edt_email);
	}

	@Override
	protected void addListener()
	{
		mBtnSend.setOnClickListener(this);		
	}

	/**
	 * Reuses one Toast: on the first call toast is null, the call throws, and the catch creates it
	 * centered; later calls only change its text. So quick repeated errors replace one another
	 * rather than queueing.
	 */
	public void showToast(String st) 
	{
        try
        {
          toast.getView().isShown();     // true if visible
          toast.setText(st);
        } 
        catch (Exception e) 
        {         // no toast created yet
          toast = Toast.makeText(this, st, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER,0,0);
        }  
        toast.show();  //finally display it
    }
	
	public boolean validateEmail(EditText edt)
    {
        // Matches the whole text against Android's standard email pattern.
        return Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches();
    }
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_send :
				// The empty check comes first so an empty field gets its own message, not the
				// format error.
				if(!(mEdtEmail.getText().toString().length() > 0))
				{
					showToast(mTATranslations.getTranslation("alert_email", "Please input email!").getValue());
				}
				else
				{
					if(!validateEmail(mEdtEmail))
					{
						showToast(mTATranslations.getTranslation("alert_format_email", "Invalid email format!").getValue());
					}
					else
					{
						// The result comes back in onConnectionDone under
						// INTRANET_FORGOT_PASSWORD.
						new IntranetLoginWSControl(this, this).forgotPassword(mSessionManager.getAppCode(), mEdtEmail.getText().toString(), mSessionManager.getLanguage());
					}
				}
				break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag)
	{
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
	        String error)
	{
		mDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag,
	        String response)
	{
	    if(flag == WebServiceCommunicator.WebServiceFlag.INTRANET_FORGOT_PASSWORD) {
	        // A result of 0 means the email was not accepted and the screen stays open; any other
	        // value confirms the reset and closes it.
	        if(IntranetLoginWSControl.getIntranetPasswordResult(response) == 0) {
	            Toast.makeText(this, mTATranslations.getTranslation("email_unkown", "Cannot forget password").getValue(), Toast.LENGTH_LONG).show();
	        } else {
	            Toast.makeText(this, mTATranslations.getTranslation("password_sent", "Success").getValue(), Toast.LENGTH_LONG).show();
	            
	            finish();
	        }
	    }

		// Dismissed for every flag, including after finish has been called.
		mDialog.dismiss();
	}
}
