/*
 * A Runnable that MarketButton posts to the UI thread to show a long toast when no app opened the
 * store link.
 */
package com.quabevex.scene;

import android.widget.Toast;

class MarketToast implements Runnable {
	private final MarketButton button;

	MarketToast(MarketButton button) {
		this.button = button;
	}

	@Override
	public void run() {
		Toast.makeText(button.shopScene.mainActivity, "Couldn't find appropriate application", Toast.LENGTH_LONG).show();
	}
}
