// Stand-in for the Tapjoy SDK's TapjoyNotifier (a vendor SDK, not on Maven Central): receives the
// current balance, or a failure message.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
