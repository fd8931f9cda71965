// Stand-in for the in-app billing helper and the app store behind it. Nothing is paid: purchases
// fail and the inventory is empty, unless a test calls setPaidForTesting(true). Results arrive
// later on the main looper, as the store's would.
package com.quareVel.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static boolean sPaid = false;
	// Purchases owned and not yet consumed, by SKU.
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Test-only switch: true makes purchases succeed. Each call also empties the inventory. */
	public static void setPaidForTesting(boolean paid) {
		sPaid = paid;
		sOwned.clear();
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Always false, while the real helper claims the results of its own purchase requests.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * No purchase screen opens here: act, requestCode and extraData go unused and the result is
	 * simply posted, so no activity result ever arrives.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final IabResult result;
		final Purchase purchase;
		if (sPaid) {
			purchase = new Purchase(sku, UUID.randomUUID().toString());
			sOwned.put(sku, purchase);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		} else {
			purchase = null;
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid.");
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new HashMap<String, Purchase>(sOwned));
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(
						new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = sOwned.values().remove(purchase)
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void dispose() {
	}
}
