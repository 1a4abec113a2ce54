package com.quabevex.xengine;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the game on the GL thread. Each running frame swaps in a queued scene, hands a back press
 * to the scene's onBackPressed, then drives input, sound, the scene step, the events and the drawing.
 * When onPause has set PAUSED or FINISHED, the next frame gives up the GL resources, sets IDLE and
 * wakes onPause.
 */
public class GameRenderer implements GLSurfaceView.Renderer {

	private XEngineActivity activity;
	private long lastFrame;

	GameRenderer(XEngineActivity activity) {
		this.activity = activity;
	}

	/**
	 * The first surface starts the game; a later one (the context was lost) rebuilds the shaders
	 * and the current scene's GL state.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		XEngineActivity.State state;
		synchronized (activity.stateLock) {
			state = activity.state;
		}
		activity.shaderManager.initialize();
		if (state == XEngineActivity.State.INITIALIZATION) {
			// createFirstScene needs what initGame builds.
			activity.initGame();
			activity.setScene(activity.createFirstScene());
		} else if (activity.currentScene != null) {
			activity.currentScene.prepareRender();
		}
		synchronized (activity.stateLock) {
			// A PAUSED or FINISHED set by onPause meanwhile stays, or onPause would wait forever.
			if (activity.state == XEngineActivity.State.INITIALIZATION || activity.state == XEngineActivity.State.IDLE) {
				activity.state = XEngineActivity.State.RUNNING;
			}
		}
		lastFrame = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (activity.currentScene != null) {
			activity.currentScene.resize(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		XEngineActivity.State state;
		boolean back = false;
		synchronized (activity.stateLock) {
			state = activity.state;
			if (state == XEngineActivity.State.RUNNING) {
				back = activity.backPressed;
				activity.backPressed = false;
			}
		}
		if (state == XEngineActivity.State.RUNNING) {
			activity.running = true;
			long now = SystemClock.uptimeMillis();
			// Milliseconds, as the tweens and velocities expect.
			long delta = now - lastFrame;
			Scene previous = activity.currentScene;
			if (activity.applyPendingScene()) {
				if (previous != null) {
					previous.started = false;
				}
				// The swap uploads textures; that time is not game time.
				now = SystemClock.uptimeMillis();
			}
			lastFrame = now;
			Scene scene = activity.currentScene;
			if (scene == null) {
				return;
			}
			if (back) {
				// Every screen overrides onBackPressed as its back handler.
				scene.onBackPressed();
			}
			activity.inputHandler.update(delta);
			activity.soundManager.tick(delta);
			scene.time = delta;
			scene.started = true;
			// true: this frame is drawn.
			scene.step(delta, true);
			activity.eventBus.dispatch();
			scene.renderObjects();
		} else if (state == XEngineActivity.State.PAUSED || state == XEngineActivity.State.FINISHED) {
			activity.running = false;
			Scene scene = activity.currentScene;
			if (scene != null) {
				// GL names are deleted while the context is still current.
				scene.finishRender();
				scene.started = false;
				if (state == XEngineActivity.State.FINISHED) {
					scene.onDetach();
					activity.renderQueue.releaseAll();
					activity.bufferRegistry.releaseAll();
				}
			}
			synchronized (activity.stateLock) {
				activity.state = XEngineActivity.State.IDLE;
				activity.stateLock.notifyAll();
			}
		}
	}
}
