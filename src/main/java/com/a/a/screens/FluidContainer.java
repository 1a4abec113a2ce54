/*
 * Keeps an amount of substance between zero and a capacity taken from rocketStats. refill raises
 * it, drain lowers it per millisecond, and draw renders a textured quad whose shader gets the
 * current amount and a level for each vertex. Rocket drains its coolant tank while the engine runs
 * maxed, and starts damaging the hull once isDepleted is true.
 */
package com.a.a.screens;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.engine.core.util.GlHelper;
import com.a.a.spatial.Stage;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.CompositeBody;
import com.quabevex.xengine.graphics.ShaderProgram;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Container whose shader shows the remaining amount of substance.
 * 
 */
public class FluidContainer extends CompositeBody {

	private float maxSubstance;
	private float substance;
	/**
	 * Units per millisecond, set to twice getEngineThrustHigh: a value of 0.01 drains 0.02 per ms,
	 * or 0.32 over a 16 ms frame.
	 */
	private float drainRate;
	FloatBuffer vertexBuffer;

	public FluidContainer(MainActivity activity, Stage stage,
			int x, int y) {
		super(activity, stage, x, y, Resources.GROUP_FLUID_CONTAINER);
		maxSubstance = activity.rocketStats.getCoolerCapacity();
		substance = maxSubstance;
		drainRate = activity.rocketStats.getEngineThrustHigh() * 2f;
		// Four levels, one per strip vertex: the first two are 0 and the last two are
		// maxSubstance. flip rewinds the buffer so it is read from its first value.
		vertexBuffer = GlHelper.createBuffer(4);
		((Buffer) vertexBuffer.put(0.0f).put(0.0f).put(maxSubstance).put(maxSubstance))
				.flip();
	}

	/**
	 * Clamped at maxSubstance, so any overfill is lost.
	 */
	public void refill(float amount) {
		substance += amount;
		if (substance > maxSubstance)
			substance = maxSubstance;
	}

	/**
	 * Not clamped, so substance can drop below zero; isDepleted still counts that as empty.
	 */
	public void drain(long deltaMilisec) {
		substance -= drainRate * deltaMilisec;
	}

	@Override
	public void draw(Camera camera) {

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				activity.getTextureManager().getTextureId(resId));

		Matrix.setIdentityM(GlHelper.modelMatrix, 0);
		applyTransform(GlHelper.modelMatrix);
		Matrix.multiplyMM(GlHelper.mvpMatrix, 0, camera.viewProjectionMatrix,
				0, GlHelper.modelMatrix, 0);
		ShaderProgram program = activity.shaderManager
				.useProgram("substance_container");

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,
				activity.bufferRegistry.getBuffer(resId));

		// interleaved vertices: 3 position floats, 2 texture floats, 20 byte stride
		program.setAttributePointer("aPosition",
				3, GLES20.GL_FLOAT, false,
				20, 0);

		program.setAttributePointer("aTextureCoord",
				2, GLES20.GL_FLOAT, false,
				20, 12);

		// Unbinding the array buffer lets aContainerLevel be read from the client-side
		// vertexBuffer instead of from a buffer object.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		program.setAttributeBuffer("aContainerLevel", 1, GLES20.GL_FLOAT,
				false, 0, vertexBuffer);

		program.setFloat("uSubstanceAmount", substance);
		program.setVec3("uSubstanceColor", 0.7f, 0.9f, 1.0f);

		program.setInt("sTexture", 0);
		program.setMatrix4("uMVPMatrix", 1,
				false, GlHelper.mvpMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	public boolean isDepleted() {
		return substance <= 0;
	}

}
