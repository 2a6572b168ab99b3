/*
 * Application subclass whose startup hook reads the SIM operator string and compares its trimmed
 * form with three literal values; a null operator fails all three tests.
 */
package com.JalroNex.speedDiabloLOL;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

public class CmgameApplication extends Application {

	@Override
	public void onCreate() {
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String szSimOperator = TelephonyMgr.getSimOperator();
		if ((szSimOperator != null && szSimOperator.trim().equals("46001")) || 
			(szSimOperator != null && szSimOperator.trim().equals("50501")) || 
			(szSimOperator != null && szSimOperator.trim().equals("46003"))) {

		}
	}
}
