/*
 * A shop button without a discount badge; a tap starts the in-app purchase of SKU "option1"
 * through ShopScene.startPurchase.
 */
package com.quabevex.scene;

class Option1Button extends ShopScene.ShopItem {
	private final ShopScene shopScene;

	Option1Button(ShopScene shopScene, int iconID, int tagID) {
		shopScene.super(iconID, tagID);
		this.shopScene = shopScene;
	}

	@Override
	public boolean onTap(float x, float y) {
		shopScene.startPurchase("option1");
		
		return true;
	}
}
