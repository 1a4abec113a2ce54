// Stand-in for the Google Play in-app billing inventory: the purchases the user owns, by SKU.
package com.zenvitra.core.billing;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Iterable<String> ownedSkus) {
		for (String sku : ownedSkus) {
			purchases.put(sku, new Purchase(sku));
		}
	}

	/** The owned purchase of this SKU, or null. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
