/*
 * Shared base for the two upgrade help pages. The constructor stores the activity, calls the
 * subclass's buildGraphics to set helpGraphics and creates a 480x800 HUD. prepareRender registers
 * that listener, shows the bottom ad, runs the base preparation and calls createSprites;
 * finishRender hides the ads. createSprites adds the background and a centered back button only
 * once and returns whether it had already done so. Subclasses use that return value to add their
 * own sprites only on the first call.
 */
package com.quabevex.scene;

import com.a.a.screens.BaseScreen;
import com.a.a.screens.GameSprite;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.TransformSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.graphics.TextureLoadListener;

//----------------------------------------------------------
public abstract class UpgradeHelpScreen extends BaseScreen {
//----------------------------------------------------------

    protected MainActivity helpActivity;
    /**
     * Assigned by the subclass in buildGraphics and registered with the texture manager on every
     * prepareRender.
     */
    protected TextureLoadListener helpGraphics;

    /**
     * Set on the first createSprites call and never cleared, so the shared sprites are added at
     * most once.
     */
    private boolean helpBuilt = false;

    //------------------------------------------------------
    public UpgradeHelpScreen( MainActivity activity ) {
    //------------------------------------------------------
        super( activity );
        helpActivity = activity;
        // helpActivity is assigned first because buildGraphics runs inside this constructor,
        // before any subclass field initializer or constructor body.
        buildGraphics();
        createHud( 480, 800 );
    }

    //------------------------------------------------------
    protected abstract void buildGraphics();
    //------------------------------------------------------

    //------------------------------------------------------
	@Override
	public void onBackPressed() {
	//------------------------------------------------------
	    helpActivity.setScene( helpActivity.upgradeScreen);
	}

    //------------------------------------------------------
    protected void addHelpText( int left, int top, String text ) {
    //------------------------------------------------------
        BitmapLabel glyphs = new BitmapLabel( helpActivity, left, top, 0.6f );
        // Each call adds one new label to the HUD at the given left/top position; multi-line text
        // needs one call per line.
        glyphs.setText( text );
        getHud().add( glyphs );
    }

	//------------------------------------------------------
	protected boolean createSprites() {
	//------------------------------------------------------
	    boolean alreadyBuilt = false;
	    // On later calls nothing is added, and true tells subclasses to skip their own sprites.
	    if( helpBuilt ) {
	        alreadyBuilt = true;
	    } else {
    	    TransformSprite backGroundSprite = new TransformSprite( helpActivity, 0f, 0f, Resources.SCREEN_IMAGE );
	        GameSprite backSprite = new GameSprite( getHud(), Resources.BACK_BUTTON, Resources.BACK_BUTTON_ALT, false) {
	            @Override
	            public boolean onTap( final float x, final float y ) {
	                helpActivity.setScene( helpActivity.upgradeScreen );
	                return true;
	            }
	        };
	        // x = 240 - width/2 centers the button in the 480-wide HUD. The row is 660 when ads
	        // are removed and 610 otherwise; the subclass arrows use the same row.
	        backSprite.setPosition( 240 - backSprite.getWidth() / 2, helpActivity.saveData.isAdsRemoved() ? 660 : 610 );
	        getHud().add( backGroundSprite );
	        getHud().add( backSprite );
            helpBuilt = true;
	    }
	    return alreadyBuilt;
	}
    
	//------------------------------------------------------
	@Override
	public void prepareRender() {
	//------------------------------------------------------
	    activity.getTextureManager().addListener( helpGraphics );
	    // The bottom ad is requested on every prepareRender and hidden again in finishRender.
	    showBottomAdOnUiThread();
	    super.prepareRender();
	    // Runs on every prepareRender; the helpBuilt flag makes every call after the first add
	    // nothing.
	    createSprites();
	}
    
    //------------------------------------------------------
	@Override
	public void finishRender() {
    //------------------------------------------------------
        super.finishRender();
        hideAdsOnUiThread();
    }
    
}
