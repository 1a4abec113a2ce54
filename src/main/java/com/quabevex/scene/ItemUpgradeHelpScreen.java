/*
 * Builds the second upgrade help page, which explains the collectible item upgrades. The base
 * constructor calls buildGraphics, which installs a texture listener for the glyphs, background,
 * buttons and item icons. The base prepareRender calls createSprites, which first lets the base
 * add the shared background and back button. On that first call only, it then adds a left arrow to
 * the rocket upgrade help page, five item icons and the text beside each icon. On later calls the
 * base reports that the page is already built, so nothing is added twice.
 */
package com.quabevex.scene;

import com.a.a.screens.GameSprite;
import com.game.core.ui.BitmapLabel;
import com.quabevex.game.rocketcraze.CenteredFadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

//----------------------------------------------------------
public final class ItemUpgradeHelpScreen extends UpgradeHelpScreen {
//----------------------------------------------------------
    
  //------------------------------------------------------
	public ItemUpgradeHelpScreen( MainActivity activity) {
	//------------------------------------------------------
	    super( activity);
	}

  //------------------------------------------------------
    @Override
    protected void buildGraphics() {
  //------------------------------------------------------
        helpGraphics = new TextureLoadListener() {
            // The base prepareRender registers this listener with the texture manager; every
            // Resources key used in createSprites must be loaded here or the sprite has no bitmap.
            @Override
            public void onTexturesReset( TextureManager textureMan ) {
                BitmapLabel.loadGlyphTextures(textureMan);
                textureMan.loadBitmap(Resources.SCREEN_IMAGE, "graphics/help/background.png" );
                textureMan.loadBitmap(Resources.BACK_BUTTON, "graphics/rocket_upgrade/back.png" );
                textureMan.loadBitmap(Resources.BACK_BUTTON_ALT, "graphics/rocket_upgrade/back2.png" );
                // ARROW_LEFT uses the same image file that the rocket help page loads under
                // ARROW_RIGHT and then mirrors.
                textureMan.loadBitmap(Resources.ARROW_LEFT, "graphics/rocket_upgrade/backbutton.png" );
                textureMan.loadBitmap( Resources.REPAIR, "graphics/rocket_upgrade/repair.png" );
                textureMan.loadBitmap( Resources.WATER_DROP, "graphics/rocket_upgrade/water_drop.png" );
                textureMan.loadBitmap( Resources.FUEL_CANISTER, "graphics/rocket_upgrade/fuel_canister.png" );
                textureMan.loadBitmap( Resources.BOLT, "graphics/rocket_upgrade/bolt.png" );
                textureMan.loadBitmap( Resources.COIN, "graphics/rocket_upgrade/coin.png" );
            }
        };
    }
    
    //------------------------------------------------------
	@Override
	protected boolean createSprites() {
	//------------------------------------------------------
	    if( !super.createSprites() ) {
            // Tapping the arrow goes to the rocket upgrade help page, whose own arrow leads back
            // here, so the two pages link to each other.
            GameSprite backSprite = new GameSprite( getHud(), Resources.ARROW_LEFT) {
                @Override
                public boolean onTap( final float x, final float y ) {
                    helpActivity.setScene( helpActivity.rocketUpgradeHelpScreen);
                    return true;
                }
            };
            // Uses the same 660/610 row choice as the base back button, so the arrow sits on the
            // button's row at the left edge.
            backSprite.setPosition( 20, helpActivity.saveData.isAdsRemoved() ? 660 : 610 );
            getHud().add( backSprite );
            
            // The icon order matches the order of the text blocks below: coin, repair, fuel,
            // cooling, bolt.
            CenteredFadeSprite[] itemSprites = new CenteredFadeSprite[ 5 ];
            itemSprites[ 0 ] = new CenteredFadeSprite( helpActivity, Resources.COIN );
            itemSprites[ 1 ] = new CenteredFadeSprite( helpActivity, Resources.REPAIR );
            itemSprites[ 2 ] = new CenteredFadeSprite( helpActivity, Resources.FUEL_CANISTER );
            itemSprites[ 3 ] = new CenteredFadeSprite( helpActivity, Resources.WATER_DROP );
            itemSprites[ 4 ] = new CenteredFadeSprite( helpActivity, Resources.BOLT );
            for( int i = 0; i < itemSprites.length; i++ ) {
                // Icons are 119 px apart starting at y=58, giving rows 58, 177, 296, 415 and 534,
                // one for each text block.
                itemSprites[ i ].setPosition( 50, 58 + i * 119 );
                getHud().add( itemSprites[ i ] );
            }
            
            addHelpText( 100, 5, "Coins upgrade increases" );
            addHelpText( 100, 35, "their amount when collected" );
            addHelpText( 100, 65, "during the flight." );
            
            addHelpText( 100, 110, "Wrench upgrade increases" );
            addHelpText( 100, 140, "the amount of the repair" );
            addHelpText( 100, 170, "that is applied to the rocket" );
            addHelpText( 100, 200, "after collecting the item." );
            
            addHelpText( 100, 250, "Fuel tank upgrade increases" );
            addHelpText( 100, 280, "fuel amount collected" );
            addHelpText( 100, 310, "during the flight." );

            addHelpText( 100, 360, "Cooling substance upgrade" );
            addHelpText( 100, 390, "increases the amount of the" );
            addHelpText( 100, 420, "substance when collected." );

            addHelpText( 100, 465, "Upgrade of lightening" );
            addHelpText( 100, 495, "protection system shortens" );
            addHelpText( 100, 525, "the time of the rocket's power" );
            addHelpText( 100, 555, "outage after bolt's strike." );

            // Both branches return false; the base prepareRender ignores this value.
            return false;
	    }
	    return false;
	}
	
}
