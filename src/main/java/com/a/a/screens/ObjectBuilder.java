package com.a.a.screens;

import com.engine.core.util.GlHelper;
import com.engine.core.math.Rect;
import com.a.a.spatial.MirroredProjectionRenderer;
import com.a.a.spatial.SpatialPartition;
import com.a.a.spatial.Sprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.xengine.VelocityIntegrator;

import java.util.ArrayList;

/**
 * Places the world's objects into the current layer: decoration without contacts, solids that
 * collide and drift when hit, clusters of solids, and the player at a free spot.
 */
public class ObjectBuilder {

	public enum ShapeType { Circle, Box }

	private MainActivity activity;
	private SpatialPartition world;
	private MirroredProjectionRenderer renderer = new MirroredProjectionRenderer();
	private VelocityIntegrator mover = new VelocityIntegrator();
	private ArrayList solids = new ArrayList();

	public ObjectBuilder(MainActivity activity) {
		this.activity = activity;
	}

	public void setWorld(SpatialPartition world) {
		this.world = world;
	}

	/**
	 * Decoration: with no radius and no bounds the layer keeps it in its static list, so it is
	 * drawn but never touched.
	 */
	public void createStaticBody(int x, int y, int resId, ShapeType shape) {
		Sprite sprite = new Sprite(activity, world, x, y, resId);
		sprite.renderer = renderer;
		activity.bufferRegistry.register(sprite);
		world.add(sprite);
	}

	/**
	 * A solid takes its mass (the contact solver's mass), a Circle its radius from 90% of
	 * the half diagonal and a Box bounds of 90% of its half size.
	 */
	public Sprite createSolid(int x, int y, int resId, float mass, ShapeType shape) {
		Sprite sprite = new Sprite(activity, world, x, y, resId);
		sprite.renderer = renderer;
		sprite.setMass(mass);
		sprite.setCallback(mover);
		setShape(sprite, shape);
		activity.bufferRegistry.register(sprite);
		world.add(sprite);
		solids.add(sprite);
		return sprite;
	}

	/**
	 * count solids scattered within spread around x, y.
	 */
	public void createCluster(int x, int y, int resId, float mass, ShapeType shape, int count, int spread) {
		for (int i = 0; i < count; i++) {
			createSolid(x + GlHelper.random.nextInt(spread) - spread / 2,
					y + GlHelper.random.nextInt(spread) - spread / 2, resId, mass, shape);
		}
	}

	/**
	 * Gives the player its radius and moves it from where it stands to a random spot of the layer
	 * clear of every solid placed so far.
	 */
	public void placeRandomly(Rocket player) {
		setShape(player, ShapeType.Circle);
		float cx = player.modelMatrix[12];
		float cy = player.modelMatrix[13];
		for (int tries = 0; tries < 100; tries++) {
			float x = cx + (GlHelper.random.nextFloat() - 0.5f) * world.getWidth();
			float y = cy + (GlHelper.random.nextFloat() - 0.5f) * world.getHeight();
			if (isFree(x, y, player.scale)) {
				player.setPosition(x, y);
				return;
			}
		}
	}

	private boolean isFree(float x, float y, float radius) {
		for (int i = 0; i < solids.size(); i++) {
			Sprite solid = (Sprite) solids.get(i);
			float dx = solid.modelMatrix[12] - x;
			float dy = solid.modelMatrix[13] - y;
			float reach = radius + Math.max(solid.scale, solid.getWidth() / 2) + 20;
			if (dx * dx + dy * dy < reach * reach)
				return false;
		}
		return true;
	}

	private void setShape(Sprite sprite, ShapeType shape) {
		if (shape == ShapeType.Circle) {
			GlHelper.scaler.set(sprite.getWidth() / 2.0f, sprite.getHeight() / 2.0f);
			sprite.setScale(GlHelper.scaler.length() * 0.9f);
		} else {
			int width = (int) (sprite.getWidth() / 2 * 0.9f);
			int height = (int) (sprite.getHeight() / 2 * 0.9f);
			sprite.setBounds(new Rect(-width, width, height, -height));
		}
	}
}
