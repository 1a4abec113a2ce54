/*
 * Builds the Game activity with Robolectric, then drives its GameRenderer through GlDriver as the
 * GL thread would, and checks the order of scene, HUD and texture callbacks. LogScene and Probe
 * append "name.event" strings to the activity's shared log. takeLog snapshots and clears that log
 * and drops ".update" entries, so the input and lifecycle checks do not depend on how many frames
 * ran. start() runs one frame before every test, so the first scene has already been prepared and
 * updated once.
 */
package com.quabevex.xengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.engine.core.audio.SoundManager;
import com.game.core.ui.BaseActor;
import com.quabevex.xengine.graphics.TextureManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The frame loop: the real onCreate and layout, the GameRenderer driven as the GL thread does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class FrameLoopTest {

	public static class Game extends XEngineActivity {
		/**
		 * This list is synchronized because the onPause test calls game.onPause on a second thread
		 * while frames keep adding entries.
		 */
		final List<String> log = Collections.synchronizedList(new ArrayList<String>());
		LogScene first, second;

		@Override
		public void onCreate(Bundle state) {
			super.onCreate(state);
			// The sound manager is replaced after super.onCreate with one whose update and onEvent
			// do nothing, so frames and events never touch sound.
			soundManager = new SoundManager(this) {
				@Override
				public void update() {}

				@Override
				public void onEvent(EventData event) {}
			};
		}

		@Override
		public void initGame() {
			first = new LogScene(this, "first");
			second = new LogScene(this, "second");
		}

		@Override
		public Scene createFirstScene() {
			// This returns the scene made in initGame; the field is still null if initGame has not
			// run.
			return first;
		}
	}

	static class LogScene extends Scene {
		final Game game;
		final String name;

		LogScene(Game game, String name) {
			super(game);
			this.game = game;
			this.name = name;
			// Each scene's HUD uses the 480x800 coordinates that GlDriver takes for touches.
			createHud(480, 800);
		}

		/**
		 * Each override logs first and then calls super, so the entry comes before whatever the
		 * base class does.
		 */
		@Override public void prepareRender() { game.log.add(name + ".prepare"); super.prepareRender(); }
		@Override public void finishRender() { game.log.add(name + ".finish"); super.finishRender(); }
		@Override public void onDetach() { game.log.add(name + ".detach"); }
		@Override public void onBackPressed() { game.log.add(name + ".back"); }
		@Override public void onUpdate(long delta, boolean drawn) { game.log.add(name + ".update"); }
	}

	/** An actor covering 50..150 x 650..750 that logs what the HUD sends it. */
	class Probe extends BaseActor {
		final String name;
		final boolean consumes;

		Probe(String name, boolean consumes) {
			this.name = name;
			this.consumes = consumes;
		}

		/**
		 * The tap at 100,700 lands inside this area and the tap at 300,100 lands outside it.
		 */
		@Override public boolean containsPoint(float x, float y) { return x >= 50 && x <= 150 && y >= 650 && y <= 750; }
		/**
		 * Returning true means the press is consumed, and actors below this one are then never
		 * hit.
		 */
		@Override public boolean onTouchDown(float x, float y) { game.log.add(name + ".hit"); return consumes; }
		@Override public void onPress() { game.log.add(name + ".press"); }
		@Override public void onRelease() { game.log.add(name + ".release"); }
		@Override public boolean onTap(float x, float y) { game.log.add(name + ".tap " + (int) x + "," + (int) y); return true; }
	}

	Game game;
	GlDriver gl;

	@Before
	public void start() {
		game = Robolectric.buildActivity(Game.class).setup().get();
		// This one frame has the first scene prepared and updated before any test body runs.
		gl = new GlDriver(game).frames(1);
	}

	private List<String> takeLog() {
		List<String> entries = new ArrayList<String>(game.log);
		game.log.clear();
		entries.removeIf(e -> e.endsWith(".update"));
		return entries;
	}

	@Test
	public void firstSceneStartsAndASwapFinishesTheOldSceneBeforePreparingTheNew() {
		// The log is copied into a plain list first, so its equals is compared against the
		// expected list.
		assertEquals(Arrays.asList("first.prepare", "first.update"), new ArrayList<String>(game.log));
		game.log.clear();

		game.setScene(game.second);
		// setScene only takes effect on the next frame, where the old scene finishes and detaches
		// before the new one is prepared.
		gl.frames(1);

		assertEquals(Arrays.asList("first.finish", "first.detach", "second.prepare", "second.update"), game.log);
		assertEquals(game.second, game.getScene());
	}

	@Test
	public void backKeyGoesOnceToTheCurrentScenesOnAttach() {
		game.log.clear();
		// back() already runs one frame, so three frames pass in total and the scene still gets
		// the key only once.
		gl.back().frames(2);
		assertEquals(Arrays.asList("first.back"), takeLog());
	}

	@Test
	public void onPauseReturnsOnceTheRendererHasSeenPausedAndANewSurfaceRebuildsTheScene() throws Exception {
		game.log.clear();
		// onPause waits for the renderer to see the pause, so it runs on its own thread while this
		// loop draws frames. The loop gives up after 200 rounds of one frame plus a 5 ms join.
		Thread pause = new Thread(() -> game.onPause());
		pause.start();
		for (int i = 0; i < 200 && pause.isAlive(); i++) {
			gl.frames(1);
			pause.join(5);
		}
		assertFalse("onPause still waits", pause.isAlive());
		assertEquals(Arrays.asList("first.finish"), takeLog());
		assertEquals(XEngineActivity.State.IDLE, game.state);

		// While paused, frames call none of the scene's callbacks.
		gl.frames(2);
		assertEquals(Collections.emptyList(), new ArrayList<String>(game.log));

		// A new surface prepares the scene again, and the next frame updates it.
		gl.renderer.onSurfaceCreated(null, null);
		gl.frames(1);
		assertEquals(Arrays.asList("first.prepare", "first.update"), game.log);
	}

	@Test
	public void texturesKeepTheirBitmapsAfterUploadAndReleaseDropsBitmapsAndListeners() {
		TextureManager textures = game.getTextureManager();
		int[] calls = { 0 };
		textures.addListener(t -> {
			calls[0]++;
			// The listener loads bitmap 9001 during upload.
			t.loadBitmap(9001, "font/number/0.png");
		});
		textures.upload();
		assertNotNull(textures.getBitmap(9001));
		assertNotEquals(0, textures.getTextureId(9001));

		textures.release();
		assertNull(textures.getBitmap(9001));
		assertEquals(0, textures.getTextureId(9001));
		// release dropped the listener as well, so this upload leaves the call count at 1.
		textures.upload();
		assertEquals(1, calls[0]);
	}

	@Test
	public void hudPressesAllEnabledActorsUnderTheTouchAndGivesTheTapToTheTopOne() {
		com.game.core.ui.Scene hud = game.first.getHud();
		Probe off = new Probe("off", false);
		off.setEnabled(false);
		hud.add(new Probe("bottom", false));
		hud.add(new Probe("top", false));
		// off is added last but is disabled, so neither tap ever reaches it.
		hud.add(off);
		game.log.clear();

		gl.tap(100, 700);
		// Neither probe consumes, so the topmost is hit and pressed first, then the one below it.
		// Both are released, and only top gets the tap.
		assertEquals(Arrays.asList("top.hit", "top.press", "bottom.hit", "bottom.press",
				"top.release", "bottom.release", "top.tap 100,700"), takeLog());

		gl.tap(300, 100);
		assertEquals(Collections.emptyList(), takeLog());
	}

	@Test
	public void hudHitTestTrueConsumesThePressAndAnInactiveRootTakesNoTouches() {
		com.game.core.ui.Scene hud = game.first.getHud();
		hud.add(new Probe("bottom", false));
		hud.add(new Probe("top", true));
		game.log.clear();

		gl.press(100, 700);
		// top consumes the press, so bottom is never hit.
		assertEquals(Arrays.asList("top.hit"), takeLog());

		gl.release(100, 700);
		hud.getRoot().deactivate();
		gl.tap(100, 700);
		// The release that ends the consumed press gives top its tap. The tap after deactivate
		// adds nothing.
		assertEquals(Arrays.asList("top.tap 100,700"), takeLog());
	}

	@Test
	public void hudActorsCanRemoveThemselvesAndAddOthersWhileUpdating() {
		com.game.core.ui.Scene hud = game.first.getHud();
		Probe added = new Probe("added", false) {
			@Override public void update(long elapsed) { game.log.add("added.update"); }
		};
		hud.add(new Probe("once", false) {
			@Override public void update(long elapsed) {
				game.log.add("once.update");
				hud.remove(this);
				hud.add(added);
			}
		});
		game.log.clear();
		gl.frames(2);
		// In frame one "once" removes itself and adds "added", which is not updated in that same
		// frame. In frame two only "added" is updated.
		assertEquals(Arrays.asList("first.update", "once.update", "first.update", "added.update"), game.log);
	}
}
