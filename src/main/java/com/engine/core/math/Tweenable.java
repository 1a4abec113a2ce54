/*
 * Value that moves over time: set gives start, end and duration, update advances it by elapsed
 * time, and getValue reads the current value.
 */
package com.engine.core.math;

public interface Tweenable {

	public float getValue();

	public void set(float p_start, float p_end, float p_duration);

	public void update(long p_elapsedTime);

}
