package com.engine.core.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

import com.engine.core.math.Vector2;
import com.engine.core.math.Vector3;

/**
 * Shared static scratch space and buffer factories. Everything here is reused by every caller,
 * so it is only valid until the next use on the same thread (the GL thread).
 */
public class GlHelper {

	public static final Random random = new Random();

	// 4x4 matrices
	public static final float[] tempMatrix = new float[16];
	public static final float[] mvpMatrix = new float[16];
	public static final float[] modelMatrix = new float[16];
	public static final float[] rotationMatrix = new float[16];
	public static final float[] transform = new float[16];
	public static final float[] tmpModelView = new float[16];
	public static final float[] tmpMvp = new float[16];
	public static final float[] tempModel = new float[16];
	public static final float[] tempMvp = new float[16];
	public static final float[] tempA = new float[16];
	public static final float[] tempB = new float[16];
	public static final float[] tempC = new float[16];
	public static final float[] tempD = new float[16];
	public static final float[] matrixA = new float[16];
	public static final float[] matrixB = new float[16];
	public static final float[] matrixC = new float[16];
	public static final float[] matrixD = new float[16];
	public static final float[] matrixE = new float[16];

	// homogeneous vectors
	public static final float[] tempVector = new float[4];
	public static final float[] inputVector = new float[4];
	public static final float[] outputVector = new float[4];
	public static final float[] result = new float[4];
	public static final float[] position = new float[4];
	public static final float[] transformed = new float[4];

	public static final Vector2 normal = new Vector2();
	public static final Vector2 relativeVelocity = new Vector2();
	public static final Vector2 impulse = new Vector2();
	public static final Vector2 offset = new Vector2();
	public static final Vector2 scaler = new Vector2();

	public static final Vector3 tmp = new Vector3();
	public static final Vector3 scratch = new Vector3();

	/**
	 * Asset paths are relative to the assets folder; a leading '/' is dropped, so an already
	 * resolved path comes back unchanged.
	 */
	public static String resolvePath(String path) {
		while (path.startsWith("/"))
			path = path.substring(1);
		return path;
	}

	/**
	 * A direct FloatBuffer in native byte order, as GL needs, holding n floats.
	 */
	public static FloatBuffer createBuffer(int n) {
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * Room for one quad of 4 vertices x 3 coordinates.
	 */
	public static FloatBuffer createBuffer() {
		return createBuffer(12);
	}
}
