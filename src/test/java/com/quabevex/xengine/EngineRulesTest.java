/*
 * Tests engine rules against a TestEngine and a wrapping SpatialPartition stage: the event bus
 * queue, timer firing and cancelling, a composite body's children, and contact checks and
 * responses through the engine's contactManager. Sprites come from sprite(), which puts them on
 * the x axis with their scale as the radius the contact tests measure. JUnit builds a new instance
 * for each test, so every test gets its own engine and stage.
 */
package com.quabevex.xengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.spatial.SpatialPartition;
import com.a.a.spatial.Sprite;
import com.a.a.spatial.WrapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Event dispatch, timer scheduling and contact overlap/resolution. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	private final TestEngine engine = TestEngine.create();
	/**
	 * The WrapManager spans -100..100 on both axes, and every sprite these tests make sits well
	 * inside it.
	 */
	private final SpatialPartition stage = new SpatialPartition(new WrapManager(engine, -100, -100, 100, 100), 1, 16);

	private Sprite sprite(float x, float radius, int id) {
		Sprite s = new Sprite(engine, stage, x, 0, id);
		s.setScale(radius);
		return s;
	}

	@Test
	public void eventsWaitForDispatchAndOnesPostedDuringItArriveInTheSameCall() {
		final EventBus bus = new EventBus();
		final List<Integer> seen = new ArrayList<Integer>();
		bus.addListener(new EventListener() {
			public void onEvent(EventData e) {
				seen.add(e.type);
				if (e.type == 1)
					bus.post(new EventData(2));
			}
		});
		// A posted event is only queued, so the listener has seen nothing until dispatch runs.
		bus.post(new EventData(1));
		assertTrue(seen.isEmpty());
		// Type 1 posts type 2 from inside the listener, and that event is delivered in this same
		// call.
		bus.dispatch();
		assertEquals(Arrays.asList(1, 2), seen);
		// The queue is empty after the first dispatch, so a second dispatch delivers nothing.
		bus.dispatch();
		assertEquals(2, seen.size());
	}

	@Test
	public void timersFireOnceWhenTheirTimeRunsOutAndCancelledOnesNever() {
		TimerScheduler timers = new TimerScheduler(engine);
		final List<String> fired = new ArrayList<String>();
		timers.schedule(100, new TimerScheduler.Callback() { public void fire() { fired.add("a"); } });
		timers.schedule(50, new TimerScheduler.Callback() { public void fire() { fired.add("b"); } });
		TimerScheduler.Callback c = new TimerScheduler.Callback() { public void fire() { fired.add("c"); } };
		timers.schedule(100, c);
		timers.cancel(c);
		// After 60 ms only b (50) is due, a has 40 ms left, and c was cancelled before any time
		// passed.
		timers.update(60);
		assertEquals(Arrays.asList("b"), fired);
		// This brings the total to 100, so a fires; the following 1000 ms fire nothing, because
		// each timer fires once.
		timers.update(40);
		timers.update(1000);
		assertEquals(Arrays.asList("b", "a"), fired);
	}

	@Test
	public void aCallbackMayCancelItselfOrClearTheTimersWhenItFires() {
		final TimerScheduler timers = new TimerScheduler(engine);
		final List<String> fired = new ArrayList<String>();
		timers.schedule(10, new TimerScheduler.Callback() {
			public void fire() { fired.add("self"); timers.cancel(this); }
		});
		timers.schedule(100, new TimerScheduler.Callback() { public void fire() { fired.add("later"); } });
		// The first callback cancels itself while firing, and the 100 ms timer still fires on time
		// after that.
		timers.update(10);
		timers.update(90);
		assertEquals(Arrays.asList("self", "later"), fired);

		timers.schedule(10, new TimerScheduler.Callback() {
			public void fire() { fired.add("clear"); timers.clear(); }
		});
		timers.schedule(100, new TimerScheduler.Callback() { public void fire() { fired.add("gone"); } });
		// This callback clears every timer while it fires, so "gone" never fires.
		timers.update(10);
		timers.update(90);
		assertEquals(Arrays.asList("self", "later", "clear"), fired);
	}

	@Test
	public void aRemovedChildKeepsItsOwnRotation() {
		CompositeBody body = new CompositeBody(engine, stage, 0, 0, 50);
		body.setDirection(1, 0);
		Sprite child = sprite(5, 3, 50);
		child.setDirection(0, -1);
		// The child's own rotation is copied before it joins a body facing (1,0), so it can be
		// compared after removal.
		float[] own = child.rotationMatrix.clone();
		body.addChild(child);
		body.removeChild(child);
		assertTrue(Arrays.equals(own, child.rotationMatrix));
	}

	@Test
	public void spritesTouchWhileTheirCentresAreWithinTheSumOfTheirRadii() {
		Sprite a = sprite(0, 3, 50);
		// The radii add up to 7, so centres 6.9 apart touch and centres 7.1 apart do not.
		Sprite b = sprite(6.9f, 4, 50);
		assertTrue(engine.contactManager.checkContact(a, b));
		b.setPosition(7.1f, 0);
		assertFalse(engine.contactManager.checkContact(a, b));
	}

	@Test
	public void headOnContactSwapsEqualMassVelocitiesAndPushesBothApart() {
		Sprite a = sprite(0, 5, 50);
		Sprite b = sprite(8, 5, 50);
		a.setVelocity(2, 0);
		b.setVelocity(-2, 0);
		// Radius 5 each, centres 8 apart, closing at 2 and -2. The expected impulse is 4, the
		// velocities swap, and each centre moves out by 3 (to -3 and 11).
		engine.contactManager.resolveContact(a, b);
		assertEquals(4, engine.contactManager.getSolver().getAccumulatedImpulse(), 1e-5);
		assertEquals(-2, a.motion.x, 1e-5);
		assertEquals(2, b.motion.x, 1e-5);
		// Index 12 of the column-major model matrix holds the x translation.
		assertEquals(-3, a.modelMatrix[12], 1e-5);
		assertEquals(11, b.modelMatrix[12], 1e-5);
	}

	@Test
	public void aPairConstraintTakesContactsOfItsIdsInEitherOrder() {
		final int[] calls = {0};
		// The constraint is keyed on ids 7 and 9, and here a has 9 and b has 7.
		engine.contactManager.add(new PairConstraint(7, 9) {
			public void resolve(Sprite a, Sprite b) { calls[0]++; }
		});
		Sprite a = sprite(0, 5, 9);
		Sprite b = sprite(8, 5, 7);
		a.setVelocity(2, 0);
		engine.contactManager.resolveContact(a, b);
		engine.contactManager.resolveContact(b, a);
		// The constraint is called for both argument orders. a keeps its velocity of 2, while the
		// head-on test shows the default response would have swapped it.
		assertEquals(2, calls[0]);
		assertEquals(2, a.motion.x, 0);
	}
}
