/*
 * A shop button that asks the system to open a store details page through a market URI when
 * tapped; if no installed app can handle that intent, it posts a MarketToast to the UI thread
 * instead.
 */
package com.quabevex.scene;

import android.content.Intent;
import android.net.Uri;

class MarketButton extends ShopScene.ShopItem {
	final ShopScene shopScene;

	MarketButton(ShopScene shopScene, int iconID, int tagID, int discountID) {
		shopScene.super(iconID, tagID, discountID);
		this.shopScene = shopScene;
	}

	@Override
	public boolean onTap(float x, float y) {
		// Music is paused before the intent starts and resumed right after, whether or not an app
		// was found.
		shopScene.mainActivity.soundManager.pauseMusic();
		
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.gorn.game.hitthedrums"));
			shopScene.mainActivity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			shopScene.mainActivity.runOnUiThread(new MarketToast(this));
		}
		
		shopScene.mainActivity.soundManager.playMusic();
		return true;
	}
}
