/*
 * Hosts the cocos2d-x game activity and connects it to background music, Bluetooth and Google Play
 * in-app billing. The static music methods and order() only post messages to aHandler, whose
 * switch does the real work on the main thread. A purchase flows in four steps: order() maps a
 * product string to an index, the handler launches billing for the SKU at that index, the purchase
 * listener consumes it, and the consume listener maps the SKU back to the product string for
 * BLHelper. The three product arrays are parallel, so index i names one item in each, and
 * mPayIndex carries that index between the steps. onCreate must run first, since it sets instance
 * and prepares sounds and billing.
 */
package com.JalroNex.speedDiabloLOL;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;
import com.example.bluetoothdemo.util.IabHelper;
import com.example.bluetoothdemo.util.IabResult;
import com.example.bluetoothdemo.util.Inventory;
import com.example.bluetoothdemo.util.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.superstickhero.speedDiabloLOL.R;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DiabloLOL extends Cocos2dxActivity 
{
	static 
	{
		// Runs once when the class is loaded, so the native library is in place before onCreate
		// runs.
		System.loadLibrary("cocos2dcpp");
	}

	/*** 播放背景音乐 ***/
	MediaPlayer mediaBg;
	
	/**
	 * 1 while billing may be used; set to 0 by checkPlayServices on a recoverable Play services
	 * error or by a failed billing setup, after which recharge requests only show a toast. Read
	 * from outside through getGooglePay().
	 */
	private static int GOOGLE_PLAY_ENABLE = 1;
	
	/**
	 * Set in onCreate; the static music methods dereference it, so they throw if called before
	 * then.
	 */
	public static DiabloLOL instance = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		init();
		
		//初始化蓝牙信息
		Bluetooth.getInstance().init(this);
		// aHandler is a field initializer, so it already exists here.
		BLHelper.init(aHandler,this);
		
		//初始化umeng
		MobClickCppHelper.init(this);
		
		context = this;
		instance = this;
		TelephonyManager iPhoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String sOperator = iPhoneManager.getSimOperator();
		if (sOperator != null && sOperator.trim().equals("46001") || 
				sOperator != null && sOperator.trim().equals("50501") || 
				sOperator != null && sOperator.trim().equals("46003")) 
		{

		}
		// 音频播放库
		sp = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
		
		// 音频资源id数组
		SOUND_RESOURSE_IDS = new int[] { R.raw.music, R.raw.mainbg };

		// 定义一个和资源音乐文件长度一样的数组
		arrSound = new int[SOUND_RESOURSE_IDS.length];
		int i = 0;
		for (int resId : SOUND_RESOURSE_IDS) 
		{
			// sp.load returns a sound id per resource, stored at the same index as that resource
			// in SOUND_RESOURSE_IDS.
			arrSound[i] = sp.load(this, resId, 1);
			i++;
		}
		
		//计费点信息
		try 
		{
			// A parse error is only logged, and purchaseItems keeps whatever items were read
			// before it.
			parserPurchaseXml();
		} 
		catch (XmlPullParserException | IOException e) 
		{
			Log.e(TAG, "parserPurchaseXml", e);
		}
		
		// Billing is set up only when Play services report success; otherwise mHelper stays null.
		if(checkPlayServices() == true)
		{
			//付费初始化
			initPurchase();	
		}
		String country = getResources().getConfiguration().locale.getCountry();	
		Log.e("ZN", country);
	}
	/*** 播放背景音乐 ***/
	public static void playBgMusic(int iIndex)
	{
		Log.i("info", "playBgMusic  index===" + iIndex);
		// Posting to the handler makes the MediaPlayer work run on the thread that owns aHandler,
		// whatever thread calls this. iIndex picks from SOUND_RESOURSE_IDS, so only 0 and 1 are
		// valid.
		Message aMsg = instance.aHandler.obtainMessage();
		aMsg.what = 1000;
		aMsg.arg1 = iIndex;
		instance.aHandler.sendMessage(aMsg);
	}
	/*** 暂停背景音乐 ***/
	public static void pauseBgMusic()
	{
		Message aMsg = instance.aHandler.obtainMessage();
		aMsg.what = 1001;
		instance.aHandler.sendMessage(aMsg);
	}
	/*** 停止背景音乐 ***/
	public static void stopBgMusic()
	{
		Message aMsg = instance.aHandler.obtainMessage();
		aMsg.what = 1002;
		instance.aHandler.sendMessage(aMsg);
	}
	/*** 继续播放背景音乐 ***/
	public static void resumeBgMusic()
	{
		Message aMsg = instance.aHandler.obtainMessage();
		aMsg.what = 1003;
		instance.aHandler.sendMessage(aMsg);
	}
	/*** 设置背景音乐音量 ***/
	public static void setBgVolume(int iVolume)
	{
		Message aMsg = instance.aHandler.obtainMessage();
		// Case 1004 uses this value for both channels, and MediaPlayer takes a 0 to 1 scale, so 0
		// mutes and 1 is full volume.
		aMsg.what = 1004;
		aMsg.arg1 = iVolume;
		instance.aHandler.sendMessage(aMsg);
	}


	/*** 以下为支付代码 ***/
	IabHelper mHelper;
	/**
	 * Passed to launchPurchaseFlow; the result comes back through onActivityResult to mHelper.
	 */
	static final int RC_REQUEST = 10001; // 内购请求

	static final String TAG = "DiabloLOL";
	/**
	 * Filled by parserPurchaseXml; the two lookup methods scan it in order.
	 */
	private List<PurchaseItemData> purchaseItems = null;
	private PurchaseItemData purchaseItem = null;

	/** 支付名称 **/
	public String [] PAY_NAME = {
		"60钻石",
		"130钻石",
		"299钻石",
		"399钻石",
		"999钻石",
		
		"6万铜币",
		"12万铜币",
		"29万铜币",
		"39万铜币",
		"99万铜币",
		
		"紫装礼包",
		"新手礼包",
		"解锁剑圣",
		"超值礼包",
		"剑圣大礼包",
		
		"2星紫装礼包",
		"3星紫装礼包",
		"4星紫装礼包",
		"5星紫装礼包",
		"购买复活",
		"vip"
	};
	/** 支付对应key **/
	public String [] PRO_ID_Str = {
		"COM_LOL_2_2",
		"COM_LOL_4_2",
		"COM_LOL_8_2",
		"COM_LOL_12_2",
		"COM_LOL_30_2",
		
		"COM_LOL_2_1",
		"COM_LOL_4_1",
		"COM_LOL_8_1",
		"COM_LOL_12_1",
		"COM_LOL_30_1",
		
		"COM_LOL_GIFT_EQUIP",
		"COM_LOL_GIFT_NEW",
		"COM_LOL_HERO_YI",
		"COM_LOL_GIFT_DIAMOND",
		"COM_LOL_GIFT_JS",
		
		"COM_LOL_GIFT_EQUIP_2",
		"COM_LOL_GIFT_EQUIP_3",
		"COM_LOL_GIFT_EQUIP_4",
		"COM_LOL_GIFT_EQUIP_5",
		"COM_LOL_RELIFE",
		
		"COM_LOL_VIP"
	};
	/** SKU对应key **/
	public String [] SKU_GAS = {
		"buyid_1","buyid_2","buyid_3","buyid_4","buyid_5",
		"buyid_6","buyid_7","buyid_8","buyid_9","buyid_10",
		"buyid_11","buyid_12","buyid_13","buyid_14","buyid_15",
		"buyid_16","buyid_17","buyid_18","buyid_19","buyid_20",
		"buyid_21"				
	};
	
	/**
	 * Resource ids of the two music tracks; playBgMusic indexes this array.
	 */
	int[] SOUND_RESOURSE_IDS;
	SoundPool sp;
	int[] arrSound;

	/**
	 * Index into the parallel product arrays, -1 meaning none. order sets it, the recharge handler
	 * reads it, and the consume listener overwrites it with the consumed SKU's index.
	 */
	private int mPayIndex = -1;
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			Log.e(TAG, "Query inventory finished.");

			if (result.isFailure()) 
			{
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.e(TAG, "Query inventory was successful.");

			// Each SKU still owned from an earlier session is consumed here, so its reward goes
			// out through mConsumeFinishedListener at startup.
			for (int i = 0; i < SKU_GAS.length; i++) 
			{
				Purchase gasPurchase = inventory.getPurchase(SKU_GAS[i]);
				if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
					Log.e(TAG, "Purchase is gas. Starting gas consumption.");
					mHelper.consumeAsync(gasPurchase, mConsumeFinishedListener);
				}
			}
			Log.e(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			Log.e(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if(result.isSuccess()) 
			{
				for (int i = 0; i < SKU_GAS.length; i++) 
				{
					// Maps the SKU back to its product string: for example buyid_12 matches i =
					// 11, so COM_LOL_GIFT_NEW is reported.
					if (purchase.getSku().equals(SKU_GAS[i]))
					{
						mPayIndex = i;
						BLHelper.purchaseComplete(PRO_ID_Str[mPayIndex]);
						BLHelper.closeShieldLayer();
					}
				}

				Log.e(TAG, "Consumption successful. Provisioning.");
			}
			else 
			{
				// On a failed consume only the shield layer is closed and no reward is reported.
				BLHelper.closeShieldLayer();
			}
			Log.e(TAG, "End consumption flow.");
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			Log.e(TAG, "Purchase finished: " + result + ", purchase: "+ purchase);
			
			// Each failure check shows a toast through complain and stops here.
			if (result.isFailure()) 
			{
				complain("Fail purchasing: " + result);
				return;
			}
			if (purchase == null) 
			{
				complain("Fial purchasing. purchase = null.");
				return;
			}
			if (!verifyDeveloperPayload(purchase)) 
			{
				complain("Fial purchasing. Authenticity verification failed.");
				return;
			}

			Log.e(TAG, "Purchase successful.");

			// 判断是否为gas,为gas则消耗
			for (int i = 0; i < SKU_GAS.length; i++) 
			{
				// Every SKU is in SKU_GAS, so each verified purchase is consumed and can be bought
				// again; the reward is given only once consumption succeeds.
				if (purchase.getSku().equals(SKU_GAS[i])) 
				{
					Log.e(TAG, "Purchase is gas. Starting gas consumption.");
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}

		}
	};

	//验证合法性
	boolean verifyDeveloperPayload(Purchase p) 
	{
		return true;
	}
	
	//开始付费
	public void order(String Buyid) 
	{
		System.out.println("order id:" + Buyid);
		
		mPayIndex = -1;
		// Scans all 21 product strings without breaking, so the last match wins; for example
		// COM_LOL_GIFT_NEW gives index 11.
		for (int i = 0; i < RECHAGE_SUM; i++) 
		{
			if (Buyid.equals(PRO_ID_Str[i])) 
			{
				mPayIndex = i;
			}
		}
		if (mPayIndex == -1) 
		{
			System.out.println("没有找到计费点");
			BLHelper.closeShieldLayer();
		} 
		else 
		{
			// The launch is deferred 50 ms and runs later in the handler's HANDLER_RECHARGE case,
			// which reads mPayIndex then.
			Message message = new Message();
			message.what = HANDLER_RECHARGE;
			this.aHandler.sendMessageDelayed(message, 50);

		}
	}

	void complain(String message) 
	{
		// Logged, then shown as a long toast.
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert(message);
	}
	
	void alert(String message) 
	{
		Toast.makeText(DiabloLOL.this, message, Toast.LENGTH_LONG).show();
	}
	//解析支付xml文件
	private void parserPurchaseXml() throws XmlPullParserException, IOException
	{
		purchaseItems = new ArrayList<PurchaseItemData>();
		XmlResourceParser parser = getResources().getXml(R.xml.purchase);
		// Walks every parse event; only item start tags add an entry, taking their id and key
		// attributes, which are null when absent.
		while (parser.next() != XmlPullParser.END_DOCUMENT) 
		{
			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("item")) 
			{
				purchaseItem = new PurchaseItemData();
				purchaseItem.setPurchaseId(parser.getAttributeValue(null, "id"));
				purchaseItem.setPurchaseKey(parser.getAttributeValue(null, "key"));
				purchaseItems.add(purchaseItem);
			}
		}
		parser.close();
	}
	//判断是否禁止谷歌支付
	public static int getGooglePay() 
	{
		return GOOGLE_PLAY_ENABLE;
	}

	// 检查是否允许谷歌支付.
	private boolean checkPlayServices() 
	{
		Log.e("ZN", "进来了");
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Any status other than SUCCESS returns false, but only a user-recoverable error sets
		// GOOGLE_PLAY_ENABLE to 0; an unrecoverable one leaves it at 1.
		if (status != ConnectionResult.SUCCESS) 
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) 
			{
				GOOGLE_PLAY_ENABLE = 0;
			}
			return false;
		}
		return true;
	}
	private void initPurchase()
	{
		// 计费模块
				String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY".trim();

				// 验证公钥是否正确
				if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) 
				{
					// These guards throw out of onCreate, stopping the activity, when the key or
					// package name matches the checked text.
					throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
				}

				// 验证包名.
				if (getPackageName().startsWith("com.example")) 
				{
					throw new RuntimeException("Please change the sample's package name! See README.");
				}

				Log.e(TAG, "Creating IAB helper.");
				mHelper = new IabHelper(this, base64EncodedPublicKey);

				// 开启调试日志
				mHelper.enableDebugLogging(true);

				Log.e(TAG, "Starting setup.");
				// Setup is asynchronous: the inventory query starts only after it succeeds, and
				// failure disables billing through GOOGLE_PLAY_ENABLE.
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
				{
					public void onIabSetupFinished(IabResult result) 
					{
						Log.e(TAG, "Setup finished.");
						if (!result.isSuccess()) 
						{
							Log.v("qq", "Problem setting up in-app billing===");
							GOOGLE_PLAY_ENABLE = 0;
							return;
						}
						// Hooray, IAB is fully set up.
						Log.e(TAG, "Setup successful. Querying inventory.");
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}
				});
	}
	// 根据计费点id查找key
	public String getParchaseKeyById(String id) 
	{
		// Linear scan returning the first matching key, or null when no item has this id.
		for (int i = 0; i < purchaseItems.size(); i++) 
		{
			PurchaseItemData item = purchaseItems.get(i);
			if (item.getPurchaseId().equals(id)) 
			{
				return item.getPurchaseKey();
			}
		}
		return null;
	}

	// 根据key查找计费点id
	public String getParchaseIdByKey(String key) 
	{
		// Inverse of getParchaseKeyById: first matching id, or null.
		for (int i = 0; i < purchaseItems.size(); i++) 
		{
			PurchaseItemData item = purchaseItems.get(i);
			if (item.getPurchaseKey().equals(key)) 
			{
				return item.getPurchaseId();
			}
		}
		return null;
	}

	// 打印计费点信息
	public void parchaseMsgDebug() 
	{
		for (int i = 0; i < purchaseItems.size(); i++) 
		{
			PurchaseItemData item = purchaseItems.get(i);
			System.out.println("####" + item.getPurchaseKey() + "###"
					+ item.getPurchaseId() + "###");
		}
		if (purchaseItems.size() == 0) 
		{
			System.out.println("####计费点信息为空#####");
		}
	}

	public static final int HANDLER_SHOW_BACKPROMPT_DIALOG = 10;
	public static final int HANDLER_RECHARGE = 30;
	/**
	 * Length of each product array; order() scans this many entries.
	 */
	public static final int RECHAGE_SUM = 21;

	/**
	 * Built on the thread that constructs the activity, so every case below runs on the main
	 * thread. Codes: 10 back toast, 30 purchase launch, 998 BLHelper.webout, 1000 to 1004
	 * background music.
	 */
	public Handler aHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case HANDLER_SHOW_BACKPROMPT_DIALOG:
				Toast.makeText(DiabloLOL.this, DiabloLOL.this.getResources().getString(R.string.back), Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_RECHARGE:
				if (GOOGLE_PLAY_ENABLE == 0) 
				{
					alert(DiabloLOL.this.getResources().getString(R.string.nogoogle));
					return;
				}
				// While another billing operation runs, the request is dropped with only a log
				// entry and no toast.
				if ((mHelper.mAsyncInProgress)) 
				{
					Log.e("ZN", "无法计费");
					return;
				}
				String payload = "";
				if (DiabloLOL.this != null) 
				{
					Log.e("ZN", "进入计费");
					mHelper.launchPurchaseFlow(DiabloLOL.this,SKU_GAS[mPayIndex], RC_REQUEST,mPurchaseFinishedListener, payload);
				}

				break;
			case 998:
				BLHelper.webout();
				break;
			case 1000:
				// Any previous player is stopped and released first, so only one track plays at a
				// time.
				if (mediaBg != null) 
				{
					mediaBg.stop();
					mediaBg.release();
					mediaBg = null;
				}
				mediaBg = MediaPlayer.create(
						DiabloLOL.instance,
						SOUND_RESOURSE_IDS[msg.arg1]);
				// MediaPlayer.create returns null on failure, and then nothing plays.
				if (mediaBg != null)
				{
					mediaBg.setLooping(true);
					mediaBg.start();
				}
				break;
			case 1001:
				if (mediaBg != null) 
				{
					mediaBg.pause();
				}
				break;
			case 1002:
				if (mediaBg != null) 
				{
					mediaBg.stop();
				}
				break;
			case 1003:
				// Starts only when not already playing, so repeated resumes do nothing.
				if (mediaBg != null && !mediaBg.isPlaying()) 
				{
					mediaBg.start();
				}
				break;
			case 1004:
				if (mediaBg != null) 
				{
					mediaBg.setVolume(msg.arg1, msg.arg1);
				}
				break;
			default:

				break;
			}
		}
	};
	
	/** 支付部分结束 **/
	private Context context;

	public Cocos2dxGLSurfaceView onCreateView() 
	{
		// Requests RGB565 color, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	private void exitGame() 
	{
		BLHelper.exitGame();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back is consumed and does nothing, so the back key never closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void sendMessage(Message aMsg)
	{
		DiabloLOL.this.aHandler.sendMessage(aMsg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		/*** 蓝牙部分 ***/
		if(resultCode == RequestResult.RESULT_SELECTED_DRIVICE)
		{
			// This check runs for every result before billing sees it, whatever the request code.
			Bluetooth.getInstance().openClient();
		}
		/*** 蓝牙部分 ***/
		/*** 内购部分 ***/
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			// Results the billing helper does not claim, or any result while mHelper is null, go
			// to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			Log.e(TAG, "onActivityResult handled by IABUtil.");
		}
		/*** 内购部分 ***/
	}

	@Override
	protected void onDestroy() 
	{
		// Sound players and Bluetooth are released before super.onDestroy.
		if (sp != null)
		{
			sp.release();
			sp = null;
		}
		if (mediaBg != null) 
		{
			mediaBg.stop();
			mediaBg.release();
			mediaBg = null;
		}
		Bluetooth.getInstance().close();
		super.onDestroy();
	}

}
