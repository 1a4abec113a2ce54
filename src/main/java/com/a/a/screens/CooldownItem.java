/*
 * Sprite that, once fired at a rocket, calls the rocket's lightning strike and posts a shared
 * event, then ignores further firing until update has counted down 5000 ms.
 */
package com.a.a.screens;

import com.a.a.spatial.Sprite;
import com.a.a.spatial.Stage;
import com.quabevex.game.rocketcraze.Resources;
import com.quabevex.xengine.EventData;
import com.quabevex.xengine.XEngineActivity;

public class CooldownItem extends Sprite {

	private static EventData thunderEvent = new EventData(26);

	private int cooldownMs;

	public CooldownItem(XEngineActivity activity, Stage stage, float x, float y) {
		super(activity, stage, x, y, Resources.COOLDOWN_ITEM);
	}

	public void fire(Rocket rocket) {
		// Any value at or below zero counts as ready, and update can overshoot past zero: 30 left
		// minus a 50 ms frame gives -20.
		if (cooldownMs <= 0) {
			cooldownMs = 5000;
			rocket.lightningStrike();
			activity.eventBus.post(thunderEvent);
		}
	}

	@Override
	public void update(long elapsed) {
		if (cooldownMs > 0) {
			cooldownMs = (int) (cooldownMs - elapsed);
		}
		super.update(elapsed);
	}
}
