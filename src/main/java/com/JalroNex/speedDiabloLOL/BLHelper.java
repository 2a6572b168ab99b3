/*
 * Static bridge between native game code and Android services. It declares native callbacks and
 * exposes static helpers that report network state, the app version, device and MAC identifiers,
 * and whether listed cheat tools are running. It also builds a feedback URL and opens it in
 * WebActivity, and drives Bluetooth hosting, joining, sending and closing through the Bluetooth
 * singleton. Every helper except the Bluetooth ones reads the context stored by init, so init must
 * run first.
 */
package com.JalroNex.speedDiabloLOL;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.bluetoothdemo.activity.DiviceListActivity;
import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BLHelper {
	/**
	 * Shared by all non-Bluetooth helpers; stays null until init, so any such call made earlier
	 * throws NullPointerException.
	 */
	private static DiabloLOL sContext;
	/**
	 * Only the context is kept; the Handler argument is not stored.
	 */
	public static void init(Handler handler, DiabloLOL context) {
		sContext = context;
	}
	public  static int CheckNetWork() {
		
		ConnectivityManager connectivity = (ConnectivityManager) sContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A null result means no active network, and that also yields 0.
		if (info != null && info.isAvailable())
			return 1;
		else
			return 0;
	}


	public static String getVersion() {
		String version = "";
		try {
			// get package manager
			PackageManager pm = sContext.getPackageManager();
			// get package info
			PackageInfo pi = pm.getPackageInfo(sContext.getPackageName(), 0);
			//  version  
			version = pi.versionName;
			// A missing versionName becomes "1.0"; if an exception is caught, the initial "" is
			// returned instead.
			if (version == null) {
				version = "1.0";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return  version;
	}
	
	public  static void purchaseComplete(String strID) {
		// Passes the ID unchanged to the native callback.
		buyComplete(strID);
	}
	public  static void purchase(String productId) {
		// The purchase flow itself belongs to DiabloLOL.order.
		sContext.order(productId);
    }
	
	/**
	 * These native methods are bound at run time, so calling one before its library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public static native void buyComplete(String strID);
	public static native void buyFailed();

	public static native void closeShieldLayer();
	public static native void webout();
	public static String getDeviceID() {
		TelephonyManager tm = (TelephonyManager)  sContext.getSystemService(Context.TELEPHONY_SERVICE);
		String DEVICE_ID = tm.getDeviceId(  );
		if(DEVICE_ID == null)
		{
			// A fixed literal replaces a null ID, so callers never get null here.
			DEVICE_ID = "StickGame";
		}
		Log.e("######deviceID#####", DEVICE_ID);
		return DEVICE_ID;
	}
	public static String getMacID() {
		WifiManager wifi = (WifiManager)  sContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String Mac_ID = info.getMacAddress();
		// A null MAC is only logged and is still returned to the caller as null.
		if(Mac_ID == null)
		{
			Log.e("获取android mac地址失败", "0000000");
		}
		Log.e("获取android mac地址 "+Mac_ID, "00000000");
		return Mac_ID;
	}
	
	/**
	 * Returns true when any running process name exactly equals a listed name. The comparison is
	 * case-sensitive, which is why both "sbstools" and "SBSTools" are listed; a name such as
	 * "com.x.GameKiller" would not match.
	 */
	public static boolean getIsCrack() {
		boolean isCrack = false;
		ActivityManager mActivityManager = (ActivityManager)  sContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
        List<String> szCrack = new ArrayList<String>();
        szCrack.add("GameKiller");
        szCrack.add("GamePlayer");
        szCrack.add("GameMaster");
        szCrack.add("sbstools");
        szCrack.add("SBSTools");
        szCrack.add("iapfree");
        szCrack.add("iGameGuardian");
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
            String processName = appProcessInfo.processName;
            for(String strCrack : szCrack){
            	if(strCrack.equals(processName)){
            		isCrack = true;
            		break;
            	}
            }
            // The inner break only leaves the name loop, so this check stops the scan at the first
            // match.
            if(isCrack){
            	break;
            }
        }
        return isCrack;
	}
	
	public static native void connectSuccess();

	// 返回键提示
	public static void backButtonPrompt() {
		// DiabloLOL receives this message and decides what to do with its what code.
		Message msg = new Message();
		msg.what = DiabloLOL.HANDLER_SHOW_BACKPROMPT_DIALOG;
		sContext.sendMessage(msg);
	}
	public static native void receiveData(String data);
	public static native void exitGame();
	public static native void setSoundEffectStatue(boolean bStatue);
	
	public static String getAppKey(){
		// Reads the "appKey" manifest meta-data entry. Only NameNotFoundException is caught, and
		// in that case null is returned.
		String appKey = null;
		try {
			System.out.println("call AppKey");
			ApplicationInfo info = sContext.getPackageManager()
					.getApplicationInfo(sContext.getPackageName(),
							PackageManager.GET_META_DATA);
			appKey = info.metaData.getString("appKey");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return appKey;
	}
	
	public static void openUrlFanKui(int iTop){
		String uuId = BLHelper.getDeviceID();
		String appKey = BLHelper.getAppKey();
		String versionCode = BLHelper.getVersion();
		
		TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE); 
		// tmSerial is a fixed literal and is not read from the device.
		String tmSerial="121324242", tmFenbianlv, strSimOperator;
		DisplayMetrics metrics = new DisplayMetrics();
		sContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example, 1080 by 1920 pixels gives "1080x1920".
		tmFenbianlv = metrics.widthPixels+"x"+metrics.heightPixels;
		strSimOperator   =   tm.getSimOperator();
		// An empty or null operator is replaced by a fixed literal.
		if(strSimOperator==null||strSimOperator.equals("")){
			strSimOperator = "46003";
		}

		String otherData = "";
		String mobile = "";
		Log.e("ZN","responseUrl==="+ Build.MODEL);
		try {
			// "Pixel 5" is encoded as "Pixel+5". If encoding fails, mobile stays "".
			mobile =  URLEncoder.encode(Build.MODEL, "UTF-8").replace(" ", "*");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String responseUrl="";
		// A zero iTop gives the basic query; any other value also appends sdkversion, imei and
		// ch=0.
		if(iTop ==0) {
			responseUrl = "http://feedback.game.example/web/feedback/form?did=" + uuId + "&appkey=" + appKey + "&package=" + sContext.getPackageName() + "&ver=" + versionCode + "&seri=" + tmSerial + "&display=" + tmFenbianlv + "&mobile=" + mobile.trim() + "&opsys=" + android.os.Build.VERSION.RELEASE + "&operator=" + strSimOperator;
		}
		else {
			responseUrl = "http://feedback.game.example/web/feedback/form?did=" + uuId + "&appkey=" + appKey + "&package=" + sContext.getPackageName() + "&ver=" + versionCode + "&seri=" + tmSerial + "&display=" + tmFenbianlv + "&mobile=" + mobile.trim() + "&opsys=" + android.os.Build.VERSION.RELEASE + "&operator=" + strSimOperator + "&sdkversion="+"1.0"+ "&imei=" + tm.getDeviceId()+ "&ch=" + 0;
		}
		Log.e("qq","responseUrl==="+ responseUrl);
		// WebActivity receives the URL together with an always-empty "data" extra.
		Intent intet = new Intent(sContext, WebActivity.class);
		intet.putExtra("url", responseUrl);
		intet.putExtra("data", otherData);
		sContext.startActivity(intet);
	}

	public static void onBluetoothHost(){
		// Runs on the UI thread of the Bluetooth singleton's activity: it enables the adapter,
		// then opens the server side.
		Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bluetooth.getInstance().mBtAdapter.enable();
				Bluetooth.getInstance().openServer();
			}
		});
	}

	public static void onBluetoothClient(){
		Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bluetooth.getInstance().mBtAdapter.enable();
				// The chosen device comes back to that activity's result handler under
				// REQUEST_MAIN.
				Intent serverIntent =new Intent(Bluetooth.getInstance().mActivity, DiviceListActivity.class);
				Bluetooth.getInstance().mActivity.startActivityForResult(serverIntent, RequestResult.REQUEST_MAIN);
			}
		});
	}

	public static void sendData(String data){
		// Unlike the other Bluetooth calls, this runs on the caller's thread.
		Bluetooth.getInstance().sendMessage(data);
	}

	public static void onBluetoothDisconnect(){
		Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Closing is also posted to the UI thread.
				Bluetooth.getInstance().close();
			}
		});
	}
}
