/*
 * Tracks the remaining fuel as a float in the same units as the rocket's tank capacity. consume
 * subtracts with no lower bound, so the amount can drop below zero. refill is clamped at the
 * capacity. draw binds the tank texture and its registered quad, then hands the current amount to
 * the substance_container shader.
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
 * The fuel tank, twin of the coolant FluidContainer: the engine consumes it, fuel canisters
 * refill it, and its shader shows the remaining amount.
 */
public class FuelTank extends CompositeBody {

	private float maxSubstance;
	private float substance;
	private RocketEngine engine;
	FloatBuffer vertexBuffer;

	public FuelTank(MainActivity activity, Stage stage, int x, int y) {
		super(activity, stage, x, y, Resources.TANK_TEXTURE);
		// Capacity is read once, so the tank keeps the size it had when it was built.
		maxSubstance = activity.rocketStats.getFuelTankCapacity();
		substance = maxSubstance;
		// One level per strip vertex: the first two get 0 and the last two the full capacity. flip
		// sets position 0 and limit 4, so the shader reads all four from the start.
		vertexBuffer = GlHelper.createBuffer(4);
		((Buffer) vertexBuffer.put(0.0f).put(0.0f).put(maxSubstance).put(maxSubstance))
				.flip();
	}

	public void setEngine(RocketEngine engine) {
		this.engine = engine;
	}

	public void consume(float amount) {
		substance -= amount;
	}

	public void refill(float amount) {
		// With capacity 100 and 90 left, refilling 30 gives 100, not 120.
		substance = Math.min(maxSubstance, substance + amount);
	}

	/**
	 * The last fifth of the tank; false once it is empty, so the engine stops then.
	 */
	public boolean isAlmostEmpty() {
		// With capacity 100, this is true for amounts above 0 up to 20.
		return substance > 0 && substance <= maxSubstance * 0.2f;
	}

	public boolean isEmpty() {
		// Also true for negative amounts left by consume.
		return substance <= 0;
	}

	@Override
	public void draw(Camera camera) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
				activity.getTextureManager().getTextureId(resId));

		// The model matrix is shared, so it is reset before this tank's transform is applied.
		Matrix.setIdentityM(GlHelper.modelMatrix, 0);
		applyTransform(GlHelper.modelMatrix);
		Matrix.multiplyMM(GlHelper.mvpMatrix, 0, camera.viewProjectionMatrix,
				0, GlHelper.modelMatrix, 0);
		ShaderProgram program = activity.shaderManager
				.useProgram("substance_container");

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER,
				activity.bufferRegistry.getBuffer(resId));
		// Each vertex is 20 bytes: a 3-float position, then texture coordinates at byte 12.
		program.setAttributePointer("aPosition", 3, GLES20.GL_FLOAT, false, 20, 0);
		program.setAttributePointer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 20, 12);
		// The buffer must be unbound here. aContainerLevel comes from client memory, and with a
		// buffer still bound its pointer would be read as an offset into that buffer.
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

		program.setAttributeBuffer("aContainerLevel", 1, GLES20.GL_FLOAT,
				false, 0, vertexBuffer);
		program.setFloat("uSubstanceAmount", substance);
		program.setVec3("uSubstanceColor", 1.0f, 0.6f, 0.2f);
		program.setInt("sTexture", 0);
		program.setMatrix4("uMVPMatrix", 1, false, GlHelper.mvpMatrix, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
