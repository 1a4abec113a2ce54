/*
 * Callback that EventBus.dispatch invokes once for each queued event.
 */
package com.quabevex.xengine;

public interface EventListener {
	
	void onEvent(EventData event);
}
