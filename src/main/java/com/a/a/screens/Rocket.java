/*
 * Models the player's rocket as a hull body with wings, two tanks, an engine and a flame trail
 * attached as children. Each frame, simulate moves the engine and the hull toward each other,
 * tracks the highest altitude, posts the halfway and top-of-stage events and handles overheating.
 * Collision handlers change its state through applyImpact, electrocute, lightningStrike, addHealth
 * and applyDefaultOutcome. When health goes below zero or the hull falls, finish posts the run
 * stats and turns every part into debris. draw(Camera) only stores the camera, so draw() renders
 * nothing until that has been called.
 */
package com.a.a.screens;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.a.a.effects.FireRenderer;
import com.a.a.effects.SmokeRenderer;
import com.engine.core.math.Vector2;
import com.engine.core.math.Vector3;
import com.zendetor.effect.ParticleEmitter;
import com.engine.core.util.ObjectPool;
import com.a.a.spatial.Node;
import com.a.a.spatial.MirroredProjectionRenderer;
import com.a.a.spatial.ProjectionRenderer;
import com.a.a.spatial.Renderer;
import com.a.a.spatial.Sprite;
import com.a.a.spatial.Stage;
import com.quabevex.scene.FlightScene;
import com.engine.core.util.GlHelper;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.CompositeBody;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.TimedTrigger;
import com.quabevex.xengine.WorldListener;
import com.quabevex.xengine.graphics.ShaderProgram;
import com.quabevex.xengine.TimerScheduler.Callback;
import com.quabevex.xengine.SlowMotion;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public final class Rocket extends CompositeBody{
	
	/**
	 * Per-run counters, posted as the payload of statsEvent. The collision handlers raise the
	 * collection counts, and finish rewrites maxHeight just before the post.
	 */
	public static class RunStats{
		public boolean newRecord;		
		public int maxHeight;
		public int repairsCollected;
		public int waterDropsCollected;
		public int coinsCollected;		
		public int fuelCanistersCollected;
		public int lastScore;		
		
		RunStats(){
			reset();
		}
		
		void reset(){ 
			this.newRecord = false;		
			this.maxHeight = 0;
			this.repairsCollected = 0;
			this.waterDropsCollected = 0;
			this.coinsCollected = 0;		
			this.fuelCanistersCollected = 0;	
			this.lastScore = 0;
		}
	}
	
	/**
	 * Emitters obtained here are attached to debris parts by spawnDebris and to the hull by
	 * finish.
	 */
	ObjectPool sparkPool, smokePool;

	public  RocketEngine engine;
	
	MainActivity activity;
	
	FlightScene scene;

	/**
	 * Starts at 100 and is capped there by addHealth. applyImpact lowers it and calls finish only
	 * once it is strictly below zero.
	 */
	private float health;
	/**
	 * Milliseconds, set by electrocute or lightningStrike. simulate counts outageTimeLeft down to
	 * 0, and the engine is not restarted while it is above 0.
	 */
	private float outageTimeMax;
	private int outageTimeLeft;
	/**
	 * Set by applyDefaultOutcome and cleared by onInvulnerableEnd. While set it blocks damage,
	 * overheating, electrocute and lightningStrike, and it turns on the push-back in
	 * notifyCallback.
	 */
	private boolean invulnerable;
	/**
	 * Added once per simulate or listener call, without scaling by elapsed time.
	 */
	private Vector3 gravity;
	Camera camera = null;
	
	/**
	 * Starting at 500 makes the first overheatEvent fire on the first qualifying frame with positive
	 * elapsed time.
	 */
	long overheatTimer = 500;
	
	/**
	 * When true, a hull below y 0 ends the run through finish.
	 */
	boolean stopOnFall;	
	
	/**
	 * Set at the end of finish; it guards finish against running twice and switches simulate, draw
	 * and updateBounds to their crash paths.
	 */
	public boolean crashed = false;
	
	FireRenderer fireRenderer;
	
	ParticleEmitter finalSparks, finalSmoke;
	
	FireRenderer engineFlame, trailFlame;
	ParticleEmitter flameTrail;
	private float mass;
	
	/**
	 * Adds gravity to the node's motion, then moves it by motion times elapsed from its current
	 * translation.
	 */
	WorldListener movementListener;
	Renderer mirroredRenderer, projectionRenderer;
	private EventData statsEvent, overheatEvent,
			halfwayEvent, engineFailureEvent, invulnerableEvent;
	
	/**
	 * Holds five listeners, and spawnDebris takes one per part. finish detaches exactly five
	 * children (both wings, engine and both tanks), so a sixth child would make remove(0) throw
	 * IndexOutOfBoundsException.
	 */
	ArrayList debrisListeners;
	
	FloatBuffer colorBuffer;
	
	/**
	 * Makes sure halfwayEvent is posted only once per run.
	 */
	boolean halfwayReached;	

	public FluidContainer coolantTank;
	public FuelTank fuelTank;
	CompositeBody leftWing, rightWing;
	
	/**
	 * Filled with the launch count and flight time when the top is reached, then posted as the
	 * payload of event 14.
	 */
	TimedCount timedCount;	
	
	public Rocket (MainActivity activity,
			FlightScene scene, final Stage stage, int x, int y,
			boolean stopOnFall, final FireRenderer fireRenderer,
			final SmokeRenderer smokeRenderer){

		super (activity, stage, x, y, Resources.rocketHull);
		this.activity = activity;
		this.scene = scene;
		health = 100;
		epsilon = 0;
		boundsDirty = true;
		gravity = new Vector3(0, -0.0015f, 0);
		
		this.stopOnFall = stopOnFall;	
		mass = this.activity.rocketStats.getHullMass();
		
		this.fireRenderer = fireRenderer;
		engineFlame = new FireRenderer(this.activity);
		engineFlame.type = 10;
		
		trailFlame = new FireRenderer(this.activity);
		trailFlame.type = 11;	
		
		finalSparks = null;
		finalSmoke = null;
		halfwayReached = false;
		
		mirroredRenderer = new MirroredProjectionRenderer();
		projectionRenderer = new ProjectionRenderer();		
		
		timedCount = new TimedCount();
		
		movementListener = new WorldListener(){

			@Override
			public void onReset() {}
			
			@Override
			public void onCollision(Sprite parent, Sprite child) {				
			}
			
			@Override
			public void onBodyUpdate(Node node, long elapsed){
			
				// Example: motion.y 0.1, elapsed 16 and cy 200. Gravity brings motion.y to 0.0985,
				// so the new y is 200 + 1.576 = 201.576.
				final Vector3 motion = node.motion;
				final float cx = node.modelMatrix[12];
				final float cy = node.modelMatrix[13];
			
				motion.add(gravity);	
				
				node.setPosition(
						cx + motion.x * elapsed,
						motion.y * elapsed + cy);
			}
		};
		
		debrisListeners = new ArrayList();
		
		for (int i = 0; i < 5; i++){
			WorldListener impactListener = new WorldListener(){
			
				// The delay is 1000 plus nextInt(500), which gives 1000 to 1499.
				TimedTrigger trigger = new TimedTrigger(GlHelper.random.nextInt(500) + 1000);
				
				@Override
				public void onReset() {
				}

				@Override
				public void onBodyUpdate(Node parent, long elapsed) {
					// Debris moves like the intact rocket under gravity, and its trigger advances
					// on the same elapsed time.
					movementListener.onBodyUpdate(parent, elapsed);
					trigger.onBodyUpdate(parent, elapsed);					
				}		

				@Override
				public void onCollision(Sprite parent, Sprite child) {				
				}
			};
			
			debrisListeners.add(impactListener);
		}

		stats = new RunStats();
		statsEvent = new EventData(1, null);
		// The payload is the same RunStats object, so listeners read the values finish writes just
		// before it posts.
		statsEvent.payload = stats;
		
		overheatEvent = new EventData(4);
		halfwayEvent = new EventData(15);
		engineFailureEvent = new EventData(31);
		// Type 33 is the event BurstEffects answers with its ring burst.
		invulnerableEvent = new EventData(33);
		
		// Sparks use the shared fireRenderer and smoke uses smokeRenderer; each emitter is placed
		// on the stage at 0, 0.
		ObjectPool.PoolFactory poolFactory = new ObjectPool.PoolFactory() {

			public ParticleEmitter newEmitter() {
				return new ParticleEmitter(Rocket.this.activity, stage, 0, 0, 64, fireRenderer);
			}
			
			@Override
			public Object create() {
				return newEmitter();
			}
		};
		sparkPool = new ObjectPool(poolFactory, 16, true);
		
		ObjectPool.PoolFactory smokeFactory = new ObjectPool.PoolFactory() {

			public ParticleEmitter newEmitter() {
				return new ParticleEmitter(Rocket.this.activity, stage, 0, 0, 64, smokeRenderer);
			}
			
			@Override
			public Object create() {
				return newEmitter();
			}
		};		
		smokePool = new ObjectPool(smokeFactory, 16, true);
		
		flameTrail = new ParticleEmitter (activity, stage, 0, 0, 64, trailFlame);
		// Placed 5 units short of half the hull height from its centre.
		flameTrail.setOffset(0, getHeight()/2 - 5);
		flameTrail.setSize(2.5F).setParticleScale(10);
		flameTrail.setSpawnInterval(35).setLifetime(200);
		
		// 64 bytes is 16 floats, four RGBA vertices; draw writes only RGB of the first two,
		// and the rest stay at the zero that allocateDirect fills in.
		colorBuffer = ByteBuffer.allocateDirect(8 * 8).
				order(ByteOrder.nativeOrder()).asFloatBuffer();

		leftWing = new CompositeBody(activity, stage, 0, 0, Resources.rocketWing);
		rightWing = new CompositeBody(activity, stage, 0, 0, Resources.rocketWing);
		
		coolantTank = new FluidContainer (activity, stage, 0, 0);
		fuelTank = new FuelTank(activity, stage, 0, 0);
		
		engine = new RocketEngine(this, stage, 0, 0, Resources.rocketEngine,
				fuelTank, engineFlame, smokeRenderer);
			
		// Wings sit 22 units to each side and tanks 19, all 30% of the hull height below its
		// centre; the engine sits at the hull's bottom edge.
		leftWing.setOffset(-22, -getHeight() * 0.3f);			
		rightWing.setOffset(22, -getHeight() * 0.3f);
		coolantTank.setOffset(-19, -getHeight() * 0.3f);
		fuelTank.setOffset(19, -getHeight() * 0.3f);
		engine.setOffset(0, -getHeight()/2);

		// Left wing and engine share the mirrored renderer; the right wing uses the plain
		// projection renderer.
		leftWing.renderer = mirroredRenderer;
		rightWing.renderer = projectionRenderer;
		engine.renderer = mirroredRenderer;

		// Children are added in this order, and finish always takes children.get(0), so debris
		// spawns as left wing, right wing, engine, coolant tank, then fuel tank.
		addChild(leftWing);
		addChild(rightWing);
		addChild(engine);
		addChild(coolantTank);
		addChild(fuelTank);
	
		addChild(flameTrail);		
		
		activity.bufferRegistry.register(this);
		// The run begins with the engine already running.
		engine.start();
	}	 
	
	/**
	 * The part gets the hull's motion rotated by a random 0 to 359 degrees, friction equal to the
	 * hull speed plus up to 0.5, and the next debris listener, plus its own spark and smoke
	 * emitters from the pools.
	 */
	private void spawnDebris(CompositeBody b){
		
		Vector3.rotateZ(b.motion, motion, GlHelper.random.nextInt(360));
		b.setFriction(getSpeed() + GlHelper.random.nextFloat() * 0.5f);
		b.setCallback((WorldListener)debrisListeners.remove(0));
		
		ParticleEmitter sparks = (ParticleEmitter)sparkPool.obtain();				
		sparks.setSpawnInterval(50).setLifetime(450);
		sparks.setParticleScale(15);
		sparks.start();
		
		b.addChild(sparks);
		
		ParticleEmitter particles = (ParticleEmitter)smokePool.obtain();		
		particles.setSpawnInterval(120).setLifetime(750);
		particles.setParticleScale(17);
		particles.start();
		
		b.addChild(particles);
		
		b.baseBounds = null;	
	}
	
	private void finish (){
		if (!crashed){
			activity.saveData.addCrash();
			// Compared before recordBestScore so the earlier best is used. lastScore is read only
			// after recording.
			stats.newRecord = activity.saveData.getBestScore() < stats.maxHeight;
			activity.saveData.recordBestScore(stats.maxHeight);
			stats.lastScore = activity.saveData.getBestScore();
			// Integer division runs first: a maxHeight of 125 becomes 62, then 620.
			stats.maxHeight = stats.maxHeight / 2 * 10;
			
			activity.eventBus.post(statsEvent);		
			activity.eventBus.post(crashSlowMotionEvent);
			
			engine.stop();			
			// Removing both input handlers stops the player from steering the wreck.
			activity.inputHandler.removeListener(scene.touchHandler);
			activity.inputHandler.removeListener(scene.tiltHandler);
			
			// Removed first so the loop below detaches only the parts that become debris.
			removeChild(flameTrail);
			//drop all detachable parts		
			
			while (!children.isEmpty()){
				final CompositeBody b = (CompositeBody)children.get(0);				
				spawnDebris(b);
				removeChild(b);
			}
		
			finalSparks = (ParticleEmitter)sparkPool.obtain();
			finalSparks.setSpawnInterval(50).setLifetime(500);
			finalSparks.setParticleScale(18);
			finalSparks.setVelocity(0, 0, 0);
			finalSparks.start();
			addChild(finalSparks);
			
			finalSmoke = (ParticleEmitter)smokePool.obtain();
			finalSmoke.setSpawnInterval(100).setLifetime(800);
			finalSmoke.setParticleScale(21);
			finalSmoke.setVelocity(0, 0, 0);
			finalSmoke.start();
			addChild (finalSmoke);
			
			baseBounds = null;
			// Removed and re-added at scale 0, so the hull itself disappears while the final spark
			// and smoke emitters stay attached to it.
			stage.remove(this);			
			
			setScale(0);
			stage.add(this);
			crashed = true;
		}		
	}
	
	/**
	 * The magnitude is taken first, so a negative impulse also does damage. With units -3 and a
	 * damage factor of 2, health drops by 6.
	 */
	public void applyImpact(float units){	
		
		if (!invulnerable){
			float magnitude = Math.abs(units);
			
			float dmg = magnitude * activity.rocketStats.getHullDamageFactor();
			health -= dmg;
			
			if (health < 0) finish();
		}
	}
	
	public void simulate(long elapsedTime){
		// A zero step does nothing at all, so no gravity is added either.
		if (elapsedTime != 0){			
			
			//apply the timer
			if (outageTimeLeft > 0){
				outageTimeLeft -= elapsedTime; 
				if (outageTimeLeft < 0) outageTimeLeft = 0;
			}
	
			engine.advanceProgress(elapsedTime);			
			
			// While the engine runs, it flies under its own update plus gravity, and the hull is
			// pulled toward it.
			if (engine.areEmittersActive()){
				engine.update(elapsedTime);				
				engine.motion.add(gravity);
				
				if (engine.correction.length() > 0){
					// Steering grows with the tilt: a steering force of 0.02 at rotation 45 adds
					// 0.01 along the unit correction vector.
					float strength = activity.rocketStats.getWingSteeringForce() * 
							(Math.abs(engine.rotation) / 90);
									
					GlHelper.tmp.set(engine.correction);
					GlHelper.tmp.normalize();
					GlHelper.tmp.scale(strength);					
					engine.motion.add(GlHelper.tmp);
				}
				
				// GlHelper.tmp is shared scratch space and is fully reset before each use. The
				// pull toward the engine always has the follow force as its length, however far
				// apart the two are.
				Vector3.subtract(GlHelper.tmp, engine.motion, motion);
				GlHelper.tmp.normalize().scale(activity.rocketStats.getWingFollowForce());
				motion.add (GlHelper.tmp);				
			}else{				
				motion.add(gravity);				

				// With the engine off, the hull falls and the engine is pulled toward the hull
				// with 1.2 times its lift.
				Vector3.subtract(GlHelper.tmp, motion, engine.motion);
				GlHelper.tmp.normalize().scale(engine.getLift() * 1.20f);				
				
				if (!crashed){
					engine.motion.add(GlHelper.tmp);
					
					// The engine restarts itself only while fuel remains and no outage is counting
					// down.
					if (!fuelTank.isEmpty() && outageTimeLeft <= 0)
						engine.start();
				}

				
			}				
		
			setPosition (
					modelMatrix[12] + motion.x * elapsedTime,
					modelMatrix[13] + motion.y * elapsedTime);			
			
			// Truncated to an int; finish later turns it into the score.
			if (modelMatrix[13] > stats.maxHeight)
				//update the maximum altitude
				stats.maxHeight = (int)modelMatrix[13];			
	
			if (!crashed){
				engine.updateBase(elapsedTime);			
					
				Vector3.negate(GlHelper.tmp, engine.motion);
				
				// The trail's particles accelerate opposite the engine's motion at 40% of its
				// speed.
				flameTrail.setAcceleration(
							GlHelper.tmp.scale(.40f));				
				flameTrail.update(elapsedTime);
			}

			updateBounds();
					
			// Example with a stage height of 10000: the top branch applies above 9000, and the
			// halfway window is from 5000 to 5050. The top branch runs on every step while
			// scene.isClosing is false.
			if (stopOnFall && modelMatrix[13] < 0){
				finish();			
			}else if (modelMatrix[13] > stage.getHeight()-1000){				
				if (!scene.isClosing){
					fuelTank.refill(1);
					stopBoost();
					timedCount.set(activity.saveData.getLaunchCount(), activity.gameScene.flightTime);
					activity.saveData.recordBestScore((int)stage.getHeight());
					
					activity.eventBus.post(new EventData(14, timedCount));	
				}
			}else if (!halfwayReached && modelMatrix[13] > stage.getHeight()/2 && 
					modelMatrix[13] < stage.getHeight() / 2 + 50) {
				halfwayReached = true;
				activity.eventBus.post(halfwayEvent);	
			}

			// Overheating needs a maxed engine, and it is skipped while invulnerable or crashed.
			if (!invulnerable && engine.isMaxed() && !crashed){			
				
				coolantTank.drain(elapsedTime);
				
				overheatTimer += elapsedTime;
				
				// Posts at most one overheatEvent per 500 ms of maxed running.
				if (overheatTimer > 500L){
					activity.eventBus.post(overheatEvent);
					overheatTimer = 0;
				}
				
				// With an empty tank, a 16 ms step applies 0.32 impact units, scaled by the hull
				// damage factor.
				if (coolantTank.isDepleted())
					applyImpact(0.02f * elapsedTime);
				 	 
			}
			
			// finish sets finalSmoke and finalSparks together, so testing one covers both.
			if (finalSmoke != null){
				finalSmoke.update(elapsedTime);
				finalSparks.update(elapsedTime);
			}
		}
	}
	
	Callback onInvulnerableEnd = new Callback (){

		@Override
		public void fire() {			
			invulnerable = false;						
		}		
	};
	
	/**
	 * Runs 5 s after applyDefaultOutcome: it ends the boost, stops the trail and posts the
	 * engine-failure event.
	 */
	Callback onBoostTimeout = new Callback (){
		@Override
		public void fire() {
			stopBoost();
			flameTrail.stop();
			activity.eventBus.post(engineFailureEvent);
		}		
	};
	
	// elastic push-back of the colliding sprite
	@Override
	public void notifyCallback(Sprite colliding){
		
		if (invulnerable){
			final float invMassA = 1/getMass();
			final float invMassB = 1/colliding.getMass();			
			GlHelper.offset.x = modelMatrix[12] - colliding.modelMatrix[12];
			GlHelper.offset.y = modelMatrix[13] - colliding.modelMatrix[13];
			GlHelper.offset.normalize();
			
			GlHelper.relativeVelocity.x = motion.x - colliding.motion.x; 
			GlHelper.relativeVelocity.y = motion.y - colliding.motion.y; 
			// Elastic impulse along the centre line, -2(v·n)/(1/mA + 1/mB), with masses from
			// getMass; only the colliding sprite's velocity changes.
			float impulse = -2 * 
				Vector2.dot(GlHelper.relativeVelocity, GlHelper.offset);
				 impulse /= invMassA + invMassB;

			GlHelper.impulse.x = GlHelper.offset.x * impulse; 
			GlHelper.impulse.y = GlHelper.offset.y * impulse;				
			
			GlHelper.relativeVelocity.x = GlHelper.impulse.x * invMassB; 
			GlHelper.relativeVelocity.y = GlHelper.impulse.y * invMassB;				
			
			colliding.motion.x -= GlHelper.relativeVelocity.x;
			colliding.motion.y -= GlHelper.relativeVelocity.y;
							
			// Pushes the colliding sprite 3 units farther from the hull along the centre line,
			// since offset points from it toward the hull. Example with both masses 1, relative
			// velocity (1, 0) and offset (1, 0): impulse is -1, so the colliding sprite's x
			// velocity rises by 1.
			GlHelper.offset.x *= 3;
			GlHelper.offset.y *= 3;
			
			colliding.setPosition(colliding.modelMatrix[12] - GlHelper.offset.x,
					colliding.modelMatrix[13] - GlHelper.offset.y);
		}		
	}

	/**
	 * Only stores the camera for draw(); the hull is rendered there so its layers can be ordered
	 * around the parts.
	 */
	@Override
	public void draw(Camera camera){
		this.camera = camera;		
	}
	
	/**
	 * Example: health 95 plus 10 is capped at 100.
	 */
	public void addHealth(float units){		

		health = Math.min(100, health + units);
	}
	
	@Override
	public void setVelocity(float dx, float dy){	
		motion.x = dx;
		motion.y = dy;		
	}
	
	/**
	 * Left empty because the hull moves in simulate.
	 */
	@Override
	public void update(long elapsedTime){			
	}
	
	public void electrocute(float amount){
		
		if (!invulnerable){
			// Twice as long as lightningStrike; the amount goes through damage, so it lowers health.
			outageTimeMax = (int)(12000f * activity.rocketStats.getOutageFactor());			
			outageTimeLeft = (int)outageTimeMax;
					
			// applyImpact may finish the run here, before the engine is stopped below.
			applyImpact(amount);
			
			// The failure event is posted and the engine stopped only if it is running.
			if (engine.areEmittersActive()){
				activity.eventBus.post(engineFailureEvent);
				engine.stop();			
			}	 
		}
	}
	
	public void draw(){
		
		// Nothing is drawn before draw(Camera) has supplied a camera. After a crash only the hull
		// quad is drawn, at scale 0.
		if (camera != null){			
			
			if (!crashed){
				leftWing.renderer.bind(leftWing);	
				leftWing.draw(camera);
				leftWing.renderer.unbind(leftWing);
				
				rightWing.renderer.bind(rightWing);
				rightWing.draw(camera);
				rightWing.renderer.unbind(rightWing);
			}
						
			// Drawn between the wings and the tanks and engine, so the hull quad sits between
			// them.
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(resId));		
			Matrix.setIdentityM(GlHelper.tempModel, 0);
			
			applyTransform(GlHelper.tempModel);
			Matrix.multiplyMM(GlHelper.tempMvp, 0, camera.viewProjectionMatrix,
					0, GlHelper.tempModel, 0);
			
			ShaderProgram program = activity.shaderManager.useProgram("color");
			
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, activity.bufferRegistry.getBuffer(resId));
			// 20-byte stride is five floats per vertex: position at byte 0 and texture coordinates
			// at byte 12.
			program.setAttributePointer("aPosition", 3, GLES20.GL_FLOAT, false, 5 * 4, 0);
			program.setAttributePointer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4);
			// Unbound so aColor is read from the client-side colorBuffer.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			
			final float heat = engine.getHeat();
		
			final float coolness = -heat;
			
			// Red gets heat and green and blue get its negative: heat 0.3 gives (0.3, -0.3, -0.3)
			// on the first two vertices.
			colorBuffer.put(0, heat).put(1, coolness).put(2, coolness);		
			colorBuffer.put(4, heat).put(5, coolness).put(6, coolness);
			program.setAttributeBuffer("aColor", 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
			
			program.setInt("sTexture", 0);
			program.setMatrix4("uMVPMatrix", 1, false, GlHelper.tempMvp, 0);
		
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);	
		
			if (!crashed){
				coolantTank.draw(camera);
				fuelTank.draw(camera);
					
				engine.renderer.bind(engine);			
				engine.draw(camera);			
				engine.renderer.unbind(engine);
			
				flameTrail.draw(camera);				
			}
		}
	}
	
	public void stopBoost(){
		engine.resetBoost();
	}
	
	@Override
	public void updateBounds(){
		
		// Intact, the hull faces the engine's direction of travel; after a crash it faces its own.
		if (!crashed)
			setDirection(engine.motion.x, engine.motion.y);
		else
			setDirection(motion.x, motion.y);
		
		super.updateBounds();
	}
	
	@Override
	public float getMass(){
		// Both branches return mass.
		return invulnerable ? mass * 1: mass;
	}

	public float getHealth(){
		return health;
	}
	
	/**
	 * Half the outage of electrocute and a fixed 2.5 impact. Unlike electrocute, it posts the
	 * failure event and stops the engine even if the engine is already off.
	 */
	public void lightningStrike(){		
		
		if (!invulnerable){
			outageTimeMax = (int)(6000f * activity.rocketStats.getOutageFactor());
			outageTimeLeft = (int)outageTimeMax;
					
			applyImpact(2.5f);
			
			activity.eventBus.post(engineFailureEvent);
			engine.stop();
		}
	}

	public float getOutageRatio(){
		// Float division; before lightningStrike or electrocute has set outageTimeMax it is 0, and 0/0
		// gives NaN.
		return outageTimeLeft/outageTimeMax;
	}
	
	public boolean hasPowerOutage(){
		// simulate clamps outageTimeLeft at 0, so it never counts past zero there.
		return outageTimeLeft != 0;
	}
	
	/**
	 * Posted by applyBonusOutcome.
	 */
	EventData slowMotionEvent = new EventData(2097153, 
			new SlowMotion(2L, 10000L)); 

	/**
	 * Same event type as slowMotionEvent, the one BurstEffects answers with its body burst.
	 */
	EventData crashSlowMotionEvent = new EventData(2097153,  
     new SlowMotion(10L, 4500L));
	
	public void applyBonusOutcome(){		
		activity.eventBus.post(slowMotionEvent);
	}

	public void applyDefaultOutcome(){
		
		// invulnerable is set last, so a second call while it lasts is ignored.
		if (!fuelTank.isEmpty() && !fuelTank.isAlmostEmpty() && !invulnerable){
			if (!engine.areEmittersActive())
				engine.start();
			
			// onInvulnerableEnd runs one second after onBoostTimeout and clears invulnerable again.
			scene.scheduler.schedule(5 * 1000L, onBoostTimeout);
			scene.scheduler.schedule(6 * 1000L, onInvulnerableEnd);
			
			boost();			
			flameTrail.start();
			
			activity.eventBus.post(invulnerableEvent);
			invulnerable = true;
		}
	}
	
	public boolean hasFlame(){
		return flameTrail.isEmitting();
	}
	
	public boolean isInvulnerable(){
		return invulnerable;
	}
	
	public void boost(){		
		engine.boost();
	}
	
	/**
	 * Steers by the device tilt in degrees, held within +-90; simulate turns the engine by
	 * the wing steering force * |rotation| / 90 each step.
	 */
	public void applyTilt(int degrees, long elapsedTime){
		// Ignored once crashed; 120 becomes 90 and -120 becomes -90.
		if (!crashed)
			engine.setRotation(Math.max(-90, Math.min(90, degrees)));
	}
	
	/**
	 * Public so the collision handlers can update the counters directly.
	 */
	public RunStats stats;
}
