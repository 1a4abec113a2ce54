/*
 * Shows a centered loading icon and ad banners for a fixed time, then switches to the main menu
 * scene. prepareRender registers the texture listener, runs the base preparation and adds the icon
 * once. onUpdate adds up frame time and requests the top and bottom ads on the first update with a
 * positive total. When the total passes the time limit, it resets the timer and the ad flag and
 * then sets the main menu scene, so a later visit repeats the whole cycle.
 */
package com.quabevex.scene;

import com.game.core.ui.TransformSprite;
import com.quabevex.game.rocketcraze.CenteredFadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

//----------------------------------------------------------
public class LoadingScreen extends com.a.a.screens.BaseScreen {
//----------------------------------------------------------

    private MainActivity loadingActivity;
    /**
     * Built in the constructor by createGraphics and added to the texture manager on every
     * prepareRender.
     */
    private TextureLoadListener loadingGraphics;
    
    TransformSprite loadingIcon;
    /**
     * Set once the icon is in the HUD so that repeated prepareRender calls don't add a second
     * icon.
     */
    boolean iconAdded;

    /**
     * Running sum of frameTime since this screen was last entered; compared against 3000, or 1500
     * when ads are removed.
     */
    private int elapsedMs;

    /**
     * True once ads were requested for the current visit; cleared on leaving so the next visit
     * requests them again.
     */
    private boolean adsShown;
   
	//------------------------------------------------------
	public LoadingScreen( MainActivity activity ) {
	//------------------------------------------------------
	    super( activity);
	    loadingActivity = activity;
	    iconAdded = false;
	    adsShown = false;
	    createGraphics();
	    createHud( 480, 800 );
	}
	
	//------------------------------------------------------
    private void addLoadingIcon() {
    //------------------------------------------------------
       if( !iconAdded ) {
           loadingIcon = new CenteredFadeSprite( loadingActivity, Resources.LOADING);
           // 240,400 is the center of the 480x800 HUD created in the constructor.
           loadingIcon.setPosition( 240, 400);
           getHud().add(loadingIcon);
           iconAdded = true;
       }
    }
	
    //------------------------------------------------------
    private void createGraphics() {
    //------------------------------------------------------
        loadingGraphics = new TextureLoadListener() {
            @Override
            public void onTexturesReset( TextureManager textureMan ) {
                textureMan.loadBitmap( Resources.LOADING, "graphics/loading.png" );
                textureMan.loadBitmap( Resources.AD_IMAGE, "graphics/mlb_ad.png" );
            }
        };
    }
    
    @Override
    public void clearScreen() {
        super.clearScreen();
    }
    
    /** advances the display timer and moves on to the main scene when it runs out */
    @Override
    public void onUpdate( final long frameTime, final boolean drawn ) {
        elapsedMs += frameTime;
        // The check on elapsedMs > 0 skips the request on a zero-length first frame, so the ads
        // are requested on the first update that advances time.
        if( elapsedMs > 0 && !adsShown ) {
            adsShown = true;
            showBottomAdOnUiThread();
            showTopAdOnUiThread();
        }
        // The limit is 3000 - 1500 = 1500 when ads are removed, otherwise 3000; the switch happens
        // on the first update whose sum exceeds it.
        if( elapsedMs > 3000 - ( loadingActivity.saveData.isAdsRemoved() ? 1500 : 0 ) ) {
            // Resetting before setScene lets a later return to this screen start a fresh timer and
            // request the ads again.
            elapsedMs = 0;
            adsShown = false;
            loadingActivity.setScene( loadingActivity.mainMenuScene);
        }
    }

    @Override
    public void prepareRender() {
        activity.getTextureManager().addListener( loadingGraphics);
        super.prepareRender();
        // The icon goes in after the base preparation; the iconAdded guard makes repeat calls
        // no-ops.
        addLoadingIcon();
    }

}
