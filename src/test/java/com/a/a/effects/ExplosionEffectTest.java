/*
 * Checks that an explosion spawned at a sprite adds six particle emitters to the stage, each
 * already emitting and placed at the sprite's x and y, and that the sprite itself is queued for
 * removal.
 */
package com.a.a.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.a.a.spatial.Node;
import com.a.a.spatial.RecordingStage;
import com.a.a.spatial.Sprite;
import com.engine.core.math.Vector3;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.xengine.TestEngine;
import com.zendetor.effect.ParticleEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ExplosionEffectTest {

	@Test
	public void anExplosionInsertsThreeRunningSmokeAndFirePairsAndRemovesWhatBlewUp() {
		MainActivity game = TestEngine.install(new MainActivity());
		RecordingStage stage = new RecordingStage();
		Sprite rock = new Sprite(game, stage, 10, 20, 50);
		new ExplosionEffect(game).spawnExplosion(rock, new Vector3(1, 0, 0));

		assertEquals(6, stage.inserted.size());
		for (Node n : stage.inserted) {
			ParticleEmitter e = (ParticleEmitter) n;
			assertTrue(e.isEmitting());
			// Elements 12 and 13 of the model matrix hold the translation, so they must equal the
			// rock's 10 and 20.
			assertEquals(10, e.modelMatrix[12], 0);
			assertEquals(20, e.modelMatrix[13], 0);
		}
		// Compared as a set, so the rock may be queued more than once, but no other node may be
		// queued.
		assertEquals(Collections.singleton((Node) rock), new HashSet<Node>(stage.removed));
	}
}
