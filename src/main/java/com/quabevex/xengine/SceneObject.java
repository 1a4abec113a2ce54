/*
 * Per-object hooks that Scene calls in two passes, one for update and one for render.
 */
package com.quabevex.xengine;

public interface SceneObject {
	
	void preUpdate(long delta);
	void preRender(Camera camera);
	
	boolean isDead();
	
	void postUpdate(long delta);
	void postRender(Camera camera);
}
