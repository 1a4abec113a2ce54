/*
 * Plays moon flights and survival rounds end to end. Setup fully starts MainActivity against a
 * local analytics server, GlDriver steps the renderer one frame at a time, and taps, presses and
 * back presses go in as HUD input. waitFor and show run frames until a condition holds and fail
 * once the simulated time passes their limit. launch chains the upgrade screen and its launch
 * button to reach the game scene and return its rocket. Heights are read from the rocket's model
 * matrix, and some tests put pickups, damage or a position straight into the world to reach a case
 * quickly.
 */
package com.quabevex.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.screens.ObjectBuilder;
import com.a.a.screens.Rocket;
import com.app.common.analytics.AnalyticsClient;
import com.app.common.analytics.AnalyticsServer;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.GlDriver;
import com.quabevex.xengine.ShadowVisibility;
import com.quabevex.xengine.Scene;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Moon flight and survival played through MainActivity, the real renderer and the HUD. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class FlightTest {
	private AnalyticsServer server;
	private MainActivity activity;
	private GlDriver gl;

	@Before
	public void startAtMainMenu() throws Exception {
		// Every music file reports a length of one hour, so no track ends during a test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		server = AnalyticsServer.start();
		// The URL is static, so tearDown restores the default to keep this local server from
		// leaking into later tests.
		AnalyticsClient.serverUrl = server.getUrl();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		gl = new GlDriver(activity);
		// the splash loads the sounds on a thread of its own
		waitFor(() -> activity.splashScreen.loaderThread.isAlive() || activity.splashScreen.loadDone, 5000);
		// The wait above has to come first, because join returns at once on a thread that has not
		// started yet.
		activity.splashScreen.loaderThread.join();
		waitFor(() -> activity.getScene() == activity.mainMenuScene, 12000);
		gl.runFor(2000);
		// Set once the menu is up, so every launch in these tests runs with the tutorial already
		// done.
		activity.saveData.markTutorialDone();
	}

	@After
	public void tearDown() {
		server.stop();
		AnalyticsClient.serverUrl = "https://gameserver.example/scripts/";
	}

	private void waitFor(BooleanSupplier condition, long ms) {
		// Time is counted in simulated frames, not on the wall clock: with a FRAME_MS of 16, a
		// 3000 ms limit allows 188 frames.
		for (long t = 0; !condition.getAsBoolean(); t += GlDriver.FRAME_MS) {
			assertTrue("timed out", t < ms);
			gl.frames(1);
		}
	}

	private void show(Scene scene) {
		waitFor(() -> activity.getScene() == scene, 3000);
	}

	private void openUpgrades() {
		gl.tap(240, 652);
		show(activity.upgradeScreen);
		gl.runFor(2000);
	}

	/** Launch, then the countdown; returns the rocket once it has lifted off. */
	private Rocket launch() {
		openUpgrades();
		gl.tap(240, 740);
		show(activity.gameScene);
		return activity.gameScene.world.rocket;
	}

	private float height(Rocket rocket) {
		// In a column-major 4x4 OpenGL matrix, index 13 is the y translation and index 12 is the x
		// translation.
		return rocket.modelMatrix[13];
	}

	@Test
	public void countdownThenTouchBoostsTheClimbingRocket() {
		Rocket rocket = launch();
		float ground = height(rocket);
		gl.runFor(2500);
		// 2.5 s after the game scene appears, the countdown is still running and the rocket has
		// not moved from the ground.
		assertFalse(activity.gameScene.launchCountdown.isFinished());
		assertEquals(ground, height(rocket), 0f);

		waitFor(() -> activity.gameScene.launchCountdown.isFinished(), 1000);
		// press returns the driver, so the touch stays held while 2 s of frames run.
		gl.press(240, 400).runFor(2000);
		assertTrue(rocket.engine.isBoosting());
		assertTrue(height(rocket) > ground + 50);
		gl.release(240, 400);
		assertFalse(rocket.engine.isBoosting());
	}

	@Test
	public void pickupsRefuelAndScoreThenACrashEndsTheRoundAndContinueSavesTheCoins() {
		Rocket rocket = launch();
		gl.runFor(4000);
		ObjectBuilder builder = new ObjectBuilder(activity);
		builder.setWorld(activity.gameScene.world.groundLayer);
		rocket.fuelTank.consume(10);
		// The canister is made at the rocket's own x and height, so the rocket touches it within
		// the next frames.
		builder.createSolid((int) rocket.modelMatrix[12], (int) height(rocket), Resources.FUEL_CANISTER, 1, ObjectBuilder.ShapeType.Circle);
		gl.frames(2);
		assertEquals(1, rocket.stats.fuelCanistersCollected);
		builder.createSolid((int) rocket.modelMatrix[12], (int) height(rocket), Resources.COIN, 1, ObjectBuilder.ShapeType.Circle);
		gl.frames(2);
		// a coin is worth 1 at the first coins level
		assertEquals(1, rocket.stats.coinsCollected);

		rocket.applyImpact(1000);
		gl.frames(2);
		assertTrue(rocket.crashed);
		// Read right after the crash: the height award is maxHeight / 1000 in integer division, so
		// a maxHeight of 2500 gives 2.
		int awarded = rocket.stats.maxHeight / 1000;
		gl.runFor(5000);
		// Continue, tapped once the round's end has had 5 s, returns to the main menu with the
		// coins saved.
		gl.tap(240, 580);
		show(activity.mainMenuScene);
		assertEquals(rocket.stats.coinsCollected + awarded, activity.saveData.getCoins());
	}

	@Test
	public void backPausesTheFlightAndResumeContinuesIt() {
		Rocket rocket = launch();
		gl.runFor(4000);
		gl.back();
		float paused = height(rocket);
		gl.runFor(1000);
		// The delta is zero: while paused, the rocket must not move at all.
		assertEquals(paused, height(rocket), 0f);

		// Resume; after it the flight goes on and the rocket climbs again.
		gl.tap(240, 530);
		gl.runFor(500);
		assertTrue(height(rocket) > paused);
	}

	@Test
	public void reachingTheTopShowsTheMoonWithTheFlightTimeAndSavesTheBestTime() {
		activity.saveData.recordBestTime(600000);
		Rocket rocket = launch();
		gl.runFor(4000);
		// Placed 500 units below the world's top, so the rocket reaches it within the wait.
		rocket.setPosition(rocket.modelMatrix[12], activity.gameScene.world.top - 500);
		waitFor(() -> activity.getScene() == activity.moonScene, 8000);
		assertTrue(activity.moonScene.flightTime > 0);
		assertEquals(activity.moonScene.flightTime, activity.saveData.getBestTime());
		// the moon scene compares the flight with the best time from before it
		assertEquals(600000, activity.moonScene.bestTime);
	}

	@Test
	public void survivalStartsFromTheStatsScreensBackWithItsTimerRunning() {
		openUpgrades();
		gl.tap(350, 753);
		show(activity.statsScreen);
		// Back on the stats screen leads into the survival play scene.
		gl.back();
		show(activity.playScene);
		gl.press(240, 400).runFor(1000);
		// 900 instead of 1000 leaves 100 ms of slack against the second the touch was held.
		assertTrue(activity.playScene.elapsedMillis >= 900);
		assertTrue(activity.playScene.world.player.engine.isBoosting());
	}

	@Test
	public void survivalPauseTogglesTheSoundEffects() {
		openUpgrades();
		gl.tap(350, 753);
		show(activity.statsScreen);
		gl.back();
		show(activity.playScene);
		assertTrue(activity.saveData.isSoundEnabled());
		// Back pauses survival, which shows the toggles tapped next.
		gl.back();
		// the sound effects toggle sits right of the music one
		gl.tap(180, 52);
		assertFalse(activity.saveData.isSoundEnabled());
	}
}
