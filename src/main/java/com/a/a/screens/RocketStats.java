/*
 * Maps the part and item upgrade levels stored in the save data to tuning numbers and part
 * textures. Each getter reads its level when called, subtracts one and indexes a six-entry table.
 * Levels therefore run from 1 to 6, and a changed level takes effect on the next call without
 * rebuilding this object. A level outside that range throws ArrayIndexOutOfBoundsException.
 * Several tables share one level: all engine, flame, spark and particle values follow the engine
 * level.
 */
package com.a.a.screens;

import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.SaveData;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.graphics.TextureManager;

/**
 * Provides the numeric properties of the rocket parts for the upgrade levels in the save data.
 */
public final class RocketStats {

	/**
	 * Cooler and fuel tank capacities rise with level; fuel tank level 3, for example, reads index
	 * 2 and returns 55.
	 */
	private final float[] coolerCapacities = { 25, 40, 55, 70, 100, 140 };
	private final float[] fuelTankCapacities = { 25, 40, 55, 70, 80, 100 };

	/**
	 * The low and high thrust and drag values all grow with engine level, while fuel use falls
	 * from 0.4 at level 1 to 0.17 at level 6.
	 */
	private final float[] engineThrustLow = { 0.0023f, 0.0028f, 0.0033f, 0.0038f, 0.0045f, 0.0055f };
	private final float[] engineThrustHigh = { 0.0035f, 0.0040f, 0.0045f, 0.0050f, 0.0055f, 0.0075f };
	private final float[] engineDragLow = { 0.1f, 0.15f, 0.2f, 0.25f, 0.35f, 0.45f };
	private final float[] engineDragHigh = { 0.15f, 0.25f, 0.35f, 0.45f, 0.55f, 0.7f };
	private final float[] engineFuelUses = { 0.4f, 0.3f, 0.22f, 0.19f, 0.18f, 0.17f };

	/**
	 * As the engine level rises, spawn intervals shrink while lifetimes and scales grow, and each
	 * boost table runs alongside its normal one.
	 */
	private final int[] flameSpawnIntervals = { 100, 90, 70, 50, 45, 35 };
	private final int[] flameLifetimes = { 140, 160, 180, 190, 200, 200 };
	private final int[] boostFlameSpawnIntervals = { 80, 60, 40, 30, 25, 20 };
	private final int[] boostFlameLifetimes = { 200, 210, 220, 225, 230, 235 };
	private final int[] sparkSpawnIntervals = { 120, 100, 80, 60, 55, 50 };
	private final int[] sparkLifetimes = { 400, 410, 420, 430, 430, 430 };
	private final int[] boostSparkSpawnIntervals = { 90, 70, 35, 33, 32, 30 };
	private final int[] boostSparkLifetimes = { 300, 333, 350, 380, 390, 400 };
	private final int[] particleScales = { 3, 4, 6, 7, 8, 12 };
	private final int[] boostParticleScales = { 4, 5, 7, 8, 11, 14 };

	/**
	 * Hull mass rises from 6 to 12 across the hull levels while the damage factor drops from 35 to
	 * 2.5.
	 */
	private final float[] hullMasses = { 6, 8, 9, 10, 11, 12 };
	private final float[] hullDamageFactors = { 35, 18, 9, 4f, 3.5f, 2.5f };
	/**
	 * Wing forces grow with the wing level; the top steering force of 0.09 is more than twice the
	 * level 5 value.
	 */
	private final float[] wingSteeringForces = { 0.004f, 0.008f, 0.012f, 0.021f, 0.035f, 0.09f };
	private final float[] wingFollowForces = { 0.0015f, 0.002f, 0.0035f, 0.004f, 0.0065f, 0.015f };

	/**
	 * Each item table is read by its own item level from the save data.
	 */
	private final int[] coinValues = { 1, 2, 4, 6, 8, 10 };
	private final int[] repairAmounts = { 4, 8, 12, 16, 20, 30 };

	private final float[] fuelRefills = { 0.5f, 1, 2, 3, 4, 6 };
	private final int[] coolantRefills = { 4, 8, 12, 14, 18, 24 };
	/**
	 * Indexed by the lightning protection level, the factor falls from 1 at level 1 to 0.2 at
	 * level 6.
	 */
	private final float[] outageFactors = { 1f, 0.8f, 0.6f, 0.4f, 0.3f, 0.2f };
	MainActivity activity;
	SaveData gameData;

