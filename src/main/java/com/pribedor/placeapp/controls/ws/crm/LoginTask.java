/*
 * Signs a user in: callApiMethod passes the stored email and password to mApi.login and returns
 * the CRMLoginOutput that call builds. CRMLoginOutput is a plain holder filled through its
 * setters. It carries the user's ids, name, email, code, template version and two boolean flags.
 */
package com.pribedor.placeapp.controls.ws.crm;

import android.content.Context;
import android.support.annotation.Nullable;

import com.pribedor.placeapp.controls.ApiListener;

/**
 * LoginTask : connexion d'un utilisateur du CRM
 */
public class LoginTask extends BaseCRMTask<LoginTask.CRMLoginOutput>
{
	String email;
	String password;

	public LoginTask(Context context, @Nullable ApiListener<LoginTask.CRMLoginOutput> listener, String email, String password)
	{
		super(context, listener);
		this.email = email;
		this.password = password;
	}

	@Override protected LoginTask.CRMLoginOutput callApiMethod() throws Exception
	{
		// Any exception from login leaves callApiMethod, which declares throws Exception, so no
		// result reaches the caller in that case.
		return mApi.login(email, password);
	}

	/**
	 * CRMLoginOutput : l'utilisateur connecte, tel que CRMAppConnexion le renvoie
	 */
	public static class CRMLoginOutput
	{
		/**
		 * Every field starts at its Java default (null, 0 or false) until its setter runs, so a
		 * flag that was never set reads as false.
		 */
		private String userId;
		private String userName;
		private String email;
		private String clientId;
		private String crmCode;
		private long templateVersion;
		private boolean annuaireCommercial;
		private boolean annuaireAudit;

		public String getUserId() { return userId; }
		public void setUserId(String userId) { this.userId = userId; }
		public String getUserName() { return userName; }
		public void setUserName(String userName) { this.userName = userName; }
		public String getEmail() { return email; }
		public void setEmail(String email) { this.email = email; }
		public String getClientId() { return clientId; }
		public void setClientId(String clientId) { this.clientId = clientId; }
		public String getCrmCode() { return crmCode; }
		public void setCrmCode(String crmCode) { this.crmCode = crmCode; }
		public void setTemplateVersion(long templateVersion) { this.templateVersion = templateVersion; }
		public boolean isAnnuaireCommercial() { return annuaireCommercial; }
		public void setAnnuaireCommercial(boolean annuaireCommercial) { this.annuaireCommercial = annuaireCommercial; }
		public boolean isAnnuaireAudit() { return annuaireAudit; }
		public void setAnnuaireAudit(boolean annuaireAudit) { this.annuaireAudit = annuaireAudit; }
	}
}
