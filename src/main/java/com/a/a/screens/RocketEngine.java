/*
 * Runs a rocket's engine body each frame. It switches between normal and boost lift and drag,
 * tweens the flame and spark emitter settings towards the current mode's targets, posts engine
 * sound and fuel events, and burns fuel from the FuelTank it shares. boost() and resetBoost() only
 * set the mode flag, phaseTime and tween targets; update() advances the tweens, copies their
 * values into the emitters, sets friction and consumes fuel. The heat counter elapsed changes only
 * through advanceProgress, which is called separately, and is read through getHeat and isMaxed.
 */
package com.a.a.screens;

import com.a.a.effects.EffectUpdater;
import com.a.a.effects.FireRenderer;
import com.a.a.effects.SmokeRenderer;
import com.engine.core.util.GlHelper;
import com.engine.core.math.Tween;
import com.engine.core.math.Tweenable;
import com.engine.core.math.Vector3;
import com.zendetor.effect.ParticleEmitter;
import com.a.a.spatial.Stage;
import com.quabevex.game.rocketcraze.MainActivity;
import com.quabevex.xengine.CompositeBody;
import com.quabevex.xengine.EventData;

/**
 * The rocket's engine with a flame and a spark emitter whose parameters are
 * tweened between normal and boost mode.
 * 
 */
public final class RocketEngine extends CompositeBody {

	Rocket owner;
	public RocketEngine(Rocket owner, Stage stage, int x, int y, int resId,
			FuelTank fuelTank, FireRenderer fireRenderer, SmokeRenderer smokeRenderer) {
		super(owner.activity, stage, x, y, resId);
		mainActivity = owner.activity;
		this.owner = owner;
		this.fuelTank = fuelTank;
		this.fuelTank.setEngine(this);

		motion.y = 0.01f;
		epsilon = 0f;

		normalLift = mainActivity.rocketStats.getEngineThrustLow();
		normalDrag = mainActivity.rocketStats.getEngineDragLow();
		boostLift = mainActivity.rocketStats.getEngineThrustHigh();
		boostDrag = mainActivity.rocketStats.getEngineDragHigh();

		boosting = false;
		elapsed = 0;
		duration = 2500;

		flameEmitter = new ParticleEmitter(activity, stage, 0, 0, 128,
				fireRenderer);
		flameEmitter.setOffset(0.0f, -10.0f);
		addChild(flameEmitter);

		sparkEmitter = new ParticleEmitter(activity, stage, 0, 0, 128,
				smokeRenderer, sparkUpdater = new EffectUpdater());
		addChild(sparkEmitter);

		RocketStats stats = mainActivity.rocketStats;
		flameSpawnIntervalTween = new Tween(stats.getFlameSpawnInterval());
		flameLifetimeTween = new Tween(stats.getFlameLifetime());
		flameScaleTween = new Tween(stats.getParticleScale());

		sparkSpawnIntervalTween = new Tween(stats.getSparkSpawnInterval());
		sparkLifetimeTween = new Tween(stats.getSparkLifetime());
		sparkScaleTween = new Tween(stats.getParticleScale());
		// Must stay last: resetBoost() reads fuelTank and all six tweens, which are assigned above.
		resetBoost();
	}

	public boolean isBoosting() {
		return boosting;
	}

	public void start() {
		sparkEmitter.start();
		flameEmitter.start();
	}

	public void stop() {
		// Zeroing phaseTime only holds when the tank is almost empty; otherwise resetBoost sets it
		// straight back to 3125.
		phaseTime = 0;
		sparkEmitter.stop();
		flameEmitter.stop();
		resetBoost();
	}

