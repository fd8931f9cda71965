// Stand-in for the in-app billing helper's Purchase: SKU and order id of one purchase.
package com.quareVel.inappbilling.util;

public class Purchase {

	private final String mSku;
	private final String mOrderId;

	/**
	 * Takes the fields directly, while the helper's Purchase parses them from the purchase JSON.
	 */
	Purchase(String sku, String orderId) {
		mSku = sku;
		mOrderId = orderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
