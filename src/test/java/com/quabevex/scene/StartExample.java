package com.quabevex.scene;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.app.common.analytics.AnalyticsClient;
import com.app.common.analytics.AnalyticsServer;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.SaveData;
import com.quabevex.xengine.GlDriver;
import com.quabevex.xengine.Scene;
import com.quabevex.xengine.ShadowVisibility;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start example (not part of the test run): plays Android's part for the game as a player
 * starts it. MainActivity goes through its real lifecycle; this thread then plays the GL thread,
 * calling the renderer about 60 times a second, and feeds the player's input from the script in
 * the system property start.script (or the file it names) once the main menu has shown for 3 s. Commands,
 * separated by ';' or new lines, in 480x800 pixels:
 *   tap X Y | hold X Y MS | tilt DEGREES | back | wait MS
 * It prints each scene the game switches to, the game's log, and the saved progress at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class StartExample {
	private MainActivity activity;
	private GlDriver gl;
	private Scene shown;

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		// a track of an hour: Robolectric's looping player floods the main looper with each loop
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		AnalyticsServer server = AnalyticsServer.start();
		AnalyticsClient.serverUrl = server.getUrl();
		activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		gl = new GlDriver(activity);
		while (activity.getScene() != activity.mainMenuScene)
			frame();
		// the menu's buttons slide in before they take taps
		play(3000);
		String script = System.getProperty("start.script", "");
		if (new File(script).isFile())
			script = new String(Files.readAllBytes(new File(script).toPath()), "UTF-8");
		for (String line : script.split("[;\n]")) {
			String[] word = line.trim().split("\\s+");
			if (word[0].isEmpty())
				continue;
			System.out.println("> " + line.trim());
			switch (word[0]) {
			case "tap": gl.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
			case "hold":
				gl.press(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
				play(Long.parseLong(word[3]));
				gl.release(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
				break;
			case "tilt": tilt(Double.parseDouble(word[1])); break;
			case "back": gl.back(); break;
			case "wait": play(Long.parseLong(word[1])); break;
			default: throw new IllegalArgumentException("unknown command: " + line);
			}
			frame();
		}
		SaveData save = new SaveData(activity);
		System.out.println("saved: coins " + save.getCoins() + ", part levels " + save.getHullLevel() + " " + save.getWingLevel() + " "
				+ save.getEngineLevel() + " " + save.getFuelTankLevel() + " " + save.getCoolerLevel() + ", item levels " + save.getCoinItemLevel() + " "
				+ save.getRepairItemLevel() + " " + save.getFuelItemLevel() + " " + save.getCoolantItemLevel() + " " + save.getLightningProtectionLevel()
				+ ", best time " + save.getBestTime() + " ms");
		server.stop();
	}

	private void play(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += GlDriver.FRAME_MS)
			frame();
	}

	/** One frame of about 16 ms, as the GL thread would draw it. */
	private void frame() throws InterruptedException {
		gl.frames(1);
		Thread.sleep(GlDriver.FRAME_MS - 1);
		if (activity.getScene() != shown) {
			shown = activity.getScene();
			System.out.println("scene: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
		}
	}

	/** The device held so that the game reads the given pitch, as accelerometer and compass events. */
	private void tilt(double degrees) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		float g = SensorManager.GRAVITY_EARTH;
		double a = Math.toRadians(degrees);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
				new float[] { (float) (-g * Math.sin(a)), 0, (float) (g * Math.cos(a)) }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD),
				new float[] { 0, 22, -40 }).build());
	}
}
