/*
 * Runs the main menu scene. The constructor prepares a texture listener and a 480 by 800 HUD, and
 * prepareRender registers that listener and builds the sprites once, guarded by initialized. Each
 * onUpdate copies the best time from saveData and then plays the intro as a chain of Tweens:
 * stepIntro scales the title and slides two UFOs in, and once it returns true the flight, survival
 * and quit buttons slide up one after another. Buttons act in onTap overrides that switch scenes,
 * toggle sound and music in saveData, start other apps through intents or begin the remove_ads
 * purchase, whose result comes back through purchaseListener.
 */
package com.quabevex.scene;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.engine.core.math.Tween;
import com.zenvitra.core.billing.BillingResult;
import com.zenvitra.core.billing.Purchase;
import com.zenvitra.core.billing.BillingHelper.PurchaseListener;
import com.a.a.screens.GameSprite;
import com.a.a.screens.BaseScreen;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.Sprite;
import com.game.core.ui.TimerLabel;
import com.game.core.ui.TransformSprite;
import com.quabevex.game.rocketcraze.CenteredFadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

/**
 * Sprites live on the BaseScreen layer from getLayer. They keep their state between visits because
 * createSprites builds them only once.
 */
public final class MainMenuScene extends BaseScreen {
	
	/**
	 * Intro length passed to Tween.set. The title uses all 500 ms, the small UFO and the flight
	 * button use half (250), and the quit button uses a quarter (125).
	 */
	private static int transitionDuration = 500;
	/**
	 * Initial title scale. Both titleSprite.setScale and the start of titleTimer use it, so the
	 * title shrinks from 50 to 1.
	 */
	private static int startScale = 50;
	
	private TextureLoadListener assetLoader;
	
	private MainActivity mainActivity;
	/**
	 * Set to true at the end of the first createSprites. Later calls skip the build and only
	 * refresh the two ad-related buttons.
	 */
	boolean initialized;
	
	TransformSprite backdrop, titleSprite;
	TransformSprite ufoSmallSprite, ufoBigSprite;
	
	Sprite flightButton, survivalButton, quitButton;
	Sprite optionsButton, soundFxButton, musicButton, shareButton, resetButton, noAdsButton; 
	Sprite facebookButton, developerPageButton, mlbButton;
	
	BitmapLabel bestTimeLabel;
	TimerLabel bestTimeValue;
	
	/**
	 * Built once in the constructor and reused on every toggle, so no event is allocated per tap.
	 */
	EventData soundFxOnEvent, soundFxOffEvent;
	EventData musicOnEvent, musicOffEvent;
	 
	public MainMenuScene(MainActivity mainActivity) {
		super(mainActivity);
		this.mainActivity = mainActivity;
		initialized = false;
		soundFxOnEvent = new EventData(27);
		soundFxOffEvent = new EventData(28);
		musicOnEvent = new EventData(23);
		musicOffEvent = new EventData(24);
		
		this.registerAssets();
		this.createHud(480, 800);
	}

	/**
	 * One Tween per animated sprite. createSprites sets their ranges and durations, stepIntro runs
	 * the title, small UFO and big UFO tweens in turn, and onUpdate runs the three button tweens
	 * in turn.
	 */
	Tween titleTimer = new Tween();
	Tween ufoSmallTimer = new Tween();
	Tween ufoBigTimer = new Tween();
	Tween flightButtonTimer = new Tween();
	Tween survivalButtonTimer = new Tween();
	Tween quitButtonTimer = new Tween();

