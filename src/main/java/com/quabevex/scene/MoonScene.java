/*
 * Shows the arrival scene. The moon slides down over 10 seconds among eight randomly placed stars,
 * and only then do the text labels, the back button and, for a new best time, a rotated stamp
 * appear. createSprites builds everything once and refreshes the launch count and flight time on
 * each prepareRender. resetScene hides the late elements, rewinds the tweens and schedules the
 * 10000 ms reveal on the TimerScheduler. onUpdate advances the scheduler, the stamp tween and the
 * moon tween, and leaving through the button or the back key resets the scene and returns to the
 * main menu.
 */
package com.quabevex.scene;

import com.engine.core.math.Tween;
import com.a.a.screens.GameSprite;
import com.a.a.screens.BaseScreen;
import com.game.core.ui.Actor;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.TimerLabel;
import com.engine.core.util.GlHelper;
import com.quabevex.game.rocketcraze.CenteredFadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.TimerScheduler;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

import java.util.ArrayList;

public final class MoonScene extends BaseScreen {
	private MainActivity mainActivity;
	/**
	 * Its callbacks count down only as onUpdate passes it delta.
	 */
	private TimerScheduler scheduler;
	
	private TextureLoadListener assetLoader;
	
	BitmapLabel launchCountLabel;
	CenteredFadeSprite moonSprite;
	
	TimerLabel flightTimeLabel;
	CenteredFadeSprite newBestSprite;
	Tween newBestTween;
	/**
	 * Read by createSprites for the displayed time and by the reveal callback to decide whether to
	 * show the new-best stamp.
	 */
	int flightTime, bestTime;
	
	Tween moonPathTimer;
	/**
	 * Raw list of the text labels that are hidden and shown together. resetScene casts each entry
	 * to BitmapLabel.
	 */
	ArrayList labels;
	Actor continueButton;
	
	boolean initialized;
	
	public MoonScene(MainActivity activity) {
		super(activity);
		
		this.mainActivity = activity;
		this.scheduler = new TimerScheduler(this.mainActivity);
		this.initialized = false;
		this.moonPathTimer = new Tween();
		this.labels = new ArrayList();

		this.loadAssets();
		this.createHud(480, 800);		
	}

	private void createSprites() {		
		if(!initialized) {
			/*
			 * Initialize stars
			 */
			for(int i = 0; i < 8; ++i) {
				// Eight stars at scale 0.5, with x from 40 to 439 and y from 40 to 779, because
				// nextInt excludes its bound. Positions are picked once, on the first build.
				CenteredFadeSprite newSprite = new CenteredFadeSprite(mainActivity, Resources.STAR);
				newSprite.setScale(0.5f);
				newSprite.setPosition(40 + GlHelper.random.nextInt(400), 40+GlHelper.random.nextInt(740));
				getLayer().add(newSprite);
			}

			/*
			 * Initialize Moon
			 */
			moonSprite = new CenteredFadeSprite(mainActivity, Resources.MOON);
			// The moon starts at y -300, above the top edge, and is placed at the tween's value so
			// its position matches the tween. The tween moves it to y 310 over 10000 ms.
			moonPathTimer.set(-300, 310, 10000);
			moonSprite.setPosition(240, moonPathTimer.getValue());
			getLayer().add(moonSprite);
			
			/*
			 * Add congratulations label
			 */
			BitmapLabel congratsLabel = new BitmapLabel(mainActivity);
			congratsLabel.setText("Congratulations!");
			congratsLabel.setScale(0.8f);
			congratsLabel.setPosition(240-congratsLabel.getWidth()/2, 170);
			getLayer().add(congratsLabel);
			labels.add(congratsLabel);
			
			BitmapLabel moonLabel = new BitmapLabel(mainActivity);
			moonLabel.setText("You have reached the Moon");
			moonLabel.setScale(0.8f);
			moonLabel.setPosition(240-moonLabel.getWidth()/2, 220);
			getLayer().add(moonLabel);
			labels.add(moonLabel);

			/*
			 * Add subtitle
			 */
			launchCountLabel = new BitmapLabel(mainActivity);
			launchCountLabel.setScale(0.8f);
			getLayer().add(launchCountLabel);
			labels.add(launchCountLabel);
			
			BitmapLabel timeLabel = new BitmapLabel(mainActivity);
			timeLabel.setText("The whole flight took you");
			timeLabel.setScale(0.8f);
			timeLabel.setPosition(240-timeLabel.getWidth()/2, 320);
			getLayer().add(timeLabel);
			labels.add(timeLabel);
			
			flightTimeLabel = new TimerLabel(mainActivity);
			flightTimeLabel.setScale(0.8f);
			getLayer().add(flightTimeLabel);
			// Every entry in labels is cast to BitmapLabel in resetScene, so flightTimeLabel must
			// stay a BitmapLabel subtype.
			labels.add(flightTimeLabel);

			BitmapLabel thankYouLabel = new BitmapLabel(mainActivity);
			thankYouLabel.setText("Thanks for playing!");
			thankYouLabel.setScale(0.8f);
			thankYouLabel.setPosition(240-thankYouLabel.getWidth()/2, 420);
			getLayer().add(thankYouLabel);
			labels.add(thankYouLabel);
			
			/*
			 * Add back button
			 */
			continueButton = new GameSprite(getLayer(), Resources.BACK, Resources.BACK_PRESSED, false) {
				@Override
				public boolean onTap(float x, float y)
				{
					mainActivity.eventBus.post(new EventData(18));
					resetScene();
					activity.setScene(mainActivity.mainMenuScene);
					return true;
				}
			};
			continueButton.setPosition(240-continueButton.getWidth()/2, 550);
			getLayer().add(continueButton);
			
			newBestTween = new Tween();
			newBestSprite = new CenteredFadeSprite(mainActivity, Resources.NEW_HIGHSCORE);
			newBestSprite.setRotation(-25);
			getLayer().add(newBestSprite);
			
			// Runs once here to hide the late elements and schedule the first reveal.
			resetScene();
			initialized = true;
		}
		
		launchCountLabel.setText("after " + mainActivity.saveData.getLaunchCount() + " launches!");
		// Centring reads getWidth(), so it is redone after each setText.
		launchCountLabel.setPosition(240-launchCountLabel.getWidth()/2, 270);
		
		flightTimeLabel.setTime(flightTime);
		flightTimeLabel.setPosition(240-flightTimeLabel.getWidth()/2, 370);
	}
	
	
	private void loadAssets() {
		assetLoader = new TextureLoadListener() {
			@Override
			public void onTexturesReset(TextureManager textures)
			{
				BitmapLabel.loadGlyphTextures(textures);

				textures.loadBitmap(Resources.BACK, "graphics/rocket_upgrade/back.png");
				textures.loadBitmap(Resources.BACK_PRESSED, "graphics/rocket_upgrade/back2.png");
				textures.loadBitmap(Resources.MOON, "graphics/moon.png");
				textures.loadBitmap(Resources.STAR, "graphics/star01.png");

				textures.loadBitmap(Resources.NEW_HIGHSCORE, "graphics/new_highscore.png");
			}
		};
	}
	
