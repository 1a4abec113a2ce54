// Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier (a vendor SDK, not on Maven Central): receives the
// balance after a spend, or a failure message.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
