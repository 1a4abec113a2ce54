package com.a.a.spatial;

public interface Stage {

	boolean contains(Node body);
	void add(Node body);
	void remove2(Node body);
	void tick(long deltaMillis, boolean visible);
	/**
	 * Sprite passes this as the third argument whenever it sets a translation.
	 */
	float getScale();
	float getAspect();
}
