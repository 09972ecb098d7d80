/*
 * IabHelper's inventory query writes these package-private maps directly. A lookup for an unknown
 * SKU returns false or null, and a later put for the same SKU replaces the earlier entry.
 */
package com.talsaren.android.googleinapp.util;

import java.util.HashMap;
import java.util.Map;

/** Owned purchases and product details, by SKU, from one inventory query. */
public class Inventory {
	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
}
