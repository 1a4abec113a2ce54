/*
 * Shows downloaded landing statistics as up to three animated bars with country flags beside a
 * six-step value scale. prepareRender registers the texture loader, builds the HUD once, requests
 * landings and shows the refreshing label. onLandingsLoaded copies the names and scores under the
 * instance lock and sets dataDirty. The next onUpdate then calls refreshValues, which rebuilds the
 * scale and bars and restarts the timer that re-posts the stats event while the first bar is
 * unfinished. finishRender drops any pending refresh and hides ads.
 */
package com.quabevex.scene;

import com.app.common.analytics.LandingsListener;
import com.game.core.ui.Actor;
import com.game.core.ui.BitmapLabel;
import com.game.core.ui.TransformSprite;
import com.a.a.screens.GameSprite;
import com.a.a.screens.BaseScreen;
import com.quabevex.game.rocketcraze.CountryFlags;
import com.quabevex.game.rocketcraze.CenteredFadeSprite;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.StatsBar;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.TimerScheduler;
import com.quabevex.xengine.TimerScheduler.Callback;
import com.quabevex.xengine.graphics.TextureManager;
import com.quabevex.xengine.graphics.TextureLoadListener;

import java.util.ArrayList;

/**
 * Screen that shows the downloaded landing statistics as bars with country flags.
 */
public class StatsScreen extends BaseScreen implements LandingsListener {

	private MainActivity statsActivity;
	private TimerScheduler timer;
	private Callback refreshTask;
	ArrayList rows;
	private TextureLoadListener assetLoader;
	/**
	 * Guards createSprites so the HUD items are added only once, even when prepareRender runs
	 * again.
	 */
	boolean loaded;
	/**
	 * Set by onLandingsLoaded and cleared by refreshValues and finishRender; onUpdate refreshes
	 * only while it is set.
	 */
	private boolean dataDirty;
	ArrayList names, scores;
	BitmapLabel[] valueLabels;
	BitmapLabel noDataLabel, refreshingLabel;

	public StatsScreen(MainActivity activity) {
		super(activity);
		statsActivity = activity;
		loaded = false;

		timer = new TimerScheduler(activity);
		// re-dispatches the stats event every 150 ms
		refreshTask = new Callback() {
			EventData event = new EventData(34);

			@Override
			public void fire() {
				statsActivity.eventBus.post(event);
				// Reschedules itself, so the event repeats for as long as the timer is updated.
				timer.schedule(150, this);
			}
		};

		names = new ArrayList();
		scores = new ArrayList();

		initAssets();
		createHud(480, 800);
	}

	private void createSprites() {
		if (!loaded) {
			TransformSprite bg = new TransformSprite(statsActivity, 0, 0, Resources.backgroundTexture);
			bg.setSize(0, 0, 480, 800);
			getHud().add(bg);

			CenteredFadeSprite moonSprite = new CenteredFadeSprite(statsActivity, Resources.moonTexture);
			moonSprite.setPosition(240, 100);
			getHud().add(moonSprite);

			rows = new ArrayList();
			for (int i = 0; i < 3; i++) {
				StatsBar bar = new StatsBar(statsActivity);

				bar.setPosition(82 + i * 124, 510);
				bar.setSize(105, 315);
				rows.add(bar);
				bar.setEnabled(false);
				getHud().add(bar);
			}
			refreshingLabel = new BitmapLabel(statsActivity);
			refreshingLabel.setText("Refreshing...");
			refreshingLabel.setPosition(240 - refreshingLabel.getWidth() / 2, 360);
			getHud().add(refreshingLabel);

			noDataLabel = new BitmapLabel(statsActivity);
			noDataLabel.setText("No data available");
			noDataLabel.setPosition(240 - noDataLabel.getWidth() / 2, 360);
			getHud().add(noDataLabel);
			noDataLabel.setEnabled(false);

			Actor upBackButton = new GameSprite(getHud(), Resources.backTexture, Resources.back2Texture, false) {
				@Override
				public boolean onTap(float screenX, float screenY) {
					activity.setScene(statsActivity.playScene);
					return true;
				}
			};
			// The button sits at y 660 when isAdsRemoved is true, otherwise at 610.
			upBackButton.setPosition(240 - upBackButton.getWidth() / 2, statsActivity.saveData.isAdsRemoved() ? 660 : 610);
			getHud().add(upBackButton);

			valueLabels = new BitmapLabel[6];
			for (int i = 0; i <= 5; i++) {
				// Scale labels run from y 484 for index 0 to y 169 for index 5, in steps of 63.
				valueLabels[i] = new BitmapLabel(statsActivity, 74, 484 - i * 63);
				valueLabels[i].setScale(0.5f).setAlignment(BitmapLabel.Alignment.Right);
				valueLabels[i].setEnabled(false);
				getHud().add(valueLabels[i]);

			}

			loaded = true;
		}
	}

