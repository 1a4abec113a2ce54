/*
 * Plays the game's sound effects and music in answer to event-bus events. onEvent switches on the
 * event type: most types fire a one-shot effect, some first stop the single held effect tracked in
 * currentEffectId, and others swap, fade or restart music tracks. Two Tweens carry state between
 * onEvent and tick. musicFader drives the music volume toward a target and disables music when it
 * reaches zero. effectFader bends the playback rate of new and held effects during slow motion.
 * update loads every effect id and applies the saved music and sound switches.
 */
package com.quabevex.game.rocketcraze;

import com.engine.core.audio.SoundManager;
import com.engine.core.math.Tween;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.SlowMotion;

public class GameSoundManager extends SoundManager {
	/**
	 * Shared volume for both channels of nearly every effect. Engine startup plays at 1 instead,
	 * and the bing at 0.1.
	 */
	private static float effectVolume=0.7f;
	/**
	 * Starting music level, and the fade-in target of event type 23.
	 */
	private static float musicVolume=0.5f;
	
	/**
	 * Each id is loaded in update and played in onEvent, so the two uses must stay paired.
	 */
	private static int engineStartup=1;
	private static int engineLong=2;
	private static int thump=3;
	private static int explosion=4;
	private static int warning=5;
	private static int outOfFuel=6;
	private static int coin=7;
	private static int repair=8;
	private static int waterdrop=9;
	private static int kaching=10;
	private static int clang=11;
	private static int fuelCanister=12;
	private static int asteroidHit=13;
	private static int buttonClick=14;
	private static int beep=15;
	private static int ufo=16;
	private static int rockHit=17;
	private static int thunder=18;
	private static int slowdown=19;
	private static int bing=20;
	private static int engineFailure=21;
	private static int electrocute=22;
	private static int fist=23;
	
	/**
	 * Its current value is the music volume applied whenever a track is loaded.
	 */
	private Tween musicFader=new Tween(musicVolume);
	/**
	 * While it runs, its value is used as a playback rate. It is reset when the menu music starts.
	 */
	private Tween effectFader=new Tween();
	private MainActivity activity;
	/**
	 * Stream id of the one held effect, which only type 2 sets, or 0 when none is held.
	 */
	int currentEffectId;
	
	GameSoundManager(MainActivity activity) {
		super(activity);
		this.activity=activity;
		currentEffectId=0;
	}
	
	@Override
	public int playSound(int id,float leftVolume,float rightVolume) {
		// New streams join a running slow motion at the fader's current rate, somewhere between
		// 0.5 and 1. Calls made through super skip this step, as cases 30 and 34 do.
		int streamId=super.playSound(id,leftVolume,rightVolume);
		if(!effectFader.isFinished()) setSoundRate(streamId,effectFader.getValue());
		return streamId;
	}
	
	@Override
	public void update() {
		// Loads all effects, then mirrors the saved music and sound toggles onto the manager.
		loadSound(engineStartup, "audio/effects/engine_startup.ogg");
		loadSound(engineLong, "audio/effects/engine_long.ogg");
		loadSound(thump, "audio/effects/thump.ogg");
		loadSound(explosion, "audio/effects/explosion.ogg");
		loadSound(warning, "audio/effects/warning.ogg");
		loadSound(outOfFuel, "audio/effects/out_of_fuel.ogg");
		loadSound(coin, "audio/effects/coin.ogg");
		loadSound(repair, "audio/effects/repair.ogg");
		loadSound(waterdrop, "audio/effects/waterdrop.ogg");
		loadSound(kaching, "audio/effects/kaching.ogg");
		loadSound(clang, "audio/effects/clang.ogg");
		loadSound(fuelCanister, "audio/effects/fuel_canister.ogg");
		loadSound(asteroidHit, "audio/effects/asteroid_hit.ogg");
		loadSound(buttonClick, "audio/effects/button_click.ogg");
		loadSound(beep, "audio/effects/beep.ogg");
		loadSound(ufo, "audio/effects/ufo.ogg");
		loadSound(rockHit, "audio/effects/rock_hit.ogg");
		loadSound(thunder, "audio/effects/thunder.ogg");
		loadSound(slowdown, "audio/effects/slowdown.ogg");
		loadSound(bing, "audio/effects/bing.ogg");
		loadSound(engineFailure, "audio/effects/engine_failure.ogg");
		loadSound(electrocute, "audio/effects/electrocute.ogg");
		loadSound(fist, "audio/effects/fist.ogg");
		if(activity.saveData.isMusicEnabled()) {
			enableMusic();
		}
		else disableMusic();
		if(activity.saveData.isSoundEnabled()) {
			enableSound();
		}
		else disableSound();
	}
	
	@Override
	public void tick(long frameTime) {
		// Each frame advances the fade and applies its value to both channels. Hitting exactly 0
		// also disables music, which is how type 24's fade to 0 ends.
		if(!musicFader.isFinished()) {
			musicFader.update(frameTime);
			if(musicFader.getValue()==0) {
				disableMusic();
			}
			setVolume(musicFader.getValue(),musicFader.getValue());
		}
		if(!effectFader.isFinished()) {
			effectFader.update(frameTime);
			// Only the held stream is retuned here; one-shot effects keep the rate they started
			// with.
			setSoundRate(currentEffectId,effectFader.getValue());
		}
	}
	
