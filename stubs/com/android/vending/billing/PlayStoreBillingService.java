package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service and its purchase screen. It answers unpaid: a
 * purchase comes back canceled and nothing is owned, unless a test calls setPaying(true).
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub {
	private final Context mContext;
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>(); // token -> purchase data
	private boolean mPaying = false;
	private String mBuyingSku;
	private String mBuyingPayload;

	public PlayStoreBillingService(Context context) {
		mContext = context;
	}

	/** For tests only: whether the purchase screen pays. */
	public void setPaying(boolean paying) {
		mPaying = paying;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		mBuyingSku = sku;
		mBuyingPayload = developerPayload;
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/**
	 * What the purchase screen hands back, with RESULT_OK, for the last getBuyIntent: the purchase
	 * data when paying (the SKU is then owned), else the user-canceled response code.
	 */
	public synchronized Intent purchaseResult() throws JSONException {
		Intent data = new Intent();
		if (!mPaying) {
			return data.putExtra("RESPONSE_CODE", 1);
		}
		String token = UUID.randomUUID().toString();
		String purchase = new JSONObject().put("productId", mBuyingSku).put("purchaseToken", token)
				.put("developerPayload", mBuyingPayload).toString();
		mOwned.put(token, purchase);
		return data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase);
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned.values()));
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? 0 : 8;
	}
}
