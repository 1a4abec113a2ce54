/*
 * Builds and runs the in-game shop screen: five ShopItem buttons for three coin packs, an offers
 * button and a store link, plus a back button. prepareRender registers the texture loader, builds
 * the scene once, and re-applies the premium-dependent layout each time the scene is shown;
 * finishRender hides ads. A coin-pack tap goes from startPurchase to MainActivity.purchaseItem on
 * the UI thread, then to purchaseListener, launchPurchase, billing.consume and finally
 * consumeListener, which credits coins, saves, posts coinsChangedEvent and clears the loading
 * state. Both listeners return early if mainActivity.billing has become null.
 */
package com.quabevex.scene;

import android.content.pm.PackageManager;
import android.widget.Toast;

import com.zenvitra.core.billing.BillingResult;
import com.zenvitra.core.billing.Purchase;
import com.zenvitra.core.billing.BillingHelper.ConsumeListener;
import com.zenvitra.core.billing.BillingHelper.PurchaseListener;
import com.engine.core.math.Tween;
import com.game.core.ui.Actor;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.Scene;
import com.game.core.ui.TransformSprite;
import com.a.a.screens.GameSprite;
import com.a.a.screens.BaseScreen;
import com.quabevex.game.rocketcraze.CenteredFadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

public final class ShopScene extends BaseScreen {
	/**
	 * Filled once by setupShop in a fixed order; index 4 is the store-link button, which setupShop
	 * enables or disables.
	 */
	ShopItem[] shopItems;
	
	Actor background;
	Actor title;
	
 	Actor starsSplash;
 	
 	GameSprite backButton;
 	
	private TextureLoadListener textureLoader;
 	
	/**
	 * Guards setupShop so the actors are built and added to the scene only on the first
	 * prepareRender.
	 */
	private boolean initialized = false;
	
	/**
	 * The same event instance is reused and posted on mainActivity.eventBus after every successful
	 * consume.
	 */
	private EventData coinsChangedEvent = new EventData(8);
	
	private ConsumeListener consumeListener;
	private PurchaseListener purchaseListener;
	
