/*
 * Holds one manager's record for an app: manager and app ids, an admin flag, the manager's mail
 * and four more boolean flags, NW, FR, AL and MA. Every boolean starts false and every id at 0
 * until its setter runs.
 */
package com.pribedor.placeapp.objects;

public class MaintenanceObject {
	private long	managerID;
	private long	appID;
	private boolean	managerIsAdmin;
	private String	managerMail;
	/**
	 * Four independent flags; setting one leaves the others as they were.
	 */
	private boolean	managerIsNW;
	private boolean	managerIsFR;
	private boolean	managerIsAL;
	private boolean	managerIsMA;

	public long getManagerID() {
		return managerID;
	}

	public void setManagerID(long managerID) {
		this.managerID = managerID;
	}

	public void setAppID(long appID) {
		this.appID = appID;
	}

	public void setManagerIsAdmin(boolean managerIsAdmin) {
		this.managerIsAdmin = managerIsAdmin;
	}

	public void setManagerMail(String managerMail) {
		this.managerMail = managerMail;
	}

	public void setManagerIsNW(boolean managerIsNW) {
		this.managerIsNW = managerIsNW;
	}

	public void setManagerIsFR(boolean managerIsFR) {
		this.managerIsFR = managerIsFR;
	}

	public void setManagerIsAL(boolean managerIsAL) {
		this.managerIsAL = managerIsAL;
	}

	public void setManagerIsMA(boolean managerIsMA) {
		this.managerIsMA = managerIsMA;
	}
}
