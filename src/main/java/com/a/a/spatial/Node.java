/*
 * Abstract base for scene bodies that holds the state renderers and stages work on: a model matrix
 * that starts at identity, bounds, motion, scale, resource id, renderer and owning stage.
 * Subclasses supply placement, drawing and update. The static multiplyInto helper composes
 * matrices in place through one shared scratch array.
 */
package com.a.a.spatial;

import android.opengl.Matrix;

import com.engine.core.math.Rect;
import com.engine.core.math.Vector3;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;

import java.nio.FloatBuffer;

public abstract class Node {

	public Renderer renderer;
	public Rect bounds;
	public boolean dirty;
	public int resId;
	public float epsilon;
	public Vector3 motion;
	public float[] modelMatrix;
	public Stage stage;
	public float scale;
	/**
	 * Sprite.setScale keeps this equal to scale * scale, and setBounds zeroes both.
	 */
	public float scaleSquared;
	public XEngineActivity activity;
	/**
	 * A single array shared by every Node; each multiplyInto call overwrites it.
	 */
	private static final float[] product = new float[16];
	
	/**
	 * out = lhs × out. multiplyMM's result must not overlap an operand, so the product goes
	 * through a scratch matrix.
	 */
	protected static void multiplyInto(float[] out, float[] lhs) {
		Matrix.multiplyMM(product, 0, lhs, 0, out, 0);
		System.arraycopy(product, 0, out, 0, 16);
	}

	protected Node(XEngineActivity activity, Stage stage) {
		this.activity = activity;
		modelMatrix = new float[16];
		Matrix.setIdentityM(modelMatrix, 0);
		// A scale of 0 with no bounds makes Sprite.isActive return false.
		scale = 0;
		scaleSquared = 0;
		epsilon = 0.0003f;
		bounds = null;
		this.stage = stage;
		dirty = false;
	}
	
	public abstract float getWidth();
	
	abstract void notifyListener();
	
	abstract void setStage(Stage stage);
	public abstract void setPosition(float x, float y);
	public abstract void setBounds(Rect bounds);
	
	public abstract void draw(Camera camera);
	public  abstract void putTexCoords(FloatBuffer texBuffer);
	public abstract void setVelocity(float x, float y);
	abstract void update(long deltaMillis);
	
	public abstract float getHeight();
	public abstract void translate(float normalizedDx, float normalizedDY);
	public abstract void setScale(float scale);
	public abstract void setFriction(float value);
	
	public abstract void queueRemoval();
	abstract boolean isActive();
	public abstract void beginRender();
	public abstract void endRender();
	
	public abstract void applyTransform(float[] resultMatrix);
	public abstract float getSpeed();
}
