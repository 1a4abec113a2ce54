/*
 * Runs a pooled sprite that lives for a set time and then removes itself from its stage and goes
 * back to its emitter's pool. The emitter obtains it, prepares it with reset() or recycle()
 * depending on its randomStart flag, sets the lifetime and adds it to a stage. With randomStart,
 * the particle's rotation matrix is one of the spin cycler's shared matrices; otherwise the
 * particle turns its own matrix by its spin on every update.
 */
package com.zendetor.effect;

import com.engine.core.util.MatrixUtil;
import com.a.a.spatial.Sprite;
import com.quabevex.xengine.IdGenerator;

/**
 * @see ParticleEmitter
 */
public class Particle extends Sprite {

    /**
     * Sum of every time passed to update since the last reset or recycle; it is compared against
     * lifetime in the same units.
     */
    public float age;
    public float lifetime;
    float spin;
    public ParticleEmitter emitter;

    Particle(ParticleEmitter emitter) {
        super(emitter.activity, IdGenerator.particleId);
        this.emitter = emitter;
    }

    @Override
    public void update(long time) {
        age += time;

        // With lifetime 1000 and updates of 16, the age is 992 after 62 updates and 1008 after 63,
        // so the particle expires on the 63rd update.
        if (age >= lifetime) {
            queueRemoval();

            emitter.releaseParticle(this);
        } else {
            // A randomStart particle shares its matrix with other particles, so turning it here
            // would turn all of them; only particles that own their rotation apply their spin.
            if (!emitter.randomStart) MatrixUtil.rotate(rotationMatrix, spin * time, 0, 0, 1);
            super.update(time);
        }
    }

    /**
     * Used on the randomStart spawn path: it clears the age and takes the next shared matrix
     * instead of going through recycle.
     */
    void reset() {
        age = 0;
        if (emitter.randomStart) rotationMatrix = emitter.activity.spinCycler.nextMatrix();
    }

    @Override
    public void recycle() {
        stage = emitter.stage;

        // keep the model matrix across the reset; the rotation comes from the shared spin cycler
        float tempMatrix[] = null;
        if (emitter.randomStart) {
            tempMatrix = modelMatrix;
            modelMatrix = null;
            rotationMatrix = null;
        }

        super.resetTo(0, 0);
        epsilon = 0.0f;

        age = 0;
        lifetime = emitter.lifetime;
        // On the path that calls recycle, the emitter writes a fresh random jitter just before
        // this call, so each particle gets its own spin rate.
        spin = emitter.jitter;

        if (emitter.randomStart) {
            modelMatrix = tempMatrix;
            rotationMatrix = emitter.activity.spinCycler.nextMatrix();
        }
    }
}
