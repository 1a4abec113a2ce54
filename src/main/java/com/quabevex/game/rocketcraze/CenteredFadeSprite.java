/*
 * Draws a sprite whose position is its center rather than a corner. setPosition and setScale both
 * keep the bounds centered on the last point given, and posX/posY carry that point between the two
 * calls. drawTextured moves the quad back by half its size before scaling, so scaling and rotation
 * happen about the center. It then rotates, translates and projects the quad, and draws it with
 * the "translucent" program using alpha as opacity.
 */
package com.quabevex.game.rocketcraze;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.game.core.ui.FadeSprite;
import com.engine.core.util.GlHelper;
import com.a.a.spatial.Sprite;
import com.engine.core.util.MatrixUtil;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.graphics.ShaderProgram;

public class CenteredFadeSprite extends FadeSprite
{
  /**
   * Last center passed to setPosition. setScale reads these to re-center the bounds, so before any
   * setPosition the bounds center on (0, 0).
   */
  float posX, posY;

	public CenteredFadeSprite(MainActivity activity, int resourceId) 
	{
		// The base starts at (0, 0); callers place the sprite with setPosition afterwards.
		super(activity, 0, 0, resourceId);
	}

	@Override
	public void setScale(float scale)
	{
		this.scale = scale;

		// scale the model matrix
		Matrix.setIdentityM(scaleMatrix, 0);
		// The z factor is 0, which flattens depth; only x and y are scaled.
		Matrix.scaleM(scaleMatrix, 0, scale, scale, 0);

		// scale the bounds
		bounds.set(-width/2, width/2, -height/2, height/2);
		bounds.scale(scale);
		// Example: a 100x40 texture at scale 0.5 gives 50x20 bounds, so the corner goes to
		// (posX-25, posY-10).
		bounds.setPosition(posX-bounds.getWidth()/2, posY-bounds.getHeight()/2);
	}

	@Override
	public void setPosition(float x, float y)
	{
		MatrixUtil.setTranslation(positionMatrix, x, y, 0);
		// Uses the bounds size from the last setScale, so the box stays centered when the sprite
		// moves without being rescaled.
		bounds.setPosition(x-bounds.getWidth()/2, y-bounds.getHeight()/2);
		posX = x;
		posY = y;
	}

	@Override
	protected void drawTextured(Camera camera)
	{
		// bind the texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(textureId));

		// translate to render at local origin
		MatrixUtil.setTranslation(GlHelper.tempA, -width/2, -height/2, 0);

		// concatenate model matrices
		Matrix.multiplyMM(GlHelper.tempB, 0, scaleMatrix, 0, GlHelper.tempA, 0);
		Matrix.multiplyMM(GlHelper.tempA, 0, rotationMatrix, 0, GlHelper.tempB, 0);
		Matrix.multiplyMM(GlHelper.tempB, 0, positionMatrix, 0, GlHelper.tempA, 0);

		// apply the pixel density matrix if necessary
		if (scene != null && activity.isLowDensity())
		{
			// On low-density screens with a scene attached, screenMatrix sits between the model
			// transform and the camera's view-projection.
			Matrix.multiplyMM(GlHelper.tempD, 0, activity.screenMatrix, 0, GlHelper.tempB, 0);
			Matrix.multiplyMM(GlHelper.tempC, 0, camera.viewProjectionMatrix, 0, GlHelper.tempD, 0);
		}
		else
		{
			Matrix.multiplyMM(GlHelper.tempC, 0, camera.viewProjectionMatrix, 0, GlHelper.tempB, 0);
		}

		//bind the shader program
		ShaderProgram program = activity.shaderManager.useProgram("translucent");
		program.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, vertices);
		program.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, mirrored ? Sprite.texCoordsFlipped : Sprite.texCoordsDefault);
		program.setFloat("uOpacity", alpha);
		program.setInt("sTexture", 0);
		// tempA to tempD are shared GlHelper scratch arrays, so the full MVP must be uploaded here
		// before any other code reuses them.
		program.setMatrix4("uMVPMatrix", 1, false, GlHelper.tempC, 0);

		// draw; notice that the arrays are not vbo-bound
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
