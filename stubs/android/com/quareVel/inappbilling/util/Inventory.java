// Stand-in for the in-app billing helper's Inventory: the purchases owned at query time.
package com.quareVel.inappbilling.util;

import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchases;

	/**
	 * Takes a ready map, while the helper's Inventory starts empty and is filled later.
	 */
	Inventory(Map<String, Purchase> purchases) {
		mPurchases = purchases;
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
