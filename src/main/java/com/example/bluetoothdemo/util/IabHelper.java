/*
 * Wraps the Play billing service for one-time in-app items. startSetup binds the service and
 * reports whether version 3 in-app billing is supported; every later call uses mService, so setup
 * must succeed first. queryInventoryAsync and consumeAsync call the service on a new thread and
 * post their listener to the main looper through finish. launchPurchaseFlow runs on the caller's
 * thread and leaves its answer to handleActivityResult, which the activity forwards from
 * onActivityResult. mAsyncInProgress is raised when each operation starts and lowered when its
 * answer is given.
 */
package com.example.bluetoothdemo.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * In-app billing (version 3) through Google Play's billing service. Asynchronous calls work off
 * the UI thread and answer their listener on it.
 */
public class IabHelper {
	/**
	 * Response codes used here; any other code from the service is passed on unchanged inside
	 * IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	/**
	 * Every call asks for one-time in-app products, never subscriptions.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Key of the response code both in the service's Bundles and in the purchase screen's result
	 * Intent.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String TAG = "IabHelper";

	Context mContext;
	/** kept as given: no signature is checked */
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Lowered on the main thread in finish, or directly where an operation ends early or its
	 * activity result arrives.
	 */
	public boolean mAsyncInProgress = false;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected.
	 */
	IInAppBillingService mService;
	/**
	 * Bound to the main looper, so finish runs answers on the UI thread whichever thread posts
	 * them.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Saved by launchPurchaseFlow so handleActivityResult can tell its result apart and reach the
	 * listener after the Play screen returns.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context outlives the activity passed in, so the binding is not tied to
		// that activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/** Binds the billing service and checks that it supports in-app billing. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface gives null for a null binder; the response then stays
				// BILLING_UNAVAILABLE.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						// 3 is the billing API version; any response but 0 makes the setup result
						// a failure.
						response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				// ServiceConnection callbacks arrive on the main thread, so the listener runs
				// there too.
				listener.onIabSetupFinished(new IabResult(response, "Setup of in-app billing v3"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Binding a service needs an explicit intent, so the package is named.
		serviceIntent.setPackage("com.android.vending");
		// bindService returns false when nothing answers the intent; the listener then hears
		// failure synchronously and no connection callback follows.
		if (!mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Reads the owned in-app purchases into an Inventory. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						// Each entry is one purchase's JSON; a malformed one turns the whole
						// refresh into BILLING_RESPONSE_RESULT_ERROR, while inv keeps the
						// purchases added before it.
						for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
							inv.addPurchase(new Purchase(data));
						}
					}
					result = new IabResult(response, "Inventory refresh");
				} catch (RemoteException | JSONException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
				}
				// Copied to a final local because result is assigned on two paths and the posted
				// Runnable must capture it.
				final IabResult answer = result;
				finish(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(answer, inv);
					}
				});
			}
		}).start();
	}

	/** Starts the Play purchase screen; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		mAsyncInProgress = true;
		logDebug("Constructing buy intent for " + sku);
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			// A refused buy intent is reported at once, on the caller's thread, with no Purchase.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				mAsyncInProgress = false;
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Saved only once the buy intent is good, so a failed launch does not change which
			// activity result will be claimed.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The screen's answer comes to act's onActivityResult under requestCode; the three
			// zeros are the flag mask, flag values and extra flags.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			mAsyncInProgress = false;
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent: " + e), null);
		}
	}

	/** Returns false when the result is not the purchase's; else tells the purchase listener. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests, such as the Bluetooth screens' REQUEST_MAIN, are left to the
		// caller.
		if (requestCode != mRequestCode) {
			return false;
		}
		mAsyncInProgress = false;
		// Any resultCode but RESULT_OK counts as canceled; RESULT_OK without data is an error;
		// else the extra's code, 0 when absent. Example: the store's unpaid answer, RESULT_OK with
		// RESPONSE_CODE 1, yields 1, USER_CANCELED, and nothing is parsed.
		int response = resultCode != Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED
				: data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		Purchase purchase = null;
		if (response == BILLING_RESPONSE_RESULT_OK) {
			try {
				// A missing INAPP_PURCHASE_DATA extra or bad JSON turns the result into an error
				// instead of a success with a null Purchase.
				purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			} catch (JSONException | NullPointerException e) {
				response = BILLING_RESPONSE_RESULT_ERROR;
			}
		}
		// Called synchronously on the thread of onActivityResult, not through finish.
		mPurchaseListener.onIabPurchaseFinished(new IabResult(response, "Purchase finished"), purchase);
		return true;
	}

	/** Consumes the purchase by its token, so that it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// The purchase is named by its token from the purchase data; any non-zero
					// response reaches the listener as a failure.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				final IabResult result = new IabResult(response, "Consuming " + purchase.getSku());
				finish(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/** Ends the asynchronous operation and answers its listener on the UI thread. */
	void finish(final Runnable answer) {
		// Lowering the flag inside the posted Runnable, just before the answer, keeps it raised
		// until the listener runs on the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mAsyncInProgress = false;
				answer.run();
			}
		});
	}
}
