/*
 * Builds a Robolectric engine activity whose first scene has a 480 by 800 HUD, loads the game's
 * shaders and glyph textures, and drives it through a GlDriver. It checks label and timer widths,
 * sprite sizes and hit areas, button press textures and taps, and which HUD sprites get drawn.
 * Event-bus events and tap callbacks go into one shared log, so their order can be asserted.
 */
package com.game.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.a.a.screens.GameSprite;
import com.engine.core.audio.SoundManager;
import com.quabevex.game.rocketcraze.ShaderSetup;
import com.quabevex.xengine.Camera;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.GlDriver;
import com.quabevex.xengine.IdGenerator;
import com.quabevex.xengine.XEngineActivity;
import com.quabevex.xengine.graphics.TextureManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Labels measured from the glyph PNGs, sprite sizes, and buttons pressed and tapped through the HUD. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class WidgetsTest {

	/**
	 * createFirstScene returns the scene made in initGame, so it returns null if called before
	 * initGame has run.
	 */
	public static class Game extends XEngineActivity {
		com.quabevex.xengine.Scene screen;

		@Override
		public void onCreate(Bundle state) {
			super.onCreate(state);
			// update and onEvent do nothing, so the tests run without sound handling.
			soundManager = new SoundManager(this) {
				@Override
				public void update() {}
				@Override
				public void onEvent(EventData event) {}
			};
		}

		@Override
		public void initGame() {
			screen = new com.quabevex.xengine.Scene(this);
			screen.createHud(480, 800);
		}

		@Override
		public com.quabevex.xengine.Scene createFirstScene() {
			return screen;
		}
	}

	/**
	 * Texture ids for the three extra bitmaps that start loads: a wide glyph, a dot and a digit.
	 */
	static final int WIDE = 9001, NARROW = 9002, OTHER = 9003;

	Game game;
	GlDriver gl;
	TextureManager textures;
	Scene hud;
	final List<String> log = new ArrayList<String>();

	@Before
	public void start() {
		game = Robolectric.buildActivity(Game.class).setup().get();
		gl = new GlDriver(game).frames(1);
		// The game's programs, as the splash screen registers them.
		game.shaderManager.setLoader(new ShaderSetup());
		game.shaderManager.initialize();
		textures = game.getTextureManager();
		BitmapLabel.loadGlyphTextures(textures);
		textures.loadBitmap(WIDE, "font/large/w.png");
		textures.loadBitmap(NARROW, "font/special/dot.png");
		textures.loadBitmap(OTHER, "font/number/0.png");
		hud = game.screen.getHud();
		// Every event type goes into the log, which the button test compares together with the tap
		// entries.
		game.eventBus.addListener(e -> log.add("event " + e.type));
	}

	/**
	 * Builds the expected width of a text by adding the widths of one-char labels, so it can be
	 * compared with a label holding the whole string.
	 */
	private float measure(String text) {
		BitmapLabel one = new BitmapLabel(game);
		float sum = 0;
		for (char c : text.toCharArray()) {
			one.setText(String.valueOf(c));
			sum += one.getWidth();
		}
		return sum;
	}

	@Test
	public void labelWidthIsTheSumOfItsGlyphsAndAlignmentPlacesIt() {
		// The expected width adds the bitmap widths of the glyphs for 'A', 'b' and '1' from the
		// large, small and number fonts.
		float w = textures.getBitmap(IdGenerator.fontLargeA).getWidth()
				+ textures.getBitmap(IdGenerator.fontSmallB).getWidth()
				+ textures.getBitmap(IdGenerator.fontNumber1).getWidth();
		BitmapLabel label = new BitmapLabel(game, 100, 50);
		label.setText("Ab1");
		assertEquals(w, label.getWidth(), 0.01f);
		assertEquals(44, label.getHeight(), 0.01f);
		assertEquals("Ab1", label.toString());

		label.setScale(0.5f);
		assertEquals(w / 2, label.getWidth(), 0.01f);
		label.setAlignment(BitmapLabel.Alignment.Right);
		// The label sits at x 100 with a scaled width of w/2. Right alignment puts its left edge
		// at 100 - w/2, and middle puts it at 100 - w/4. The halved height of 22 spans y 50 to 72,
		// so (100, 60) is inside.
		assertEquals(100 - w / 2, label.getX(), 0.01f);
		label.setAlignment(BitmapLabel.Alignment.Middle);
		assertEquals(100 - w / 4, label.getX(), 0.01f);
		assertTrue(label.containsPoint(100, 60));

		// A char with no glyph is measured as 'x'.
		assertEquals(measure("x"), measure("#"), 0.01f);
		assertTrue(measure("i") < measure("W"));
	}

	@Test
	public void shorterCharsReplaceTheLongerOnesWhole() {
		BitmapLabel label = new BitmapLabel(game, 100, 50);
		label.setChars("1234".toCharArray());
		// Fewer chars must replace the old text completely, giving "56" rather than "5634".
		label.setChars("56".toCharArray());
		label.setScale(1);
		assertEquals("56", label.toString());
		assertEquals(measure("56"), label.getWidth(), 0.01f);
	}

	@Test
	public void timerLabelShowsMinutesSecondsAndMillisOrDashesForZero() {
		TimerLabel timer = new TimerLabel(game);
		assertEquals("--:--.---", timer.toString());
		// 83456 ms is 1 minute, 23 seconds and 456 ms.
		timer.setTime(83456);
		assertEquals("01:23.456", timer.toString());
		assertEquals(measure("01:23.456"), timer.getWidth(), 0.01f);
	}

	@Test
	public void spriteGetLeftIsItsWidthAndGetWidthItsHeightScaledFromTheTopLeft() {
		TransformSprite sprite = new TransformSprite(game, 10, 20, WIDE);
		float w = textures.getBitmap(WIDE).getWidth();
		assertEquals(w, sprite.getWidth(), 0.01f);
		assertEquals(44, sprite.getHeight(), 0.01f);

		sprite.setScale(0.5f);
		assertEquals(22, sprite.getHeight(), 0.01f);
		// At scale 0.5 the width becomes w/2, measured from x 10, so the point 1 past 10 + w/2 is
		// outside. y 41 lies in the span 20 to 42.
		assertTrue(sprite.containsPoint(10 + w / 2 - 1, 41));
		assertFalse(sprite.containsPoint(10 + w / 2 + 1, 41));

		sprite.setTextureId(NARROW);
		// The new texture keeps the 0.5 scale, so the width is half the narrow bitmap's.
		assertEquals(textures.getBitmap(NARROW).getWidth() / 2f, sprite.getWidth(), 0.01f);
		// Sizing the sprite to cover the whole 480 by 800 HUD moves x to 0 and includes the far
		// corner (479, 799).
		sprite.setSize(0, 0, 480, 800);
		assertTrue(sprite.containsPoint(479, 799));
		assertEquals(0, sprite.getX(), 0);
	}

	@Test
	public void buttonShowsItsPressedTextureWhileHeldAndTapsWhereItIs() {
		// WIDE is the normal texture and NARROW the pressed one; onTap logs the texture in use
		// when the tap fires.
		Sprite button = new GameSprite(hud, WIDE, NARROW, false) {
			@Override
			public boolean onTap(float x, float y) {
				log.add("tap " + textureId);
				return true;
			}
		};
		button.setPosition(100, 600);
		hud.add(button);
		// Drops the entries logged during setup, so only the press and release are compared.
		log.clear();

		gl.press(105, 610);
		assertEquals(NARROW, button.textureId);
		gl.release(105, 610);
		assertEquals(WIDE, button.textureId);
		// The event logged for the press and release comes before the tap callback, which already
		// sees WIDE again.
		assertEquals(Arrays.asList("event 17", "tap " + WIDE), log);

		log.clear();
		// A tap away from the button and a tap on the disabled button must both log nothing, not
		// even an event.
		gl.tap(300, 610);
		button.setEnabled(false);
		gl.tap(105, 610);
		assertEquals(new ArrayList<String>(), log);
	}

	@Test
	public void toggleWithoutPressedTextureKeepsTheTextureItSet() {
		// A plain Sprite has no pressed texture, so pressing and releasing leave the texture that
		// setTextureId set.
		Sprite toggle = new Sprite(hud, 100, 600, WIDE);
		hud.add(toggle);
		toggle.setTextureId(OTHER);
		gl.press(105, 610);
		assertEquals(OTHER, toggle.textureId);
		gl.release(105, 610);
		assertEquals(OTHER, toggle.textureId);
	}

	@Test
	public void hudDrawsOnlyEnabledSpritesAndHiddenSpritesAreNotDrawn() {
		TransformSprite[] sprites = new TransformSprite[3];
		for (int i = 0; i < 3; i++) {
			final String name = "s" + i;
			sprites[i] = new TransformSprite(game, 0, 0, WIDE) {
				@Override
				protected void drawTextured(Camera camera) {
					log.add(name);
				}
			};
			hud.add(sprites[i]);
		}
		sprites[1].setEnabled(false);
		sprites[2].hide();
		log.clear();
		gl.frames(1);
		// With s1 disabled and s2 hidden, only s0 is drawn; after show, s2 is drawn again after
		// s0, in the order the sprites were added.
		assertEquals(Arrays.asList("s0"), log);
		assertFalse(sprites[2].isVisible());
		sprites[2].show();
		log.clear();
		gl.frames(1);
		assertEquals(Arrays.asList("s0", "s2"), log);
	}
}
