/*
 * Holds an axis-aligned rectangle as four float edges with y growing upward, so top is expected to
 * be at least bottom and right at least left. Mutators change the instance in place and return it
 * for chaining.
 */
package com.engine.core.math;

public final class Rect {
	public float top, bottom, right, left;

	public Rect() {
		this.top = 0;
		this.bottom = 0;
		this.right = 0;
		this.left = 0;
	}

	/**
	 * Arguments run left, right, bottom, top, not in the order the fields are declared.
	 */
	public Rect(float p_left, float p_right, float p_bottom, float p_top) {
		this.left = p_left;
		this.right = p_right;
		this.bottom = p_bottom;
		this.top = p_top;
	}

	public Rect(Rect p_rect) {
		set(p_rect);
	}

	public float getWidth() {
		return right - left;
	}

	/**
	 * Scales about the origin, not the centre: (left 1, right 3, bottom 1, top 3) scaled by 2
	 * becomes (2, 6, 2, 6).
	 */
	public Rect scale(float p_scale) {
		this.left *= p_scale;
		this.right *= p_scale;
		this.bottom *= p_scale;
		this.top *= p_scale;

		return this;
	}

	public Rect set(float p_left, float p_right, float p_bottom, float p_top) {
		this.left = p_left;
		this.right = p_right;
		this.bottom = p_bottom;
		this.top = p_top;
		return this;
	}

	public Rect set(Rect p_rect) {
		return set(p_rect.left, p_rect.right, p_rect.bottom, p_rect.top);
	}

	public boolean contains(float x, float y) {
		// Edges are inclusive, so a point on the border counts as inside.
		return (x >= this.left && x <= this.right) && (y >= this.bottom && y <= this.top);
	}

	public float getHeight() {
		return top - bottom;
	}

	public Rect setPosition(float p_x, float p_y) {
		// Width and height are read from the old edges before left and bottom change, so this
		// order keeps the size: left 2, right 5 moved to x 10 gives right 13, then left 10.
		this.right = p_x + getWidth();
		this.left = p_x;
		this.top = p_y + getHeight();
		this.bottom = p_y;

		return this;
	}

	/* Translates bottom,left,top and right by this param.*/
	public Rect translate(float p_x, float p_y) {
		this.left += p_x;
		this.right += p_x;

		this.bottom += p_y;
		this.top += p_y;

		return this;
	}
}
