package com.quabevex.xengine;

import com.a.a.spatial.Node;
import com.a.a.spatial.Sprite;

/**
 * Receives per-body updates and collisions from the world.
 */
public interface WorldListener {
	
	/**
	 * Called once for each body every update; onReset clears any per-run state.
	 */
	void onReset();
	void onBodyUpdate(Node node, long delta);
	void onCollision(Sprite spriteA, Sprite spriteB);
}
