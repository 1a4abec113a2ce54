package com.game.core.ui;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.engine.core.math.Rect;
import com.engine.core.util.GlHelper;
import com.engine.core.util.MatrixUtil;
import com.a.a.spatial.Sprite;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;
import com.quabevex.xengine.graphics.ShaderProgram;

import java.nio.FloatBuffer;

/**
 * One textured quad on the HUD, sized in bitmap pixels, with its top-left corner at the position.
 * As for every actor, getWidth() is the horizontal size and getHeight() the vertical size, both
 * scaled.
 */
public class TransformSprite extends BaseActor {
	protected XEngineActivity activity;
	protected int textureId;
	/**
	 * Size of the bitmap in pixels, unscaled.
	 */
	protected float width;
	protected float height;
	protected float scale = 1;
	protected float[] scaleMatrix = new float[16];
	protected float[] rotationMatrix = new float[16];
	protected float[] positionMatrix = new float[16];
	protected float[] translationMatrix = new float[16];
	/**
	 * Triangle strip of four x, y, z corners: (0,height), (width,height), (0,0), (width,0).
	 */
	protected FloatBuffer vertices;
	protected boolean mirrored = false;
	protected Rect bounds = new Rect();
	boolean visible = true;

	/**
	 * The texture must already be loaded, since its bitmap gives the size.
	 */
	public TransformSprite(XEngineActivity activity, float left, float top, int textureId) {
		this.activity = activity;
		Matrix.setIdentityM(scaleMatrix, 0);
		Matrix.setIdentityM(rotationMatrix, 0);
		Matrix.setIdentityM(translationMatrix, 0);
		vertices = GlHelper.createBuffer();
		setTextureId(textureId);
		MatrixUtil.setTranslation(positionMatrix, left, top, 0);
		bounds.setPosition(left, top);
	}
	/**
	 * Takes the size of the new bitmap, keeping position and scale.
	 */
	public void setTextureId(int textureId) {
		this.textureId = textureId;
		Bitmap bitmap = activity.getTextureManager().getBitmap(textureId);
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		vertices.clear();
		vertices.put(0).put(height).put(0);
		vertices.put(width).put(height).put(0);
		vertices.put(0).put(0).put(0);
		vertices.put(width).put(0).put(0).flip();

		bounds.set(bounds.left, bounds.left + width * scale, bounds.bottom, bounds.bottom + height * scale);
	}
	@Override
	public void setPosition(float x, float y) {
		MatrixUtil.setTranslation(positionMatrix, x, y, 0);
		bounds.setPosition(x, y);
	}
	public float getX() {
		return positionMatrix[12];
	}
	public float getY() {
		return positionMatrix[13];
	}
	/**
	 * Scales about the top-left corner.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		Matrix.setIdentityM(scaleMatrix, 0);
		Matrix.scaleM(scaleMatrix, 0, scale, scale, 1);
		bounds.set(bounds.left, bounds.left + width * scale, bounds.bottom, bounds.bottom + height * scale);
	}
	public float getScale() {
		return scale;
	}
	/**
	 * Degrees about the z axis.
	 */
	public void setRotation(float degrees) {
		Matrix.setRotateM(rotationMatrix, 0, degrees, 0, 0, 1);
	}
	/**
	 * Moves the quad against its own origin before scale and rotation apply.
	 */
	public void setOffset(float x, float y) {
		MatrixUtil.setTranslation(translationMatrix, x, y, 0);
	}
	/**
	 * Places the top-left corner at x, y and stretches the quad to w by h.
	 */
	public void setSize(float x, float y, float w, float h) {
		Matrix.setIdentityM(scaleMatrix, 0);
		Matrix.scaleM(scaleMatrix, 0, w / width, h / height, 1);
		bounds.set(x, x + w, y, y + h);
		MatrixUtil.setTranslation(positionMatrix, x, y, 0);
	}
	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}
	public void hide() {
		visible = false;
	}
	public void show() {
		visible = true;
	}
	@Override
	public boolean isVisible() {
		return visible;
	}
	@Override
	public float getWidth() {
		return bounds.getWidth();
	}
	@Override
	public float getHeight() {
		return bounds.getHeight();
	}
	@Override
	public boolean containsPoint(float x, float y) {
		return bounds.contains(x, y);
	}
	/**
	 * A hidden sprite is not drawn.
	 */
	@Override
	public void draw(Camera camera) {
		if (visible)
			drawTextured(camera);
	}
	protected void drawTextured(Camera camera) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, activity.getTextureManager().getTextureId(textureId));

		// Vertices get translationMatrix first, then scale, then rotation, and positionMatrix last.
		Matrix.multiplyMM(GlHelper.matrixC, 0, scaleMatrix, 0, translationMatrix, 0);
		Matrix.multiplyMM(GlHelper.matrixA, 0, rotationMatrix, 0, GlHelper.matrixC, 0);
		Matrix.multiplyMM(GlHelper.matrixB, 0, positionMatrix, 0, GlHelper.matrixA, 0);
		if (scene != null && activity.isLowDensity()) {
			Matrix.multiplyMM(GlHelper.matrixD, 0, activity.screenMatrix, 0, GlHelper.matrixB, 0);
			Matrix.multiplyMM(GlHelper.matrixC, 0, camera.viewProjectionMatrix, 0, GlHelper.matrixD, 0);
		} else
			Matrix.multiplyMM(GlHelper.matrixC, 0, camera.viewProjectionMatrix, 0, GlHelper.matrixB, 0);

		ShaderProgram program = activity.shaderManager.useProgram("projection");
		program.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, vertices);
		program.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, mirrored ? Sprite.texCoordsFlipped : Sprite.texCoordsDefault);
		program.setInt("sTexture", 0);
		program.setMatrix4("uMVPMatrix", 1, false, GlHelper.matrixC, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
