/*
 * Holds one game state's SceneObject list, a perspective camera, an orthographic UI camera, a
 * clear colour and an optional HUD. step runs every preUpdate, then onUpdate, then every
 * postUpdate, then drops dead objects and updates the HUD. renderObjects runs preRender, clears
 * the screen, runs postRender and draws the HUD. prepareRender and finishRender bracket the
 * scene's use of textures and buffers.
 */
package com.quabevex.xengine;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * A scene holds the objects, cameras, clear color and optional HUD of one game state.
 */
public class Scene {

	protected XEngineActivity activity;
	protected int width, height;
	protected float red;
	protected float green;
	protected float blue;
	private com.game.core.ui.Scene hud;
	protected float[] viewMatrix;
	protected float[] hudMatrix;
	protected Camera uiCamera;
	private Camera camera;
	long time;
	boolean started;
	
	/**
	 * Objects are stepped and drawn in list order, and step removes any whose isDead returns true.
	 */
	ArrayList objects = new ArrayList(128);
	
	public Scene(XEngineActivity activity){
		this.activity = activity;
		
		blue = 0.0f;
		green = 0.0f;
		red = 0.0f;
		
		this.camera = new Camera(0, 0, 0);
		hud = null;
		
		viewMatrix = new float[16];
		hudMatrix = new float[16];
		
		uiCamera = new Camera(0, 0, 0);
	}	
	/**
	 * Clears the default framebuffer with the clear color.
	 */
	public void clearScreen(){
		//
		// Bind the default framebuffer
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// Alpha is fixed at 1, so the cleared screen is opaque whatever the colour.
		GLES20.glClearColor(red, green, blue, 1f);
		
		//
		// Clears our buffer, applying the clear color
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
	
	/**
	 * Replaces the camera and returns the previous one.
	 */
	public Camera setCamera(Camera currentCamera){
		Camera temp = camera;
		camera = currentCamera;
		
		return temp;
	}
	
	/**
	 * Sets the background color.
	 */
	public void setClearColor(float r, float g, float b){
		red = r; 
		blue = b;
		green = g;
	}
	
	/**
	 * Called when the surface size changes.
	 */
	public void resize(int x, int y){
		width = x;
		height = y;
		getCamera().resize(width, height);
		Matrix.setIdentityM(viewMatrix, 0);
		Matrix.setIdentityM(hudMatrix, 0);
		// The y axis is flipped so (0,0) is the top-left corner. With 800 by 480, the point
		// (800,480) maps to the bottom-right of clip space. hudMatrix keeps y pointing up.
		Matrix.orthoM(viewMatrix, 0, 0, width, height, 0, -1f, 1f);
		Matrix.orthoM(hudMatrix, 0, 0, width, 0, height, -1f, 1f);
		// This assigns the array itself, so uiCamera shares viewMatrix and sees each later resize
		// without a copy.
		uiCamera.viewProjectionMatrix = viewMatrix;
		Matrix.setIdentityM(uiCamera.viewMatrix, 0);
	} 
	
	/**
	 * Called every frame between the two object update passes.
	 */
	public void onUpdate(long delta, boolean drawn){}

	public void createHud(int width, int height){
		hud = new com.game.core.ui.Scene(activity, width, height);
	}
	
	void step(long delta, boolean drawn){
		for(int i = 0; i < objects.size(); i++){
			SceneObject obj = (SceneObject) objects.get(i);
			
			obj.preUpdate(delta);
		}

		onUpdate(delta, drawn);
		
		for(int i = 0; i < objects.size(); i++){
			SceneObject obj = (SceneObject) objects.get(i);
			
			obj.postUpdate(delta);
		}

		// The loop walks backwards so that removing index i does not shift the entries still to be
		// checked.
		for(int i = objects.size() - 1; i >= 0; i--){
			SceneObject obj = (SceneObject) objects.get(i);
			
			if(obj.isDead())
				objects.remove(i);
		}
		
		if(hud != null)
			hud.update(delta);		
	}
	
	public void onDetach(){}
	public void onBackPressed(){}
	
	/**
	 * Depth testing is off and alpha blending is on, so draw order decides overlap.
	 */
	public void prepareRender(){
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		activity.getTextureManager().upload();
		activity.bufferRegistry.uploadAll();
		
		if(hud != null)
			hud.createFramebuffer();
	}
	
	/**
	 * Resources are released in the reverse order of prepareRender: HUD framebuffer, then buffers,
	 * then textures.
	 */
	public void finishRender(){
		if(hud != null)
			hud.releaseFramebuffer();
		activity.bufferRegistry.unloadAll();
		activity.getTextureManager().release();
	}
	
	void renderObjects(){
		for(int i = 0; i < objects.size(); i++){
			SceneObject obj = (SceneObject) objects.get(i);
			
			obj.preRender(getCamera());
		}
		
		// The clear comes after preRender and before postRender, so postRender draws on a freshly
		// cleared default framebuffer.
		clearScreen();
		
		for(int i = 0; i < objects.size(); i++){
			SceneObject obj = (SceneObject) objects.get(i);
			
			obj.postRender(getCamera());
		}
		
		if(hud != null)
			hud.render();
	}
	
	public Camera getCamera(){
		return camera;
	}
	
	public com.game.core.ui.Scene getHud(){
		return hud;
	}
	public float getWidth() {
		return width;
	}
	public float getHeight() {
		return height;
	}
	public long getTime() {
		return time;
	}
	
	public boolean isStarted(){
		return started;
	}
}
