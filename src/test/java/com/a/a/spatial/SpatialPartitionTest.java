package com.a.a.spatial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabevex.xengine.Camera;
import com.quabevex.xengine.TestEngine;
import com.quabevex.xengine.WorldListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stage insert/remove and wrap-around on a world centred on the origin, as GameLevel's is. */
@RunWith(RobolectricTestRunner.class)
public class SpatialPartitionTest {

	private final TestEngine engine = TestEngine.create();
	private final WrapManager world = new WrapManager(engine, -1024, -1024, 1024, 1024);
	private final SpatialPartition stage = new SpatialPartition(world, 3, 64);

	public SpatialPartitionTest() {
		// Every world in the game wraps in x; only then does the tree collect its moving nodes.
		world.wrapX = true;
	}

	/** Moves its body by (dx, dy) each update; removes it once x reaches removeAt. */
	private static WorldListener mover(final float dx, final float dy, final float removeAt) {
		return new WorldListener() {
			public void onReset() {}
			public void onBodyUpdate(Node n, long delta) {
				n.translate(dx, dy);
				if (n.modelMatrix[12] >= removeAt)
					n.queueRemoval();
			}
			public void onCollision(Sprite a, Sprite b) {}
		};
	}

	private Sprite sprite(float x, float y, float scale, WorldListener l) {
		Sprite s = new Sprite(engine, stage, x, y, 50);
		s.setScale(scale);
		s.setCallback(l);
		return s;
	}

	@Test
	public void insertedNodesUpdateEveryTickUntilTheRemovalTheyQueueIsApplied() {
		Sprite s = sprite(0, 0, 4, mover(5, 0, 10));
		assertTrue(stage.add(s));
		stage.tick(16, false);
		assertEquals(5, s.modelMatrix[12], 0);
		assertTrue(stage.objects.contains(s));
		stage.tick(16, false);
		assertFalse(stage.objects.contains(s));
		stage.tick(16, false);
		assertEquals(10, s.modelMatrix[12], 0);
	}

	@Test
	public void nodesLeavingTheWorldReenterFromTheOppositeSide() {
		world.wrapY = true;
		engine.getScene().getCamera().eye.x = 500;
		Sprite moving = sprite(-1020, 0, 4, mover(-10, 0, 2000));
		Sprite stillX = sprite(-1020, 0, 0, mover(-10, 0, 2000));
		Sprite stillY = sprite(0, 1020, 0, mover(0, 10, 2000));
		stage.add(moving);
		stage.add(stillX);
		stage.add(stillY);
		stage.tick(16, false);
		assertEquals(1018, moving.modelMatrix[12], 0);
		// The camera sees the right half, where the node now is, so it joins the main list.
		assertTrue(stage.objects.contains(moving));
		// Nodes without size are kept outside the tree and wrap by the world's width and height.
		assertEquals(1018, stillX.modelMatrix[12], 0);
		assertEquals(-1018, stillY.modelMatrix[13], 0);
	}

	@Test
	public void aNodeCrossingACornerWrapsInBothAxes() {
		world.wrapY = true;
		Sprite moving = sprite(-1020, -1020, 4, mover(-10, -10, 2000));
		stage.add(moving);
		stage.tick(16, false);
		assertEquals(1018, moving.modelMatrix[12], 0);
		assertEquals(1018, moving.modelMatrix[13], 0);
	}

	@Test
	public void nodesAddedAtOnePointShareALeaf() {
		Sprite[] same = new Sprite[5];
		for (int i = 0; i < same.length; i++) {
			same[i] = sprite(10, 10, 4, null);
			stage.add(same[i]);
		}
		stage.tick(16, false);
		for (Sprite s : same)
			assertTrue(stage.objects.contains(s));
	}

	@Test
	public void aCameraNearAnEdgeGetsACopyShiftedAcrossTheWorld() {
		Camera cam = engine.getScene().getCamera();
		cam.eye.set(-900, 0, 100);
		cam.target.set(-900, 0, 0);
		world.update(16);
		assertTrue(world.regionActive[0]);
		assertFalse(world.regionActive[1]);
		assertEquals(1148, world.regionCameras[0].eye.x, 0);
		assertEquals(1148, world.regionCameras[0].target.x, 0);
	}
}
