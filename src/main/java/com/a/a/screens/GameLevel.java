/*
 * Builds a wrapping world of four layers, fills each with randomly jittered objects laid on
 * regular grids across the level bounds, then creates the player rocket on the near layer. onStart
 * detaches the layers and clears the player and the initialized flag. onStop rebuilds everything
 * only while that flag is false, so it builds once after each onStart. One ObjectBuilder is
 * pointed at each layer in turn with setWorld, so objects land in whichever layer was set last.
 */
package com.a.a.screens;

import com.engine.core.util.GlHelper;
import com.a.a.effects.FireRenderer;
import com.a.a.effects.SmokeRenderer;
import com.a.a.spatial.MirroredProjectionRenderer;
import com.a.a.spatial.ProjectionRenderer;
import com.a.a.spatial.SpatialPartition;
import com.a.a.spatial.WrapManager;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.VelocityIntegrator;

/**
 * Wrapping game world made of four layers filled with randomly placed objects.
 */
public final class GameLevel extends WrapManager {

	public SpatialPartition farLayer;
	public SpatialPartition midLayer;
	public SpatialPartition nearLayer;
	public SpatialPartition frontLayer;
	ObjectBuilder objectSpawner;
	VelocityIntegrator mover;
	MirroredProjectionRenderer mirroredRenderer;
	ProjectionRenderer projectionRenderer;
	public Rocket player;
	private FireRenderer fireRenderer;
	private SmokeRenderer smokeRenderer;
	private MainActivity mainActivity;
	/**
	 * Guards the one-time build in onStop; the constructor and onStart set it to false.
	 */
	public boolean initialized;

	public GameLevel(MainActivity activity, int x, int y, int w, int h) {
		super(activity, x, y, w, h);
		mainActivity = activity;
		initialized = false;
		wrapX = true;
		wrapY = true;
	}

	@Override
	public void onStart() {
		// Layers are detached before their fields are nulled, so the next onStop starts from an
		// empty world.
		removeLayer(farLayer);
		removeLayer(midLayer);
		removeLayer(nearLayer);
		removeLayer(frontLayer);
		farLayer = null;
		midLayer = null;
		nearLayer = null;
		frontLayer = null;
		player = null;
		initialized = false;
	}

