package com.JalroNex.speedDiabloLOL;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

public class CmgameApplication extends Application {

	@Override
	public void onCreate() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Despite the name, this holds the SIM operator code, not an IMEI.
		String szImei = TelephonyMgr.getSimOperator();
		// The matching branch is empty, so the check has no effect.
		if ((szImei != null && szImei.trim().equals("46001")) || 
			(szImei != null && szImei.trim().equals("50501")) || 
			(szImei != null && szImei.trim().equals("46003"))) {

		}
	}
}
