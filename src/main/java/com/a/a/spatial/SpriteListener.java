/*
 * Receives the sprite each time Sprite.notifyListener runs with a listener set.
 */
package com.a.a.spatial;

public interface SpriteListener {

	void onNotify(Sprite body);
}
