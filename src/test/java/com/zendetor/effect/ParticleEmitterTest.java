/*
 * Tests ParticleEmitter timing and pooling against a RecordingStage, which keeps lists of the
 * nodes inserted into and removed from it.
 */
package com.zendetor.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.a.a.spatial.Node;
import com.a.a.spatial.RecordingStage;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.TestEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParticleEmitterTest {

	private final RecordingStage stage = new RecordingStage();

	/**
	 * The layer's bind, draw and unbind are empty, so no GL calls run.
	 */
	private final ParticleRenderer layer = new ParticleRenderer(5, 1) {
		public void bind(Node n) {}
		public void draw(Node n, Camera c) {}
		public void unbind(Node n) {}
	};

	@Test
	public void emitsOneParticlePerIntervalAtItsPositionAfterItsDelayAndReusesExpiredOnes() {
		ParticleEmitter e = new ParticleEmitter(TestEngine.create(), stage, 30, 40, 4, layer);
		e.setSpawnInterval(500).setLifetime(300).setDelay(200);
		e.update(1000);
		assertTrue("not started", stage.inserted.isEmpty());
		e.start();
		e.update(150);
		e.update(150);
		// After 300 ms nothing has been emitted, even though the 200 ms delay is over.
		assertTrue("still delayed", stage.inserted.isEmpty());
		e.update(1100);
		// By 1400 ms two particles are out, which fits one every 500 ms after the delay.
		assertEquals(2, stage.inserted.size());
		Particle p = (Particle) stage.inserted.get(0);
		assertEquals(30, p.modelMatrix[12], 1e-4);
		assertEquals(40, p.modelMatrix[13], 1e-4);
		assertTrue(stage.removed.isEmpty());

		// Running a particle for its 300 ms lifetime removes it from the stage.
		p.update(300);
		assertEquals(Arrays.asList((Node) p), stage.removed);
		e.update(400);
		assertEquals(3, stage.inserted.size());
		// The next emission reuses the expired particle as the third insert.
		assertSame(p, stage.inserted.get(2));
	}
}
