/*
 * Base for scene sprites that posts one shared click event on every press before running the
 * inherited press handling; every constructor places the sprite at 0,0.
 */
package com.a.a.screens;

import com.game.core.ui.Scene;
import com.game.core.ui.Sprite;
import com.quabevex.xengine.EventData;

public class GameSprite extends Sprite {

	private static EventData clickEvent = new EventData(17);

	protected GameSprite(Scene scene, int resourceId) {
		super(scene, 0.0F, 0.0F, resourceId);
	}

	protected GameSprite(Scene scene, int resourceId, int pressedResourceId) {
		// The two-image form passes false for the final flag.
		super(scene, 0.0F, 0.0F, resourceId, pressedResourceId, false);
	}

	protected GameSprite(Scene scene, int resourceId, int pressedResourceId, boolean flag) {
		super(scene, 0.0F, 0.0F, resourceId, pressedResourceId, flag);
	}

	@Override
	public void onPress() {
		activity.eventBus.post(clickEvent);
		super.onPress();
	}
}
