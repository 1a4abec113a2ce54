/*
 * Builds the first upgrade help page, which explains the rocket parts that can be upgraded. The
 * base constructor calls buildGraphics, which installs a texture listener for the glyphs,
 * background, buttons and part images. On its first call, createSprites adds a mirrored arrow
 * leading to the item upgrade help page, five part images and their text, on top of the background
 * and back button that the base adds. Later calls add nothing because the base reports that the
 * page is already built.
 */
package com.quabevex.scene;

import com.a.a.screens.GameSprite;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.TransformSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

//----------------------------------------------------------
public final class RocketUpgradeHelpScreen extends UpgradeHelpScreen {
//----------------------------------------------------------
    
  //------------------------------------------------------
	public RocketUpgradeHelpScreen( MainActivity activity) {
	//------------------------------------------------------
	    super( activity);
	}
    
  //------------------------------------------------------
    @Override
    protected void buildGraphics() {
  //------------------------------------------------------
        helpGraphics = new TextureLoadListener() {
            // The base prepareRender registers this listener; it must load every key that
            // createSprites uses: the arrow, the five part images and the base background and back
            // buttons.
            @Override
            public void onTexturesReset( TextureManager textureMan ) {
                BitmapLabel.loadGlyphTextures(textureMan);
                textureMan.loadBitmap(Resources.SCREEN_IMAGE, "graphics/help/background.png" );
                textureMan.loadBitmap(Resources.BACK_BUTTON, "graphics/rocket_upgrade/back.png" );
                textureMan.loadBitmap(Resources.BACK_BUTTON_ALT, "graphics/rocket_upgrade/back2.png" );
                // Same image file as ARROW_LEFT on the item help page; setMirrored in
                // createSprites flips it here.
                textureMan.loadBitmap(Resources.ARROW_RIGHT, "graphics/rocket_upgrade/backbutton.png" );
                textureMan.loadBitmap( Resources.HULL_1, "graphics/rocket_upgrade/hulk_1.png" );
                textureMan.loadBitmap( Resources.WING_1, "graphics/rocket_upgrade/wing_1.png" );
                textureMan.loadBitmap( Resources.ENGINE_1, "graphics/rocket_upgrade/engine_1.png" );
                textureMan.loadBitmap( Resources.FUEL_TANK_1, "graphics/rocket_upgrade/fuel_1.png" );
                textureMan.loadBitmap( Resources.COOLER_1, "graphics/rocket_upgrade/cooler_1.png" );
            }
        };
    }
	
	//------------------------------------------------------
	@Override
	protected boolean createSprites() {
	//------------------------------------------------------
	    if( !super.createSprites() ) {
            
            // Tapping the arrow moves forward to the item upgrade help page.
            GameSprite backSprite = new GameSprite( getHud(), Resources.ARROW_RIGHT) {
                @Override
                public boolean onTap( final float x, final float y ) {
                    helpActivity.setScene( helpActivity.itemUpgradeHelpScreen );
                    return true;
                }
            };
            // x = 460 - width leaves a 20 px margin from the right edge of the 480-wide HUD,
            // matching the item page's arrow at x=20; for example, a 64 px wide arrow lands at
            // x=396.
            backSprite.setPosition( 460 - backSprite.getWidth(), helpActivity.saveData.isAdsRemoved() ? 660 : 610 );
            // Mirroring makes the shared arrow image point the opposite way to the one on the item
            // help page.
            backSprite.setMirrored( true );
            getHud().add( backSprite );
            
            // The part images sit at x=-5 in rows 119 px apart from y=13 (13, 132, 251, 370, 489),
            // the same spacing as the icons on the item page; this constructor takes the position
            // directly.
            TransformSprite hullItem = new TransformSprite( helpActivity, -5f, 13f, Resources.HULL_1 );
            TransformSprite wingItem = new TransformSprite( helpActivity, -5f, 132f, Resources.WING_1);
            TransformSprite engineItem = new TransformSprite( helpActivity, -5f, 251f, Resources.ENGINE_1);
            TransformSprite fuelItem = new TransformSprite( helpActivity, -5f, 370f, Resources.FUEL_TANK_1);
            TransformSprite coolerItem = new TransformSprite( helpActivity, -5f, 489f, Resources.COOLER_1);
            getHud().add( hullItem );
            getHud().add( wingItem );
            getHud().add( engineItem );
            getHud().add( fuelItem );
            getHud().add( coolerItem );
            
            // Text blocks start at y=5, 110, 255, 360 and 465, one beside each part image, at
            // x=100 so they clear the image column.
            addHelpText( 100, 5, "Rocket's body tube." );
            addHelpText( 100, 35, "By improving it you increase" );
            addHelpText( 100, 65, "overall rocket's durability" );
            
            addHelpText( 100, 110, "Rocket's fins. They control" );
            addHelpText( 100, 140, "body tube movement. When" );
            addHelpText( 100, 170, "improved the rocket steering" );
            addHelpText( 100, 200, "get's more predictable" );
            
            addHelpText( 100, 255, "Rocket's engine. Improvement" );
            addHelpText( 100, 285, "will boost up the thrust" );
            
            addHelpText( 100, 360, "Rocket's fuel tank. Its upgrade" );
            addHelpText( 100, 390, "will increase its capacity," );
            addHelpText( 100, 420, "enabling you to fly higher" );
            
            addHelpText( 100, 465, "Rocket's cooling system. When" );
            addHelpText( 100, 495, "enhanced, probability that" );
            addHelpText( 100, 525, "the rocket will explode from" );
            addHelpText( 100, 555, "overheating gets reduced" );
	   }
	   // Always returns false; the base prepareRender ignores this value.
	   return false;
	}

}