    public ShopScene(final MainActivity activity_) {
        super(activity_);
        
        createTextureLoader();
        
        // The HUD uses a 480 by 800 space, which is why the back button is centred around x = 240.
        createHud(480, 800);

		// This is the last step of a coin purchase and runs after launchPurchase calls
		// billing.consume.
		consumeListener = new ConsumeListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, BillingResult error) {
				if (mainActivity.billing == null)
					return;
				// if we were disposed of in the meantime, quit.

				if (error.isSuccess()) {
					// successfully consumed, so we apply the effects of the item in our
					// game world's logic, which in our case means adding coins
					
					if (purchase.getSku().equals("option1")) {
						// An SKU that matches none of the three adds no coins, but the save and
						// event below still run.
						mainActivity.saveData.addCoins(3000);
					} else if (purchase.getSku().equals("option2")) {
						mainActivity.saveData.addCoins(6500);						
					} else if (purchase.getSku().equals("option3")) {
						mainActivity.saveData.addCoins(16000);						
					}
					mainActivity.saveData.save();
					
					mainActivity.eventBus.post(coinsChangedEvent);
				}
				else {
					Toast.makeText(mainActivity, "Error while consuming: " + error, Toast.LENGTH_LONG).show();
				}
				// Clears the loading state set by startPurchase, on success and on failure alike.
				setLoading(false);
			}
		};
    	
		purchaseListener = new PurchaseListener() {
			@Override
			public void onPurchaseFinished(BillingResult error, Purchase purchase) {
				if (mainActivity.billing == null)
					return;
				
				// A failed purchase never reaches consumeListener, so the loading state must be
				// cleared here.
				if (error.isFailure()) {
					// Handle error
					Toast.makeText(mainActivity, "Error purchasing: " + error, Toast.LENGTH_LONG).show();
					setLoading(false);
					return;
				}else if (purchase.getSku().equals("option1") ||
						purchase.getSku().equals("option2") ||
						purchase.getSku().equals("option3")) {
					//If it's default purchase - consume it immediately
					launchPurchase(purchase);
				}
			}
		};    	
    }
    
    /**
     * Consumes the bought purchase on the UI thread; its result arrives in consumeListener.
     */
    private void launchPurchase(final Purchase purchase) {
        mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	mainActivity.billing.consume(purchase, consumeListener);
			}
		});
    }

	/**
	 * A button sprite built on SHOP_BUTTON that also draws a primary icon, a secondary icon and an
	 * optional rotated badge; subclasses supply onTap.
	 */
	class ShopItem extends GameSprite {
		CenteredFadeSprite primaryIcon = null;
		CenteredFadeSprite secondaryIcon = null;
		
		TransformSprite badgeIcon = null;
		
		/**
		 * In the two-icon form badgeIcon stays null, so update, draw, attach and
		 * setPositionWithIcons all skip the badge.
		 */
		ShopItem(int iconID, int tagID) {
			super(ShopScene.this.getScene(), Resources.SHOP_BUTTON);
			
	    	primaryIcon = new CenteredFadeSprite(mainActivity, iconID);
	    	secondaryIcon = new CenteredFadeSprite(mainActivity, tagID);
		}
		
		ShopItem(int iconID, int tagID, int discountID) {
			super(ShopScene.this.getScene(), Resources.SHOP_BUTTON);
			
	    	primaryIcon = new CenteredFadeSprite(mainActivity, iconID);
	    	secondaryIcon = new CenteredFadeSprite(mainActivity, tagID);

	    	// The badge is tilted -45 degrees and is scaled by the pulse in update.
	    	badgeIcon = new CenteredFadeSprite(mainActivity, discountID);
	    	badgeIcon.setRotation(-45.0f);
		}
		
		/**
		 * The pulse starts at 1.0; update keeps it swinging between 1.0 and 1.3, taking 500 time
		 * units for each leg.
		 */
		Tween pulse = new Tween(1.0f);
		
	    @Override
	    public void update(long time) {
	    	super.update(time);
	    	
			pulse.update(time);
			// Each time a tween ends, the next one runs back the other way: ending at exactly 1.0
			// starts 1.0 to 1.3, and any other end value starts 1.3 to 1.0.
			if (pulse.isFinished()) {
				if (pulse.getValue() == 1.0f) {
					pulse.set(1.0f, 1.3f, 500);
				} else {
					pulse.set(1.3f, 1.0f, 500);
				}
			}
	    	
	    	// Only the badge is scaled; the pulse still runs on items without a badge.
	    	if (badgeIcon != null) {
	    		badgeIcon.setScale(pulse.getValue());
	    	}
	    }		
		
	    @Override
	    public void draw(Camera camera) {
	    	// The button is drawn first, so the icons and then the badge appear on top of it.
	    	super.draw(camera);
	    	
	    	primaryIcon.draw(camera);
	    	secondaryIcon.draw(camera);
	    	
	    	if (badgeIcon != null) badgeIcon.draw(camera);
	    }
	    
	    @Override
	    public void attach(Scene scene) {
	    	super.attach(scene);
	    	
	    	// The icons are never added to the scene themselves; they are drawn by draw, so here
	    	// they only receive the scene reference.
	    	primaryIcon.scene = scene;
	    	secondaryIcon.scene = scene;
	    	
	    	if (badgeIcon != null) badgeIcon.scene = scene;
	    }
	    
	    /**
	     * Offsets are relative to (x, y): the primary icon is 60 right and the secondary is 45
	     * right of the button's middle, both at half height; the badge sits 28 right of and 25
	     * below the primary icon.
	     */
	    public void setPositionWithIcons(float x, float y) {
	    	super.setPosition(x, y);
	    	
	    	primaryIcon.setPosition(x + 60.0f, y + (getHeight() / 2.0f));
	    	secondaryIcon.setPosition(x + (getWidth() / 2.0f) + 45.0f, y + (getHeight() / 2.0f));
	    	
	    	if (badgeIcon != null) badgeIcon.setPosition(x + 60.0f + 28.0f, y + (getHeight() / 2.0f) + 25.0f);
	    }
	}	
	
	/**
	 * Shows the loading state, then asks MainActivity on the UI thread to buy the item with 10001
	 * passed as given; the outcome goes to purchaseListener.
	 */
	final void startPurchase(final String item) {
		setLoading(true);

		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.purchaseItem(item, 10001, purchaseListener);
			}
		});
    }
    
	private void createTextureLoader() {
		// Loads every texture the shop uses each time the manager resets its textures;
		// prepareRender adds this listener whenever the scene is shown.
		this.textureLoader = new TextureLoadListener() {
			@Override
			public void onTexturesReset(TextureManager textureManager) {
				BitmapLabel.loadGlyphTextures(textureManager);
				
				textureManager.loadBitmap(Resources.HELP_BACKGROUND, "graphics/help/background.png");
				
				textureManager.loadBitmap(Resources.ROCKET_UPGRADE_BACK, "graphics/rocket_upgrade/back.png");
				textureManager.loadBitmap(Resources.ROCKET_UPGRADE_BACK2, "graphics/rocket_upgrade/back2.png");
				
				textureManager.loadBitmap(Resources.SHOP_TITLE, "graphics/shop/title.png");
				textureManager.loadBitmap(Resources.SHOP_BUTTON, "graphics/shop/button.png");
				textureManager.loadBitmap(Resources.SHOP_DISCOUNT_20, "graphics/shop/discount_20.png");
				textureManager.loadBitmap(Resources.SHOP_DISCOUNT_40, "graphics/shop/discount_40.png");
				textureManager.loadBitmap(Resources.SHOP_DISCOUNT_FREE, "graphics/shop/discount_free.png");
				textureManager.loadBitmap(Resources.SHOP_ICON_COINS1, "graphics/shop/icon_coins1.png");
				textureManager.loadBitmap(Resources.SHOP_ICON_COINS2, "graphics/shop/icon_coins2.png");
				textureManager.loadBitmap(Resources.SHOP_ICON_COINS3, "graphics/shop/icon_coins3.png");
				textureManager.loadBitmap(Resources.SHOP_ICON_RP, "graphics/shop/icon_rp.png");
				textureManager.loadBitmap(Resources.SHOP_ICON_HTD, "graphics/shop/icon_htd.png");				
				textureManager.loadBitmap(Resources.SHOP_TEXT_1, "graphics/shop/text_1.png");
				textureManager.loadBitmap(Resources.SHOP_TEXT_2, "graphics/shop/text_2.png");
				textureManager.loadBitmap(Resources.SHOP_TEXT_3, "graphics/shop/text_3.png");
				textureManager.loadBitmap(Resources.SHOP_TEXT_RP, "graphics/shop/text_rp.png");
				textureManager.loadBitmap(Resources.SHOP_TEXT_HTD, "graphics/shop/text_htd.png");				
				textureManager.loadBitmap(Resources.SHOP_STARS_SPLASH, "graphics/shop/stars_splash.png");
			}		
		};
	}
	
	private void setupShop() {
    	// The first call creates the actors and adds them to the scene in the order background,
    	// stars, title, back button, then items; later calls only redo the premium-dependent part
    	// below.
    	if (!initialized) {
    		
	    	background = new TransformSprite(mainActivity, 0, 0, Resources.HELP_BACKGROUND);

			title = new TransformSprite(mainActivity, 15f, 9f, Resources.SHOP_TITLE);
			
			starsSplash = new TransformSprite(mainActivity, 150f, -60f, Resources.SHOP_STARS_SPLASH);
			
			shopItems = new ShopItem[] { new Option1Button(this, Resources.SHOP_ICON_COINS1, Resources.SHOP_TEXT_1),
										new Option2Button(this, Resources.SHOP_ICON_COINS2, Resources.SHOP_TEXT_2, Resources.SHOP_DISCOUNT_20),
										new Option3Button(this, Resources.SHOP_ICON_COINS3, Resources.SHOP_TEXT_3, Resources.SHOP_DISCOUNT_40),
										new OffersButton(this, Resources.SHOP_ICON_RP, Resources.SHOP_TEXT_RP, Resources.SHOP_DISCOUNT_FREE),
										new MarketButton(this, Resources.SHOP_ICON_HTD, Resources.SHOP_TEXT_HTD, Resources.SHOP_DISCOUNT_FREE) };
			
			backButton = new GameSprite(getScene(), Resources.ROCKET_UPGRADE_BACK, Resources.ROCKET_UPGRADE_BACK2, false) {
				@Override
				public boolean onTap(float x, float y) {
					activity.setScene(mainActivity.mainMenuScene);					

					return true;
				}
	    	};

    		getScene().add(background);
    		getScene().add(starsSplash);

    		getScene().add(title);

    		getScene().add(backButton);
	    	
			for (int i = 0; i < shopItems.length; i++) {
				// Items stack down from y = 98, one button height apart: with height h, item i is
				// at 98 + i*h, so the fifth is at 98 + 4h.
				shopItems[i].setPositionWithIcons(2f, 98f + i * shopItems[i].getHeight());
				getScene().add(shopItems[i]);
			}
			
			initialized = true;
    	}
    	
    	// This runs on every show because the premium state can change between visits; when
    	// premium, the store-link button at index 4 is disabled and the back button moves up.
    	if (isPremiumUnlocked()) {
    		shopItems[4].setEnabled(false);
    		
    		// x = 240 - width/2 centres the button on the 480-wide HUD, so a 200-wide button goes
    		// at 140; y is 660 if ads are removed, otherwise 615.
    		backButton.setPosition(240f - (backButton.getWidth() / 2), mainActivity.saveData.isAdsRemoved() ? 660 : 615);
    	} else {
    		shopItems[4].setEnabled(true);
    		
    		// When not premium, all five items stay enabled and the back button sits lower, at
    		// 712.
    		backButton.setPosition(240f - (backButton.getWidth() / 2), 712);
    	}
    }
	
	private boolean isPremiumUnlocked() {
		// Premium means ads were removed or the package that MarketButton links to is installed.
		return mainActivity.saveData.isAdsRemoved() || isPackageInstalled("com.gorn.game.hitthedrums");
	}
	
	public boolean isPackageInstalled(String packagename) {
	    PackageManager pm = mainActivity.getPackageManager();
	    try {
	        // getPackageInfo throws NameNotFoundException when the package is not installed, and
	        // that maps to false.
	        pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}		
	
	@Override
	public void onBackPressed() {
		// The hardware back key leads to the same main-menu scene as the on-screen back button.
		mainActivity.setScene(mainActivity.mainMenuScene);
	}	
	
	@Override
    public void prepareRender() {
    	// The listener is registered before the base class prepares rendering and before setupShop
    	// builds sprites that use these textures.
    	activity.getTextureManager().addListener(textureLoader);
    	super.prepareRender();
    	
    	setupShop();
    	
    	// The bottom ad is shown only in the premium state.
    	if (isPremiumUnlocked()) {
    		showBottomAdOnUiThread();
    	}
    }
    
    @Override
    public void finishRender() {
    	super.finishRender();
    	
    	// Hides any ad shown by prepareRender once the scene stops rendering.
    	hideAdsOnUiThread();
    }
}