	/**
	 * Switches to boost mode and retargets the particle tweens, unless the
	 * tank is almost empty or an emitter is inactive.
	 */
	public void boost() {

		// Both guards keep boost from starting while update's low-fuel branch is forcing normal
		// mode, or while update would return before touching the tweens.
		if (fuelTank.isAlmostEmpty() || !areEmittersActive()) {
			return;
		}

		boosting = true;
		// cause an immediate strobe
		phaseTime = 3125;

		// Each tween restarts from its current value, so a boost in the middle of a transition
		// does not jump. Flame settings reach the boost values in 100 ms and spark settings in 500
		// ms.
		int flameSpawnInterval = mainActivity.rocketStats.getBoostFlameSpawnInterval();
		int flameLifetime = mainActivity.rocketStats.getBoostFlameLifetime();
		float particleScale = mainActivity.rocketStats.getBoostParticleScale();

		// set tween targets
		flameSpawnIntervalTween
				.set(flameSpawnIntervalTween.getValue(), flameSpawnInterval, 100);
		flameLifetimeTween.set(flameLifetimeTween.getValue(), flameLifetime,
				100);
		flameScaleTween.set(flameScaleTween.getValue(),
				0.8f * particleScale, 100);

		int sparkSpawnInterval = mainActivity.rocketStats.getBoostSparkSpawnInterval();
		int sparkLifetime = mainActivity.rocketStats.getBoostSparkLifetime();

		sparkSpawnIntervalTween
				.set(sparkSpawnIntervalTween.getValue(), sparkSpawnInterval, 500);
		sparkLifetimeTween.set(sparkLifetimeTween.getValue(), sparkLifetime,
				500);
		sparkScaleTween.set(sparkScaleTween.getValue(), particleScale, 500);
	}

	void advanceProgress(long deltaMilisec) {
		// Boosting fills elapsed at twice the frame time; otherwise it drains at a fifth of it.
		// With duration 2500, a full boost takes 1250 ms and cooling back to 0 takes about 12500
		// ms.
		elapsed += boosting ? deltaMilisec * 2.0f
				: -deltaMilisec / 5.0f;
		elapsed = Math.max(Math.min(elapsed, duration), 0);
	}

	public void resetBoost() {
		// Skipped while almost empty because update clears boosting and sets the low-fuel tween
		// targets every frame. phaseTime is also left alone then.
		if (fuelTank.isAlmostEmpty()) {
			return;
		}
		boosting = false;
		// Any value at or above 3124 makes the next active update post the engine sound event at
		// once, here with payload 0.
		phaseTime = 3125;

		RocketStats stats = mainActivity.rocketStats;
		// Flame settings go back over 1000 ms and spark settings over 2000 ms.
		int flameSpawnInterval = stats.getFlameSpawnInterval();
		int flameLifetime = stats.getFlameLifetime();
		float particleScale = stats.getParticleScale();

		// set tween targets
		flameSpawnIntervalTween.set(flameSpawnIntervalTween.getValue(), flameSpawnInterval,
				1000);
		flameLifetimeTween.set(flameLifetimeTween.getValue(),
				flameLifetime, 1000);
		flameScaleTween.set(flameScaleTween.getValue(), 0.8f
				* particleScale, 1000);

		int sparkSpawnInterval = stats.getSparkSpawnInterval();
		int sparkLifetime = stats.getSparkLifetime();

		sparkSpawnIntervalTween.set(sparkSpawnIntervalTween.getValue(), sparkSpawnInterval,
				2000);
		sparkLifetimeTween.set(sparkLifetimeTween.getValue(), sparkLifetime,
				2000);
		sparkScaleTween.set(sparkScaleTween.getValue(), particleScale,
				2000);
	}

