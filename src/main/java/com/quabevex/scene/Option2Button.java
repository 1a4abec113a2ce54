/*
 * A shop button with a discount badge; a tap starts the in-app purchase of SKU "option2" through
 * ShopScene.startPurchase.
 */
package com.quabevex.scene;

class Option2Button extends ShopScene.ShopItem {
	private final ShopScene shopScene;

	Option2Button(ShopScene shopScene, int iconID, int tagID, int discountID) {
		shopScene.super(iconID, tagID, discountID);
		this.shopScene = shopScene;
	}

	@Override
	public boolean onTap(float x, float y) {
		shopScene.startPurchase("option2");
		
		return true;
	}
}
