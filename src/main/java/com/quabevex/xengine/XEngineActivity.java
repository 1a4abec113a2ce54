/*
 * Base Android activity for a game. onCreate builds the managers, a fullscreen window and an
 * OpenGL ES 2.0 GLSurfaceView drawn by a GameRenderer. The subclass supplies the first scene and
 * the game setup. Scenes are queued with setScene and swapped in by applyPendingScene, which tears
 * down the old scene first. onPause records PAUSED or FINISHED under stateLock and waits there
 * until another thread notifies.
 */
package com.quabevex.xengine;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.engine.core.audio.SoundManager;
import com.zendetor.effect.SpinCycler;
import com.engine.core.input.InputManager;
import com.zendetor.pool.RenderQueue;
import com.quabevex.xengine.graphics.BufferRegistry;
import com.quabevex.xengine.graphics.ShaderManager;
import com.quabevex.xengine.graphics.TextureManager;

public abstract class XEngineActivity extends Activity {
	
	/**
	 * Outside onCreate, state and backPressed are written only while holding stateLock.
	 */
	enum State {
		INITIALIZATION,
		RUNNING,
		PAUSED,
		FINISHED,
		IDLE
	}
	
	//--------------------
	//	State
	//--------------------
	Object stateLock;
	State state;
	boolean backPressed;
	
	//--------------------
	//	Rendering
	//--------------------
	public GLSurfaceView glView;
	
	//--------------------
	//	Managers
	//--------------------
	//
	// Audio & Input Managers
	//
	public SoundManager soundManager = null;
	public InputManager inputHandler = null;
	//
	// Rendering Managers
	//
	private TextureManager textureManager = null;
	public ShaderManager shaderManager = null;
	public EventBus eventBus = null;
	public ContactManager contactManager = null;
	public SpinCycler spinCycler = null;
	public RenderQueue renderQueue = null;
	public BufferRegistry bufferRegistry = null;
	
	//--------------------
	//	Scene Management
	//--------------------
	//
	// The current and queued scene
	//
	Scene currentScene;
	/**
	 * setScene queues a scene here and applyPendingScene takes it. A second setScene before the
	 * swap replaces the first queued scene.
	 */
	Scene pendingScene;
	//
	// Keeps the screen on while the activity is resumed
	//
	private PowerManager.WakeLock wakeLock;
	//
	// Surface (window) information
	//
	public Display display;
	public DisplayMetrics displayMetrics;
	/**
	 * This is the identity matrix scaled by 0.5 in x and y, so the point (1,1) maps to (0.5,0.5).
	 */
	public float[] screenMatrix;
	
	//--------------------
	//	Abstract Methods
	//--------------------
	//
	// Must be implemented by the subclass.
	//
	public abstract Scene createFirstScene();
	public abstract void initGame();
	
	public void onLayoutReady(RelativeLayout layout) {}
	
	public void setupLayout(RelativeLayout relativeLayout) {}

	/**
	 * This only queues the scene; nothing changes until applyPendingScene runs.
	 */
	public void setScene(Scene first) {
		pendingScene = first;
	}

	//--------------------
	//	Managing
	//--------------------
	//

