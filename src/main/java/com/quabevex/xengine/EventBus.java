/*
 * Queues posted events until dispatch hands each one, in post order, to every listener in
 * registration order, then empties the queue.
 */
package com.quabevex.xengine;

import java.util.ArrayList;

/**
 * Queues posted events and delivers them to all listeners on dispatch.
 */
public class EventBus {
	
	private ArrayList events = new ArrayList(16);
	private ArrayList listeners = new ArrayList(16);
	
	void dispatch(){
		// The size is reread on each pass, so events that a listener posts during dispatch are
		// delivered in the same call before the clear.
		for(int i =0; i < events.size(); i++){
			EventData event = (EventData)events.get(i);
			
			for(int j = 0; j < listeners.size(); j++)
				((EventListener)listeners.get(j)).onEvent(event);
		}
		
		events.clear();
	}
	
	public void post(EventData event){
		events.add(event);
	}
	
	public void addListener(EventListener listener){
		if(listeners.contains(listener) == false)
			listeners.add(listener);
	}
	
	public void removeListener(EventListener listener){
		if(listeners.remove(listener) == false)
			throw new RuntimeException("Event listener not found: " + listener);
	}

}
