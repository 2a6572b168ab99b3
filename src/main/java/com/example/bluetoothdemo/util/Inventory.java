package com.example.bluetoothdemo.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases owned at the billing service, by SKU.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The purchase of this SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		// One purchase per SKU: a second one with the same SKU replaces the first.
		mPurchaseMap.put(p.getSku(), p);
	}
}
