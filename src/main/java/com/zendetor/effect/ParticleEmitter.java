/*
 * Spawns particles from a fixed-size pool while started, placing each at the emitter's transformed
 * origin and giving it the emitter's velocity and lifetime. The constructors differ only in
 * placement and listener: each builds the pool with a factory that binds particles to this
 * emitter, its renderer and a listener, then tags and registers one pooled particle. The chainable
 * setters tune spawning, and start and stop switch it on and off. A particle goes back to the pool
 * through releaseParticle when its age reaches its lifetime.
 */
package com.zendetor.effect;

import android.opengl.Matrix;

import com.engine.core.math.Vector3;
import com.engine.core.util.GlHelper;
import com.engine.core.util.ObjectPool;
import com.a.a.spatial.Sprite;
import com.a.a.spatial.Stage;
import com.quabevex.xengine.IdGenerator;
import com.quabevex.xengine.VelocityIntegrator;
import com.quabevex.xengine.WorldListener;
import com.quabevex.xengine.XEngineActivity;

public class ParticleEmitter extends Sprite {

    /**
     * Shared by every emitter built without an explicit listener.
     */
    private static final VelocityIntegrator DEFAULT_LISTENER = new VelocityIntegrator();

    /**
     * The time between spawns; update divides by it, so a zero value throws an ArithmeticException
     * once emitting.
     */
    int spawnInterval;
    public float fade;
    int lifetime;
    public float size;
    public float particleScale;
    /**
     * The remainder under spawnInterval, carried into the next update so that short updates still
     * add up to spawns.
     */
    int elapsed;
    int delay;
    /**
     * Becomes the spin of recycled particles; when randomStart is false, update overwrites it with
     * a new random value for each spawn.
     */
    float jitter;
    Vector3 velocity;
    boolean emitting;
    ParticleRenderer particleRenderer;
    /**
     * Picks the spawn path: true uses reset() and shared spin matrices, false uses recycle() and
     * per-particle spin.
     */
    boolean randomStart;
    /**
     * The homogeneous origin point (w = 1), kept as a field so it can be reused for every spawn.
     */
    float[] position = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
    WorldListener particleListener;
    private ObjectPool particlePool;

    public ParticleEmitter(XEngineActivity engine, int bufferSize, ParticleRenderer particleRenderer) {
        super(engine, IdGenerator.emitterId);
        this.particleRenderer = particleRenderer;
        particleListener = DEFAULT_LISTENER;
        spawnInterval = 500;
        fade = 1.0f;
        lifetime = 1000;
        size = 1.0f;
        particleScale = 0.0f;
        elapsed = 0;
        jitter = 0;
        velocity = new Vector3(0.0f, 0.0f, 0.0f);
        emitting = false;
        epsilon = 0;
        randomStart = true;

        ObjectPool.PoolFactory pf = createFactory(particleListener);
        particlePool = new ObjectPool(pf, bufferSize, true);

        // Tag one pooled particle with the renderer's index and register it with the buffer
        // registry before returning it to the pool.
        Particle p = (Particle) particlePool.obtain();
        p.resId = particleRenderer.getIndex();
        engine.bufferRegistry.register(p);
        particlePool.release(p);
    }

    public ParticleEmitter(XEngineActivity engine, Stage stage, float x, float y, int bufferSize, ParticleRenderer particleRenderer) {
        super(engine, stage, x, y, IdGenerator.emitterId);
        this.particleRenderer = particleRenderer;
        this.particleListener = DEFAULT_LISTENER;
        this.spawnInterval = 500;
        this.fade = 1.0f;
        this.lifetime = 1000;
        this.size = 1.0f;
        this.particleScale = 0.0f;
        this.elapsed = 0;
        this.jitter = 0;
        this.velocity = new Vector3(0.0f, 0.0f, 0.0f);
        this.emitting = false;
        this.epsilon = 0;
        this.randomStart = true;

        // Same pool setup as the first constructor, with the default listener.
        ObjectPool.PoolFactory pf = createFactory(particleListener);
        particlePool = new ObjectPool(pf, bufferSize, true);

        Particle p = (Particle) particlePool.obtain();
        p.resId = particleRenderer.getIndex();
        engine.bufferRegistry.register(p);
        particlePool.release(p);
    }

