/*
 * Holds a perspective camera's eye and target, plus the view, projection and combined matrices
 * that drawing reads. resize sets the viewport and projection. updateView rebuilds the view and
 * stores projection times view. Until resize first runs, projectionMatrix is all zeros, so the
 * product is zeros too. An attached CameraController can take over either step by returning true.
 */
package com.quabevex.xengine;

import android.opengl.GLES20;
import android.opengl.Matrix;
import com.engine.core.math.Vector3;

public class Camera{
	
	public Vector3 eye;
	public Vector3 target;
	public float[] viewMatrix;
	public float[] projectionMatrix;
	public float[] viewProjectionMatrix;
	
	public float near;
	public float far;
	public float aspect;
	int viewportWidth;
	int viewportHeight;
	
	public CameraController controller;
	
	/**
	 * The eye takes the given whole-number coordinates and the target starts at the origin. The
	 * view is built at once with +y as up.
	 */
	public Camera(int x, int y, int z){
		eye = new Vector3(x, y, z);
		target = new Vector3();
		
		near = 1;
		far = 10000;
		
		viewMatrix = new float[16];
		projectionMatrix = new float[16];
		viewProjectionMatrix = new float[16];
		
		controller = null;
		
		Matrix.setLookAtM(viewMatrix, 0, eye.x, eye.y, eye.z, target.x, target.y, target.z, 0, 1, 0f);
	}
	
	public CameraController setController(CameraController cont){
		CameraController old = controller;
		controller = cont;
		
		return old;
	}
	
	public void resize(int width, int height){
		
		viewportWidth = width;
		viewportHeight = height;
		
		// This is float division, so a height of 0 gives an infinite or NaN aspect. Example: 800
		// by 480 gives about 1.667, used as the frustum's left and right bounds.
		aspect = (float)viewportWidth/(float)viewportHeight;
		
		// A controller returning true owns the viewport and projection. Width, height and aspect
		// are already stored for it to read.
		if(controller == null || !controller.onViewportChanged(this)){
			GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
			
			Matrix.frustumM(projectionMatrix, 0, -aspect, aspect, 1f, -1, near, far);
		}
	}
	
	public void updateView(long delta){
		// The product below is computed even when the controller handled the view, so it uses
		// whatever the controller wrote.
		if(controller == null || !controller.onCameraUpdate(this, delta))
			Matrix.setLookAtM(viewMatrix, 0, eye.x, eye.y, eye.z, target.x, target.y, target.z, 0, 1f, 0f);
		
		Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
	}

	/**
	 * Matrix contents are copied into this camera's own arrays, but the controller is shared by
	 * reference with the other camera.
	 */
	public void copyFrom(Camera other) {
		eye.set(other.eye);
        target.set(other.target);
		near = other.near;
		far = other.far;
		System.arraycopy(other.viewMatrix, 0, viewMatrix, 0, 16);
		System.arraycopy(other.projectionMatrix, 0, projectionMatrix, 0, 16);
		System.arraycopy(other.viewProjectionMatrix, 0, viewProjectionMatrix, 0, 16);
		
		viewportWidth = other.viewportWidth;
		viewportHeight = other.viewportHeight;
		aspect = other.aspect;
		
		controller = other.controller;
	}
}
