/*
 * Checks how SaveData persists progress: a save read back after a second start, the size and
 * scrambled start of the file it writes, and the reading of older plain files. Each test seeds or
 * writes a file on a fresh attached activity and then calls start() to load it the way every app
 * start does.
 */
package com.quabevex.game.rocketcraze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.quabevex.xengine.EventBus;

import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		// Attached, not created: SaveData needs only files, the event bus and the offers connect.
		activity = Robolectric.buildActivity(MainActivity.class).get();
		activity.eventBus = new EventBus();
	}

	/** As at every start: MainActivity.setupLayout connects offers and loads the save. */
	private SaveData start() {
		activity.setupLayout(null);
		return activity.saveData;
	}

	@Test
	public void progressAndAdsFlagSurviveARestartInAnEncryptedFile() throws Exception {
		SaveData first = start();
		first.addCoins(1234);
		first.upgradeWing();
		first.setMusicEnabled(false);
		first.removeAds();
		// Must come before the second start(), which reads the progress back from the file.
		first.save();

		SaveData second = start();
		assertEquals(1234, second.getCoins());
		assertEquals(2, second.getWingLevel());
		assertFalse(second.isMusicEnabled());
		assertTrue(second.isSoundEnabled());
		assertTrue(second.isAdsRemoved());

		byte[] file = Files.readAllBytes(new File(activity.getFilesDir(), ".rocketcraze").toPath());
		// The encrypted save has a fixed size of 96 bytes.
		assertEquals(96, file.length);
		// These are the eight bytes the ints 10 and 1234 would take in plain big-endian form, so a
		// mismatch shows that the values are not stored in the clear.
		assertFalse(Arrays.equals(ByteBuffer.allocate(8).putInt(10).putInt(1234).array(), Arrays.copyOf(file, 8)));
	}

	@Test
	public void plainVersion4FileIsReadWithLevelsClampedAndLaterFieldsDefaulted() throws Exception {
		// version, coins, gems, play time, launches, 5 levels, sound, crashes, 5 more levels, music
		writeLegacy(4, 500, 1, 2, 7, 9, 2, 3, 4, 5, 0, 1, 6, 6, 6, 6, 8, 0);
		SaveData data = start();
		assertEquals(500, data.getCoins());
		assertEquals(7, data.getLaunchCount());
		// The hull is written as 9 but reads as 6, so levels above 6 are clamped.
		assertEquals(6, data.getHullLevel());
		assertEquals(6, data.getLightningProtectionLevel());
		assertFalse(data.isSoundEnabled());
		assertFalse(data.isMusicEnabled());
		// The tutorial and ads flags are not in this layout, so they take their defaults.
		assertFalse(data.isTutorialDone());
		assertFalse(data.isAdsRemoved());
	}

	@Test
	public void version2FileWithABadChecksumEndsTheApp() throws Exception {
		// These values form a version 2 file whose checksum does not match, and the load ends the
		// process.
		writeLegacy(2, 100, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 999);
		start();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private void writeLegacy(int... ints) throws Exception {
		// Mode 0 is Context.MODE_PRIVATE; userData.dat is the plain legacy file, separate from the
		// .rocketcraze file that save() writes.
		DataOutputStream out = new DataOutputStream(activity.openFileOutput("userData.dat", 0));
		for (int value : ints) out.writeInt(value);
		out.close();
	}
}
