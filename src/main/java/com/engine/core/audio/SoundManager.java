/*
 * Wraps an Android SoundPool for short effects and a single MediaPlayer for one music track, both
 * loaded from the app's assets. Subclasses load effects into numbered slots with loadSound, and a
 * track with loadMusic then prepareMusic or playMusic; play calls take the slot index, and the
 * returned stream id is what stopSound and setSoundRate use. The musicEnabled and soundEnabled
 * flags gate most calls, and the music state moves through reset, setDataSource, prepare, start
 * and stop, with musicPrepared recording whether the next start needs a prepare first. dispose
 * releases both players, after which the object cannot be used.
 */
package com.engine.core.audio;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.engine.core.util.GlHelper;
import com.engine.core.util.Logger;
import com.quabevex.xengine.EventListener;
import com.quabevex.xengine.XEngineActivity;

import java.io.IOException;

public abstract class SoundManager implements EventListener {
    
    private static final int MAX_SOUNDS = 32;

	private static String TAG = "AudioMgr";

	protected XEngineActivity activity;

    private SoundPool soundPool;

	private int[] soundIds;
	
	private AssetManager assets;

	MediaPlayer musicPlayer;

	String musicPath;

	boolean musicPrepared;

	boolean musicEnabled, soundEnabled;

	public SoundManager(XEngineActivity p_activity) {
		this.activity = p_activity;
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.assets = activity.getAssets();
		// The pool plays at most 8 streams at once on the music stream, so the hardware volume
		// keys set by the line above control effects as well.
		this.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		// Slot index to SoundPool id; 0 marks an empty slot. Valid slots are 0..MAX_SOUNDS-1.
		this.soundIds = new int[MAX_SOUNDS];

		for (int i = 0; i < MAX_SOUNDS; i++) {
			soundIds[i] = 0;
		}

		this.musicPlayer = new MediaPlayer();
		this.musicPrepared = false;
		this.musicEnabled = true;
		this.soundEnabled = true;

	}

	public void tick(long p_elapsedTime) {

	}

	public abstract void update();
    
    /**
     * p_soundId is a slot index below MAX_SOUNDS, not a SoundPool id; the slot's pool id is played
     * once at normal rate with priority 0, and the stream id is returned, or 0 while sound is
     * disabled.
     */
    public int playSound(int p_soundId, float p_leftVolume, float  p_rightVolume){
        int res = 0;

		if (soundEnabled) {
			int id = soundIds[p_soundId];
            res = soundPool.play(id, p_leftVolume, p_rightVolume, 0, 0, 1.0f);
		}
        
        return res;
	}
	/**
	 * Only the music track is affected; effect volumes are passed per call to playSound.
	 */
	public void setVolume(float p_leftVolume, float p_rightVolume){

		if (musicEnabled) {
			musicPlayer.setVolume(p_leftVolume, p_rightVolume);
		}

	}
    public void stopSound(int p_streamId){
        if(soundEnabled){
            this.soundPool.stop(p_streamId);
        }
    }
    /**
     * Unlike stopSound, this is not gated by soundEnabled.
     */
    public void setSoundRate(int p_streamId, float p_rate){
        this.soundPool.setRate(p_streamId, p_rate);
    }

	/**
	 * p_id must be below MAX_SOUNDS. An IO failure is reported as a fatal error.
	 */
	protected void loadSound(int p_id, String p_fileName) {

		try {
			String fileName = GlHelper.resolvePath(p_fileName);
 			AssetFileDescriptor asset = assets.openFd(fileName);
			// The returned sample id is stored in the slot; SoundPool loads asynchronously, so a
			// play right after this may not sound yet.
			int result = soundPool.load(asset, 1);

			soundIds[p_id] = result;

			Logger.log(TAG, "Sound file loaded: " + fileName);

		} catch (IOException e) {
			activity.fatalError("Unexpected error occurred while loading audio files");
		}

	}

	protected void loadMusic(String p_fileName) {
		// The path is kept even while music is disabled so that enableMusic can reload it later.
		this.musicPath = GlHelper.resolvePath(p_fileName);
		
		if (this.musicEnabled) {
			try {

				AssetFileDescriptor asset = assets.openFd(musicPath);
				// Returns the player to idle so a new data source may be set after an earlier
				// track; the new track must be prepared before it plays.
				musicPlayer.reset();
				musicPrepared = false;
				musicPlayer.setDataSource(asset.getFileDescriptor(),
						asset.getStartOffset(), asset.getLength());
				asset.close();

				Logger.log(TAG, "Music file loaded: " + musicPath);

			} catch (IOException e) {

				activity.fatalError("Unexpected error occurred while loading audio files");
			}

		}

	}

	public void setLooping(boolean p_looping) {
		if (this.musicEnabled) {
			musicPlayer.setLooping(p_looping);
		}
	}

	/**
	 * Unloading stops at the first empty slot, so slots are expected to be filled from 0 upward;
	 * any loaded sample is freed with the pool anyway by release.
	 */
	public void dispose() {

		for (int i = 0; i < MAX_SOUNDS; i++) {
			if (soundIds[i] == 0)
				break;

			soundPool.unload(soundIds[i]);
			soundIds[i] = 0;
		}

		soundPool.release();

		// Music is stopped before the player is released, since a released MediaPlayer accepts no
		// further calls.
		stopMusic();

		musicPlayer.release();



	}

	/**
	 * Prepares synchronously on the calling thread; either failure is rethrown unchecked, so the
	 * caller sees a crash rather than silence.
	 */
	protected void prepareMusic() {

		if (musicEnabled) {
			try {

				musicPlayer.prepare();
				musicPrepared = true;

			} catch (IllegalStateException e) {

				throw new RuntimeException("Couldn't prepare music file!");

			} catch (IOException e) {
				throw new RuntimeException("Couldn't prepare music file!");
			}

		}

	}

	/**
	 * Prepares lazily, so a play after stopMusic or a fresh loadMusic works without an explicit
	 * prepareMusic call; with no track loaded it does nothing.
	 */
	public void playMusic() {
		if (musicEnabled && musicPath != null) {
			
			if (!musicPrepared) {
				prepareMusic();
			}
			
			musicPlayer.start();
		}
	}

	public void pauseMusic() {
		if (musicEnabled && musicPlayer.isPlaying()) {
			musicPlayer.pause();
		}
	}

	public void stopMusic() {
		if (musicEnabled) {
			// A paused player is stopped too, so the next play can prepare it again.
			if (musicPrepared) {
				musicPlayer.stop();
			}
			musicPrepared = false;
		}
	}

	public void onPause() {

		soundPool.autoPause();

	}

	public void onResume() {

		soundPool.autoResume();

	}

	public void enableMusic() {

		if (!musicEnabled) {
			// The flag is set before reloading because loadMusic, setLooping and playMusic all do
			// nothing while music is disabled.
			musicEnabled = true;

			if (musicPath != null) {
				loadMusic(musicPath);
				setLooping(true);
				playMusic();
			}

		}

	}

	public void disableMusic() {
		if (musicEnabled) {
			if (musicPath != null) {
				// Music is stopped before the flag is cleared, since stopMusic is a no-op once
				// disabled.
				stopMusic();
			}
			musicEnabled = false;
		}
	}

	public void enableSound() {
		soundEnabled = true;
	}

	public void disableSound() {
		soundEnabled = false;
		
		// Streams already playing are paused as well; enableSound does not resume them, only
		// onResume's autoResume does.
		soundPool.autoPause();

	}

}
