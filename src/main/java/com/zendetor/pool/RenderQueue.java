package com.zendetor.pool;

import com.engine.core.util.ObjectPool;
import com.a.a.spatial.Node;
import com.a.a.spatial.Stage;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;

import java.util.ArrayList;

public final class RenderQueue {

    /*
     * Drawing is as follows: - User calls queue(Stage) to set a current bin. ->
     * RenderBin: collection of batches according to type -> RenderBatch:
     * collection of nodes (camera may vary).
     * 
     * For multi camera support: - User calls queue(Camera) to set a
     * particular camera. - An index is stored.
     * 
     * Iteration: - Iterate: call batch.flush(). - Collect: call
     * collectBatches() to move all batches of the specified type into an
     * array.
     */

    private XEngineActivity activity;

    /**
     * Index into cameras, set by queue(Camera).
     */
    private int currentCamera;
    private RenderBin currentBin;
    private ArrayList bins;
    private ArrayList cameras;
    /**
     * The pool starts with room for eight bins.
     */
    private ObjectPool binPool;

    public RenderQueue(XEngineActivity activity) {
        this.activity = activity;
        bins = new ArrayList();
        cameras = new ArrayList(5);

        ObjectPool.PoolFactory pf = new ObjectPool.PoolFactory() {
            @Override
            public Object create() {
                return newBin();
            }

            public RenderBin newBin() {
                return new RenderBin();
            }
        };

        binPool = new ObjectPool(pf, 8, true);
    }

    /**
     * The batch is removed from its bin; hand it back with returnBatch. Returns null when no bin
     * or batch matches.
     */
    public RenderBatch getBatch(Stage key, int forType) {
        RenderBatch p = null;

        for (int i = 0; i < bins.size(); i++) {
            if (((RenderBin) bins.get(i)).key.equals(key)) {
                p = ((RenderBin) bins.get(i)).takeBatch(forType);
                break;
            }
        }

        return p;
    }

    public void clearAll() {
        for (int i = 0; i < bins.size(); i++) {
            RenderBin bin = (RenderBin) bins.get(i);
            bin.clearAll();
        }

        // Texture indices are forgotten too, so queue(Camera) must be called again before
        // queue(Node).
        cameras.clear();
    }

    public void returnBatch(RenderBatch p, Stage fromBin) {
        for (int i = 0; i < bins.size(); i++) {
            // No break: the batch goes into every bin with an equal key, though queue(Stage) keeps
            // one bin per key.
            if (((RenderBin) bins.get(i)).key.equals(fromBin))
                ((RenderBin) bins.get(i)).addBatch(p);
        }
    }

    public void queue(Node n) {
        // queue(Stage) and queue(Camera) must have run since the last clear, or currentBin or the
        // texture index is invalid.
        currentBin.addNode(n, (Camera) cameras.get(currentCamera));
    }

    public void queue(Stage key) {
        currentBin = null;

        for (int i = 0; i < bins.size(); i++) {
            if (((RenderBin) bins.get(i)).key.equals(key)) {
                currentBin = (RenderBin) bins.get(i);
                break;
            }
        }

        if (currentBin == null) {
            // A pooled bin may keep an old key and batches, so the key is overwritten here.
            currentBin = (RenderBin) binPool.obtain();
            currentBin.key = key;
            bins.add(currentBin);
        }
    }

    public void queue(Camera camera) {
        // Uses equals; an unknown texture is appended and gets the last index.
        currentCamera = cameras.indexOf(camera);
        if (currentCamera == -1) {
            // new texture!
            cameras.add(camera);
            currentCamera = cameras.size() - 1;
        }
    }

    public void collectBatches(ArrayList forBatches, Stage key, int forType) {
        for (int i = 0; i < bins.size(); i++) {
            if (((RenderBin) bins.get(i)).key.equals(key)) {
                ((RenderBin) bins.get(i)).collectBatches(forBatches, forType);
            }
        }
    }

    public RenderBatch removeBatch(Stage key, int forType) {
        RenderBatch p = null;

        for (int i = 0; i < bins.size(); i++) {
            if (((RenderBin) bins.get(i)).key.equals(key)) {
                p = ((RenderBin) bins.get(i)).removeBatch(forType);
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

    public void flush(Stage key) {
        for (int i = 0; i < bins.size(); i++) {
            // Flushes the first bin with this key; the bin stays in the list.
            if (((RenderBin) bins.get(i)).key.equals(key)) {
                ((RenderBin) bins.get(i)).drawAll();
                break;
            }
        }
    }
}