	/*
	 * Advances the intro animation; returns true once it has finished
	 */
	private boolean stepIntro(long delta) {
		// Only one branch runs per call. It returns false while the title or small UFO is
		// animating, and on the frame the big UFO tween finishes. It returns true on frames while
		// the big UFO is still moving and on every frame after it has arrived, so the button
		// animations begin as soon as the small UFO is in place.
		if(!titleTimer.isFinished()) {
			titleTimer.update(delta);
			titleSprite.setScale(titleTimer.getValue());
			
			// The event is posted once, on the frame the tween becomes finished, because later
			// frames skip this branch.
			if(titleTimer.isFinished()) {
				mainActivity.eventBus.post(new EventData(29));
			}
		}
		else if(!ufoSmallTimer.isFinished()) {
			ufoSmallTimer.update(delta);
			ufoSmallSprite.setPosition(ufoSmallTimer.getValue(), ufoSmallSprite.getY());
			
			if(ufoSmallTimer.isFinished()) {
				mainActivity.eventBus.post(new EventData(21));
			}
		} else {
			if(!ufoBigTimer.isFinished()) {
				ufoBigTimer.update(delta);
				ufoBigSprite.setPosition(ufoBigTimer.getValue(), ufoBigSprite.getY());

				if(ufoBigTimer.isFinished()) 
					return false;
			}
			return true;
		}
		
		return false;
	}
	
	@Override public void onUpdate(long delta, boolean drawn)
	{		
		// setTime runs only on frames where the saved best time differs from the one shown.
		if(bestTimeValue.getTime() != mainActivity.saveData.getBestTime()) {
			bestTimeValue.setTime(mainActivity.saveData.getBestTime());
		}
		
		if(stepIntro(delta)) {
			// Buttons slide in one at a time. Each else-if waits for the previous tween to finish,
			// and each posts EventData(12) on its own last frame.
			if(!flightButtonTimer.isFinished()) {
				flightButtonTimer.update(delta);
				flightButton.setPosition(flightButton.getX(), flightButtonTimer.getValue());
				
				if(flightButtonTimer.isFinished()) {
					mainActivity.eventBus.post(new EventData(12));
				}
			} else if(!survivalButtonTimer.isFinished()) {
				survivalButtonTimer.update(delta);
				survivalButton.setPosition(survivalButton.getX(), survivalButtonTimer.getValue());

				if(survivalButtonTimer.isFinished()) {
					mainActivity.eventBus.post(new EventData(12));
				}			
			} else if(!quitButtonTimer.isFinished()) {
				quitButtonTimer.update(delta);
				quitButton.setPosition(quitButton.getX(), quitButtonTimer.getValue());
				
				if(quitButtonTimer.isFinished()) {
					mainActivity.eventBus.post(new EventData(12));
				}
			}
		}
		
		super.onUpdate(delta, drawn);
	}

	@Override public void onBackPressed()
	{
		// On this scene onBackPressed ends the app instead of switching scene.
		mainActivity.exitApp();
	}
	
	private void registerAssets() {
		// Loads every texture the sprites in createSprites use, each time onTexturesReset is
		// called. A new sprite texture id must be added here too.
		assetLoader = new TextureLoadListener() {
			@Override
			public void onTexturesReset(TextureManager textures)
			{
				// Glyphs are loaded together with the bitmaps, so bestTimeLabel and bestTimeValue
				// can be drawn after a texture reset.
				BitmapLabel.loadGlyphTextures(textures);
				
				textures.loadBitmap(Resources.MAIN_MENU , "graphics/main_menu/main.png");
				textures.loadBitmap(Resources.TITLE , "graphics/main_menu/title.png");
				textures.loadBitmap(Resources.UFO_SMALL , "graphics/main_menu/ufo_small.png");
				textures.loadBitmap(Resources.UFO_BIG , "graphics/main_menu/ufo_big.png");
				textures.loadBitmap(Resources.MOON_FLIGHT , "graphics/main_menu/moonflight.png");
				textures.loadBitmap(Resources.MOON_FLIGHT_PRESSED , "graphics/main_menu/moonflight2.png");
				textures.loadBitmap(Resources.QUIT , "graphics/main_menu/quit.png");
				textures.loadBitmap(Resources.QUIT_PRESSED , "graphics/main_menu/quit2.png");
				textures.loadBitmap(Resources.SURVIVAL , "graphics/main_menu/survival.png");
				textures.loadBitmap(Resources.SURVIVAL_PRESSED , "graphics/main_menu/survival2.png");
				textures.loadBitmap(Resources.SOUND_FX_ON , "graphics/main_menu/soundfx_on.png");
				textures.loadBitmap(Resources.SOUND_FX_OFF , "graphics/main_menu/soundfx_off.png");
				textures.loadBitmap(Resources.MUSIC_ON , "graphics/main_menu/music_on.png");
				textures.loadBitmap(Resources.MUSIC_OFF , "graphics/main_menu/music_off.png");
				textures.loadBitmap(Resources.OPTIONS , "graphics/main_menu/options.png");
				textures.loadBitmap(Resources.RESET , "graphics/main_menu/reset.png");
				textures.loadBitmap(Resources.NO_ADS , "graphics/main_menu/noads.png");
				textures.loadBitmap(Resources.SHARE , "graphics/main_menu/share.png");
				textures.loadBitmap(Resources.FACEBOOK , "graphics/main_menu/facebook.png");
				textures.loadBitmap(Resources.DEVELOPER_PAGE , "graphics/main_menu/quabevex.png");

				// This texture sits outside the main_menu folder and backs mlbButton.
				textures.loadBitmap(Resources.MLB_AD , "graphics/mlb_ad.png");
			}
		};
	}
	