	private void initAssets() {
		assetLoader = new TextureLoadListener() {

			@Override
			public void onTexturesReset(TextureManager textures) {
				BitmapLabel.loadGlyphTextures(textures);
				CountryFlags.registerFlagTextures(textures);
				textures.loadBitmap(Resources.backgroundTexture, "graphics/stats/background.png");
				textures.loadBitmap(Resources.moonTexture, "graphics/stats/moon_domination.png");
				textures.loadBitmap(Resources.statsPoleTexture, "graphics/statspole.png");
				textures.loadBitmap(Resources.backTexture, "graphics/rocket_upgrade/back.png");
				textures.loadBitmap(Resources.back2Texture, "graphics/rocket_upgrade/back2.png");
			}
		};
	}

	private void refreshValues() {
		// for every element update texture and value
		synchronized (this) {
			// Cleared under the lock, so data that arrives after this point sets it again and
			// triggers another refresh.
			dataDirty = false;
			int currentScore, maxValue, offset;
			StatsBar bar;
			refreshingLabel.setEnabled(false);
			noDataLabel.setEnabled(false);

			if (scores.isEmpty()) {
				noDataLabel.setEnabled(true);
				// if no data, just leave
				return;
			}

			// scale maximum is the first score rounded up to the next multiple of ten
			currentScore = (Integer) scores.get(0);
			// A first score of 47 gives offset 7, then 40, then a maximum of 50; an exact 50 still
			// becomes 60.
			offset = currentScore % 10;
			currentScore -= offset;
			maxValue = currentScore + 10;

			for (int i = 0; i <= 5; i++) {
				// Spreads six evenly spaced ticks from 0 to the maximum, e.g. 0, 10, 20, 30, 40,
				// 50 for a maximum of 50.
				currentScore = (int) (i * maxValue / 5f);
				if (currentScore >= 10000) {
					int thousands = currentScore / 1000;
					// Keeps one digit after the point: 12345 gives thousands 12, then 345 / 100 =
					// 3, so the label reads "12.3k".
					int hundreds = (currentScore % (thousands * 1000)) / 100;
					valueLabels[i].setText(thousands + "." + hundreds + "k");
				} else {
					valueLabels[i].setText(String.valueOf(currentScore));
				}

				valueLabels[i].setEnabled(true);
			}

			// Each name needs a matching score and one of the three bars, so at most three
			// entries can be shown.
			for (int i = 0; i < names.size() && i < rows.size(); i++) {
				// Scores are read by the same index as names, so the scores list must be at least
				// as long as the names list.
				currentScore = (Integer) scores.get(i);
				bar = (StatsBar) rows.get(i);
				// The bar height is the score's share of the maximum, e.g. 47 / 50 = 0.94.
				bar.show(CountryFlags.getFlagId((String) names.get(i)), (float) currentScore / maxValue, currentScore);
				bar.setEnabled(true);
			}
		}

		// Clearing first makes sure only one chain of refreshTask is running after each refresh.
		timer.clear();
		timer.schedule(0, refreshTask);
	}

	@Override
	public void onUpdate(long interval, boolean didDraw) {

		if (dataDirty)
			refreshValues();

		// The HUD advances the bars; the timer only advances while the first bar is
		// unfinished, so the periodic event stops once it finishes.
		if (!((StatsBar) rows.get(0)).isFinished()) {
			timer.update(interval);
		}
		super.onUpdate(interval, didDraw);
	}

	@Override
	public void onLandingsLoaded(ArrayList names, ArrayList scores) {
		// Uses the same lock as refreshValues, so the lists are never read while they are half
		// replaced.
		synchronized (this) {
			this.names.clear();
			this.scores.clear();
			this.names.addAll(names);
			this.scores.addAll(scores);
			dataDirty = true;
		}
	}

	@Override
	public void onBackPressed() {
		statsActivity.setScene(statsActivity.playScene);
	}

	@Override
	public void prepareRender() {
		// The loader is registered before createSprites, which builds its sprites from the
		// textures that this loader loads.
		activity.getTextureManager().addListener(assetLoader);
		super.prepareRender();

		createSprites();

		statsActivity.analytics.requestLandings();

		showBottomAdOnUiThread();
		// Shows the refreshing label until refreshValues replaces it with the bars or the no-data
		// label.
		refreshingLabel.setEnabled(true);
		noDataLabel.setEnabled(false);
	}

	@Override
	public void finishRender() {
		super.finishRender();
		// Discards a refresh that is still pending when the screen is left.
		dataDirty = false;
		hideAdsOnUiThread();
	}
}
