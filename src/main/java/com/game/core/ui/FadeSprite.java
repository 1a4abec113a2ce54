/*
 * Draws a TransformSprite's quad with a settable opacity, always through the translucent shader,
 * combining the sprite's own matrices with the camera's.
 */
package com.game.core.ui;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.engine.core.util.GlHelper;
import com.a.a.spatial.Sprite;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;
import com.quabevex.xengine.graphics.ShaderProgram;

public class FadeSprite extends TransformSprite {
	/**
	 * Passed as uOpacity on every draw; the translucent program is used even at 1.
	 */
	public float alpha = 1;

	public FadeSprite(XEngineActivity activity, float left, float top, int textureId) {
		super(activity, left, top, textureId);
	}

	@Override
	protected void drawTextured(Camera camera) {
		// BIND TEXTURE
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(textureId));

		// COMBINE THE SPRITE'S OWN MATRICES
		Matrix.multiplyMM(GlHelper.matrixC, 0, scaleMatrix, 0, translationMatrix, 0);
		// Read as a product, the model is position times rotation times scale times translation,
		// so vertices are moved by translationMatrix first, then scaled, rotated and finally
		// placed by positionMatrix.
		Matrix.multiplyMM(GlHelper.matrixA, 0, rotationMatrix, 0, GlHelper.matrixC, 0);
		Matrix.multiplyMM(GlHelper.matrixB, 0, positionMatrix, 0, GlHelper.matrixA, 0);
		// THEN ADD THE CAMERA MATRICES TO IT
		if (scene != null && activity.isLowDensity()) {
			// Inserts screenMatrix between the camera and the model only when scene is set
			// and the density is low.
			Matrix.multiplyMM(GlHelper.matrixD, 0, activity.screenMatrix, 0, GlHelper.matrixB, 0);
			// GlHelper.matrixC is reused here: it first held scale times translation, which is
			// already folded into matrixA, and now receives the final MVP uploaded below.
			Matrix.multiplyMM(GlHelper.matrixC, 0, camera.viewProjectionMatrix, 0, GlHelper.matrixD, 0);
		} else
			Matrix.multiplyMM(GlHelper.matrixC, 0, camera.viewProjectionMatrix, 0, GlHelper.matrixB, 0);

		ShaderProgram program = activity.shaderManager.useProgram("translucent");
		program.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, vertices);
		program.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, Sprite.texCoordsDefault);
		program.setFloat("uOpacity", alpha);
		program.setInt("sTexture", 0);
		program.setMatrix4("uMVPMatrix", 1, false, GlHelper.matrixC, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
