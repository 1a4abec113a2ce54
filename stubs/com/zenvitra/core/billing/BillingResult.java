// Stand-in for the result of an in-app billing call (Google Play in-app billing, which is not on
// Maven Central). The game's BillingError is this same type.
package com.zenvitra.core.billing;

public final class BillingResult {
	private final boolean success;
	private final String message;

	BillingResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return message;
	}
}
