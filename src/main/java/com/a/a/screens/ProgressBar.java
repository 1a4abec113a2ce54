/*
 * Draws a textured quad whose width and right texture edge both scale with the rocket's health, so
 * the bar is cropped rather than squeezed. buildVertices() must run before drawLevel(), which
 * reads the position and size it stores.
 */
package com.a.a.screens;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.engine.core.util.GlHelper;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.graphics.ShaderProgram;

import java.nio.FloatBuffer;

/**
 * The health bar at the bottom left of the screen: the health bar texture cut to the rocket's
 * health (0 to 100), drawn with a y-down screen matrix.
 */
public class ProgressBar {

	private MainActivity activity;
	private boolean visible = true;
	private float left, top, barWidth, barHeight;
	private FloatBuffer vertices = GlHelper.createBuffer();
	private FloatBuffer texCoords = GlHelper.createBuffer(8);

	public ProgressBar(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Sizes the bar from its bitmap and the density, 5 pixels in from the bottom left corner.
	 */
	public void buildVertices(int width, int height) {
		Bitmap bitmap = activity.getTextureManager().getBitmap(Resources.HEALTH_BAR);
		barWidth = bitmap.getWidth() * activity.getDensityScale();
		barHeight = bitmap.getHeight() * activity.getDensityScale();
		left = 5;
		// Screen y runs downward, so the top sits barHeight plus a 5 pixel margin above the bottom
		// edge.
		top = height - 5 - barHeight;
	}

	public void drawLevel(float[] mvpMatrix, Rocket rocket) {
		if (!visible)
			return;
		// Health is clamped to 0 to 100 and turned into a fraction: health 150 gives 1.0, and
		// health 40 gives 0.4, so right is left plus 0.4 of barWidth.
		float level = Math.max(0, Math.min(100, rocket.getHealth())) / 100f;
		float right = left + barWidth * level;
		vertices.clear();
		// Vertices go in triangle-strip order: bottom left, bottom right, top left, top right.
		vertices.put(left).put(top + barHeight).put(0);
		vertices.put(right).put(top + barHeight).put(0);
		vertices.put(left).put(top).put(0);
		vertices.put(right).put(top).put(0).flip();
		texCoords.clear();
		// The u coordinate stops at level to match the cropped width, and v is 1 at the bottom
		// vertices and 0 at the top.
		texCoords.put(0).put(1).put(level).put(1).put(0).put(0).put(level).put(0).flip();

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(Resources.HEALTH_BAR));
		ShaderProgram program = activity.shaderManager.useProgram("projection");
		program.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, vertices);
		program.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, texCoords);
		program.setInt("sTexture", 0);
		program.setMatrix4("uMVPMatrix", 1, false, mvpMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public float getBarWidth() {
		return barWidth;
	}
}
