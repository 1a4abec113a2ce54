package com.engine.core.util;

import android.opengl.Matrix;

/**
 * Allocation-free wrappers over android.opengl.Matrix (offset 0). translate and rotate add to
 * what the matrix already holds; setTranslation and setRotation start from identity.
 */
public final class MatrixUtil {

	public static void translate(float[] m, float x, float y, float z) {
		Matrix.translateM(m, 0, x, y, z);
	}

	public static void setTranslation(float[] m, float x, float y, float z) {
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, x, y, z);
	}

	public static void rotate(float[] m, float deg, float x, float y, float z) {
		Matrix.rotateM(m, 0, deg, x, y, z);
	}

	public static void setRotation(float[] m, float deg, float x, float y, float z) {
		Matrix.setRotateM(m, 0, deg, x, y, z);
	}
}
