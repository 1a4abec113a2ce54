package com.quabevex.xengine;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Test helper that plays the GL thread for an XEngineActivity built by Robolectric: it takes the
 * GameRenderer set on the activity's GLSurfaceView, starts a 480x800 surface and runs frames 16 ms
 * of (Robolectric) clock apart. Touches are given in 480x800 HUD coordinates and reach the GL view
 * as MotionEvents, so they go through InputManager's listener as on a device.
 */
public class GlDriver {

	public static final long FRAME_MS = 16;

	public final XEngineActivity activity;
	public final GameRenderer renderer;

	public GlDriver(XEngineActivity activity) {
		this.activity = activity;
		try {
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			renderer = (GameRenderer) field.get(activity.glView);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
	}

	/**
	 * Runs n frames; on the main thread, tasks posted to the UI thread run after each. Each frame
	 * also lets 1 ms of real time pass, so the game's own threads (the splash screen's loader)
	 * keep pace with the frames.
	 */
	public GlDriver frames(int n) {
		for (int i = 0; i < n; i++) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
			renderer.onDrawFrame(null);
			if (Looper.myLooper() == Looper.getMainLooper()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		return this;
	}

	/** Runs frames for about ms milliseconds of game time. */
	public GlDriver runFor(long ms) {
		return frames((int) ((ms + FRAME_MS - 1) / FRAME_MS));
	}

	public GlDriver tap(float x, float y) {
		return press(x, y).release(x, y);
	}

	public GlDriver press(float x, float y) {
		return touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public GlDriver release(float x, float y) {
		return touch(MotionEvent.ACTION_UP, x, y);
	}

	public GlDriver back() {
		activity.onBackPressed();
		return frames(1);
	}

	private GlDriver touch(int action, float x, float y) {
		GLSurfaceView view = activity.glView;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / 480f, y * view.getHeight() / 800f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		return frames(1);
	}
}