	@Override
	public void prepareRender()
	{
		// The texture listener is registered before the base prepareRender and before any sprite
		// is built in createSprites.
		activity.getTextureManager().addListener(assetLoader);
		super.prepareRender();
		// Runs after the base prepareRender on every call, but only its first run builds sprites.
		createSprites();
	}

	@Override
	public void finishRender()
	{
		super.finishRender();
	}
	
	private void createSprites() {		
		if(!initialized) {
			backdrop = new TransformSprite(mainActivity, 0, 0, Resources.MAIN_MENU);
			titleSprite = new CenteredFadeSprite(mainActivity, Resources.TITLE);
			ufoSmallSprite = new TransformSprite(mainActivity, 0, 0, Resources.UFO_SMALL);
			ufoBigSprite = new TransformSprite(mainActivity, 0, 0, Resources.UFO_BIG);
		
			// Taps switch scene through mainActivity.setScene. The flight button opens
			// upgradeScreen and the survival button opens playScene, and every onTap in this class
			// returns true.
			flightButton = new GameSprite(getLayer(), Resources.MOON_FLIGHT, Resources.MOON_FLIGHT_PRESSED) {
				@Override
				public boolean onTap(float x, float y)
				{
					mainActivity.setScene(mainActivity.upgradeScreen);
					return true;
				}
			};
			survivalButton = new GameSprite(getLayer(), Resources.SURVIVAL, Resources.SURVIVAL_PRESSED) {
				@Override
				public boolean onTap(float x, float y)
				{
					mainActivity.setScene(mainActivity.playScene);
					return true;
				}
			};
			quitButton = new GameSprite(getLayer(), Resources.QUIT, Resources.QUIT_PRESSED) {
				@Override
				public boolean onTap(float x, float y)
				{
					mainActivity.exitApp();
					return true;
				}
			};
			// Does nothing on tap, and is disabled at creation further down.
			optionsButton = new GameSprite(getLayer(), Resources.OPTIONS) {
				@Override
				public boolean onTap(float x, float y)
				{
					return true;
				}
			};
			soundFxButton = new GameSprite(getLayer(), Resources.SOUND_FX_ON) {
				boolean soundFxOn;
				
				{
					// The instance initializer calls dispose so the flag and texture match
					// saveData as soon as the button is built, whatever texture the constructor
					// received.
					dispose();
				}
				
				// Only resyncs the flag and texture from saveData.
				@Override
				public void dispose()
				{
					soundFxOn = mainActivity.saveData.isSoundEnabled();
					setTextureId(soundFxOn ? Resources.SOUND_FX_ON : Resources.SOUND_FX_OFF);
				}
				
				@Override
				public boolean onTap(float x, float y)
				{
					// Flips the local flag, shows the matching texture, stores the choice in
					// saveData and posts the prebuilt event. For example, a tap while on sets
					// SOUND_FX_OFF and posts soundFxOffEvent.
					soundFxOn = !soundFxOn;
					setTextureId(soundFxOn ? Resources.SOUND_FX_ON : Resources.SOUND_FX_OFF);
					
					mainActivity.saveData.setSoundEnabled(soundFxOn);
					mainActivity.eventBus.post(soundFxOn ? soundFxOnEvent : soundFxOffEvent);
					return true;
				}
			};
			musicButton = new GameSprite(getLayer(), Resources.MUSIC_ON) {
				boolean musicOn;

				{
					// Same pattern as soundFxButton, but it reads and writes the music setting.
					dispose();
				}
				
				@Override
				public void dispose()
				{
					musicOn = mainActivity.saveData.isMusicEnabled();
					setTextureId(musicOn ? Resources.MUSIC_ON : Resources.MUSIC_OFF);
				}

				@Override
				public boolean onTap(float x, float y)
				{
					musicOn = !musicOn;
					setTextureId(musicOn ? Resources.MUSIC_ON : Resources.MUSIC_OFF);

					mainActivity.saveData.setMusicEnabled(musicOn);
					mainActivity.eventBus.post(musicOn ? musicOnEvent : musicOffEvent);
					return true;
				}
			};
			shareButton = new GameSprite(getLayer(), Resources.SHARE) {
				@Override
				public boolean onTap(float x, float y)
				{
					try {
						// ACTION_SEND with type text/plain lets the user pick any app that takes
						// plain text. startActivity throws ActivityNotFoundException when no such
						// app exists, and the catch shows a toast instead.
						Intent i = new Intent(Intent.ACTION_SEND);
	                    i.setType("text/plain");
	                    i.putExtra(Intent.EXTRA_SUBJECT, "Rocket Craze - Android game");
	                    i.putExtra(Intent.EXTRA_TEXT, "Rocket Craze - check it out at:\nhttp://play.google.com/store/apps/details?id=com.example.rocketcraze");
	                    mainActivity.startActivity(i);
	                    
					} catch(ActivityNotFoundException e) {
						// The toast is shown through runOnUiThread, as are the other onTap toasts
						// in this class.
						mainActivity.runOnUiThread(new Runnable() {							
							@Override
							public void run()
							{
								Toast.makeText(mainActivity, "Couldn't find appropriate application", Toast.LENGTH_LONG).show();
							}
						});
					}
					return true;
				}
			};
			resetButton = new GameSprite(getLayer(), Resources.RESET) {
				@Override
				public boolean onTap(float x, float y)
				{
					// Declared final so the Runnable below can capture it. The builder is
					// configured here but created and shown only on the UI thread.
					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);

					alertDialogBuilder.setTitle("Warning!");
					alertDialogBuilder
						.setMessage("You can reset all your game progress by pressing Reset button. Think twice before you make your decision as this cannot be undone")
						.setCancelable(true)
						.setPositiveButton("Reset",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// Reset clears progress through saveData.resetProgress and then
								// closes the dialog. Cancel only closes it.
								mainActivity.saveData.resetProgress();
								dialog.cancel();
								
								mainActivity.runOnUiThread(new Runnable() {
									@Override public void run()
									{
										Toast.makeText(mainActivity, "Game progress has been reset", Toast.LENGTH_LONG).show();
									}
								});
							}
						})
					  .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						});

					mainActivity.runOnUiThread(new Runnable() {	
						@Override
						public void run()
						{
							alertDialogBuilder.create().show();
						}
					});
					return true;
				}
			};
			noAdsButton = new GameSprite(getLayer(), Resources.NO_ADS) {
				@Override public boolean onTap(float x, float y)
				{
					// The ads check and the purchase start run on the UI thread. While ads remain,
					// loading is set before purchaseItem is called with SKU remove_ads and request
					// code 10001, and purchaseListener clears it. If ads are already removed, the
					// tap only disables the button.
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!mainActivity.saveData.isAdsRemoved()) {
								MainMenuScene.this.setLoading(true);
								mainActivity.purchaseItem("remove_ads", 10001, purchaseListener);
							} else {
								noAdsButton.setEnabled(false);
							}
						}
					});

					return true;
				}
			};
			facebookButton = new GameSprite(getLayer(), Resources.FACEBOOK) {
				@Override public boolean onTap(float x, float y)
				{
					try {
					    // Opens a web page with ACTION_VIEW and falls back to the same toast as
					    // shareButton.
					    Intent i = new Intent(Intent.ACTION_VIEW);
					    i.setData(Uri.parse("http://www.facebook.com/ExampleStudio"));
					    mainActivity.startActivity(i);  
					} catch(ActivityNotFoundException e) {
						mainActivity.runOnUiThread(new Runnable() {							
							@Override
							public void run()
							{
								Toast.makeText(mainActivity, "Couldn't find appropriate application", Toast.LENGTH_LONG).show();
							}
						});
					}
					return true;
				}
			};
			developerPageButton = new GameSprite(getLayer(), Resources.DEVELOPER_PAGE) {
				@Override public boolean onTap(float x, float y)
				{
					try {
					    // Same ACTION_VIEW pattern and fallback as facebookButton, with a
					    // different page.
					    Intent i = new Intent(Intent.ACTION_VIEW);
					    i.setData(Uri.parse("http://play.google.com/store/apps/developer?id=examplestudio"));
					    mainActivity.startActivity(i);  
					} catch(ActivityNotFoundException e) {
						mainActivity.runOnUiThread(new Runnable() {							
							@Override
							public void run()
							{
								Toast.makeText(mainActivity, "Couldn't find appropriate application", Toast.LENGTH_LONG).show();
							}
						});
					}
					return true;
				}
			};
			// A plain Sprite at 0,0 rather than a GameSprite. Its enabled state follows whether
			// ads have been removed.
			mlbButton = new Sprite(getLayer(), 0, 0, Resources.MLB_AD) {
				@Override public boolean onTap(float x, float y)
				{
					try {
					    Intent i = new Intent(Intent.ACTION_VIEW);
					    i.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.example.monsterslovebugs"));
					    mainActivity.startActivity(i);  
					} catch(ActivityNotFoundException e) {
						mainActivity.runOnUiThread(new Runnable() {							
							@Override
							public void run()
							{
								Toast.makeText(mainActivity, "Couldn't find appropriate application", Toast.LENGTH_LONG).show();
							}
						});
					}
					return true;
				}
			};
						
			/*
			 * Add score label stuff
			 */
			bestTimeLabel = new BitmapLabel(mainActivity);
			// The label and the value share x 130 and scale 0.8, with the value 40 below the
			// label.
			bestTimeLabel.setPosition(130, 510);
			bestTimeLabel.setScale(0.8f);
			bestTimeLabel.setText("Best time");
			
			bestTimeValue = new TimerLabel(mainActivity);
			bestTimeValue.setScale(0.8f);
			bestTimeValue.setPosition(130, 550);
				
			/*
			 * Initial positions and intro animations
			 */
			survivalButton.setEnabled(false);		
			// survivalButton and optionsButton start disabled, and nothing in this class enables
			// them again.
			optionsButton.setEnabled(false);
			
			// x 240 is the horizontal centre of the 480-wide layout.
			titleSprite.setPosition(240, 300);
			// Starts at startScale, the value titleTimer begins from, so the first update does
			// not jump.
			titleSprite.setScale(startScale);
			
			// x is -getWidth(), the value ufoSmallTimer starts from. The UFO slides to x 40 in 250 ms.
			ufoSmallSprite.setPosition(-ufoSmallSprite.getWidth(), 100);
			// Starts at x 480, the right edge, and ufoBigTimer moves it to x 275 in 250 ms.
			ufoBigSprite.setPosition(480, 420);
			
			// The title scale runs from startScale 50 down to 1 over 500 ms.
			titleTimer.set(startScale, 1, transitionDuration);
			// The small UFO takes half the duration, 250 ms, and starts from the same off-screen x
			// it was placed at above.
			ufoSmallTimer.set(-ufoSmallSprite.getWidth(), 40, transitionDuration/2);
			ufoBigTimer.set(480, 275, transitionDuration/2);
			
			// The horizontal centre is 240 in the 480-wide layout, and x is 240 minus half of
			// getWidth(); for example, getWidth() 200 gives x 140. y 800 keeps the button at the
			// bottom edge until flightButtonTimer moves it.
			flightButton.setPosition(240-flightButton.getWidth()/2, 800);
			quitButton.setPosition(240-quitButton.getWidth()/2, 800);

			// flightButton rises from y 800 to 617 in 250 ms and quitButton rises to 694 in 125
			// ms, so quit ends one 77-unit row below flight.
			flightButtonTimer.set(800, 617, transitionDuration/2);
			quitButtonTimer.set(800, 694, transitionDuration/4);

			// The left column centres on x 60 and the right on x 420, with the same half-getWidth()
			// offset. Rows sit 77 apart at 463, 540, 617 and 694.
			soundFxButton.setPosition(60-soundFxButton.getWidth()/2, 463);
			musicButton.setPosition(60-musicButton.getWidth()/2, 540);
			shareButton.setPosition(60-shareButton.getWidth()/2, 617);
			resetButton.setPosition(60-resetButton.getWidth()/2, 694);
			
			noAdsButton.setPosition(420-noAdsButton.getWidth()/2, 540);
			facebookButton.setPosition(420-facebookButton.getWidth()/2, 617);
			developerPageButton.setPosition(420-developerPageButton.getWidth()/2, 694);
			
			// The right edge of optionsButton lands at x 450. For example, getWidth() 60 gives x
			// 390.
			optionsButton.setPosition(450-optionsButton.getWidth(), 395);
			
			/*
			 * Finally add sprites to the scene
			 */
			getLayer().add(backdrop);
			getLayer().add(flightButton);
			getLayer().add(survivalButton);
			getLayer().add(quitButton);
			
			getLayer().add(optionsButton);
			getLayer().add(shareButton);
			getLayer().add(resetButton);
			getLayer().add(noAdsButton);
			getLayer().add(soundFxButton);
			getLayer().add(musicButton);
			getLayer().add(developerPageButton);
			getLayer().add(facebookButton);
			
			getLayer().add(ufoSmallSprite);
			getLayer().add(ufoBigSprite);
			
			getLayer().add(bestTimeLabel);
			getLayer().add(bestTimeValue);
			
			getLayer().add(titleSprite);
			getLayer().add(mlbButton);
			
			// Posted only on the first build, because it sits inside the initialized guard.
			mainActivity.eventBus.post(new EventData(25));
			initialized = true;
		}
		
		// Runs on every prepareRender. Once saveData reports ads removed, noAdsButton and
		// mlbButton stay disabled on every later visit.
		noAdsButton.setEnabled(!mainActivity.saveData.isAdsRemoved());
		mlbButton.setEnabled(!mainActivity.saveData.isAdsRemoved());
	}
	
	/*
	 * Implementation of purchase callback function
	 */
	private PurchaseListener purchaseListener = new PurchaseListener() {
        @Override
        public void onPurchaseFinished(BillingResult e, Purchase p) {
        	// Returns without touching loading or saveData when mainActivity.billing is null.
        	if(mainActivity.billing == null) {
        		return;
        	}
        	
        	if(e.isFailure()) {
				// This failure toast is shown directly rather than through runOnUiThread, and
				// loading is cleared.
				Toast.makeText(mainActivity, "Error purchasing: " + e, Toast.LENGTH_LONG).show();
                MainMenuScene.this.setLoading(false);
        	} else {
                // Only the remove_ads SKU is acted on. For any other SKU, neither saveData nor
                // loading changes.
                if(p.getSku().equals("remove_ads")) {
            		// The saveData changes and the button update are posted to the UI thread. The
            		// setLoading(false) below does not wait for them.
            		mainActivity.runOnUiThread(new Runnable() {
            			@Override
            			public void run() {
                            // removeAds is followed by save. Then both ad-linked buttons are
                            // disabled and the ads are hidden.
                            mainActivity.saveData.removeAds();
                            mainActivity.saveData.save();
                            
                            noAdsButton.setEnabled(false);
                            mlbButton.setEnabled(false);
                            mainActivity.hideAds();
            			}
            		});

                    MainMenuScene.this.setLoading(false);
                }
        	}
        }
    };
}
