package com.zenvitra.core.http;

/**
 * How many times a request may be sent again after a failed try.
 */
public class RetryPolicy {
	private int currentRetryCount;
	private int maxRetries;
	public RetryPolicy(int maxRetries) {
		this.maxRetries=maxRetries;
		currentRetryCount=0;
	}
	public int getCurrentRetryCount() {
		return currentRetryCount;
	}
	/**
	 * Counts one more try and returns false once none remain.
	 */
	public boolean retry() {
		if(currentRetryCount>=maxRetries) return false;
		currentRetryCount++;
		return true;
	}
}
