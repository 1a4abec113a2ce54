/*
 * Keeps eight rotation matrices about the z axis that start 45 degrees apart, each with its own
 * random turning rate. advance turns all of them by rate × time, and nextMatrix hands them out in
 * turn, so particles share these arrays and every eighth caller gets the same one.
 */
package com.zendetor.effect;

import android.opengl.Matrix;

import com.engine.core.util.GlHelper;
import com.engine.core.util.MatrixUtil;
import com.quabevex.xengine.XEngineActivity;

/**
 * @see ParticleEmitter
 */
public class SpinCycler {

    private XEngineActivity activity;

    private int cursor;
    private float[][] matrices;
    private float[] speeds;

    public SpinCycler(XEngineActivity activity) {
        this.activity = activity;
        matrices = new float[8][];
        speeds = new float[8];
        for (int i = 0; i < 8; i++) {
            float[] m = new float[16];
            Matrix.setIdentityM(m, 0);
            MatrixUtil.rotate(m, 45.0f * i, 0, 0, 1);
            matrices[i] = m;
            // Rates range from 0.03 to 0.48.
            speeds[i] = 0.03f + (GlHelper.random.nextInt(10) / 20.0f);
        }

        cursor = 0;
    }

    public void advance(long time) {
        for (int i = 0; i < 8; i++) {
            MatrixUtil.rotate(matrices[i], speeds[i] * time, 0, 0, 1);
        }
    }

    float[] nextMatrix() {
        // The cursor wraps after index 7, so the ninth call returns matrices[0] again.
        float[] m = matrices[cursor++];

        if (cursor == 8) cursor = 0;
        return m;
    }
}
