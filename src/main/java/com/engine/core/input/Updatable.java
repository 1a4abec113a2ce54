/*
 * Per-frame input callback with an on/off flag; InputManager.update calls update only while
 * isActive returns true.
 */
package com.engine.core.input;

public interface Updatable {

	public void update(InputManager p_input, long p_elapsedTime);

	boolean isActive();

	void activate();

	void deactivate();

}
