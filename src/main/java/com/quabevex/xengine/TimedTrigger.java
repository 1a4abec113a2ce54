package com.quabevex.xengine;

import com.a.a.spatial.Node;
import com.a.a.spatial.Sprite;

/**
 * A WorldListener that triggers after some elapsed duration.
 */
public final class TimedTrigger implements WorldListener {
	
	private long elapsed = 0, duration;
	
	public TimedTrigger(long duration){
		this.duration = duration;
	}

	@Override
	public void onReset() {
		elapsed = 0;
	}

	@Override
	public void onBodyUpdate(Node dynamic, long delta) {
		// elapsed is shared by every body, so each body's update adds delta. With two bodies it
		// advances twice per frame.
		elapsed += delta;
		
		// Once reached, queueRemoval runs on every update until onReset.
		if(elapsed >= duration)
			dynamic.queueRemoval();
	}

	@Override
	public void onCollision(Sprite spriteA, Sprite spriteB) {
		
	}

	public long getElapsed() {
		return elapsed;
	}

	public long getDuration() {
		return duration;
	}
}
