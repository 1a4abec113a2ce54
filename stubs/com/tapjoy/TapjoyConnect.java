// Stand-in for the Tapjoy SDK's TapjoyConnect (a vendor SDK, not on Maven Central). Offline: each
// connect opens an account kept in memory with 0 points; the balance is answered and spent through
// the notifiers at once. It never grants points by itself: only a test's earnPointsForTest does.
// The offer wall and actions send and show nothing.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {
	private static final String CURRENCY_NAME = "Points";
	private static TapjoyConnect instance;

	private int pointTotal;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;

	private TapjoyConnect() {
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect();
	}

	/** Null until requestTapjoyConnect has been called. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void appPause() {
	}

	public void appResume() {
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY_NAME, pointTotal);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > pointTotal) {
			notifier.getSpendPointsResponseFailed("Balance too low: " + pointTotal + " " + CURRENCY_NAME);
			return;
		}
		pointTotal -= amount;
		notifier.getSpendPointsResponse(CURRENCY_NAME, pointTotal);
	}

	public void showOffers() {
	}

	public void actionComplete(String actionId) {
	}

	/** TEST ONLY: plays the offer wall crediting points, which reach the earned-points notifier. */
	public void earnPointsForTest(int amount) {
		pointTotal += amount;
		if (earnedPointsNotifier != null) {
			earnedPointsNotifier.earnedTapPoints(amount);
		}
	}
}
