/*
 * Owner of nodes; Sprite takes its z from getLayer and queues its removal here.
 */
package com.a.a.spatial;

public interface Stage {

	boolean add(Node body);
	void queueRemoval(Node body);
	void remove(Node body);
	void tick(long deltaMillis, boolean visible);
	float getLayer();
	float getHeight();
}
