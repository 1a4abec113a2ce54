package com.quabevex.xengine;

/**
 * An event with a type and an optional payload.
 */
public class EventData {
	
	/**
	 * type is fixed at construction. payload may be null and can be replaced later.
	 */
	public final int type;
	public Object payload;
	
	public EventData(int type){
		this.type = type;
	}
	
	public EventData(int type, Object payload){
		this.type = type;
		this.payload = payload;
	}

}
