/*
 * Moves a float linearly from start to end over a duration, advancing by speed times each elapsed
 * time passed to update. Pausing stops advancing without losing position, and set restarts the
 * tween with new bounds.
 */
package com.engine.core.math;

public class Tween implements Tweenable {
	float speed;

	float value;

	float start, end;

	float duration;

	boolean paused;

	public Tween() {
		reset();
	}

	public Tween(float p_instantValue) {
		set(p_instantValue, p_instantValue, 1);
	}

	public Tween(float p_start, float p_end, float p_duration) {
		set(p_start, p_end, p_duration);
	}

	@Override
	public float getValue() {
		if (speed > 0) {
			// The stored value may pass end, so it is clamped on the side the tween moves toward;
			// a zero speed takes the second branch and yields end.
			return (value < end) ? value : end;
		} else {
			return (value > end) ? value : end;
		}
	}

	/**
	 * The value the tween runs to.
	 */
	public float getEnd() {
		return end;
	}

	@Override
	public void set(float p_start, float p_end, float p_duration) {
		// A zero duration jumps straight to end with no speed, so the tween counts as finished at
		// once.
		if (p_duration == 0) {
			this.value = p_end;
			this.speed = 0;
		} else {
			this.value = p_start;
			this.speed = (p_end - p_start) / p_duration;
		}
		this.start = p_start;
		this.end = p_end;
		this.duration = p_duration;
		this.paused = false;
	}

	@Override
	public void update(long p_elapsedTime) {
		if (!this.paused) {
			// value is not clamped here: set(0, 10, 100) then update(50) gives 5 and update(60)
			// gives 11, which getValue reports as 10.
			this.value += speed * p_elapsedTime;
		}
	}

	public void reset() {
		this.set(0, 0, 0);
	}

	public boolean isFinished() {
		if (speed > 0) {
			return value >= end;
		} else {
			return value <= end;
		}
	}

	public void resume() {
		this.paused = false;
	}

	public void pause() {
		this.paused = true;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public float getProgress() {
		// Fraction of the way covered: start 0, end 10 and value 5 give 0.5; clamping in getValue
		// keeps it from exceeding 1 past the end.
		return (this.getValue() - this.start) / (this.end - this.start);
	}

}
