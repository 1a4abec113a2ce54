/*
 * Starts MainActivity through its full lifecycle with a local analytics server, and steps the
 * renderer until the main menu appears, recording each distinct scene shown on the way. It then
 * checks that exactly the splash and loading screens came first, that the splash's sound loader
 * finished, that the projection shader program exists and that the server received a session
 * start.
 */
package com.quabevex.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.app.common.analytics.AnalyticsClient;
import com.app.common.analytics.AnalyticsServer;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.xengine.GlDriver;
import com.quabevex.xengine.Scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The game started as a player starts it reaches the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AnalyticsServer server;

	@After
	public void tearDown() {
		server.stop();
		AnalyticsClient.serverUrl = "https://gameserver.example/scripts/";
	}

	@Test
	public void splashThenLoadingThenMainMenuWithSoundsShadersAndASession() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		server = AnalyticsServer.start();
		AnalyticsClient.serverUrl = server.getUrl();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		GlDriver gl = new GlDriver(activity);

		List<Scene> shown = new ArrayList<Scene>();
		for (int i = 0; activity.getScene() != activity.mainMenuScene; i++) {
			assertTrue("main menu not reached", i < 4000);
			// A scene is added only when it differs from the last one recorded, so a scene that
			// stays for many frames appears once, and a null before the first scene is skipped.
			if (activity.getScene() != null && (shown.isEmpty() || shown.get(shown.size() - 1) != activity.getScene()))
				shown.add(activity.getScene());
			Thread.sleep(1);
			gl.frames(1);
		}
		// The menu itself is never in the list, because the loop stops as soon as the menu is the
		// current scene.
		assertEquals(Arrays.<Scene>asList(activity.splashScreen, activity.loadingScreen), shown);
		assertTrue("sound effects not loaded", activity.splashScreen.loadDone);
		assertNotNull("shaders not made", activity.shaderManager.useProgram("projection"));
		// The session start is sent asynchronously, so this polls with 1 ms sleeps and no frames,
		// for up to 5000 tries.
		for (int i = 0; !server.scripts().contains("sessionstart"); i++) {
			assertTrue("no analytics session", i < 5000);
			Thread.sleep(1);
		}
	}
}
