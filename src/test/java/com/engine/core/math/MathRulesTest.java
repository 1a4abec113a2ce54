/*
 * Checks that a Rect keeps its size when moved and includes its edges, and that a Tween moves
 * linearly, holds while paused and stops at its end value.
 */
package com.engine.core.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathRulesTest {

	@Test
	public void rectMovesWithItsSizeAndCountsEdgesInside() {
		// The rect is 3 wide and 3 tall, so moving its left-bottom corner to (10, 20) puts right
		// at 13 and top at 23.
		Rect r = new Rect(2, 5, 1, 4).setPosition(10, 20);
		assertEquals(13, r.right, 0);
		assertEquals(23, r.top, 0);
		assertTrue(r.contains(10, 23));
		assertFalse(r.contains(13.01f, 21));
		r.translate(-1, 1);
		assertEquals(9, r.left, 0);
		assertEquals(24, r.top, 0);
	}

	@Test
	public void tweenClampsAtItsEndInEitherDirectionAndHoldsWhilePaused() {
		Tween up = new Tween(0, 10, 500);
		up.update(250);
		// 250 of 500 ms is half the way from 0 to 10, giving 5; while paused, a 1000 ms update
		// leaves it there.
		assertEquals(5, up.getValue(), 1e-4);
		up.pause();
		up.update(1000);
		assertEquals(5, up.getValue(), 1e-4);
		up.resume();
		up.update(1000);
		assertEquals(10, up.getValue(), 0);
		assertTrue(up.isFinished());

		Tween down = new Tween(1, 0.5f, 100);
		down.update(40);
		assertFalse(down.isFinished());
		// 40 plus 80 ms passes the 100 ms length, and the value stops at 0.5 instead of
		// overshooting.
		down.update(80);
		assertEquals(0.5f, down.getValue(), 0);
		assertTrue(down.isFinished());

		// A zero length is finished at once and already holds its end value.
		Tween instant = new Tween(3, 7, 0);
		assertTrue(instant.isFinished());
		assertEquals(7, instant.getValue(), 0);
	}
}
