/*
 * Pairs a count with its timestamp; set overwrites both together.
 */
package com.a.a.screens;

public class TimedCount {

	public int count;
	public long timestamp;

	{
		count = 0;
		timestamp = 0L;
	}

	public void set(int count, long timestamp) {
		this.count = count;
		this.timestamp = timestamp;
	}
}