	private void resetScene() {
		// The stamp tween scales from 50 to 1 over 505 ms but stays paused until the reveal
		// callback resumes it.
		newBestTween.set(50, 1, 505);
		newBestTween.pause();
		newBestSprite.setEnabled(false);
		// The moon tween and the reveal delay both use 10000, so the labels appear as the moon
		// reaches y 310.
		moonPathTimer.set(-300, 310, 10000);

		for(int i = 0; i < labels.size(); ++i) {
			((BitmapLabel)labels.get(i)).setEnabled(false);
		}
		continueButton.setEnabled(false);
		
		// Labels and the back button appear once the moon has arrived
		scheduler.schedule(10000L, new TimerScheduler.Callback() {
			@Override
			public void fire()
			{
				for(int i = 0; i < labels.size(); ++i) {
					((BitmapLabel)labels.get(i)).setEnabled(true);
				}
				continueButton.setEnabled(true);
				
				// The new-best stamp appears only when bestTime is 0 or flightTime is below it. It
				// sits 20 to the right of the counter's half-getWidth() edge.
				if(bestTime == 0 || flightTime < bestTime) {
					newBestTween.resume();
					newBestSprite.setEnabled(true);
					newBestSprite.setPosition(240+flightTimeLabel.getWidth()/2+20, 400);					
				}
			}
		});
	}

	@Override
	public void onUpdate(long delta, boolean drawn)
	{
		super.onUpdate(delta, drawn);
		scheduler.update(delta);
		
		// Alpha follows getProgress while the scale shrinks. EventData(30) is posted only on the
		// frame the tween finishes.
		if(!newBestTween.isPaused() && !newBestTween.isFinished()) {
			newBestTween.update(delta);
			newBestSprite.setScale(newBestTween.getValue());
			newBestSprite.alpha = newBestTween.getProgress();
			
			if(newBestTween.isFinished()) {
				mainActivity.eventBus.post(new EventData(30));
			}
		}
		
		if(!moonPathTimer.isFinished()) {
			moonPathTimer.update(delta);
			moonSprite.setPosition(240, moonPathTimer.getValue());
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is ignored until the reveal callback has enabled continueButton.
		if(continueButton.isEnabled()) {
			mainActivity.eventBus.post(new EventData(18));
			resetScene();
			activity.setScene(mainActivity.mainMenuScene);
		}
	}

	@Override
	public void prepareRender()
	{
		activity.getTextureManager().addListener(assetLoader);
		// A bottom ad is shown while this scene renders and is hidden again in finishRender.
		showBottomAdOnUiThread();
		super.prepareRender();
		
		createSprites();
	}

	@Override
	public void finishRender()
	{
		super.finishRender();
		hideAdsOnUiThread();
	}
}
