/*
 * A shop button whose tap shows Tapjoy's offers through the shared TapjoyConnect instance; the tap
 * is always reported as handled.
 */
package com.quabevex.scene;

import com.tapjoy.TapjoyConnect;

class OffersButton extends ShopScene.ShopItem {
	private final ShopScene shopScene;

	OffersButton(ShopScene shopScene, int iconID, int tagID, int discountID) {
		shopScene.super(iconID, tagID, discountID);
		this.shopScene = shopScene;
	}

	@Override
	public boolean onTap(float x, float y) {
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
		
		return true;
	}
}
