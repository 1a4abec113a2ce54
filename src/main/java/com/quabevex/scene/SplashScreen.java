/*
 * Shows a logo while the clear color fades up, loads sound and shaders, waits out a minimum hold
 * time, fades back down and then switches to the loading screen. onUpdate works as a state machine
 * driven by three tweens and the loadDone flag. A background thread runs the sound manager update
 * and then sets loadDone, while the update thread initializes the shaders. Both threads touch
 * loadDone only while holding this screen's lock. prepareRender must run before clearScreen,
 * because clearScreen draws the logo sprite that prepareRender creates.
 */
package com.quabevex.scene;

import com.engine.core.math.Tween;
import com.game.core.ui.TransformSprite;
import com.quabevex.game.rocketcraze.CenteredFadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.ShaderSetup;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.Scene;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

//----------------------------------------------------------
public class SplashScreen extends Scene {
//----------------------------------------------------------

	MainActivity splashActivity;
	/**
	 * Null until addLogo runs from prepareRender; clearScreen draws it, so drawing before
	 * prepareRender would fail.
	 */
	TransformSprite logoSprite;	
	TextureLoadListener logoGraphics;	
	boolean logoAdded;

	/**
	 * Clear color level goes from 0 to 1 over 400 units of summed frame time.
	 */
	Tween fadeInTween;
	Tween fadeOutTween;
    /**
     * Only its isFinished state is used: a minimum display time of 3000 units of frame time.
     */
    Tween holdTween;
	Thread loaderThread;
    /**
     * Written by the loader thread and read in onUpdate; both do so inside synchronized blocks on
     * this screen.
     */
    boolean loadDone;
	
	//------------------------------------------------------
	public SplashScreen( final MainActivity activity) {
	//------------------------------------------------------
		super( activity);
		splashActivity = activity;
		logoAdded = false;
        createGraphics();
		fadeInTween = new Tween( 0f, 1f, 400f);
        fadeOutTween = new Tween( 1f, 0f, 400f);
        holdTween = new Tween( 0f, 1f, 3000f);
        loaderThread = new Thread( new Runnable() {
			@Override
			public void run() {
			    splashActivity.soundManager.update();
			    synchronized( SplashScreen.this) {
			        loadDone = true; 
			    }
			}
		});
        // As a daemon thread, it doesn't keep the JVM running on its own.
        loaderThread.setDaemon( true);
	}
	
    //------------------------------------------------------
	private void createGraphics() {
    //------------------------------------------------------
	    logoGraphics = new TextureLoadListener() {
        	@Override
        	public void onTexturesReset( TextureManager textureMan ) {
    			textureMan.loadBitmap( Resources.SCREEN_IMAGE, "graphics/logo_quabevex.png" );
        	}
        };
    }
	
	//------------------------------------------------------
	private void addLogo() {
	//------------------------------------------------------
        if( !logoAdded ) {
            logoSprite = new CenteredFadeSprite( splashActivity, Resources.SCREEN_IMAGE);
			logoSprite.setScale( splashActivity.getDensityScale() );
            // Scaled by the density and centered in the scene.
            logoSprite.setPosition( getWidth() / 2f, getHeight() / 2f );
            logoAdded = true;
        }
	}

    @Override
    public void clearScreen() {
        super.clearScreen();
        // The logo is redrawn after each clear until the fade-out finishes; after that, only the
        // clear color shows.
        if( !fadeOutTween.isFinished() ) {
            logoSprite.draw( uiCamera);
        }
    }
    
	@Override
	public void onUpdate( final long frameTime, final boolean drawn ) {
	    synchronized( this) {
    		// Phase one: fade the clear color up from 0 to 1.
    		if( !fadeInTween.isFinished() ) {
    			fadeInTween.update( frameTime);
    			float value = fadeInTween.getValue();
    			setClearColor( value, value, value);
    		} else {
    		    if( !loadDone ) {
                    holdTween.update( frameTime);
    		        // Phase two: while loading is not done, the thread is started only if it isn't
    		        // alive. loadDone is set under the lock before the thread can exit, and
    		        // onUpdate holds the same lock, so a dead thread with loadDone false can only
    		        // be one not yet started.
    		        if( !loaderThread.isAlive() ) {
			            loaderThread.start();
			            // The shader setup runs on this update thread while the sound update runs
			            // on the loader thread.
			            splashActivity.shaderManager.setLoader( new ShaderSetup());
    	                splashActivity.shaderManager.initialize();
    		        }
    		    } else {
        		    if( !fadeOutTween.isFinished() ) {
        		        // Phase three: if loading finished before the hold ran out, the hold keeps
        		        // advancing here first. The splash therefore lasts at least 400 + 3000 +
        		        // 400 units of frame time before phase four.
        		        if( holdTween.isFinished() ) {
            		        fadeOutTween.update( frameTime);
            		        float value = fadeOutTween.getValue();
            		        setClearColor( value, value, value);
        		        } else {
        		            holdTween.update( frameTime);
        		        }
        		    } else {
        		        // Phase four: both tweens are done, so hand over to the loading screen.
        		        splashActivity.setScene( splashActivity.loadingScreen);
        		    }
    		    }
    		}
	    }
	}
	
	@Override
	public void prepareRender() {
	    // Registers the logo texture listener before the base preparation, then creates the logo
	    // sprite once.
	    activity.getTextureManager().addListener( logoGraphics);
	    super.prepareRender();
        addLogo();
	}

}
