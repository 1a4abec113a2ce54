package com.app.common.analytics;

/**
 * Runnable with one String input, set before its thread starts and read in run.
 */
public abstract class ParamRunnable implements Runnable {

	// Single parameter for runnable to pass on (String).
	public String value;
	
	public ParamRunnable(){
		value = null;
	}
	
}
