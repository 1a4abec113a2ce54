package com.engine.core.util;

import java.util.ArrayList;

/**
 * Reuses objects made by a factory: obtain takes a free one or makes a new one, release hands
 * one back. At most capacity free objects are kept; more released ones are dropped.
 */
public class ObjectPool<T> {

	public interface PoolFactory<T> {
		T create();
	}

	private final PoolFactory<T> factory;
	private final ArrayList<T> free;
	private final int capacity;
	private final boolean grow;

	/**
	 * grow: obtain makes a new object when none is free; without it an empty pool gives null.
	 */
	public ObjectPool(PoolFactory<T> factory, int capacity, boolean grow) {
		this.factory = factory;
		this.capacity = capacity;
		this.grow = grow;
		this.free = new ArrayList<T>(capacity);
	}

	public T obtain() {
		if (free.isEmpty())
			return grow ? factory.create() : null;
		return free.remove(free.size() - 1);
	}

	public void release(T object) {
		if (free.size() < capacity)
			free.add(object);
	}
}
