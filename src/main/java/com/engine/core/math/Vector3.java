/*
 * Mutable 3D float vector. The static methods write into a result argument and read each input
 * component before writing it, so result may also be an input; the instance methods change the
 * vector in place and return it for chaining.
 */
package com.engine.core.math;

import android.opengl.Matrix;

import com.engine.core.util.GlHelper;
import com.engine.core.util.Logger;
import com.engine.core.util.MatrixUtil;

public final class Vector3 {
	public float x, y, z;

	public Vector3() {
		x = 0;
		y = 0;
		z = 0;
	}

	public Vector3(float p_x, float p_y, float p_z) {
		x = p_x;
		y = p_y;
		z = p_z;
	}

	public static void negate(Vector3 result, Vector3 vec2) {
		result.x = -vec2.x;
		result.y = -vec2.y;
		result.z = -vec2.z;
	}

	public static void scale(Vector3 result, Vector3 p_vec2, float p_scale) {
		result.x = p_vec2.x * p_scale;
		result.y = p_vec2.y * p_scale;
		result.z = p_vec2.z * p_scale;
	}

	public static void subtract(Vector3 result, Vector3 vec1, Vector3 vec2) {
		result.x = vec1.x - vec2.x;
		result.y = vec1.y - vec2.y;
		result.z = vec1.z - vec2.z;
	}

	/**
	 * Rotates x and y about the z axis through the shared static scratch arrays on GlHelper, so
	 * concurrent calls on other threads would overwrite each other; the input z is treated as 0, w
	 * as 1, and result.z is left unchanged.
	 */
	public static void rotateZ(Vector3 result, Vector3 p_vec, float p_ang) {
		Matrix.setIdentityM(GlHelper.rotationMatrix, 0);
		MatrixUtil.rotate(GlHelper.rotationMatrix, p_ang, 0, 0, 1);
		GlHelper.inputVector[0] = p_vec.x;
		GlHelper.inputVector[1] = p_vec.y;
		GlHelper.inputVector[2] = 0;
		GlHelper.inputVector[3] = 1;
		Matrix.multiplyMV(GlHelper.outputVector, 0, GlHelper.rotationMatrix, 0,
				GlHelper.inputVector, 0);
		result.x = GlHelper.outputVector[0];
		result.y = GlHelper.outputVector[1];
	}

	public Vector3 setZero() {
		this.x = 0;
		this.y = 0;
		this.z = 0;

		return this;
	}

	public Vector3 scale(float p_scale) {
		this.x = this.x * p_scale;
		this.y = this.y * p_scale;
		this.z = this.z * p_scale;

		return this;
	}

	public Vector3 set(float p_x, float p_y, float p_z) {
		this.x = p_x;
		this.y = p_y;
		this.z = p_z;

		return this;
	}

	public Vector3 set(Vector3 vec) {
		this.x = vec.x;
		this.y = vec.y;
		this.z = vec.z;

		return this;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public Vector3 add(Vector3 vec) {
		this.x += vec.x;
		this.y += vec.y;
		this.z += vec.z;

		return this;
	}

	public Vector3 normalize() {
		float length = (float) Math.sqrt(x * x + y * y + z * z);

		if (length == 0) {
			Logger.log("Vector3", "Preventing dividing by zero exception!");
			// A zero vector is divided by this tiny value instead, so it stays zero rather than
			// turning into NaN components.
			length = 1e-16f;
		}

		this.x = this.x / length;
		this.y = this.y / length;
		this.z = this.z / length;

		return this;

	}
}
