/*
 * Drives the menu screens end to end through a fully started MainActivity, with a local analytics
 * server taking the activity's requests. Setup waits through the splash and loading screens to the
 * main menu. waitFor alternates a 1 ms sleep with one frame and fails after 4000 rounds, and show
 * and openUpgrades build on it to reach a scene. The tests cover saved toggles, purchases through
 * BillingHelper, the reset dialog, upgrades paid in coins or points, the stats screen fed by the
 * server, help navigation, intents, quitting and ads. Two nested shadows replace the offer wall
 * and the interstitial only in the tests whose Config installs them.
 */
package com.quabevex.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.a.a.screens.ScoreLabel;
import com.app.common.analytics.AnalyticsClient;
import com.app.common.analytics.AnalyticsServer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.StatsBar;
import com.quabevex.game.rocketcraze.R;
import com.quabevex.game.rocketcraze.SaveData;
import com.quabevex.xengine.GlDriver;
import com.quabevex.xengine.Scene;
import com.tapjoy.TapjoyConnect;
import com.zenvitra.core.billing.BillingHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The menu screens played through MainActivity, the real renderer and taps on the 480x800 HUD. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
	private AnalyticsServer server;
	private MainActivity activity;
	private GlDriver gl;

	@Before
	public void startAtMainMenu() throws Exception {
		// a track of an hour: the host never loops it within a session
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		server = AnalyticsServer.start();
		AnalyticsClient.serverUrl = server.getUrl();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		gl = new GlDriver(activity);
		// splash (fades and a 3 s hold), the loading screen (3 s), then the menu's intro
		waitFor(() -> activity.getScene() == activity.mainMenuScene);
		gl.runFor(2000);
	}

	@After
	public void tearDown() {
		// Called with no product after each test, because the remove-ads test sets one and the
		// unpaid tests expect their purchases to fail.
		BillingHelper.setPaidForTest();
		server.stop();
		// The URL is static, so the local server's address must not carry into later tests.
		AnalyticsClient.serverUrl = "https://gameserver.example/scripts/";
	}

	/** Runs frames until the condition holds; the sleeps let the sound loader and the server answer. */
	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// The limit counts rounds, not simulated time, so 4000 frames take at least 4 s of
			// real sleeping as well.
			assertTrue("timed out", i < 4000);
			Thread.sleep(1);
			gl.frames(1);
		}
	}

	private void show(Scene scene) throws InterruptedException {
		waitFor(() -> activity.getScene() == scene);
	}

	/** Moon Flight leads to the upgrade screen; its rows slide in before the buttons react. */
	private void openUpgrades() throws InterruptedException {
		activity.saveData.markTutorialDone();
		gl.tap(240, 652);
		show(activity.upgradeScreen);
		gl.runFor(2000);
	}

	@Test
	public void soundAndMusicTogglesAreSaved() throws Exception {
		// 60,495 flips sound and 60,572 flips music; both start out enabled.
		gl.tap(60, 495);
		gl.tap(60, 572);
		assertFalse(activity.saveData.isSoundEnabled());
		assertFalse(activity.saveData.isMusicEnabled());
		// A new SaveData reads the file, which shows that each toggle was saved at once without a
		// call to save().
		SaveData reloaded = new SaveData(activity);
		assertFalse(reloaded.isSoundEnabled());
		assertFalse(reloaded.isMusicEnabled());

		gl.tap(60, 495);
		assertTrue(new SaveData(activity).isSoundEnabled());
	}

	@Test
	public void scoreLabelCountsUpToTheSumOfTheAddedScores() throws Exception {
		ScoreLabel label = new ScoreLabel(activity);
		label.addScore(100);
		label.addScore(50);
		// each update runs the count on by the last frame's 16 ms; 3000 ms reach the end
		for (int i = 0; i < 200; i++) {
			label.update(0);
		}
		// 200 updates of 16 ms make 3200 ms, past the 3000 ms the count needs, so the label ends
		// on 100 + 50.
		assertEquals("150", label.toString());
	}

	@Test
	public void removeAdsPurchaseHidesTheShownBanners() throws Exception {
		View banner = activity.findViewById(R.id.admobViewBottom);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Makes a purchase of this product succeed; 420,572 is the main menu's remove-ads button.
		BillingHelper.setPaidForTest("remove_ads");
		gl.tap(420, 572);
		assertTrue(new SaveData(activity).isAdsRemoved());
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void resetDialogCancelKeepsProgressAndResetClearsIt() throws Exception {
		activity.saveData.addCoins(500);
		activity.saveData.upgradeWing();

		gl.tap(60, 726);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning!", shadowOf(dialog).getTitle().toString());
		// The negative button cancels, and the coins stay as they were.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(500, activity.saveData.getCoins());

		gl.tap(60, 726);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		gl.frames(1);
		assertEquals(0, activity.saveData.getCoins());
		// The reset reaches the file too: a new SaveData finds the wing back at level 1, down from
		// the 2 that one upgrade gave.
		assertEquals(1, new SaveData(activity).getWingLevel());
		assertEquals("Game progress has been reset", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void upgradeBoughtWithCoinsRaisesItsSlotAndSpendsThePrice() throws Exception {
		activity.saveData.addCoins(100);
		openUpgrades();

		// first part row: the hull, kept in SaveData's hull level
		gl.tap(120, 170);
		// The hull costs 30 coins at level 1, so 100 - 30 leaves 70, and the wing does not move.
		assertEquals(70, activity.saveData.getCoins());
		assertEquals(2, activity.saveData.getHullLevel());
		assertEquals(1, activity.saveData.getWingLevel());

		// first item row (coins, kept as the coin item level) costs 20 at level 1
		gl.tap(360, 170);
		// 70 - 20 leaves 50.
		assertEquals(50, activity.saveData.getCoins());
		assertEquals(2, activity.saveData.getCoinItemLevel());
	}

	@Test
	public void unpaidShopPurchaseShowsTheErrorAndAddsNoCoins() throws Exception {
		openUpgrades();
		// The shop button on the upgrade screen.
		gl.tap(440, 753);
		show(activity.shopScene);

		// The first shop row; with no paid product set in BillingHelper, the purchase fails and no
		// coins arrive.
		gl.tap(240, 156);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
		assertEquals(0, activity.saveData.getCoins());

		// Back from the shop goes to the main menu, not to the upgrade screen.
		gl.back();
		show(activity.mainMenuScene);
	}

	private StatsScreen openStats() throws InterruptedException {
		openUpgrades();
		gl.tap(350, 753);
		show(activity.statsScreen);
		return activity.statsScreen;
	}

	@Test
	public void statsWithoutLandingsSayNoData() throws Exception {
		StatsScreen stats = openStats();
		// The server's answer arrives asynchronously, so the test waits until the screen switches
		// on its no-data label.
		waitFor(() -> stats.noDataLabel.isEnabled());
		assertFalse(((StatsBar) stats.rows.get(0)).isEnabled());
	}

	@Test
	public void statsShowABarPerCountryFromTheServer() throws Exception {
		// onResume's session resume is posted once the session has started
		waitFor(() -> server.scripts().contains("sessionresume"));
		// Once the server has both landings, the first bar gets a value of 2, which the axis
		// rounds up to 10, and the second bar stays off.
		activity.analytics.sendMoonlanding();
		activity.analytics.sendMoonlanding();
		waitFor(() -> Collections.frequency(server.scripts(), "moonlanding") == 2);
		StatsScreen stats = openStats();
		waitFor(() -> ((StatsBar) stats.rows.get(0)).isEnabled());
		assertFalse(stats.noDataLabel.isEnabled());
		assertFalse(((StatsBar) stats.rows.get(1)).isEnabled());
		// the axis tops out at the first score rounded up to the next ten
		assertEquals("10", stats.valueLabels[5].toString());
	}

	@Test
	public void moreCountriesThanBarsFillTheThreeBars() throws Exception {
		StatsScreen stats = openStats();
		waitFor(() -> stats.noDataLabel.isEnabled());
		// Four countries but three bars: the first three bars fill, and the top score of 41 rounds
		// up to 50 on the axis.
		stats.onLandingsLoaded(new ArrayList<Object>(Arrays.asList("us", "de", "fr", "pl")),
				new ArrayList<Object>(Arrays.asList(41, 30, 20, 10)));
		gl.frames(2);
		for (int i = 0; i < 3; i++) {
			assertTrue(((StatsBar) stats.rows.get(i)).isEnabled());
		}
		assertEquals("50", stats.valueLabels[5].toString());
	}

	@Test
	public void helpPagesAndBackNavigation() throws Exception {
		openUpgrades();
		// The help button on the upgrade screen; 420,650 and 60,650 then page forward and back
		// between the two help screens.
		gl.tap(135, 753);
		show(activity.rocketUpgradeHelpScreen);
		gl.tap(420, 650);
		show(activity.itemUpgradeHelpScreen);
		gl.tap(60, 650);
		show(activity.rocketUpgradeHelpScreen);
		gl.back();
		show(activity.upgradeScreen);
		// Back from the upgrade screen returns to the main menu.
		gl.back();
		show(activity.mainMenuScene);
		assertSame(activity.mainMenuScene, activity.getScene());
	}

	@Test
	public void shareAndFacebookStartTheirIntents() throws Exception {
		// Share starts an ACTION_SEND whose text ends with the app's details id.
		gl.tap(60, 650);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.example.rocketcraze"));
		gl.tap(420, 650);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.facebook.com/ExampleStudio", view.getDataString());
	}

	@Test
	public void linkWithNoAppToTakeItShowsAToast() throws Exception {
		// With checkActivities on, Robolectric refuses to start an intent that no registered
		// activity resolves, so the link at 420,726 fails and the game shows its toast instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		gl.tap(420, 726);
		assertEquals("Couldn't find appropriate application", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidRemoveAdsShowsTheErrorAndKeepsTheAds() throws Exception {
		gl.tap(420, 572);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing"));
		// The menu layer must leave its loading state after the failed purchase.
		assertFalse(activity.mainMenuScene.getLayer().isLoading());
		assertFalse(new SaveData(activity).isAdsRemoved());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.admobViewBottom).getVisibility());
	}

	@Test
	public void quitSendsThePauseAndEndsTheProcess() throws Exception {
		waitFor(() -> server.scripts().contains("sessionresume"));
		// The shadow only records the kill, so the test goes on and then waits for the pause to
		// reach the server.
		gl.tap(240, 729);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		waitFor(() -> server.scripts().contains("sessionpause"));
	}

	@Test
	public void earnedPointsRaiseRpAndAnUpgradePaidInRpLowersIt() throws Exception {
		// Points earned through the offer SDK are credited to SaveData at once.
		TapjoyConnect.getTapjoyConnectInstance().earnPointsForTest(60);
		assertEquals(60, activity.saveData.getTapPoints());
		openUpgrades();
		// no coins: the hull row's level 1 is paid with its 50 RP
		gl.tap(120, 170);
		// 60 - 50 leaves 10 points.
		assertEquals(10, activity.saveData.getTapPoints());
		assertEquals(2, activity.saveData.getHullLevel());
	}

	@Test
	public void noBannerWhenTheAdsWereRemovedBeforeTheStart() throws Exception {
		// Saved before a second activity is built, so that activity reads the flag at startup.
		activity.saveData.removeAds();
		activity.saveData.save();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		gl = new GlDriver(activity);
		show(activity.mainMenuScene);
		assertEquals(View.GONE, activity.findViewById(R.id.admobViewBottom).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.admobViewTop).getVisibility());
	}

	@Test
	public void aNewActivityShowsItsOwnBanners() throws Exception {
		// A second activity built in the same test must show its banners too.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		gl = new GlDriver(activity);
		show(activity.mainMenuScene);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.admobViewBottom).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.admobViewTop).getVisibility());
	}

	/** Counts the offer walls opened through the Tapjoy stand-in. */
	@Implements(TapjoyConnect.class)
	public static class ShadowOfferWall {
		/**
		 * Static so the test can read it without the instance Robolectric creates; the one test
		 * that installs this shadow expects exactly one increment.
		 */
		static int shown;

		@Implementation
		protected void showOffers() {
			shown++;
		}
	}

	/**
	 * instrumentedPackages makes Robolectric instrument com.tapjoy, so this shadow can replace
	 * showOffers.
	 */
	@Test
	@Config(instrumentedPackages = "com.tapjoy", shadows = ShadowOfferWall.class)
	public void shopOffersRowOpensTheOfferWall() throws Exception {
		openUpgrades();
		gl.tap(440, 753);
		show(activity.shopScene);
		gl.tap(240, 504);
		assertEquals(1, ShadowOfferWall.shown);
		// Opening the offer wall leaves the shop as the current scene.
		assertSame(activity.shopScene, activity.getScene());
	}

	/** An interstitial that the test marks loaded; counts its shows and keeps the activity's listener. */
	@Implements(InterstitialAd.class)
	public static class ShadowInterstitial {
		/**
		 * Captured when the activity registers its listener, so the test can call onAdLoaded
		 * itself.
		 */
		static AdListener listener;
		static boolean loaded;
		static int shown;

		@Implementation
		protected void setAdListener(AdListener adListener) {
			listener = adListener;
		}

		@Implementation
		protected boolean isLoaded() {
			return loaded;
		}

		@Implementation
		protected void show() {
			shown++;
			// A shown ad is no longer loaded until it loads again.
			loaded = false;
		}
	}

	@Test
	@Config(instrumentedPackages = "com.google.android.gms.ads", shadows = ShadowInterstitial.class)
	public void loadedInterstitialWaitsForTheCooldown() throws Exception {
		// Reset first, because the counters are static.
		ShadowInterstitial.shown = 0;
		ShadowInterstitial.loaded = true;
		// Loading alone must not show the ad.
		ShadowInterstitial.listener.onAdLoaded();
		assertEquals(0, ShadowInterstitial.shown);
		// the cooldown starts at 1: the second call shows it
		activity.scheduleInterstitial();
		activity.scheduleInterstitial();
		assertEquals(1, ShadowInterstitial.shown);
	}
}
