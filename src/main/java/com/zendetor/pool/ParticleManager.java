package com.zendetor.pool;

import com.engine.core.util.ObjectPool;
import com.a.a.spatial.Node;
import com.a.a.spatial.Stage;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;

import java.util.ArrayList;

public final class ParticleManager {

    /*
     * Drawing is as follows: - User calls queue(Stage) to set a current bin. ->
     * ParticleBin: collection of batches according to type -> ParticleBatch:
     * collection of particles (texture may vary).
     * 
     * For multi texture support: - User calls queue(Camera) to set a
     * particular texture camera. - An index is stored.
     * 
     * Iteration: - Iterate: call batch.flush(). - Collect: call
     * collectBatches() to move all batches of the specified type into an
     * array.
     */

    private XEngineActivity activity;

    /**
     * Index into textures, set by queue(Camera).
     */
    private int currentTexture;
    private ParticleBin currentBin;
    private ArrayList bins;
    private ArrayList textures;
    /**
     * The pool starts with room for eight bins.
     */
    private ObjectPool binPool;

    public ParticleManager(XEngineActivity activity) {
        this.activity = activity;
        bins = new ArrayList();
        textures = new ArrayList(5);

        ObjectPool.PoolFactory pf = new ObjectPool.PoolFactory() {
            @Override
            public Object create() {
                return newBin();
            }

            public ParticleBin newBin() {
                return new ParticleBin();
            }
        };

        binPool = new ObjectPool(pf, 8, true);
    }

    /**
     * The batch is removed from its bin; hand it back with returnBatch. Returns null when no bin
     * or batch matches.
     */
    public ParticleBatch getBatch(Stage key, int forType) {
        ParticleBatch p = null;

        for (int i = 0; i < bins.size(); i++) {
            if (((ParticleBin) bins.get(i)).key.equals(key)) {
                p = ((ParticleBin) bins.get(i)).takeBatch(forType);
                break;
            }
        }

        return p;
    }

    public void clearAll() {
        for (int i = 0; i < bins.size(); i++) {
            ParticleBin bin = (ParticleBin) bins.get(i);
            bin.clearAll();
        }

        // Texture indices are forgotten too, so queue(Camera) must be called again before
        // queue(Node).
        textures.clear();
    }

    public void returnBatch(ParticleBatch p, Stage fromBin) {
        for (int i = 0; i < bins.size(); i++) {
            // No break: the batch goes into every bin with an equal key, though queue(Stage) keeps
            // one bin per key.
            if (((ParticleBin) bins.get(i)).key.equals(fromBin))
                ((ParticleBin) bins.get(i)).addBatch(p);
        }
    }

    public void queue(Node n) {
        // queue(Stage) and queue(Camera) must have run since the last clear, or currentBin or the
        // texture index is invalid.
        currentBin.addParticle(n, (Camera) textures.get(currentTexture));
    }

    public void queue(Stage key) {
        currentBin = null;

        for (int i = 0; i < bins.size(); i++) {
            if (((ParticleBin) bins.get(i)).key.equals(key)) {
                currentBin = (ParticleBin) bins.get(i);
                break;
            }
        }

        if (currentBin == null) {
            // A pooled bin may keep an old key and batches, so the key is overwritten here.
            currentBin = (ParticleBin) binPool.obtain();
            currentBin.key = key;
            bins.add(currentBin);
        }
    }

    public void queue(Camera texture) {
        // Uses equals; an unknown texture is appended and gets the last index.
        currentTexture = textures.indexOf(texture);
        if (currentTexture == -1) {
            // new texture!
            textures.add(texture);
            currentTexture = textures.size() - 1;
        }
    }

    public void collectBatches(ArrayList forBatches, Stage key, int forType) {
        for (int i = 0; i < bins.size(); i++) {
            if (((ParticleBin) bins.get(i)).key.equals(key)) {
                ((ParticleBin) bins.get(i)).collectBatches(forBatches, forType);
            }
        }
    }

    public ParticleBatch removeBatch(Stage key, int forType) {
        ParticleBatch p = null;

        for (int i = 0; i < bins.size(); i++) {
            if (((ParticleBin) bins.get(i)).key.equals(key)) {
                p = ((ParticleBin) bins.get(i)).removeBatch(forType);
                break;
            }
        }

        return p;
    }

    public void releaseAll() {
        clearAll();

        for (int i = 0; i < bins.size(); i++) {
            // Batches were cleared above; bins keep their keys until queue(Stage) reuses them.
            binPool.release(bins.get(i));
        }

        bins.clear();
    }

    public void dequeue(Stage key) {
        for (int i = 0; i < bins.size(); i++) {
            // Flushes the first bin with this key; the bin stays in the list.
            if (((ParticleBin) bins.get(i)).key.equals(key)) {
                ((ParticleBin) bins.get(i)).drawAll();
                break;
            }
        }
    }
}
