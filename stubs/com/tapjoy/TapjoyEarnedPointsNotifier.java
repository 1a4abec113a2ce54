// Stand-in for the Tapjoy SDK's TapjoyEarnedPointsNotifier (a vendor SDK, not on Maven Central):
// told of points earned on the offer wall.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
