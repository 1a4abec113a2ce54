/*
 * Gives Updatable implementations an active flag that starts true and is toggled by activate and
 * deactivate, leaving only update to subclasses.
 */
package com.engine.core.input;

public abstract class BaseUpdatable implements Updatable{
	private boolean enabled;
	
	protected BaseUpdatable(){
		enabled = true;
	}
	

	@Override
	public boolean isActive() {
		return enabled;
	}

	@Override
	public void activate() {
		enabled = true;
	}

	@Override
	public void deactivate() {
		enabled = false;
	}

}
