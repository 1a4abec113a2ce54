package com.quabevex.xengine;

import com.engine.core.util.ObjectPool;

import java.util.ArrayList;

/**
 * Runs callbacks once their scheduled time has elapsed.
 */
public final class TimerScheduler {
	
	public interface Callback {
		
		public abstract void fire();
	}
	
	private static class Timer {
		private long remaining;
		private Callback callback; 
		
		/**
		 * Fires once remaining reaches zero or below. A 100 timer ticked by 60 twice fires on the
		 * second tick, at -20.
		 */
		boolean tick(long time){
			remaining -= time;
			
			if(this.remaining <= 0){
				callback.fire();
				return true;
			}
			
			return false;
		}
	}
	
	private XEngineActivity activity;
	
	private ArrayList timers;
	
	ObjectPool pool;
	
	public TimerScheduler(XEngineActivity activity){
		this.activity = activity;
		
		timers = new ArrayList(128);

		ObjectPool.PoolFactory<Timer> factory = new ObjectPool.PoolFactory<Timer>(){
			public Timer create() {
				return new Timer();
			}
		};
		// Timers are pooled and returned to the pool on fire, cancel or clear.
		pool = new ObjectPool(factory, 128, true);
	}
	
	public void clear(){
		for(int i = 0; i < timers.size(); i++)
			pool.release((Timer)timers.get(i));
		
		timers.clear();
	}
	
	public void update(long time){
		// Each timer leaves the list before it ticks, so a callback that cancels it or clears the
		// scheduler finds it gone. One that has not fired goes back into its slot and i advances;
		// otherwise the entry shifted into slot i is not skipped.
		for(int i = 0; i < timers.size();){
			Timer timer = (Timer)timers.remove(i);
			if(timer.tick(time))
				pool.release(timer);
			else
				timers.add(i++, timer);
		}
	}
	
	public void schedule(long time, Callback calllback){
		Timer timer = (Timer) pool.obtain();
		
		timer.remaining = time;
		timer.callback = calllback;
		
		timers.add(timer);
	}
	
	public void cancel(Callback callback){
		for(int i = 0; i < timers.size();){
			// Removes every timer whose callback is equal, not just the first.
			if(((Timer)timers.get(i)).callback.equals(callback)){
				pool.release((Timer)timers.get(i));
				timers.remove(i);
			}
			else
				i++;
		}
	}
}
