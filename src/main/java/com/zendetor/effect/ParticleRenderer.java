package com.zendetor.effect;

import com.a.a.spatial.Renderer;

public abstract class ParticleRenderer extends Renderer {

    /**
     * Emitters copy this into a particle's resId, which RenderBatch matches on.
     */
    private int index;

    protected ParticleRenderer(int index, int type) {
        super(type);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