    public ParticleEmitter(XEngineActivity engine, Stage stage, float x, float y, int bufferSize, ParticleRenderer particleRenderer, WorldListener lis) {
        super(engine, stage, x, y, IdGenerator.emitterId);
        this.particleRenderer = particleRenderer;
        // Every particle made by this emitter's pool reports to lis instead of the default
        // listener.
        this.particleListener = lis;
        spawnInterval = 500;
        fade = 1.0f;
        lifetime = 1000;
        size = 1.0f;
        particleScale = 0.0f;
        elapsed = 0;
        jitter = 0;
        velocity = new Vector3(0.0f, 0.0f, 0.0f);
        emitting = false;
        epsilon = 0;
        randomStart = true;

        ObjectPool.PoolFactory pf = createFactory(lis);
        particlePool = new ObjectPool(pf, bufferSize, true);

        Particle p = (Particle) particlePool.obtain();
        p.resId = particleRenderer.getIndex();
        engine.bufferRegistry.register(p);
        particlePool.release(p);
    }

    /**
     * Every pooled particle is bound to this emitter, draws with this emitter's particle renderer
     * and reports to the given listener.
     */
    private ObjectPool.PoolFactory createFactory(final WorldListener lis) {
        return new ObjectPool.PoolFactory() {

            @Override
            public Object create() {
                return newParticle();
            }

            public Particle newParticle() {
                Particle p = new Particle(ParticleEmitter.this);
                p.renderer = particleRenderer;
                p.setCallback(lis);

                return p;
            }
        };
    }

    public ParticleEmitter setSize(float size) {
        this.size = size;
        return this;
    }

    public ParticleEmitter setVelocity(float x, float y, float z) {
        this.velocity.set(x, y, z);
        return this;
    }

    public ParticleEmitter setSpawnInterval(int spawnInterval) {
        this.spawnInterval = spawnInterval;
        return this;
    }

    public ParticleEmitter setAcceleration(Vector3 acceleration) {
        this.velocity.set(acceleration);
        return this;
    }

    void releaseParticle(Particle p) {
        particlePool.release(p);
    }

    public ParticleEmitter setParticleScale(float particleScale) {
        this.particleScale = particleScale;
        return this;
    }

    public ParticleEmitter setLifetime(int lifetime) {
        this.lifetime = lifetime;
        return this;
    }

    /**
     * Time that must pass while emitting before the first particle spawns.
     */
    public ParticleEmitter setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    @Override
    public void update(long time) {
        // Runs even while stopped, so the emitter's own sprite state keeps updating.
        super.update(time);
        if (emitting) {
            // The delay is used up before any time counts toward spawning: with delay 250 and
            // updates of 100, the first three updates return early (150, 50, -50), and the 50
            // overshoot is dropped.
            if (delay > 0) {
                delay -= time;
                return;
            }
            elapsed += time;
            // With spawnInterval 500, elapsed 200 and time 850, elapsed becomes 1050, so two
            // particles spawn and 50 carries over.
            int count = elapsed / spawnInterval;
            elapsed %= spawnInterval;

            if (count > 0) {
                // The transform is built once per update, so every particle spawned in the same
                // update starts at the same point.
                Matrix.setIdentityM(GlHelper.transform, 0);
                applyTransform(GlHelper.transform);

                for (int i = 0; i < count; i++) {
                    position[0] = 0;
                    position[1] = 0;
                    position[2] = 0;
                    position[3] = 1;
                    // Maps the origin through the emitter's transform; only the x and y of the
                    // result are used to place the particle.
                    Matrix.multiplyMV(GlHelper.result, 0, GlHelper.transform, 0, position, 0);

                    Particle p = (Particle) particlePool.obtain();

                    if (!randomStart) {
                        // nextInt(10) / 20 gives 0 to 0.45 in steps of 0.05.
                        jitter = GlHelper.random.nextInt(10) / 20.0f;
                        p.recycle();
                    } else {
                        p.reset();
                    }

                    // Set after reset or recycle because reset does not touch lifetime.
                    p.lifetime = lifetime;
                    stage.add(p);
                    p.setPosition(GlHelper.result[0], GlHelper.result[1]);
                    // Copies the emitter's velocity into the particle's motion.
                    p.motion.set(velocity);
                }
            }
        }
    }

    public ParticleEmitter setFade(float fade) {
        this.fade = fade;
        return this;
    }

    /**
     * Leaves elapsed and delay alone, so after stop and start the carried remainder still counts,
     * and a delay that has already run out does not apply again.
     */
    public void start() {
        emitting = true;
    }

    public void stop() {
        emitting = false;
    }

    public boolean isEmitting() {
        return emitting;
    }
}
