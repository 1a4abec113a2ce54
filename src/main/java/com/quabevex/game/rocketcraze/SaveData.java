/*
 * Keeps the player's progress (coins, gems, statistics, settings flags and ten upgrade levels) and
 * stores it as a fixed sequence of big-endian ints through a StreamCipher. The constructor first
 * sets defaults, then builds the cipher and the Tapjoy callbacks, picks external or internal
 * storage, and calls load. load opens the first of three file names that can be opened, reads a
 * version int and dispatches to a reader for that layout. From version 4 on, each reader calls the
 * previous version's reader and then appends one field. save always writes the newest layout.
 * Mutators that call save persist at once; the others change memory only until the next save.
 */
package com.quabevex.game.rocketcraze;

import android.os.Environment;

import com.framework.core.crypto.StreamCipher;
import com.engine.core.error.ErrorDialog;
import com.engine.core.error.ErrorLog;
import com.quabevex.xengine.EventData;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class SaveData
{	
	/**
	 * Encrypts what save writes and decrypts the first two files load tries; the userData.dat
	 * fallback is read without it.
	 */
	StreamCipher fileCipher;
	MainActivity activity;
	/**
	 * Set from the first four bytes of the loaded file; save ignores it and always writes 10.
	 */
	private int saveVersion;
	private int coins;
	private int gems;
	private int totalPlayTime;
	private int launchCount;
	private int bestScore;
	/**
	 * Flags are kept as ints so they fit the one-int-per-field file layout; the is... getters
	 * treat only 1 as true.
	 */
	private int soundEnabled;
	private int musicEnabled;
	private int crashCount;
	private int tutorialDone;
	private int bestTime;
	private int introSeen;
	private int hintSeen;
	private int adsRemoved;
	
	/**
	 * Levels start at 1. The upgrade methods stop at 6, and readers from version 3 on cut any
	 * loaded value above 6 down to 6.
	 */
	private int hullLevel;
	private int engineLevel;
	private int wingLevel;
	private int fuelTankLevel;
	private int coolerLevel;
	private int coinItemLevel;
	private int repairItemLevel;
	private int fuelItemLevel;
	private int coolantItemLevel;
	private int lightningProtectionLevel;
	
	private EventData spendEvent;
	/**
	 * Never written to the save file, so it is 0 on each start until one of the Tapjoy notifiers
	 * sets it.
	 */
	private int tapPoints;
	/**
	 * Decided once in the constructor and reused by every save and load, so a later change in
	 * storage state does not move the file.
	 */
	private boolean useExternalStorage;
	TapjoyNotifier pointsNotifier;
	TapjoySpendPointsNotifier spendNotifier;
	TapjoyAwardPointsNotifier awardNotifier;
	TapjoyEarnedPointsNotifier earnedNotifier;
	
	/**
	 * Each upgrade method raises its level by one, up to 6, and saves only when the level changed;
	 * at 6 the call does nothing.
	 */
	public void upgradeCoolantItem()
	{
		if (coolantItemLevel < 6)
		{
			coolantItemLevel++;
			save();
		}
	}
	
	public void upgradeLightningProtection()
	{
		if (lightningProtectionLevel < 6)
		{
			lightningProtectionLevel++;
			save();
		}
	}
	
	public long getTotalPlayTime()
	{
		return totalPlayTime;
	}
	
	/**
	 * Does not save; the count reaches disk with the next call that saves.
	 */
	public void incrementLaunchCount()
	{
		launchCount++;
	}
	
	public int getLaunchCount()
	{
		return launchCount;
	}
	
	public int getBestScore()
	{
		return bestScore;
	}
	
	public boolean isSoundEnabled()
	{
		return soundEnabled == 1 ? true : false;
	}
	
	public boolean isMusicEnabled()
	{
		return musicEnabled == 1 ? true : false;
	}
	
	/**
	 * The order matters: defaults come first so that fields a shorter or missing file does not
	 * cover keep them, and both the cipher and useExternalStorage must be set before load runs.
	 */
	public SaveData(MainActivity _activity)
	{
		activity = _activity;
		
		// Replaced by load when a file is read.
		saveVersion = 10;
		tapPoints = 0;
		
		// initialize data
		coins = 0;
		gems = 0;
		totalPlayTime = 0;
		launchCount = 0;
		bestScore = 0;
		soundEnabled = 1;
		musicEnabled = 1;
		crashCount = 0;
		tutorialDone = 0;
		bestTime = 0;
		introSeen = 0;
		hintSeen = 0;
		adsRemoved = 0;
		
		coolerLevel = 1;
		fuelTankLevel = 1;
		wingLevel = 1;
		engineLevel = 1;
		hullLevel = 1;
		lightningProtectionLevel = 1;
		coolantItemLevel = 1;
		fuelItemLevel = 1;
		repairItemLevel = 1;
		coinItemLevel = 1;
		
		try
		{
			fileCipher = new StreamCipher(new char[]{'C','H','A','N','G','E','M','E'});
		}
		catch (Exception e)
		{
			ErrorDialog.showError(activity, "Unexpected error occurred!");
		}
		
		// A single instance with code 11, posted by both spendCoins and spendTapPoints.
		spendEvent = new EventData(11);	
	
		// Receives the reply to fetchTapPoints; the reported balance replaces tapPoints outright,
		// and a failure is only logged.
		pointsNotifier = new TapjoyNotifier()
		{
			@Override
			public void getUpdatePoints(String _cur, int _points)
			{
				tapPoints = _points;
			}

			@Override
			public void getUpdatePointsFailed(String errorMsg)
			{
				ErrorLog.log("UserData", errorMsg);
			}
		};
		
		spendNotifier = new TapjoySpendPointsNotifier()
		{
			@Override
			public void getSpendPointsResponse(String _cur, int _points)
			{
				// The server's balance overwrites the local value that spendTapPoints already
				// lowered.
				tapPoints = _points;
				activity.eventBus.post(new EventData(8, null));
			}

			@Override
			public void getSpendPointsResponseFailed(String errorMsg)
			{
			}
		};
		
		awardNotifier = new TapjoyAwardPointsNotifier()
		{
			@Override
			public void getAwardPointsResponse(String _cur, int _points)
			{
				
			}

			@Override
			public void getAwardPointsResponseFailed(String errorMsg)
			{
				
			}
		};
		
		// Unlike the other notifiers, this one adds to the balance instead of replacing it, then
		// posts an event with code 8.
		earnedNotifier = new TapjoyEarnedPointsNotifier()
		{

			@Override
			public void earnedTapPoints(int _points)
			{
				tapPoints += _points;
				activity.eventBus.post(new EventData(8));
				// Called without a null check, so activity.analytics must be set before points can
				// arrive.
				activity.analytics.trackTjearn(_points);
			}
			
		};
		// Registered once here, so earned points reach tapPoints with no further call from the
		// game.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(earnedNotifier);
		
		// External storage is used only when its state is exactly MEDIA_MOUNTED.
		useExternalStorage = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) ? true : false;
		// load runs before the existence check. On external storage with no .rocketcraze yet, the
		// data loaded from a fallback file, or the defaults, is written out at once in the version
		// 10 layout.
		load();
		File file = new File(Environment.getExternalStorageDirectory(), ".rocketcraze");
		
		if (useExternalStorage && !file.exists())
		{
			save();
		}
	}
	
	/**
	 * Plain int sum, which wraps on overflow. Example: coins 100, gems 2, play time 500, launches
	 * 3, five levels at 1, sound 1 and no crashes give 611. Only version 2 files are checked
	 * against it.
	 */
	private int computeChecksum()
	{
		return coins + gems +                totalPlayTime + launchCount +
				hullLevel + engineLevel + wingLevel + fuelTankLevel + coolerLevel +   soundEnabled +
				crashCount ;
	}
	
	/**
	 * Reads ten 4-byte big-endian ints through the shared buffer in a fixed order; every longer
	 * layout starts with these same forty bytes after the version int.
	 */
	private void readBaseData(InputStream inputStream, byte[] buffer) throws IOException
	{
		//this pattern is repeated throughout all readXXX functions
		inputStream.read(buffer);
		coins = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		gems = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		totalPlayTime = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		launchCount = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		hullLevel = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		engineLevel = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		wingLevel = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		fuelTankLevel = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		coolerLevel = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		soundEnabled = ByteBuffer.wrap(buffer).getInt();
	}
	
	//save version 2
	private void readWithChecksum(InputStream inputStream, byte[] buffer) throws Exception
	{
		//read base data
		readBaseData(inputStream, buffer);
		//read crash count
		inputStream.read(buffer);
		crashCount = ByteBuffer.wrap(buffer).getInt();
		//read checksum
		inputStream.read(buffer);
		int checksum = ByteBuffer.wrap(buffer).getInt();
		
		//a mismatch aborts loading
		if (checksum != computeChecksum())
		{
			// The plain Exception reaches the general catch in load, which calls
			// activity.fatalError.
			throw(new Exception());
		}
	}
	//save version 3
	private void readClampedData(InputStream inputStream, byte[] buffer) throws IOException
	{
		//read base data
		readBaseData(inputStream, buffer);
		//read crash count
		inputStream.read(buffer);
		crashCount = ByteBuffer.wrap(buffer).getInt();
		//read the remaining upgrade levels
		inputStream.read(buffer);
		coinItemLevel = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		repairItemLevel = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		fuelItemLevel = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		coolantItemLevel = ByteBuffer.wrap(buffer).getInt();
		inputStream.read(buffer);
		lightningProtectionLevel = ByteBuffer.wrap(buffer).getInt();
		
		// Example: a stored hull level of 9 loads as 6, while 4 stays 4.
		hullLevel = hullLevel > 6 ? 6 : hullLevel;
		engineLevel = engineLevel > 6 ? 6 : engineLevel;
		wingLevel = wingLevel > 6 ? 6 : wingLevel;
		fuelTankLevel = fuelTankLevel > 6 ? 6 : fuelTankLevel;
		coolerLevel = coolerLevel > 6 ? 6 : coolerLevel;
		coinItemLevel = coinItemLevel > 6 ? 6 : coinItemLevel;
		repairItemLevel = repairItemLevel > 6 ? 6 : repairItemLevel;
		fuelItemLevel = fuelItemLevel > 6 ? 6 : fuelItemLevel;
		coolantItemLevel = coolantItemLevel > 6 ? 6 : coolantItemLevel;
		lightningProtectionLevel = lightningProtectionLevel > 6 ? 6 : lightningProtectionLevel;
	}
	//save version 4
	private void readWithMusicFlag(InputStream inputStream, byte[] buffer) throws IOException
	{
		//read previous data
		readClampedData(inputStream, buffer);
		//read music enabled
		inputStream.read(buffer);
		musicEnabled = ByteBuffer.wrap(buffer).getInt();
	}
	//save version 5
	private void readWithTutorialFlag(InputStream inputStream, byte[] buffer) throws IOException
	{
		//read previous data
		readWithMusicFlag(inputStream, buffer);
		//read tutorial complete
		inputStream.read(buffer);
		tutorialDone = ByteBuffer.wrap(buffer).getInt();
	}
	//save version 6
	private void readWithBestScore(InputStream inputStream, byte[] buffer) throws IOException
	{
		//read previous data
		readWithTutorialFlag(inputStream, buffer);
		//read best score
		inputStream.read(buffer);
		bestScore = ByteBuffer.wrap(buffer).getInt();
	}
	//save version 7
	private void readWithBestTime(InputStream inputStream, byte[] buffer) throws IOException
	{
		//read previous data
		readWithBestScore(inputStream, buffer);
		//read best time
		inputStream.read(buffer);
		bestTime = ByteBuffer.wrap(buffer).getInt();
	}
	//save version 8
	private void readWithIntroFlag(InputStream inputStream, byte[] buffer) throws IOException
	{
		//read previous data
		readWithBestTime(inputStream, buffer);
		//read intro seen
		inputStream.read(buffer);
		introSeen = ByteBuffer.wrap(buffer).getInt();
	}
	//save version 9
	private void readWithHintFlag(InputStream inputStream, byte[] buffer) throws IOException
	{
		//read previous data
		readWithIntroFlag(inputStream, buffer);
		//read hint seen
		inputStream.read(buffer);
		hintSeen = ByteBuffer.wrap(buffer).getInt();
	}
	//save version 10
	private void readWithAdsFlag(InputStream inputStream, byte[] buffer) throws IOException
	{
		//read previous data
		readWithHintFlag(inputStream, buffer);
		//read ads removed
		inputStream.read(buffer);
		adsRemoved = ByteBuffer.wrap(buffer).getInt();
	}
	
	/**
	 * Writes 24 ints (96 bytes): version 10, the ten base fields, crash count, the five extra
	 * levels, music, tutorial, best score, best time, intro, hint and ads removed. The order must
	 * match readWithAdsFlag. Mode 0 is MODE_PRIVATE.
	 */
	public void save()
	{
		OutputStream outputStream = null;
		try
		{
			// Uses the same location rule as load, so the file written here is the first one load
			// tries.
			if (useExternalStorage)
			{
				File file = new File(Environment.getExternalStorageDirectory(), ".rocketcraze");
				outputStream = fileCipher.encrypt(new FileOutputStream(file));
			}
			else
			{
				outputStream = fileCipher.encrypt(activity.openFileOutput(".rocketcraze", 0));
			}
			
			//always written in the version 10 layout
			outputStream.write(ByteBuffer.allocate(4).putInt(10).array());
			// Each field becomes four big-endian bytes from a fresh ByteBuffer, in the order
			// readWithAdsFlag expects.
			outputStream.write(ByteBuffer.allocate(4).putInt(coins).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(gems).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(totalPlayTime).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(launchCount).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(hullLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(engineLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(wingLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(fuelTankLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(coolerLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(soundEnabled).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(crashCount).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(coinItemLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(repairItemLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(fuelItemLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(coolantItemLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(lightningProtectionLevel).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(musicEnabled).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(tutorialDone).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(bestScore).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(bestTime).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(introSeen).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(hintSeen).array());
			outputStream.write(ByteBuffer.allocate(4).putInt(adsRemoved).array());
			outputStream.close();
		}
		catch (Exception e)
		{
			// Failures are only logged; the values in memory stay as they are, so any later save
			// writes them again.
			ErrorLog.logError("UserData", "Saving failed: " + e);
			// A failed write still releases the file.
			try
			{
				if (outputStream != null) outputStream.close();
			}
			catch (IOException closeError)
			{
			}
		}
	}
	
	/**
	 * Tries three sources in order and reads from the first one that opens. If none opens, every
	 * field keeps its constructor default and no error is raised.
	 */
	public void load()
	{
		InputStream inputStream = null;
		
		//attempt to load data from the current save file
	    try
	    {
	    	if (useExternalStorage)
	    	{
	    		File file = new File(Environment.getExternalStorageDirectory(), ".rocketcraze");
	    		inputStream = fileCipher.decrypt(new FileInputStream(file));
	    	}
	    	else
	    	{
	    		// The same name is used in app-private storage when external storage was not
	    		// mounted at construction.
	    		inputStream = fileCipher.decrypt(activity.openFileInput(".rocketcraze"));
	    	}
		} 
	    catch (FileNotFoundException e)
	    {
		}
	    
	    // if not available, fall back to the encrypted user.dat file
	    if (inputStream == null)
	    {
	    	try
			{
		    	// Any failure here, a missing file included, is swallowed and leaves inputStream
		    	// null for the next step.
		    	inputStream = fileCipher.decrypt(activity.openFileInput("user.dat"));
			}
			catch (Exception e)
			{
			}
	    }
	    
	    try
		{
	    	// last resort: the unencrypted userData.dat file
	    	if (inputStream == null)
			{
				// Read without the cipher. If this file is missing, FileNotFoundException is
				// caught below and ignored, so the defaults stay.
				inputStream = activity.openFileInput("userData.dat");
			}
	    	
	    	//read save version 
			byte[] buffer = new byte[4];
			inputStream.read(buffer);
			// A value outside 1 to 10 matches no case, so only the version is read and every other
			// field keeps its default.
			saveVersion = ByteBuffer.wrap(buffer).getInt();
			
			//apply appropriate restore function according to save version
			switch (saveVersion)
			{
				case 1:
					// Version 1 holds only the base fields, so crash count, item levels and all
					// later flags keep their defaults.
					readBaseData(inputStream, buffer);
					break;
				case 2:
					readWithChecksum(inputStream, buffer);
					break;
				case 3:
					readClampedData(inputStream, buffer);
					break;
				case 4:
					readWithMusicFlag(inputStream, buffer);
					break;
				case 5:
					readWithTutorialFlag(inputStream, buffer);
					break;
				case 6:
					readWithBestScore(inputStream, buffer);
					break;
				case 7:
					readWithBestTime(inputStream, buffer);
					break;
				case 8:
					readWithIntroFlag(inputStream, buffer);
					break;
				case 9:
					readWithHintFlag(inputStream, buffer);
					break;
				case 10:
					readWithAdsFlag(inputStream, buffer);
					break;
			}
			
			inputStream.close();
		}
	    catch(FileNotFoundException f)
		{
		}
	    catch (Exception e)
		{
	    	// Any other failure ends here, including the checksum mismatch from a version 2 file.
	    	activity.fatalError("Unexpected error occurred while loading the game");
		}
	}
	
	public void markTutorialDone()
	{
		tutorialDone = 1;
		save();
	}
	
	public boolean isTutorialDone()
	{
		return tutorialDone == 1;
	}
	
	public boolean hasCrashes()
	{
		return crashCount != 0;
	}
	
	public int getBestTime()
	{
		return bestTime;
	}
	
	/**
	 * Unlike markTutorialDone, this does not save; the flag reaches disk only when a later call
	 * saves.
	 */
	public void markIntroSeen()
	{
		introSeen = 1;
	}
	
	public boolean isIntroSeen()
	{
		return introSeen == 1;
	}
	
	/**
	 * Does not save either; it persists with the next save.
	 */
	public void markHintSeen()
	{
		hintSeen = 1;
	}
	
	public boolean isHintSeen()
	{
		return hintSeen == 1;
	}
	
	public void removeAds()
	{
		adsRemoved = 1;
		save();
	}
	
	public boolean isAdsRemoved()
	{
		return adsRemoved == 1;
	}
	
	/**
	 * Total play time, sound, music, tutorial, hint and ads-removed flags are kept, as is tapPoints.
	 */
	public void resetProgress()
	{
		coins = 0;
		gems = 0;
		launchCount = 0;
		bestScore = 0;
		crashCount = 0;
		bestTime = 0;
		introSeen = 0;
		
		coolerLevel = 1;
		fuelTankLevel = 1;
		wingLevel = 1;
		engineLevel = 1;
		hullLevel = 1;
		lightningProtectionLevel = 1;
		coolantItemLevel = 1;
		fuelItemLevel = 1;
		repairItemLevel = 1;
		coinItemLevel = 1;
		
		save();
	}
	
	/**
	 * Adds without saving; the new total reaches disk with the next save call.
	 */
	public void addCoins(int amount)
	{
		coins += amount;
	}
	
	/**
	 * The long is added into an int field. Compound assignment narrows the result without a check,
	 * so a total past Integer.MAX_VALUE wraps.
	 */
	public void addPlayTime(long time)
	{
		totalPlayTime += time;
	}
	
	public void setSoundEnabled(boolean enabled)
	{
		soundEnabled = enabled ? 1 : 0;
		save();
	}
	
	/**
	 * tapPoints changes only when pointsNotifier is called back.
	 */
	public void fetchTapPoints()
	{
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(pointsNotifier);
	}
	
	/**
	 * Does not check the balance or save; UpgradePanel.onTouchDown checks affordability before
	 * calling it.
	 */
	public void spendCoins(int amount)
	{
		coins -= amount;
		activity.eventBus.post(spendEvent);
	}
	
	/**
	 * Lower is better and 0 means no time yet. With bestTime 0, any time is taken; 4500 then
	 * replaces 5200, but 6000 does not. Does not save.
	 */
	public void recordBestTime(long time)
	{
		if (bestTime == 0 || time < bestTime)
		{
			bestTime = (int)time;
		}
	}
	
	public void setMusicEnabled(boolean enabled)
	{
		musicEnabled = enabled ? 1 : 0;
		save();
	}
	
	public int getCoins()
	{
		return coins;
	}
	
	/**
	 * The local balance drops before the request is sent, so readers see the new value at once;
	 * the reply goes to spendNotifier.
	 */
	public void spendTapPoints(int amount)
	{
		tapPoints -= amount;
		activity.eventBus.post(spendEvent);
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, spendNotifier);
	}
	
	public int getTapPoints()
	{
		return tapPoints;
	}
	
	/**
	 * Indices 0 to 4 map to hull, wing, engine, fuel tank and cooler, which is not the save order.
	 * Any other index returns 0. Values are read through activity.saveData.
	 */
	public int getPartLevel(int stat)
	{
		int returnStat = 0;
		switch (stat)
		{
			case 0:
				returnStat = activity.saveData.getHullLevel();
				break;
			case 1:
				returnStat = activity.saveData.getWingLevel();
				break;
			case 2:
				returnStat = activity.saveData.getEngineLevel();
				break;
			case 3:
				returnStat = activity.saveData.getFuelTankLevel();
				break;
			case 4:
				returnStat = activity.saveData.getCoolerLevel();
				break;
		}
			
		return returnStat;
	}
	
	public int getGems()
	{
		return gems;
	}
	
	/**
	 * Indices 0 to 4 map to the coin, repair, fuel and coolant item levels and the lightning
	 * protection level. Any other index returns 0.
	 */
	public int getItemLevel(int stat)
	{
		int returnStat = 0;
		switch (stat)
		{
			case 0:
				returnStat = activity.saveData.getCoinItemLevel();
				break;
			case 1:
				returnStat = activity.saveData.getRepairItemLevel();
				break;
			case 2:
				returnStat = activity.saveData.getFuelItemLevel();
				break;
			case 3:
				returnStat = activity.saveData.getCoolantItemLevel();
				break;
			case 4:
				returnStat = activity.saveData.getLightningProtectionLevel();
				break;
		}
			
		return returnStat;
	}
	
	public void addGem()
	{
		gems++;
	}
	
	/**
	 * Higher is better: with bestScore 120, a score of 150 replaces it and 90 does not. Does not
	 * save.
	 */
	public void recordBestScore(int score)
	{
		if (bestScore < score)
		{
			bestScore = score;
		}
	}
	
	/**
	 * Makes hasCrashes true; the count is also part of the version 2 checksum.
	 */
	public void addCrash()
	{
		crashCount++;
	}
	
	/**
	 * True only when all five getPartLevel values equal 6. The loop stops at the first value that
	 * is not 6.
	 */
	public boolean areAllPartsMaxed()
	{
		boolean areAllMaxed = false;
		for (int i = 0; i < 5; i++)
		{
			if (getPartLevel(i) != 6)
			{
				break;
			}
			else if (i == 4)
			{
				areAllMaxed = true;
			}
		}
		
		return areAllMaxed;
	}
	
	public int getHullLevel()
	{
		return hullLevel;
	}
	
	public int getEngineLevel()
	{
		return engineLevel;
	}
	
	public int getWingLevel()
	{
		return wingLevel;
	}
	
	public int getFuelTankLevel()
	{
		return fuelTankLevel;
	}
	
	public int getCoolerLevel()
	{
		return coolerLevel;
	}

	public int getCoinItemLevel()
	{
		return coinItemLevel;
	}
	
	public int getRepairItemLevel()
	{
		return repairItemLevel;
	}
	
	public int getFuelItemLevel()
	{
		return fuelItemLevel;
	}
	
	public int getCoolantItemLevel()
	{
		return coolantItemLevel;
	}
	
	public int getLightningProtectionLevel()
	{
		return lightningProtectionLevel;
	}
	
	/**
	 * Hull, engine, wing, fuel tank and cooler are the five levels areAllPartsMaxed checks through
	 * getPartLevel.
	 */
	public void upgradeHull()
	{
		if (hullLevel < 6)
		{
			hullLevel++;
			save();
		}
	}
	
	public void upgradeEngine()
	{
		if (engineLevel < 6)
		{
			engineLevel++;
			save();
		}
	}
	
	public void upgradeWing()
	{
		if (wingLevel < 6)
		{
			wingLevel++;
			save();
		}
	}
	
	public void upgradeFuelTank()
	{
		if (fuelTankLevel < 6)
		{
			fuelTankLevel++;
			save();
		}
	}
	
	public void upgradeCooler()
	{
		if (coolerLevel < 6)
		{
			coolerLevel++;
			save();
		}
	}
	
	public void upgradeCoinItem()
	{
		if (coinItemLevel < 6)
		{
			coinItemLevel++;
			save();
		}
	}
	
	public void upgradeRepairItem()
	{
		if (repairItemLevel < 6)
		{
			repairItemLevel++;
			save();
		}
	}
	
	/**
	 * Same rule as the other upgrades: at most one step per call, and a save only on change.
	 */
	public void upgradeFuelItem()
	{
		if (fuelItemLevel < 6)
		{
			fuelItemLevel++;
			save();
		}
	}
}
