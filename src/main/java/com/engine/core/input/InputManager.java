/*
 * Gathers device input from two sources on other threads and hands it to the game loop.
 * Accelerometer and magnetometer readings are copied into arrays by a sensor listener, and
 * getOrientation turns the latest pair into orientation angles adjusted for display rotation.
 * Touch events are taken from an ObjectPool, queued by the view's touch listener and consumed one
 * at a time through pollTouch. All three paths lock on this instance. start and stop register and
 * unregister the sensors, and update drives the registered Updatable listeners each frame.
 */
package com.engine.core.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.engine.core.util.ObjectPool;
import com.quabevex.xengine.XEngineActivity;

import java.util.ArrayList;

public final class InputManager {

	private XEngineActivity activity;

	SensorEventListener sensorListener;

	private SensorManager sensorManager;

	private Sensor accelerometerSensor;

	private Sensor magnetometerSensor;

	/**
	 * Latest raw readings, overwritten by the sensor callback and read by getOrientation under the
	 * same lock.
	 */
	private float[] accelerometer;

	private float[] magnetometer;

	private float[] rotationMatrix;

	private float[] inclinationMatrix;

	private float[] remappedMatrix;

	private float[] orientation;

	/**
	 * Queue of pending touches in arrival order; its entries are pooled objects that go back to
	 * touchPool only through pollTouch.
	 */
	ArrayList<TouchEvent> touchEvents;

	ObjectPool touchPool;

	/**
	 * True while the head of touchEvents has been handed out by pollTouch and not yet released.
	 */
	boolean touchPending;

	ArrayList listeners;

	public View.OnTouchListener touchListener;

	public InputManager(XEngineActivity p_activity) {
		this.activity = p_activity;
		this.listeners = new ArrayList();
		this.accelerometer = new float[3];
		this.magnetometer = new float[3];
		this.rotationMatrix = new float[16];
		this.inclinationMatrix = new float[16];
		this.remappedMatrix = new float[16];
		this.orientation = new float[3];
		this.sensorManager = (SensorManager) p_activity
				.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			p_activity
					.fatalError("Application was unable to register device's sensor");
		}
		this.accelerometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.magnetometerSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		createSensorListener();

		this.touchEvents = new ArrayList<TouchEvent>(256);
		ObjectPool.PoolFactory factory = new ObjectPool.PoolFactory() {
			public TouchEvent newTouchEvent() {
				return new TouchEvent();
			}

			@Override
			public Object create() {
                return newTouchEvent();
            }
		};