	public void fatalError(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(XEngineActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
		// The kill runs on the calling thread right after the toast is posted. exitApp, by
		// contrast, posts the kill itself to the UI thread.
		Process.killProcess(Process.myPid());
	}
	
	public void exitApp(){
		runOnUiThread(new Runnable(){

			public void run() {
				Process.killProcess(Process.myPid());
			}
		});
	}

	public boolean running = false;
	
	//--------------------
	//	Scene Management
	//--------------------
	//
	// Swaps in the queued scene, if any; returns whether a swap happened
	//
	boolean applyPendingScene() {
		// The old scene is torn down in this order: finishRender releases its HUD framebuffer,
		// buffers and textures, then onDetach runs, then the render queue and buffer registry drop
		// everything.
		if (pendingScene != null) {
			if(currentScene != null){
				currentScene.finishRender();
				currentScene.onDetach();
				
				renderQueue.releaseAll();
				bufferRegistry.releaseAll();
			}
			currentScene = pendingScene;
			// Cleared before prepareRender, so a scene queued from there (the first-visit help) is kept.
			pendingScene = null;
			
			// The size is set before prepareRender so the new scene can read width and height
			// there. resize then sets up its cameras and matrices.
			currentScene.width = glView.getWidth();
			currentScene.height = glView.getHeight();
			currentScene.prepareRender();
			currentScene.resize(glView.getWidth(), glView.getHeight());
			return true;
		}
		return false;
	}
	
	//--------------------
	//	Device Management
	//--------------------
	//
	public TextureManager getTextureManager() {
		return textureManager;
	}

	/**
	 * Checks whether any internet connection exists
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null;
	}
	
	public float getDensityScale(){
		// 240 dpi gives 1.0, 480 gives 2.0 and 160 gives about 0.667.
		return displayMetrics.densityDpi / 240.0f;
	}
	
	public boolean isLowDensity(){
		// Height is in the current orientation, so an 800 by 480 landscape screen counts as low
		// density.
		return displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW || (displayMetrics.heightPixels <= 480);
	}
	
	public Scene getScene(){
		return currentScene;
	}
	
	//--------------------
	//	Activity Events
	//--------------------
	//
	@Override
	public void onBackPressed () { 
		// This only sets a flag under the lock; the default back behaviour of Activity is not
		// invoked.
		synchronized (stateLock) { 
			backPressed = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize instance variables
		state = State.INITIALIZATION;
		// The lock is created here, so onBackPressed and onPause depend on onCreate having run
		// first.
		stateLock = new Object();
		backPressed = false;
		
		// Get rid of the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Make this a full screen activity
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while held. ON_AFTER_RELEASE
		// restarts the user-activity timer when the lock is released. The lock is acquired in
		// onResume and released in onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wakeLock");
	    
		display = getWindowManager().getDefaultDisplay();
		displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		screenMatrix = new float[16];

		Matrix.setIdentityM(screenMatrix, 0);
		Matrix.scaleM(screenMatrix, 0, 0.5f, 0.5f, 1f);

		// Input handling
		inputHandler = new InputManager(this);
		//
		// Set up the graphics management for the engine
		shaderManager = new ShaderManager(this);
		textureManager = new TextureManager(this);
		
		eventBus = new EventBus();
		contactManager = new ContactManager();
		renderQueue = new RenderQueue(this);
		bufferRegistry = new BufferRegistry(this);
		spinCycler = new SpinCycler(this);
		shaderManager.setLoader(ShaderManager.DEFAULT_LOADER);
		
		// Custom layout
		
		setContentView(ResourceIds.LayoutIds.bannered_layout);
		setupLayout(null);
		
		// setContentView must run before this lookup, or findViewById finds nothing to cast.
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(ResourceIds.ViewIds.glsurfaceView);
		glView = new GLSurfaceView(this);
		glView.setOnTouchListener(inputHandler.touchListener);
		// OpenGL ES 2.0 is set before setRenderer, as GLSurfaceView requires. The false argument
		// picks a config with no depth buffer.
		glView.setEGLContextClientVersion(2);
		glView.setEGLConfigChooser(false);
		glView.setRenderer(new GameRenderer(this));

		relativeLayout.addView(glView);
		
		onLayoutReady(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Set to pause / finish condition
		synchronized (stateLock) {
			// No wait happens during INITIALIZATION. Otherwise the UI thread blocks here until
			// another thread notifies on stateLock. An interrupt retries the wait, and the first
			// real wakeup ends it.
			if (state != State.INITIALIZATION) {
				state = isFinishing() ? State.FINISHED : State.PAUSED;
					while (true) {
						try {
							stateLock.wait();
							break;
						} 
						catch (InterruptedException e) {}
					}
			}
		}
		//
		// Release the wake lock
		wakeLock.release();
		soundManager.pauseMusic();
		soundManager.onPause();
		
		inputHandler.stop();

		//
		// If I am finishing, then destroy the sound
		// Otherwise, pause the music again.
		if(isFinishing()){
			soundManager.dispose();
		} else{
			soundManager.pauseMusic();
		}
		
		glView.onPause();
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The render thread restarts first, and the wake lock is taken last, mirroring its release
		// in onPause.
		glView.onResume();
		inputHandler.start();
		soundManager.onResume();
		soundManager.playMusic();
		
		wakeLock.acquire();
	}
}
