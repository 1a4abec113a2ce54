/*
 * Collects the batches queued for one stage, which is held in key. addNode puts a node into the
 * first batch that matches it or starts a new one. New particle batches go to the end and other
 * new batches to the front, so drawAll draws particles after the rest. Batches can be taken out by
 * resId or renderer type and added back with addBatch.
 */
package com.zendetor.pool;

import com.quabevex.xengine.Camera;
import com.quabevex.xengine.IdGenerator;
import com.a.a.spatial.Node;
import com.a.a.spatial.Stage;

import java.util.ArrayList;

final class RenderBin {

    Stage key;
    ArrayList batches;

    RenderBin() {
        batches = new ArrayList(8);
    }

    /**
     * Matches on the batch's resId, not on its group; it removes the first match and returns null
     * if none is found.
     */
    public RenderBatch takeBatch(int forType) {
        RenderBatch p = null;

        for (int i = 0; i < batches.size(); i++) {
            if (((RenderBatch) batches.get(i)).type == forType) {
                p = (RenderBatch) batches.remove(i);
                break;
            }
        }

        return p;
    }

    /**
     * Empties the batches but keeps them, so the next frame reuses them; an empty batch draws
     * nothing.
     */
    void clearAll() {
        for (int i = 0; i < batches.size(); i++) {
            RenderBatch pb = (RenderBatch) batches.get(i);
            pb.clear();
        }
    }

    public void addBatch(RenderBatch b) {
        batches.add(b);
    }

    void addNode(Node n, Camera camera) {
        int size = batches.size();
        RenderBatch pb = null;
        for (int i = 0; i < size; i++) {
            if (((RenderBatch) batches.get(i)).matches(n)) {
                pb = (RenderBatch) batches.get(i);
                break;
            }
        }

        if (pb == null) {
            pb = new RenderBatch(n);
            // A new non-particle batch goes to index 0, so the most recently created one draws
            // first.
            if (n.resId == IdGenerator.particleId)
                batches.add(pb);
            else
                batches.add(0, pb);
        }

        pb.add(n, camera);
    }

    public void collectBatches(ArrayList forBatches, int forType) {
        // i only moves on when nothing was removed, because a removal shifts the next batch into
        // slot i.
        for (int i = 0; i < batches.size();) {
            if (((RenderBatch) batches.get(i)).group == forType) {
                forBatches.add(batches.get(i));
                batches.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Unlike takeBatch, this matches on the renderer group and removes only the first such batch.
     */
    public RenderBatch removeBatch(int forType) {
        RenderBatch p = null;

        for (int i = 0; i < batches.size(); i++) {
            if (((RenderBatch) batches.get(i)).group == forType) {
                p = (RenderBatch) batches.remove(i);
                break;
            }
        }

        return p;
    }

    void drawAll() {
        for (int i = 0; i < batches.size(); i++) {
            RenderBatch pb = (RenderBatch) batches.get(i);
            pb.flush();
        }
    }
}
