/*
 * Hooks that return true to make Camera skip its own viewport or view step.
 */
package com.quabevex.xengine;

public interface CameraController {

	boolean onViewportChanged(Camera camera);
	boolean onCameraUpdate(Camera camera, long delta);
}
