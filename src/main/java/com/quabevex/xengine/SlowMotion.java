package com.quabevex.xengine;

/**
 * Payload of the slow-motion event (type 2097153): how much time slows and for how long (ms).
 */
public class SlowMotion {
	public final long factor;
	public final long duration;

	public SlowMotion(long factor, long duration) {
		this.factor = factor;
		this.duration = duration;
	}
}