	@Override
	public void onEvent(EventData eventData) {
		switch(eventData.type) {
			case 1:
				// Stopping the held stream before a new sound keeps at most one held effect alive.
				if(currentEffectId!=0) {
					stopSound(currentEffectId);
					currentEffectId=0;
				}
				playSound(explosion,effectVolume,effectVolume);
				break;
			case 21:
				if(currentEffectId!=0) {
					stopSound(currentEffectId);
					currentEffectId=0;
				}
				playSound(ufo,effectVolume,effectVolume);
				break;
			case 2:
				if(currentEffectId!=0) {
					stopSound(currentEffectId);
					currentEffectId=0;
				}
				// A payload of 0 plays at effectVolume and any other Integer at twice that, so 0.7
				// becomes 1.4. The cast throws if the payload is not an Integer.
				float mult=1;
				if((Integer)eventData.payload==0) mult=1;
				else mult=2;
				currentEffectId=playSound(engineLong,effectVolume*mult,effectVolume*mult);
				break;
			// Type 5 only stops the held effect.
			case 5:
				if(currentEffectId!=0) {
					stopSound(currentEffectId);
					currentEffectId=0;
				}
				break;
			case 3:
				playSound(outOfFuel,effectVolume,effectVolume);
				break;
			case 4:
				playSound(warning,effectVolume,effectVolume);
				break;
			case 7:
				playSound(thump,effectVolume,effectVolume);
				break;
			case 6:
				playSound(coin,effectVolume,effectVolume);
				break;
			case 10:
				playSound(repair,effectVolume,effectVolume);
				break;
			case 11:
				playSound(kaching,effectVolume,effectVolume);
				break;
			case 12:
				playSound(clang,effectVolume,effectVolume);
				break;
			case 13:
				playSound(fuelCanister,effectVolume,effectVolume);
				break;
			case 16:
				playSound(asteroidHit,effectVolume,effectVolume);
				break;
			case 17:
				playSound(buttonClick,effectVolume,effectVolume);
				break;
			case 9:
				playSound(waterdrop,effectVolume,effectVolume);
				break;
			case 20:
				playSound(beep,effectVolume,effectVolume);
				break;
			case 22:
				playSound(rockHit,effectVolume,effectVolume);
				break;
			case 26:
				if(currentEffectId!=0) {
					stopSound(currentEffectId);
					currentEffectId=0;
				}
				playSound(thunder,effectVolume,effectVolume);
				break;
			case 2097153:
				// slowdown: the effect rate fades back up over the given duration
				SlowMotion slowDownInfo=(SlowMotion)eventData.payload;
				// The payload must be a SlowMotion. The rate starts at half speed and reaches
				// 1 after its duration.
				effectFader.set(0.5f,1f,slowDownInfo.duration);
				playSound(slowdown,effectVolume,effectVolume);
				break;
			case 27:
				enableSound();
				break;
			case 28:
				if(currentEffectId!=0) {
					stopSound(currentEffectId);
					currentEffectId=0;
				}
				disableSound();
				break;
			case 18:
				// Resetting effectFader here ends any slow-motion rate when the menu music starts.
				stopMusic();
				loadMusic("audio/music/mainmenu.ogg");
				setLooping(true);
				setVolume(musicFader.getValue(), musicFader.getValue());
				effectFader.reset();
				playMusic();
				break;
			case 19:
				// Engine startup plays at full volume, not effectVolume.
				playSound(engineStartup, 1, 1);
				stopMusic();
				loadMusic("audio/music/ontheground.ogg");
				setLooping(true);
				setVolume(musicFader.getValue(), musicFader.getValue());
				playMusic();
				break;
			case 15:
				stopMusic();
				loadMusic("audio/music/inspace.ogg");
				setLooping(true);
				setVolume(musicFader.getValue(), musicFader.getValue());
				playMusic();
				break;
			case 25:
				// Loads and prepares the menu track without starting it, unlike type 18. Type 29
				// later calls playMusic on whatever track is loaded.
				loadMusic("audio/music/mainmenu.ogg");
				setLooping(true);
				setVolume(musicFader.getValue(), musicFader.getValue());
				break;
			case 24:
				// Fades from the current volume to 0 over 2000; tick then disables music.
				musicFader.set(musicFader.getValue(),0,2000);
				break;
			case 23:
				// Fades from the current value back up to musicVolume over 500, re-enabling music
				// so the rise is heard.
				musicFader.set(musicFader.getValue(),musicVolume,500);
				enableMusic();
				break;
			case 29:
				playSound(explosion, effectVolume, effectVolume);
				playMusic();
				break;
			case 30:
				// Calling super bypasses the slow-motion rate that this class's playSound applies.
				super.playSound(rockHit,effectVolume,effectVolume);
				break;
			case 31:
				if(currentEffectId!=0) {
					stopSound(currentEffectId);
					currentEffectId=0;
				}
				playSound(engineFailure,effectVolume,effectVolume);
				break;
			case 32:
				playSound(electrocute,effectVolume,effectVolume);
				break;
			case 33:
				playSound(fist,effectVolume,effectVolume);
				break;
			case 34:
				super.playSound(bing,0.1f,0.1f);
				break;
		}
	}
}