	public RocketStats(MainActivity activity) {
		this.activity = activity;
		// Only the save data reference is kept, and every getter queries it on each call.
		gameData = this.activity.saveData;
	}

	float getOutageFactor() {
		return outageFactors[gameData.getLightningProtectionLevel() - 1];
	}

	public void loadTextures() {
		TextureManager textureManager = activity.getTextureManager();
		// Paths come from the levels at call time, so hull level 3 loads
		// graphics/rocket_parts/hull3.png; later upgrades change nothing until this runs again.
		textureManager.loadBitmap(Resources.HULL_TEXTURE, (new StringBuilder("graphics/rocket_parts/hull"))
				.append(gameData.getHullLevel()).append(".png").toString());
		textureManager.loadBitmap(Resources.ENGINE_TEXTURE, (new StringBuilder("graphics/rocket_parts/engine"))
				.append(gameData.getEngineLevel()).append(".png").toString());
		textureManager.loadBitmap(Resources.WING_TEXTURE, (new StringBuilder("graphics/rocket_parts/wing"))
				.append(gameData.getWingLevel()).append(".png").toString());
		textureManager.loadBitmap(Resources.TANK_TEXTURE, (new StringBuilder("graphics/rocket_parts/tank"))
				.append(gameData.getFuelTankLevel()).append(".png").toString());
		// The second tank texture reuses the tank image set but is chosen by the cooler level.
		textureManager.loadBitmap(Resources.SECOND_TANK_TEXTURE, (new StringBuilder("graphics/rocket_parts/tank"))
				.append(gameData.getCoolerLevel()).append(".png").toString());
	}

	float getFuelTankCapacity() {
		return fuelTankCapacities[gameData.getFuelTankLevel() - 1];
	}

	float getCoolerCapacity() {
		return coolerCapacities[gameData.getCoolerLevel() - 1];
	}

	float getEngineThrustLow() {
		return engineThrustLow[gameData.getEngineLevel() - 1];
	}

	float getEngineThrustHigh() {
		return engineThrustHigh[gameData.getEngineLevel() - 1];
	}

	float getEngineDragLow() {
		return engineDragLow[gameData.getEngineLevel() - 1];
	}

	float getEngineDragHigh() {
		return engineDragHigh[gameData.getEngineLevel() - 1];
	}

	float getEngineFuelUse() {
		return engineFuelUses[gameData.getEngineLevel() - 1];
	}

	int getFlameSpawnInterval() {
		return flameSpawnIntervals[gameData.getEngineLevel() - 1];
	}

	int getFlameLifetime() {
		return flameLifetimes[gameData.getEngineLevel() - 1];
	}

	int getBoostFlameSpawnInterval() {
		return boostFlameSpawnIntervals[gameData.getEngineLevel() - 1];
	}

	int getBoostFlameLifetime() {
		return boostFlameLifetimes[gameData.getEngineLevel() - 1];
	}

	int getSparkSpawnInterval() {
		return sparkSpawnIntervals[gameData.getEngineLevel() - 1];
	}

	int getSparkLifetime() {
		return sparkLifetimes[gameData.getEngineLevel() - 1];
	}

	int getBoostSparkSpawnInterval() {
		return boostSparkSpawnIntervals[gameData.getEngineLevel() - 1];
	}

	int getBoostSparkLifetime() {
		return boostSparkLifetimes[gameData.getEngineLevel() - 1];
	}

	int getParticleScale() {
		return particleScales[gameData.getEngineLevel() - 1];
	}

	int getBoostParticleScale() {
		return boostParticleScales[gameData.getEngineLevel() - 1];
	}

	float getHullMass() {
		return hullMasses[gameData.getHullLevel() - 1];
	}

	float getHullDamageFactor() {
		return hullDamageFactors[gameData.getHullLevel() - 1];
	}

	float getWingSteeringForce() {
		return wingSteeringForces[gameData.getWingLevel() - 1];
	}

	float getWingFollowForce() {
		return wingFollowForces[gameData.getWingLevel() - 1];
	}

	int getCoinValue() {
		return coinValues[gameData.getCoinItemLevel() - 1];
	}

	int getRepairAmount() {
		return repairAmounts[gameData.getRepairItemLevel() - 1];
	}

	float getFuelRefill() {
		return fuelRefills[gameData.getFuelItemLevel() - 1];
	}

	int getCoolantRefill() {
		return coolantRefills[gameData.getCoolantItemLevel() - 1];
	}

}