	@Override
	public void onStop() {
		if (!initialized) {
			mover = new VelocityIntegrator();
			mirroredRenderer = new MirroredProjectionRenderer();
			projectionRenderer = new ProjectionRenderer();
			fireRenderer = new FireRenderer(mainActivity);
			smokeRenderer = new SmokeRenderer(mainActivity);
			// The four layers differ only in their second argument, which steps by 200 from -400
			// to 200; they are added in that order.
			farLayer = new SpatialPartition(this, -400, 1024);
			midLayer = new SpatialPartition(this, -200, 1024);
			nearLayer = new SpatialPartition(this, 0, 1024);
			frontLayer = new SpatialPartition(this, 200, 1024);
			addLayer(farLayer);
			addLayer(midLayer);
			addLayer(nearLayer);
			addLayer(frontLayer);
			// The near layer, which holds the player and the solid objects, is the only one left
			// without simple culling.
			farLayer.setSimpleCulling(true);
			midLayer.setSimpleCulling(true);
			frontLayer.setSimpleCulling(true);
			objectSpawner = new ObjectBuilder(mainActivity);
			objectSpawner.setWorld(farLayer);
			// One object per 400 by 400 cell, jittered anywhere inside it: bounds from 0 to 1200
			// give columns at 0, 400 and 800, each shifted by 0 to 399.
			for (int y = (int) bottom; y < (int) top; y += 400) {
				for (int x = (int) left; x < (int) right; x += 400) {
					int posX = x + GlHelper.random.nextInt(400);
					int posY = y + GlHelper.random.nextInt(400);
					// Each far object picks one of two images with even odds.
					int image = GlHelper.random.nextInt(2) == 0 ? Resources.FAR_OBJECT : Resources.FAR_OBJECT_ALT;
					objectSpawner.createStaticBody(posX, posY, image, ObjectBuilder.ShapeType.Circle);
				}

			}

			objectSpawner.setWorld(midLayer);
			int midObjectWidth = mainActivity.getTextureManager().getBitmap(Resources.MID_OBJECT).getWidth();
			int midObjectHeight = mainActivity.getTextureManager().getBitmap(Resources.MID_OBJECT).getHeight();
			// The grid starts one object size in from the bottom-left edge and steps 600 on both
			// axes, with 0 to 399 of jitter, so mid objects are sparser than on the 400 grids of
			// the other layers.
			for (int y = midObjectHeight + (int) bottom; y < (int) top; y += 600) {
				for (int x = midObjectWidth + (int) left; x < (int) right; x += 2 * 300) {
					int posX = GlHelper.random.nextInt(2 * 200) + x;
					int posY = GlHelper.random.nextInt(2 * 200) + y;
					objectSpawner.createStaticBody(posX, posY, Resources.MID_OBJECT, ObjectBuilder.ShapeType.Circle);
				}

			}

			objectSpawner.setWorld(frontLayer);
			mainActivity.getTextureManager().getBitmap(Resources.FRONT_OBJECT).getWidth();
			mainActivity.getTextureManager().getBitmap(Resources.FRONT_OBJECT).getHeight();
			// This is a 400 grid with jitter of only 0 to 199, so each object stays in the
			// lower-left quarter of its cell.
			for (int y = (int) bottom; y < (int) top; y += 400) {
				for (int x = (int) left; x < (int) right; x += 400) {
					int posX = GlHelper.random.nextInt(200) + x;
					int posY = GlHelper.random.nextInt(200) + y;
					objectSpawner.createStaticBody(posX, posY, Resources.FRONT_OBJECT, ObjectBuilder.ShapeType.Circle);
				}

			}

			objectSpawner.setWorld(nearLayer);
			mainActivity.getTextureManager().getBitmap(Resources.FRONT_OBJECT).getWidth();
			mainActivity.getTextureManager().getBitmap(Resources.FRONT_OBJECT).getHeight();
			for (int y = (int) bottom; y < (int) top; y += 400) {
				for (int x = (int) left; x < (int) right; x += 400) {
					int posX = x + GlHelper.random.nextInt(200);
					int posY = y + GlHelper.random.nextInt(200);
					// Chooses one of six kinds with equal chance. Only case 5 creates a coin
					// cluster.
					switch (GlHelper.random.nextInt(6)) {

						case 0: {

							// Cases 0 and 1 reuse the mid and front images as solid bodies and
							// pass 10 and 40 as the fourth argument, where the other kinds pass
							// 1.0.
							objectSpawner.createSolid(posX, posY, Resources.MID_OBJECT, 10F, ObjectBuilder.ShapeType.Circle);

						}
							break;

						case 1: {

							objectSpawner.createSolid(posX, posY, Resources.FRONT_OBJECT, 40F, ObjectBuilder.ShapeType.Circle);

						}
							break;

						case 2: {

							objectSpawner.createSolid(posX, posY, Resources.BOX_OBJECT, 1.0F, ObjectBuilder.ShapeType.Box);

						}
							break;

						case 3: {

							objectSpawner.createSolid(posX, posY, Resources.ROUND_OBJECT, 1.0F, ObjectBuilder.ShapeType.Circle);

						}
							break;

						case 4: {

							objectSpawner.createSolid(posX, posY, Resources.SECOND_ROUND_OBJECT, 1.0F, ObjectBuilder.ShapeType.Circle);

						}
							break;

						case 5: {

							objectSpawner.createCluster(posX, posY, Resources.CLUSTER_OBJECT, 1.0F, ObjectBuilder.ShapeType.Circle, 6, 100);

						}
							break;
					}
				}

			}

			// The rocket is built at 0,0, moved to the centre of the bounds (left -1000 with width
			// 2000 gives x 0), then passed to placeRandomly before it joins the near layer.
			player = new Rocket(mainActivity, mainActivity.playScene, nearLayer, 0, 0, false, fireRenderer, smokeRenderer);
			player.setPosition(left + (int) (width / 2.0F), bottom + (int) (height / 2.0F));
			objectSpawner.placeRandomly(player);
			nearLayer.add(player);
			initialized = true;
		}
	}
}
