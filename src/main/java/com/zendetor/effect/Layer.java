package com.zendetor.effect;

import com.a.a.spatial.Renderer;

public abstract class Layer extends Renderer {

    /**
     * Emitters copy this into a particle's resId, which RenderBatch matches on.
     */
    private int index;

    protected Layer(int index, int type) {
        super(type);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
