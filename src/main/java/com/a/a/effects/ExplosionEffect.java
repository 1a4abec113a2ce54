/*
 * Spawns explosions as smoke and fire particle emitters taken from two pools of reusable emitters.
 * Each pool builds its emitters with its own renderer and a per-emitter updater. A listener per
 * pool returns an emitter to that pool when the emitter notifies it. spawnExplosion takes three
 * emitters from each pool and resets their updaters. It places them at the source sprite's
 * translation with a randomly scaled copy of the given velocity, then adds them to the sprite's
 * stage.
 */
package com.a.a.effects;

import com.engine.core.math.Vector3;
import com.zendetor.effect.ParticleRenderer;
import com.zendetor.effect.ParticleEmitter;
import com.a.a.spatial.Node;
import com.a.a.spatial.Sprite;
import com.a.a.spatial.SpriteListener;
import com.engine.core.util.GlHelper;
import com.engine.core.util.ObjectPool;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.xengine.TimedTrigger;
import com.quabevex.xengine.VelocityIntegrator;
import com.quabevex.xengine.WorldListener;

public final class ExplosionEffect
{
	private MainActivity activity;
	private ObjectPool smokePool, firePool;
	private ExplosionSmokeRenderer smokeRenderer;
	private ExplosionFireRenderer fireRenderer;
	private SpriteListener smokeListener, fireListener;
	private VelocityIntegrator mover;
	
	public ExplosionEffect(MainActivity activity)
	{
		this.activity = activity;
		this.mover = new VelocityIntegrator();
		this.fireRenderer = new ExplosionFireRenderer(this.activity);
		this.smokeRenderer = new ExplosionSmokeRenderer(this.activity);
		// The two numbers become the emitter's size and particleScale, which the explosion renderers
		// send as uBaseScale and as the uScale factor.
		this.firePool = createEmitterPool(fireRenderer, 9, -7);
		this.smokePool = createEmitterPool(smokeRenderer, 10, -9);
		// Each listener is shared by every emitter of its pool, and spawnExplosion attaches it to
		// each emitter it obtains.
		this.fireListener = createReleaseListener(firePool);
		this.smokeListener = createReleaseListener(smokePool);
	}
	
	private SpriteListener createReleaseListener(final ObjectPool pool)
	{
		return new SpriteListener()
		{
			@Override
			public void onNotify(Sprite emitter) 
			{ 
				pool.release((ParticleEmitter)emitter);
			}			
		};
	}
	
	private ObjectPool createEmitterPool(final ParticleRenderer renderer, final float size, final float particleScale)
	{
		ObjectPool.PoolFactory factory = new ObjectPool.PoolFactory() 
		{
			public ParticleEmitter create() 
			{
				// Each emitter gets its own updater, so its TimedTrigger duration is drawn once at
				// creation and kept across reuses.
				ParticleEmitter pe = new ParticleEmitter(activity, 16, renderer);
				pe.setCallback(createParticleUpdater()); 
				pe.setSpawnInterval(50).setLifetime(500); 
				pe.setSize(size);
				pe.setParticleScale(particleScale);
				return pe;
			}

			public Object createObject() 
			{
				return create();
			}			
		};
		return new ObjectPool(factory, 32, true);
	}
	
	private WorldListener createParticleUpdater()
	{
		return new WorldListener()
		{
			// The duration is 1000 to 2999 ms, since nextInt(2000) returns 0 to 1999.
			TimedTrigger trigger = new TimedTrigger(GlHelper.random.nextInt(2000) + 1000); 
			
			@Override
			public void onReset() {	trigger.onReset(); }

			@Override
			public void onBodyUpdate(Node body, long deltaTime)
			{				
				ParticleEmitter e = (ParticleEmitter)body;
				// fade falls from 1 as the trigger runs, e.g. 750 of 1500 ms gives 0.5; the
				// renderers subtract particle age from it.
				e.setFade(1 - ((float)trigger.getElapsed() / trigger.getDuration()));
				// The fade is set before the trigger advances, so each frame's fade uses the
				// elapsed time from before this step.
				ExplosionEffect.this.mover.onBodyUpdate(e, deltaTime);
				trigger.onBodyUpdate(e, deltaTime);
			}

			@Override
			public void onCollision(Sprite bodyA, Sprite bodyB) {}			
		};
	}
	
	public void spawnExplosion(Sprite at, Vector3 velocity)
	{
		for (int i = 0; i < 3; i++)
		{
			// The first smoke and fire pair starts at once, and the other two pairs each wait 0 to
			// 499 ms.
			int delay = i==0 ? 0 : GlHelper.random.nextInt(500);
			
			// The scratch vector becomes velocity times 1.0 to 1.2; a random 0.5 gives 1.1. The
			// smoke and fire emitters of one pass both copy this same value.
			Vector3.scale(GlHelper.scratch, velocity, 1 + (GlHelper.random.nextFloat() * 0.2f));
			ParticleEmitter p = (ParticleEmitter)smokePool.obtain();
			p.setListener(smokeListener);
			// Calls onReset on the updater, and so on its TimedTrigger, before the reused emitter
			// starts.
			p.getCallback().onReset();
			p.stage = at.stage;
			// Indices 12 and 13 of the model matrix hold the source's x and y translation.
			p.setPosition(at.modelMatrix[12], at.modelMatrix[13]);
			p.motion.set(GlHelper.scratch);
			p.setDelay(delay);
			// The correction is added after the scaled velocity is set, so it is not scaled.
			p.motion.add(p.correction);			
			p.start();
			at.stage.add(p);
		    
			p = (ParticleEmitter)firePool.obtain();
			p.setListener(fireListener);
			p.getCallback().onReset();
			p.stage = at.stage;
			p.setPosition(at.modelMatrix[12], at.modelMatrix[13]);
			p.motion.set(GlHelper.scratch);
			p.setDelay(delay);
			p.motion.add(p.correction);
			p.start();			
			at.stage.add(p);
			
			at.queueRemoval();
		}
	}
}