		this.touchPool = new ObjectPool(factory, 256, true);
		this.touchPending = false;
		createTouchListener();

	}
    
    private void createSensorListener(){
        this.sensorListener = new  SensorEventListener() {
			
			@Override
			public void onSensorChanged(SensorEvent p_event) {
				// Sensor callbacks arrive off the game thread, so the copy is made under the same
				// lock that getOrientation reads with.
				synchronized (InputManager.this) {
					switch (p_event.sensor.getType()) {
					case Sensor.TYPE_ACCELEROMETER:
						System.arraycopy(p_event.values, 0, accelerometer, 0, 3);
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						System.arraycopy(p_event.values, 0, magnetometer, 0, 3);
						break;

					default:
						break;
					}
				}
			}
			@Override
			public void onAccuracyChanged(Sensor p_sensor, int p_accuracy) {
				
			}
		};
	}
    
    private void createTouchListener(){
        this.touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View p_v, MotionEvent p_event) {

				synchronized (InputManager.this) {

					TouchEvent touchEvent = (TouchEvent) touchPool.obtain();
					// The raw action is not masked, so multi-touch pointer actions fall to the
					// default case and are consumed without being queued; CANCEL is queued as UP
					// so an aborted gesture ends like a release.
					switch (p_event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchEvent.action = TouchEvent.Action.ACTION_DOWN;
						break;
					case MotionEvent.ACTION_MOVE:
						touchEvent.action = TouchEvent.Action.ACTION_MOVE;
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						touchEvent.action = TouchEvent.Action.ACTION_UP;
						break;
					default:
						return true;
					}

					touchEvent.x = p_event.getX();
					touchEvent.y = p_event.getY();
					touchEvents.add(touchEvent);
				}

				// Returning true consumes every event, so the view keeps getting the rest of each
				// gesture.
				return true;
			}
		};
    }

	public void start() {

		// Registration is short-circuited: if the accelerometer fails, the magnetometer is not
		// attempted and the error is raised at once.
		if (!sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME)
				|| !sensorManager.registerListener(sensorListener, magnetometerSensor, SensorManager.SENSOR_DELAY_GAME)) {
			activity
					.fatalError("Application was unable to register device's sensor");
		}

	}

	public void update(long p_elapsedTime) {

		// Active listeners are updated in the order they were added; inactive ones stay in the
		// list and are skipped.
		for (int i = 0; i < listeners.size(); i++) {
			if (!((Updatable)listeners.get(i)).isActive()) {
				continue;
			}
			((Updatable) listeners.get(i)).update(this, p_elapsedTime);
		}
	}

	public void addListener(Updatable p_updatable) {
		listeners.add(p_updatable);
	}

	/**
	 * Writes azimuth, pitch and roll in radians into p_vec, which needs at least 3 elements; the
	 * world-to-device matrix from the latest readings is remapped for the current display rotation
	 * before the angles are taken.
	 */
	public void getOrientation(float[] p_vec) {
		synchronized (this) {

			SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix,
					accelerometer, magnetometer);


			int rotation = activity.display.getRotation();
				if (rotation == Surface.ROTATION_0) {
					SensorManager.remapCoordinateSystem(rotationMatrix,
							SensorManager.AXIS_Y, SensorManager.AXIS_X,
							remappedMatrix);
					
					
				}
				if (rotation == Surface.ROTATION_90) { // ROTATION_90
					SensorManager.remapCoordinateSystem(rotationMatrix,
							SensorManager.AXIS_MINUS_X,
							SensorManager.AXIS_MINUS_Y, remappedMatrix);
					
				} else if (rotation == Surface.ROTATION_180) {  // ROTATION_180
					SensorManager.remapCoordinateSystem(rotationMatrix,
							SensorManager.AXIS_MINUS_Y,
							SensorManager.AXIS_MINUS_X, remappedMatrix);
					
				} else if (rotation == Surface.ROTATION_270) { // ROTATION_270
					SensorManager.remapCoordinateSystem(rotationMatrix,
							SensorManager.AXIS_X, SensorManager.AXIS_Y,
							remappedMatrix);
					
				}
			

			SensorManager.getOrientation(remappedMatrix, orientation);

			System.arraycopy(orientation, 0, p_vec, 0, orientation.length);
		}
	}

	public void stop() {
		// One listener serves both sensors, so this single call unregisters both.
		sensorManager.unregisterListener(sensorListener);
	}

	public void removeListener(Updatable p_updatable) {
		listeners.remove(p_updatable);
	}

	public void clearListeners() {
		listeners.clear();
	}

	/**
	 * The returned event stays valid only until the next call, which removes it from the queue and
	 * returns it to the pool. With [A, B] queued: call 1 returns A; call 2 frees A and returns B;
	 * call 3 frees B and returns null.
	 */
	public TouchEvent pollTouch() {
		synchronized (this) {

			if (touchPending) {
				TouchEvent itemToFree = touchEvents.remove(0);
				touchPool.release(itemToFree);
				touchPending = false;
			}

			if (touchEvents.isEmpty()) {
				return null;
			} else {
				touchPending = true;
				return touchEvents.get(0);
			}
		}
	}

	/**
	 * x and y are in the touched view's coordinates as reported by MotionEvent.
	 */
	public final static class TouchEvent {
		public enum Action {
			ACTION_DOWN, ACTION_UP, ACTION_MOVE
		}

		public float x, y;

		public Action action;
	}

}
