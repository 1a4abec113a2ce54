// Stand-in for a Google Play in-app purchase record: only the product id (SKU) the game reads.
package com.zenvitra.core.billing;

public final class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
