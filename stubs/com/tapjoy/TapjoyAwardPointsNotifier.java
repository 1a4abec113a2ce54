// Stand-in for the Tapjoy SDK's TapjoyAwardPointsNotifier (a vendor SDK, not on Maven Central): receives the
// balance after an award, or a failure message.
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String currencyName, int pointTotal);

	void getAwardPointsResponseFailed(String error);
}
