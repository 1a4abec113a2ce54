// Stand-in for Google Mobile Ads' banner AdView, inflated from res/layout/bannered_layout.xml.
// Offline: loadAd never loads anything and the listener is never called, so the view stays an
// empty area shown or hidden only by the game's own setVisibility calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
