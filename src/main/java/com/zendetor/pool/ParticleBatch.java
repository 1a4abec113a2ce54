package com.zendetor.pool;

import com.a.a.spatial.Node;
import com.quabevex.xengine.Camera;

import java.util.ArrayList;

public final class ParticleBatch {

    int type;
    int group;
    ArrayList particles;
    ArrayList textures;

    ParticleBatch(Node n) {
        type = n.resId;
        // A node with no renderer counts as group 0, the same rule as matches().
        group = n.renderer == null ? 0 : n.renderer.type;
        particles = new ArrayList(64);
        textures = new ArrayList(64);
    }

    void clear() {
        particles.clear();
        textures.clear();
    }

    /**
     * particles and textures are parallel lists: texture i draws particle i.
     */
    void add(Node n, Camera texture) {
        particles.add(n);
        textures.add(texture);
    }

    boolean matches(Node n) {
        int d = n.renderer == null ? 0 : n.renderer.type;
        return n.resId == type && d == group;
    }

    /**
     * beginRender and endRender run once on the first node for the whole batch, which works
     * because all nodes share resId and group.
     */
    public void flush() {
        if (!particles.isEmpty()) {
            Node k = (Node) particles.get(0);
            k.beginRender();

            for (int i = 0; i < particles.size(); i++) {
                ((Node) particles.get(i)).onTouch((Camera) textures.get(i));
            }

            k.endRender();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getParticles() {
        return particles;
    }

    public ArrayList getTextures() {
        return textures;
    }
}
