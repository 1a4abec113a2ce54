/*
 * Mutable 2D float vector with a static dot product and in-place set and normalize that return the
 * instance.
 */
package com.engine.core.math;

public final class Vector2 {
	public float x, y;

	public Vector2() {
		x = 0;
		y = 0;
	}

	public Vector2(float p_x, float p_y) {
		x = p_x;
		y = p_y;
	}

	public static float dot(Vector2 vec1, Vector2 vec2) {
		// Example: (1, 2) dot (3, 4) is 3 + 8 = 11.
		return vec1.x * vec2.x + vec1.y * vec2.y;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public Vector2 set(float p_x, float p_y) {
		this.x = p_x;
		this.y = p_y;

		return this;
	}

	/**
	 * Divides each component by the current length, so (3, 4) becomes (0.6, 0.8).
	 */
	public Vector2 normalize() {
		float length = length();

		this.x = this.x / length;
		this.y = this.y / length;

		return this;

	}
}
