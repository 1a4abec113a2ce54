/*
 * Groups queued nodes that share a resId and renderer type, each paired with the camera that
 * should draw it. flush brackets the whole batch with one beginRender and endRender taken from its
 * first node.
 */
package com.zendetor.pool;

import com.a.a.spatial.Node;
import com.quabevex.xengine.Camera;

import java.util.ArrayList;

public final class RenderBatch {

    int type;
    int group;
    ArrayList nodes;
    ArrayList cameras;

    RenderBatch(Node n) {
        type = n.resId;
        // A node without a renderer counts as group 0.
        group = n.renderer == null ? 0 : n.renderer.type;
        nodes = new ArrayList(64);
        cameras = new ArrayList(64);
    }

    /**
     * Keeps type and group, so the emptied batch still matches the same nodes when it is refilled.
     */
    void clear() {
        nodes.clear();
        cameras.clear();
    }

    /**
     * nodes and cameras are parallel lists: camera i draws node i.
     */
    void add(Node n, Camera camera) {
        nodes.add(n);
        cameras.add(camera);
    }

    /**
     * Both fields must agree: two nodes with the same resId but different renderer types end up in
     * separate batches.
     */
    boolean matches(Node n) {
        int d = n.renderer == null ? 0 : n.renderer.type;
        return n.resId == type && d == group;
    }

    public void flush() {
        if (!nodes.isEmpty()) {
            // The first node's begin and end calls cover every node in the batch; RenderBin only
            // adds nodes that pass matches.
            Node k = (Node) nodes.get(0);
            k.beginRender();

            for (int i = 0; i < nodes.size(); i++) {
                ((Node) nodes.get(i)).draw((Camera) cameras.get(i));
            }

            k.endRender();
        }
    }

    public ArrayList getNodes() {
        return nodes;
    }

    public ArrayList getCameras() {
        return cameras;
    }
}
