/*
 * Checks GameSoundManager on an activity whose layout has been set up, using an anonymous subclass
 * that records each sound play, music load and channel switch before passing the call on. Each
 * test builds a fresh manager with create(), calls update() so the saved flags take effect, and
 * then compares the recorded calls, in order, with the expected list. The music test also makes
 * the media player keep the real player's state rules, so a call in the wrong state fails.
 */
package com.quabevex.game.rocketcraze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.quabevex.xengine.EventBus;
import com.quabevex.xengine.EventData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameSoundManagerTest {
	/**
	 * Filled by the overrides and read by the assertions; JUnit makes a new instance for each
	 * test, so every test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();
	private MainActivity activity;

	private GameSoundManager create() {
		activity = Robolectric.buildActivity(MainActivity.class).get();
		activity.eventBus = new EventBus();
		activity.setupLayout(null);
		// Robolectric's player needs to be told how long each music file plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Records what the engine SoundManager is asked to do; the calls still go through.
		return new GameSoundManager(activity) {
			@Override
			public int playSound(int id, float leftVolume, float rightVolume) {
				// The left volume is recorded as a float, so the expected strings carry its
				// decimal form, such as 0.7.
				calls.add("play " + id + " " + leftVolume);
				return super.playSound(id, leftVolume, rightVolume);
			}
			@Override
			protected void loadMusic(String path) {
				calls.add("music " + path);
				super.loadMusic(path);
			}
			@Override
			public void enableSound() { calls.add("sound on"); super.enableSound(); }
			@Override
			public void disableSound() { calls.add("sound off"); super.disableSound(); }
			@Override
			public void enableMusic() { calls.add("music on"); super.enableMusic(); }
			@Override
			public void disableMusic() { calls.add("music off"); super.disableMusic(); }
		};
	}

	@Test
	public void loadingAppliesEachSavedFlagToItsOwnChannel() {
		GameSoundManager sounds = create();
		activity.saveData.setSoundEnabled(false);
		sounds.update();
		assertFalse("an asset was missing", ShadowProcess.wasKilled(Process.myPid()));
		// Music keeps its default of on, and the saved false reaches only the sound channel; music
		// is switched before sound.
		assertEquals(List.of("music on", "sound off"), calls);
	}

	@Test
	public void engineEventsPlayTheirSounds() {
		GameSoundManager sounds = create();
		sounds.update();
		// Drops the calls update() made while applying the flags, so only the responses to the
		// events are compared.
		calls.clear();
		sounds.onEvent(new EventData(6));
		sounds.onEvent(new EventData(2, 1));
		sounds.onEvent(new EventData(18));
		sounds.onEvent(new EventData(28));
		assertEquals(List.of("play 7 0.7", "play 2 1.4", "music audio/music/mainmenu.ogg", "sound off"), calls);
	}

	@Test
	public void musicPlaysAfterANewTrackIsLoadedAndAfterAStopWhilePaused() {
		// The player keeps to the real one's states: a call in the wrong state fails.
		final List<android.media.MediaPlayer> players = new ArrayList<android.media.MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		GameSoundManager sounds = create();
		sounds.update();
		sounds.onEvent(new EventData(15));
		// The menu track is loaded over the playing one, then played.
		sounds.onEvent(new EventData(25));
		sounds.onEvent(new EventData(29));
		assertTrue(players.get(0).isPlaying());
		sounds.pauseMusic();
		// Stopping after a pause must still leave the player able to start again under the
		// emulated state rules.
		sounds.stopMusic();
		sounds.playMusic();
		assertTrue(players.get(0).isPlaying());
	}
}
