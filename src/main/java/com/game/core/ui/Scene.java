package com.game.core.ui;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.a.a.spatial.Sprite;
import com.engine.core.input.BaseUpdatable;
import com.engine.core.input.InputManager;
import com.engine.core.input.Updatable;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.XEngineActivity;
import com.quabevex.xengine.graphics.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * The HUD layer of a screen: actors laid out on a virtual width x height (480 x 800) with y down.
 * It updates every actor, draws the enabled ones in the order they were added into its own
 * framebuffer (half size on low density screens, where attached actors scale by screenMatrix) and
 * draws that on top of the screen. Its root takes the touches from InputManager while active.
 */
public class Scene {

	private XEngineActivity activity;
	private int width, height;
	private int bufferWidth, bufferHeight;
	private ArrayList<Actor> actors = new ArrayList<Actor>();
	/** Copy of actors that the passes walk, so actors can be added and removed meanwhile. */
	private Actor[] snapshot = new Actor[0];
	private ArrayList<Actor> pressed = new ArrayList<Actor>();
	private Camera camera;
	private boolean loading;
	private int[] framebuffer = new int[1];
	private int[] texture = new int[1];
	private FloatBuffer quad;
	private float[] identity = new float[16];
	private Updatable root;

	public Scene(XEngineActivity activity, int width, int height) {
		this.activity = activity;
		this.width = width;
		this.height = height;
		camera = new Camera(0, 0, 0);
		Matrix.setIdentityM(camera.viewMatrix, 0);
		Matrix.setIdentityM(identity, 0);
		// Full screen in clip space, corners in the order of Sprite.texCoordsDefault.
		quad = ByteBuffer.allocateDirect(48).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(new float[] { -1, 1, 0, 1, 1, 0, -1, -1, 0, 1, -1, 0 }).flip();
		root = new BaseUpdatable() {
			@Override
			public void update(InputManager input, long elapsed) {
				InputManager.TouchEvent event = input.pollTouch();
				while (event != null) {
					// Device pixels of the GL view to the virtual size.
					float x = event.x * Scene.this.width / Scene.this.activity.glView.getWidth();
					float y = event.y * Scene.this.height / Scene.this.activity.glView.getHeight();
					if (event.action == InputManager.TouchEvent.Action.ACTION_DOWN) {
						press(x, y);
					} else if (event.action == InputManager.TouchEvent.Action.ACTION_UP) {
						release(x, y);
					}
					event = input.pollTouch();
				}
			}
		};
	}

	/**
	 * Every enabled actor under the point, top one first, gets onTouchDown; true consumes the touch,
	 * false lets the actor be pressed.
	 */
	private void press(float x, float y) {
		Actor[] list = actors();
		for (int i = list.length - 1; i >= 0; i--) {
			Actor actor = list[i];
			if (actor.isEnabled() && actor.containsPoint(x, y)) {
				if (actor.onTouchDown(x, y)) {
					return;
				}
				actor.onPress();
				pressed.add(actor);
			}
		}
	}

	/**
	 * The pressed actors are released; then the enabled actors under the point, top one first,
	 * get onTap (the tap) until one takes it.
	 */
	private void release(float x, float y) {
		for (int i = 0; i < pressed.size(); i++) {
			pressed.get(i).onRelease();
		}
		pressed.clear();
		Actor[] list = actors();
		for (int i = list.length - 1; i >= 0; i--) {
			Actor actor = list[i];
			if (actor.isEnabled() && actor.containsPoint(x, y) && actor.onTap(x, y)) {
				return;
			}
		}
	}

	private synchronized Actor[] actors() {
		if (snapshot == null) {
			snapshot = actors.toArray(new Actor[actors.size()]);
		}
		return snapshot;
	}

	public synchronized void add(Actor actor) {
		actors.add(actor);
		snapshot = null;
		actor.attach(this);
	}

	public synchronized void remove(Actor actor) {
		actors.remove(actor);
		snapshot = null;
	}

	public synchronized void clear() {
		actors.clear();
		snapshot = null;
	}

	/**
	 * Updates all actors, the disabled ones too (one may enable itself).
	 */
	public void update(long elapsed) {
		Actor[] list = actors();
		for (int i = 0; i < list.length; i++) {
			list[i].update(elapsed);
		}
	}

	public void render() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
		GLES20.glViewport(0, 0, bufferWidth, bufferHeight);
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// The buffer's alpha is kept as coverage, so its colour ends up premultiplied.
		GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		Actor[] list = actors();
		for (int i = 0; i < list.length; i++) {
			if (list[i].isEnabled()) {
				list[i].draw(camera);
			}
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(0, 0, activity.glView.getWidth(), activity.glView.getHeight());
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		ShaderProgram program = activity.shaderManager.useProgram("translucent");
		program.setAttributeBuffer("aPosition", 3, GLES20.GL_FLOAT, false, 0, quad);
		program.setAttributeBuffer("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, Sprite.texCoordsDefault);
		program.setFloat("uOpacity", 1f);
		program.setInt("sTexture", 0);
		program.setMatrix4("uMVPMatrix", 1, false, identity, 0);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Makes the framebuffer (GL thread, after each loss of the context) and lets the root take
	 * touches.
	 */
	public void createFramebuffer() {
		boolean half = activity.isLowDensity();
		bufferWidth = half ? width / 2 : width;
		bufferHeight = half ? height / 2 : height;
		Matrix.orthoM(camera.projectionMatrix, 0, 0, bufferWidth, bufferHeight, 0, -1f, 1f);
		System.arraycopy(camera.projectionMatrix, 0, camera.viewProjectionMatrix, 0, 16);
		GLES20.glGenTextures(1, texture, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bufferWidth, bufferHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glGenFramebuffers(1, framebuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture[0], 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		activity.inputHandler.addListener(root);
	}

	public void releaseFramebuffer() {
		activity.inputHandler.removeListener(root);
		GLES20.glDeleteFramebuffers(1, framebuffer, 0);
		GLES20.glDeleteTextures(1, texture, 0);
	}

	/**
	 * The busy flag of the screen's loading overlay; false until set.
	 */
	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public XEngineActivity getActivity() {
		return activity;
	}

	/**
	 * Takes the touches while active.
	 */
	public Updatable getRoot() {
		return root;
	}
}
