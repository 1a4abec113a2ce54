package com.a.a.screens;

import com.a.a.effects.ExplosionEffect;
import com.engine.core.math.Vector3;
import com.a.a.spatial.Sprite;
import com.engine.core.util.GlHelper;
import com.engine.core.util.ObjectPool;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.PairConstraint;
import com.quabevex.xengine.VelocityConstraint;

/**
 * Factory of the collision handlers between the game's object groups.
 * 
 */
public final class CollisionListeners {

	private MainActivity activity;
	/**
	 * One preallocated event per kind, posted again on every matching contact without a new
	 * allocation.
	 */
	private EventData repairSound = new EventData(10);
	private EventData waterDropSound = new EventData(9);
	private EventData coinSound = new EventData(6);
	private EventData fuelCanisterSound = new EventData(13);
	private EventData clangSound = new EventData(12);
	private EventData thumpSound = new EventData(7);
	private EventData rockHitSound = new EventData(22);
	private EventData asteroidHitSound = new EventData(16);
	private EventData ufoSound = new EventData(21);
	private EventData electrocuteSound = new EventData(32);

	public com.quabevex.xengine.PairConstraint repairCollision() {
		return new PairConstraint(Resources.GROUP_SHIP, Resources.GROUP_REPAIR) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				// The pair may arrive in either order, so each side is chosen by typeId. The
				// ship-group sprite must be a Rocket, or the cast throws ClassCastException.
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite repair = (g1.resId == Resources.GROUP_REPAIR ? g1
						: g2);

				activity.eventBus.post(repairSound);
				++player.stats.repairsCollected;
				player.addHealth(activity.rocketStats.getRepairAmount());

				repair.queueRemoval();
			}

		};
	}

	/**
	 * Resolves the contact with the given group and passes its impulse to the
	 * player.
	 */
	public com.quabevex.xengine.PairConstraint typedCollision(final int objectId) {
		return new PairConstraint(Resources.GROUP_SHIP, objectId) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite other = (g1.resId == objectId ? g1 : g2);
				// The impulse is read only after v.resolve(); the player receives the impulse
				// accumulated by that call.
				VelocityConstraint v = activity.contactManager.getSolver();
				v.resolve(g1, g2);

				player.applyImpact(v.getAccumulatedImpulse());
				activity.eventBus.post(thumpSound);
			}

		};
	}

	/**
	 * Handler for a pair that needs no response: resolve does nothing.
	 */
	public com.quabevex.xengine.PairConstraint noopCollision(final int idA, final int idB) {
		return new PairConstraint(idA, idB) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {

			}

		};
	}

	public com.quabevex.xengine.PairConstraint waterDropCollision() {
		return new PairConstraint(Resources.GROUP_SHIP,
				Resources.GROUP_WATER_DROP) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite waterDrop = (g1.resId == Resources.GROUP_WATER_DROP ? g1
						: g2);
				waterDrop.queueRemoval();
				++player.stats.waterDropsCollected;
				activity.eventBus.post(waterDropSound);
				player.coolantTank.refill(activity.rocketStats.getCoolantRefill());
			}

		};
	}

	public com.quabevex.xengine.PairConstraint coinCollision() {
		return new PairConstraint(Resources.GROUP_SHIP, Resources.GROUP_COIN) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite coin = (g1.resId == Resources.GROUP_COIN ? g1
						: g2);

				// Labels are reused from labelPool; recycle() runs before the popup is filled with
				// new text and position.
				ScorePopup popup = labelPool.obtain();
				popup.recycle();
				coin.stage.add(popup);
				// For example, a score bonus of 50 shows as "+50".
				popup.setText("+"
						+ String.valueOf(activity.rocketStats.getCoinValue()));
				// Elements 12 and 13 of a column-major 4x4 matrix hold the x and y translation.
				// The popup is moved down by half of getHeight(): for example, y 100 with
				// getHeight() 20 gives 90.
				popup.setPosition(
						coin.modelMatrix[12],
						coin.modelMatrix[13]
								- (popup.getHeight() / 2.0f));
				coin.queueRemoval();

				activity.eventBus.post(coinSound);

				player.stats.coinsCollected += activity.rocketStats.getCoinValue();
			}

		};
	}

	public com.quabevex.xengine.PairConstraint fuelCanisterCollision() {
		return new PairConstraint(Resources.GROUP_SHIP,
				Resources.GROUP_FUEL_CANISTER) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite canister = (g1.resId == Resources.GROUP_FUEL_CANISTER ? g1
						: g2);
				canister.queueRemoval();
				++player.stats.fuelCanistersCollected;
				activity.eventBus.post(fuelCanisterSound);
				player.fuelTank.refill(activity.rocketStats.getFuelRefill());
			}

		};
	}

	/**
	 * Resolves the contact and passes its impulse to the player.
	 */
	public com.quabevex.xengine.PairConstraint aeroplaneCollision() {
		return new PairConstraint(Resources.GROUP_SHIP, Resources.GROUP_AEROPLANE) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite aeroplane = (g1.resId == Resources.GROUP_AEROPLANE ? g1
						: g2);
				VelocityConstraint v = activity.contactManager.getSolver();
				v.resolve(g1, g2);

				player.applyImpact(v.getAccumulatedImpulse());
				activity.eventBus.post(clangSound);
			}

		};
	}

	/**
	 * Resolves the contact and passes its impulse to the player.
	 */
	public com.quabevex.xengine.PairConstraint raptorCollision() {
		return new PairConstraint(Resources.GROUP_SHIP, Resources.GROUP_RAPTOR) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite raptor = (g1.resId == Resources.GROUP_RAPTOR ? g1
						: g2);
				VelocityConstraint v = activity.contactManager.getSolver();
				v.resolve(g1, g2);

				player.applyImpact(v.getAccumulatedImpulse());
				activity.eventBus.post(clangSound);
			}

		};
	}
	
	/**
	 * Resolves the contact and passes its impulse to the player.
	 */
	public com.quabevex.xengine.PairConstraint planeCollision() {
		return new PairConstraint(Resources.GROUP_SHIP, Resources.GROUP_PLANE) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite plane = (g1.resId == Resources.GROUP_PLANE ? g1
						: g2);
				VelocityConstraint v = activity.contactManager.getSolver();
				v.resolve(g1, g2);

				player.applyImpact(v.getAccumulatedImpulse());
				activity.eventBus.post(clangSound);
			}

		};
	}
	
	/**
	 * Resolves the contact with a meteor and passes its impulse to the player.
	 */
	public com.quabevex.xengine.PairConstraint meteor1Collision() {
		return new PairConstraint(Resources.GROUP_SHIP, Resources.GROUP_METEOR1) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite meteor = (g1.resId == Resources.GROUP_METEOR1 ? g1
						: g2);
				VelocityConstraint v = activity.contactManager.getSolver();
				v.resolve(g1, g2);

				player.applyImpact(v.getAccumulatedImpulse());
				activity.eventBus.post(rockHitSound);
			}

		};
	}

	/**
	 * Resolves the contact with a meteor and passes its impulse to the player.
	 */
	public com.quabevex.xengine.PairConstraint meteor2Collision() {
		return new PairConstraint(Resources.GROUP_SHIP, Resources.GROUP_METEOR2) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite meteor = (g1.resId == Resources.GROUP_METEOR2 ? g1
						: g2);
				VelocityConstraint v = activity.contactManager.getSolver();
				v.resolve(g1, g2);

				player.applyImpact(v.getAccumulatedImpulse());
				activity.eventBus.post(rockHitSound);
			}

		};
	}

	/**
	 * Resolves the contact, spawns an explosion on a hard hit and passes the
	 * impulse to the player.
	 */
	public com.quabevex.xengine.PairConstraint asteroidCollision() {
		return new PairConstraint(Resources.GROUP_SHIP,
				Resources.GROUP_ASTEROID) {

			Vector3 offset = new Vector3();

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite asteroid = (g1.resId == Resources.GROUP_ASTEROID ? g1
						: g2);
				VelocityConstraint v = activity.contactManager.getSolver();
				// Copied before resolve so the explosion gets the asteroid's motion as it was before
				// this contact. The vector is reused by every call of this handler.
				offset.set(asteroid.motion);
				v.resolve(g1, g2);

				// Only impulses above 2 spawn an explosion. The impact and the event are applied
				// for every contact.
				if (v.getAccumulatedImpulse() > 2f) {
					float intensity = Math.min(0.3f,
							v.getAccumulatedImpulse());
					explosions.spawnExplosion(asteroid, offset);
				}
				player.applyImpact(v.getAccumulatedImpulse());
				activity.eventBus.post(asteroidHitSound);
			}

		};
	}

	public com.quabevex.xengine.PairConstraint ufoCollision() {
		return new PairConstraint(Resources.GROUP_SHIP,
				Resources.GROUP_UFO) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite ufo = g1.resId == Resources.GROUP_UFO ? g1
						: g2;
				VelocityConstraint v = activity.contactManager.getSolver();
				v.resolve(g1, g2);
				// The pulse is 1.5 times the contact impulse, so an impulse of 4 gives 6.
				player.electrocute(v.getAccumulatedImpulse() * 1.5f);

				activity.eventBus.post(ufoSound);
				activity.eventBus.post(electrocuteSound);
			}

		};
	}

	public com.quabevex.xengine.PairConstraint asteroidMeteor1Collision() {

		// Contact between an asteroid and a meteor: no player takes part, so no impulse is passed on.
		return new PairConstraint(Resources.GROUP_ASTEROID,
				Resources.GROUP_METEOR1) {
			Vector3 offset = new Vector3();

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Sprite meteor = (g1.resId == Resources.GROUP_METEOR1 ? g1
						: g2);
				Sprite asteroid = (g1.resId == Resources.GROUP_ASTEROID ? g1
						: g2);
				VelocityConstraint v = activity.contactManager.getSolver();
				offset.set(asteroid.motion);
				v.resolve(g1, g2);

				if (v.getAccumulatedImpulse() > 2f) {
					float intensity = Math.min(1.2f,
							v.getAccumulatedImpulse());
					explosions.spawnExplosion(asteroid, offset);
				}

				activity.eventBus.post(asteroidHitSound);
			}

		};
	}

	/**
	 * Resolves the contact and spawns an explosion on the asteroid on a hard hit.
	 */
	public com.quabevex.xengine.PairConstraint asteroidMeteor2Collision() {
		return new PairConstraint(Resources.GROUP_ASTEROID,
				Resources.GROUP_METEOR2) {

			Vector3 offset = new Vector3();

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Sprite meteor = (g1.resId == Resources.GROUP_METEOR2 ? g1
						: g2);
				Sprite asteroid = (g1.resId == Resources.GROUP_ASTEROID ? g1
						: g2);

				VelocityConstraint v = activity.contactManager.getSolver();
				offset.set(asteroid.motion);
				v.resolve(g1, g2);

				if (v.getAccumulatedImpulse() > 2f) {
					float intensity = Math.min(1.2f,
							v.getAccumulatedImpulse());
					explosions.spawnExplosion(asteroid, offset);
				}

				activity.eventBus.post(asteroidHitSound);
			}
		};
	}

	/**
	 * Resolves the contact and spawns an explosion on the asteroid on a hard hit.
	 */
	public com.quabevex.xengine.PairConstraint asteroidUfoCollision() {
		return new PairConstraint(Resources.GROUP_ASTEROID,
				Resources.GROUP_UFO) {

			Vector3 offset = new Vector3();

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Sprite ufo = (g1.resId == Resources.GROUP_UFO ? g1
						: g2);
				Sprite asteroid = (g1.resId == Resources.GROUP_ASTEROID ? g1
						: g2);

				VelocityConstraint v = activity.contactManager.getSolver();
				offset.set(asteroid.motion);
				v.resolve(g1, g2);

				if (v.getAccumulatedImpulse() > 2f) {
					float intensity = Math.min(1.2f,
							v.getAccumulatedImpulse());
					explosions.spawnExplosion(asteroid, offset);
				}

				activity.eventBus.post(asteroidHitSound);
			}
		};
	}

	/**
	 * Both members share one group, so no side can be chosen by typeId. Each sprite gets its own
	 * explosion from its own pre-contact motion.
	 */
	public com.quabevex.xengine.PairConstraint asteroidAsteroidCollision() {
		return new PairConstraint(Resources.GROUP_ASTEROID,
				Resources.GROUP_ASTEROID) {

			Vector3 anchorA = new Vector3();
			Vector3 anchorB = new Vector3();

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				VelocityConstraint v = activity.contactManager.getSolver();

				// Both motions are copied before v.resolve() runs.
				anchorA.set(g1.motion);
				anchorB.set(g2.motion);
				v.resolve(g1, g2);

				if (v.getAccumulatedImpulse() > 2f) {
					explosions.spawnExplosion(g1, anchorA);
					explosions.spawnExplosion(g2, anchorB);
				}

				activity.eventBus.post(asteroidHitSound);
			}

		};
	}

	public com.quabevex.xengine.PairConstraint thunderCloudCollision() {
		return new PairConstraint(Resources.GROUP_SHIP,
				Resources.GROUP_COOLDOWN_ITEM) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				// The cooldown-item sprite must be a CooldownItem. CooldownItem.fire(player) takes
				// over all handling of the hit.
				CooldownItem thunderCloud = (CooldownItem) (g1.resId == Resources.GROUP_COOLDOWN_ITEM ? g1
						: g2);
				thunderCloud.fire(player);
			}

		};
	}

	/**
	 * Applies one of two random outcomes to the player; the second one only
	 * when the feature is enabled, otherwise the first.
	 */
	public com.quabevex.xengine.PairConstraint randomOutcomeCollision() {
		return new PairConstraint(Resources.GROUP_SHIP,
				Resources.GROUP_QUESTION_MARK) {

			@Override
			public void resolve(Sprite g1, Sprite g2) {
				Rocket player = (Rocket) (g1.resId == Resources.GROUP_SHIP ? g1
						: g2);
				Sprite questionMark = (g1.resId == Resources.GROUP_QUESTION_MARK ? g1
						: g2);

				// nextInt(2) returns 0 or 1 with equal chance. With the feature disabled every hit
				// gives the default outcome; with it enabled, half of the hits give the bonus
				// outcome.
				int outcome = GlHelper.random.nextInt(2);
				switch (outcome) {
				case 0:
					player.applyDefaultOutcome();
					break;
				case 1:
					if (true) { // the bonus outcome is left on
						player.applyBonusOutcome();
					} else {
						player.applyDefaultOutcome();
					}
					break;
				}

				questionMark.queueRemoval();
			}

		};
	}

	/**
	 * The handlers read activity, explosions and labelPool when they resolve, and all three are
	 * assigned here. Pool labels are built by the factory with this listener set.
	 */
	public CollisionListeners(MainActivity activity, ExplosionEffect explosions) {
		this.activity = activity;
		this.explosions = explosions;

		ObjectPool.PoolFactory<ScorePopup> labelFactory = new ObjectPool.PoolFactory<ScorePopup>() {

			@Override
			public ScorePopup create() {
				return new ScorePopup(activity, CollisionListeners.this);
			}

		};
		labelPool = new ObjectPool<ScorePopup>(labelFactory, 16, true);
	}

	ObjectPool<ScorePopup> labelPool;
	private ExplosionEffect explosions;
}
