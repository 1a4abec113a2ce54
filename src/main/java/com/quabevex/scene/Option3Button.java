/*
 * A shop button with a discount badge; a tap starts the in-app purchase of SKU "option3" through
 * ShopScene.startPurchase.
 */
package com.quabevex.scene;

class Option3Button extends ShopScene.ShopItem {
	private final ShopScene shopScene;

	Option3Button(ShopScene shopScene, int iconID, int tagID, int discountID) {
		shopScene.super(iconID, tagID, discountID);
		this.shopScene = shopScene;
	}

	@Override
	public boolean onTap(float x, float y) {
		shopScene.startPurchase("option3");

		return true;
	}
}
