// Stand-in for the Google Play in-app billing helper (not on Maven Central). It answers UNPAID:
// setup succeeds, the inventory owns nothing, and purchases and consumes fail. Only a test's own
// setPaidForTest call makes it answer purchases of the SKUs it names as paid. Every listener is
// called at once, on the caller's thread (the game calls it on the UI thread).
package com.zenvitra.core.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface InventoryListener {
		void onInventoryQueried(BillingResult result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface ConsumeListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	private static final BillingResult OK = new BillingResult(true, "OK");
	private static final Set<String> paidSkus = new HashSet<String>();

	public BillingHelper(Context context, String base64PublicKey) {
	}

	/** TEST ONLY: the SKUs answered as paid (and owned until consumed); none clears them. */
	public static void setPaidForTest(String... skus) {
		paidSkus.clear();
		for (String sku : skus) {
			paidSkus.add(sku);
		}
	}

	public void startSetup(SetupListener listener) {
		listener.onSetupFinished(OK);
	}

	public void queryInventory(InventoryListener listener) {
		listener.onInventoryQueried(OK, new Inventory(paidSkus));
	}

	public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseListener listener) {
		if (paidSkus.contains(sku)) {
			listener.onPurchaseFinished(OK, new Purchase(sku));
		} else {
			listener.onPurchaseFinished(new BillingResult(false, "Billing unavailable, not paid: " + sku), null);
		}
	}

	public void consume(Purchase purchase, ConsumeListener listener) {
		if (paidSkus.remove(purchase.getSku())) {
			listener.onConsumeFinished(purchase, OK);
		} else {
			listener.onConsumeFinished(purchase, new BillingResult(false, "Item not owned: " + purchase.getSku()));
		}
	}

	/** No purchase flow starts an activity, so no result is ever this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