	@Override
	public void update(long milisecs) {
		
		// A crashed rocket still gets the base body update, but no emitter, friction or fuel work.
		if (owner.crashed) {
			super.update(milisecs);
			return;
		}
		
		// With either emitter stopped, this returns before super.update as well. updateBase runs
		// only the base update.
		if (!areEmittersActive())
			return;

		phaseTime += milisecs;

		// pulsating effect based on state
		if (phaseTime >= 3124) {
			engineSoundEvent.payload = boosting ? 1 : 0;
			mainActivity.eventBus.post(engineSoundEvent);

			// reset for strobing
			if (milisecs != 0) {
				// The remainder is smaller than one frame. For example, phaseTime 3141 with a 16
				// ms frame becomes 5, so the next event comes about 3119 ms later. With a zero
				// frame time the value is kept and the event is posted again next frame.
				phaseTime %= milisecs;
			}
		}
		
		// The acceleration is built in the shared GlHelper.tmp scratch vector from the negated
		// motion, and the flame's is scaled by 0.4.
		Vector3 temp = GlHelper.tmp;
		Vector3.negate(temp, motion);
		flameEmitter.setAcceleration(temp.scale(0.4f));
		sparkEmitter.setAcceleration(temp);

		// update particle params
		flameSpawnIntervalTween.update(milisecs);
		flameLifetimeTween.update(milisecs);
		flameScaleTween.update(milisecs);

		// Interval and lifetime are truncated to int when handed to the emitters.
		flameEmitter.setSpawnInterval((int) flameSpawnIntervalTween.getValue());
		flameEmitter.setLifetime((int) flameLifetimeTween.getValue());
		flameEmitter.setParticleScale(flameScaleTween.getValue());

		sparkSpawnIntervalTween.update(milisecs);
		sparkLifetimeTween.update(milisecs);
		sparkScaleTween.update(milisecs);

		sparkEmitter.setSpawnInterval((int) sparkSpawnIntervalTween.getValue());
		sparkEmitter.setLifetime((int) sparkLifetimeTween.getValue());
		sparkEmitter.setParticleScale(sparkScaleTween.getValue());

		// Friction becomes speed plus lift while slower than the drag value, and the drag value
		// while faster. At exactly equal speed it is left unchanged.
		if (getSpeed() < getDrag()) {
			setFriction((getSpeed() + getLift()));
		}
		if (getSpeed() > getDrag()) {
			setFriction(getDrag());
		}

		// deplete fuel
		if(!owner.isInvulnerable())
		fuelTank.consume(getLift()
				* mainActivity.rocketStats.getEngineFuelUse() * milisecs);

		// stop() is reached only when isAlmostEmpty() is false and isEmpty() is true. While
		// almost empty, boosting is cleared and the tweens are driven towards fixed low targets
		// every frame.
		if (fuelTank.isAlmostEmpty()) {
			
			pulseTime += milisecs;
			// pulseTime starts at 650, so the first low-fuel event needs at least one more frame.
			// After that it fires once more than 650 ms have accumulated.
			if (pulseTime > 650) {
				activity.eventBus.post(fuelLowEvent);
				pulseTime %= milisecs;
			}

			boosting = false;
			// Every frame restarts each tween from its current value towards fixed low-fuel
			// targets. This overrides any boost or reset targets set earlier.
			flameSpawnIntervalTween.set(flameSpawnIntervalTween.getValue(), 150,
					1000);
			flameLifetimeTween.set(flameLifetimeTween.getValue(),
					mainActivity.rocketStats.getFlameLifetime(), 1000);
			flameScaleTween.set(flameScaleTween.getValue(), 5, 1000);

			sparkSpawnIntervalTween.set(sparkSpawnIntervalTween.getValue(), 200, 1000);
			sparkLifetimeTween.set(sparkLifetimeTween.getValue(),
					mainActivity.rocketStats.getSparkLifetime(), 1000);
			sparkScaleTween.set(sparkScaleTween.getValue(), 7, 1000);

		} else if (fuelTank.isEmpty()) {
			activity.eventBus.post(fuelEmptyEvent);
			stop();
		}
	}

	void updateBase(long milisecs) {
		super.update(milisecs);
	}

	public boolean isMaxed() {
		// Reachable because advanceProgress clamps elapsed to exactly duration.
		return elapsed == duration;
	}

	public float getHeat() {

		// For example, elapsed 1250 gives 0.5, and anything from 1750 up gives 0.7.
		return Math.min((float) elapsed / duration, 0.7f);
	}

	public float getLift() {
		// Fuel use per frame in update is this value times the stats' fuel use times the frame
		// time, so boosting burns fuel in proportion to its higher lift.
		return boosting ? boostLift : normalLift;
	}

	public float getDrag() {
		return boosting ? boostDrag : normalDrag;
	}

	public boolean areEmittersActive() {
		return flameEmitter.isEmitting() && sparkEmitter.isEmitting();
	}

	MainActivity mainActivity;
	private FuelTank fuelTank;
	private float normalLift;
	private float normalDrag;
	private float boostLift;
	private float boostDrag;
	private boolean boosting;

	private long elapsed;
	private long duration;
	private EventData engineSoundEvent = new EventData(2);
	private EventData fuelLowEvent = new EventData(3);
	private EventData fuelEmptyEvent = new EventData(5);

	ParticleEmitter flameEmitter;
	EffectUpdater sparkUpdater;
	ParticleEmitter sparkEmitter;

	private Tweenable flameSpawnIntervalTween;
	private Tweenable flameLifetimeTween;
	private Tweenable flameScaleTween;
	private Tweenable sparkSpawnIntervalTween;
	private Tweenable sparkLifetimeTween;
	private Tweenable sparkScaleTween;
	/**
	 * The constructor's resetBoost replaces phaseTime's 1500 with 3125 unless the tank is already
	 * almost empty.
	 */
	long pulseTime = 650;
	private long phaseTime = 1500;
}
